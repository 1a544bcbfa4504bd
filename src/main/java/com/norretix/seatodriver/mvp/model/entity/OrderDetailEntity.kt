/*
 * An order's full detail: the start address and yard fields it shares with OrderEntity, plus ship,
 * voyage, loading, end-port and remark fields. Only startStreetName is nullable. end_port_at lands
 * in endPortTime and driver_total_price in totalPrice.
 */
package com.norretix.seatodriver.mvp.model.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class OrderDetailEntity(
    @SerializedName("start_province_name") var startProvinceName: String,
    @SerializedName("start_city_name") var startCityName: String,
    @SerializedName("start_dist_name") var startDistName: String,
    @SerializedName("start_street_name") var startStreetName: String?,
    @SerializedName("start_address") var startAddress: String,
    @SerializedName("container_yard_name") var yardName: String,
    @SerializedName("ship_name") var shipName: String,
    @SerializedName("voyage_number") var voyageNumber: String,
    var name: String,
    @SerializedName("loading_at") var loadingAt: String,
    var weight: String,
    @SerializedName("end_port_at") var endPortTime: String,
    var remark: String,
    @SerializedName("driver_total_price") var totalPrice: String
) : Serializable
