package com.gartetix.lib_base.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import com.gartetix.lib_base.R

/**
 * Horizontal progress bar with the percentage drawn where the reached part ends.
 */
class NumberProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /** 0–100 */
    var progress = 0
        set(value) {
            field = value.coerceIn(0, 100)
            invalidate()
        }

    private val barHeight = dp(2f)
    private val textOffset = dp(3f)
    private val reachedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.lb_theme)
    }
    private val unreachedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.lb_progress_unreached)
    }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.lb_theme)
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10f, resources.displayMetrics)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val wanted = maxOf(textPaint.descent() - textPaint.ascent(), dp(10f)).toInt() + paddingTop + paddingBottom
        setMeasuredDimension(
            getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize(wanted, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        val text = "$progress%"
        val textWidth = textPaint.measureText(text)
        val left = paddingLeft.toFloat()
        val right = (width - paddingRight).toFloat()
        val centerY = height / 2f
        val reachedEnd = left + (right - left - textWidth - textOffset * 2) * progress / 100f
        if (progress > 0) {
            canvas.drawRect(left, centerY - barHeight / 2, reachedEnd, centerY + barHeight / 2, reachedPaint)
        }
        val textStart = if (progress > 0) reachedEnd + textOffset else left
        canvas.drawText(text, textStart, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint)
        val unreachedStart = textStart + textWidth + textOffset
        if (unreachedStart < right) {
            canvas.drawRect(unreachedStart, centerY - barHeight / 2, right, centerY + barHeight / 2, unreachedPaint)
        }
    }

    private fun dp(value: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics)
}
