/*
 * Withdrawal request screen: initData reads the serialized account bean from the bundle, shows the
 * fee text, balance and minimum, and keeps the balance and minimum in fields. Tapping the Alipay
 * or WeChat image opens a single-image picker, and its upload result fills the matching upload
 * path field. Submitting first asks for confirmation, then submitData checks the amount, that at
 * least one code is uploaded and that the agreement box is ticked. Only then does it post the
 * request; on success it returns RESULT_OK, opens the success screen and finishes.
 */
package com.mibebex.newretail.mine.activity

import android.app.Activity
import android.os.Bundle
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.BaseActivity
import com.gartetix.lib_base.bean.AccountIndexBean
import com.gartetix.lib_base.bean.UploadImageBean
import com.gartetix.lib_base.callback.CallBackListener
import com.gartetix.lib_base.net.RetrofitManager
import com.gartetix.lib_base.rx.RxSubscribe
import com.gartetix.lib_base.rx.transformer.NetTransformer
import com.gartetix.lib_base.utils.GlideUtil
import com.gartetix.lib_base.utils.singleClick
import com.mibebex.newretail.AppCommon
import com.mibebex.newretail.R
import com.mibebex.newretail.WebUrlActivity
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnConfirmListener
import kotlinx.android.synthetic.main.activity_withdraw.*

class WithdrawActivity : BaseActivity() {
    override fun initView(savedInstanceState: Bundle?) {
        rxTitle.setTitle("提现")
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_withdraw
    }

    override fun initData(bundle: Bundle?) {
        if (bundle != null) {
            // If the bundle or the "accountIndex" entry is missing, the defaults stay: a balance
            // of "0.00" and a minimum of 1.0.
            val accountIndexBean = bundle.getSerializable("accountIndex")
            if (accountIndexBean != null) {
                // This unchecked cast throws ClassCastException if another Serializable type is
                // stored under the same key.
                val mAccountIndexBean = accountIndexBean as AccountIndexBean
                withdrawalChargeTv.text = mAccountIndexBean.withdraw_tips
                withdrawnAmountTv.text = "可提现余额：￥${mAccountIndexBean.total.value}"
                // The balance is kept as display text so the "withdraw all" button can paste it
                // straight into the input.
                totalMoney = mAccountIndexBean.total.value
                withdrawalAmount.hint = "最低提现金额${mAccountIndexBean.min}元"
                minWithdrawPrice = mAccountIndexBean.min
            }
        }
    }

    override fun keyboardEnable(): Boolean {
        return false
    }

    override fun addListener() {
        ZFBIv.singleClick {
            // Type codes: 2 updates the Alipay upload field and image, and 1 updates the WeChat
            // ones (see getMultipleChoice).
            getMultipleChoice(2)
        }
        WXIv.singleClick {
            getMultipleChoice(1)
        }
        withdrawalAmountAll.singleClick {
            withdrawalAmount.setText(totalMoney)
            // Moves the cursor to the end of the pasted balance, for example position 4 for
            // "0.00".
            withdrawalAmount.setSelection(totalMoney.length)
        }
        submitLayout.singleClick {
            XPopup.Builder(mContext)
                .maxWidth(ScreenUtils.getScreenWidth() - SizeUtils.dp2px(100f))
                .isDestroyOnDismiss(true)
                .asConfirm("提示","请确认是否提现？","取消","确定",object :OnConfirmListener{
                        override fun onConfirm() {
                            // Validation runs only after the user confirms, so its error toasts
                            // appear after the dialog has closed.
                            submitData()
                        }
                },null,false).show()
        }
        withdrawalAgreement.singleClick {
            val bundle = Bundle().apply {
                putString("title", "提现协议")
                putString("data", "https://withdraw-portal.example/api/index/privacy?type=withdraw")
            }
            startActivity(WebUrlActivity::class.java,bundle)
        }
    }

    private var aliPayImages = ""
    var upLoadAliPayImages = ""
    private var weChatImages = ""
    var upLoadWeChatImages = ""
    private fun submitData() {
        val money = withdrawalAmount.text.toString()
        if (money.isEmpty()) {
            ToastUtils.showShort("请输入提现金额")
            return
        }
        val amount = money.toDoubleOrNull()
        // Unparseable input such as "abc" also shows the minimum-amount toast, and so does "0.5"
        // against a minimum of 1.0.
        if (amount == null || amount < minWithdrawPrice) {
            ToastUtils.showShort("提现金额不能小于${minWithdrawPrice}元")
            return
        }
        if (upLoadAliPayImages.isEmpty() && upLoadWeChatImages.isEmpty()) {
            ToastUtils.showShort("请上传支付宝或微信收款码")
            return
        }
        if (!rb_male.isChecked) {
            ToastUtils.showShort("请同意提现协议")
            return
        }
        // The map starts from the stored image values, and each one is replaced only when the
        // uploaded path differs from it.
        val map = hashMapOf<String, Any>(Pair("alipay_images", aliPayImages), Pair("wechat_images", weChatImages))
        if (aliPayImages != upLoadAliPayImages) {
            map["alipay_images"] = upLoadAliPayImages
        }
        if (weChatImages != upLoadWeChatImages) {
            map["wechat_images"] = upLoadWeChatImages
        }
        // The amount is sent as the raw input text, so "10.50" is posted unchanged rather than as
        // the parsed double.
        map["money"] = money
        RetrofitManager.service.postWithdraws(map)
            .compose(NetTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<String>() {
                override fun onSuccess(result: String) {
                    setResult(Activity.RESULT_OK)
                    startActivity(WithdrawApplyActivity::class.java)
                    finish()
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    private fun getMultipleChoice(type: Int) {
        AppCommon.albumOrPhotosSingle(this, "withdraw", object : CallBackListener {
            override fun onListener(result: Any) {
                if (result is UploadImageBean) {
                    when (type) {
                        1 -> {
                            // source_path is what gets submitted, while file_path is used only to
                            // show the image.
                            upLoadWeChatImages = result.source_path
                            GlideUtil.load(mContext,result.file_path,WXIv)
                        }
                        2 -> {
                            upLoadAliPayImages = result.source_path
                            GlideUtil.load(mContext,result.file_path,ZFBIv)
                        }
                    }
                }
            }

        })
    }

    // Default minimum; initData replaces it when an account bean is passed.
    private var minWithdrawPrice = 1.0
    var totalMoney = "0.00"

}
