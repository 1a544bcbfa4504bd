/*
 * Maps errors from network calls to a user-facing message and to an HTTP status code.
 */
package com.norretix.seatodriver.util

import com.google.gson.JsonParseException
import com.norretix.seatodriver.R
import com.norretix.seatodriver.manager.AppManager
import org.json.JSONException
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.ParseException

object HttpExceptionUtil {
    /**
     * 根据异常返回异常信息
     */
    fun getErrorMessage(error: Throwable): String {
        LogUtil.logWithTag("HttpExceptionUtil", error.message.toString())
        // The strings come from the context held by AppManager, not from one the caller supplies.
        val context = AppManager.getInstance().context
        // Cases are checked in order. The four HTTP and connection failures share network_error,
        // the parsing failures give data_error, IllegalArgumentException gives server_error, and
        // anything else gives unknown_error.
        return when(error){
            //HTTP错误
            is HttpException -> context.getString(R.string.network_error)
            //网络连接超时
            is SocketTimeoutException -> context.getString(R.string.network_error)
            //连接失败
            is ConnectException -> context.getString(R.string.network_error)
            //主机地址无法解析
            is UnknownHostException -> context.getString(R.string.network_error)
            //解析错误
            is JsonParseException, is JSONException, is ParseException -> context.getString(R.string.data_error)
            //无效数据
            is IllegalArgumentException -> context.getString(R.string.server_error)
            //未知错误
            else -> context.getString(R.string.unknown_error)
        }
    }

    fun getErrorCode(error: Throwable): Int {
        // A 404 response yields 404, and any non-HTTP error yields -1, so -1 means no status was
        // received.
        return when(error){
            is HttpException -> error.code()
            else -> -1
        }
    }
}
