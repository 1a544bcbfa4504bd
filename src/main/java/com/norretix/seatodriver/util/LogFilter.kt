/*
 * Log adapter that rejects every priority and tag, so nothing it receives is printed.
 */
package com.norretix.seatodriver.util

import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.FormatStrategy

class LogFilter(formatStrategy: FormatStrategy) : AndroidLogAdapter(formatStrategy) {
    override fun isLoggable(priority: Int, tag: String?): Boolean {
        return false
    }
}
