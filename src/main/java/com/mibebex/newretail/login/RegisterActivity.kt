/*
 * Runs the account registration screen: it collects a phone number, SMS code, password typed twice
 * and an optional invite code, checks them locally and posts them to the register endpoint.
 * getCode checks the phone number and calls sendMsg. Only a successful send starts
 * getCodeCountDown, which locks the code button while the shared GetCodeCountDownManager counts
 * down. submitData checks agreementChecked and then the fields in a fixed order, builds the
 * request map and calls register, which closes the screen on success. Three boolean fields hold
 * the screen state that the click listeners flip.
 */
package com.mibebex.newretail.login

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.BaseActivity
import com.gartetix.lib_base.net.RetrofitManager
import com.gartetix.lib_base.rx.RxSubscribe
import com.gartetix.lib_base.rx.transformer.NetTransformer
import com.gartetix.lib_base.utils.GetCodeCountDownManager
import com.gartetix.lib_base.utils.singleClick
import com.mibebex.newretail.AppCommon
import com.mibebex.newretail.R
import com.mibebex.newretail.WebUrlActivity
import kotlinx.android.synthetic.main.activity_register.*

class RegisterActivity : BaseActivity() {

    // Flipped by each registerCheckBox click; submitData refuses to continue while it is false.
    private var agreementChecked = false
    // True when the password field shows plain text; the registerSeeIv listener flips it and picks
    // the matching transformation and icon.
    private var isShow = false
    // The same flag as isShow, for the confirm-password field and registerAgainSeeIv.
    private var isAgainShow = false

    override fun initView(savedInstanceState: Bundle?) {
        // The same singleton instance is started later in getCodeCountDown, so it observes the
        // lifecycle of the activity that runs its countdown.
        lifecycle.addObserver(GetCodeCountDownManager.getInstance())
    }

