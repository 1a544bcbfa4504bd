/*
 * One balance record. finishAt, name and remark may be null, and money arrives as a String.
 */
package com.norretix.seatodriver.mvp.model.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class BalanceRecordEntity(
    @SerializedName("finish_at") var finishAt: String?,
    var name: String?,
    var type: Int,
    var plus: Int,//1 收入
    var remark: String?,
    var status: Int,//1 处理中 2 成功
    var money: String
) : Serializable
