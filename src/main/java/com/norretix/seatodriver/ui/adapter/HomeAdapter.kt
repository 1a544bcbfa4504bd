/*
 * Shows orders open for grabbing and lets the host fragment edit the list in place. addOrder
 * stamps addTime and inserts at the top, removeExpiredOrder trims the bottom row once it is old
 * enough, and removeOrderById drops an order wherever it sits. Each change to the list is followed
 * by the matching RecyclerView notify call, so the rows on screen match the items list. A tap on
 * the grab button goes through HomeFragment.grabOrder, and a tap on the row opens the order's
 * detail screen.
 */
package com.norretix.seatodriver.ui.adapter

import android.content.Context
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.norretix.seatodriver.R
import com.norretix.seatodriver.manager.AppManager
import com.norretix.seatodriver.mvp.model.entity.OrderEntity
import com.norretix.seatodriver.ui.activity.OrderDetailActivity
import com.norretix.seatodriver.ui.adapter.base.BaseAdapter
import com.norretix.seatodriver.ui.dialog.OnlineDialog
import com.norretix.seatodriver.ui.fragment.HomeFragment
import com.norretix.seatodriver.util.showToast
import kotlinx.android.synthetic.main.listitem_home.view.*
import java.text.SimpleDateFormat

/***
 *
 * desc   : 抢单适配器
 */
class HomeAdapter(context: Context, private val homeFragment: HomeFragment, list: MutableList<OrderEntity>?) : BaseAdapter<OrderEntity>(context, list) {


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = holder.itemView
        val entity = getItem(position)
        if (entity != null) {
            // The start line reads province-city-district, and "-street" is added only when a
            // street name is present.
            itemView.mTvStart.text = StringBuilder()
                    .append(entity.startProvinceName).append('-')
                    .append(entity.startCityName).append('-')
                    .append(if (entity.startStreetName.isNullOrBlank()) entity.startDistName else "${entity.startDistName}-${entity.startStreetName}").toString()

            itemView.mTvEnd.text = entity.yardName
            // loadingAt is in seconds, so it is multiplied by 1000 for SimpleDateFormat, e.g. 90
            // becomes 90000 ms.
            itemView.mTvDate.text = SimpleDateFormat("yyyy-MM-dd HH:mm").format(entity.loadingAt.toLong() * 1000)
            itemView.mTvName.text = entity.name

            itemView.mTvGarb.setOnClickListener {
                val user = AppManager.getInstance().userEntity
                when {
                    // When no user is logged in, the tap does nothing. A user who is not online
                    // gets a prompt and the go-online dialog instead of a grab.
                    user == null -> return@setOnClickListener
                    user.isOnline != 1 -> {
                        context.showToast("请先上线")
                        OnlineDialog(context).show()
                    }
                    else -> homeFragment.grabOrder(entity.id)
                }
            }
            itemView.setOnClickListener {
                // The cast needs the adapter's context to be an AppCompatActivity.
                OrderDetailActivity.start((context as AppCompatActivity), entity.id)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.listitem_home, parent, false))
    }


    /**
     * 移除 已经过期的订单
     */
    fun removeExpiredOrder() {
        (items as MutableList<OrderEntity>?)?.let {
            if (it.isNotEmpty()) {
                val lastIndex = it.size - 1
                val entity = it[lastIndex]

                // Only the last row is checked, which is the oldest because new rows go in at
                // index 0, and at most one row is removed per call. With the 10 000 ms limit, an
                // order added 12 s ago is removed and one added 8 s ago stays.
                if (System.currentTimeMillis() - entity.addTime > (1000 * 10)) {
                    it.removeAt(lastIndex)
                    notifyItemRemoved(lastIndex)
                }
            }
        }

    }

    /**
     * 新增订单
     */
    fun addOrder(order: OrderEntity) {
        (items as MutableList<OrderEntity>?)?.let {
            order.addTime = System.currentTimeMillis()
            it.add(0, order)
            notifyItemInserted(0)
            // Rebinds every row after the insert. The list always has at least the order just
            // added.
            if (it.size != 0) notifyItemRangeChanged(0, it.size)
        }
    }

    /**
     * 移除订单
     */
    fun removeOrderById(orderId: String?) {
        orderId ?: return

        (items as MutableList<OrderEntity>?)?.let {
            if (it.isNotEmpty()) {
                val index = it.indexOfFirst { orderEntity -> orderEntity.id == orderId }
                // indexOfFirst returns -1 when no order has this id, so an unknown id leaves the
                // list unchanged. Only the first match is removed.
                if (index != -1) {
                    it.removeAt(index)
                    notifyItemRemoved(index)
                }
            }
        }
    }

}
