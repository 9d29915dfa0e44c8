/*
 * Collects a merchant's store-entry details (store name, logo, license image, business categories,
 * contact name, phone and SMS code), validates them and posts them as a store application. The
 * image pickers fill logo and charter, and the category dialog rebuilds stringBufferId; submitData
 * then reads these together with the text fields. setCategory must supply the category list first,
 * or the category button does nothing. Requesting a code starts a countdown that keeps the code
 * button disabled until it finishes or the application succeeds. A successful application posts
 * StoreEnterSecondEvent(1) on EventBus.
 */
package com.mibebex.newretail.storeEnter.fragment

import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.BaseActivity
import com.gartetix.lib_base.base.BaseFragment
import com.gartetix.lib_base.base.Common
import com.gartetix.lib_base.bean.BusinessCategoryBean
import com.gartetix.lib_base.bean.UploadImageBean
import com.gartetix.lib_base.callback.CallBackListener
import com.gartetix.lib_base.event.StoreEnterSecondEvent
import com.gartetix.lib_base.net.RetrofitManager
import com.gartetix.lib_base.rx.RxSubscribe
import com.gartetix.lib_base.rx.transformer.NetTransformer
import com.gartetix.lib_base.utils.GetCodeCountDownManager
import com.gartetix.lib_base.utils.GlideUtil
import com.gartetix.lib_base.utils.singleClick
import com.mibebex.newretail.AppCommon
import com.mibebex.newretail.R
import com.mibebex.newretail.storeEnter.dialog.BusinessCategoryDialog
import com.lxj.xpopup.XPopup
import kotlinx.android.synthetic.main.fragment_store_info.*
import org.greenrobot.eventbus.EventBus

class StoreInfoFragment : BaseFragment() {
    private var businessCategoryDialog: BusinessCategoryDialog? = null
    /**
     * Holds the uploaded logo's source_path; while it is empty, submitData refuses to send.
     */
    private var logo = ""
    /**
     * Holds the uploaded license image's source_path; while it is empty, submitData stops with the
     * license prompt.
     */
    private var charter = ""
    /**
     * Replaced wholesale by setCategory; the category dialog opens only when this list is
     * non-empty.
     */
    private var businessCategoryList: MutableList<BusinessCategoryBean> = ArrayList()
    private val category: MutableList<String> = ArrayList()
    private val categorys = arrayOf("0")
    /**
     * Comma-joined cate_id values of the current category selection, e.g. "3,7"; an empty buffer
     * means nothing was chosen and blocks submission.
     */
    private val stringBufferId = StringBuffer()
    /**
     * Keeps the caller's list by reference and appends each cate_name to category.
     */
    fun setCategory(businessCategoryList: MutableList<BusinessCategoryBean>) {
        this.businessCategoryList = businessCategoryList
        for (businessCategoryBean in businessCategoryList) {
            category.add(businessCategoryBean.cate_name)
        }
    }

    companion object {
        fun getInstance() = StoreInfoFragment()
    }

    override fun getLayoutId(): Int = R.layout.fragment_store_info

    override fun initView(savedInstanceState: Bundle?, rootView: View) {

    }

    override fun initData() {
    }

    override fun addListener() {
        storeInfoLogo.singleClick {
            getMultipleChoice(1)
        }
        storeInfoCharter.singleClick {
            getMultipleChoice(2)
        }
        selBusinessCategory.singleClick {
            if (businessCategoryList.isNotEmpty()) {
                // The dialog is built once and reused, which together with
                // isDestroyOnDismiss(false) keeps its selection state between openings.
                if (businessCategoryDialog == null) {
                    businessCategoryDialog = BusinessCategoryDialog(requireActivity(), businessCategoryList, object : CallBackListener {
                        override fun onListener(result: Any) {
                            // The dialog is expected to report its chosen child categories as this
                            // list type.
                            val tempShoppingCategory = result as MutableList<BusinessCategoryBean.BusinessCategoryChildBean>
                            val selShoppingCategoryStr = StringBuffer()
                            // Cleared first so each confirmed selection replaces the previous ids
                            // rather than adding to them.
                            stringBufferId.delete(0, stringBufferId.length)
                            for (businessCategoryChildBean in tempShoppingCategory) {
                                // A comma is added only before the second and later items, so
                                // children with ids 3 and 7 and names A and B give "3,7" and
                                // "A,B".
                                if (stringBufferId.isNotEmpty()) stringBufferId.append(",")
                                if (selShoppingCategoryStr.isNotEmpty()) selShoppingCategoryStr.append(",")
                                stringBufferId.append(businessCategoryChildBean.cate_id)
                                selShoppingCategoryStr.append(businessCategoryChildBean.cate_name)
                            }
                            selBusinessCategoryTv.text = selShoppingCategoryStr.toString()
                        }
                    })
                }
                // The popup spans the screen width and leaves 300dp of screen height unused.
                val builder: XPopup.Builder = XPopup.Builder(context)
                    .enableDrag(false) //是否启用拖拽
                    .autoOpenSoftInput(false) // 是否自动打开软键盘
                    .autoFocusEditText(false) // 是否让弹窗内的EditText自动获取焦点
                    .moveUpToKeyboard(false) //是否移动到软键盘上面
                    .maxWidth(ScreenUtils.getScreenWidth())
                    .maxHeight(ScreenUtils.getScreenHeight() - SizeUtils.dp2px(300f))
                    .isDestroyOnDismiss(false) //弹窗会被复用，关闭时不销毁
                builder.asCustom(businessCategoryDialog)
                    .show()
            }
        }
        storeInfoNextLayout.singleClick {
            submitData()
        }
        getCodeLayout.singleClick {
            // Only emptiness is checked here; the phone format is checked in submitData.
            val phone = storeInfoTelephone.text.toString().trim()
            if (phone.isEmpty()) {
                ToastUtils.showShort("请输入联系人电话")
            } else {
                getCode(phone)
            }
        }
    }

