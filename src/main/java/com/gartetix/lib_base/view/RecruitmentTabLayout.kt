package com.gartetix.lib_base.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.flyco.tablayout.SlidingTabLayout

/**
 * SlidingTabLayout whose tabs can be made inert to taps, so only the code moves between pages.
 */
class RecruitmentTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SlidingTabLayout(context, attrs, defStyleAttr) {

    private var tabClick = true

    fun setTabClick(enabled: Boolean) {
        tabClick = enabled
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean =
        !tabClick || super.onInterceptTouchEvent(ev)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean =
        !tabClick || super.onTouchEvent(ev)
}
