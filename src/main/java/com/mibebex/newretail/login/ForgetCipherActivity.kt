/*
 * Runs the screen for resetting a password by phone number, verification code and a new password
 * typed twice. addListener wires every control: each click handler first applies the same 500 ms
 * repeat-click check, the watchers show or hide the clear and eye icons, and the eye icons flip
 * masking using isShow and isAgainShow. The code button runs getCode, then sendMsg, and on success
 * getCodeCountDown, which drives the GetCodeCountDownManager singleton that initView registered
 * with the lifecycle. The reset button runs submitData, which validates and then hands a parameter
 * map to forget, which closes the screen on success.
 */
package com.mibebex.newretail.login

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Checkable
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.BaseActivity
import com.gartetix.lib_base.net.RetrofitManager
import com.gartetix.lib_base.rx.RxSubscribe
import com.gartetix.lib_base.rx.transformer.NetTransformer
import com.gartetix.lib_base.utils.GetCodeCountDownManager
import com.gartetix.lib_base.utils.lastClickTime
import com.mibebex.newretail.AppCommon
import com.mibebex.newretail.R
import com.lihang.ShadowLayout

class ForgetCipherActivity : BaseActivity() {
    override fun initData(bundle: Bundle?) {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_forget_cipher
    }

    override fun isDarkFont(): Boolean {
        return true
    }

    override fun keyboardEnable(): Boolean {
        return false
    }

    override fun fitsSystemWindows(): Boolean {
        return false
    }

