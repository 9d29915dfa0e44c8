/*
 * Robolectric tests that drive the signed-in user's personal area through real activities and
 * check both what the screens show and what the backend then holds. Each test starts with no
 * session, signs in through Screens, opens or follows screens with open and next, taps views, and
 * asserts on toasts, on the intents a screen started, or on data read back with Screens.call.
 * Permission prompts are answered either by granting on the application shadow before the tap or
 * by feeding a denial into the activity's result callback. Photo picking skips the picker UI by
 * calling the picker's registered result listener directly. The 600 ms sleeps between taps on one
 * screen get past the app's repeat-tap guard.
 */
package com.mibebex.newretail.mine

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Base64
import android.widget.EditText
import android.widget.TextView
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.mibebex.newretail.MainActivity
import com.mibebex.newretail.R
import com.mibebex.newretail.Screens
import com.mibebex.newretail.Screens.next
import com.mibebex.newretail.Screens.open
import com.mibebex.newretail.Screens.sees
import com.mibebex.newretail.Screens.tap
import com.mibebex.newretail.Screens.toast
import com.mibebex.newretail.Screens.type
import com.mibebex.newretail.Screens.waitFor
import com.mibebex.newretail.mine.activity.AboutUsActivity
import com.mibebex.newretail.mine.activity.ContactServiceActivity
import com.mibebex.newretail.mine.activity.DeliveryAddressActivity
import com.mibebex.newretail.mine.activity.FeedBackActivity
import com.mibebex.newretail.mine.activity.PersonalActivity
import com.mibebex.newretail.order.AfterSaleActivity
import com.mibebex.newretail.order.OrderActivity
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
import java.io.File

/** J55, J56, J58–J60: my dashboard, profile, customer service, feedback, about us. */
@RunWith(RobolectricTestRunner::class)
class MineJobsTest {

    /**
     * Every test begins signed out, so each one signs in and gets a fresh account whose data no
     * other test has touched.
     */
    @Before
    fun signedOut() = Screens.signOut()

    /**
     * Granted before the avatar tap so the profile screen's permission check passes and its picker
     * sheet opens without a dialog.
     */
    private val media = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

