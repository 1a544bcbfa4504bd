/*
 * A waiting order's summary, carrying the same start-address fields as OrderDetailEntity but also
 * an id.
 */
package com.norretix.seatodriver.mvp.model.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 待接订单；addTime 是本地加入首页列表的时间(毫秒)，不来自服务端
 */
data class OrderEntity(
    var id: String,
    @SerializedName("start_province_name") var startProvinceName: String,
    @SerializedName("start_city_name") var startCityName: String,
    @SerializedName("start_dist_name") var startDistName: String,
    @SerializedName("start_street_name") var startStreetName: String?,
    @SerializedName("start_address") var startAddress: String,
    @SerializedName("container_yard_name") var yardName: String,
    var name: String,
    @SerializedName("loading_at") var loadingAt: String,
    var weight: String,
    @SerializedName("driver_total_price") var totalPrice: String
) : Serializable {
    /**
     * Declared in the body, so the data class equals, hashCode, toString and copy ignore it. Two
     * copies of one order with different addTime compare equal, and copy() resets it to 0.
     */
    var addTime: Long = 0
}