    override fun addListener() {
        registerFinish.singleClick { finish() }
        registerPhoneTv.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // The clear button follows the field's content: typing one character shows it, and
            // deleting the last character hides it again.
            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty()){
                    registerPhoneClear.visibility = View.VISIBLE
                }else {
                    registerPhoneClear.visibility = View.GONE
                }
            }

        })
        // Setting empty text fires afterTextChanged above, so the clear button hides itself
        // without extra code.
        registerPhoneClear.singleClick { registerPhoneTv.setText("") }
        registerCodeLayout.singleClick { getCode() }
        registerPwdEdit.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // The eye toggle shows only while the password field has text, so there is nothing to
            // reveal when it is empty.
            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty()){
                    registerSeeIv.visibility = View.VISIBLE
                }else {
                    registerSeeIv.visibility = View.GONE
                }
            }

        })
        registerAgainPwdEdit.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty()){
                    registerAgainSeeIv.visibility = View.VISIBLE
                }else {
                    registerAgainSeeIv.visibility = View.GONE
                }
            }

        })
        // Each click swaps the field between the masked transformation and plain text, and changes
        // the icon so it matches the new isShow value.
        registerSeeIv.singleClick {
            if (isShow) {
                isShow = false
                registerPwdEdit.transformationMethod = PasswordTransformationMethod.getInstance()
                registerSeeIv.setImageResource(R.drawable.dl_icon_03)
            } else {
                isShow = true
                registerPwdEdit.transformationMethod = HideReturnsTransformationMethod.getInstance()
                registerSeeIv.setImageResource(R.drawable.dl_icon_02)
            }
            // Puts the cursor back at the end of the text after the transformation is swapped, so
            // the user keeps typing where they left off.
            registerPwdEdit.setSelection(registerPwdEdit.text.length)
        }
        registerAgainSeeIv.singleClick {
            if (isAgainShow) {
                isAgainShow = false
                registerAgainPwdEdit.transformationMethod = PasswordTransformationMethod.getInstance()
                registerAgainSeeIv.setImageResource(R.drawable.dl_icon_03)
            } else {
                isAgainShow = true
                registerAgainPwdEdit.transformationMethod = HideReturnsTransformationMethod.getInstance()
                registerAgainSeeIv.setImageResource(R.drawable.dl_icon_02)
            }
            registerAgainPwdEdit.setSelection(registerAgainPwdEdit.text.length)
        }
        // Keeps the flag and the checkbox image in step: the first click sets true with
        // public_pitch, the next sets false with public_pitchno.
        registerCheckBox.singleClick {
            if (!agreementChecked) {
                agreementChecked = true
                registerCheckBox.setImageResource(R.drawable.public_pitch)
            } else {
                agreementChecked = false
                registerCheckBox.setImageResource(R.drawable.public_pitchno);
            }
        }
        registerUserAgreement.singleClick { seeUserAgreement(WebUrlActivity::class.java) }
        registerPrivacyAgreement.singleClick { seePrivacyPolicy(WebUrlActivity::class.java) }
        registerCheckBox.singleClick {
            if (!agreementChecked) {
                agreementChecked = true
                registerCheckBox.setImageResource(R.drawable.public_pitch)
            } else {
                agreementChecked = false
                registerCheckBox.setImageResource(R.drawable.public_pitchno);
            }
        }
        goLogin.singleClick {finish() }
        registerBtnLayout.singleClick {
            submitData()
        }
    }

    override fun keyboardEnable(): Boolean {
        return false
    }

    // Each check shows one toast and returns, so only the first rule that fails is reported. For
    // example, with the agreement checked and phone "138", isMobileSimple fails, the format toast
    // appears and no request is sent.
    fun submitData(){
        if (!agreementChecked){
            ToastUtils.showShort("请同意服务条款")
            return
        }
        // Values are trimmed, so " abc" and "abc" count as the same password in the comparison
        // below and are sent without the spaces.
        val phone=registerPhoneTv.text.toString().trim()
        val code=registerEditCodeTv.text.toString().trim()
        val pwd=registerPwdEdit.text.toString().trim()
        val againPwd=registerAgainPwdEdit.text.toString().trim()
        // The invite code is never checked, so an empty string is still sent as invite_code.
        val invite=registerInviteCodeEdit.text.toString().trim()
        if (phone.isEmpty()){
            ToastUtils.showShort("请输入手机号")
            return
        }
        if (!RegexUtils.isMobileSimple(phone)){
            ToastUtils.showShort("手机号格式不正确")
            return
        }
        if (code.isEmpty()){
            ToastUtils.showShort("请输入验证码")
            return
        }
        if (pwd.isEmpty() || againPwd.isEmpty()){
            ToastUtils.showShort("请输入登录密码")
            return
        }
        if (pwd != againPwd){
            ToastUtils.showShort("两次输入的密码不一致")
            return
        }
        // The keys name the request fields. confirm is sent even though it has already been
        // checked to equal passwd.
        val params=HashMap<String,Any>()
        params["mobile"]=phone
        params["code"]=code
        params["passwd"] =pwd
        params["confirm"]=againPwd
        params["invite_code"] =invite
        register(params)
    }

    private fun register(params: HashMap<String,Any>){
        // The transformers are composed in the order shown, and the request is tied to this
        // activity's destroy event. On success the returned string is ignored: the screen shows a
        // toast and finishes. On failure the message from RxSubscribe is shown.
        RetrofitManager.service.register(params)
                .compose(NetTransformer())
                .compose(getProgressTransformer())
                .compose(bindUntilOnDestroyEvent())
                .subscribe(object :RxSubscribe<String>(){
                    override fun onSuccess(result: String) {
                        ToastUtils.showShort("注册成功")
                        finish()
                    }

                    override fun onFail(msg: String) {
                        ToastUtils.showShort(msg)
                    }

                })
    }

    // Checks the raw, untrimmed phone text with the same empty and format rules that submitData
    // uses.
    fun getCode() {
        val phone=registerPhoneTv.text.toString()
        if (phone.isEmpty()){
            ToastUtils.showShort("请输入手机号")
            return
        }
        if (!RegexUtils.isMobileSimple(phone)){
            ToastUtils.showShort("手机号格式不正确")
            return
        }
        // The "register" type is passed to sendMsg together with the phone number.
        sendMsg("register",phone)
    }

    private fun sendMsg(type:String,mobile:String){
        RetrofitManager.service.sendMsg(type, mobile)
                .compose(NetTransformer())
                .compose(getProgressTransformer())
                .compose(bindUntilOnDestroyEvent())
                .subscribe(object :RxSubscribe<String>(){
                    override fun onSuccess(result: String) {
                        ToastUtils.showShort("验证码发送成功")
                        // The countdown starts only after the server confirms the send, so a
                        // failed request leaves the code button enabled.
                        getCodeCountDown()
                    }

                    override fun onFail(msg: String) {
                        ToastUtils.showShort(msg)
                    }

                })
    }

    private fun getCodeCountDown() {
        // Each onNext tick disables the code button and shows the remaining seconds, such as "59s"
        // followed by the retry text. onComplete enables the button again and restores its label.
        // The starting value comes from AppCommon.COUNT_DIWN_TIME.
        GetCodeCountDownManager.getInstance().startCountDown(AppCommon.COUNT_DIWN_TIME).setCallback(object : GetCodeCountDownManager.callback {
            override fun onNext(time: Long) {
                registerCodeLayout.isEnabled=false
                registerCodeTv.text = "${time}s重新获取"
            }

            override fun onComplete() {
                registerCodeLayout.isEnabled=true
                registerCodeTv.text = "获取验证码"
            }
        })
    }

    // The synthetic view references used throughout this class resolve against this layout.
    override fun getLayoutId(): Int = R.layout.activity_register

    override fun initData(bundle: Bundle?) {

    }
}
