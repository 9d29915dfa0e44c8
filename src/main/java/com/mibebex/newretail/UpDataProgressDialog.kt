/*
 * Shows a centered popup with a numeric progress bar from update_progress_layout, and callers push
 * new values to it through setProgress.
 */
package com.mibebex.newretail

import android.content.Context
import com.gartetix.lib_base.view.NumberProgressBar
import com.lxj.xpopup.core.CenterPopupView

class UpDataProgressDialog constructor(context: Context):CenterPopupView(context){

    override fun getImplLayoutId(): Int {
        return R.layout.update_progress_layout
    }

    override fun onCreate() {
        super.onCreate()
    }

    /**
     * Looks the bar up again on every call and writes the value, which defaults to 0.
     */
    fun setProgress(progress:Int = 0){
        findViewById<NumberProgressBar>(R.id.number_progress).progress = progress
    }

}
