/*
 * Robolectric tests that drive the store application screen (StoreEnterActivity) and the supplier
 * application screen with clicks, typed text and waits. Each test checks what the screen shows
 * (toasts, the audit title, the ViewPager page) and what the backend holds, read back through
 * admin calls. Each test gets its phone from Screens.signIn. Some tests first file and review an
 * application through appliedStore, so the activity opens straight on the review result. In the
 * store tests, store_status 1 means pending, 3 approved and 4 rejected, and ViewPager pages 0, 1
 * and 2 are the form, the review page and the deposit page.
 */
package com.mibebex.newretail.storeEnter

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.gartetix.lib_base.base.Common
import com.mibebex.newretail.R
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.mibebex.newretail.Screens
import com.mibebex.newretail.Screens.backend
import com.mibebex.newretail.Screens.next
import com.mibebex.newretail.Screens.open
import com.mibebex.newretail.Screens.sees
import com.mibebex.newretail.Screens.settle
import com.mibebex.newretail.Screens.tap
import com.mibebex.newretail.Screens.toast
import com.mibebex.newretail.Screens.type
import com.mibebex.newretail.Screens.waitFor
import com.mibebex.newretail.storeEnter.fragment.StoreAuditFragment
import com.mibebex.newretail.storeEnter.fragment.StoreInfoFragment
import com.mibebex.newretail.wxapi.WXPayEntryActivity
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** J78–J81: applying to open a store, following the review, paying the deposit, applying as a supplier. */
@RunWith(RobolectricTestRunner::class)
class StoreEnterJobsTest {

    @Before
    fun signedOut() = Screens.signOut()

    /**
     * Used where a test clicks the same button again and again, expecting a new toast each time.
     * Without the pause, a repeat click inside the guard window would be swallowed and the old
     * toast would still be read. settle() then lets the click's work finish before the toast is
     * checked.
     */
    private fun click(view: View) {
        Thread.sleep(600) // past the app's 500 ms click guards
        view.performClick()
        settle()
    }

    /**
     * Returns the index of the pager's current page. The assertions read 0 as the info form, 1 as
     * the review status page and 2 as the deposit page.
     */
    private fun tab(screen: StoreEnterActivity) = screen.findViewById<ViewPager>(R.id.recruitmentViewPager).currentItem

    /**
     * single() throws unless exactly one StoreInfoFragment is attached, so a missing or doubled
     * form fails the test here rather than giving a wrong view.
     */
    private fun infoPage(screen: StoreEnterActivity) =
        screen.supportFragmentManager.fragments.filterIsInstance<StoreInfoFragment>().single().requireView()

    /**
     * Takes the review page from the activity's storeAuditFragment property instead of searching
     * the fragment list. requireView() throws if that fragment has no view yet.
     */
    private fun auditPage(screen: StoreEnterActivity) = screen.storeAuditFragment.requireView()

    /**
     * Tests poll this title to learn the review state: "您的申请正在审核中" while pending, "您的审核已通过！" after
     * approval, and the rejection headline after status 4.
     */
    private fun auditTitle(screen: StoreEnterActivity) =
        auditPage(screen).findViewById<TextView>(R.id.storeAuditStatusTitle).text.toString()

