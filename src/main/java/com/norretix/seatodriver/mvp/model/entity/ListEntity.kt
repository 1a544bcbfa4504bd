/*
 * One page of items, plus the page_count value as pageCount.
 */
package com.norretix.seatodriver.mvp.model.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ListEntity<T>(
    var list: List<T>,
    @SerializedName("page_count") var pageCount: Int
) : Serializable
