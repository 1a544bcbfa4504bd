/*
 * A bank card record as the server sends it, with snake_case keys mapped to camelCase fields and
 * truename becoming name. BankCardManagementAdapter shows only the last four digits of bankCard,
 * so a card ending 1234 reads **** **** **** 1234.
 */
package com.norretix.seatodriver.mvp.model.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class BankCardEntity(
    var id: String,
    @SerializedName("truename") var name: String,
    var idcard: String,
    var bank: String,
    @SerializedName("bank_id") var bankId: String,
    @SerializedName("open_bank") var openBank: String,
    @SerializedName("bank_card") var bankCard: String,
    @SerializedName("area_id") var areaId: String,
    @SerializedName("area_name") var areaName: String,
    @SerializedName("province_name") var provinceName: String,
    @SerializedName("city_name") var cityName: String,
    var type: Int//1 个人 2 公司
) : Serializable