    /**
     * Grants on the application shadow, so later permission checks from any activity see these
     * permissions as held.
     */
    private fun grant(vararg permissions: String) = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)

    /** The user refuses the permissions the screen asked for last. */
    private fun refuse(activity: Activity) {
        // The shadow records the activity's last permission request; its request code and
        // permission list are echoed back so the activity matches the answer to its own request.
        val request = shadowOf(activity).lastRequestedPermission
        // The callback is invoked directly, as the system would after the dialog, with one denied
        // entry per requested permission.
        @Suppress("DEPRECATION")
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        // Lets the activity's reaction, such as its toast, run before the caller asserts on it.
        Screens.settle()
    }

    /** The Activity [from] asked for last, without starting it. */
    private fun started(from: Activity): Intent = shadowOf(from).nextStartedActivity

    /**
     * Selects the tab at index 4 and waits for a masked phone number, which appears only once the
     * dashboard has loaded the signed-in user.
     */
    private fun mineTab(): MainActivity {
        val main = open(MainActivity::class.java)
        main.getNavigationBar().selectTab(4, false)
        waitFor("dashboard") { sees(main, "****") }
        return main
    }

    @Test
    fun j55MyDashboardShowsMyCountsAndItsGridsOpenTheirScreens() {
        val phone = Screens.signIn()
        // The balance is credited before the dashboard opens, so its first load shows the new
        // amount, formatted with two decimals.
        Screens.backend.admin("balance", mapOf("mobile" to phone, "money" to "100"))
        val main = mineTab()
        // The dashboard masks the phone number: the first three characters, then four asterisks,
        // then everything from index 7; for an 11-digit number, digits four to seven are hidden.
        assertTrue(sees(main, phone.substring(0, 3) + "****" + phone.substring(7)))
        // The default nickname is the prefix followed by the digits from index 7 on.
        assertTrue(sees(main, "用户" + phone.substring(7)))
        assertEquals("100.00", main.findViewById<TextView>(R.id.myBalance).text.toString())
        assertEquals("0", main.findViewById<TextView>(R.id.myCollect).text.toString())
        assertEquals("0", main.findViewById<TextView>(R.id.myTeam).text.toString())

        tap(main, "收货地址")
        // started pops the intent it returns, so each later check sees only the intent from its
        // own tap.
        assertEquals(DeliveryAddressActivity::class.java.name, started(main).component!!.className)
        Thread.sleep(600)
        tap(main, "待发货")
        val orders = started(main)
        assertEquals(OrderActivity::class.java.name, orders.component!!.className)
        // The order screen receives its tab through the orderType extra; the default of 0 would
        // show up if the extra were missing.
        assertEquals(2, orders.getIntExtra("orderType", 0))
        Thread.sleep(600)
        tap(main, "退款/售后")
        assertEquals(AfterSaleActivity::class.java.name, started(main).component!!.className)
        Thread.sleep(600)
        tap(main, "联系客服")
        assertEquals(ContactServiceActivity::class.java.name, started(main).component!!.className)
    }

    @Test
    fun j56ChangeMyAvatarAndNickname() {
        val phone = Screens.signIn()
        val main = mineTab()
        tap(main, R.id.minePersonalLayout)
        // next returns the activity the tap started, here the profile screen.
        val personal = next(main) as PersonalActivity
        assertTrue(sees(personal, "个人信息"))
        assertEquals("用户" + phone.substring(7), personal.findViewById<EditText>(R.id.personalName).text.toString())

        grant(*media)
        // Screens.pickerReady is called after the permissions are granted and before the avatar
        // tap.
        Screens.pickerReady()
        tap(personal, R.id.personalProfile)
        waitFor("picker sheet") { sees(personal, "从相册选择") }
        tap(personal, "从相册选择")
        // A tiny PNG is decoded and written to the cache directory so the upload sends a real
        // image file.
        val image = File(personal.cacheDir, "avatar.png").apply { writeBytes(Base64.decode(PNG, Base64.DEFAULT)) }
        val picked = LocalMedia().apply { path = image.path; realPath = image.path }
        // Calling the listener hands the file to the app the same way a finished pick would, with
        // path and realPath both pointing at the file.
        SelectorProviders.getInstance().selectorConfig.onResultCallListener.onResult(arrayListOf(picked))
        waitFor("avatar saved") { toast() == "修改成功" }
        // Saving the avatar leaves the profile screen open, while saving the nickname below closes
        // it.
        assertFalse(personal.isFinishing)
        val logo = (Screens.call("center/index") as JSONObject).getJSONObject("user").getString("logo")
        assertTrue(logo, logo.contains("uploads/logo/"))

        // The surrounding spaces are typed on purpose: the nickname read back from the backend
        // afterwards has none, so the input is trimmed before saving.
        type(personal, R.id.personalName, "  小明  ")
        Thread.sleep(600)
        tap(personal, R.id.saveBtn)
        waitFor("nickname saved") { personal.isFinishing }
        assertEquals("小明", (Screens.call("center/index") as JSONObject).getJSONObject("user").getString("nickname"))
    }

    @Test
    fun j56ARefusedPermissionOrABlankNicknameChangesNothing() {
        Screens.signIn()
        val personal = open(PersonalActivity::class.java)
        // No permissions were granted in this test, so the tap makes the screen request them;
        // refuse then answers with a denial.
        tap(personal, R.id.personalProfile)
        refuse(personal)
        assertEquals("请同意拍照和读写存储权限", toast())
        // After the denial the picker sheet never appears.
        assertFalse(sees(personal, "从相册选择"))

        // A nickname made only of spaces is refused like an empty one, and the screen stays open.
        type(personal, R.id.personalName, "   ")
        tap(personal, R.id.saveBtn)
        waitFor("refusal") { toast() == "请输入昵称" }
        assertFalse(personal.isFinishing)
    }

    @Test
    fun j58ContactCustomerServiceAndCopyItsWeChat() {
        Screens.signIn()
        val service = open(ContactServiceActivity::class.java)
        assertTrue(sees(service, "联系客服"))
        // The contact details arrive asynchronously, so the test waits for them before checking
        // the copy button.
        waitFor("customer service") { sees(service, "xinlingshou_kefu") }
        assertTrue(sees(service, "400-800-1234"))

        tap(service, R.id.contactServiceCopy)
        assertEquals("复制成功", toast())
        val clipboard = service.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copied text is the first item of the primary clip.
        assertEquals("xinlingshou_kefu", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun j58ARefusedPhonePermissionIsToldToTheUser() {
        Screens.signIn()
        val service = open(ContactServiceActivity::class.java)
        waitFor("customer service") { sees(service, "400-800-1234") }
        // The call button asks for the phone permission, which refuse then denies.
        tap(service, R.id.contactServiceCall)
        refuse(service)
        assertEquals("请同意拨打电话权限", toast())
    }

    @Test
    fun j59SendFeedback() {
        Screens.signIn()
        val feedback = open(FeedBackActivity::class.java)
        assertTrue(sees(feedback, "意见反馈"))
        tap(feedback, R.id.feedBackBtn)
        assertEquals("请输入反馈内容", toast())
        // Content of only spaces gets the same refusal as no content, so the text is trimmed
        // before the empty check.
        type(feedback, R.id.feedBackText, "   ")
        Thread.sleep(600)
        tap(feedback, R.id.feedBackBtn)
        assertEquals("请输入反馈内容", toast())
        assertFalse(feedback.isFinishing)

        type(feedback, R.id.feedBackText, "希望增加夜间模式")
        Thread.sleep(600)
        tap(feedback, R.id.feedBackBtn)
        // A successful submission closes the screen; the success toast is checked after it
        // finishes.
        waitFor("sent") { feedback.isFinishing }
        assertEquals("提交成功", toast())
    }

    @Test
    fun j60ReadAboutUs() {
        Screens.signIn()
        val about = open(AboutUsActivity::class.java)
        assertTrue(sees(about, "关于我们"))
        // The company text loads asynchronously; once it is shown, the other two texts are checked
        // at once.
        waitFor("about") { sees(about, "新零售科技有限公司") }
        assertTrue(sees(about, "新零售商城"))
        assertTrue(sees(about, "精选源头好货"))
    }

    /**
     * PNG is base64 decoded with Base64.DEFAULT by the avatar test.
     */
    companion object {
        /** A 1×1 PNG. */
        const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg=="
    }
}
