/*
 * A latitude and longitude pair, both Doubles.
 */
package com.norretix.seatodriver.mvp.model.entity

import java.io.Serializable

data class LocationEntity(
    var latitude: Double,
    var longitude: Double
) : Serializable
