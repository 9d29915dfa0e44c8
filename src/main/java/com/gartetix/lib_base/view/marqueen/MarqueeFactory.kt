package com.gartetix.lib_base.view.marqueen

import android.content.Context
import android.view.View

/**
 * Builds the item views of a MarqueeView from a list of data, one view per entry.
 * setData after setMarqueeFactory refreshes the MarqueeView it is attached to.
 */
abstract class MarqueeFactory<T : View, E>(protected val context: Context) {

    class ViewHolder<V : View, P>(val view: V, val data: P, val position: Int)

    private var onItemClickListener: ((view: T, holder: ViewHolder<T, E>) -> Unit)? = null
    private var marqueeView: MarqueeView? = null
    private val views = mutableListOf<T>()

    protected abstract fun generateMarqueeItemView(data: E): T

    fun setData(data: List<E>) {
        views.clear()
        data.forEachIndexed { index, item ->
            val view = generateMarqueeItemView(item)
            val holder = ViewHolder(view, item, index)
            view.setOnClickListener { onItemClickListener?.invoke(view, holder) }
            views.add(view)
        }
        marqueeView?.setMarqueeFactory(this)
    }

    fun setOnItemClickListener(listener: (view: T, holder: ViewHolder<T, E>) -> Unit) {
        onItemClickListener = listener
    }

    fun getMarqueeViews(): List<T> = views

    internal fun attachedToMarqueeView(view: MarqueeView) {
        marqueeView = view
    }
}
