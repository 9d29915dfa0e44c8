/*
 * Robolectric tests of the settings, account security, login and pay password, bound phone and
 * account closing screens, checking both the toasts and the backend state each flow leaves. SMS
 * codes come from the test backend through code, which taps a send button and waits until a new
 * code is recorded for that phone. tokenWorks swaps Common.token for one probe call and restores
 * it, so a token can be checked against the backend without changing the test's session.
 * Validation tests fix one field at a time and expect the next message, which pins the order of
 * the screen's checks. A failed Screens.call surfaces as an AssertionError, which several tests
 * catch to prove the backend refused.
 */
package com.mibebex.newretail.mine

import android.app.Activity
import android.content.Intent
import com.gartetix.lib_base.base.Common
import com.mibebex.newretail.MainActivity
import com.mibebex.newretail.R
import com.mibebex.newretail.Screens
import com.mibebex.newretail.Screens.backend
import com.mibebex.newretail.Screens.next
import com.mibebex.newretail.Screens.open
import com.mibebex.newretail.Screens.sees
import com.mibebex.newretail.Screens.tap
import com.mibebex.newretail.Screens.toast
import com.mibebex.newretail.Screens.type
import com.mibebex.newretail.Screens.waitFor
import com.mibebex.newretail.login.LoginActivity
import com.mibebex.newretail.mine.activity.AccountSecurityActivity
import com.mibebex.newretail.mine.activity.CloseAccountActivity
import com.mibebex.newretail.mine.activity.SettingsActivity
import com.mibebex.newretail.mine.activity.UpdatePasswordActivity
import com.mibebex.newretail.mine.activity.UpdatePayPasswordActivity
import com.mibebex.newretail.mine.activity.UpdatePhone01Activity
import com.mibebex.newretail.mine.activity.UpdatePhone02Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J71–J77: settings, cache, logout, login and pay passwords, bound phone, closing the account. */
@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest {

    /**
     * Each test starts with no session and signs in its own fresh account.
     */
    @Before
    fun signedOut() = Screens.signOut()

    /** Taps [id] again after the 500 ms click guard has passed. */
    private fun tapAgain(activity: Activity, id: Int) {
        Thread.sleep(600)
        tap(activity, id)
    }

    /** Asks for an SMS code with [button] and waits until the backend has sent one to [phone]. */
    private fun code(activity: Activity, button: Int, phone: String): String {
        // The code from any earlier request is remembered so the wait below ends only on a newly
        // sent one; if none was sent before, any recorded code counts as new.
        val before = backend.lastSmsCode(phone)
        tap(activity, button)
        // Both a changed code and the success toast are required, so the screen has handled the
        // reply before the code is typed.
        waitFor("sms to $phone") { backend.lastSmsCode(phone) != before && toast() == "验证码发送成功" }
        return backend.lastSmsCode(phone)!!
    }

    /** Whether the backend still takes [token]. */
    private fun tokenWorks(token: String): Boolean {
        // The session token is saved and restored in finally, so the probe leaves Common.token
        // unchanged whether the call passes or fails.
        val saved = Common.token
        Common.token = token
        // Only an AssertionError from Screens.call is read as a refusal; any other exception still
        // fails the test.
        return try { Screens.call("center/index"); true } catch (e: AssertionError) { false } finally { Common.token = saved }
    }

    @Test
    fun j71SettingsOpenFromMineWithVersionAndCacheAndLeadToAccountSecurity() {
        val phone = Screens.signIn()
        val main = open(MainActivity::class.java)
        // Index 4 is the tab that holds the settings entry; settle lets the tab switch finish
        // before the tap.
        main.getNavigationBar().selectTab(4, false)
        Screens.settle()
        tap(main, R.id.mineSetting)
        val settings = next(main) as SettingsActivity
        assertTrue(sees(settings, "设置"))
        // The cache size is computed after the screen opens; its label ends in B once a size is
        // shown.
        waitFor("cache size") { settings.findViewById<android.widget.TextView>(R.id.clearCacheTv).text.endsWith("B") }
        assertTrue(sees(settings, "当前版本v"))
        tap(settings, "账号与安全")
        val security = next(settings) as AccountSecurityActivity
        // Account security shows the same masked number as the dashboard: three characters, four
        // asterisks, then everything from index 7.
        assertTrue(sees(security, phone.substring(0, 3) + "****" + phone.substring(7)))
    }

    @Test
    fun j72ClearTheCache() {
        Screens.signIn()
        val settings = open(SettingsActivity::class.java)
        // The first tap opens a confirmation dialog; the same label is tapped again, now with the
        // dialog shown, to confirm.
        tap(settings, "清除缓存")
        assertTrue(sees(settings, "确定要清除缓存吗？"))
        tap(settings, "清除缓存")
        assertEquals("缓存清除成功", toast())
        // After clearing, the label reads zero megabytes with two decimals.
        assertEquals("0.00MB", settings.findViewById<android.widget.TextView>(R.id.clearCacheTv).text.toString())
    }

    @Test
    fun j73LogOutEndsTheSessionAndOpensLogin() {
        Screens.signIn()
        val token = Common.token
        // MainActivity is opened first because the login screen's start is looked for on its
        // shadow once logging out succeeds.
        val main = open(MainActivity::class.java)
        val settings = open(SettingsActivity::class.java)
        tap(settings, "退出登录")
        // Cancelling the dialog must keep the session, which the token probe confirms on the
        // backend.
        tap(settings, "取消")
        assertTrue(tokenWorks(token))
        // The second attempt taps by id after the guard delay, since the first tap on this button
        // came only moments earlier.
        tapAgain(settings, R.id.logout)
        assertTrue(sees(settings, "是否确认退出登录？"))
        tap(settings, "确定")
        waitFor("login screen") { shadowOf(main).peekNextStartedActivity()?.component?.className == LoginActivity::class.java.name }
        // Logging out clears the local token to an empty string, and the backend then refuses the
        // old one.
        assertEquals("", Common.token)
        assertFalse(tokenWorks(token))
    }

    @Test
    fun j74ChangeTheLoginPassword() {
        // The account starts with this known password so the change below is a real change.
        val phone = Screens.signIn("old111")
        val security = open(AccountSecurityActivity::class.java)
        tap(security, "登录密码")
        val screen = next(security) as UpdatePasswordActivity
        assertTrue(sees(screen, "修改登录密码"))
        type(screen, R.id.passwordCodeText, code(screen, R.id.getCodeLayout, phone))
        // This text is the send button's countdown label after a code has gone out.
        assertTrue(sees(screen, "s重新获取"))
        type(screen, R.id.passwordText, "new222")
        type(screen, R.id.passwordAgainText, "new222")
        tap(screen, R.id.rePasswordBtn)
        waitFor("changed") { screen.isFinishing }
        assertEquals("登录密码修改成功", toast())
        // Logging in with the new password must succeed; Screens.call throws on a refusal, so no
        // assert is needed.
        Screens.call("passport/login", "mobile" to phone, "passwd" to "new222", "type" to "passwd")
    }

    @Test
    fun j74LoginPasswordChecksAndAWrongCode() {
        // The checks run in order: code, then password, then matching passwords. Each step fills
        // one field and expects the next message.
        Screens.signIn()
        val screen = open(UpdatePasswordActivity::class.java)
        tap(screen, R.id.rePasswordBtn)
        assertEquals("请输入验证码", toast())
        // A made-up code passes the screen's own checks, so the backend is what refuses it.
        type(screen, R.id.passwordCodeText, "000000")
        tapAgain(screen, R.id.rePasswordBtn)
        assertEquals("请输入登录密码", toast())
        type(screen, R.id.passwordText, "new222")
        type(screen, R.id.passwordAgainText, "new333")
        tapAgain(screen, R.id.rePasswordBtn)
        assertEquals("两次输入的密码不一致", toast())
        type(screen, R.id.passwordAgainText, "new222")
        tapAgain(screen, R.id.rePasswordBtn)
        // The wait ends on any toast other than the mismatch message, the backend's refusal, and
        // the screen stays open.
        waitFor("refusal") { toast() != "两次输入的密码不一致" }
        assertFalse(screen.isFinishing)
    }

    @Test
    fun j75SetThePayPasswordAndCloseTheConfirmation() {
        val phone = Screens.signIn()
        // account/hasPasswd answers 0 before a pay password is set and 1 afterwards.
        assertEquals("0", Screens.call("account/hasPasswd"))
        val security = open(AccountSecurityActivity::class.java)
        tap(security, "支付密码")
        val screen = next(security) as UpdatePayPasswordActivity
        type(screen, R.id.payPasswordCodeText, code(screen, R.id.payGetCodeLayout, phone))
        type(screen, R.id.newPayPasswordText, "123456")
        type(screen, R.id.rePayPasswordText, "123456")
        tap(screen, R.id.rePasswordBtn)
        // Setting a pay password shows a confirmation dialog and keeps the screen open until that
        // dialog is dismissed.
        waitFor("confirmation") { sees(screen, "支付密码设置成功") }
        assertFalse(screen.isFinishing)
        tap(screen, "确定")
        // The finish is checked only after Screens.later(1000) has run.
        Screens.later(1000)
        assertTrue(screen.isFinishing)
        assertEquals("1", Screens.call("account/hasPasswd"))
    }

    @Test
    fun j75PayPasswordChecksAndTheBackendsSixDigitRule() {
        val phone = Screens.signIn()
        val screen = open(UpdatePayPasswordActivity::class.java)
        tap(screen, R.id.rePasswordBtn)
        assertEquals("请输入验证码", toast())
        type(screen, R.id.payPasswordCodeText, code(screen, R.id.payGetCodeLayout, phone))
        tapAgain(screen, R.id.rePasswordBtn)
        assertEquals("请输入支付密码", toast())
        type(screen, R.id.newPayPasswordText, "123456")
        type(screen, R.id.rePayPasswordText, "654321")
        tapAgain(screen, R.id.rePasswordBtn)
        assertEquals("两次输入的密码不一致", toast())
        // A value of four characters with letters matches in both fields and passes the screen's
        // checks; the backend refuses it with the six-digit rule, and hasPasswd stays 0.
        type(screen, R.id.newPayPasswordText, "12ab")
        type(screen, R.id.rePayPasswordText, "12ab")
        tapAgain(screen, R.id.rePasswordBtn)
        waitFor("refusal") { toast() == "支付密码须为6位数字" }
        assertEquals("0", Screens.call("account/hasPasswd"))
    }

    @Test
    fun j76ChangeTheBoundPhoneInTwoSteps() {
        val old = Screens.signIn()
        val step1 = open(UpdatePhone01Activity::class.java)
        assertTrue(sees(step1, "更换手机号码"))
        // Step one verifies a code sent to the number currently bound.
        type(step1, R.id.updateMobileCodeText, code(step1, R.id.updateMobileCodeLayout, old))
        tap(step1, R.id.updateMobileNext)
        // Step two is started for a result, so the test waits until that request has been recorded
        // on step one's shadow.
        waitFor("step 2") { shadowOf(step1).peekNextStartedActivityForResult() != null }
        val started = shadowOf(step1).nextStartedActivityForResult
        // Step two is opened by hand with the extras step one put in its intent, so whatever step
        // one passed on, such as its check code, reaches it.
        val step2 = Screens.open(UpdatePhone02Activity::class.java, started.intent.extras)
        val fresh = Screens.newPhone()
        type(step2, R.id.updateMobile2PhoneText, fresh)
        type(step2, R.id.updateMobile2CodeText, code(step2, R.id.updateMobile2CodeLayout, fresh))
        tap(step2, R.id.updateMobile2Next)
        waitFor("changed") { step2.isFinishing }
        // A successful change updates Common.phone to the new number and returns RESULT_OK from
        // step two.
        assertEquals(fresh, Common.phone)
        assertEquals(Activity.RESULT_OK, shadowOf(step2).resultCode)
        // The result is delivered to step one by hand, and step one then finishes.
        shadowOf(step1).receiveResult(started.intent, Activity.RESULT_OK, Intent())
        assertTrue(step1.isFinishing)
        // Logging in with the new number succeeds, so the account moved to it.
        Screens.call("passport/login", "mobile" to fresh, "passwd" to "abc123", "type" to "passwd")
    }

    @Test
    fun j76StepChecksAndRefusals() {
        val old = Screens.signIn()
        // A second account is registered so its number can serve as one that is already bound.
        val other = Screens.signIn()
        // Common.phone is set back to the first number, so the final check can show it stayed
        // unchanged.
        Common.phone = old
        val step1 = open(UpdatePhone01Activity::class.java)
        tap(step1, R.id.updateMobileNext)
        assertEquals("请输入验证码", toast())

        // Step two is opened directly with a check code the backend never issued.
        val step2 = open(UpdatePhone02Activity::class.java, android.os.Bundle().apply { putString("check_code", "stale") })
        tap(step2, R.id.updateMobile2Next)
        assertEquals("请输入手机号", toast())
        // A number too short for the phone format is refused before any code is asked for.
        type(step2, R.id.updateMobile2PhoneText, "12345")
        tapAgain(step2, R.id.updateMobile2Next)
        assertEquals("手机号格式不正确", toast())
        type(step2, R.id.updateMobile2PhoneText, other)
        tapAgain(step2, R.id.updateMobile2Next)
        assertEquals("请输入验证码", toast())
        // Asking for a code on the other account's number is refused as already bound.
        tap(step2, R.id.updateMobile2CodeLayout)
        waitFor("refusal") { toast() == "该手机号已被绑定" }
        // With a fresh number and a wrong code, the backend answers with the expired-verification
        // message, so the stale check code is what gets rejected here.
        type(step2, R.id.updateMobile2PhoneText, Screens.newPhone())
        type(step2, R.id.updateMobile2CodeText, "000000")
        tapAgain(step2, R.id.updateMobile2Next)
        waitFor("refusal") { toast() == "验证已失效，请重新验证原手机号" }
        assertFalse(step2.isFinishing)
        assertEquals(old, Common.phone)
    }

    @Test
    fun j77CloseTheAccount() {
        val phone = Screens.signIn()
        // MainActivity is opened first so the login screen's start can be seen on its shadow after
        // the account is closed.
        val main = open(MainActivity::class.java)
        val settings = open(SettingsActivity::class.java)
        tap(settings, "注销账号")
        val screen = next(settings) as CloseAccountActivity
        type(screen, R.id.closeAccountCodeText, code(screen, R.id.closeAccountGetCodeLayout, phone))
        // Confirming first shows a dialog; the code is sent only after 确定.
        tap(screen, R.id.confirmCloseAccount)
        assertTrue(sees(screen, "请确认是否要注销账号？"))
        tap(screen, "确定")
        waitFor("closed") { toast() == "注销成功" }
        waitFor("login screen") { shadowOf(main).peekNextStartedActivity()?.component?.className == LoginActivity::class.java.name }
        assertEquals("", Common.token)
        try {
            Screens.call("passport/login", "mobile" to phone, "passwd" to "abc123", "type" to "passwd")
            // IllegalStateException is not caught below, so a login that still works fails the
            // test.
            throw IllegalStateException("the account still logs in")
        } catch (e: AssertionError) {
            // The refusal carries the wrong-number-or-password message, so the closed account no
            // longer logs in.
            assertTrue(e.message!!.contains("手机号或密码错误"))
        }
    }

    @Test
    fun j77TheCodeIsCheckedOnlyAfterConfirmingAndAWrongOneIsRefused() {
        val phone = Screens.signIn()
        val screen = open(CloseAccountActivity::class.java)
        tap(screen, R.id.confirmCloseAccount)
        tap(screen, "取消")
        // Cancelling produces no toast at all, so the empty code is not checked before confirming.
        assertEquals(null, toast())
        tapAgain(screen, R.id.confirmCloseAccount)
        tap(screen, "确定")
        assertEquals("请输入验证码", toast())
        // A made-up code gets past the empty check and is refused by the backend.
        type(screen, R.id.closeAccountCodeText, "000000")
        tapAgain(screen, R.id.confirmCloseAccount)
        tap(screen, "确定")
        waitFor("refusal") { toast() != "请输入验证码" }
        // The login still succeeds, so the refused closing left the account intact.
        Screens.call("passport/login", "mobile" to phone, "passwd" to "abc123", "type" to "passwd")
    }
}
