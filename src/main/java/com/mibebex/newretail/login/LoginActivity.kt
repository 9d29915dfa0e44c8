/*
 * Runs the phone-and-password login screen: it first shows a privacy dialog that must be answered,
 * then keeps the login button enabled only while both fields hold text. Tapping the button runs
 * submitData, which checks the terms box, the phone number and the password in that order and
 * passes a parameter map to login. login sends the request through RetrofitManager. On success it
 * stores the user id, token and phone in Common, posts LoginSuccessEvent and replaces this screen
 * with MainActivity. isShow and agreementChecked keep the password-visibility and terms-box
 * toggles between clicks.
 */
package com.mibebex.newretail.login

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Checkable

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.BaseActivity
import com.gartetix.lib_base.base.Common
import com.gartetix.lib_base.bean.LoginBean
import com.gartetix.lib_base.event.LoginSuccessEvent
import com.gartetix.lib_base.net.RetrofitManager
import com.gartetix.lib_base.rx.RxSubscribe
import com.gartetix.lib_base.rx.transformer.NetTransformer
import com.gartetix.lib_base.utils.lastClickTime
import com.mibebex.newretail.MainActivity
import com.mibebex.newretail.R
import com.mibebex.newretail.WebUrlActivity
import com.lxj.xpopup.XPopup

import kotlinx.android.synthetic.main.activity_login.*

import org.greenrobot.eventbus.EventBus

/**
 *@Function     登录界面
 */
class LoginActivity : BaseActivity() {
    /**
     * True once the password is shown as plain text; each tap on loginCipherSee flips it and swaps
     * the transformation method and icon to match.
     */
    var isShow = false
    /**
     * Starts false, so a fresh screen cannot log in until the terms box has been tapped once.
     */
    var agreementChecked = false

    override fun isDarkFont(): Boolean {
        return true
    }

