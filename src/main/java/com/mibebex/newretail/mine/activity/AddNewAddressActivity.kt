/*
 * Collects a consignee name, mobile number, province/city/county area and detail address, and
 * submits it to the address service. The form starts blank, or is prefilled when the launching
 * bundle carries an AddressIndexBean under "address". That prefill sets addressId, which makes
 * postAddressAdd send an edit request with address_id instead of an add request. showCityPicker
 * writes area_id and the three picker indices, and postAddressAdd will not submit while area_id is
 * empty. On a successful reply the activity returns RESULT_OK and finishes.
 */
package com.mibebex.newretail.mine.activity

import android.os.Bundle
import android.widget.Checkable
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.BaseActivity
import com.gartetix.lib_base.base.Common
import com.gartetix.lib_base.bean.AddressIndexBean
import com.gartetix.lib_base.net.RetrofitManager
import com.gartetix.lib_base.rx.RxSubscribe
import com.gartetix.lib_base.rx.transformer.NetTransformer
import com.gartetix.lib_base.utils.lastClickTime
import com.mibebex.newretail.R
import kotlinx.android.synthetic.main.activity_add_new_address.*
import java.util.HashMap

class AddNewAddressActivity : BaseActivity() {
    /**
     * Last chosen index at each picker level. They start at 0 and are not set from an edited
     * address, so the first picker always opens on the first entry of each list.
     */
    private var options1 = 0
    private var options2 = 0
    private var options3 = 0
    /**
     * Starts at 1, so a new address is submitted as default unless the toggle is tapped. initData
     * replaces it with the edited address's value.
     */
    var is_default = 1//1：是，0：否
    /**
     * Empty means no area has been picked yet, which blocks submission. Only showCityPicker or an
     * edited address fills it.
     */
    private var area_id = ""
    /**
     * Empty selects the add endpoint; non-empty selects the edit endpoint.
     */
    private var addressId = ""
    override fun getLayoutId(): Int {
        return R.layout.activity_add_new_address
    }

    override fun keyboardEnable(): Boolean {
        return false

    }

    override fun initView(savedInstanceState: Bundle?) {
        rxTitle.setTitle("添加收货地址")
    }

    override fun initData(bundle: Bundle?) {
        bundle?.let {
            // With no "address" entry the screen stays in new-address mode with blank fields.
            val data = bundle.getSerializable("address")
            data?.let {
                val addressBean = it as AddressIndexBean
                addressId = addressBean.address_id.toString()
                area_id = addressBean.area_id.toString()
                addAddressContact.setText(addressBean.consignee)
                addAddressContact.setSelection(addressBean.consignee.length)
                addAddressTelephone.setText(addressBean.mobile)
                addAddressTelephone.setSelection(addressBean.mobile.length)
                // Dropping the "-" separators makes the stored address read like the picker's
                // joined province+city+county text.
                addAddressCity.text = addressBean.address.replace("-", "")
                addAddressDetailsAddress.setText(addressBean.detail)
                addAddressDetailsAddress.setSelection(addressBean.detail.length)
                if (addressBean.is_default == 1) {
                    addAddressDefault.setImageResource(R.drawable.my_icon_40)//1：是，0：否
                } else {
                    addAddressDefault.setImageResource(R.drawable.my_icon_41)//1：是，0：否
                }
                // Keeps the submitted value matching the icon just shown.
                is_default = addressBean.is_default
            }
        }
    }

