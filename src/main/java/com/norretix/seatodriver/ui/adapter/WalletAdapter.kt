/*
 * Binds balance-record entities into wallet rows inflated from listitem_wallet. Each bind sets the
 * badge colour, the optional remark, the status line, and a signed, coloured amount from the
 * record's type, plus, status and remark fields. Visibility is always set both ways, so a recycled
 * row never keeps views shown or hidden for an earlier record.
 */
package com.norretix.seatodriver.ui.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.norretix.seatodriver.R
import com.norretix.seatodriver.mvp.model.entity.BalanceRecordEntity
import com.norretix.seatodriver.ui.adapter.base.BaseAdapter

class WalletAdapter(context: Context, list: List<BalanceRecordEntity>?) : BaseAdapter<BalanceRecordEntity>(context, list) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = holder.itemView
        val entity = getItem(position)
        entity?.let {
            itemView.findViewById<TextView>(R.id.mTvTime).text = (it.finishAt)
            itemView.findViewById<TextView>(R.id.mTvName).text = (it.name)
            itemView.findViewById<TextView>(R.id.mTvName).setBackgroundResource(
                    when {
                        it.type == 3 -> R.drawable.bg_wallet_green
                        it.plus == 1 -> R.drawable.bg_wallet_blue
                        else -> R.drawable.bg_wallet_orange
                    })
            itemView.findViewById<TextView>(R.id.mTvContent).visibility =
                    if (it.remark.isNullOrBlank()) View.GONE else View.VISIBLE
            itemView.findViewById<TextView>(R.id.mTvContent).text = it.remark
            // Status 2 hides the status layout, and any other status keeps it visible.
            itemView.findViewById<LinearLayout>(R.id.mLayoutStatus).visibility =
                    if (it.status == 2) View.GONE else View.VISIBLE
            itemView.findViewById<TextView>(R.id.mTvStatus).text = when {
                // Status 1 reads as settling for types 9 and 10 and as pending for all other
                // types. Any status other than 1 or 2, including 0, reads as failed.
                it.status == 1 -> when (it.type) {
                    9, 10 -> "结算中"
                    else -> "待处理"
                }
                it.status == 2 -> "成功"
                else -> "失败"
            }
            // plus 1 gives a "+" prefix and blue text, so money 5.00 shows "+5.00". Any other plus
            // value gives "-" and red.
            itemView.findViewById<TextView>(R.id.mTvMoney).text =
                    (if (it.plus == 1) "+" else "-") + it.money
            itemView.findViewById<TextView>(R.id.mTvMoney).setTextColor(
                    ContextCompat.getColor(context, if (it.plus == 1) R.color.blue else R.color.red))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.listitem_wallet, parent, false))
    }
}
