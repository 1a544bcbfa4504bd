package com.norretix.seatodriver.util

class LogFilter(logger: com.orhanobut.logger.FormatStrategy) : com.orhanobut.logger.AndroidLogAdapter(logger) {
    /**
     * Returning false for every priority and tag means this filter rejects all log output.
     */
    override fun isLoggable(priority: Int, tag: String?): Boolean {
        return false
    }
}
