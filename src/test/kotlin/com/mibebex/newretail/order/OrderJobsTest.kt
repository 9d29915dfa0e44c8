/*
 * Drives the order screens end to end under Robolectric, checking both what each screen shows and
 * what the backend recorded. Every test signs in first, seeds state through Screens.call and
 * backend.admin, opens activities and then reads the results back. order builds an order at a
 * chosen stage, and orders and status read orders back from the admin list. confirmScreen opens
 * ConfirmOrderActivity with the extras the cart path passes. The tab helpers find one
 * OrderFragment by its private type field and read or tap only the visible texts inside it.
 */
package com.mibebex.newretail.order

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.gartetix.lib_base.bean.OrderIndexBean
import com.google.gson.Gson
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
import com.mibebex.newretail.order.fragment.OrderFragment
import com.mibebex.newretail.mine.activity.UpdatePayPasswordActivity
import com.mibebex.newretail.wxapi.WXPayEntryActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/** J24–J34: confirm and pay an order, the pay-success screen, my orders and their details. */
@RunWith(RobolectricTestRunner::class)
class OrderJobsTest {

    /**
     * Mobile number of the user signed in by signedIn; every backend.admin helper below keys on
     * it, so it must be set before any of them runs.
     */
    private var phone = ""

    @Before
    fun signedIn() {
        // Signing out first means signIn always starts from a signed-out state, whatever the
        // previous test left behind.
        Screens.signOut()
        phone = Screens.signIn()
    }


    /**
     * The default 123456 is the password every test later types into the pay dialog, so changing
     * it here means changing those calls too.
     */
    private fun setPayPassword(password: String = "123456") = Screens.setPayPassword(phone, password)

    /**
     * Adds money, 500 by default, to this user's balance; j25 and j32 compute their expected
     * balances from that 500.
     */
    private fun credit(money: String = "500") = backend.admin("balance", mapOf("mobile" to phone, "money" to money))

    private fun balance(): Double =
        JSONObject(backend.admin("user", mapOf("mobile" to phone))).getJSONObject("retval").getString("balance").toDouble()

    /**
     * The id is found by matching the consignee in address/index, because the add call's result is
     * not used; if two addresses share a name, first returns whichever one the index lists first.
     */
    private fun addAddress(name: String): Int {
        Screens.call("address/add", "consignee" to name, "mobile" to "13800000000", "area_id" to 110101, "detail" to "$name 家")
        val all = Screens.call("address/index") as JSONArray
        return (0 until all.length()).map { all.getJSONObject(it) }.first { it.getString("consignee") == name }.getInt("address_id")
    }

    /** An order placed (and paid, shipped, finished as asked) through the backend; its order_id. */
    private fun order(goodsId: Int = 2, until: String = "wait"): Int {
        // Any until other than "wait" pays by balance, setting password 123456 and crediting 500
        // on each call; "shipped" and "finished" also ship through the admin with express number
        // SF1001, and "finished" then confirms receipt as the user. For example, order(3,
        // "shipped") gives a paid, shipped order for 王五 that j30 expects to see in the details.
        val address = addAddress("王五")
        // order/confirm returns the order_sn string, while myOrder/confirm and the screens need
        // order_id, so the id is found below by matching this sn in the admin list.
        val sn = Screens.call("order/confirm", "address_id" to address, "goods_id" to goodsId, "spec" to 0, "quantity" to 1, "type" to 1) as String
        if (until != "wait") {
            setPayPassword()
            credit()
            Screens.call("order/toPayment", "type" to "balance", "order_sn" to sn, "trans_password" to "123456")
        }
        if (until == "shipped" || until == "finished") backend.admin("ship", mapOf("order_sn" to sn, "express_name" to "顺丰速运", "express_no" to "SF1001"))
        val id = orders().first { it.getString("order_sn") == sn }.getInt("order_id")
        // Confirming receipt needs a shipped order, which the branch above has already produced
        // whenever until is "finished".
        if (until == "finished") Screens.call("myOrder/confirm", "order_id" to id)
        return id
    }

