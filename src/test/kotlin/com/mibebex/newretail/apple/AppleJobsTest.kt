/*
 * Robolectric tests that drive the apple screens as a user would, against the backend stub. Each
 * test signs a fresh user in through Screens and seeds apples, invite codes or addresses through
 * API or admin calls. It then opens an Activity and follows the Activity it starts with next.
 * Assertions check both what the screen shows and what the backend holds afterwards, read back
 * through the admin user record. Replies arrive on background threads, so checks go through
 * waitFor, and the 550 ms sleeps keep successive taps more than half a second apart.
 */
package com.mibebex.newretail.apple

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gartetix.lib_base.view.PassWordEditTextView
import com.mibebex.newretail.R
import com.mibebex.newretail.Screens
import com.mibebex.newretail.Screens.backend
import com.mibebex.newretail.Screens.next
import com.mibebex.newretail.Screens.open
import com.mibebex.newretail.Screens.sees
import com.mibebex.newretail.Screens.tap
import com.mibebex.newretail.Screens.type
import com.mibebex.newretail.Screens.waitFor
import com.mibebex.newretail.home.SignActivity
import com.mibebex.newretail.mine.activity.DeliveryAddressActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

/** J08 and J48–J52: daily sign-in, my apples, the apple ledger, giving apples, the lottery and its records. */
@RunWith(RobolectricTestRunner::class)
class AppleJobsTest {

    /**
     * Clears the token, the stored user fields and every event bus subscriber, so no test inherits
     * the previous test's user or live screens.
     */
    @Before
    fun signedOut() = Screens.signOut()

    /**
     * Reads the stub's admin record for the account with this phone, taken from its "retval"; the
     * tests use its "fruit" count and "invite_code".
     */
    private fun user(phone: String) = JSONObject(backend.admin("user", mapOf("mobile" to phone))).getJSONObject("retval")

    /**
     * Puts n apples on the account through the stub's admin call. For a freshly registered user
     * this makes the balance n, which is what the later balance checks assume.
     */
    private fun apples(phone: String, n: Int) = backend.admin("apples", mapOf("mobile" to phone, "number" to "$n"))

    /**
     * Writes into the last PassWordEditTextView in depth-first order, which is the most recently
     * added one if several exist. It only runs once the dialog's prompt is visible.
     */
    private fun enterPassword(activity: Activity, password: String) {
        waitFor("password dialog") { sees(activity, "请输入交易密码") }
        Screens.views(activity.window.decorView).filterIsInstance<PassWordEditTextView>().last().setText(password)
        tap(activity, "确定")
    }

