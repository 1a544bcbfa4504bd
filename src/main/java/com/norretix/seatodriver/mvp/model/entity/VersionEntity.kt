/*
 * A version-check result. version, url and content are non-null Strings, and isForce is an Int.
 */
package com.norretix.seatodriver.mvp.model.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class VersionEntity(
    var version: String,
    var url: String,
    var content: String,
    @SerializedName("is_force") var isForce: Int//2 强制更新
) : Serializable
