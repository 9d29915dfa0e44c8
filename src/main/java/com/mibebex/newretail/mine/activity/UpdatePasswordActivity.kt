/*
 * Changes the login password through an SMS code sent to the stored phone number. initData shows
 * the masked number and wires two click listeners that ignore repeat taps. The code button runs
 * getCode, which checks Common.phone and asks the server to send a "setpasswd" message. After a
 * successful send, the shared countdown manager disables that button and shows the seconds left.
 * The submit button runs submitData, which validates the three fields and posts them. The screen
 * closes only after the server accepts the change.
 */
package com.mibebex.newretail.mine.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.Checkable
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.BaseActivity
import com.gartetix.lib_base.base.Common
import com.gartetix.lib_base.net.RetrofitManager
import com.gartetix.lib_base.rx.RxSubscribe
import com.gartetix.lib_base.rx.transformer.NetTransformer
import com.gartetix.lib_base.utils.GetCodeCountDownManager
import com.gartetix.lib_base.utils.lastClickTime
import com.mibebex.newretail.AppCommon
import com.mibebex.newretail.R
import kotlinx.android.synthetic.main.activity_update_password.*

class UpdatePasswordActivity : BaseActivity() {

    override fun initView(savedInstanceState: Bundle?) {
        // The countdown singleton is registered as a lifecycle observer here, before getCode can
        // start any countdown.
        lifecycle.addObserver(GetCodeCountDownManager.getInstance())
        rxTitle.setTitle("修改登录密码")
    }

    override fun getLayoutId(): Int = R.layout.activity_update_password

    override fun initData(bundle: Bundle?) {
        // The number is shown masked by AppCommon.hidePhoneNo and cannot be edited on this screen.
        passwordPhoneText.setText(AppCommon.hidePhoneNo(Common.phone))
        // Clicks within 500 ms of the previous one are ignored, except on Checkable views
        val codeLayout: View = getCodeLayout
        codeLayout.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // lastClickTime changes only on accepted clicks. After a click accepted at t, a tap at
            // t+100 is ignored and a tap at t+600 is accepted.
            if (currentTimeMillis - codeLayout.lastClickTime > 500L || codeLayout is Checkable) {
                codeLayout.lastClickTime = currentTimeMillis
                getCode()
            }
        }
        val passwordBtn: View = rePasswordBtn
        passwordBtn.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // This uses the same 500 ms rule as the code button, so a double tap posts the
            // password only once.
            if (currentTimeMillis - passwordBtn.lastClickTime > 500L || passwordBtn is Checkable) {
                passwordBtn.lastClickTime = currentTimeMillis
                submitData()
            }
        }
    }

    fun submitData() {
        // All three values are trimmed, so input made only of spaces counts as empty.
        val code = passwordCodeText.text.toString().trim()
        val password = passwordText.text.toString().trim()
        val passwordAgain = passwordAgainText.text.toString().trim()
        // Checks run in order: code, then both passwords, then equality. Only the first failing
        // check's toast is shown, and nothing is sent.
        if (code.isEmpty()) {
            ToastUtils.showShort("请输入验证码")
            return
        }
        if (password.isEmpty() || passwordAgain.isEmpty()) {
            ToastUtils.showShort("请输入登录密码")
            return
        }
        if (password != passwordAgain) {
            ToastUtils.showShort("两次输入的密码不一致")
            return
        }
        // Both the password and its confirmation are sent, under the keys "passwd" and
        // "confirm_passwd".
        val map = HashMap<String, Any>()
        map["code"] = code
        map["passwd"] = password
        map["confirm_passwd"] = passwordAgain
        postSetLoginPasswd(map)
    }

    fun getCode() {
        // The number comes from Common.phone, not from a field on this screen. A null or empty
        // value shows a toast and sends nothing.
        val phone = Common.phone
        if (phone.isNullOrEmpty()) {
            ToastUtils.showShort("请输入手机号")
            return
        }
        if (!RegexUtils.isMobileSimple(phone)) {
            ToastUtils.showShort("手机号格式不正确")
            return
        }
        // The countdown does not start here; it starts only after the send succeeds.
        sendMsg("setpasswd", phone)
    }

    private fun sendMsg(type: String, mobile: String) {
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

    @SuppressLint("SetTextI18n")
    private fun getCodeCountDown() {
        // The countdown length is AppCommon.COUNT_DIWN_TIME, and the callback below drives the
        // button's state.
        GetCodeCountDownManager.getInstance()
            .startCountDown(AppCommon.COUNT_DIWN_TIME)
            .setCallback(object : GetCodeCountDownManager.callback {
                override fun onNext(time: Long) {
                    // The button is disabled on every tick, so it stays disabled for the whole
                    // countdown.
                    getCodeLayout.isEnabled = false
                    getCodeTv.text = "${time}s重新获取"
                }

                override fun onComplete() {
                    // Completion re-enables the button and restores its original label.
                    getCodeLayout.isEnabled = true
                    getCodeTv.text = "获取验证码"
                }
            })
    }

    private fun postSetLoginPasswd(params: HashMap<String, Any>) {
        RetrofitManager.getService().postSetLoginPasswd(params)
            .compose(NetTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<String>() {
                override fun onSuccess(result: String) {
                    ToastUtils.showShort("登录密码修改成功")
                    // The screen closes only on success. A failure shows a toast and leaves the
                    // entered values for another try.
                    finish()
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    override fun keyboardEnable(): Boolean = false
}