    /**
     * Every order of this user as the admin lists it, including rows flagged deleted, so tests can
     * check outcomes the screens no longer show.
     */
    private fun orders(): List<JSONObject> {
        val all = JSONObject(backend.admin("orders", mapOf("mobile" to phone))).getJSONArray("retval")
        return (0 until all.length()).map { all.getJSONObject(it) }
    }

    /**
     * The deleted flag wins over status, so j34 reads "deleted" whatever status the row had; first
     * throws if no order has that id.
     */
    private fun status(orderId: Int) = orders().first { it.getInt("order_id") == orderId }.let {
        if (it.getBoolean("deleted")) "deleted" else it.getString("status")
    }

    /** The confirm screen as the cart opens it, for the goods put in the cart. */
    private fun confirmScreen(goodsId: Int = 2): ConfirmOrderActivity {
        // Puts one unit of spec 0 in the cart, then takes the cart_id of the first goods in the
        // first store group, so this goods must sit at the front of the cart.
        Screens.call("cart/batchAdd", "goods" to """[{"goods_id":$goodsId,"spec_idx":"0","quantity":1}]""")
        val cartId = (Screens.call("cart/index", "page" to 1) as JSONObject).getJSONArray("goods")
            .getJSONObject(0).getJSONArray("goods").getJSONObject(0).getInt("cart_id")
        val ids = "[$cartId]"
        // The preview JSON from order/index is turned by Gson into OrderIndexBean, which the
        // activity reads as orderIndex; confirmType 0 marks the cart path, while the buy-now test
        // in StoreJobsTest expects 1.
        val preview = Screens.call("order/index", "data" to ids, "type" to 0).toString()
        val extras = Bundle().apply {
            putSerializable("orderIndex", Gson().fromJson(preview, OrderIndexBean::class.java))
            putString("cartIds", ids)
            putInt("confirmType", 0)
        }
        return open(ConfirmOrderActivity::class.java, extras)
    }

    private fun enterPayPassword(activity: Activity, password: String) {
        // Typing before the dialog exists would find no trans_password field, so the dialog title
        // is awaited first.
        waitFor("password dialog") { sees(activity, "请输入交易密码") }
        type(activity, R.id.trans_password, password)
        tap(activity, R.id.confirmOrderConfirmPw)
    }

    private fun pause() = Thread.sleep(600) // the app ignores a second tap within 500 ms

    /**
     * Reads OrderFragment's private type field through reflection; the tests use all, wait,
     * paymented, shipped and finished. first throws if no fragment has that type, and requireView
     * throws if its view is not created yet.
     */
    private fun orderTab(activity: OrderActivity, type: String): View =
        activity.supportFragmentManager.fragments.filterIsInstance<OrderFragment>().first {
            OrderFragment::class.java.getDeclaredField("type").apply { isAccessible = true }.get(it) == type
        }.requireView()

    /**
     * Only shown, non-empty TextViews count, so texts in hidden tabs or gone views are never
     * matched.
     */
    private fun textsIn(root: View): List<String> = Screens.views(root)
        .filter { it is TextView && it.isShown && it.text.isNotEmpty() }.map { (it as TextView).text.toString() }

    private fun tapIn(root: View, text: String) {
        // Takes the last visible TextView with exactly this text and climbs to its nearest
        // clickable ancestor, because the text itself may not carry the listener. If no ancestor
        // is clickable, the TextView itself is clicked; settle then lets the app react.
        val view = Screens.views(root).last { it is TextView && it.isShown && it.text.toString() == text }
        var v: View? = view
        while (v != null && !v.isClickable) v = v.parent as? View
        (v ?: view).performClick()
        Screens.settle()
    }

