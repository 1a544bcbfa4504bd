/*
 * An area from the server. is_open_street maps to isOpenStreet, an Int flag rather than a Boolean.
 */
package com.norretix.seatodriver.mvp.model.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AreaEntity(
    var id: String,
    var name: String,
    var pid: String,
    var level: Int,//1 省 2 市 3 区县 4 街道
    @SerializedName("is_open_street") var isOpenStreet: Int
) : Serializable
