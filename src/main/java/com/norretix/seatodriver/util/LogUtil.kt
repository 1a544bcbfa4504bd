/*
 * Logging front end over the Logger library. initLogger registers one adapter, and each message is
 * printed as formatted JSON when it parses as a JSON object or array, otherwise as plain info.
 */
package com.norretix.seatodriver.util

import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy
import org.json.JSONArray
import org.json.JSONObject

object LogUtil {
    /**
     * 打印流水日志
     */
    private fun printLog(tag: String, log: String) {
        Logger.t(tag)
                .json(log)
    }

    /**
     * 初始化日志
     */
    fun initLogger() {

        // No thread info or call-stack lines are shown, and every entry carries the app tag.
        val logSettings = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(false)        //隐藏线程信息
                .methodCount(0)            //设置每次打印的方法数。
                .methodOffset(7)            //设置方法的偏移量。
                .tag("com.norretix.seatodriver")
                .build()
        Logger.addLogAdapter(LogFilter(logSettings))

    }


    /**
     * 使用默认TAG的日志日志
     */
    fun log(log: String) {
        logWithTag("com.norretix.seatodriver", log)
    }

    /**
     * 使用自定义指定TAG的日志日志
     */
    fun logWithTag(tag: String, log: String) {
        // Parsing only serves as a test; the parsed value is discarded and the raw string is
        // printed.
        try {
            JSONObject(log)
            printLog(tag, log)
        } catch (e: Exception) {
            try {
                JSONArray(log)
                printLog(tag, log)
            } catch (e: Exception) {
                Logger.t(tag).i(log, *arrayOf<Any>())
            }
        }

    }

}
