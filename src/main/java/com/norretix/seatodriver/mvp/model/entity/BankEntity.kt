/*
 * A bank's id, name and logo, all non-null Strings.
 */
package com.norretix.seatodriver.mvp.model.entity

import java.io.Serializable

data class BankEntity(
    var id: String,
    var name: String,
    var logo: String
) : Serializable