    @Test
    fun j24ReviewTheOrderAndPickAnotherAddress() {
        addAddress("李四")
        addAddress("张三") // the newest address is the default
        val confirm = confirmScreen()
        waitFor("preview") { sees(confirm, "张三") }
        assertTrue(sees(confirm, "有机小番茄") && sees(confirm, "鲜果小铺"))
        assertTrue(sees(confirm, "运费￥8") && sees(confirm, "共1件商品"))
        type(confirm, R.id.itemConfirmOrderStoreRemarks, "请尽快发货")
        Screens.pickAddress(confirm, "李四")
        waitFor("picked address") { sees(confirm, "李四") && !sees(confirm, "张三") }
        // the reloaded summary carries no remark: the box shows the group's own, not text the order would not send
        assertEquals("", confirm.findViewById<TextView>(R.id.itemConfirmOrderStoreRemarks).text.toString())
    }

    @Test
    fun j25PlaceTheOrderAndPayFromBalance() {
        val address = addAddress("张三")
        setPayPassword()
        credit()
        val confirm = confirmScreen()
        waitFor("preview") { sees(confirm, "张三") }
        type(confirm, R.id.itemConfirmOrderStoreRemarks, "请尽快发货")
        tap(confirm, "立即支付")
        enterPayPassword(confirm, "123456")
        waitFor("paid") { confirm.isFinishing }
        assertTrue(next(confirm) is ConfirmOrderPaySuccessActivity)
        val placed = orders().single()
        assertEquals("paymented", placed.getString("status"))
        // Worked figure: 500 credited minus 12.80 for the goods and 8.00 freight leaves 479.20.
        assertEquals(479.2, balance(), 0.001) // 12.80 and 8.00 freight
        val detail = Screens.call("myOrder/detail", "order_id" to placed.getInt("order_id")) as JSONObject
        assertEquals("请尽快发货", detail.getJSONObject("order_info").getString("remark"))
        // Paying from the cart also empties it, so the cart count drops to 0.
        assertEquals(0, (Screens.call("cart/index", "page" to 1) as JSONObject).getInt("count"))
        assertTrue(address > 0)
    }

    @Test
    fun j25AWrongPasswordGivesTheDialogAndRetryingPaysTheSameOrder() {
        addAddress("张三")
        setPayPassword()
        credit()
        val confirm = confirmScreen()
        waitFor("preview") { sees(confirm, "张三") }
        tap(confirm, "立即支付")
        enterPayPassword(confirm, "111111")
        waitFor("wrong-password dialog") { sees(confirm, "支付密码错误，请重试") }
        // A wrong password leaves exactly one unpaid order; the retry must pay that same order
        // rather than place a second one, hence a size of 1 afterwards.
        assertEquals("wait", orders().single().getString("status"))
        tap(confirm, "重试")
        enterPayPassword(confirm, "123456")
        waitFor("paid") { confirm.isFinishing }
        assertEquals(1, orders().size)
        assertEquals("paymented", orders().single().getString("status"))
    }

    @Test
    fun j25RefusalsBeforeAndAtPayment() {
        // no address: the prompt shows and nothing is ordered
        val confirm = confirmScreen()
        waitFor("preview") { sees(confirm, "+ 添加收货地址") }
        tap(confirm, "立即支付")
        // Without an address the tap only raises a toast, and no order exists afterwards.
        assertEquals("请添加收货地址", Screens.toast())
        assertTrue(orders().isEmpty())

        // no pay password yet: the dialog leads to setting one
        addAddress("张三")
        val again = confirmScreen(1)
        waitFor("preview") { sees(again, "张三") }
        tap(again, "立即支付")
        waitFor("no-password dialog") { sees(again, "您还未设置支付密码") }
        tap(again, "去设置")
        // With no pay password set, the dialog's 去设置 button leads to UpdatePayPasswordActivity.
        assertTrue(next(again) is UpdatePayPasswordActivity)

        // too little balance: the order stays unpaid
        setPayPassword()
        // The last tap on this screen was moments ago, so the wait lets the next tap get past the
        // app's 500 ms guard.
        pause()
        tap(again, "立即支付")
        enterPayPassword(again, "123456")
        // This test never calls credit, so the payment is refused with 余额不足; the screen stays open
        // and every order remains wait.
        waitFor("refusal") { Screens.toast() == "余额不足" }
        assertFalse(again.isFinishing)
        assertTrue(orders().all { it.getString("status") == "wait" })
    }

