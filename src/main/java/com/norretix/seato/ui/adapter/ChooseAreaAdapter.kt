/*
 * Binds AreaEntity rows for a level-by-level province, city, district and street picker, and
 * decides on each tap whether to open the next level or return the selection. The four isChoose
 * flags mark which level this list shows. province, city and district carry the choices already
 * made and are forwarded to the next screen or into the result. isAllowStreet and each district's
 * isOpenStreet decide whether a street level exists, and type is passed through unchanged.
 */
package com.norretix.seato.ui.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.norretix.seatodriver.R
import com.norretix.seatodriver.mvp.model.entity.AreaEntity
import com.norretix.seatodriver.ui.activity.ChooseAreaActivity
import com.norretix.seatodriver.ui.adapter.base.BaseAdapter

/**
 * 方法描述：选择区域适配器
 */
class ChooseAreaAdapter(context: Context, private val isChooseProvince: Boolean, private val isChooseCity: Boolean, private val isChooseDist: Boolean, private val isChooseStreet: Boolean, private val province: AreaEntity?, private val city: AreaEntity?, private val district: AreaEntity?, private val isAllowStreet: Boolean, private val type: Int, list: List<AreaEntity>?) : BaseAdapter<AreaEntity?>(context, list) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        val entity = getItem(position)

        // A null item gets no text and no click listener set here.
        entity?.let {
            view.findViewById<TextView>(R.id.mTvName).text = it.name
            // The arrow marks rows whose tap can open another level. It is hidden on the street
            // list, on a district whose isOpenStreet is 0, and whenever isAllowStreet is false;
            // for example, a province row with isAllowStreet true shows it.
            view.findViewById<ImageView>(R.id.mIvArrow).visibility = if (isChooseStreet || (isChooseDist && it.isOpenStreet == 0) || !isAllowStreet) View.GONE else View.VISIBLE

            // A new listener is built on each bind around this row's entity, so a recycled view
            // acts on the item it currently shows.
            view.setOnClickListener(AreaClickListener(it, view, this, position))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView =
                LayoutInflater.from(context).inflate(R.layout.listitem_choose_area, parent, false)
        // Every row uses the same layout, whatever the viewType.
        return BaseAdapter.ItemViewHolder(itemView)
    }

    private class AreaClickListener(private val entity: AreaEntity, private val itemView: View, private val adapter: ChooseAreaAdapter, private val position: Int) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Flags are checked in order isChooseProvince, isChooseCity, isChooseDist,
            // isChooseStreet, so the first true one decides; with none set a tap does nothing.
            when {
                adapter.isChooseProvince -> {
                    // context must be an AppCompatActivity here, otherwise the cast throws.
                    ChooseAreaActivity.startForCity(adapter.context as AppCompatActivity, entity, 0, adapter.isAllowStreet, adapter.type)
                }
                adapter.isChooseCity -> {
                    // The province chosen on the previous screen travels along with the tapped
                    // city.
                    ChooseAreaActivity.startForDist(adapter.context as AppCompatActivity, adapter.province, entity, 0, adapter.isAllowStreet, adapter.type)
                }
                adapter.isChooseDist -> {
                    // A district opens a street list only when its isOpenStreet is 1 and streets
                    // are allowed; otherwise the district is the final pick.
                    if (entity.isOpenStreet == 1 && adapter.isAllowStreet) {
                        ChooseAreaActivity.startForStreet(adapter.context as AppCompatActivity, adapter.province, adapter.city, entity, 0, adapter.isAllowStreet, adapter.type)
                    } else {
                        // Returns the selection to the caller under the keys province, city and
                        // dist; context must be ChooseAreaActivity.
                        val intent = Intent().putExtra("province", adapter.province).putExtra("city", adapter.city)
                        (adapter.context as ChooseAreaActivity).setResult(Activity.RESULT_OK, intent.putExtra("dist", entity))
                        (adapter.context as ChooseAreaActivity).finish()
                    }
                }
                adapter.isChooseStreet -> {
                    // On the street list, the district comes from the constructor rather than the
                    // tapped row, and the tapped row becomes the street extra.
                    val intent = Intent().putExtra("province", adapter.province).putExtra("city", adapter.city).putExtra("dist", adapter.district)
                    (adapter.context as ChooseAreaActivity).setResult(Activity.RESULT_OK, intent.putExtra("street", entity))
                    (adapter.context as ChooseAreaActivity).finish()
                }
            }
        }
    }
}
