package com.norretix.seatodriver.util

/**
 * A dotted version as one number, three digits for each of its first three parts, so that "1.10.0"
 * (1010000) ranks above "1.9.9" (1009009) and "2.0" (2000000) above both. Throws when a part is not
 * a number.
 */
fun String.versionNumber(): Int = (split(".") + listOf("0", "0")).take(3).fold(0) { number, part -> number * 1000 + part.toInt() }
