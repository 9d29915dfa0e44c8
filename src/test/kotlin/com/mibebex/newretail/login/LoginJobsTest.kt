/*
 * Covers sign-in from privacy consent through login, registration, password reset, an expired
 * session and the agreement web page. Each test starts signed out. loginScreen follows Welcome to
 * Login and accepts the consent dialog. Accounts are set up either through the screens or directly
 * with Screens.call against the test backend, with SMS codes read from backend.lastSmsCode.
 * Outcomes are judged by toast text, by Common's phone and token, and by which activity started
 * next.
 */
package com.mibebex.newretail.login

import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import com.gartetix.lib_base.base.Common
import com.gartetix.lib_base.net.UrlConstant
import com.mibebex.newretail.MainActivity
import com.mibebex.newretail.R
import com.mibebex.newretail.Screens
import com.mibebex.newretail.Screens.backend
import com.mibebex.newretail.Screens.next
import com.mibebex.newretail.Screens.open
import com.mibebex.newretail.Screens.sees
import com.mibebex.newretail.Screens.tap
import com.mibebex.newretail.Screens.type
import com.mibebex.newretail.Screens.waitFor
import com.mibebex.newretail.WebUrlActivity
import com.mibebex.newretail.WelcomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J01–J05 and J84: privacy consent, login, register, password reset, session end, web pages. */
@RunWith(RobolectricTestRunner::class)
class LoginJobsTest {

    @org.junit.Before
    fun signedOut() = Screens.signOut()

    private fun loginScreen(): LoginActivity {
        // Signed out, Welcome hands straight to Login, and the cast fails otherwise. Accepting
        // consent dismisses the dialog so later taps reach the form.
        val login = next(open(WelcomeActivity::class.java)) as LoginActivity
        tap(login, "同意")
        return login
    }

    /** A finger press and release on [view], as the screen delivers it (a disabled view takes no click). */
    private fun touch(view: View) {
        val t = SystemClock.uptimeMillis()
        // Down and up share the down time t, with the up 50 ms later, at a point inside the view.
        // Unlike performClick, a dispatched touch passes the view's enabled check, so a disabled
        // view ignores it.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
        Screens.settle()
    }

    @Test
    fun j01AcceptingThePrivacyPolicyLeavesTheLoginScreenAndRefusingClosesIt() {
        // This opens Welcome without loginScreen, so the consent dialog is still up.
        val login = next(open(WelcomeActivity::class.java)) as LoginActivity
        assertTrue(sees(login, "进入应用前，你需先同意《隐私政策》"))
        tap(login, "同意")
        assertFalse(sees(login, "温馨提示"))
        assertFalse(login.isFinishing)

        // A fresh Login shows the dialog again, and refusing finishes that screen.
        val again = open(LoginActivity::class.java)
        tap(again, "不同意")
        assertTrue(again.isFinishing)
    }

    @Test
    fun j02LogInWithPhoneAndPassword() {
        val phone = Screens.newPhone()
        // The account is registered on the backend directly: one call sends a register SMS, then
        // the next registers with the code the backend recorded. Only the login form is exercised
        // through the UI.
        Screens.call("passport/sendMsg", "type" to "register", "mobile" to phone)
        Screens.call("passport/register", "mobile" to phone, "code" to backend.lastSmsCode(phone)!!, "passwd" to "pw1234", "confirm" to "pw1234")
        val login = loginScreen()
        // The agreement box must be checked first, or login is refused with the terms toast.
        tap(login, R.id.loginCipherCheckBox)
        type(login, R.id.loginPhoneTv, phone)
        type(login, R.id.loginCipherTv, "pw1234")
        tap(login, R.id.loginBtnLayout)
        waitFor("login") { login.isFinishing }
        assertEquals("登录成功", Screens.toast())
        assertEquals(phone, Common.phone)
        assertTrue(Common.token.isNotEmpty())
        assertTrue(next(login) is MainActivity)
    }

    @Test
    fun j02LoginChecksComeInOrderAndAWrongPasswordIsRefused() {
        val login = loginScreen()
        // With the box unchecked, only the terms toast appears even though "123" is a malformed
        // phone. This shows the terms check runs before the format check.
        type(login, R.id.loginPhoneTv, "123")
        type(login, R.id.loginCipherTv, "x")
        tap(login, R.id.loginBtnLayout)
        assertEquals("请同意服务条款", Screens.toast())
        tap(login, R.id.loginCipherCheckBox)
        tap(login, R.id.loginBtnLayout)
        assertEquals("手机号格式不正确", Screens.toast())
        type(login, R.id.loginPhoneTv, Screens.newPhone())
        // Waiting past the tap guard lets the tap through. The fresh phone was never registered,
        // so the only requirements are a different toast, no finish and no token.
        Thread.sleep(600)
        tap(login, R.id.loginBtnLayout)
        waitFor("refusal") { Screens.toast() != "手机号格式不正确" }
        assertFalse(login.isFinishing)
        assertTrue(Common.token.isEmpty())
    }

