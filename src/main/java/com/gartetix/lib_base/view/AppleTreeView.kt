package com.gartetix.lib_base.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.gartetix.lib_base.R

/**
 * The apple tree of the apple farm screen: a trunk, a round crown and apples on the crown.
 */
class AppleTreeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /** apple centres as fractions of the crown radius, relative to the crown centre */
    private val apples = mutableListOf<PointF>()
    private val trunkPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.lb_tree_trunk)
    }
    private val leavesPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.lb_tree_leaves)
    }
    private val applePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.lb_apple)
    }

    /**
     * (Re)builds the apples: an inner ring of three and an outer ring of six.
     */
    fun setModelList() {
        apples.clear()
        for (i in 0 until 3) {
            val angle = Math.toRadians(90.0 + i * 120.0)
            apples.add(PointF((0.3 * Math.cos(angle)).toFloat(), (0.3 * Math.sin(angle)).toFloat()))
        }
        for (i in 0 until 6) {
            val angle = Math.toRadians(30.0 + i * 60.0)
            apples.add(PointF((0.68 * Math.cos(angle)).toFloat(), (0.68 * Math.sin(angle)).toFloat()))
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val w = (width - paddingLeft - paddingRight).toFloat()
        val h = (height - paddingTop - paddingBottom).toFloat()
        if (w <= 0f || h <= 0f) return
        val centerX = paddingLeft + w / 2
        val radius = minOf(w, h) * 0.32f
        val crownY = paddingTop + radius + h * 0.05f
        val trunkWidth = radius * 0.35f
        canvas.drawRect(centerX - trunkWidth / 2, crownY, centerX + trunkWidth / 2, paddingTop + h, trunkPaint)
        canvas.drawCircle(centerX, crownY, radius, leavesPaint)
        val appleRadius = radius * 0.13f
        for (apple in apples) {
            canvas.drawCircle(centerX + apple.x * radius, crownY + apple.y * radius, appleRadius, applePaint)
        }
    }
}
