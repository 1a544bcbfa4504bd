/*
 * A reward task. isGet is an Int flag, and num, startAt and endAt arrive as Strings rather than
 * numbers or dates.
 */
package com.norretix.seatodriver.mvp.model.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class RedPackageEntity(
    @SerializedName("is_get") var isGet: Int,
    var price: String,
    var type: Int,//1 区域任务 2 数量任务
    @SerializedName("port_name") var portName: String,
    var num: String,
    @SerializedName("start_at") var startAt: String,
    @SerializedName("end_at") var endAt: String
) : Serializable
