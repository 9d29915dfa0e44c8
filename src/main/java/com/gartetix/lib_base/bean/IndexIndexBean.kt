/*
 * Index page content: banner and center_banner share Banner, tips group Data items, notices hold
 * titles; lists default to empty.
 */
package com.gartetix.lib_base.bean

data class IndexIndexBean(

    val banner: List<Banner> = mutableListOf(),

    val center_banner: List<Banner> = mutableListOf(),

    val tips: List<Tip> = mutableListOf(),

    val notice: List<Notice> = mutableListOf()
) {
    data class Banner(

            val images: String,

            val mdata: String,

            val module: String
    )

    data class Tip(

            val data: List<Data> = mutableListOf(),

            val type: String
    )

    /**
     * Shaped like Banner, but with icon in place of images.
     */
    data class Data(

            val icon: String,

            val mdata: String,

            val module: String
    )

    data class Notice(

            val title: String
    )
}