    override fun addListener() {
        //500毫秒内的重复点击不处理
        addAddressCity.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // lastClickTime is stored per view, so each button throttles on its own. The check
            // also passes every time when the view is Checkable.
            if (currentTimeMillis - addAddressCity.lastClickTime > 500L || addAddressCity is Checkable) {
                addAddressCity.lastClickTime = currentTimeMillis
                showCityPicker()
            }
        }
        addAddressDefault.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - addAddressDefault.lastClickTime > 500L || addAddressDefault is Checkable) {
                addAddressDefault.lastClickTime = currentTimeMillis
                // Flips 1 to 0 and 0 to 1; any other value becomes 1.
                is_default = if (is_default == 1) {
                    0
                } else {
                    1
                }
                if (is_default == 1) {
                    addAddressDefault.setImageResource(R.drawable.my_icon_40)//1：是，0：否
                } else {
                    addAddressDefault.setImageResource(R.drawable.my_icon_41)//1：是，0：否
                }
            }
        }
        addAddressLayout.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - addAddressLayout.lastClickTime > 500L || addAddressLayout is Checkable) {
                addAddressLayout.lastClickTime = currentTimeMillis
                postAddressAdd()
            }
        }
    }

    /**
     * 添加收货地址
     */
    fun postAddressAdd() {
        // Checks run in order and the first failure toasts and returns, so only one message shows
        // per tap. Trimming means whitespace-only input counts as empty.
        val contact = addAddressContact.text.trim().toString()
        if (contact.isEmpty()) {
            ToastUtils.showShort("请输入收件人姓名")
            return
        }
        val telephone = addAddressTelephone.text.trim().toString()
        if (telephone.isEmpty()) {
            ToastUtils.showShort("请输入收件人电话")
            return
        }
        // The format check runs only after the empty check, so a blank number gets the "enter
        // phone" message rather than the format message.
        if (!RegexUtils.isMobileSimple(telephone)) {
            ToastUtils.showShort("手机号格式不正确")
            return
        }
        if (area_id.isEmpty()) {
            ToastUtils.showShort("请选择省/市/区")
            return
        }
        val detailsAddress = addAddressDetailsAddress.text.trim().toString()
        if (detailsAddress.isEmpty()) {
            ToastUtils.showShort("请输入详细地址")
            return
        }

        val map = HashMap<String, Any>() //可变集合
        map["consignee"] = contact //联系人
        map["mobile"] = telephone
        map["area_id"] = area_id
        map["detail"] = detailsAddress//细节地址
        map["is_default"] = is_default//是否默认地址
        // Both branches share the same map and the same success and failure handling; they differ
        // only in endpoint, toast text and the extra address_id key.
        if (addressId.isEmpty()) {
            RetrofitManager.getService().postAddressAdd(map)
                .compose(NetTransformer())
                .compose(this.getProgressTransformer())
                .compose(this.bindUntilOnDestroyEvent())
                .subscribe(object : RxSubscribe<String>() {
                    override fun onSuccess(result: String) {
                        ToastUtils.showShort("添加成功")
                        // Reports success to whichever screen started this one for a result.
                        setResult(RESULT_OK)
                        finish()
                    }

                    // On failure the screen stays open with its inputs intact, so the user can
                    // retry.
                    override fun onFail(msg: String) {
                        ToastUtils.showShort(msg)
                    }
                })
        } else {
            map["address_id"] = addressId
            RetrofitManager.getService().postAddressEdit(map)
                .compose(NetTransformer())
                .compose(this.getProgressTransformer())
                .compose(this.bindUntilOnDestroyEvent())
                .subscribe(object : RxSubscribe<String>() {
                    override fun onSuccess(result: String) {
                        ToastUtils.showShort("修改成功")
                        setResult(RESULT_OK)
                        finish()
                    }

                    override fun onFail(msg: String) {
                        ToastUtils.showShort(msg)
                    }
                })
        }
    }

    /**
     * Opens a three-level options picker over Common's province, city and county lists,
     * preselected at the last chosen indices. Confirming a choice updates the displayed area text
     * and area_id.
     */
    fun showCityPicker() {
        //条件选择器
        val pvOptions: OptionsPickerView<Any> =
            OptionsPickerBuilder(
                this,
                OnOptionsSelectListener { options1, option2, options3, v -> //返回的分别是三个级别的选中位置
                    this.options1 = options1
                    this.options2 = option2
                    this.options3 = options3
                    // The indices walk nested lists. For example, the choice (2, 0, 3) reads
                    // provinceList[2], polisList[2][0] and countyList[2][0][3], and area_id
                    // becomes that county's areaId.
                    val province: String = Common.provinceList.get(options1).areaName
                    val polis: String = Common.polisList.get(options1).get(option2).areaName
                    val county: String = Common.countyList.get(options1).get(option2)
                        .get(options3).areaName
                    // Only the county-level id is kept; the province and city names are used for
                    // display only.
                    area_id = Common.countyList.get(options1).get(option2)
                        .get(options3).areaId
                    addAddressCity.text = "$province$polis$county"
                }).setSubCalSize(16)
                .setTitleSize(18)
                .setTitleColor(resources.getColor(R.color.color_33))
                .setSubmitColor(resources.getColor(R.color.color_themes))
                .setCancelColor(resources.getColor(R.color.color_66))
                .setTitleText("城市选择")
                .setDividerColor(resources.getColor(R.color.color_themes))
                .setTextColorCenter(resources.getColor(R.color.color_33))
                .setContentTextSize(16)
                .setSelectOptions(options1, options2, options3)
                .build()
        // The lists are attached after build, in the same order the select listener indexes them.
        pvOptions.setPicker(Common.provinceList, Common.polisList, Common.countyList)
        pvOptions.show()
    }
}