    @Test
    fun j26WechatPayThroughItsStandInLeavesTheOrderUnpaid() {
        addAddress("张三")
        val confirm = confirmScreen()
        waitFor("preview") { sees(confirm, "张三") }
        tap(confirm, R.id.confirmOrderWechatPayCheck)
        tap(confirm, "立即支付")
        // next would find nothing until the start of the entry activity has been recorded.
        waitFor("WeChat started") { shadowOf(confirm).peekNextStartedActivity() != null }
        val wechat = next(confirm) as WXPayEntryActivity
        // With the SDK fields at the values this test runs under, the entry activity finishes at
        // once and the app shows 取消支付, leaving the order unpaid.
        assertTrue(wechat.isFinishing)
        assertEquals("取消支付", Screens.toast())
        assertFalse(confirm.isFinishing)
        assertEquals("wait", orders().single().getString("status"))
    }

    @Test
    fun j27AlipayThroughItsStandInLeavesTheOrderUnpaid() {
        addAddress("张三")
        val confirm = confirmScreen()
        waitFor("preview") { sees(confirm, "张三") }
        tap(confirm, R.id.confirmOrderAliPayCheck)
        tap(confirm, "立即支付")
        waitFor("Alipay answer") { Screens.toast() == "取消支付" }
        assertFalse(confirm.isFinishing)
        assertEquals("wait", orders().single().getString("status"))
    }

    @Test
    fun j26j27APaidAnswerFromEitherSdkOpensThePaySuccessScreen() {
        addAddress("张三")
        // Both SDK fields are static, so finally puts them back to "6001" and -2 even when an
        // assertion fails; otherwise later tests in the same run would inherit these answers.
        try {
            com.alipay.sdk.app.PayTask.simulatedResultStatus = "9000"
            com.tencent.mm.opensdk.openapi.WXAPIFactory.simulatedErrCode = 0
            val alipay = confirmScreen()
            waitFor("preview") { sees(alipay, "张三") }
            tap(alipay, R.id.confirmOrderAliPayCheck)
            tap(alipay, "立即支付")
            waitFor("paid") { alipay.isFinishing }
            assertTrue(next(alipay) is ConfirmOrderPaySuccessActivity)

            val wechat = confirmScreen(1)
            waitFor("preview") { sees(wechat, "张三") }
            tap(wechat, R.id.confirmOrderWechatPayCheck)
            tap(wechat, "立即支付")
            waitFor("WeChat started") { shadowOf(wechat).peekNextStartedActivity() != null }
            // next launches the recorded entry activity, and only after that is the confirm screen
            // awaited to finish.
            next(wechat)
            waitFor("paid") { wechat.isFinishing }
            assertTrue(next(wechat) is ConfirmOrderPaySuccessActivity)

            // an unpaid order paid later in the list: one success dialog, not one per tab
            val orders = open(OrderActivity::class.java, Bundle().apply { putInt("orderType", 1) })
            waitFor("orders") { textsIn(orderTab(orders, "wait")).contains("付款") }
            pause()
            tapIn(orderTab(orders, "wait"), "付款")
            waitFor("pay dialog") { sees(orders, "选择支付方式") }
            tap(orders, R.id.payOrderWechatPayCheck)
            pause()
            tap(orders, "确认支付")
            waitFor("WeChat started") { shadowOf(orders).peekNextStartedActivity() != null }
            next(orders)
            waitFor("paid") { sees(orders, "订单支付成功！") }
            // Counting across the whole activity catches a success dialog shown by more than one
            // tab fragment.
            assertEquals(1, Screens.texts(orders).count { it == "订单支付成功！" })
        } finally {
            com.alipay.sdk.app.PayTask.simulatedResultStatus = "6001"
            com.tencent.mm.opensdk.openapi.WXAPIFactory.simulatedErrCode = -2
        }
    }

