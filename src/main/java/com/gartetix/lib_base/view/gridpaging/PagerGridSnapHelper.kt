/*
 * Makes a RecyclerView that uses PagerGridLayoutManager stop on page boundaries. After a drag
 * settles, SnapHelper takes the child from findSnapView and scrolls by
 * calculateDistanceToFinalSnap. A fling aims at the position that findTargetSnapPosition returns.
 */
package com.gartetix.lib_base.view.gridpaging

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

/**
 * SnapHelper for PagerGridLayoutManager: a drag or fling always ends on a whole page.
 */
class PagerGridSnapHelper : SnapHelper() {

    override fun calculateDistanceToFinalSnap(
        layoutManager: RecyclerView.LayoutManager,
        targetView: View
    ): IntArray {
        val manager = layoutManager as PagerGridLayoutManager
        val distance = manager.distanceToPage(manager.getPosition(targetView))
        // SnapHelper reads the array as x then y, so the distance lands on the paging axis only.
        return if (manager.isHorizontal()) intArrayOf(distance, 0) else intArrayOf(0, distance)
    }

    /**
     * Any attached item of the nearest page; its page decides the snap distance.
     */
    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
        val manager = layoutManager as? PagerGridLayoutManager ?: return null
        val page = manager.nearestPage()
        for (i in 0 until manager.childCount) {
            val child = manager.getChildAt(i) ?: continue
            // Integer division gives the page: with onePageSize 6, positions 6 to 11 are page 1.
            if (manager.getPosition(child) / manager.onePageSize == page) return child
        }
        return null
    }

    override fun findTargetSnapPosition(
        layoutManager: RecyclerView.LayoutManager,
        velocityX: Int,
        velocityY: Int
    ): Int {
        val manager = layoutManager as? PagerGridLayoutManager ?: return RecyclerView.NO_POSITION
        if (manager.itemCount == 0) return RecyclerView.NO_POSITION
        // Only the sign counts, and a velocity of zero counts as backward.
        val forward = (if (manager.isHorizontal()) velocityX else velocityY) > 0
        return manager.pageAfterFling(forward) * manager.onePageSize
    }
}
