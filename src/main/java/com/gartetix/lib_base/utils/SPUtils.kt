/*
 * Serves a property delegate that reads and writes one key of a single private SharedPreferences
 * file. The runtime type of the default value picks the typed getter, and the written value's own
 * type picks the typed putter. Only Long, String, Int, Boolean and Float are handled; any other
 * type throws IllegalArgumentException on read or write.
 */
package com.gartetix.lib_base.utils

import android.content.Context
import android.content.SharedPreferences
import com.gartetix.lib_base.base.App
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property stored in the app's SharedPreferences under [name]; reads give [default] until a
 * value is written.
 */
class SPUtils<T>(private val name: String, private val default: T) : ReadWriteProperty<Any?, T> {

    /**
     * Opened on first access, so App.context must already be set when the property is first read
     * or written.
     */
    private val prefs: SharedPreferences by lazy {
        App.context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
    }

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return getPreference(name, default)
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        putPreference(name, value)
    }

    @Suppress("UNCHECKED_CAST")
    private fun getPreference(name: String, default: T): T = with(prefs) {
        // Dispatch goes by the default, not by what is stored, so a null default (nullable String)
        // falls into else and throws.
        val res: Any? = when (default) {
            is Long -> getLong(name, default)
            is String -> getString(name, default)
            is Int -> getInt(name, default)
            is Boolean -> getBoolean(name, default)
            is Float -> getFloat(name, default)
            else -> throw IllegalArgumentException("This type can not be saved")
        }
        res as T
    }

    /**
     * A null value also falls into else; apply() writes to disk asynchronously after the in-memory
     * update.
     */
    private fun putPreference(name: String, value: T) = with(prefs.edit()) {
        when (value) {
            is Long -> putLong(name, value)
            is String -> putString(name, value)
            is Int -> putInt(name, value)
            is Boolean -> putBoolean(name, value)
            is Float -> putFloat(name, value)
            else -> throw IllegalArgumentException("This type can not be saved")
        }.apply()
    }

    companion object {
        private const val FILE_NAME = "lib_base"
    }
}
