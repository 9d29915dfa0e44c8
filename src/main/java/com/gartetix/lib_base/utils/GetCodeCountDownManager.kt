package com.gartetix.lib_base.utils

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * One countdown for the whole app (verification codes, the lottery), ticking once a second on
 * the main thread. Screens add it as a lifecycle observer: its callback writes to their views, so
 * it is cancelled when the screen is destroyed.
 */
class GetCodeCountDownManager private constructor() : LifecycleEventObserver {

    interface callback {
        /**
         * [time] is the number of seconds left.
         */
        fun onNext(time: Long)

        fun onComplete()
    }

    companion object {
        private val sInstance by lazy { GetCodeCountDownManager() }

        fun getInstance(): GetCodeCountDownManager = sInstance
    }

    private val handler = Handler(Looper.getMainLooper())
    private var mCallback: callback? = null
    private var remaining = 0L

    private val tick = object : Runnable {
        override fun run() {
            if (remaining > 0) {
                mCallback?.onNext(remaining)
                remaining--
                handler.postDelayed(this, 1000)
            } else {
                val cb = mCallback
                mCallback = null
                cb?.onComplete()
            }
        }
    }

    /**
     * Starts counting down from [seconds], dropping a countdown still running. The first tick
     * comes after the current main-thread work, so the callback can be set right after this call.
     */
    fun startCountDown(seconds: Long): GetCodeCountDownManager {
        handler.removeCallbacks(tick)
        remaining = seconds
        handler.post(tick)
        return this
    }

    fun setCallback(cb: callback) {
        mCallback = cb
    }

    /**
     * Stops the countdown; its callback gets nothing more.
     */
    fun cancelCallback() {
        handler.removeCallbacks(tick)
        mCallback = null
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            source.lifecycle.removeObserver(this)
            cancelCallback()
        }
    }
}
