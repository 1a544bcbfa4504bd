/*
 * An id and name pair; CancelOrderAdapter and FeedBackAdapter list these.
 */
package com.norretix.seatodriver.mvp.model.entity

import java.io.Serializable

data class CategoryEntity(
    var id: String,
    var name: String
) : Serializable