    /**
     * Checks run in form order; the first failing field shows its prompt and returns, so at most
     * one message appears per tap.
     */
    fun submitData() {
        val storeName = storeInfoName.text.toString().trim()
        if (storeName.isEmpty()) {
            ToastUtils.showShort("请输入商家店铺名称")
            return
        }
        if (logo.isEmpty()) {
            ToastUtils.showShort("请上传店铺logo")
            return
        }
        if (charter.isEmpty()) {
            ToastUtils.showShort("请上传店铺营业执照")
            return
        }
        if (stringBufferId.isEmpty()) {
            ToastUtils.showShort("请选择经营类目")
            return
        }
        val contact = storeInfoContact.text.toString().trim()
        if (contact.isEmpty()) {
            ToastUtils.showShort("请输入联系人姓名")
            return
        }
        val telephone = storeInfoTelephone.text.toString().trim()
        if (telephone.isEmpty()) {
            ToastUtils.showShort("请输入联系人电话")
            return
        }
        if (!RegexUtils.isMobileSimple(telephone)) {
            ToastUtils.showShort("手机号格式不正确")
            return
        }
        val telephoneCode = storeInfoTelephoneCode.text.toString().trim()
        if (telephoneCode.isEmpty()) {
            ToastUtils.showShort("请输入验证码")
            return
        }

        val hashMap = HashMap<String, Any>()
        hashMap["store_name"] = storeName
        hashMap["logo"] = logo
        hashMap["license"] = charter
        // Splitting turns "3,7" into ["3","7"], which Gson serialises as a JSON array of strings
        // for the cate_list field.
        hashMap["cate_list"] = GsonUtils.toJson(stringBufferId.split(","))
        hashMap["manager_name"] = contact
        hashMap["mobile"] = telephone
        hashMap["code"] = telephoneCode
        // The user id is taken from the shared Common state at submit time.
        hashMap["user_id"] = Common.userId

        postApplyStore(hashMap)
    }

    private fun postApplyStore(params: HashMap<String, Any>) {
        // Responses pass through NetTransformer, then a progress transformer, and are bound to the
        // fragment's destroy event.
        RetrofitManager.getService()
            .postApplyStore(params)
            .compose(NetTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<String>() {
                override fun onSuccess(result: String) {
                    // On success the countdown is stopped and the code button restored before the
                    // event moves the flow on.
                    GetCodeCountDownManager.getInstance().cancelCallback()
                    getCodeLayout.isEnabled = true
                    getCodeTv.text = "获取验证码"
                    EventBus.getDefault().post(StoreEnterSecondEvent(1))
                }

                // Failures only show the server message; all entered data stays in place for
                // another attempt.
                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }

            })
    }

    private fun getCodeCountDown() {
        // The previous callback is cancelled first so only one countdown updates the label.
        GetCodeCountDownManager.getInstance().cancelCallback()
        GetCodeCountDownManager.getInstance().startCountDown(AppCommon.COUNT_DIWN_TIME)
            .setCallback(object : GetCodeCountDownManager.callback {
                override fun onNext(time: Long) {
                    // Each tick shows the remaining time followed by the seconds unit.
                    getCodeTv.text = "${time}秒"
                }

                // When the countdown ends, the button is usable again with its original label.
                override fun onComplete() {
                    getCodeLayout.isEnabled = true
                    getCodeTv.text = "获取验证码"
                }

            })
    }

    /**
     * Sends the code request with the type "shop"; on failure the button stays enabled and no
     * countdown starts.
     */
    fun getCode(phone: String) {
        RetrofitManager.getService()
            .sendMsg("shop", phone)
            .compose(NetTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<String>() {
                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }

                override fun onSuccess(result: String) {
                    // Disabled only after a successful send; re-enabled by countdown completion or
                    // by a successful application.
                    getCodeLayout.isEnabled = false
                    ToastUtils.showShort("发送成功")
                    getCodeCountDown()
                }
            })
    }

    /**
     * type 1 stores the result as the logo and type 2 as the license; any other value discards the
     * picked image.
     */
    fun getMultipleChoice(type: Int) {
        // Both image slots pass the same "logo" argument to the picker.
        AppCommon.albumOrPhotosSingle(requireActivity() as BaseActivity, "logo", object : CallBackListener {
            override fun onListener(result: Any) {
                // Results that are not UploadImageBean are ignored; source_path is kept for
                // submission while file_path is loaded into the preview.
                if (result is UploadImageBean) {
                    when (type) {
                        1 -> {
                            logo = result.source_path
                            GlideUtil.load(requireActivity(), result.file_path, storeInfoLogo)
                        }
                        2 -> {
                            charter = result.source_path
                            GlideUtil.load(requireActivity(), result.file_path, storeInfoCharter)
                        }
                    }
                }
            }
        })
    }

}
