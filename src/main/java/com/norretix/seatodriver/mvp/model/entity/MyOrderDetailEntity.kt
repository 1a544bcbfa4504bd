package com.norretix.seatodriver.mvp.model.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 司机端订单详情数据实体
 */
data class MyOrderDetailEntity(
        var id: String,
        //起运地
        @SerializedName("start_province_name") var startProvinceName: String,
        @SerializedName("start_city_name") var startCityName: String,
        @SerializedName("start_dist_name") var startDistName: String,
        @SerializedName("start_street_name") var startStreetName: String,
        @SerializedName("start_address") var startAddress: String,
        //卸货港口
        @SerializedName("port_name") var portName: String,
        @SerializedName("port_area_name") var portAreaName: String,
        //集装箱堆场
        @SerializedName("container_yard_name") var yardName: String,
        //集装箱堆场地址
        @SerializedName("container_yard_province_name") var yardProvinceName: String,
        @SerializedName("container_yard_city_name") var yardCityName: String,
        @SerializedName("container_yard_dist_name") var yardDistName: String,
        @SerializedName("container_yard_address") var yardAddress: String,
        //运单号码
        @SerializedName("shipping_no") var shippingNo: String,
        //发货人名称
        var avatar: String,
        @SerializedName("truename") var trueName: String,
        @SerializedName("telephone") var mobile: String,
        //收货人名称
        var name: String,
        @SerializedName("end_port_at") var endPortTime: String,
        //船名
        @SerializedName("ship_name") var shipName: String,
        //航次
        @SerializedName("voyage_number") var voyageNumber: String,

        @SerializedName("user_telephone") var userMobile: String,//接收人手机号码
        @SerializedName("goods_img") var incomingGoodsImage: String,//入库货单图片
        @SerializedName("container_img") var suitcaseImage: String,//集装箱图片
        @SerializedName("loading_at") var loadingAt: String,//提柜时间
        var weight: String,//货物重量
        var remark: String,//备注
        @SerializedName("driver_total_price") var totalPrice: String,//司机总费用
        @SerializedName("redress_price") var redressPrice: String,//货运补差价
        var status: Int,//订单状态
        @SerializedName("cancel_status") var cancelStatus: Int,//取消状态
        @SerializedName("logistics_category_id") var logisticsCategoryId: String,//货物分类ID
        @SerializedName("logistics_category_name") var logisticsCategoryName: String,//货物分类
        @SerializedName("logistics_status") var logisticsStatus: Int,//铁路运单状态
        @SerializedName("created_at") var createdAt: String
) : Serializable
