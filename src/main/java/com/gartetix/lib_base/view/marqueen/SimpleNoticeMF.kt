/*
 * Inflates lb_marquee_item, whose root must be a TextView or the cast throws, and shows the notice
 * string in it.
 */
package com.gartetix.lib_base.view.marqueen

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import com.gartetix.lib_base.R

/**
 * One line of text per notice.
 */
class SimpleNoticeMF(context: Context) : MarqueeFactory<TextView, String>(context) {

    override fun generateMarqueeItemView(data: String): TextView {
        val view = LayoutInflater.from(context).inflate(R.layout.lb_marquee_item, null) as TextView
        view.text = data
        return view
    }
}
