/*
 * Robolectric tests of the exchange zone and exchange orders, run against the backend stub. buyer
 * prepares a signed-in user with an address, the pay password 123456 and apples, and order places
 * exchange orders for goods 102 directly through the API. Orders can also be paid through the API
 * and shipped through the stub's admin call, so a test starts from any status. Screens are then
 * driven as a user would. Results are checked against the stub's admin order list and user record:
 * status, consignee, the deleted flag and the remaining apples.
 */
package com.mibebex.newretail.conversion

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import androidx.recyclerview.widget.RecyclerView
import com.gartetix.lib_base.view.PassWordEditTextView
import com.mibebex.newretail.R
import com.mibebex.newretail.Screens
import com.mibebex.newretail.Screens.backend
import com.mibebex.newretail.Screens.next
import com.mibebex.newretail.Screens.open
import com.mibebex.newretail.Screens.sees
import com.mibebex.newretail.Screens.tap
import com.mibebex.newretail.Screens.waitFor
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J39–J47: the exchange zone, redeeming goods for apples and the exchange orders. */
@RunWith(RobolectricTestRunner::class)
class ExchangeJobsTest {

    /**
     * Resets the signed-in user and event bus subscribers so orders and screens of earlier tests
     * stay out of this one.
     */
    @Before
    fun signedOut() = Screens.signOut()

    /** A signed-in user with an address, a pay password "123456" and [apples] apples. */
    private fun buyer(apples: Int = 1000, address: Boolean = true): String {
        val phone = Screens.signIn()
        if (address) Screens.call("address/add", "consignee" to "张三", "mobile" to phone, "area_id" to 110101, "detail" to "长安街1号")
        Screens.setPayPassword(phone)
        if (apples > 0) backend.admin("apples", mapOf("mobile" to phone, "number" to "$apples"))
        return phone
    }

    private fun user(phone: String) = JSONObject(backend.admin("user", mapOf("mobile" to phone))).getJSONObject("retval")

    /**
     * Fills the last PassWordEditTextView in depth-first order once the password prompt is
     * visible, then confirms.
     */
    private fun enterPassword(activity: Activity, password: String) {
        waitFor("password dialog") { sees(activity, "请输入交易密码") }
        Screens.views(activity.window.decorView).filterIsInstance<PassWordEditTextView>().last().setText(password)
        tap(activity, "确定")
    }

    private fun tapRow(activity: Activity, rvId: Int, position: Int) {
        val rv = activity.findViewById<RecyclerView>(rvId)
        // measure(0, 0) passes unspecified specs, and layout then gives the list 1080×1920. This
        // creates a view holder for a visible position; `!!` fails for one outside that area.
        rv.measure(0, 0); rv.layout(0, 0, 1080, 1920)
        rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        Screens.settle()
    }

    /** Places an exchange order for goods 102 as the signed-in user; pays (and ships) it if asked. Returns its id. */
    private fun order(phone: String, pay: Boolean = false, ship: Boolean = false): Int {
        val addressId = (Screens.call("address/index") as JSONArray).getJSONObject(0).getInt("address_id")
        val sn = Screens.call("exchangeOrder/confirm", "address_id" to addressId, "remark" to "", "goods_id" to 102, "spec" to "0", "quantity" to 1, "type" to 1) as String
        if (pay) Screens.call("exchangeOrder/toPayment", "type" to "balance", "order_sn" to sn, "trans_password" to "123456")
        if (ship) backend.admin("exchange/ship", mapOf("order_sn" to sn, "express_name" to "顺丰速运", "express_no" to "SF1001"))
        // The confirm call returns only the order_sn, so the order_id is looked up in the admin
        // order list.
        return status(phone, sn).getInt("order_id")
    }

    private fun orders(phone: String) = JSONObject(backend.admin("orders", mapOf("mobile" to phone))).getJSONArray("retval")

    /**
     * Fetches the order list once for its length and again for each element, one admin call each.
     * first throws if no order has this sn.
     */
    private fun status(phone: String, sn: String): JSONObject =
        (0 until orders(phone).length()).map { orders(phone).getJSONObject(it) }.first { it.getString("order_sn") == sn }

    private fun statusOf(phone: String, id: Int): JSONObject =
        (0 until orders(phone).length()).map { orders(phone).getJSONObject(it) }.first { it.getInt("order_id") == id }

    /** What tab [i] of the exchange orders screen shows. */
    private fun tab(orders: OrderConvertActivity, i: Int): View =
        (orders.findViewById<ViewPager>(R.id.orderViewPager).adapter as FragmentPagerAdapter).getItem(i).requireView()

