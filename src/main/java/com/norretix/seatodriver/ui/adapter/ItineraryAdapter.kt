/*
 * Binds the driver's own orders to rows. The numeric status, logistics category and logistics
 * status are combined into one label, and the start address is built as province-city-district
 * with an optional street. A tap opens the itinerary detail screen for that order.
 */
package com.norretix.seatodriver.ui.adapter

import android.content.Context
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.norretix.seatodriver.R
import com.norretix.seatodriver.mvp.model.entity.MyOrderEntity
import com.norretix.seatodriver.ui.activity.ItineraryDetailActivity
import com.norretix.seatodriver.ui.adapter.base.BaseAdapter
import kotlinx.android.synthetic.main.listitem_itinerary.view.*
import java.text.SimpleDateFormat

/***
 *
 * desc   : 行程适配器
 */
class ItineraryAdapter(context: Context, list: MutableList<MyOrderEntity>?) : BaseAdapter<MyOrderEntity>(context, list) {


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = holder.itemView
        val entity = getItem(position)
        if (entity != null) {
            itemView.mTvOrderDate.text = entity.createdAt
            // Status 2 is split by logisticsCategoryId, and category 29 is split again by
            // logisticsStatus. For example, status 2, category 29 and logistics status 1 give
            // "落箱待确认". Any status other than 2 to 5 leaves the label empty.
            itemView.mTvStatus.text = when (entity.status) {
                2 -> when (entity.logisticsCategoryId.toInt()) {
                    27 -> "封箱中"
                    28 -> "落箱中"
                    29 -> when (entity.logisticsStatus) {
                        1 -> "落箱待确认"
                        2 -> "落箱已确认"
                        else -> "落箱中"
                    }
                    // Category 0 and any unlisted category each have their own label.
                    0 -> "提箱中"
                    else -> "接单中"
                }
                3 -> "已完成"
                // For statuses 4 and 5, a cancelStatus of 2 replaces the final label with the
                // in-progress cancellation text.
                4 -> if (entity.cancelStatus == 2) "取消中" else "用户已取消" //用户已取消
                5 -> if (entity.cancelStatus == 2) "取消中" else "已取消" // 已取消
                else -> ""
            }
            itemView.mTvStart.text = StringBuilder()
                    .append(entity.startProvinceName).append('-')
                    .append(entity.startCityName).append('-')
                    .append(if (entity.startStreetName.isNullOrBlank()) entity.startDistName else "${entity.startDistName}-${entity.startStreetName}").toString()

            // The end of the route is shown as the yard name.
            itemView.mTvEnd.text = entity.yardName
            //海运日期
            itemView.mTvDate.text = SimpleDateFormat("yyyy-MM-dd HH:mm").format(entity.loadingAt.toLong() * 1000)
            //金额
            itemView.mTvTotalMoney.text = entity.totalPrice

            itemView.setOnClickListener {
                // The 0 is passed unchanged to ItineraryDetailActivity.start. The cast needs the
                // adapter's context to be an AppCompatActivity.
                ItineraryDetailActivity.start((context as AppCompatActivity), entity.id, 0)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.listitem_itinerary, parent, false))
    }
}
