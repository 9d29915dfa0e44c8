/*
 * A horizontal stepper inflated from lb_amount_view. The minus and plus buttons go through
 * changeAmount, which first updates the shown count and then notifies the listener with the old
 * and new values. setAmountNum sets the count without notifying, so setting it from code never
 * reaches the listener.
 */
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
 * Quantity stepper of a cart row: minus / count / plus. The count never goes below 1; each step
 * updates the count and then reports it through the OnAmountChangeListener.
 */
class AmountView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Declared as a fun interface, so Kotlin callers can pass a lambda.
     */
    fun interface OnAmountChangeListener {
        fun onAmountChange(view: View, oldAmount: Int, amount: Int)
    }

    private val countView: TextView
    private var amount = 1
    private var listener: OnAmountChangeListener? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        LayoutInflater.from(context).inflate(R.layout.lb_amount_view, this, true)
        countView = findViewById(R.id.lbAmountCount)
        findViewById<View>(R.id.lbAmountMinus).setOnClickListener {
            // Minus stops at 1 while plus has no upper bound; for example, from 1 a minus click
            // does nothing and a plus click moves to 2.
            if (amount > 1) changeAmount(amount - 1)
        }
        findViewById<View>(R.id.lbAmountPlus).setOnClickListener {
            changeAmount(amount + 1)
        }
    }

    fun setAmountNum(amount: Int) {
        // There is no range check here: a value below 1 is shown as given, and minus stays
        // inactive until the count rises above 1.
        this.amount = amount
        countView.text = amount.toString()
    }

    fun setOnAmountChangeListener(listener: OnAmountChangeListener) {
        this.listener = listener
    }

    private fun changeAmount(newAmount: Int) {
        val old = amount
        setAmountNum(newAmount)
        listener?.onAmountChange(this, old, newAmount)
    }
}
