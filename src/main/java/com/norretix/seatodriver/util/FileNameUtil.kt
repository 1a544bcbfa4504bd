package com.norretix.seatodriver.util

import java.security.MessageDigest

object FileNameUtil {
    /**
     * MD5 of the text as 32 lower-case hex digits, safe as a file name.
     */
    fun encode(text: String): String {
        // toByteArray uses UTF-8, so the same text always gives the same name.
        val digest = MessageDigest.getInstance("MD5").digest(text.toByteArray())
        return digest.joinToString("") { String.format("%02x", it) }
    }
}
