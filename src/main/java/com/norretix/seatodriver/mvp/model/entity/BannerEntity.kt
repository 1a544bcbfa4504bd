/*
 * One banner, carrying only its image as a String.
 */
package com.norretix.seatodriver.mvp.model.entity

import java.io.Serializable

data class BannerEntity(
    var image: String
) : Serializable