    @Test
    fun j28ThePaySuccessScreenLeadsToTheOrdersOrHome() {
        // Opened with no extras. 返回首页 starts MainActivity, while 查看订单 starts OrderActivity on tab
        // index 2 and finishes this screen.
        val success = open(ConfirmOrderPaySuccessActivity::class.java)
        assertTrue(sees(success, "支付成功"))
        tap(success, "返回首页")
        assertTrue(next(success) is MainActivity)
        tap(success, "查看订单")
        val orders = next(success) as OrderActivity
        assertTrue(success.isFinishing)
        assertEquals(2, orders.findViewById<com.flyco.tablayout.SlidingTabLayout>(R.id.orderTabLayout).currentTab)
    }

    @Test
    @Config(qualifiers = "h1600dp") // tall enough for the list to bind all three rows
    fun j29MyOrdersByStatus() {
        // Three orders at three stages, each for different goods, so each tab's expected goods
        // name is unique: goods 2 is unpaid, goods 1 paid, goods 3 shipped, and no order is
        // finished.
        order(2, "wait")
        order(1, "paymented")
        order(3, "shipped")
        val orders = open(OrderActivity::class.java)
        waitFor("orders") { textsIn(orderTab(orders, "all")).containsAll(listOf("有机小番茄", "烟台红富士苹果", "不粘锅炒锅")) }
        assertTrue(sees(orders, "我的订单"))
        val wait = textsIn(orderTab(orders, "wait"))
        assertTrue(wait.contains("有机小番茄") && wait.contains("付款") && wait.contains("取消订单") && !wait.contains("不粘锅炒锅"))
        val paid = textsIn(orderTab(orders, "paymented"))
        assertTrue(paid.contains("烟台红富士苹果") && paid.contains("待发货") && !paid.contains("付款"))
        val shipped = textsIn(orderTab(orders, "shipped"))
        assertTrue(shipped.contains("不粘锅炒锅") && shipped.contains("确认收货"))
        assertTrue(textsIn(orderTab(orders, "finished")).contains("暂无订单~"))

        // re-created by the system (a rotation), each tab still lists its own orders
        val again = Robolectric.buildActivity(OrderActivity::class.java).setup().recreate().get()
        waitFor("orders again") { textsIn(orderTab(again, "wait")).contains("有机小番茄") }
        assertFalse(textsIn(orderTab(again, "wait")).contains("不粘锅炒锅"))
    }

    @Test
    fun j30OrderDetails() {
        val id = order(3, "shipped")
        // The order_id extra selects the order; consignee 王五 and express number SF1001 come from
        // order().
        val details = open(OrderDetailsActivity::class.java, Bundle().apply { putInt("order_id", id) })
        waitFor("details") { sees(details, "不粘锅炒锅") }
        assertTrue(sees(details, "您的包裹正在运输中") && sees(details, "王五") && sees(details, "北京市 北京市 东城区"))
        assertTrue(sees(details, "快递单号：SF1001") && sees(details, "申请售后") && sees(details, "支付方式：余额支付"))
        tap(details, R.id.orderDetailsOrderNoCopy)
        assertEquals("复制成功", Screens.toast())
    }

