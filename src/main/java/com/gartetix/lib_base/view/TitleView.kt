package com.gartetix.lib_base.view

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.gartetix.lib_base.R

/**
 * Title bar: back icon on the left, centred title, optional text on the right.
 * The back icon finishes the Activity that hosts the view unless setLeftFinish names another one.
 */
class TitleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    val rootLayout: View
    private val leftIcon: ImageView
    private val titleText: TextView
    private val rightText: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.lb_title_view, this, true)
        rootLayout = findViewById(R.id.lbTitleRoot)
        leftIcon = findViewById(R.id.lbTitleLeft)
        titleText = findViewById(R.id.lbTitleText)
        rightText = findViewById(R.id.lbTitleRight)
        leftIcon.setOnClickListener { findActivity(getContext())?.finish() }
    }

    fun setTitle(title: String?) {
        titleText.text = title
    }

    fun setTitleColor(color: Int) {
        titleText.setTextColor(color)
    }

    fun setLeftIcon(resId: Int) {
        leftIcon.setImageResource(resId)
    }

    fun setLeftFinish(activity: Activity) {
        leftIcon.setOnClickListener { activity.finish() }
    }

    fun setRightText(text: String) {
        rightText.text = text
    }

    fun setRightTextVisibility(visible: Boolean) {
        rightText.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setRightTextColor(color: Int) {
        rightText.setTextColor(color)
    }

    /**
     * @param size text size in pixels
     */
    fun setRightTextSize(size: Int) {
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size.toFloat())
    }

    fun setRightOnClickListener(listener: View.OnClickListener) {
        rightText.setOnClickListener(listener)
    }

    private fun findActivity(context: Context): Activity? {
        var c: Context? = context
        while (c is ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        return null
    }
}
