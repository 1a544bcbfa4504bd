/*
 * Holds the serial number the server sends as req_sn, stored in sn.
 */
package com.norretix.seatodriver.mvp.model.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AddBankCardCodeEntity(
    @SerializedName("req_sn") var sn: String
) : Serializable
