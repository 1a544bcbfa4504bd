/*
 * Restored from preferences at app start. A non-null token is sent as each request's token header.
 */
package com.norretix.seatodriver.mvp.model.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class LoginEntity(
    var token: String?,
    @SerializedName("telephone") var mobile: String?,
    var name: String?,
    var avatar: String?
) : Serializable
