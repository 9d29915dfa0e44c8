package com.gartetix.lib_base.base

import android.app.Application
import android.content.Context

/**
 * Keeps the application context for the library and loads the shared request parameters and the
 * city data.
 */
open class App : Application() {

    companion object {
        lateinit var context: Context
    }

    override fun onCreate() {
        super.onCreate()
        context = this
        Common.setCommonHashMap()
        Common.getJsonCity()
    }
}
