/*
 * An upload result: state, url, and show_url mapped to showUrl.
 */
package com.norretix.seatodriver.mvp.model.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class UploadEntity(
    var state: String,
    var url: String,
    @SerializedName("show_url") var showUrl: String
) : Serializable
