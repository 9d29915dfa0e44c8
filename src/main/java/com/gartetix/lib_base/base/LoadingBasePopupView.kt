/*
 * Centre popup that shows a loading layout with progress and number text. setProgress and
 * setNumber hand the text change to the main dispatcher, so callers on any thread may use them,
 * and each returns the popup for chaining.
 */
package com.gartetix.lib_base.base

import android.content.Context
import android.widget.TextView
import com.gartetix.lib_base.R
import com.lxj.xpopup.core.CenterPopupView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * @param context:上下文
 */
class LoadingBasePopupView(context: Context) : CenterPopupView(context) {

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_loading_popup
    }

    override fun onCreate() {
        super.onCreate()
    }

    /**
     * The text is set later on the main thread, so it has not changed yet when this returns.
     */
    fun setProgress(progress: String): LoadingBasePopupView {
        CoroutineScope(Dispatchers.Main).launch {
            findViewById<TextView>(R.id.tvBaseProgress).text = progress
        }
        return this
    }

    fun setNumber(number: String): LoadingBasePopupView {
        CoroutineScope(Dispatchers.Main).launch {
            findViewById<TextView>(R.id.tvBaseNumber).text = number
        }
        return this
    }
}
