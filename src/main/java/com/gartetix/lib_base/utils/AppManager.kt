package com.gartetix.lib_base.utils

import android.app.Activity
import java.util.Stack

/**
 * Keeps the open activities so they can all be closed at once, e.g. when the login expires.
 */
class AppManager private constructor() {

    companion object {
        private val activityStack = Stack<Activity>()
        private val instance by lazy { AppManager() }

        fun getAppManager(): AppManager = instance
    }

    fun addActivity(activity: Activity) {
        activityStack.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activityStack.remove(activity)
    }

    fun finishAllActivity() {
        // a copy, because finishing may remove activities from the stack
        for (activity in activityStack.toList()) {
            activity.finish()
        }
        activityStack.clear()
    }
}
