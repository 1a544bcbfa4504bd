/*
 * An order in progress, with its start address split into province, city, district and street;
 * only the street may be null. logisticsCategoryId is a String while logisticsStatus is an Int.
 */
package com.norretix.seatodriver.mvp.model.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class OngoingOrderEntity(
    var id: String,
    @SerializedName("start_province_name") var startProvinceName: String,
    @SerializedName("start_city_name") var startCityName: String,
    @SerializedName("start_dist_name") var startDistName: String,
    @SerializedName("start_street_name") var startStreetName: String?,
    @SerializedName("container_yard_name") var yardName: String,
    @SerializedName("logistics_category_id") var logisticsCategoryId: String,//0 待提箱 27 提箱 28 封箱 29 落箱
    @SerializedName("logistics_status") var logisticsStatus: Int//1 待确认 2 已确认
) : Serializable
