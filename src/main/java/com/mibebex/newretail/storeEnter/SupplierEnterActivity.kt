/*
 * Runs the supplier application form: a contact name, a phone number, a province/city/district
 * chosen in a three-level picker, and a detailed address. The next button checks the four fields
 * in that order, toasts on the first empty one, and otherwise sends them as a map through
 * postSupplierApply. When that request succeeds, the success screen opens and this one closes. The
 * picker keeps its last chosen indices in fields, so reopening it starts on the previous choice.
 * It reads the region lists held in Common, which must be loaded before the city field is tapped.
 */
package com.mibebex.newretail.storeEnter

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.BaseActivity
import com.gartetix.lib_base.base.Common
import com.gartetix.lib_base.net.RetrofitManager
import com.gartetix.lib_base.rx.RxSubscribe
import com.gartetix.lib_base.rx.transformer.NetTransformer
import com.gartetix.lib_base.utils.singleClick
import com.gartetix.lib_base.view.TitleView
import com.mibebex.newretail.R
import com.lihang.ShadowLayout

class SupplierEnterActivity : BaseActivity() {
    override fun keyboardEnable(): Boolean {
        return false
    }
    /**
     * Last indices chosen in the picker, fed back through setSelectOptions; the starting 0 makes
     * the picker first open on the first province, city and district.
     */
    private var options1 = 0
    private var options2 = 0
    private var options3 = 0
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TitleView>(R.id.rxTitle).setTitle("供应商入驻")
    }

    override fun initData(bundle: Bundle?) {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_supplier_enter
    }

    override fun addListener() {
        findViewById<TextView>(R.id.suppliersEntryCity).singleClick {
            showCityPicker()
        }
        findViewById<ShadowLayout>(R.id.suppliersEntryNextLayout).singleClick {
            val supplierName = findViewById<EditText>(R.id.suppliersEntryContact).text.toString()
            // Only an empty string is rejected, so a value made of spaces passes; the fields are
            // checked top to bottom and only the first missing one is reported.
            if (supplierName.isNullOrEmpty()) {
                ToastUtils.showShort("请输入联系人姓名")
                return@singleClick
            }
            val mobile = findViewById<EditText>(R.id.suppliersEntryTelephone).text.toString()
            if (mobile.isNullOrEmpty()) {
                ToastUtils.showShort("请输入联系人电话")
                return@singleClick
            }
            // The region is read back from the text that showCityPicker writes, so this check
            // relies on that text being empty until a choice has been confirmed.
            val address = findViewById<TextView>(R.id.suppliersEntryCity).text.toString()
            if (address.isNullOrEmpty()) {
                ToastUtils.showShort("请选择省/市/区")
                return@singleClick
            }
            val detail = findViewById<EditText>(R.id.suppliersEntryDetailsAddress).text.toString()
            if (detail.isNullOrEmpty()){
                ToastUtils.showShort("请选择详细地址")
                return@singleClick
            }
            val map=HashMap<String,Any>()
            map["supplier_name"]=supplierName
            map["mobile"]=mobile
            map["address"]=address
            map["detail"]=detail
            postSupplierApply(map)
        }
    }
    /**
     * Results arrive through RxSubscribe: onSuccess leaves for the success screen, while onFail
     * only shows the message and leaves the form filled so it can be sent again.
     */
    fun postSupplierApply(params:HashMap<String,Any>){
        RetrofitManager.service.postSupplierApply(params)
            .compose(NetTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<String>() {
                override fun onSuccess(result: String) {
                    startActivity(SupplierEnterSuccessActivity::class.java)
                    finish()
                }
                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
    }
    fun showCityPicker() {
        // The lambda's parameters shadow the fields, so the fields are assigned through this.
        val pvOptions = OptionsPickerBuilder(this) { options1, options2, options3, v ->
            this.options1=options1
            this.options2=options2
            this.options3=options3
            // The three names are joined with no separator. Indices 1, 0, 2 pick provinceList[1],
            // polisList[1][0] and countyList[1][0][2], so the three lists must be nested in the
            // same order, and the !! throws if any of them is still null.
            val city = Common.provinceList!![options1].areaName + Common.polisList!![options1][options2].areaName + Common.countyList!![options1][options2][options3].areaName
            findViewById<TextView>(R.id.suppliersEntryCity).text="$city"
        }.setSubCalSize(16)
            .setTitleSize(18)
            .setTitleColor(resources.getColor(R.color.color_33))
            .setSubmitColor(resources.getColor(R.color.color_themes))
            .setCancelColor(resources.getColor(R.color.color_66))
            .setTitleText("城市选择")
            .setDividerColor(resources.getColor(R.color.color_themes))
            .setTextColorCenter(resources.getColor(R.color.color_33)) //设置选中项文字颜色
            .setContentTextSize(16) //设置滚轮文字大小
            .setSelectOptions(options1, options2, options3)
            .build<Any>()
        pvOptions.setPicker(Common.provinceList, Common.polisList, Common.countyList) //三级选择器
        pvOptions.show()
    }
}
