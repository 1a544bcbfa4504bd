/*
 * Shows a list of BankEntity names and turns a tap on a row into the result of the hosting
 * ChooseBankActivity, so the chosen bank is returned to the screen that started it.
 */
package com.norretix.seato.ui.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.norretix.seatodriver.R
import com.norretix.seatodriver.mvp.model.entity.BankEntity
import com.norretix.seatodriver.ui.activity.ChooseBankActivity
import com.norretix.seatodriver.ui.adapter.base.BaseAdapter

/**
 * 方法描述：选择银行适配器
 */
class ChooseBankAdapter(context: Context, list: List<BankEntity?>?) : BaseAdapter<BankEntity?>(context, list) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        val entity = getItem(position)
        // A null item gets neither a name nor a click listener here.
        entity?.let {
            view.findViewById<TextView>(R.id.mTvName).text = it.name
            // The listener is rebuilt on each bind, so a recycled row returns the bank it
            // currently displays.
            view.setOnClickListener(BankClickListener(it, view, this, position))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView =
                LayoutInflater.from(context).inflate(R.layout.listitem_choose_bank, parent, false)
        return BaseAdapter.ItemViewHolder(itemView)
    }

    /**
     * Picking a bank ends the screen and returns the entity under the key bank; context must be
     * ChooseBankActivity or the cast throws.
     */
    private class BankClickListener(private val entity: BankEntity, private val itemView: View, private val adapter: ChooseBankAdapter, private val position: Int) : View.OnClickListener {
        override fun onClick(v: View?) {
            (adapter.context as ChooseBankActivity).setResult(Activity.RESULT_OK, Intent().putExtra("bank", entity))
            (adapter.context as ChooseBankActivity).finish()
        }
    }
}
