/*
 * OkHttp interceptor that redirects every request to one fixed scheme, host and port before
 * passing it down the chain.
 */
package com.gartetix.lib_base.net

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * describe 更多BaseUrl,URL携带host的方式不改Basuurl
 */
class MoreBaseUrlInterceptor: Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url()
        val build = request.newBuilder()
        val newBaseUrl = HttpUrl.parse("https://shop.example/api/")
        // Only the scheme, host and port are swapped; the original path and query are kept.
        val newHttpUrl = url.newBuilder()
            .scheme(newBaseUrl!!.scheme())
            .host(newBaseUrl.host())
            .port(newBaseUrl.port())
            .build()
        val newRequest = build.url(newHttpUrl).build()
        return chain.proceed(newRequest)
    }
}
