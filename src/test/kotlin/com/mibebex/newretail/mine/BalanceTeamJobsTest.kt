/*
 * Tests the balance screen and its records, withdrawal with its ordered checks, the team screens
 * for direct and indirect members, and the invite screen. Money and accounts are set up through
 * backend admin calls. invitee registers new users under an invite code without touching the app's
 * session, so the signed-in user stays the inviter. Withdrawals need an uploaded receipt code.
 * pickImage grants permissions, taps the album option, then hands a real PNG straight to the
 * picker's result listener. Outcomes are checked on screen and against the backend's stored
 * balance.
 */
package com.mibebex.newretail.mine

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.util.Base64
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gartetix.lib_base.base.Common
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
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
import com.mibebex.newretail.mine.activity.BalanceActivity
import com.mibebex.newretail.mine.activity.InviteFriendsActivity
import com.mibebex.newretail.mine.activity.TeamActivity
import com.mibebex.newretail.mine.activity.TeamUserActivity
import com.mibebex.newretail.mine.activity.WithdrawActivity
import com.mibebex.newretail.mine.activity.WithdrawApplyActivity
import com.mibebex.newretail.mine.fragment.TeamUserFragment
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** J66–J70, J87: balance and its records, withdrawal, my team and a member's downline, invite and share. */
@RunWith(RobolectricTestRunner::class)
class BalanceTeamJobsTest {

    @Before
    fun signedOut() = Screens.signOut()

    /**
     * Credits the account with that phone through an admin call. Money is passed as a string.
     */
    private fun credit(phone: String, money: String) = backend.admin("balance", mapOf("mobile" to phone, "money" to money))

    /**
     * The user's data sits under retval, and the tests read invite_code, balance and user_id from
     * it.
     */
    private fun user(phone: String) = JSONObject(backend.admin("user", mapOf("mobile" to phone))).getJSONObject("retval")

    /** Registers a user invited with [code] without signing the app in; returns the phone. */
    private fun invitee(code: String): String {
        val phone = Screens.newPhone()
        Screens.call("passport/sendMsg", "type" to "register", "mobile" to phone)
        Screens.call("passport/register", "mobile" to phone, "code" to backend.lastSmsCode(phone)!!, "passwd" to "abc123",
            "confirm" to "abc123", "invite_code" to code)
        return phone
    }

    /**
     * Keeps the first three digits and everything from index 7 on, so 13812345678 becomes
     * 138****5678, the form the team lists show.
     */
    private fun masked(phone: String) = phone.substring(0, 3) + "****" + phone.substring(7)

    private fun balance(): BalanceActivity {
        val balance = open(BalanceActivity::class.java)
        // The total assets text fills in only once the balance has loaded.
        waitFor("balance") { balance.findViewById<TextView>(R.id.balanceTotalAssets).text.isNotEmpty() }
        return balance
    }

    private fun withdrawScreen(): WithdrawActivity {
        val balance = balance()
        tap(balance, R.id.balanceWithdraw)
        return next(balance) as WithdrawActivity
    }

    /** Picks a real image file from the album for the upload the tapped view starts (the picker is fed the file). */
    private fun pickImage(activity: Activity, tapped: Int) {
        // Granting these first lets the picker start without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        Screens.pickerReady()
        tap(activity, tapped)
        tap(activity, "从相册选择")
        // The file name carries the tapped view's id, so the WeChat and Alipay receipt views each
        // write their own file.
        val image = File(activity.cacheDir, "code$tapped.png").apply { writeBytes(Base64.decode(MineJobsTest.PNG, Base64.DEFAULT)) }
        val picked = LocalMedia().apply { path = image.path; realPath = image.path }
        // Instead of driving the album UI, this calls the result listener held in the selector
        // config with one LocalMedia. Its path and realPath point at the file.
        SelectorProviders.getInstance().selectorConfig.onResultCallListener.onResult(arrayListOf(picked))
    }

    private fun submit(withdraw: WithdrawActivity) {
        // Waits past the tap guard. Every submit must raise the confirm dialog before anything is
        // checked or sent.
        Thread.sleep(600)
        tap(withdraw, R.id.submitLayout)
        assertTrue(sees(withdraw, "请确认是否提现？"))
        tap(withdraw, "确定")
    }