    /**
     * Unlike Screens.texts, this keeps empty texts and covers only that tab's fragment.
     */
    private fun tabTexts(orders: OrderConvertActivity, i: Int) =
        Screens.views(tab(orders, i)).filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }

    /**
     * Clicks the matching TextView itself rather than its nearest clickable parent. last throws if
     * no shown view has exactly this text.
     */
    private fun tapIn(root: View, text: String) {
        Screens.views(root).last { it is TextView && it.isShown && it.text.toString() == text }.performClick()
        Screens.settle()
    }

    /**
     * The order is chosen by the "order_id" extra. The screen counts as ready once detailBean is
     * filled, not when a given text appears.
     */
    private fun details(id: Int) = open(OrderDetailsConvertActivity::class.java, Bundle().apply { putInt("order_id", id) })
        .also { d -> waitFor("details") { d.detailBean != null } }

    @Test
    fun j39BrowseExchangeGoodsAndJ40OpenOne() {
        Screens.signIn()
        val zone = open(ExchangeZoneActivity::class.java)
        waitFor("goods") { sees(zone, "保温杯") }
        assertTrue(sees(zone, "竹纤维毛巾"))
        // Position 0 of the zone list is the 保温杯 goods that the details screen must then show.
        tapRow(zone, R.id.commonRv, 0)
        val details = next(zone) as ExchangeDetailsActivity
        waitFor("details") { sees(details, "已售出12个") }
        assertTrue(sees(details, "保温杯"))
        tap(details, "购物车")
        assertTrue(sees(details, "该功能正在开发..."))
    }

    @Test
    fun j41RedeemGoodsAndPayInApples() {
        val phone = buyer()
        Screens.call("address/add", "consignee" to "李四", "mobile" to phone, "area_id" to 110101, "detail" to "王府井1号") // the newest is the default
        val details = open(ExchangeDetailsActivity::class.java, Bundle().apply { putInt("goods_id", 102) })
        waitFor("details") { sees(details, "竹纤维毛巾") }
        tap(details, "立即兑换")
        tap(details, R.id.addCartLayout)
        val confirm = next(details) as ConfirmConvertOrderActivity
        // The default address is 李四's, the newest. Picking 张三 must replace it on the screen and
        // end up as the order's consignee.
        assertTrue(sees(confirm, "80.0苹果+￥0.0"))
        assertTrue(sees(confirm, "李四"))
        Screens.pickAddress(confirm, "张三")
        waitFor("picked address") { sees(confirm, "张三") && !sees(confirm, "李四") }
        tap(confirm, "立即支付")
        enterPassword(confirm, "123456")
        waitFor("paid") { confirm.isFinishing }
        val done = next(confirm) as ConfirmConvertOrderPaySuccessActivity
        assertTrue(sees(done, "你可以在「我的-兑换订单」查看订单"))
        // 1000 seeded minus 80 apples for goods 102 leaves 920.
        assertEquals(920, user(phone).getInt("fruit"))
        assertEquals("张三", orders(phone).getJSONObject(0).getString("consignee"))
    }

    @Test
    fun j41RedeemingIsRefusedWithoutEnoughApplesAndAWrongPasswordAsksAgain() {
        val phone = buyer(apples = 50)
        val details = open(ExchangeDetailsActivity::class.java, Bundle().apply { putInt("goods_id", 102) })
        waitFor("details") { sees(details, "竹纤维毛巾") }
        tap(details, "立即兑换")
        tap(details, R.id.addCartLayout)
        val confirm = next(details) as ConfirmConvertOrderActivity
        assertTrue(sees(confirm, "80.0苹果"))
        tap(confirm, "立即支付")
        // A wrong password first brings up the retry dialog. The correct one then reaches the
        // apple check: 50 is below 80, so the order stays "wait" and the 50 apples remain.
        enterPassword(confirm, "654321")
        waitFor("wrong password dialog") { sees(confirm, "支付密码错误，请重试") }
        tap(confirm, "重试")
        enterPassword(confirm, "123456")
        waitFor("refusal") { Screens.toast() == "苹果数量不足" }
        assertEquals("wait", orders(phone).getJSONObject(0).getString("status"))
        assertEquals(50, user(phone).getInt("fruit"))
    }

    @Test
    fun j41WithoutAnAddressNoOrderIsPlaced() {
        val phone = buyer(address = false)
        val details = open(ExchangeDetailsActivity::class.java, Bundle().apply { putInt("goods_id", 101) })
        waitFor("details") { sees(details, "保温杯") }
        tap(details, "请选择规格")
        tap(details, R.id.addCartLayout)
        val confirm = next(details) as ConfirmConvertOrderActivity
        // With no address, the confirm screen offers to add one, and pay is refused before any
        // order reaches the backend.
        assertTrue(sees(confirm, "+ 添加收货地址"))
        tap(confirm, "立即支付")
        assertEquals("请添加收货地址", Screens.toast())
        assertEquals(0, orders(phone).length())
    }

    @Test
    fun j42ExchangeOrdersByStatus() {
        val phone = buyer()
        // One unpaid and one paid order. Tab 0 lists both, tab 1 only the unpaid one with its pay
        // button, tab 2 the paid one awaiting shipping, and tab 3 is empty.
        order(phone)
        order(phone, pay = true)
        val list = open(OrderConvertActivity::class.java)
        waitFor("orders") { tabTexts(list, 0).count { it.startsWith("订单编号：") } == 2 }
        assertTrue(tabTexts(list, 1).contains("付款"))
        assertEquals(1, tabTexts(list, 1).count { it.startsWith("订单编号：") })
        assertTrue(tabTexts(list, 2).contains("待发货"))
        assertTrue(Screens.views(tab(list, 3)).any { it is TextView && it.isShown && it.text == "暂无订单~" })
    }

    @Test
    fun j43ExchangeOrderDetails() {
        val phone = buyer()
        // A shipped order, so the details show the admin call's express number SF1001.
        val id = order(phone, pay = true, ship = true)
        val d = details(id)
        assertTrue(sees(d, "您的包裹正在运输中"))
        assertTrue(sees(d, "快递单号：SF1001"))
        assertTrue(sees(d, "竹纤维毛巾"))
        tap(d, R.id.orderDetailsOrderNoCopy)
        assertEquals("复制成功", Screens.toast())
    }

    @Test
    fun j44PayAnUnpaidExchangeOrderFromTheList() {
        val phone = buyer()
        val id = order(phone)
        val list = open(OrderConvertActivity::class.java)
        waitFor("orders") { tabTexts(list, 0).contains("付款") }
        tapIn(tab(list, 0), "付款")
        tap(list, "确认支付")
        enterPassword(list, "123456")
        waitFor("paid") { sees(list, "订单支付成功！") }
        // 1000 minus 80 leaves 920 after paying from the list.
        assertEquals("paymented", statusOf(phone, id).getString("status"))
        assertEquals(920, user(phone).getInt("fruit"))
        waitFor("wait tab emptied") { !tabTexts(list, 1).contains("付款") }
        // the rows that counted down its payment time show it paid or are gone: their counts cancel nothing
        Screens.later(1_801_000)
        Screens.settle(1000)
        assertEquals("paymented", statusOf(phone, id).getString("status"))
        assertEquals(920, user(phone).getInt("fruit"))
    }

    @Test
    fun j45CancelAnExchangeOrderWithAReason() {
        val phone = buyer()
        val id = order(phone)
        val d = details(id)
        tap(d, "取消订单")
        tap(d, "确定")
        // Confirming with no reason chosen is refused. After a reason is picked, the order becomes
        // "cancel" and the screen shows it closed.
        assertEquals("请选择取消原因", Screens.toast())
        tap(d, "暂时不需要了")
        Thread.sleep(550)
        tap(d, "确定")
        waitFor("cancelled") { sees(d, "交易关闭") }
        assertEquals("cancel", statusOf(phone, id).getString("status"))
    }

    @Test
    fun j46ConfirmReceiptOfAShippedExchangeOrder() {
        val phone = buyer()
        val id = order(phone, pay = true, ship = true)
        // The "orderType" extra 3 opens the list on tab 3, where the shipped order offers receipt
        // confirmation.
        val list = open(OrderConvertActivity::class.java, Bundle().apply { putInt("orderType", 3) })
        waitFor("orders") { tabTexts(list, 3).contains("确认收货") }
        tapIn(tab(list, 3), "确认收货")
        tap(list, "确定")
        waitFor("confirmed") { statusOf(phone, id).getString("status") == "finished" }
        waitFor("row left the shipped tab") { !tabTexts(list, 3).contains("确认收货") }
        // The finished order leaves tab 3 but stays in tab 0 with the success label.
        assertTrue(tabTexts(list, 0).contains("交易成功"))
    }

    @Test
    fun j47DeleteAFinishedExchangeOrder() {
        val phone = buyer()
        val id = order(phone, pay = true, ship = true)
        // Confirms receipt through the API, so the details open on a finished order that offers
        // deletion.
        Screens.call("myExchangeOrder/confirm", "order_id" to id)
        val d = details(id)
        assertTrue(sees(d, "交易成功"))
        tap(d, "删除订单")
        tap(d, "确定")
        waitFor("deleted") { d.isFinishing }
        // The backend keeps the order and flags it deleted, so statusOf still finds it.
        assertTrue(statusOf(phone, id).getBoolean("deleted"))
    }
}