    override fun getColorTheme(): Int {
        return R.color.tou_ming
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun initView(savedInstanceState: Bundle?) {

        // Starts disabled; only the two text watchers in addListener enable it, once both phone
        // and password hold text.
        loginBtnLayout.isEnabled = false

    }

    override fun initData(bundle: Bundle?) {
        // The dialog cannot be closed by an outside touch or the back key, so the user must
        // choose: cancel finishes this activity, while confirm leaves the screen open and does
        // nothing else.
        XPopup.Builder(this).isDestroyOnDismiss(true).dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .asCustom(SecondPrivacyDialog(this, object : HintListener {
                    override fun setCancelListener(data: Any?) {
                        finish()
                    }

                    override fun setConfirmListener(data: Any?) {
                    }

                })).show()
    }

    override fun addListener() {

        // Each click handler ignores repeated clicks within 500 ms
        loginPhoneClear.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // The Checkable test lets a checkable view through on every click, bypassing the time
            // window; for any other view, a second tap 300 ms after the first is dropped because
            // 300 is not above 500.
            if (currentTimeMillis - loginPhoneClear.lastClickTime > 500L || loginPhoneClear is Checkable) {
                loginPhoneClear.lastClickTime = currentTimeMillis
                loginPhoneTv.setText("")
            }
        }

        loginCipherSee.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - loginCipherSee.lastClickTime > 500L || loginCipherSee is Checkable) {
                loginCipherSee.lastClickTime = currentTimeMillis
                if (isShow) {
                    isShow = false
                    loginCipherTv.transformationMethod = PasswordTransformationMethod.getInstance()
                    loginCipherSee.setImageResource(R.drawable.dl_icon_03)
                } else {
                    isShow = true
                    loginCipherTv.transformationMethod = HideReturnsTransformationMethod.getInstance()
                    loginCipherSee.setImageResource(R.drawable.dl_icon_02)
                }
                // Moves the cursor to the end of the text after the transformation method is
                // swapped.
                loginCipherTv.setSelection(loginCipherTv.text.length)
            }
        }

        // Shows the clear icon only while the phone field has text.
        loginPhoneTv.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty()) {
                    loginPhoneClear.visibility = View.VISIBLE
                } else {
                    loginPhoneClear.visibility = View.GONE
                }
                // Both watchers run the same check because either field can be edited last; a null
                // password text counts as empty through the == true comparison. For example, phone
                // 138 with an empty password keeps the button disabled on the color_F8C6C3
                // background.
                if (s.isNotEmpty() && loginCipherTv.text?.isNotEmpty() == true) {
                    loginBtnLayout.isEnabled = true
                    loginBtnLayout.setLayoutBackground(ContextCompat.getColor(mContext, R.color.color_themes))
                } else {
                    loginBtnLayout.isEnabled = false
                    loginBtnLayout.setLayoutBackground(ContextCompat.getColor(mContext, R.color.color_F8C6C3))
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // Mirrors the phone watcher: it toggles the eye icon loginCipherSee and re-checks that
        // both fields are filled.
        loginCipherTv.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty()) {
                    loginCipherSee.visibility = View.VISIBLE
                } else {
                    loginCipherSee.visibility = View.GONE
                }
                if (s.isNotEmpty() && loginPhoneTv.text?.isNotEmpty() == true) {
                    loginBtnLayout.isEnabled = true
                    loginBtnLayout.setLayoutBackground(ContextCompat.getColor(mContext, R.color.color_themes))
                } else {
                    loginBtnLayout.isEnabled = false
                    loginBtnLayout.setLayoutBackground(ContextCompat.getColor(mContext, R.color.color_F8C6C3))
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        loginCipherCheckBox.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - loginCipherCheckBox.lastClickTime > 500L || loginCipherCheckBox is Checkable) {
                loginCipherCheckBox.lastClickTime = currentTimeMillis
                // agreementChecked holds whether the terms box is ticked, and submitData refuses to log
                // in while it is false.
                if (!agreementChecked) {
                    agreementChecked = true
                    loginCipherCheckBox.setImageResource(R.drawable.public_pitch)
                } else {
                    agreementChecked = false
                    loginCipherCheckBox.setImageResource(R.drawable.public_pitchno)
                }
            }
        }

        loginUserAgreement.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - loginUserAgreement.lastClickTime > 500L || loginUserAgreement is Checkable) {
                loginUserAgreement.lastClickTime = currentTimeMillis
                // Both agreement links open WebUrlActivity, through seeUserAgreement and
                // seePrivacyPolicy respectively.
                seeUserAgreement(WebUrlActivity::class.java)
            }
        }

        loginPrivacyAgreement.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - loginPrivacyAgreement.lastClickTime > 500L || loginPrivacyAgreement is Checkable) {
                loginPrivacyAgreement.lastClickTime = currentTimeMillis
                seePrivacyPolicy(WebUrlActivity::class.java)
            }
        }

        loginBtnLayout.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - loginBtnLayout.lastClickTime > 500L || loginBtnLayout is Checkable) {
                loginBtnLayout.lastClickTime = currentTimeMillis
                submitData()
            }
        }

        goRegister.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - goRegister.lastClickTime > 500L || goRegister is Checkable) {
                goRegister.lastClickTime = currentTimeMillis
                startActivity(RegisterActivity::class.java)
            }
        }
        forgetCipher.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - forgetCipher.lastClickTime > 500L || forgetCipher is Checkable) {
                forgetCipher.lastClickTime = currentTimeMillis
                startActivity(ForgetCipherActivity::class.java)
            }
        }
    }

    /**
     * Validates in a fixed order and stops at the first failure with a short toast: terms box
     * ticked, phone not empty, phone passing RegexUtils.isMobileSimple, password not empty. The
     * enabled button already implies both fields are filled, but these checks also cover the phone
     * format and the terms box. For example, with the box ticked and phone 12345, the format check
     * fails and no request is sent.
     */
    fun submitData() {
        if (!agreementChecked) {
            ToastUtils.showShort("请同意服务条款")
            return
        }
        val phone = loginPhoneTv.text.toString()
        if (ObjectUtils.isEmpty(phone)) {
            ToastUtils.showShort("请输入手机号")
            return
        }
        if (!RegexUtils.isMobileSimple(phone)) {
            ToastUtils.showShort("手机号格式不正确")
            return
        }
        val cipher = loginCipherTv.text.toString()
        if (ObjectUtils.isEmpty(cipher)) {
            ToastUtils.showShort("请输入登录密码")
            return
        }

        // Builds the request body with the phone under mobile, the password under passwd and the
        // fixed type value passwd; login later reads mobile back out of this same map.
        val params = HashMap<String, Any>()
        params["mobile"] = phone
        params["passwd"] = cipher
        params["type"] = "passwd"
        login(params)
    }

    private fun login(params: HashMap<String, Any>) {
        // The login call is composed in order with NetTransformer, getProgressTransformer and
        // bindUntilOnDestroyEvent before being subscribed, and its result arrives in onSuccess or
        // onFail below.
        RetrofitManager.getService()
                .login(params)
                .compose(NetTransformer())
                .compose(getProgressTransformer())
                .compose(bindUntilOnDestroyEvent())
                .subscribe(object : RxSubscribe<LoginBean>() {
                    override fun onSuccess(result: LoginBean) {
                        // Session values are written to Common before LoginSuccessEvent is posted,
                        // so any subscriber reading Common when the event arrives sees the new
                        // user id, token and phone.
                        Common.userId = result.user_id
                        Common.token = result.token
                        Common.phone = params["mobile"].toString()
                        ToastUtils.showShort("登录成功")
                        EventBus.getDefault().post(LoginSuccessEvent())
                        startActivity(MainActivity::class.java)
                        // Finishing removes the login screen from the back stack, so pressing back
                        // in MainActivity does not return here.
                        finish()
                    }

                    // The failure message is shown unchanged, and both fields keep their text so
                    // the user can submit again.
                    override fun onFail(msg: String) {
                        ToastUtils.showShort(msg)
                    }

                })
    }

    override fun fitsSystemWindows(): Boolean {
        return false
    }

    override fun keyboardEnable(): Boolean {
        return false
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }
}
