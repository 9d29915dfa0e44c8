/*
 * Covers the delivery address screens: listing with the default first, adding and editing through
 * the province/city/county picker, the order of field checks, deleting, setting the default, and
 * picking an address for an order. Addresses are seeded and read back directly through the
 * backend's address calls, while the screens are driven by taps and typed text. j62 relies on a
 * fresh signIn having no addresses.
 */
package com.mibebex.newretail.mine

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gartetix.lib_base.bean.AddressIndexBean
import com.mibebex.newretail.R
import com.mibebex.newretail.Screens
import com.mibebex.newretail.Screens.next
import com.mibebex.newretail.Screens.open
import com.mibebex.newretail.Screens.sees
import com.mibebex.newretail.Screens.tap
import com.mibebex.newretail.Screens.toast
import com.mibebex.newretail.Screens.type
import com.mibebex.newretail.Screens.waitFor
import com.mibebex.newretail.mine.activity.AddNewAddressActivity
import com.mibebex.newretail.mine.activity.DeliveryAddressActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J61–J65: list, add and edit (with the province/city/county picker), delete, set default, pick. */
@RunWith(RobolectricTestRunner::class)
class AddressJobsTest {

    @Before
    fun signedOut() = Screens.signOut()

    /**
     * The cast fails if address/index returns anything but a JSON array. Its entries become a
     * plain list.
     */
    private fun addresses(): List<JSONObject> =
        (Screens.call("address/index") as JSONArray).let { a -> (0 until a.length()).map { a.getJSONObject(it) } }

    /**
     * Each seeded address uses the same phone, detail and area_id 110101, which j61 expects to
     * display as the Beijing, Dongcheng district line. is_default is 1 unless a caller passes 0.
     */
    private fun add(name: String, default: Int = 1) = Screens.call("address/add", "consignee" to name, "mobile" to "13800000000",
        "area_id" to 110101, "detail" to "长安街1号", "is_default" to default)

    private fun list(extras: Bundle? = null): DeliveryAddressActivity {
        val list = open(DeliveryAddressActivity::class.java, extras)
        // Loading is done once either the empty note shows or the list adapter has rows, so the
        // wait ends for both empty and filled accounts.
        waitFor("addresses") { sees(list, "您还没有收货地址呢~") || list.findViewById<RecyclerView>(R.id.commonRv).adapter!!.itemCount > 0 }
        return list
    }

    /** Taps the view [id] in the list row that shows [text]. */
    private fun tapInRow(activity: Activity, text: String, id: Int) {
        var v: View? = Screens.views(activity.window.decorView).first { it is TextView && it.isShown && it.text.toString() == text }
        while (v != null && v.parent !is RecyclerView) v = v.parent as? View
        v!!.findViewById<View>(id).performClick()
        Screens.settle()
    }

    /** Picks one entry in each column of the city picker, then 确定. */
    private fun pickCity(activity: Activity, vararg names: String) {
        // The picker's ListViews in traversal order are taken as its columns, and names[c] is
        // chosen in column c.
        val columns = Screens.views(activity.window.decorView).filterIsInstance<ListView>()
        names.forEachIndexed { c, name ->
            val column = columns[c]
            // Each row view is built from the adapter to read its text, so rows that are not laid
            // out still match. first throws if the name is absent.
            val i = (0 until column.adapter.count).first { (column.adapter.getView(it, null, column) as TextView).text == name }
            // This fires the column's item click for row i, as a tap on it would.
            column.performItemClick(null, i, i.toLong())
        }
        tap(activity, "确定")
    }

    @Test
    fun j61ListMyAddressesDefaultFirst() {
        Screens.signIn()
        add("张三")
        add("李四", default = 0)
        val list = list()
        assertTrue(sees(list, "收货地址"))
        assertTrue(sees(list, "张三"))
        assertTrue(sees(list, "北京市 北京市 东城区"))
        // findViewById returns the first row's phone view, here the default address.
        assertEquals("13800000000", list.findViewById<TextView>(R.id.itemDeliveryAddressPhone).text.toString())
        val names = Screens.texts(list).filter { it == "张三" || it == "李四" }
        // Texts come in screen order, so the default 张三 must precede 李四.
        assertEquals(listOf("张三", "李四"), names)
    }

