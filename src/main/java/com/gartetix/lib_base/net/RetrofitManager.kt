/*
 * Builds the app's Retrofit API client on OkHttp and adds common parameters and signed auth
 * headers to every request. The lazy service is created from the retrofit getter, which reads the
 * okHttpClient getter; both getters build a fresh instance on each access. Each request passes the
 * query-parameter interceptor first, then the header interceptor, then the logger, so the log
 * shows the final request. Parameters and credentials come from Common and are read again on every
 * call.
 */
package com.gartetix.lib_base.net

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.EncryptUtils
import com.gartetix.lib_base.base.App
import com.gartetix.lib_base.base.Common
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode
import okhttp3.Cache
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitManager {
    @get:JvmName("service")
    val service: ApiService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        retrofit.create(ApiService::class.java)
    }

    fun getService(): ApiService = service

    val retrofit: Retrofit
        get() = Retrofit.Builder()
            .baseUrl(System.getProperty("api.base.url", UrlConstant.BASE_URL)!!)
            .client(okHttpClient)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()

    private val okHttpClient: OkHttpClient
        get() {
            val interceptor = HttpLoggingInterceptor()
            // Full bodies and headers (token, sign) are only logged in debug builds
            interceptor.level = if (AppUtils.isAppDebug()) {
                HttpLoggingInterceptor.Level.BODY
            } else {
                HttpLoggingInterceptor.Level.NONE
            }
            val file = File(App.context.cacheDir, "cache")
            // 50 * 1024 * 1024 = 52,428,800 bytes of response cache in a "cache" folder under the
            // app cache directory.
            val cache = Cache(file, 50 * 1024 * 1024L)
            return OkHttpClient.Builder()
                .addInterceptor(addQueryParameterInterceptor())
                .addInterceptor(addHeaderInterceptor())
                .addInterceptor(interceptor)
                .cache(cache)
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build()
        }

    /**
     * Copies the original parts in order, then appends each Common.commonHashMap entry as a text
     * form-data part. Nothing is replaced, so a key already in the body is sent twice. The new
     * builder picks its own boundary.
     */
    private fun addParamsToMultipartBody(multipartBody: MultipartBody): MultipartBody {
        val builder = MultipartBody.Builder()
        builder.setType(MultipartBody.FORM)

        val partCount = multipartBody.size()
        if (partCount > 0) {
            for (i in 0 until partCount) {
                builder.addPart(multipartBody.part(i))
            }
        }

        for ((key, value) in Common.commonHashMap) {
            builder.addFormDataPart(key, value)
        }

        return builder.build()
    }

    private fun addParamsToFormBody(formBody: FormBody): FormBody {
        val builder = FormBody.Builder()

        val fieldCount = formBody.size()
        if (fieldCount > 0) {
            for (i in 0 until fieldCount) {
                // Original fields are copied already encoded so they are not encoded twice; the
                // common params are added raw and encoded by add().
                builder.addEncoded(formBody.encodedName(i), formBody.encodedValue(i))
            }
        }

        for ((key, value) in Common.commonHashMap) {
            builder.add(key, value)
        }

        return builder.build()
    }

    private fun addHeaderInterceptor(): Interceptor {
        return Interceptor { chain ->
            val request = chain.request()

            // The sign is computed over the same millisecond value that is sent in the timestamp
            // header.
            val timestamp = System.currentTimeMillis()
            // Request signature: MD5 of user id, salt, token and timestamp
            val sign = EncryptUtils.encryptMD5ToString(
                StringBuffer().append(Common.userId).append("SIGN_SALT_PLACEHOLDER")
                    .append(Common.token).append(timestamp).toString()
            )
            // header() replaces any header of the same name already on the request; method and
            // body are carried over unchanged.
            val builder = request.newBuilder()
                .header("token", Common.token)
                .header("userid", Common.userId)
                .header("sign", sign)
                .header("timestamp", java.lang.String.valueOf(timestamp))
                .method(request.method(), request.body())

            chain.proceed(builder.build())
        }
    }

    private fun addQueryParameterInterceptor(): Interceptor {
        return Interceptor { chain ->
            val oldRequest = chain.request()
            val request: Request

            // For POST, only FormBody and MultipartBody get the common params in the body; any
            // other POST body is sent as it is. Other methods get them as query parameters instead.
            if ("POST" == oldRequest.method()) {

                val body = oldRequest.body()
                var newBody: RequestBody? = body
                if (body is FormBody) {
                    newBody = addParamsToFormBody(body)
                } else if (body is MultipartBody) {
                    newBody = addParamsToMultipartBody(body)
                }

                request = oldRequest.newBuilder()
                    .url(oldRequest.url())
                    .method(oldRequest.method(), newBody).build()
            } else {
                // Common params are appended after any existing query params and never replace
                // them. Example: GET .../goods?id=3 with the map {a=1} becomes .../goods?id=3&a=1.
                val builder = oldRequest.url().newBuilder()
                    .scheme(oldRequest.url().scheme())
                    .host(oldRequest.url().host())
                for ((key, value) in Common.commonHashMap) {
                    builder.addQueryParameter(key, value)
                }

                request = oldRequest.newBuilder().method(oldRequest.method(), oldRequest.body())
                    .url(builder.build()).build()
            }

            chain.proceed(request)
        }
    }
}
