package com.norretix.seatodriver.ui.adapter.base

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Base Adapter for List Operations
 * Provides position safety and view holder management
 *
 * @param T The type of data items in the list
 */
abstract class BaseAdapter<T>(
    protected val context: Context,
    protected val items: List<T>?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    init {
        // Stable IDs let RecyclerView keep views across notify calls; with ids from getItemId this
        // only holds while items are not inserted or removed before a position.
        // The lists here insert and remove rows, so they stay off.
        setHasStableIds(false)
    }

    /**
     * Get item at specific position with safety check
     *
     * @param position The position to get item from
     * @return The item at position or null if invalid
     */
    fun getItem(position: Int): T? {
        // Null list or out-of-range position yields null instead of throwing.
        return items?.getOrNull(position)
    }

    /**
     * Get total item count
     *
     * @return Number of items in the list
     */
    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    /**
     * Get stable item ID (override if you need custom ID logic)
     *
     * @param position The adapter position
     * @return The stable ID for the item at position
     */
    override fun getItemId(position: Int): Long {
        // The position doubles as the ID, so an item's ID shifts when earlier items move.
        return position.toLong()
    }

    /**
     * Default ViewHolder implementation
     * Subclasses can use this or create their own
     */
    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
