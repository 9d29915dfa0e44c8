/*
 * Switches between the XML children and four status views by visibility alone. Each status view is
 * added as a child once and is only shown or hidden afterwards, except when showEmpty receives a
 * different empty view. The loading, error and no-network views are inflated on first show and
 * kept. viewStatus records the last show call for getViewStatus.
 */
package com.gartetix.lib_base.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.gartetix.lib_base.R

/**
 * Shows either its content (the children declared in XML) or one of the status views:
 * empty (given by the caller), loading, error and no network (the last two with a retry button).
 */
class MultipleStatusView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    companion object {
        const val STATUS_CONTENT = 0
        const val STATUS_LOADING = 1
        const val STATUS_EMPTY = 2
        const val STATUS_ERROR = 3
        const val STATUS_NO_NETWORK = 4

        val DEFAULT_LAYOUT_PARAMS = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    private var emptyView: View? = null
    private var loadingView: View? = null
    private var errorView: View? = null
    private var noNetworkView: View? = null
    private var onRetryClickListener: View.OnClickListener? = null
    private var viewStatus = STATUS_CONTENT

    fun getViewStatus(): Int = viewStatus

    fun setOnRetryClickListener(listener: View.OnClickListener) {
        onRetryClickListener = listener
    }

    fun showContent() {
        viewStatus = STATUS_CONTENT
        showOnly(null)
    }

    fun showEmpty(view: View, params: ViewGroup.LayoutParams) {
        // This is an identity check: showing the same view again only changes visibility. A
        // different view replaces the old one, and is first detached from any other parent because
        // addView throws for a view that already has a parent.
        if (emptyView !== view) {
            emptyView?.let { removeView(it) }
            (view.parent as? ViewGroup)?.removeView(view)
            // a copy, so DEFAULT_LAYOUT_PARAMS is never shared between parents
            addView(view, generateLayoutParams(params))
            emptyView = view
        }
        viewStatus = STATUS_EMPTY
        showOnly(view)
    }

    fun showLoading() {
        val view = loadingView ?: inflateStatusView(R.layout.lb_status_loading).also { loadingView = it }
        viewStatus = STATUS_LOADING
        showOnly(view)
    }

    fun showError() {
        val view = errorView ?: inflateStatusView(R.layout.lb_status_error).also { errorView = it }
        viewStatus = STATUS_ERROR
        showOnly(view)
    }

    fun showNoNetwork() {
        val view = noNetworkView ?: inflateStatusView(R.layout.lb_status_no_network).also { noNetworkView = it }
        viewStatus = STATUS_NO_NETWORK
        showOnly(view)
    }

    private fun inflateStatusView(layoutId: Int): View {
        val view = LayoutInflater.from(context).inflate(layoutId, this, false)
        // The listener is read at click time, so setOnRetryClickListener may be called after
        // inflation. The ?. call skips layouts that have no retry button.
        view.findViewById<View>(R.id.lbStatusRetry)?.setOnClickListener { v ->
            onRetryClickListener?.onClick(v)
        }
        addView(view, generateLayoutParams(DEFAULT_LAYOUT_PARAMS))
        return view
    }

    /**
     * Shows the given status view and hides the others; null shows the content children.
     */
    private fun showOnly(statusView: View?) {
        val statusViews = listOf(emptyView, loadingView, errorView, noNetworkView)
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.visibility = when {
                // For content, every child that is not a status view is shown and every status
                // view is hidden. Null entries in statusViews never match a child.
                statusView == null -> if (child in statusViews) View.GONE else View.VISIBLE
                child === statusView -> View.VISIBLE
                else -> View.GONE
            }
        }
    }
}
