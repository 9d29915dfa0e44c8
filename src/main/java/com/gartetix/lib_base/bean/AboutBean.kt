/*
 * Data holder for a company's about-page content: four required, mutable strings with no defaults.
 */
package com.gartetix.lib_base.bean

data class AboutBean(
        var company:String,                         // 公司名称
        var desc:String,                            // 公司简介
        var logo:String,                            // 公司logo
        var title:String
)
