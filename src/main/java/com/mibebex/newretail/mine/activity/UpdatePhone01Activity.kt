/*
 * Runs the first step of changing the bound phone number by verifying the current number with an
 * SMS code and then opening UpdatePhone02Activity. getCode sends an "oldmobile" code to
 * Common.phone and starts the shared countdown. submitData posts step 1 with that code, and the
 * check_code in the response is handed to the second screen. When that screen returns RESULT_OK
 * for requestCode1024, this activity finishes as well; any other result leaves it open for another
 * attempt.
 */
package com.mibebex.newretail.mine.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.BaseActivity
import com.gartetix.lib_base.base.Common
import com.gartetix.lib_base.bean.SetMobileBean
import com.gartetix.lib_base.net.RetrofitManager
import com.gartetix.lib_base.rx.RxSubscribe
import com.gartetix.lib_base.rx.transformer.NetTransformer
import com.gartetix.lib_base.utils.GetCodeCountDownManager
import com.gartetix.lib_base.utils.singleClick
import com.mibebex.newretail.AppCommon
import com.mibebex.newretail.R
import kotlinx.android.synthetic.main.activity_update_phone01.*

class UpdatePhone01Activity : BaseActivity() {
    override fun initView(savedInstanceState: Bundle?) {
        // Registers the singleton countdown manager with this activity's lifecycle; the countdown
        // and the later cancelCallback use this same instance.
        lifecycle.addObserver(GetCodeCountDownManager.getInstance())
        rxTitle.setTitle("更换手机号码")
    }

    override fun initData(bundle: Bundle?) {
        // Only a masked copy of the number is displayed; getCode still sends the full
        // Common.phone.
        updateMobilePhoneText.setText(AppCommon.hidePhoneNo(Common.phone))
    }

    override fun addListener() {
        updateMobileCodeLayout.singleClick {
            getCode()
        }

        updateMobileNext.singleClick {
            submitData()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_update_phone01
    }

    override fun keyboardEnable(): Boolean {
        return false
    }

    // Only emptiness is checked locally, and step is sent as the Int 1 with no format check on the
    // code.
    private fun submitData() {
        val updateCode = updateMobileCodeText.text.toString().trim()
        if (updateCode.isEmpty()) {
            ToastUtils.showShort("请输入验证码")
            return
        }
        val map = hashMapOf<String, Any>()
        map["step"] = 1
        map["code"] = updateCode
        postSetMobile01(map)
    }

    // The number is the stored Common.phone, so the empty-number toast appears only when no phone
    // is stored; the format check runs before any request is made.
    private fun getCode() {
        val phone = Common.phone
        if (phone.isNullOrEmpty()) {
            ToastUtils.showShort("请输入手机号")
            return
        }
        if (!RegexUtils.isMobileSimple(phone)) {
            ToastUtils.showShort("手机号格式不正确")
            return
        }
        sendMsg("oldmobile", phone)
    }

    /**
     * 发送验证码
     */
    private fun sendMsg(type: String, mobile: String) {
        // Only a successful send starts the countdown; on failure the message is shown and the
        // button stays enabled.
        RetrofitManager.getService().sendMsg(type, mobile)
            .compose(NetTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<String>() {
                override fun onSuccess(result: String) {
                    ToastUtils.showShort("验证码发送成功")
                    getCodeCountDown()
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    /**
     * 获取验证码倒计时
     */
    private fun getCodeCountDown() {
        // Each tick disables the button and shows, for example, "59s重新获取"; onComplete enables it
        // again and restores the label.
        GetCodeCountDownManager.getInstance().startCountDown(AppCommon.COUNT_DIWN_TIME)
            .setCallback(object : GetCodeCountDownManager.callback {
                override fun onNext(time: Long) {
                    updateMobileCodeLayout.isEnabled = false
                    updateMobileCodeTv.text = "${time}s重新获取"
                }

                override fun onComplete() {
                    updateMobileCodeLayout.isEnabled = true
                    updateMobileCodeTv.text = "获取验证码"
                }

            })
    }

    private fun postSetMobile01(params: HashMap<String, Any>) {
        RetrofitManager.getService().postSetMobile01(params)
            .compose(NetTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<SetMobileBean>() {
                // The countdown callback is cancelled and the button is reset here, before
                // leaving, so that coming back from the second screen shows an enabled "获取验证码"
                // button instead of a frozen count. check_code is the only value passed forward,
                // under the key "check_code".
                override fun onSuccess(result: SetMobileBean) {
                    GetCodeCountDownManager.getInstance().cancelCallback()
                    updateMobileCodeLayout.isEnabled = true
                    updateMobileCodeTv.text = "获取验证码"
                    val bundle = Bundle()
                    bundle.putString("check_code", result.check_code)
                    startActivityForResult(UpdatePhone02Activity::class.java, bundle, requestCode1024)
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    // Only RESULT_OK for requestCode1024 closes this screen; a cancelled second step comes back
    // here so the code step can be repeated.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            requestCode1024 -> finish()
        }
    }
}
