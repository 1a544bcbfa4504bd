/*
 * Wraps only an order's status code, as an Int.
 */
package com.norretix.seatodriver.mvp.model.entity

import java.io.Serializable

data class MyOrderStatusEntity(
    var status: Int//4 用户已取消
) : Serializable
