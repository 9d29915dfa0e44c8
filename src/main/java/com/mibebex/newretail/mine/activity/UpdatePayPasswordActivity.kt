/*
 * Lets the user set or change a payment password after confirming an SMS code sent to the stored
 * phone number. The get-code button asks the server to send a code to Common.phone, and a
 * successful send starts the shared GetCodeCountDownManager countdown, which locks the button and
 * shows the seconds left. Submitting checks the code and both password fields locally, then posts
 * code, passwd and confirm_passwd, and success is passed to AppCommon.setPayPassword. Both
 * requests use the same chain of NetTransformer, the progress transformer and
 * bindUntilOnDestroyEvent.
 */
package com.mibebex.newretail.mine.activity

import android.os.Bundle
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.BaseActivity
import com.gartetix.lib_base.base.Common
import com.gartetix.lib_base.net.RetrofitManager
import com.gartetix.lib_base.rx.RxSubscribe
import com.gartetix.lib_base.rx.transformer.NetTransformer
import com.gartetix.lib_base.utils.GetCodeCountDownManager
import com.gartetix.lib_base.utils.singleClick
import com.mibebex.newretail.AppCommon
import com.mibebex.newretail.R
import kotlinx.android.synthetic.main.activity_update_pay_password.*

class UpdatePayPasswordActivity : BaseActivity() {
    override fun initView(savedInstanceState: Bundle?) {
        // Registers the singleton countdown manager with this activity's lifecycle;
        // getCodeCountDown later starts the countdown on this same instance.
        lifecycle.addObserver(GetCodeCountDownManager.getInstance())
        rxTitle.setTitle("设置/修改支付密码")
    }

    override fun initData(bundle: Bundle?) {
        // Only a masked copy of the number is displayed; getCode still sends the full
        // Common.phone.
        payPasswordPhoneText.setText(AppCommon.hidePhoneNo(Common.phone))

        payGetCodeLayout.singleClick {
            getCode()
        }

        rePasswordBtn.singleClick {
            submitData()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_update_pay_password
    }

    override fun keyboardEnable(): Boolean {
        return false
    }

    // Checks run in order and stop at the first failure with a toast: empty code, then either
    // password empty, then a mismatch. Trimming makes an all-space field count as empty and also
    // strips outer spaces from the password that is sent.
    private fun submitData() {
        val payPasswordCode = payPasswordCodeText.text.toString().trim()
        val newPayPassword = newPayPasswordText.text.toString().trim()
        val rePayPassword = rePayPasswordText.text.toString().trim()
        if (payPasswordCode.isEmpty()) {
            ToastUtils.showShort("请输入验证码")
            return
        }
        if (newPayPassword.isEmpty() || rePayPassword.isEmpty()) {
            ToastUtils.showShort("请输入支付密码")
            return
        }
        if (newPayPassword != rePayPassword) {
            ToastUtils.showShort("两次输入的密码不一致")
            return
        }
        val map = hashMapOf<String, Any>()
        map["code"] = payPasswordCode
        map["passwd"] = newPayPassword
        map["confirm_passwd"] = rePayPassword
        postSetPayPasswd(map)

    }

    // The number comes from the stored Common.phone, not from an input field, so the empty-number
    // toast appears only when no phone is stored.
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
        sendMsg("trans", phone)
    }

    /**
     * 发送验证码
     */
    private fun sendMsg(type: String, mobile: String) {
        // Only a successful send starts the countdown; on failure the server or network message is
        // shown and the button stays enabled.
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
        // Each tick disables the button and shows, for example, "59s重新获取" when time is 59. The
        // button is disabled only from the first onNext onwards, and onComplete restores the label
        // and enables it again.
        GetCodeCountDownManager.getInstance().startCountDown(AppCommon.COUNT_DIWN_TIME)
            .setCallback(object : GetCodeCountDownManager.callback {
                override fun onNext(time: Long) {
                    payGetCodeLayout.isEnabled = false
                    payGetCodeTv.text = "${time}s重新获取"
                }

                override fun onComplete() {
                    payGetCodeTv.text = "获取验证码"
                    payGetCodeLayout.isEnabled = true
                }

            })
    }

    private fun postSetPayPasswd(params: HashMap<String, Any>) {
        RetrofitManager.getService().postSetPayPasswd(params)
            .compose(NetTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<String>() {
                override fun onSuccess(result: String) {
                    // No toast is shown here; what follows a successful save is left to
                    // AppCommon.setPayPassword, which receives this activity.
                    AppCommon.setPayPassword(this@UpdatePayPasswordActivity)
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
    }
}