    @Test
    fun j02TheLoginButtonStaysOffUntilBothFieldsAreFilled() {
        val login = loginScreen()
        val button = login.findViewById<android.view.View>(R.id.loginBtnLayout)
        assertFalse(button.isEnabled)
        type(login, R.id.loginPhoneTv, "13900000000")
        // The button stays disabled until both fields hold text.
        assertFalse(button.isEnabled)
        type(login, R.id.loginCipherTv, "pw")
        assertTrue(button.isEnabled)
    }

    @Test
    fun j03RegisterWithAnSmsCodeThenLogIn() {
        val login = loginScreen()
        tap(login, "注册账号")
        val register = next(login) as RegisterActivity
        val phone = Screens.newPhone()
        type(register, R.id.registerPhoneTv, phone)
        // This tap asks the backend for the code. The test waits until the backend records it and
        // the success toast shows before typing it in.
        tap(register, R.id.registerCodeLayout)
        waitFor("sms") { backend.lastSmsCode(phone) != null }
        waitFor("code sent") { Screens.toast() == "验证码发送成功" }
        type(register, R.id.registerEditCodeTv, backend.lastSmsCode(phone)!!)
        type(register, R.id.registerPwdEdit, "pw5678")
        type(register, R.id.registerAgainPwdEdit, "pw5678")
        tap(register, R.id.registerCheckBox)
        tap(register, R.id.registerBtnLayout)
        waitFor("registered") { register.isFinishing }
        assertEquals("注册成功", Screens.toast())
        // No next activity means Register simply finished back to Login, so the same login
        // instance is reused below with its box still unchecked.
        assertNull(next(register))

        tap(login, R.id.loginCipherCheckBox)
        type(login, R.id.loginPhoneTv, phone)
        type(login, R.id.loginCipherTv, "pw5678")
        tap(login, R.id.loginBtnLayout)
        waitFor("login") { login.isFinishing }
        assertEquals("登录成功", Screens.toast())
    }

    @Test
    fun j03RegisterRefusesMismatchedPasswordsAndAWrongCode() {
        val register = open(RegisterActivity::class.java)
        val phone = Screens.newPhone()
        type(register, R.id.registerPhoneTv, phone)
        tap(register, R.id.registerCheckBox)
        type(register, R.id.registerEditCodeTv, "000000")
        type(register, R.id.registerPwdEdit, "pw1")
        type(register, R.id.registerAgainPwdEdit, "pw2")
        // The mismatched passwords are refused before the never-sent "000000" code matters. Once
        // they match, the code is what gets refused.
        tap(register, R.id.registerBtnLayout)
        assertEquals("两次输入的密码不一致", Screens.toast())
        type(register, R.id.registerAgainPwdEdit, "pw1")
        Thread.sleep(600)
        tap(register, R.id.registerBtnLayout)
        waitFor("refusal") { Screens.toast() != "两次输入的密码不一致" }
        assertFalse(register.isFinishing)
    }

    @Test
    fun j04ResetAForgottenPassword() {
        val phone = Screens.signIn("old111")
        // signIn created the account with "old111". Clearing the token leaves it signed out for
        // the reset.
        Common.token = ""
        val forget = open(ForgetCipherActivity::class.java)
        type(forget, R.id.forGetMobileEdit, phone)
        tap(forget, R.id.registerCodeLayout)
        waitFor("code sent") { Screens.toast() == "验证码发送成功" }
        Thread.sleep(600)
        // This is a real touch within the code countdown. The success toast must still appear only
        // once, so the button ignores presses while counting down.
        touch(forget.findViewById(R.id.registerCodeLayout))
        Screens.settle(1500)
        assertEquals(1, Screens.toasts().count { it == "验证码发送成功" })
        type(forget, R.id.forGetEditTv, backend.lastSmsCode(phone)!!)
        type(forget, R.id.forGetPwdEdit, "new222")
        type(forget, R.id.forGetAgainPwdEdit, "new222")
        tap(forget, R.id.forgetBtnLayout)
        waitFor("reset") { forget.isFinishing }
        assertEquals("密码重置成功", Screens.toast())
        // The test relies on this backend login with the new password to confirm the reset took
        // effect.
        Screens.call("passport/login", "mobile" to phone, "passwd" to "new222", "type" to "passwd")
    }

    @Test
    fun j05ARefusedTokenSendsTheUserBackToLogin() {
        Screens.signIn()
        // The backend rejects this token. Selecting the tab at index 4 makes the screen send a
        // request with it.
        Common.token = "expired"
        val main = open(MainActivity::class.java)
        main.getNavigationBar().selectTab(4, false)
        // peekNextStartedActivity looks without consuming, so next(main) below can still take the
        // Login start. The token must also be cleared.
        waitFor("login screen") { shadowOf(main).peekNextStartedActivity()?.component?.className == LoginActivity::class.java.name }
        assertEquals("", Common.token)
        assertTrue(next(main) is LoginActivity)
    }

    @Test
    fun j84TheAgreementOpensInTheWebPage() {
        val login = loginScreen()
        tap(login, "《用户协议》")
        val web = next(login) as WebUrlActivity
        assertTrue(sees(web, "用户协议"))
        val webView = Screens.views(web.window.decorView).first { it is WebView } as WebView
        assertEquals(UrlConstant.USER_AGREEMENT, shadowOf(webView).lastLoadedUrl)
        // This fails only if the back key is both handled and finishes the page.
        assertFalse(web.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)) && web.isFinishing)
    }
}
