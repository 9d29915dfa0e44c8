/*
 * Groups one user's account figures, order and tool entry lists, and profile details; order and
 * tool default to empty mutable lists when omitted from the constructor.
 */
package com.gartetix.lib_base.bean

/**
 * Order and Tool hold a mutable cls Class reference, and Order also a mutable position that starts
 * at -1, so these can be set after construction.
 */
data class UserBean(
    val account:Account,
    val order:MutableList<Order> = mutableListOf(),
    val tool:MutableList<Tool> = mutableListOf(),
    val user:User
) {
    //我的资产等数据
    data class Account(
        val balance: String,
        val collect: String,
        val fruit: String,
        val team: String
    )

    //我的订单
    data class Order(
        val icon: String,
        val mdata: String,
        val mtype: String,
        val text:String,
        val value: Int,
        var cls: Class<*>?,
        var position: Int = -1,
    )

    //我的服务
    data class Tool(
        val icon: String,
        val mdata: String,
        val module: String,
        val text: String,
        var cls: Class<*>?
    )

    //我的个人信息
    data class User(
        val birthday: String,
        val gender: Int,
        val logo: String,
        val nickname: String,
        val sign_str: String
    )
}