    /**
     * Picks a photo from the album for [field] ("logo" or "charter") of the store form: the picker's own
     * result callback gets a real PNG from the app's cache dir, and the app uploads it.
     */
    private fun pickPhoto(screen: StoreEnterActivity, target: View, field: String) {
        // Grants every permission in Common.permissions before the click, so tapping the photo
        // field reaches the album choice with no permission request in between.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*Common.permissions)
        click(target)
        // The picker ignores a request within 600 ms of its last one; its time stamp is static and
        // outlives a test, while each test's device clock starts again.
        Screens.pickerReady()
        tap(screen, "从相册选择")
        // Writes a real 16×16 PNG under a nanoTime-based name, so each call uploads a new file
        // rather than one left by an earlier pick.
        val file = File(screen.cacheDir, "photo${System.nanoTime()}.png")
        ImageIO.write(BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", file)
        val media = LocalMedia().apply { path = file.absolutePath; realPath = file.absolutePath }
        // Hands the file to the picker's registered result listener, the same path an album choice
        // takes, so the form's own upload code runs.
        SelectorProviders.getInstance().selectorConfig.onResultCallListener.onResult(arrayListOf(media))
        val form = screen.supportFragmentManager.fragments.filterIsInstance<StoreInfoFragment>().single()
        // field must be the name of a field declared on StoreInfoFragment, here "logo" or
        // "charter"; any other name makes getDeclaredField throw NoSuchFieldException.
        val uploaded = StoreInfoFragment::class.java.getDeclaredField(field).apply { isAccessible = true }
        // The upload counts as done once the field holds a server path. Both the logo and the
        // licence are expected under "uploads/logo/", so a path anywhere else keeps this wait
        // going until it fails. The cast needs the field to hold a String even before the upload.
        waitFor("$field uploaded") { (uploaded.get(form) as String).startsWith("uploads/logo/") }
    }

    /** Opens the category sheet with [opener], ticks [child] under [group] and confirms. */
    private fun chooseCategory(screen: Activity, opener: View, group: String, child: String) {
        click(opener)
        // The 600 ms pauses keep the sheet's taps apart, as click() does, so picking the group and
        // then the child is not ignored as a double tap.
        Thread.sleep(600)
        tap(screen, group)
        Thread.sleep(600)
        tap(screen, child)
        tap(screen, "确定")
    }

    /** Taps the picker row showing [text] (the picker columns are ListViews). */
    private fun pickRow(screen: Activity, text: String) {
        // last() takes the final shown TextView in tree order whose text matches, so when two
        // columns show the same name the later one is used. It throws NoSuchElementException if
        // none matches. The cast throws unless the row sits directly in a ListView.
        val row = Screens.views(screen.window.decorView).last { it is TextView && it.isShown && it.text.toString() == text }
        val list = row.parent as ListView
        val position = list.getPositionForView(row)
        // Clicks the item at the row's own position in its list, so the column's item-click
        // listener runs as for a real tap and fills the next column.
        list.performItemClick(row, position, position.toLong())
        settle(50)
    }

    /** The signed-in user's store application, submitted through the backend and reviewed with [status]. */
    private fun appliedStore(phone: String, status: Int, notice: String = "") {
        // Asks for an SMS code first, so lastSmsCode(phone) has a code for the apply call; !!
        // fails the test if none was recorded.
        Screens.call("passport/sendMsg", "type" to "shop", "mobile" to phone)
        Screens.call("apply/store", "store_name" to "小店", "logo" to "uploads/logo/a.png", "license" to "uploads/logo/b.png",
            "cate_list" to "[\"11\"]", "manager_name" to "张三", "mobile" to phone, "code" to backend.lastSmsCode(phone)!!)
        // Status 1 is left as is, so the application stays pending; any other value is passed to
        // the admin review together with notice, which the rejection test shows as the reason.
        if (status != 1) backend.admin("store/review", mapOf("mobile" to phone, "status" to "$status", "notice" to notice))
    }

    /**
     * Reads retval.store_status from the admin "user" answer. The wrong-code test expects 0 when
     * no application was stored.
     */
    private fun storeStatus(phone: String) =
        JSONObject(backend.admin("user", mapOf("mobile" to phone))).getJSONObject("retval").getInt("store_status")

    @Test
    fun j78ApplyToOpenAStoreWithLogoLicenceAndCategories() {
        // The signed-in phone is typed as the contact number below, so the code sent to it can be
        // looked up with lastSmsCode.
        val phone = Screens.signIn()
        val screen = open(StoreEnterActivity::class.java)
        assertTrue(sees(screen, "商家入驻"))
        assertEquals(0, tab(screen))
        val info = infoPage(screen)
        type(screen, R.id.storeInfoName, "阳光果园")
        pickPhoto(screen, info.findViewById(R.id.storeInfoLogo), "logo")
        pickPhoto(screen, info.findViewById(R.id.storeInfoCharter), "charter")
        chooseCategory(screen, info.findViewById(R.id.selBusinessCategory), "生鲜水果", "新鲜水果")
        assertEquals("新鲜水果", info.findViewById<TextView>(R.id.selBusinessCategoryTv).text.toString())
        type(screen, R.id.storeInfoContact, "张三")
        type(screen, R.id.storeInfoTelephone, phone)
        tap(screen, R.id.getCodeLayout)
        // The get-code tap must first show "发送成功"; after that, the countdown text containing "秒"
        // is expected on screen.
        waitFor("code sent") { toast() == "发送成功" }
        assertTrue(sees(screen, "秒"))
        type(screen, R.id.storeInfoTelephoneCode, backend.lastSmsCode(phone)!!)
        tap(screen, R.id.storeInfoNextLayout)
        // A valid submit moves the pager to the review page and leaves the application pending
        // (status 1) on the backend.
        waitFor("under review") { auditTitle(screen) == "您的申请正在审核中" }
        assertEquals(1, tab(screen))
        assertEquals(1, storeStatus(phone))
    }

    @Test
    fun j78FormChecksComeInOrderAndAWrongCodeIsRefused() {
        val phone = Screens.signIn()
        val screen = open(StoreEnterActivity::class.java)
        val info = infoPage(screen)
        val next = info.findViewById<View>(R.id.storeInfoNextLayout)
        // Each click on next with one more field filled must give the next check's toast. That
        // fixes the order: name, logo, licence, category, contact, phone (empty, then format),
        // then code.
        click(next)
        assertEquals("请输入商家店铺名称", toast())
        type(screen, R.id.storeInfoName, "阳光果园")
        click(next)
        assertEquals("请上传店铺logo", toast())
        pickPhoto(screen, info.findViewById(R.id.storeInfoLogo), "logo")
        click(next)
        assertEquals("请上传店铺营业执照", toast())
        pickPhoto(screen, info.findViewById(R.id.storeInfoCharter), "charter")
        click(next)
        assertEquals("请选择经营类目", toast())
        // Confirming the category sheet with nothing ticked gives the same category toast and
        // leaves the sheet open for the picks below.
        click(info.findViewById(R.id.selBusinessCategory))
        tap(screen, "确定")
        assertEquals("请选择经营类目", toast())
        Thread.sleep(600)
        tap(screen, "服饰鞋包")
        Thread.sleep(600)
        tap(screen, "男装")
        tap(screen, "确定")
        click(next)
        assertEquals("请输入联系人姓名", toast())
        type(screen, R.id.storeInfoContact, "张三")
        // The get-code button checks for an empty phone too, before any SMS is requested.
        click(info.findViewById(R.id.getCodeLayout))
        assertEquals("请输入联系人电话", toast())
        click(next)
        assertEquals("请输入联系人电话", toast())
        type(screen, R.id.storeInfoTelephone, "12345")
        click(next)
        assertEquals("手机号格式不正确", toast())
        type(screen, R.id.storeInfoTelephone, phone)
        click(next)
        assertEquals("请输入验证码", toast())
        type(screen, R.id.storeInfoTelephoneCode, "000000")
        click(next)
        // Waits only until the toast changes; the two assertions then prove the refusal: the form
        // stays on page 0 and no application exists (status 0).
        waitFor("refusal") { toast() != "请输入验证码" }
        assertEquals(0, tab(screen))
        assertEquals(0, storeStatus(phone))
    }

    @Test
    fun j79ARejectedApplicationShowsTheReasonAndCanBeMadeAgain() {
        val phone = Screens.signIn()
        // The rejection is filed before the screen opens, so the activity must start on the review
        // page with the reason from notice.
        appliedStore(phone, 4, "营业执照不清晰")
        val screen = open(StoreEnterActivity::class.java)
        waitFor("review result") { auditTitle(screen) == "您好！您的认证申请被驳回！" }
        assertEquals(1, tab(screen))
        assertTrue(sees(screen, "营业执照不清晰"))
        // Reapplying must bring the form back on page 0, with its "下一步" button.
        click(auditPage(screen).findViewById(R.id.storeAuditReapply))
        assertEquals(0, tab(screen))
        assertTrue(sees(screen, "下一步"))
    }

    @Test
    fun j79AnApprovedStoreShowsTheBondNoticeToCopy() {
        val phone = Screens.signIn()
        appliedStore(phone, 3)
        val screen = open(StoreEnterActivity::class.java)
        waitFor("review result") { auditTitle(screen) == "您的审核已通过！" }
        val url = auditPage(screen).findViewById<TextView>(R.id.tv_url)
        // The notice text must be shown and contain "type=bond" before copying. Then the
        // clipboard's first item must equal that exact text, and primaryClip!! fails the test if
        // nothing was copied.
        waitFor("bond notice") { url.isShown && url.text.contains("type=bond") }
        click(auditPage(screen).findViewById(R.id.storeAuditCopy))
        assertEquals("复制成功", toast())
        val clipboard = screen.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(url.text.toString(), clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    /** An approved store on the deposit page after choosing two categories; returns the screen. */
    private fun depositPage(phone: String): StoreEnterActivity {
        appliedStore(phone, 3)
        val screen = open(StoreEnterActivity::class.java)
        waitFor("review result") { auditTitle(screen) == "您的审核已通过！" }
        val audit = auditPage(screen)
        // The first payment tap, with no category chosen, must only give a toast; the tap after
        // choosing one must open page 2.
        click(audit.findViewById(R.id.storeAuditPayment))
        assertEquals("请选择经营类目！", toast())
        chooseCategory(screen, audit.findViewById(R.id.selBusinessCategory), "家居日用", "厨房用品")
        click(audit.findViewById(R.id.storeAuditPayment))
        waitFor("deposit page") { tab(screen) == 2 }
        return screen
    }

    @Test
    fun j80TheDepositUnpaidThroughWechatOrAlipayLeavesTheStoreAsItWas() {
        val phone = Screens.signIn()
        val screen = depositPage(phone)
        assertEquals("1000.00", screen.findViewById<TextView>(R.id.storeDepositPrice).text.toString())
        // Relies on WXAPIFactory.simulatedErrCode being -2, the value the paid test restores in
        // its finally. With it, the WeChat entry activity finishes at once and "取消支付" is shown.
        tap(screen, R.id.storeDepositPay)
        waitFor("wechat") { shadowOf(screen).peekNextStartedActivity() != null }
        val wechat = next(screen) as WXPayEntryActivity
        assertTrue(wechat.isFinishing)
        assertEquals("取消支付", toast())

        // After switching to Alipay and paying, the screen is still open after 1500 ms and the
        // store stays at status 3, approved but unpaid.
        click(screen.findViewById(R.id.storeDepositAliPayCheck))
        click(screen.findViewById(R.id.storeDepositPay))
        Screens.settle(1500)
        assertFalse(screen.isFinishing)
        assertEquals(3, storeStatus(phone))
    }

    @Test
    fun j80APaidDepositClosesTheStoreEntry() {
        val phone = Screens.signIn()
        val screen = depositPage(phone)
        // Sets the simulated WeChat result to 0 so the payment succeeds. The finally puts back -2,
        // even if the test fails, so later tests still get the cancel outcome.
        WXAPIFactory.simulatedErrCode = 0
        try {
            tap(screen, R.id.storeDepositPay)
            waitFor("wechat") { shadowOf(screen).peekNextStartedActivity() != null }
            next(screen)
            waitFor("paid") { screen.isFinishing }
            assertEquals("支付成功", toast())
        } finally {
            WXAPIFactory.simulatedErrCode = -2
        }
    }

    @Test
    fun j81ApplyAsASupplierWithTheAreaPicker() {
        val phone = Screens.signIn()
        val screen = open(SupplierEnterActivity::class.java)
        assertTrue(sees(screen, "供应商入驻"))
        type(screen, R.id.suppliersEntryContact, "李四")
        type(screen, R.id.suppliersEntryTelephone, phone)
        // The area picker shows province, city and district columns. The field joins all three, so
        // Shanghai shows "上海市" twice.
        tap(screen, R.id.suppliersEntryCity)
        assertTrue(sees(screen, "城市选择"))
        pickRow(screen, "上海市")
        pickRow(screen, "黄浦区")
        tap(screen, "确定")
        assertEquals("上海市上海市黄浦区", screen.findViewById<TextView>(R.id.suppliersEntryCity).text.toString())
        type(screen, R.id.suppliersEntryDetailsAddress, "南京东路1号")
        tap(screen, R.id.suppliersEntryNextLayout)
        waitFor("submitted") { screen.isFinishing }
        val done = next(screen) as SupplierEnterSuccessActivity
        assertTrue(sees(done, "提交成功"))
        assertTrue(sees(done, "您的入驻申请已提交，请耐心等待审核"))
    }

    @Test
    fun j81SupplierChecksAndAPendingApplicationIsRefused() {
        val phone = Screens.signIn()
        val screen = open(SupplierEnterActivity::class.java)
        val submit = screen.findViewById<View>(R.id.suppliersEntryNextLayout)
        click(submit)
        assertEquals("请输入联系人姓名", toast())
        type(screen, R.id.suppliersEntryContact, "李四")
        click(submit)
        assertEquals("请输入联系人电话", toast())
        type(screen, R.id.suppliersEntryTelephone, phone)
        click(submit)
        assertEquals("请选择省/市/区", toast())
        // Confirming without picking takes each column's first row, which gives Beijing, Beijing,
        // Dongcheng.
        tap(screen, R.id.suppliersEntryCity)
        tap(screen, "确定")
        assertEquals("北京市北京市东城区", screen.findViewById<TextView>(R.id.suppliersEntryCity).text.toString())
        click(submit)
        assertEquals("请选择详细地址", toast())
        // Files a pending supplier application for this phone straight through the API. Because of
        // it, the now-complete form is refused with "您的申请正在审核中" and the screen stays open.
        Screens.call("supplier/apply", "supplier_name" to "李四", "mobile" to phone, "address" to "北京市", "detail" to "1号")
        type(screen, R.id.suppliersEntryDetailsAddress, "长安街1号")
        click(submit)
        waitFor("refusal") { toast() == "您的申请正在审核中" }
        assertFalse(screen.isFinishing)
    }
}
