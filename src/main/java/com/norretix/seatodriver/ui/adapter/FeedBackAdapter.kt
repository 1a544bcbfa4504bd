/*
 * Tracks the choice by position rather than by entity. Each row shows its name and is marked when
 * its position equals selectedPosition, and a tap stores that position and rebinds all rows.
 */
package com.norretix.seatodriver.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.norretix.seatodriver.R
import com.norretix.seatodriver.mvp.model.entity.CategoryEntity
import com.norretix.seatodriver.ui.adapter.base.BaseAdapter
import kotlinx.android.synthetic.main.listitem_feed_back.view.*

/**
 * 反馈类型适配器: single choice, the first category is selected at the start.
 */
class FeedBackAdapter(context: Context, list: List<CategoryEntity>?) : BaseAdapter<CategoryEntity>(context, list) {

    var selectedPosition = 0
        private set

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = holder.itemView
        val entity = getItem(position)
        if (entity != null) {
            itemView.mTvName.text = entity.name
            // With selectedPosition 0 and a tap on row 2, the next bind marks row 2 and unmarks
            // row 0. On an empty list the value stays 0 with nothing bound.
            itemView.mTvName.isSelected = position == selectedPosition
            itemView.setOnClickListener {
                selectedPosition = position
                notifyDataSetChanged()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.listitem_feed_back, parent, false))
    }
}
