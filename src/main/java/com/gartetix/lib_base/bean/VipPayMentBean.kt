package com.gartetix.lib_base.bean

import com.google.gson.annotations.SerializedName

/**
 * The fields of a WeChat PayReq as the server sends them.
 */
data class VipPayMentBean(
    val appid: String,
    val partnerid: String,
    val prepayid: String,
    @SerializedName("package")
    val packageValue: String,
    val noncestr: String,
    val timestamp: String,
    val sign: String
)
