/*
 * The driver's profile, held in AppManager.userEntity. Flags such as isOnline, homeOpen and
 * takeOpen are Ints rather than Booleans. id, avatar, mobile, money and takeDates may be null.
 */
package com.norretix.seatodriver.mvp.model.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class UserEntity(
    var id: String?,
    var avatar: String?,
    @SerializedName("telephone") var mobile: String?,
    @SerializedName("is_online") var isOnline: Int,
    @SerializedName("home_open") var homeOpen: Int,//回家模式
    @SerializedName("take_open") var takeOpen: Int,//接受派单
    @SerializedName("fleet_id") var fleedId: String,//所属车队，0 为个人司机
    var money: String?,//余额
    @SerializedName("in_settle_money") var inSettleMoney: String,//结算中
    @SerializedName("allow_withdraw_money") var allowWithdrawMoney: String,//可提现
    @SerializedName("is_account_password") var isAccountPassword: Int,//是否已设置提现密码
    @SerializedName("take_dates") var takeDates: MutableList<String>?//接单日期(秒)
) : Serializable
