/*
 * Describes one message record that Gson decodes from JSON, mapping snake_case keys onto camelCase
 * properties through SerializedName.
 */
package com.norretix.seatodriver.mvp.model.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Serializable lets whole instances go through Java object serialization.
 */
data class MessageEntity(
    var id: String,
    var type: Int,
    @SerializedName("type_name") var typeName: String,
    var content: String,
    @SerializedName("relation_id") var relationId: String,
    @SerializedName("relation_name") var relationName: String,
    @SerializedName("is_read") var isRead: Int,
    @SerializedName("created_at") var createAt: String
) : Serializable