    private fun fragmentTexts(team: TeamActivity, level: Int): List<String> {
        // Index 0 is the direct-member fragment and 1 the indirect one, as the tests use them.
        // Only shown texts are returned.
        val fragment = team.supportFragmentManager.fragments.filterIsInstance<TeamUserFragment>()[level]
        return Screens.views(fragment.requireView()).filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }
    }

    @Test
    fun j66SeeMyBalanceAndItsRecords() {
        val phone = Screens.signIn()
        credit(phone, "100")
        val balance = balance()
        assertTrue(sees(balance, "我的余额"))
        assertEquals("100.00", balance.findViewById<TextView>(R.id.balanceTotalAssets).text.toString())
        assertTrue(sees(balance, "账户余额(元)"))
        waitFor("records") { sees(balance, "平台充值") }
        assertTrue(sees(balance, "+100.00"))
        waitFor("no withdrawals") { sees(balance, "当前暂无提现记录~") }
    }

    @Test
    fun j67WithdrawWithAWeChatReceiptCode() {
        val phone = Screens.signIn()
        credit(phone, "100")
        val balance = balance()
        tap(balance, R.id.balanceWithdraw)
        val withdraw = next(balance) as WithdrawActivity
        assertTrue(sees(withdraw, "可提现余额：￥100.00"))
        assertEquals("最低提现金额10.0元", withdraw.findViewById<TextView>(R.id.withdrawalAmount).hint.toString())
        pickImage(withdraw, R.id.WXIv)
        waitFor("receipt code uploaded") { withdraw.upLoadWeChatImages.isNotEmpty() }
        // The all button fills in the whole 100.00. The typed 30 then replaces it.
        tap(withdraw, R.id.withdrawalAmountAll)
        assertEquals("100.00", withdraw.findViewById<TextView>(R.id.withdrawalAmount).text.toString())
        type(withdraw, R.id.withdrawalAmount, "30")
        // rb_male works as the withdrawal agreement toggle here, as the check-order test shows.
        tap(withdraw, R.id.rb_male)
        submit(withdraw)
        waitFor("applied") { withdraw.isFinishing }
        assertTrue(next(withdraw) is WithdrawApplyActivity)
        // The backend balance drops by the withdrawn amount: 100 − 30 = 70.00.
        assertEquals("70.00", user(phone).getString("balance"))

        // The withdraw screen's result is passed to the balance screen, which must then reload to
        // 70.00.
        shadowOf(balance).receiveResult(withdraw.intent, shadowOf(withdraw).resultCode, shadowOf(withdraw).resultIntent)
        waitFor("balance reloaded") { balance.findViewById<TextView>(R.id.balanceTotalAssets).text.toString() == "70.00" }
    }

    @Test
    fun j67WithdrawChecksComeInOrderAndTheBackendRefusesMoreThanTheBalance() {
        val phone = Screens.signIn()
        credit(phone, "50")
        val withdraw = withdrawScreen()
        // The checks come in order: empty amount, below the 10.0 minimum, no receipt code, then
        // the agreement. Only then does the backend refuse 80 against a balance of 50.
        submit(withdraw)
        assertEquals("请输入提现金额", toast())
        type(withdraw, R.id.withdrawalAmount, "5")
        submit(withdraw)
        assertEquals("提现金额不能小于10.0元", toast())
        type(withdraw, R.id.withdrawalAmount, "80")
        submit(withdraw)
        assertEquals("请上传支付宝或微信收款码", toast())
        pickImage(withdraw, R.id.ZFBIv)
        waitFor("receipt code uploaded") { withdraw.upLoadAliPayImages.isNotEmpty() }
        submit(withdraw)
        assertEquals("请同意提现协议", toast())
        tap(withdraw, R.id.rb_male)
        submit(withdraw)
        waitFor("refusal") { toast() == "可提现余额不足" }
        assertFalse(withdraw.isFinishing)
        // The refused request leaves the stored balance unchanged.
        assertEquals("50.00", user(phone).getString("balance"))
    }

    @Test
    fun j68SeeMyDirectAndIndirectTeam() {
        val phone = Screens.signIn()
        // This builds a chain: direct uses the signed-in user's code, and indirect uses direct's
        // code.
        val direct = invitee(user(phone).getString("invite_code"))
        val indirect = invitee(user(direct).getString("invite_code"))
        // A controller is kept so the screen can be recreated later.
        val screen = Robolectric.buildActivity(TeamActivity::class.java).setup()
        val team = screen.get()
        assertTrue(sees(team, "我的会员"))
        assertTrue(sees(team, "直推用户"))
        waitFor("direct") { fragmentTexts(team, 0).contains(masked(direct)) }
        waitFor("indirect") { fragmentTexts(team, 1).contains(masked(indirect)) }
        assertFalse(fragmentTexts(team, 0).contains(masked(indirect)))
        assertTrue(fragmentTexts(team, 0).contains("未完成任务"))

        // After recreation, the restored level fragments must still split the members, with
        // indirect on level 1 and direct not there.
        val rotated = screen.recreate().get()
        waitFor("indirect after rotation") { fragmentTexts(rotated, 1).contains(masked(indirect)) }
        assertFalse(fragmentTexts(rotated, 1).contains(masked(direct)))
    }

    @Test
    fun j68AUserWithoutATeamSeesTheEmptyNote() {
        Screens.signIn()
        val team = open(TeamActivity::class.java)
        waitFor("empty") { fragmentTexts(team, 0).contains("当前暂无团队~") }
        // "--" shows for the task count when there is no team.
        assertEquals("--", team.findViewById<TextView>(R.id.teamTaskFinishTv).text.toString())
    }

    @Test
    fun j69SeeADirectMembersDownline() {
        val phone = Screens.signIn()
        val direct = invitee(user(phone).getString("invite_code"))
        val indirect = invitee(user(direct).getString("invite_code"))
        val team = open(TeamActivity::class.java)
        waitFor("direct") { fragmentTexts(team, 0).contains(masked(direct)) }
        val row = Screens.views(team.window.decorView).first { it is TextView && it.isShown && it.text.toString() == masked(direct) }
        var item: View = row
        // This climbs to the RecyclerView's direct child, the whole row. The cast fails if the row
        // has no such ancestor.
        while (item.parent !is RecyclerView) item = item.parent as View
        item.findViewById<View>(R.id.lookTheLowerLayout).performClick()
        Screens.settle()
        val downline = next(team) as TeamUserActivity
        assertTrue(sees(downline, "下级"))
        waitFor("downline") { sees(downline, masked(indirect)) }
    }

    @Test
    fun j69OnlyADirectMembersDownlineIsShownAndAnEmptyOneSaysSo() {
        val phone = Screens.signIn()
        val direct = invitee(user(phone).getString("invite_code"))
        val indirect = invitee(user(direct).getString("invite_code"))
        // The indirect user is not a direct member of the signed-in user, so asking for their
        // downline is refused.
        val lower = open(TeamUserActivity::class.java, android.os.Bundle().apply { putInt("user_id", user(indirect).getInt("user_id")) })
        waitFor("refusal") { toast() == "只能查看直推用户的下级" }
        assertFalse(sees(lower, masked(indirect)))

        Screens.call("passport/login", "mobile" to direct, "passwd" to "abc123", "type" to "passwd").let {
            // The app now uses direct's session, so indirect is a direct member. indirect invited
            // nobody and shows the empty note.
            Common.token = (it as JSONObject).getString("token")
        }
        val none = open(TeamUserActivity::class.java, android.os.Bundle().apply { putInt("user_id", user(indirect).getInt("user_id")) })
        waitFor("empty downline") { sees(none, "当前暂无下级~") }
    }

    @Test
    fun j70InviteFriendsWithMyCodeAndLink() {
        val phone = Screens.signIn()
        val code = user(phone).getString("invite_code")
        val invite = open(InviteFriendsActivity::class.java)
        assertTrue(sees(invite, "邀请好友"))
        waitFor("invite") { sees(invite, "您的邀请码：$code") }
        val clipboard = invite.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        tap(invite, R.id.sl_copy)
        assertTrue(sees(invite, "复制成功"))
        // The copy puts the bare invite code on the clipboard.
        assertEquals(code, clipboard.primaryClip!!.getItemAt(0).text.toString())
        Screens.later(1300)

        tap(invite, R.id.copylink)
        // The link copy replaces it with a URL ending in the code.
        assertTrue(clipboard.primaryClip!!.getItemAt(0).text.toString().endsWith("invite?code=$code"))
    }

    @Test
    fun j87SharingThePosterWithoutWeChatLeavesTheUserOnTheScreen() {
        Screens.signIn()
        val invite = open(InviteFriendsActivity::class.java)
        waitFor("poster") { invite.bannerImageAdapter?.viewHolder != null }
        // The toast count is saved first. Tapping both share targets must add no toast and leave
        // the screen open.
        val toasts = Screens.toasts().size
        tap(invite, R.id.weChatFriends)
        tap(invite, R.id.circleFriends)
        assertFalse(invite.isFinishing)
        assertEquals(toasts, Screens.toasts().size)
        assertTrue(sees(invite, "邀请好友"))
    }
}
