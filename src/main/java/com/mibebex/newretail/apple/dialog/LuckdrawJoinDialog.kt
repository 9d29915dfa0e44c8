/*
 * Collects a shipping address for joining a lucky draw: a name, a mobile number, a
 * province/city/district picked from a three-level wheel, and a detail line. Tapping the address
 * field opens the picker, and the choice fills both that field and area_id. The confirm view then
 * checks each field in order and toasts the first problem. If all checks pass, it passes
 * everything to the caller's listener and closes. An empty address text is rejected, so the picker
 * must be used before confirming.
 */
package com.mibebex.newretail.apple.dialog

import android.content.Context
import android.view.View
import android.widget.Checkable
import android.widget.EditText
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.Common
import com.gartetix.lib_base.bean.LuckdrawJoinBean
import com.gartetix.lib_base.callback.CallBackListener
import com.gartetix.lib_base.utils.lastClickTime
import com.mibebex.newretail.R
import com.lxj.xpopup.core.CenterPopupView

class LuckdrawJoinDialog(context: Context, val callBackListener: CallBackListener):CenterPopupView(context) {
    override fun getImplLayoutId(): Int {return R.layout.z_dialog_luckdraw_join}


    /**
     * These indices remember the last picked province, city and district, so a reopened picker
     * starts there; all of them start at 0.
     */
    private var options1 = 0
    private var options2 = 0
    private var options3 = 0
    /**
     * Holds the district id from the picker's last choice and stays empty until a selection is
     * made.
     */
    var area_id:String = ""

    override fun onCreate() {
        super.onCreate()
        val itemView:View = findViewById(R.id.consigneeAddress)
        itemView.setOnClickListener {
            // 500毫秒内的重复点击不处理
            val currentTimeMillis = System.currentTimeMillis()
            // Clicks within 500 ms of the last accepted one are ignored, which keeps the picker
            // from opening twice.
            if (currentTimeMillis - itemView.lastClickTime <= 500L && itemView !is Checkable) {
                return@setOnClickListener
            }
            itemView.lastClickTime = currentTimeMillis
            showCityPicker()
        }

        val confirmView:View = findViewById(R.id.consigneeLayout)
        confirmView.setOnClickListener {
            // 500毫秒内的重复点击不处理
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - confirmView.lastClickTime <= 500L && confirmView !is Checkable) {
                return@setOnClickListener
            }
            confirmView.lastClickTime = currentTimeMillis

            val consigneeName =  findViewById<EditText>(R.id.consigneeName).text.toString()
            if(consigneeName.isEmpty()){
                ToastUtils.showShort("请输入收货人姓名")
                return@setOnClickListener
            }

            val consigneeMobile =  findViewById<EditText>(R.id.consigneeMobile).text.toString()

            if(consigneeMobile.isEmpty()){
                ToastUtils.showShort("请输入收货人手机号")
                return@setOnClickListener
            }
            // The number's format is checked only after the empty check has passed.
            if(!RegexUtils.isMobileSimple(consigneeMobile)){
                ToastUtils.showShort("手机号格式不正确")
                return@setOnClickListener
            }

            // In this class the address text is written only by the picker callback, so an empty
            // value here means no region has been chosen yet.
            val consigneeAddress =  findViewById<TextView>(R.id.consigneeAddress).text.toString()

            if(consigneeAddress.isEmpty()){
                ToastUtils.showShort("请选择省/市/区")
                return@setOnClickListener
            }

            val consigneeDetails =  findViewById<EditText>(R.id.consigneeDetails).text.toString()
            if(consigneeDetails.isEmpty()){
                ToastUtils.showShort("请输入详细收货地址")
                return@setOnClickListener
            }

            // The listener gets the strings as entered plus area_id; the dialog closes only after
            // all checks pass.
            callBackListener.onListener(LuckdrawJoinBean(consigneeName,consigneeMobile,consigneeAddress,consigneeDetails,area_id))
            dismiss()
        }
    }

    /**
     * 城市选择器
     */
    fun showCityPicker() {
        // A new picker is built on each call, preselected at the stored indices.
        val pvCustomOptions = OptionsPickerBuilder(
            context,
            OnOptionsSelectListener { options1, option2, options3, v -> //返回的分别是三个级别的选中位置

                var provinceName = ""
                var cityName = ""
                var districtName = ""
                var districtId = ""

                // The indices are saved back so the next picker opens at this choice.
                this.options1 = options1
                this.options2 = option2
                this.options3 = options3

                // The lists are nested by level: polisList[p] holds the cities of province p, and
                // countyList[p][c] holds the districts of city c. For example, indices 2, 0, 1
                // read province 2, its first city and that city's second district.
                provinceName = Common.provinceList[options1].areaName
                cityName = Common.polisList[options1][option2].areaName
                districtName = Common.countyList[options1][option2][options3].areaName
                districtId = Common.countyList[options1][option2][options3].areaId
                area_id = districtId

                // The names are joined with no separator, and this same text is later sent as the
                // address.
                findViewById<TextView>(R.id.consigneeAddress).setText("" + provinceName + cityName + districtName)
            })
            .setSubCalSize(16)//确定和取消文字大小
            .setTitleSize(18)//标题文字大小
            .setTitleColor(resources.getColor(R.color.color_33))//标题文字颜色
            .setSubmitColor(resources.getColor(R.color.color_themes))//确定按钮文字颜色
            .setCancelColor(resources.getColor(R.color.color_66))//取消按钮文字颜色
            .setTitleText("城市选择")//标题
            .setDividerColor(resources.getColor(R.color.color_themes))//设置分割线的颜色
            .setTextColorCenter(resources.getColor(R.color.color_33))//选中项文字颜色
            .setContentTextSize(16)
            .setSelectOptions(options1, options2, options3)
            .build<Any>()
        // The three lists go in province, city, district order, matching the indexing used in the
        // callback.
        pvCustomOptions.setPicker(Common.provinceList, Common.polisList, Common.countyList)
        pvCustomOptions.show()
    }
}
