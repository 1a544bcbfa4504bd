/*
 * Binds order entities into RecyclerView rows inflated from listitem_order, filling each row's
 * text views from the item at its position. Each row has two click paths. Tapping the grab view
 * asks the hosting OrderActivity to grab the order, but only if the stored user is online;
 * otherwise it shows a toast and an OnlineDialog. Tapping the row opens OrderDetailActivity for a
 * result. Both paths cast the adapter's context, so the adapter must be built with an
 * OrderActivity context.
 */
package com.norretix.seatodriver.ui.adapter

import android.content.Context
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.norretix.seatodriver.R
import com.norretix.seatodriver.manager.AppManager
import com.norretix.seatodriver.mvp.model.entity.OrderEntity
import com.norretix.seatodriver.ui.activity.OrderActivity
import com.norretix.seatodriver.ui.activity.OrderDetailActivity
import com.norretix.seatodriver.ui.adapter.base.BaseAdapter
import com.norretix.seatodriver.ui.dialog.OnlineDialog
import com.norretix.seatodriver.util.showToast
import java.text.SimpleDateFormat

class OrderAdapter constructor(context: Context, list: List<OrderEntity>?) : BaseAdapter<OrderEntity>(context, list) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = holder.itemView
        val entity = getItem(position)
        // If getItem returns null, nothing is bound, so a recycled row keeps its previous content.
        entity?.let {
            // A null or blank street is dropped, so province A, city B and district C give "A-B-C"
            // with no trailing dash.
            itemView.findViewById<TextView>(R.id.mTvStart).text =
                    if (it.startStreetName.isNullOrBlank())
                        "${it.startProvinceName}-${it.startCityName}-${it.startDistName}"
                    else
                        "${it.startProvinceName}-${it.startCityName}-${it.startDistName}-${it.startStreetName}"
            itemView.findViewById<TextView>(R.id.mTvEnd).text = it.yardName
            // loadingAt holds seconds. Multiplying by 1000 gives the milliseconds that
            // SimpleDateFormat expects, and the time is shown in the device's default time zone.
            itemView.findViewById<TextView>(R.id.mTvDate).text =
                    SimpleDateFormat("yyyy-MM-dd HH:mm").format(it.loadingAt.toLong() * 1000)
            itemView.findViewById<TextView>(R.id.mTvName).text = it.name
            itemView.findViewById<TextView>(R.id.mTvAddress).text = it.startAddress
            itemView.findViewById<TextView>(R.id.mTvWeight).text = it.weight
            itemView.findViewById<TextView>(R.id.mTvTotalMoney).text = it.totalPrice
            itemView.findViewById<TextView>(R.id.mTvGarb).setOnClickListener {
                // If AppManager holds no user entity, the tap does nothing at all.
                AppManager.getInstance().userEntity?.let {
                    if (it.isOnline == 1)
                        (context as OrderActivity).grabOrder(entity.id)
                    else {
                        context.showToast("请先上线")
                        OnlineDialog(context).show()
                    }
                }
            }
            itemView.setOnClickListener {
                OrderDetailActivity.startForResult(context as AppCompatActivity, entity.id, 0)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.listitem_order, parent, false))
    }
}
