/*
 * Describes a category with an icon and its subcategories, which default to an empty list.
 */
package com.gartetix.lib_base.bean

/**
 *  描述：分类子实体类
 */
data class CategorySubBean(
    val cate_id: Int,
    val cate_name: String,
    val icon: String,
    val sub: MutableList<Sub> = mutableListOf()
){
    data class Sub(
        val cate_id: Int,
        val cate_name: String,
        val icon: String
    )
}
