/*
 * Handles the second step of changing the account's phone number. The user types a new mobile
 * number, asks for an SMS code, and then submits the number and code together with a check_code
 * read from the launching bundle. Both actions check the number first, then call the service
 * through RetrofitManager, with a progress transformer and a binding that ends at destroy. A
 * confirmed send starts the shared countdown, which locks the code button. A confirmed submit
 * stores the number in Common.phone, returns RESULT_OK, posts RefreshInfoEvent and finishes.
 */
package com.mibebex.newretail.mine.activity

import android.app.Activity
import android.os.Bundle
import android.widget.Checkable
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.BaseActivity
import com.gartetix.lib_base.base.Common
import com.gartetix.lib_base.event.RefreshInfoEvent
import com.gartetix.lib_base.net.RetrofitManager
import com.gartetix.lib_base.rx.RxSubscribe
import com.gartetix.lib_base.rx.transformer.NetTransformer
import com.gartetix.lib_base.utils.GetCodeCountDownManager
import com.gartetix.lib_base.utils.lastClickTime
import com.gartetix.lib_base.view.TitleView
import com.mibebex.newretail.AppCommon
import com.mibebex.newretail.R
import kotlinx.android.synthetic.main.activity_update_phone02.*
import org.greenrobot.eventbus.EventBus

class UpdatePhone02Activity : BaseActivity() {

    /**
     * Stays an empty string when the bundle is null or has no check_code key, and is then sent as
     * is in submitData.
     */
    private var check_code = ""

    override fun initView(savedInstanceState: Bundle?) {
        // The countdown manager is a shared instance, so it is registered as an observer of this
        // activity's lifecycle before any countdown can start.
        lifecycle.addObserver(GetCodeCountDownManager.getInstance())
        rxTitle.setTitle("更换手机号码")
    }

    override fun initData(bundle: Bundle?) {
        bundle?.let {
            check_code = it.getString("check_code", "")
        }
    }

    override fun addListener() {
        // Ignore repeated clicks within 500 ms
        updateMobile2CodeLayout.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // lastClickTime is stored per view, so the two buttons are throttled separately. For
            // example, a click 300 ms after the last accepted one is dropped because 300 is not
            // above 500. A view that is Checkable always passes.
            if (currentTimeMillis - updateMobile2CodeLayout.lastClickTime > 500L || updateMobile2CodeLayout is Checkable) {
                updateMobile2CodeLayout.lastClickTime = currentTimeMillis
                getCode()
            }
        }
        updateMobile2Next.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - updateMobile2Next.lastClickTime > 500L || updateMobile2Next is Checkable) {
                updateMobile2Next.lastClickTime = currentTimeMillis
                submitData()
            }
        }
    }

    fun submitData() {
        val mobile = updateMobile2PhoneText.text.toString().trim()
        if (mobile.isEmpty()) {
            ToastUtils.showShort("请输入手机号")
            return
        } else if (!RegexUtils.isMobileSimple(mobile)) {
            ToastUtils.showShort("手机号格式不正确")
            return
        }
        val code = updateMobile2CodeText.text.toString().trim()
        if (code.isEmpty()) {
            ToastUtils.showShort("请输入验证码")
            return
        }

        // Step 2 labels this request. check_code ties it to the code obtained earlier, and code is
        // the SMS code sent to the new number.
        val params = HashMap<String, Any>().apply {
            put("step", 2)
            put("mobile", mobile)
            put("check_code", check_code)
            put("code", code)
        }
        postSetMobile02(params)
    }

    fun getCode() {
        val mobile = updateMobile2PhoneText.text.toString().trim()
        if (mobile.isEmpty()) {
            ToastUtils.showShort("请输入手机号")
            return
        } else if (!RegexUtils.isMobileSimple(mobile)) {
            ToastUtils.showShort("手机号格式不正确")
            return
        }
        // "newmobile" is the message type for a code sent to the new number, and it goes to
        // sendMsg unchanged.
        sendMsg("newmobile", mobile)
    }

    private fun sendMsg(type: String, mobile: String) {
        RetrofitManager.getService()
                .sendMsg(type, mobile)
                .compose(NetTransformer())
                .compose(getProgressTransformer())
                .compose(bindUntilOnDestroyEvent())
                .subscribe(object : RxSubscribe<String>() {
                    override fun onSuccess(result: String) {
                        ToastUtils.showShort("验证码发送成功")
                        // The countdown starts only after the server confirms the send, so a
                        // failed send leaves the button usable right away.
                        getCodeCountDown()
                    }

                    override fun onFail(msg: String) {
                        ToastUtils.showShort(msg)
                    }
                })
    }

    private fun getCodeCountDown() {
        GetCodeCountDownManager
                .getInstance()
                .startCountDown(AppCommon.COUNT_DIWN_TIME)
                .setCallback(object : GetCodeCountDownManager.callback {
                    override fun onNext(time: Long) {
                        // Runs on every tick, so the code button stays disabled for the whole
                        // countdown until onComplete enables it again.
                        updateMobile2CodeLayout.isEnabled = false
                        updateMobile2CodeTv.text = "${time}s重新获取"
                    }

                    override fun onComplete() {
                        updateMobile2CodeLayout.isEnabled = true
                        updateMobile2CodeTv.text = "获取验证码"
                    }
                })
    }

    override fun keyboardEnable(): Boolean = false

    private fun postSetMobile02(params: HashMap<String, Any>) {
        RetrofitManager
                .getService()
                .postSetMobile02(params = params)
                .compose(NetTransformer())
                .compose(getProgressTransformer())
                .compose(bindUntilOnDestroyEvent())
                .subscribe(object : RxSubscribe<String>() {
                    override fun onSuccess(result: String) {
                        // Reads the number from the submitted params rather than the text field,
                        // so edits made while the request is in flight are not saved.
                        Common.phone = params["mobile"].toString()
                        // Set before finish so the calling activity receives RESULT_OK.
                        setResult(Activity.RESULT_OK)
                        //发送修改用户信息事件 告知刷新
                        EventBus.getDefault().post(RefreshInfoEvent())
                        finish()
                    }

                    override fun onFail(msg: String) {
                        ToastUtils.showShort(msg)
                    }
                })
    }

    override fun getLayoutId() = R.layout.activity_update_phone02
}