    /**
     * Lays the list out at a fixed 1080×6000, tall enough for every cell of a month. Without this,
     * findViewHolderForAdapterPosition returns null for cells that were never laid out.
     */
    private fun layOut(rv: RecyclerView) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 6000)
    }

    /** The status the calendar shows under [day] of the month on screen. */
    private fun dayStatus(sign: SignActivity, day: Int): String {
        // The layout is redone on each call, so a waitFor polling this function sees the calendar
        // after each reload.
        val rv = sign.findViewById<RecyclerView>(R.id.rvList)
        layOut(rv)
        // The search starts at adapter position 7, so the first seven items are never matched.
        // first throws if no cell in the month carries the day number.
        val cell = (7 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
            .first { it.findViewById<TextView>(R.id.tvDay).text == "$day" }
        return cell.findViewById<TextView>(R.id.tvStatus).text.toString()
    }

    /** Opens the apple home the way the Home shortcut does, after its data arrived. */
    private fun appleMain(): AppleMainActivity = open(AppleMainActivity::class.java).also { main ->
        waitFor("farm") { main.findViewById<TextView>(R.id.appleMainRatioTv).text.isNotEmpty() }
    }

    private fun applesShown(main: AppleMainActivity) = main.findViewById<TextView>(R.id.applesNumber).text.toString()

    @Test
    fun j08SignInMarksTodayOnTheCalendar() {
        val phone = Screens.signIn()
        val main = appleMain()
        tap(main, "签到")
        val sign = next(main) as SignActivity
        waitFor("calendar") { sees(sign, "立即签到") }
        // Today's day of month on the test machine's clock. The cell is found by that number, not
        // by position.
        val today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
        assertEquals("未签到", dayStatus(sign, today))
        tap(sign, "立即签到")
        waitFor("signed") { Screens.toasts().contains("签到成功") }
        waitFor("calendar reloaded") { sees(sign, "今天已签到") }
        assertFalse(sees(sign, "立即签到"))
        assertEquals("已签到", dayStatus(sign, today))
        // A new user starts with 0 apples, so 5 here means one sign-in was credited exactly once.
        assertEquals(5, user(phone).getInt("fruit"))
    }

    @Test
    fun j08TheSignedDayStaysMarkedAfterTheMonthArrowsAndASecondSignInIsRefused() {
        Screens.signIn()
        // Signs in through the API first, so the screen opens already marked for today and the
        // sign button is no longer offered.
        Screens.call("sign/execute")
        val sign = open(SignActivity::class.java)
        val today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
        waitFor("calendar") { sees(sign, "今天已签到") }
        tap(sign, R.id.imLeft)
        // Polls the status of today's number in the previous month. That cell is expected to be
        // unsigned, which proves the arrow reloaded the grid.
        waitFor("last month") { dayStatus(sign, today) == "未签到" }
        Thread.sleep(550)
        tap(sign, R.id.imRight)
        waitFor("this month again") { dayStatus(sign, today) == "已签到" }
        assertFalse(sees(sign, "立即签到"))
        // Clicks the sign view by id, because its text no longer reads as the sign button. The
        // backend's refusal then arrives as a toast.
        sign.findViewById<View>(R.id.tvSign).performClick()
        waitFor("refusal") { Screens.toast() == "今天已签到" }
    }

    @Test
    fun j48SeeMyApples() {
        val phone = Screens.signIn()
        apples(phone, 100)
        val main = appleMain()
        // The balance and the total both show the 100 apples seeded above.
        assertEquals("100", applesShown(main))
        assertEquals("100", main.findViewById<TextView>(R.id.applesTotalNumber).text.toString())
        assertTrue(sees(main, "每日签到可获得5个苹果"))
    }

    @Test
    fun j49SeeTheAppleLedgerAndItsEmptyState() {
        Screens.signIn()
        val main = appleMain()
        tap(main, "苹果明细")
        val none = next(main) as AppleDetailsActivity
        waitFor("empty") { sees(none, "暂无苹果明细~") }

        // Signs in a second new user, whose token replaces the first. A new ledger screen is
        // opened for that user because the first screen is still bound to the empty account.
        apples(Screens.signIn(), 100)
        val details = open(AppleDetailsActivity::class.java)
        waitFor("ledger") { sees(details, "平台赠送") }
        assertTrue(Screens.texts(details).any { it.contains("100") })
    }

    @Test
    fun j50GiveApplesByInviteCode() {
        val receiver = Screens.signIn()
        // The receiver registers first so its invite code can be read. The giver's sign-in then
        // makes the giver the user the app acts as.
        val code = user(receiver).getString("invite_code")
        val giver = Screens.signIn()
        apples(giver, 100)
        Screens.setPayPassword(giver)
        val main = appleMain()
        tap(main, "赠送苹果")
        type(main, R.id.oppositeId, code)
        type(main, R.id.donatedApplesNumber, "30")
        tap(main, "确定赠送")
        enterPassword(main, "123456")
        waitFor("given") { Screens.toasts().contains("转赠成功") }
        // 100 seeded minus 30 given leaves 70 once the screen reloads. The receiver's record must
        // show exactly the 30.
        waitFor("reloaded") { applesShown(main) == "70" }
        assertEquals(30, user(receiver).getInt("fruit"))
    }

    @Test
    fun j50TheGiftDialogChecksItsFieldsAndAWrongPasswordAsksAgain() {
        val receiver = Screens.signIn()
        val code = user(receiver).getString("invite_code")
        val giver = Screens.signIn()
        apples(giver, 100)
        val main = appleMain()
        tap(main, "赠送苹果")
        // The fields are checked in a fixed order: invite code, then quantity, then a minimum of
        // 1. Only after all three pass does the dialog ask for a pay password.
        tap(main, "确定赠送")
        assertEquals("输入对方邀请码", Screens.toast())
        type(main, R.id.oppositeId, code)
        Thread.sleep(550)
        tap(main, "确定赠送")
        assertEquals("输入转赠苹果数量", Screens.toast())
        type(main, R.id.donatedApplesNumber, "0")
        Thread.sleep(550)
        tap(main, "确定赠送")
        assertEquals("转赠苹果数量最低为1", Screens.toast())
        type(main, R.id.donatedApplesNumber, "10")
        Thread.sleep(550)
        tap(main, "确定赠送")
        waitFor("no pay password yet") { sees(main, "您还未设置支付密码") }

        Screens.setPayPassword(giver)
        // Moves the app's clock a second on and waits past the tap spacing before the dialog is
        // reopened with a pay password now set.
        Screens.later(1000)
        Thread.sleep(550)
        tap(main, "赠送苹果")
        type(main, R.id.oppositeId, code)
        type(main, R.id.donatedApplesNumber, "10")
        tap(main, "确定赠送")
        // Enters a password different from the 123456 set above, so the backend refuses it. The
        // retry must bring the password prompt back, and neither balance may change.
        enterPassword(main, "654321")
        waitFor("wrong password dialog") { sees(main, "支付密码错误，请重试") }
        tap(main, "重试")
        assertTrue(sees(main, "请输入交易密码"))
        assertEquals(100, user(giver).getInt("fruit"))
        assertEquals(0, user(receiver).getInt("fruit"))
    }

    @Test
    fun j51JoinTheLotteryWithAnAddress() {
        val phone = Screens.signIn()
        // Area 110101 and the detail text only need to match what the stub accepts; the address
        // list later shows this detail and consignee.
        Screens.call("address/add", "consignee" to "张三", "mobile" to phone, "area_id" to 110101, "detail" to "长安街1号")
        apples(phone, 50)
        val main = appleMain()
        tap(main, "抽奖")
        val lottery = next(main) as LotteryActivity
        waitFor("lottery") { sees(lottery, "智能手环") }
        assertTrue(sees(lottery, "20苹果抽奖"))
        assertTrue(Screens.texts(lottery).any { it.matches(Regex("剩余\\d+个名额")) })
        tap(lottery, "20苹果抽奖")
        val pick = next(lottery) as DeliveryAddressActivity
        waitFor("addresses") { sees(pick, "长安街1号") }
        Thread.sleep(550)
        tap(pick, "张三")
        assertTrue(pick.isFinishing)
        // Hands the address list's result back to the lottery screen by hand, as Android would for
        // startActivityForResult. Screens.pickAddress cannot be reused because it opens the list
        // from the confirm screen's address row.
        shadowOf(lottery).receiveResult(shadowOf(lottery).nextStartedActivityForResult.intent, shadowOf(pick).resultCode, shadowOf(pick).resultIntent)
        waitFor("joined") { sees(lottery, "兑换码为：") }
        // 50 seeded minus the 20-apple draw leaves 30.
        assertEquals(30, user(phone).getInt("fruit"))
    }

    @Test
    fun j52SeeMyLotteryRecords() {
        val phone = Screens.signIn()
        val empty = open(LotteryActivity::class.java)
        waitFor("lottery") { sees(empty, "智能手环") }
        tap(empty, "抽奖记录")
        val none = next(empty) as LotteryDetailsActivity
        waitFor("empty") { sees(none, "暂无抽奖记录~") }

        Screens.call("address/add", "consignee" to "张三", "mobile" to phone, "area_id" to 110101, "detail" to "长安街1号")
        apples(phone, 50)
        // Joins through the API: the first address and the goods_id that luckdraw/index reports. A
        // new records screen is then opened because the first one still shows the empty list.
        val addressId = (Screens.call("address/index") as org.json.JSONArray).getJSONObject(0).getInt("address_id")
        val goodsId = (Screens.call("luckdraw/index") as JSONObject).getInt("goods_id")
        Screens.call("luckdraw/join", "goods_id" to goodsId, "address_id" to addressId)
        val records = open(LotteryDetailsActivity::class.java)
        waitFor("records") { sees(records, "智能手环") }
    }
}
