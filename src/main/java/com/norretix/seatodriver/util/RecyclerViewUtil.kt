/*
 * Helpers that attach a linear or grid layout manager with shared settings to a RecyclerView, plus
 * an item decoration whose spacing for each position comes from a caller-supplied provider.
 */
package com.norretix.seatodriver.util

import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

object RecyclerViewUtil {
    fun createLinearLayoutManager(recyclerView : RecyclerView, orientation : Int = RecyclerView.VERTICAL, decoration: DividerItemDecoration? = null) : LinearLayoutManager {
        val layoutManager = LinearLayoutManager(recyclerView.context)
        layoutManager.orientation = orientation
        layoutManager.isAutoMeasureEnabled = true
        layoutManager.isSmoothScrollbarEnabled = true
        recyclerView.layoutManager = layoutManager
        // Each call adds the decoration again, so calling twice on one RecyclerView stacks the
        // offsets.
        decoration?.let { recyclerView.addItemDecoration(it) }
        recyclerView.isNestedScrollingEnabled = false
        // Tells RecyclerView that adapter changes don't alter its own size, so it can skip
        // relaying itself out.
        recyclerView.setHasFixedSize(true)
        return layoutManager
    }

    fun createGridLayoutManager(recyclerView : RecyclerView, spanCount : Int, lookup : GridLayoutManager.SpanSizeLookup?, decoration : DividerItemDecoration?) : GridLayoutManager {
        val layoutManager = GridLayoutManager(recyclerView.context, spanCount)
        layoutManager.isAutoMeasureEnabled = true
        layoutManager.isSmoothScrollbarEnabled = true
        // Without a lookup, every item takes one span.
        if (lookup != null) {
            layoutManager.spanSizeLookup = lookup
        }
        recyclerView.layoutManager = layoutManager
        decoration?.let { recyclerView.addItemDecoration(it) }
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.setHasFixedSize(true)
        return layoutManager
    }


    class DividerItemDecoration(private val offsetProvider: OffsetProvider) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val itemPosition = (view.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition
            // set copies the Rect's values, so a provider may return one shared Rect; for example,
            // Rect(0, 0, 0, 8) puts 8 px below the item.
            val offsetRect = offsetProvider.getOffset(itemPosition)
            outRect.set(offsetRect)
        }

        interface OffsetProvider {
            fun getOffset(position : Int): Rect
        }
    }
}
