package com.gartetix.lib_base.bean

import com.contrarywind.interfaces.IPickerViewData

/**
 * Province, city and county as read from assets/city.json; the pickers show areaName. Every field
 * has a default, so Gson keeps an empty list where the file has none.
 */
data class AreaBean(
    val areaName: String = "",
    val areaId: String = "",
    val cities: MutableList<CitiesBean> = mutableListOf()
) : IPickerViewData {
    override fun getPickerViewText(): String = areaName

    data class CitiesBean(
        val areaName: String = "",
        val areaId: String = "",
        val counties: MutableList<CountiesBean> = mutableListOf()
    ) : IPickerViewData {
        override fun getPickerViewText(): String = areaName

        data class CountiesBean(
            val areaName: String = "",
            val areaId: String = ""
        ) : IPickerViewData {
            override fun getPickerViewText(): String = areaName
        }
    }
}
