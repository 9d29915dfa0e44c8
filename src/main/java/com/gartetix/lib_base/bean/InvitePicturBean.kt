/*
 * Holds invite-friends poster data: a QR code, its small-code address and a list of pictures.
 */
package com.gartetix.lib_base.bean

data class InvitePicturBean(
    // 邀请好友二维码
    val code: String = "",
    val images: List<Image> = mutableListOf(),
    // 邀请好友二维码对应的小码地址
    val qrcode: String =""
) {
    /**
     * Width and height are mutable strings, unlike the other fields.
     */
    data class Image(
        var height: String = "",
        // 图片地址
        val images: String = "",
        val position: String = "",
        // 文字标题
        val title: String = "",
        var width: String = ""
    )
}