    @Test
    fun j62AddAnAddressWithTheCityPickerThenEditIt() {
        Screens.signIn()
        val list = list()
        assertTrue(sees(list, "您还没有收货地址呢~"))
        tap(list, R.id.addNewAddress)
        val add = next(list) as AddNewAddressActivity
        type(add, R.id.addAddressContact, "王五")
        type(add, R.id.addAddressTelephone, "13812345678")
        tap(add, R.id.addAddressCity)
        waitFor("picker") { sees(add, "城市选择") }
        pickCity(add, "广东省", "深圳市", "福田区")
        assertEquals("广东省深圳市福田区", add.findViewById<TextView>(R.id.addAddressCity).text.toString())
        type(add, R.id.addAddressDetailsAddress, "深南大道100号")
        tap(add, R.id.addAddressLayout)
        waitFor("added") { add.isFinishing }
        assertEquals("添加成功", toast())
        // The result must be RESULT_OK for the list to reload.
        assertEquals(Activity.RESULT_OK, shadowOf(add).resultCode)
        val saved = addresses().single()
        // The picked Futian county is stored as area_id 440304, and the only address becomes the
        // default.
        assertEquals(440304, saved.getInt("area_id"))
        assertEquals(1, saved.getInt("is_default"))

        // Robolectric does not deliver activity results on its own, so the add screen's result is
        // handed to the list by hand.
        shadowOf(list).receiveResult(add.intent, shadowOf(add).resultCode, shadowOf(add).resultIntent)
        waitFor("list reloaded") { sees(list, "王五") }
        tapInRow(list, "王五", R.id.itemDeliveryAddressEdit)
        val edit = next(list) as AddNewAddressActivity
        assertEquals("13812345678", edit.findViewById<TextView>(R.id.addAddressTelephone).text.toString())
        type(edit, R.id.addAddressDetailsAddress, "深南大道200号")
        tap(edit, R.id.addAddressLayout)
        waitFor("edited") { edit.isFinishing }
        assertEquals("修改成功", toast())
        assertEquals("深南大道200号", addresses().single().getString("detail"))
        // Editing the detail keeps the area the picker set.
        assertEquals(440304, addresses().single().getInt("area_id"))
    }

    @Test
    fun j62EachMissingFieldIsToldInOrderAndNothingIsSent() {
        Screens.signIn()
        val add = open(AddNewAddressActivity::class.java)
        // Each save waits past the tap guard, taps save and expects the named toast.
        fun save(expected: String) {
            Thread.sleep(600)
            tap(add, R.id.addAddressLayout)
            assertEquals(expected, toast())
        }
        save("请输入收件人姓名")
        type(add, R.id.addAddressContact, "王五")
        save("请输入收件人电话")
        // Filled but malformed, so the next check is the phone format.
        type(add, R.id.addAddressTelephone, "12345")
        save("手机号格式不正确")
        type(add, R.id.addAddressTelephone, "13812345678")
        save("请选择省/市/区")
        tap(add, R.id.addAddressCity)
        pickCity(add, "北京市", "北京市", "西城区")
        save("请输入详细地址")
        assertFalse(add.isFinishing)
        // None of the refused saves reached the backend.
        assertTrue(addresses().isEmpty())
    }

    @Test
    fun j63DeleteAnAddress() {
        Screens.signIn()
        add("张三")
        val list = list()
        tapInRow(list, "张三", R.id.itemDeliveryAddressDel)
        // Delete asks for confirmation before sending anything.
        assertTrue(sees(list, "确定要删除该地址吗？"))
        tap(list, "确定")
        waitFor("deleted") { toast() == "删除成功" }
        assertFalse(sees(list, "张三"))
        assertTrue(sees(list, "您还没有收货地址呢~"))
        assertTrue(addresses().isEmpty())
    }

    @Test
    fun j64SetTheDefaultAddressAndTheDefaultOneSendsNothing() {
        Screens.signIn()
        add("张三")
        add("李四", default = 0)
        val list = list()
        tapInRow(list, "李四", R.id.itemDeliveryAddressCheck)
        waitFor("default set") { toast() == "设置成功" }
        assertEquals("李四", addresses().single { it.getInt("is_default") == 1 }.getString("consignee"))

        val toasts = Screens.toasts().size
        Thread.sleep(600)
        // Tapping the check on the address that is already the default must add no toast, so no
        // request is sent.
        tapInRow(list, "李四", R.id.itemDeliveryAddressCheck)
        Screens.settle()
        assertEquals(toasts, Screens.toasts().size)
    }

    @Test
    fun j65PickAnAddressForAnOrder() {
        Screens.signIn()
        add("张三")
        // The confirmOrder extra turns the list into a picker: a row tap returns the address and
        // finishes.
        val pick = list(Bundle().apply { putString("confirmOrder", "confirmOrder") })
        tap(pick, "张三")
        assertTrue(pick.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(pick).resultCode)
        val picked = shadowOf(pick).resultIntent.getSerializableExtra("address") as AddressIndexBean
        assertEquals("张三", picked.consignee)

        val manage = list()
        Thread.sleep(600)
        // Without the extra, the same tap leaves the screen open.
        tap(manage, "张三")
        assertFalse(manage.isFinishing)
    }
}
