package com.norretix.seatodriver.ui.adapter

import android.content.Context
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.norretix.seatodriver.R
import com.norretix.seatodriver.mvp.model.entity.BankCardEntity
import com.norretix.seatodriver.ui.activity.BankCardDetailActivity
import com.norretix.seatodriver.ui.adapter.base.BaseAdapter
import kotlinx.android.synthetic.main.listitem_bank_card.view.*

/**
 * Bank cards. In choose mode a tap picks the card, in select mode it marks the card to delete,
 * otherwise it opens the card's detail (request 0, so the list reloads after an edit).
 */
class BankCardManagementAdapter(context: Context, private val isChoose: Boolean, list: List<BankCardEntity>?) : BaseAdapter<BankCardEntity>(context, list) {

    // Setting it redraws every row so the marks appear or hide at once.
    var isSelectMode = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    // Id of the card marked for delete; "" when none.
    var selectedId = ""

    // Card picked in choose mode; the first card until another is tapped.
    var selectedPosition = 0
        private set

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = holder.itemView
        val entity = getItem(position)
        entity?.let {
            itemView.mTvBank.text = it.bank
            // Only the last four digits show: 6225880000004321 becomes **** **** **** 4321. A
            // number shorter than four digits is shown whole.
            itemView.mTvBankCard.text = "**** **** **** " + it.bankCard.takeLast(4)
            val mark = itemView.mIvSelected
            mark.visibility = if (isChoose || isSelectMode) View.VISIBLE else View.GONE
            // Choose mode tracks a row position and select mode a card id; the mark follows
            // whichever applies.
            mark.isSelected = if (isChoose) position == selectedPosition else it.id == selectedId
            itemView.setOnClickListener { _ ->
                when {
                    // The position is the one captured at bind time; the redraw below moves the
                    // mark.
                    isChoose -> selectedPosition = position
                    isSelectMode -> selectedId = it.id
                    else -> {
                        // The context must be an activity for this cast. The return skips the
                        // redraw, since no mark changed.
                        BankCardDetailActivity.start(context as AppCompatActivity, it, 0)
                        return@setOnClickListener
                    }
                }
                notifyDataSetChanged()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.listitem_bank_card, parent, false))
    }
}
