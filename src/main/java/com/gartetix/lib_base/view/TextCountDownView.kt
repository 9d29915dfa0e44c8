package com.gartetix.lib_base.view

import android.content.Context
import android.graphics.Color
import android.os.CountDownTimer
import android.os.SystemClock
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView

/**
 * Text that counts down to zero as "mm分:ss秒" and then calls the count-down listener.
 * A new countDownTime replaces the running count; the timer only runs while the view is attached
 * (a recycled row that comes back resumes from the same end time).
 */
class TextCountDownView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var timer: CountDownTimer? = null
    /** elapsedRealtime at which the count ends; 0 when no count is pending */
    private var endTime = 0L
    private var countDownListener: (() -> Unit)? = null

    fun countDownTime(millis: Long) {
        cancelTimer()
        endTime = SystemClock.elapsedRealtime() + millis
        text = format(millis)
        if (isAttachedToWindow) startTimer()
    }

    fun setCountDownListener(listener: () -> Unit) {
        countDownListener = listener
    }

    fun setStyle(color: String, textSize: Int) {
        setTextColor(Color.parseColor(color))
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
    }

    /**
     * Shows a fixed text and stops any running count.
     */
    fun setPrompt(prompt: String) {
        cancelTimer()
        endTime = 0L
        text = prompt
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (endTime > 0L && timer == null) startTimer()
    }

    override fun onDetachedFromWindow() {
        cancelTimer()
        super.onDetachedFromWindow()
    }

    private fun startTimer() {
        val remaining = endTime - SystemClock.elapsedRealtime()
        timer = object : CountDownTimer(remaining, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                text = format(millisUntilFinished)
            }

            override fun onFinish() {
                timer = null
                endTime = 0L
                text = format(0L)
                countDownListener?.invoke()
            }
        }.start()
    }

    private fun cancelTimer() {
        timer?.cancel()
        timer = null
    }

    private fun format(millis: Long): String {
        // rounded up, so the first second shown is the full remaining time
        val seconds = (millis + 999L) / 1000L
        return String.format("%02d分:%02d秒", seconds / 60, seconds % 60)
    }
}
