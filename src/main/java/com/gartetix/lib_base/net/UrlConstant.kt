/*
 * Holds the server base URL and page URLs that are built at compile time by appending paths to
 * BASE_URL.
 */
package com.gartetix.lib_base.net

object UrlConstant {
    //正式
    const val BASE_URL = "https://shop.example/api/"
    const val IMAGE_URL = "https://shop.example"
    //用户协议
    const val USER_AGREEMENT = BASE_URL + "index/agreement?type=user"
    //隐私政策
    const val USER_PRIVACY = BASE_URL + "index/privacy"
    const val WITHDEAW = BASE_URL + "index/privacy?type=withdraw"
    const val COMMISSION = BASE_URL + "index/privacy?type=commission"
}
