/*
 * Maps a failed request to a Chinese user message by exception type: timeout, connection failure,
 * HTTP status with its code, parse error, or a generic fallback.
 */
package com.gartetix.lib_base.rx.exception

import android.net.ParseException
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import org.json.JSONException
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Turns a failed request into the text shown to the user.
 */
object ExceptionHandle {

    fun handleExceptionMsg(e: Throwable): String {
        // The first matching branch wins; an HttpException with code 500 yields 服务器异常(500)，请稍后重试.
        return when (e) {
            is SocketTimeoutException -> "网络连接超时，请稍后重试"
            is ConnectException, is UnknownHostException -> "网络连接失败，请检查网络"
            is HttpException -> "服务器异常(${e.code()})，请稍后重试"
            is JsonParseException, is JSONException, is ParseException, is MalformedJsonException -> "数据解析错误"
            else -> "未知错误"
        }
    }
}
