/*
 * Groups option entries under one property name; the entry list starts empty, and each entry ties
 * a key and value to goods detail data, a quantity and a status flag.
 */
package com.gartetix.lib_base.bean

import java.io.Serializable

data class PropValueBean(
    var name: String = "",
    var propValueList: MutableList<PropValueChildBean> = arrayListOf(),
) {
    data class PropValueChildBean(
        var key: String = "",
        var value: String = "",
        var detailsMapData: GoodsDetailsBean.DetailsMapData = GoodsDetailsBean.DetailsMapData(),
        var quantity: Int = 1,
        var status: Boolean = false,
    ) : Serializable
}
