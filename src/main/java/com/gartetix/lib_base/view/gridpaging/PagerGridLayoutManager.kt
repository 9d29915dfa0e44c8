package com.gartetix.lib_base.view.gridpaging

import android.graphics.PointF
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Lays items out in pages of rows × columns, row by row inside a page; the pages follow each
 * other horizontally (orientation HORIZONTAL) or vertically (VERTICAL). Each cell is 1/columns of
 * the width and 1/rows of the height; with a wrap_content height a row is as high as the first item.
 * Use with PagerGridSnapHelper to stop on whole pages.
 */
class PagerGridLayoutManager(
    private val rows: Int,
    private val columns: Int,
    private val orientation: Int
) : RecyclerView.LayoutManager(), RecyclerView.SmoothScroller.ScrollVectorProvider {

    companion object {
        const val VERTICAL = 0
        const val HORIZONTAL = 1
    }

    internal val onePageSize = rows * columns
    /** scroll position in pixels along the paging direction */
    private var offset = 0

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams =
        RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun isAutoMeasureEnabled(): Boolean = false

    override fun onMeasure(
        recycler: RecyclerView.Recycler,
        state: RecyclerView.State,
        widthSpec: Int,
        heightSpec: Int
    ) {
        val width = chooseSize(widthSpec, paddingLeft + paddingRight, minimumWidth)
        var height = View.MeasureSpec.getSize(heightSpec)
        if (View.MeasureSpec.getMode(heightSpec) != View.MeasureSpec.EXACTLY) {
            var rowHeight = 0
            if (state.itemCount > 0) {
                val child = recycler.getViewForPosition(0)
                val lp = child.layoutParams as RecyclerView.LayoutParams
                child.measure(
                    View.MeasureSpec.makeMeasureSpec((width - paddingLeft - paddingRight) / columns, View.MeasureSpec.EXACTLY),
                    getChildMeasureSpec(0, View.MeasureSpec.UNSPECIFIED, 0, lp.height, true)
                )
                rowHeight = child.measuredHeight
                recycler.recycleView(child)
            }
            val wanted = rowHeight * rows + paddingTop + paddingBottom
            height = if (View.MeasureSpec.getMode(heightSpec) == View.MeasureSpec.AT_MOST) minOf(wanted, height) else wanted
        }
        setMeasuredDimension(width, height)
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        if (state.isPreLayout) return
        if (itemCount == 0) {
            removeAndRecycleAllViews(recycler)
            offset = 0
            return
        }
        offset = offset.coerceIn(0, maxOffset())
        fill(recycler)
    }

    override fun canScrollHorizontally(): Boolean = orientation == HORIZONTAL

    override fun canScrollVertically(): Boolean = orientation == VERTICAL

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int =
        scrollBy(dx, recycler)

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int =
        scrollBy(dy, recycler)

    override fun scrollToPosition(position: Int) {
        offset = (position / onePageSize * pageLength()).coerceIn(0, maxOffset())
        requestLayout()
    }

    override fun computeScrollVectorForPosition(targetPosition: Int): PointF {
        val direction = if (targetPosition / onePageSize * pageLength() < offset) -1f else 1f
        return if (orientation == HORIZONTAL) PointF(direction, 0f) else PointF(0f, direction)
    }

    override fun computeHorizontalScrollOffset(state: RecyclerView.State): Int = offset

    override fun computeHorizontalScrollExtent(state: RecyclerView.State): Int = pageLength()

    override fun computeHorizontalScrollRange(state: RecyclerView.State): Int = pageCount() * pageLength()

    override fun computeVerticalScrollOffset(state: RecyclerView.State): Int = offset

    override fun computeVerticalScrollExtent(state: RecyclerView.State): Int = pageLength()

    override fun computeVerticalScrollRange(state: RecyclerView.State): Int = pageCount() * pageLength()

    /** the distance from the current position to the page of the given item */
    internal fun distanceToPage(position: Int): Int = position / onePageSize * pageLength() - offset

    /** the page the current position is nearest to */
    internal fun nearestPage(): Int =
        if (pageLength() == 0) 0 else Math.round(offset.toFloat() / pageLength())

    /** the page a fling in the given direction ends on */
    internal fun pageAfterFling(forward: Boolean): Int {
        if (pageLength() == 0) return 0
        val page = offset.toFloat() / pageLength()
        val target = if (forward) Math.ceil(page.toDouble()) else Math.floor(page.toDouble())
        return target.toInt().coerceIn(0, pageCount() - 1)
    }

    internal fun isHorizontal(): Boolean = orientation == HORIZONTAL

    private fun scrollBy(delta: Int, recycler: RecyclerView.Recycler): Int {
        if (childCount == 0 || delta == 0) return 0
        val newOffset = (offset + delta).coerceIn(0, maxOffset())
        val consumed = newOffset - offset
        offset = newOffset
        fill(recycler)
        return consumed
    }

    /**
     * Attaches the items whose cells cross the visible area, recycles the others.
     */
    private fun fill(recycler: RecyclerView.Recycler) {
        detachAndScrapAttachedViews(recycler)
        val pageWidth = width - paddingLeft - paddingRight
        val pageHeight = height - paddingTop - paddingBottom
        val itemWidth = pageWidth / columns
        val itemHeight = pageHeight / rows
        val visible = if (orientation == HORIZONTAL) {
            Rect(offset, 0, offset + pageWidth, pageHeight)
        } else {
            Rect(0, offset, pageWidth, offset + pageHeight)
        }
        val insets = Rect()
        for (position in 0 until itemCount) {
            val page = position / onePageSize
            val row = position % onePageSize / columns
            val column = position % columns
            val left = column * itemWidth + if (orientation == HORIZONTAL) page * pageWidth else 0
            val top = row * itemHeight + if (orientation == VERTICAL) page * pageHeight else 0
            if (!Rect.intersects(visible, Rect(left, top, left + itemWidth, top + itemHeight))) continue
            val child = recycler.getViewForPosition(position)
            addView(child)
            calculateItemDecorationsForChild(child, insets)
            child.measure(
                View.MeasureSpec.makeMeasureSpec(maxOf(0, itemWidth - insets.left - insets.right), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(maxOf(0, itemHeight - insets.top - insets.bottom), View.MeasureSpec.EXACTLY)
            )
            val x = paddingLeft + left - visible.left
            val y = paddingTop + top - visible.top
            layoutDecorated(child, x, y, x + itemWidth, y + itemHeight)
        }
        for (holder in ArrayList(recycler.scrapList)) {
            recycler.recycleView(holder.itemView)
        }
    }

    private fun pageLength(): Int =
        if (orientation == HORIZONTAL) width - paddingLeft - paddingRight else height - paddingTop - paddingBottom

    private fun pageCount(): Int = (itemCount + onePageSize - 1) / onePageSize

    private fun maxOffset(): Int = maxOf(0, (pageCount() - 1) * pageLength())
}
