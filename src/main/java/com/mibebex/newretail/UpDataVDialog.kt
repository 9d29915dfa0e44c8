/*
 * Shows a centered popup with the version number and update notes, and hands a tap on the update
 * button to the supplied listener before dismissing.
 */
package com.mibebex.newretail

import android.content.Context
import android.widget.Checkable
import android.widget.TextView
import com.gartetix.lib_base.callback.CallBackListener
import com.gartetix.lib_base.utils.lastClickTime
import com.lihang.ShadowLayout
import com.lxj.xpopup.core.CenterPopupView

class UpDataVDialog(context: Context, var content:String = "", var version:String = "",var hintListener: CallBackListener): CenterPopupView(context) {
    override fun onCreate() {
        super.onCreate()

        // Text is bound once in onCreate, so changing content or version afterwards does not
        // update the views.
        findViewById<TextView>(R.id.versionContentTv).setText(content)
        findViewById<TextView>(R.id.versionNumber).setText(version)
        //更新
        val updataBtn = findViewById<ShadowLayout>(R.id.updataBtn)
        updataBtn.setOnClickListener {
            val currentTime = System.currentTimeMillis()
            // Taps within 500 ms of the last accepted one are dropped unless the button is
            // Checkable; e.g. a tap at 1400 after one at 1000 is ignored.
            if (currentTime - updataBtn.lastClickTime <= 500){
                if (updataBtn !is Checkable) {
                    return@setOnClickListener
                }
            }
            // Records the time only for accepted taps, so the 500 ms window is measured from the
            // last tap that went through.
            updataBtn.lastClickTime = currentTime
            // Passes an empty string to the listener, then closes the popup.
            hintListener.onListener("")
            dismiss()
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.update_versions
    }
}
