package com.norretix.seatodriver.util

class LogFilter(logger: com.c.a.b) : com.c.a.a(logger) {
    /**
     * Returning false for every priority and tag means this filter rejects all log output.
     */
    override fun a(priority: Int, tag: String?): Boolean {
        return false
    }
}
