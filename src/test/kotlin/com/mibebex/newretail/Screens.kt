package com.mibebex.newretail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import backend.BackendStub
import com.gartetix.lib_base.base.Common
import com.mibebex.newretail.mine.activity.DeliveryAddressActivity
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertTrue
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Test support: the backend stand-in (one per JVM) and the moves a user makes on the app's screens. */
object Screens {
    val backend: BackendStub by lazy {
        BackendStub.start().also { System.setProperty("api.base.url", it.baseUrl()) }
    }

    /** Starts an Activity as Android does, with the backend running. */
    fun <T : Activity> open(cls: Class<T>, extras: Bundle? = null): T {
        backend
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), cls)
        if (extras != null) intent.putExtras(extras)
        return Robolectric.buildActivity(cls, intent).setup().get().also { settle() }
    }

    /** Starts the Activity that [from] asked for last, as Android would; null if it asked for none. */
    fun next(from: Activity): Activity? {
        val intent = shadowOf(from).nextStartedActivity ?: return null
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup().get().also { settle() }
    }

    /** On an order confirm screen, picks [consignee]'s address in the address list; the list hands it back as Android does. */
    fun pickAddress(confirm: Activity, consignee: String) {
        tap(confirm, R.id.confirmAddressLayout)
        val list = next(confirm) as DeliveryAddressActivity
        waitFor("addresses") { sees(list, consignee) }
        tap(list, consignee)
        assertTrue(list.isFinishing)
        shadowOf(confirm).receiveResult(shadowOf(confirm).nextStartedActivityForResult.intent, shadowOf(list).resultCode, shadowOf(list).resultIntent)
    }

    /** Runs the main looper until [condition] holds, giving network replies time to arrive. */
    fun waitFor(what: String = "condition", timeoutMs: Long = 15000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /** Lets pending work finish: background requests and what they post to the main thread. */
    fun settle(ms: Long = 300) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The photo picker ignores an open within 600 ms of the last one on its clock, which each test starts anew. */
    fun pickerReady() {
        com.luck.picture.lib.utils.DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
        later(700)
    }

    /** Moves the app's clock on, for timers and delayed dismissals. */
    fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun views(root: View): List<View> =
        if (root is ViewGroup) listOf(root) + (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else listOf(root)

    fun shown(v: View): Boolean = v.isShown

    /** Every text the user can see on the screen, popups included. */
    fun texts(activity: Activity): List<String> = views(activity.window.decorView)
        .filter { it is TextView && it.isShown && it.text.isNotEmpty() }
        .map { (it as TextView).text.toString() }

    fun sees(activity: Activity, text: String) = texts(activity).any { it.contains(text) }

    /** Taps the shown view whose text is [text] (or its nearest clickable parent). */
    fun tap(activity: Activity, text: String) {
        val view = views(activity.window.decorView).lastOrNull { it is TextView && it.isShown && it.text.toString() == text }
            ?: throw AssertionError("no \"$text\" on screen: ${texts(activity)}")
        var v: View? = view
        while (v != null && !v.isClickable) v = v.parent as? View
        (v ?: view).performClick()
        settle()
    }

    fun tap(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        settle()
    }

    fun type(activity: Activity, id: Int, text: String) {
        activity.findViewById<EditText>(id).setText(text)
        settle(50)
    }

    /** The text of the last toast (ToastUtils draws it in its own view, as android:id/message). */
    fun toast(): String? = ShadowToast.getLatestToast()?.let(::toastText)

    /** The texts of every toast shown in this test. */
    fun toasts(): List<String> =
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).shownToasts.mapNotNull(::toastText)

    private fun toastText(toast: android.widget.Toast): String? =
        toast.view?.findViewById<TextView>(android.R.id.message)?.text?.toString() ?: ShadowToast.getTextOfLatestToast()

    /**
     * Starts each test signed out, with nothing kept from an earlier test: the preferences are held statically, and
     * screens of earlier tests stay alive, so they are taken off the event bus (they must not answer this test's events).
     */
    fun signOut() {
        val bus = org.greenrobot.eventbus.EventBus.getDefault()
        val subscribers = org.greenrobot.eventbus.EventBus::class.java.getDeclaredField("typesBySubscriber").apply { isAccessible = true }
        (subscribers.get(bus) as Map<*, *>).keys.toList().forEach { bus.unregister(it) }
        Common.token = ""
        Common.userId = ""
        Common.phone = ""
        Common.historySearch = ""
        Common.historyConvertSearch = ""
    }

    private var phones = (System.currentTimeMillis() / 1000 % 100_000_000).toInt()

    /** A phone number no account has yet. */
    fun newPhone(): String = "139" + String.format("%08d", ++phones % 100_000_000)

    /** Calls the backend as the app would (form fields, the signed-in user's token); returns its `retval`. */
    fun call(path: String, vararg fields: Pair<String, Any>): Any? {
        val form = FormBody.Builder().apply { fields.forEach { add(it.first, it.second.toString()) } }.build()
        val request = Request.Builder().url(backend.baseUrl() + path).header("token", Common.token).post(form).build()
        val body = OkHttpClient().newCall(request).execute().use { it.body()!!.string() }
        val json = JSONObject(body)
        if (json.getInt("code") != 1000) throw AssertionError("$path: $body")
        return json.opt("retval")
    }

    /** Sets the signed-in user's pay password with an SMS code, as UpdatePayPasswordActivity does. */
    fun setPayPassword(phone: String, password: String = "123456") {
        call("passport/sendMsg", "type" to "trans", "mobile" to phone)
        call("account/setPasswd", "code" to backend.lastSmsCode(phone)!!, "passwd" to password, "confirm_passwd" to password)
    }

    /** Registers a new user with the backend and signs the app in as that user, as the login screen does. */
    fun signIn(password: String = "abc123"): String {
        val phone = newPhone()
        call("passport/sendMsg", "type" to "register", "mobile" to phone)
        call("passport/register", "mobile" to phone, "code" to backend.lastSmsCode(phone)!!, "passwd" to password, "confirm" to password)
        val login = call("passport/login", "mobile" to phone, "passwd" to password, "type" to "passwd") as JSONObject
        Common.userId = login.getString("user_id")
        Common.token = login.getString("token")
        Common.phone = phone
        return phone
    }
}