    override fun getColorTheme(): Int {
        return R.color.tou_ming
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The manager is registered as a lifecycle observer before any countdown starts, so the
        // singleton later started in getCodeCountDown receives this activity's lifecycle events.
        lifecycle.addObserver(GetCodeCountDownManager.getInstance())

        val forGetFinish: ImageView = findViewById(R.id.forGetFinish)
        forGetFinish.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // A click is accepted only if more than 500 ms have passed since the last accepted
            // one, or if the view is Checkable; for example, clicks at 1000 and 1300 ms accept
            // only the first, because 300 is not above 500.
            if (currentTimeMillis - forGetFinish.lastClickTime > 500 || forGetFinish is Checkable) {
                forGetFinish.lastClickTime = currentTimeMillis;
                finish()
            }
        }
    }

    /**
     * Tracks whether the new-password field is showing plain text; each accepted click on
     * loginCipherSeeIv flips it and sets the matching transformation and icon.
     */
    var isShow = false
    /**
     * Same as isShow, but for the repeated-password field and loginCipherAgainSeeIv.
     */
    var isAgainShow = false

    override fun addListener() {
        val loginCipherClearInputIv: ImageView = findViewById(R.id.loginCipherClearInputIv)
        loginCipherClearInputIv.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - loginCipherClearInputIv.lastClickTime > 500 || loginCipherClearInputIv is Checkable) {
                loginCipherClearInputIv.lastClickTime = currentTimeMillis;
                val forGetMobileEdit: EditText = findViewById(R.id.forGetMobileEdit)
                // Setting empty text fires the watcher below, which then hides this clear icon.
                forGetMobileEdit.setText("")
            }
        }

        val forGetMobileEdit: EditText = findViewById(R.id.forGetMobileEdit)
        forGetMobileEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // The clear icon is visible only while the number field has at least one
                // character.
                if (s.isNotEmpty()) {
                    val loginCipherClearInputIv: ImageView =
                        findViewById(R.id.loginCipherClearInputIv)
                    loginCipherClearInputIv.visibility = View.VISIBLE
                } else {
                    val loginCipherClearInputIv: ImageView =
                        findViewById(R.id.loginCipherClearInputIv)
                    loginCipherClearInputIv.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })

        val registerCodeLayout: ShadowLayout = findViewById(R.id.registerCodeLayout)

        registerCodeLayout.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - registerCodeLayout.lastClickTime > 500 || registerCodeLayout is Checkable) {
                registerCodeLayout.lastClickTime = currentTimeMillis;
                getCode()
            }
        }

        val forGetPwdEdit: EditText = findViewById(R.id.forGetPwdEdit)
        forGetPwdEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // The eye icon appears only while the password field has text, so an empty field
                // has no toggle.
                if (s.isNotEmpty()) {
                    val loginCipherSeeIv: ImageView = findViewById(R.id.loginCipherSeeIv)
                    loginCipherSeeIv.visibility = View.VISIBLE
                } else {
                    val loginCipherSeeIv: ImageView = findViewById(R.id.loginCipherSeeIv)
                    loginCipherSeeIv.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })

        val forGetAgainPwdEdit: EditText = findViewById(R.id.forGetAgainPwdEdit)
        forGetAgainPwdEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty()) {
                    val loginCipherAgainSeeIv: ImageView = findViewById(R.id.loginCipherAgainSeeIv)
                    loginCipherAgainSeeIv.visibility = View.VISIBLE
                } else {
                    val loginCipherAgainSeeIv: ImageView = findViewById(R.id.loginCipherAgainSeeIv)
                    loginCipherAgainSeeIv.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })

        val loginCipherSeeIv: ImageView = findViewById(R.id.loginCipherSeeIv)
        loginCipherSeeIv.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - loginCipherSeeIv.lastClickTime > 500 || loginCipherSeeIv is Checkable) {
                loginCipherSeeIv.lastClickTime = currentTimeMillis;
                // When the text is plain, the click masks it again and shows dl_icon_03; otherwise
                // it reveals the text and shows dl_icon_02.
                if (isShow) {
                    isShow = false
                    val loginCipherInputEt: EditText = findViewById(R.id.forGetPwdEdit)
                    //显示为：••••••隐藏
                    loginCipherInputEt.transformationMethod = PasswordTransformationMethod.getInstance()
                    loginCipherSeeIv.setImageResource(R.drawable.dl_icon_03)

                } else {
                    isShow = true
                    val loginCipherInputEt: EditText = findViewById(R.id.forGetPwdEdit)
                    loginCipherInputEt.transformationMethod = HideReturnsTransformationMethod.getInstance()
                    loginCipherSeeIv.setImageResource(R.drawable.dl_icon_02)
                }
                val loginCipherInputEt: EditText = findViewById(R.id.forGetPwdEdit)
                // The cursor is put back at the end of the text so that typing continues after the
                // last character once masking changes.
                loginCipherInputEt.setSelection(loginCipherInputEt.text.length)
            }
        }

        val loginCipherAgainSeeIv: ImageView = findViewById(R.id.loginCipherAgainSeeIv)
        loginCipherAgainSeeIv.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - loginCipherAgainSeeIv.lastClickTime > 500 || loginCipherAgainSeeIv is Checkable) {
                loginCipherAgainSeeIv.lastClickTime = currentTimeMillis;
                // This is the same toggle as above, but it works on the second field and its own
                // flag.
                if (isAgainShow) {
                    isAgainShow = false
                    val loginCipherInputEt: EditText = findViewById(R.id.forGetAgainPwdEdit)
                    //显示为：••••••隐藏
                    loginCipherInputEt.transformationMethod = PasswordTransformationMethod.getInstance()
                    loginCipherAgainSeeIv.setImageResource(R.drawable.dl_icon_03)
                } else {
                    isAgainShow = true
                    val loginCipherInputEt: EditText = findViewById(R.id.forGetAgainPwdEdit)
                    loginCipherInputEt.transformationMethod = HideReturnsTransformationMethod.getInstance()
                    loginCipherAgainSeeIv.setImageResource(R.drawable.dl_icon_02)
                }
                val loginCipherInputEt: EditText = findViewById(R.id.forGetAgainPwdEdit)
                loginCipherInputEt.setSelection(loginCipherInputEt.text.length)
            }
        }

        val forgetBtnLayout: ShadowLayout = findViewById(R.id.forgetBtnLayout)

        forgetBtnLayout.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - forgetBtnLayout.lastClickTime > 500 || forgetBtnLayout is Checkable) {
                forgetBtnLayout.lastClickTime = currentTimeMillis;
                submitData()
            }
        }
    }

    /**
     * All four fields are read trimmed and checked in a fixed order; the first failed check shows
     * a toast and returns, so forget runs only when every check passes.
     */
    private fun submitData() {
        val mobile: String = findViewById<EditText>(R.id.forGetMobileEdit).text.toString()
            .trim()
        val code: String = findViewById<EditText>(R.id.forGetEditTv).text.toString().trim()
        val pwd: String = findViewById<EditText>(R.id.forGetPwdEdit).text.toString().trim()
        val againPwd: String = findViewById<EditText>(R.id.forGetAgainPwdEdit).text.toString().trim()
        if (mobile.isEmpty()) {
            ToastUtils.showShort("请输入手机号")
            return
        }
        if (!RegexUtils.isMobileSimple(mobile)) {
            ToastUtils.showShort("手机号格式不正确")
            return
        }
        if (code.isEmpty()) {
            ToastUtils.showShort("请输入验证码")
            return
        }

        // If either password is empty, this one message is shown, whichever field is blank.
        if (pwd.isEmpty() || againPwd.isEmpty()) {
            ToastUtils.showShort("请输入新密码")
            return
        }
        // The comparison uses the trimmed values, so "abc " and "abc" count as equal and both are
        // sent as "abc".
        if (pwd != againPwd) {
            ToastUtils.showShort("两次输入的密码不一致")
            return
        }


        // Both the password and its confirmation are sent, under the keys passwd and confirm.
        val params = HashMap<String, Any>()
        params["mobile"] = mobile
        params["code"] = code
        params["passwd"] = pwd
        params["confirm"] = againPwd
        forget(params)
    }

    /**
     * The request passes through the net transformer, the progress transformer and a binding that
     * lasts until the destroy event, and only then reaches the subscriber.
     */
    private fun forget(params: HashMap<String, Any>) {
        RetrofitManager.service.forget(params)
            .compose(NetTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<String>() {
                override fun onSuccess(result: String) {
                    ToastUtils.showShort("密码重置成功")
                    // On success the activity closes.
                    finish()
                }

                override fun onFail(msg: String) {
                    // On failure, the message given by the subscriber is shown and the screen
                    // stays open for another try.
                    ToastUtils.showShort(msg)
                }
            })
    }

    fun getCode() {
        // This read does not trim the number, unlike submitData, so surrounding spaces reach the
        // format check.
        val mobile = findViewById<EditText>(R.id.forGetMobileEdit).text.toString()
        if (mobile.isEmpty()) {
            ToastUtils.showShort("请输入手机号")
            return
        }
        if (!RegexUtils.isMobileSimple(mobile)) {
            ToastUtils.showShort("手机号格式不正确")
            return
        }
        // The type argument "forget" is passed to sendMsg together with the number.
        sendMsg("forget", mobile)
    }

    private fun sendMsg(type: String, mobile: String) {
        RetrofitManager.service.sendMsg(type, mobile)
            .compose(NetTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<String>() {
                override fun onSuccess(result: String) {
                    ToastUtils.showShort("验证码发送成功")
                    // The countdown starts only after the send call succeeds, so a failed send
                    // leaves the button enabled.
                    getCodeCountDown()
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })


    }

    /**
     * While counting, the code button is disabled and forGetCodeTv shows the remaining seconds, so
     * 59 shows "59s重新获取". When the count ends, its label and enabled state are restored.
     */
    private fun getCodeCountDown() {
        GetCodeCountDownManager.getInstance().startCountDown(AppCommon.COUNT_DIWN_TIME)
            .setCallback(object : GetCodeCountDownManager.callback {
                override fun onNext(time: Long) {
                    // The button is disabled again on every tick, not only at the start.
                    findViewById<ShadowLayout>(R.id.registerCodeLayout).isEnabled = false
                    findViewById<TextView>(R.id.forGetCodeTv).text = "${time}s重新获取"
                }

                override fun onComplete() {
                    findViewById<TextView>(R.id.forGetCodeTv).text = "获取验证码"
                    findViewById<ShadowLayout>(R.id.registerCodeLayout).isEnabled = true
                }
            })
    }

}
