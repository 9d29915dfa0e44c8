/*
 * setMarqueeFactory registers this view with the factory, so a later setData rebuilds the children
 * here. setInterval sets the flip period, and setAnimDuration sets how long each slide takes.
 */
package com.gartetix.lib_base.view.marqueen

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ViewFlipper

/**
 * ViewFlipper that shows the views of a MarqueeFactory one after the other, each sliding in from
 * below while the previous one leaves at the top.
 */
class MarqueeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewFlipper(context, attrs) {

    private var animDuration = 500L

    init {
        applyAnimations()
    }

    fun setAnimDuration(duration: Int) {
        animDuration = duration.toLong()
        // Each animation copies animDuration when it is built, so a new duration only takes effect
        // once both animations are built again.
        applyAnimations()
    }

    fun setInterval(interval: Int) {
        flipInterval = interval
    }

    fun <T : View, E> setMarqueeFactory(factory: MarqueeFactory<T, E>) {
        factory.attachedToMarqueeView(this)
        removeAllViews()
        // addView throws for a view that still has a parent, so each view is detached first, for
        // example from another MarqueeView that uses the same factory.
        for (view in factory.getMarqueeViews()) {
            (view.parent as? ViewGroup)?.removeView(view)
            addView(view, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_VERTICAL
            ))
        }
    }

    private fun applyAnimations() {
        inAnimation = slide(1f, 0f)
        outAnimation = slide(0f, -1f)
    }

    /**
     * RELATIVE_TO_PARENT values are fractions of the parent's height: 1 is one full height below,
     * -1 one full height above, and 0 is in place.
     */
    private fun slide(fromY: Float, toY: Float): Animation =
        TranslateAnimation(
            Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
            Animation.RELATIVE_TO_PARENT, fromY, Animation.RELATIVE_TO_PARENT, toY
        ).apply { duration = animDuration }
}
