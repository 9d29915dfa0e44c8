/*
 * Lets the user close their account after phone verification: it shows the masked stored phone
 * number, requests a code for that number, and submits the typed code once a dialog is confirmed.
 * getCode checks Common.phone and passes it to sendMsg with type "destruction". A successful send
 * starts the shared countdown, which disables the request button until it ends. closeAccount opens
 * the confirm dialog, whose confirm callback runs postCloseAccount. That method reads the code
 * field, submits it and, on success, posts a TokenFailureEvent on the default EventBus.
 */
package com.mibebex.newretail.mine.activity

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.BaseActivity
import com.gartetix.lib_base.base.Common
import com.gartetix.lib_base.event.TokenFailureEvent
import com.gartetix.lib_base.net.RetrofitManager
import com.gartetix.lib_base.rx.RxSubscribe
import com.gartetix.lib_base.rx.transformer.NetTransformer
import com.gartetix.lib_base.utils.GetCodeCountDownManager
import com.gartetix.lib_base.utils.singleClick
import com.gartetix.lib_base.view.TitleView
import com.mibebex.newretail.AppCommon
import com.mibebex.newretail.R
import com.lihang.ShadowLayout
import com.lxj.xpopup.XPopup
import org.greenrobot.eventbus.EventBus

class CloseAccountActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_close_account

    override fun initView(savedInstanceState: Bundle?) {
        // The countdown manager is a single shared instance; it is registered here as a lifecycle
        // observer, and getCodeCountDown later drives that same instance.
        lifecycle.addObserver(GetCodeCountDownManager.getInstance())
        findViewById<TitleView>(R.id.rxTitle).setTitle("注销账号")

    }

    override fun initData(savedInstanceState: Bundle?) {
        // The field only displays the masked form from AppCommon.hidePhoneNo; getCode sends the
        // raw Common.phone, never this field's text.
        findViewById<EditText>(R.id.closeAccountPhoneText).setText(AppCommon.hidePhoneNo(Common.phone))

    }

    override fun keyboardEnable(): Boolean {
        return false
    }

    override fun addListener() {

        //获取验证码
        findViewById<ShadowLayout>(R.id.closeAccountGetCodeLayout).singleClick {
            getCode()
        }
        //确定注销
        findViewById<ShadowLayout>(R.id.confirmCloseAccount).singleClick {
            closeAccount()
        }


    }

    /**
     * 注销账号
     */
    fun closeAccount() {
        // The dialog width is the screen width minus 100dp; for example, a 1080px screen at
        // density 3 gives 1080 - 300 = 780px. The cancel callback is null, so cancelling only
        // closes the dialog.
        XPopup.Builder(getMContext())
            .maxWidth(ScreenUtils.getScreenWidth() - SizeUtils.dp2px(100f))
            .isDestroyOnDismiss(true)
            .asConfirm("提示", "请确认是否要注销账号？", "取消", R.color.color_66, "确定", R.color.color_themes, {
                postCloseAccount()
            }, null, false)
            .show()

    }

    private fun postCloseAccount() {
        // The verification code typed by the user. The empty check runs only after the dialog has
        // been confirmed.
        val code = findViewById<EditText>(R.id.closeAccountCodeText).text.trim().toString()
        if (code.isEmpty()) {
            ToastUtils.showShort("请输入验证码")
            return;
        }
        // Only the code is sent with this request, not the phone number. On failure the server
        // message is shown as a toast and the screen stays open for another try.
        RetrofitManager.getService().postCloseAccount(code)
            .compose(NetTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<String>() {
                override fun onSuccess(result: String) {
                    ToastUtils.showShort("注销成功")
                    // This method does no navigation itself; whatever subscribes to
                    // TokenFailureEvent with "finishAll" decides what happens after the account is
                    // closed.
                    EventBus.getDefault().post(TokenFailureEvent("finishAll"))
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }

            })

    }

    fun getCode() {
        // The stored phone is used rather than user input, so this toast appears only when no
        // phone number is stored.
        val phone = Common.phone
        if (phone.isNullOrEmpty()) {
            ToastUtils.showShort("请输入手机号")
            return
        }
        if (!RegexUtils.isMobileSimple(phone)) {
            ToastUtils.showShort("手机号格式不正确")
            return
        }
        sendMsg("destruction", phone)
    }


    private fun sendMsg(type: String, mobile: String) {
        RetrofitManager.getService().sendMsg(type, mobile)
            .compose(NetTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<String>() {
                override fun onSuccess(result: String) {
                    ToastUtils.showShort("验证码发送成功")
                    // The countdown starts only after the server accepts the send, so a failed
                    // send leaves the button enabled for a retry.
                    getCodeCountDown()

                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)

                }

            })
    }

    /**
     * 验证码倒计时
     */
    private fun getCodeCountDown() {

        // Runs for AppCommon.COUNT_DIWN_TIME. On each tick, onNext disables the request button and
        // shows the remaining seconds. onComplete re-enables the button and restores the original
        // label.
        GetCodeCountDownManager.getInstance()
            .startCountDown(AppCommon.COUNT_DIWN_TIME)
            .setCallback(object : GetCodeCountDownManager.callback {

                override fun onNext(time: Long) {
                    findViewById<ShadowLayout>(R.id.closeAccountGetCodeLayout).setEnabled(false)
                    findViewById<TextView>(R.id.closeAccountGetCodeTv).setText("${time}s重新获取")

                }

                override fun onComplete() {
                    findViewById<ShadowLayout>(R.id.closeAccountGetCodeLayout).setEnabled(true)
                    findViewById<TextView>(R.id.closeAccountGetCodeTv).setText("获取验证码")

                }

            })

    }


}
