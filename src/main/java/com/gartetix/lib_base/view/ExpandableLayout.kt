/*
 * Height follows a fraction from 0 to 1: onMeasure measures the children normally and then scales
 * the measured height by that fraction, so animating the fraction animates the height. expand and
 * collapse go through setExpansion, which either jumps to the target or runs a 300 ms animator
 * from the current fraction. update sets visibility to GONE only at exactly 0.
 */
package com.gartetix.lib_base.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * FrameLayout that shows its children at full height when expanded and takes no height when
 * collapsed (starts collapsed).
 */
class ExpandableLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /** 0 = collapsed, 1 = expanded */
    private var expansion = 0f
    private var animator: ValueAnimator? = null

    fun expand(animate: Boolean) {
        setExpansion(1f, animate)
    }

    fun collapse(animate: Boolean) {
        setExpansion(0f, animate)
    }

    private fun setExpansion(target: Float, animate: Boolean) {
        // The running animator is cancelled first, so a new call starts from wherever the height
        // is now. For example, collapsing halfway through an expand animates from 0.5 down to 0.
        animator?.cancel()
        animator = null
        if (animate) {
            animator = ValueAnimator.ofFloat(expansion, target).apply {
                duration = 300L
                addUpdateListener { update(it.animatedValue as Float) }
                start()
            }
        } else {
            update(target)
        }
    }

    private fun update(value: Float) {
        expansion = value
        visibility = if (value == 0f) GONE else VISIBLE
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(measuredWidth, Math.round(measuredHeight * expansion))
    }
}
