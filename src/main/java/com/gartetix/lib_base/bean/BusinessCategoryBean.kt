/*
 * Holds a two-level category tree whose toggle and check flags can be changed in place.
 */
package com.gartetix.lib_base.bean

/**
 *  描述：商家分类实体类
 */
data class BusinessCategoryBean(
    val cate_id: Int,
    val cate_name: String,
    var toggle: Boolean,
    val child: MutableList<BusinessCategoryChildBean> = mutableListOf()
){
    /**
     * Child entries start with check set to false unless given.
     */
    data class BusinessCategoryChildBean(
        val cate_id: Int,
        val cate_name: String,
        var check: Boolean = false
    )
}