    @Test
    fun j31PayAnUnpaidOrderLaterFromTheList() {
        val id = order(2, "wait")
        setPayPassword()
        credit()
        val orders = open(OrderActivity::class.java, Bundle().apply { putInt("orderType", 1) })
        waitFor("orders") { textsIn(orderTab(orders, "wait")).contains("有机小番茄") }
        tapIn(orderTab(orders, "wait"), "付款")
        waitFor("pay dialog") { sees(orders, "选择支付方式") }
        tap(orders, "确认支付")
        enterPayPassword(orders, "123456")
        waitFor("paid") { sees(orders, "订单支付成功！") }
        assertEquals("paymented", status(id))
        waitFor("list reloaded") { !textsIn(orderTab(orders, "wait")).contains("有机小番茄") }
        // the rows that counted down its payment time show it paid or are gone: their counts cancel nothing
        Screens.later(1_801_000)
        Screens.settle(1000)
        assertEquals("paymented", status(id))
    }

    @Test
    fun j31PayingLaterThroughAlipayOnTheDetailsLeavesItUnpaid() {
        val id = order(2, "wait")
        val details = open(OrderDetailsActivity::class.java, Bundle().apply { putInt("order_id", id) })
        waitFor("details") { sees(details, "等待付款") }
        tap(details, R.id.orderDetailsPay)
        waitFor("pay dialog") { sees(details, "选择支付方式") }
        tap(details, R.id.payOrderAliPayCheck)
        pause()
        tap(details, "确认支付")
        // With the Alipay field at the value restored by j26j27's finally block, paying from the
        // details screen shows 取消支付 and the order stays wait.
        waitFor("Alipay answer") { Screens.toast() == "取消支付" }
        assertEquals("wait", status(id))
    }

    @Test
    fun j32CancelAnOrderWithAReason() {
        // A paid order is used (500 credited, then charged), so cancelling it must refund the
        // balance.
        val id = order(1, "paymented")
        val details = open(OrderDetailsActivity::class.java, Bundle().apply { putInt("order_id", id) })
        waitFor("details") { sees(details, "等待商家发货") }
        tap(details, R.id.orderDetailsCancel)
        waitFor("reasons") { sees(details, "请选择取消订单原因") }
        // Confirming without a reason only raises a toast; after a reason is picked and the guard
        // wait passes, confirming closes the order.
        tap(details, R.id.cancelOrderDialogConfirm)
        assertEquals("请选择取消原因", Screens.toast())
        tap(details, "收货地址填错")
        pause()
        tap(details, R.id.cancelOrderDialogConfirm)
        waitFor("closed") { sees(details, "交易关闭") }
        assertEquals("cancel", status(id))
        assertEquals(500.0, balance(), 0.001) // the paid money went back to the balance
    }

    @Test
    fun j33ConfirmReceiptOfAShippedOrder() {
        val id = order(3, "shipped")
        val orders = open(OrderActivity::class.java, Bundle().apply { putInt("orderType", 3) })
        waitFor("orders") { textsIn(orderTab(orders, "shipped")).contains("不粘锅炒锅") }
        tapIn(orderTab(orders, "shipped"), "确认收货")
        // The dialog text contains a newline and is matched exactly.
        assertTrue(sees(orders, "请确保您的商品已收到~\n收货后不能退换"))
        tap(orders, "确定")
        // Once receipt is confirmed the shipped tab empties, and the all tab then shows 交易成功 for
        // the order.
        waitFor("received") { textsIn(orderTab(orders, "shipped")).contains("暂无订单~") }
        assertEquals("finished", status(id))
        assertTrue(textsIn(orderTab(orders, "all")).contains("交易成功"))
    }

    @Test
    fun j34DeleteAnOrder() {
        // A finished order is used, for which the all tab offers 删除订单.
        val id = order(3, "finished")
        val orders = open(OrderActivity::class.java)
        waitFor("orders") { textsIn(orderTab(orders, "all")).contains("不粘锅炒锅") }
        tapIn(orderTab(orders, "all"), "删除订单")
        assertTrue(sees(orders, "是否删除该订单？"))
        tap(orders, "确定")
        waitFor("row gone") { !textsIn(orderTab(orders, "all")).contains("不粘锅炒锅") }
        // The admin list still holds the row, now flagged deleted, which status maps to "deleted".
        assertEquals("deleted", status(id))
    }
}
