package com.gartetix.lib_base.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.gartetix.lib_base.R

/**
 * Quantity stepper of the add-to-cart sheets: minus / count / plus, kept between min and max.
 * Callers read the count both as `amount` and as `getAmount()`, so both are declared (the
 * property's JVM getter is renamed to keep them apart).
 */
class AmountDialogView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    @get:JvmName("amountValue")
    val amount: Int
        get() = current

    private val countView: TextView
    private var current = 1
    private var max = 1
    private var min = 1

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        LayoutInflater.from(context).inflate(R.layout.lb_amount_view, this, true)
        countView = findViewById(R.id.lbAmountCount)
        findViewById<View>(R.id.lbAmountMinus).setOnClickListener {
            if (current > min) show(current - 1)
        }
        findViewById<View>(R.id.lbAmountPlus).setOnClickListener {
            if (current < max) show(current + 1)
        }
    }

    fun getAmount(): Int = current

    fun setAmountNum(amount: Int, max: Int, min: Int) {
        this.max = max
        this.min = min
        show(amount)
    }

    private fun show(amount: Int) {
        current = amount
        countView.text = amount.toString()
    }
}
