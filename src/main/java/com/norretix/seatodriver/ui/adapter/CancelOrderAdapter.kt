/*
 * Binds each category's name and marks the row whose entity equals selectedCategory. A tap stores
 * that entity and rebinds every row so the mark moves, and a second tap on the marked row leaves
 * it selected.
 */
package com.norretix.seatodriver.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.norretix.seatodriver.R
import com.norretix.seatodriver.mvp.model.entity.CategoryEntity
import com.norretix.seatodriver.ui.adapter.base.BaseAdapter
import kotlinx.android.synthetic.main.listitem_cancel_order.view.*

/**
 * 取消原因适配器: single choice, nothing is selected until a row is tapped.
 */
class CancelOrderAdapter(context: Context, list: MutableList<CategoryEntity>?) : BaseAdapter<CategoryEntity>(context, list) {

    var selectedCategory: CategoryEntity? = null
        private set

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = holder.itemView
        val entity = getItem(position)
        if (entity != null) {
            itemView.mTvName.text = entity.name
            // Uses data class equality, so two entries that share id 3 and name X would both show
            // as selected.
            itemView.mTvName.isSelected = entity == selectedCategory
            itemView.setOnClickListener {
                selectedCategory = entity
                notifyDataSetChanged()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.listitem_cancel_order, parent, false))
    }
}
