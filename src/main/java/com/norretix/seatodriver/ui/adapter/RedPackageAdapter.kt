/*
 * Binds red-package entities into rows inflated from listitem_red_package, colouring and labelling
 * each row from the item at its position. The left and right halves switch together between orange
 * and gray backgrounds based on isGet. Both backgrounds are set on every bind, so recycled rows
 * never keep the wrong colour.
 */
package com.norretix.seatodriver.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.norretix.seatodriver.R
import com.norretix.seatodriver.mvp.model.entity.RedPackageEntity
import com.norretix.seatodriver.ui.adapter.base.BaseAdapter

class RedPackageAdapter(context: Context, list: List<RedPackageEntity>?) : BaseAdapter<RedPackageEntity>(context, list) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = holder.itemView
        val entity = getItem(position)
        entity?.let {
            itemView.findViewById<LinearLayout>(R.id.mLayoutLeft)
                    .setBackgroundResource(if (it.isGet == 1) R.drawable.bg_redpackage_left_orange else R.drawable.bg_redpackage_left_gray)
            itemView.findViewById<LinearLayout>(R.id.mLayoutRight)
                    .setBackgroundResource(if (it.isGet == 1) R.drawable.bg_redpackage_right_orange else R.drawable.bg_redpackage_right_gray)
            itemView.findViewById<TextView>(R.id.mTvMoney).text = "¥" + it.price
            // Type 1 is labelled as an area task with its port name. Any other type is labelled as
            // a count task, so num 5 gives the "(5单)" suffix.
            itemView.findViewById<TextView>(R.id.mTvName).text =
                    if (it.type == 1) "区域任务(${it.portName})" else "数量任务(${it.num}单)"
            // startAt and endAt are shown as they are, unformatted, on a second line after the
            // validity label.
            itemView.findViewById<TextView>(R.id.mTvDate).text =
                    "有效期:\n${it.startAt}-${it.endAt}"
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.listitem_red_package, parent, false))
    }
}
