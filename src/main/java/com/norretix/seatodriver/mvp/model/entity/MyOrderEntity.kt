/*
 * Describes one order record that Gson decodes from JSON, with SerializedName linking snake_case
 * keys to properties and Serializable allowing Java serialization.
 */
package com.norretix.seatodriver.mvp.model.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Annotated properties such as yardName (container_yard_name) and totalPrice (driver_total_price)
 * can be renamed without touching the JSON. Unannotated ones such as id, name and status cannot,
 * because Gson matches them by property name.
 */
data class MyOrderEntity(
    var id: String,
    @SerializedName("start_province_name") var startProvinceName: String,
    @SerializedName("start_city_name") var startCityName: String,
    @SerializedName("start_dist_name") var startDistName: String,
    @SerializedName("start_street_name") var startStreetName: String,
    @SerializedName("port_name") var portName: String,
    @SerializedName("port_area_name") var portAreaName: String,
    @SerializedName("container_yard_name") var yardName: String,
    var name: String,
    @SerializedName("loading_at") var loadingAt: String,
    @SerializedName("driver_total_price") var totalPrice: String,
    @SerializedName("redress_price") var redressPrice: String,
    var status: Int,
    @SerializedName("cancel_status") var cancelStatus: Int,
    @SerializedName("logistics_category_id") var logisticsCategoryId: String,
    @SerializedName("logistics_category_name") var logisticsCategoryName: String,
    @SerializedName("logistics_status") var logisticsStatus: Int,
    @SerializedName("created_at") var createdAt: String
) : Serializable
