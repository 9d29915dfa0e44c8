/*
 * Robolectric tests for after-sale flows: applying for a refund or a return from order details,
 * the after-sale list, the details screen in each status, and entering a return courier number.
 * Fixtures are built through the backend rather than the UI: shippedOrder adds an address,
 * confirms an order, sets a pay password, funds the balance, pays and ships it through an admin
 * call, then finds the order id by its order number. refund files a request on such an order
 * through the API, and refunds reads all requests from the backend and keeps those on this user's
 * orders. Each test signs out, then signs in a fresh account whose number the helpers read from
 * phone.
 */
package com.mibebex.newretail.order

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.TextView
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
import com.mibebex.newretail.Screens.type
import com.mibebex.newretail.Screens.waitFor
import org.json.JSONArray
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

/** J35–J38: apply for a refund or a return, the after-sale list, its details, the return courier number. */
@RunWith(RobolectricTestRunner::class)
class AfterSaleJobsTest {

    /**
     * Set before each test and read by shippedOrder and refunds to pick this account's orders.
     */
    private var phone = ""

    @Before
    fun signedIn() {
        Screens.signOut()
        phone = Screens.signIn()
    }


    /** A shipped order of one goods item (paid from balance); its order_id. */
    private fun shippedOrder(goodsId: Int = 2, quantity: Int = 2): Int {
        // An address is added on every call; the first entry from address/index is the one the
        // order uses.
        Screens.call("address/add", "consignee" to "王五", "mobile" to "13800000000", "area_id" to 110101, "detail" to "一号")
        val address = (Screens.call("address/index") as JSONArray).getJSONObject(0).getInt("address_id")
        // order/confirm answers with the order number as a string, which the payment and ship
        // calls use as order_sn.
        val sn = Screens.call("order/confirm", "address_id" to address, "goods_id" to goodsId, "spec" to 0, "quantity" to quantity, "type" to 1) as String
        Screens.setPayPassword(phone)
        backend.admin("balance", mapOf("mobile" to phone, "money" to "500"))
        // The order is paid from the balance of 500 credited just before, using the pay password.
        Screens.call("order/toPayment", "type" to "balance", "order_sn" to sn, "trans_password" to "123456")
        backend.admin("ship", mapOf("order_sn" to sn, "express_name" to "顺丰速运", "express_no" to "SF1001"))
        val orders = JSONObject(backend.admin("orders", mapOf("mobile" to phone))).getJSONArray("retval")
        // The admin order list is searched by order number; first throws if the new order is not
        // in it.
        return (0 until orders.length()).map { orders.getJSONObject(it) }.first { it.getString("order_sn") == sn }.getInt("order_id")
    }

    /**
     * Returns the id of the order's first goods line, which myOrder/refund takes as its id.
     */
    private fun goodsLineId(orderId: Int): Int =
        (Screens.call("myOrder/detail", "order_id" to orderId) as JSONObject).getJSONArray("goods_info").getJSONObject(0).getInt("id")

    /** An after-sale request made through the backend (type 1 refund only, 0 return and refund); its id. */
    private fun refund(type: Int, goodsId: Int = 2): Int {
        // The order holds one item, and the request asks for 1.00 with remark 坏了; the details test
        // looks for both.
        Screens.call("myOrder/refund", "id" to goodsLineId(shippedOrder(goodsId, 1)), "type" to type, "reason" to "其他",
            "money" to "1.00", "remark" to "坏了", "is_receive" to 1, "images_list" to "[]")
        // The list is oldest first, so the last entry is the request just filed.
        return refunds().last().getInt("id")
    }

    /** This user's after-sale requests as the backend holds them, oldest first. */
    private fun refunds(): List<JSONObject> {
        val orders = JSONObject(backend.admin("orders", mapOf("mobile" to phone))).getJSONArray("retval")
        // The ids of this user's orders, used to keep only their requests from the list of all
        // requests.
        val mine = (0 until orders.length()).map { orders.getJSONObject(it).getInt("order_id") }.toSet()
        val all = JSONObject(backend.admin("refunds", emptyMap())).getJSONArray("retval")
        return (0 until all.length()).map { all.getJSONObject(it) }.filter { it.getInt("order_id") in mine }
    }

    /**
     * first throws if no request has this id.
     */
    private fun refundStatus(id: Int) = refunds().first { it.getInt("id") == id }.getInt("status")

    /** Taps the view with [id] in the row that shows [text]. */
    private fun tapBeside(activity: Activity, text: String, id: Int) {
        // The last visible TextView with exactly this text is taken; the loop then climbs parents
        // until a container also holds the view with this id.
        var v = Screens.views(activity.window.decorView).last { it is TextView && it.isShown && it.text.toString() == text }
        while (v.findViewById<View>(id) == null) v = v.parent as View
        v.findViewById<View>(id).performClick()
        Screens.settle()
        Thread.sleep(600) // the app ignores a second tap within 500 ms
    }

    private fun applyScreen(saleType: String): ApplyRefundActivity {
        // The details screen gets a freshly shipped order of two items of goods 2 through the
        // order_id extra.
        val details = open(OrderDetailsActivity::class.java, Bundle().apply { putInt("order_id", shippedOrder()) })
        waitFor("details") { sees(details, "申请售后") }
        tap(details, "申请售后")
        val selType = next(details) as ApplyRefundSelTypeActivity
        // The type chooser lists the order's goods before a type is picked.
        assertTrue(sees(selType, "有机小番茄"))
        tap(selType, saleType)
        return next(selType) as ApplyRefundActivity
    }

    /** Picks [file] in the photo picker the screen opens (PictureSelector hands its result to the app's listener). */
    private fun pickPhoto(screen: ApplyRefundActivity, file: File) {
        // Every permission in Common.permissions is granted before the add button is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*Common.permissions)
        // The add button is looked up only inside the photo list, taking the first shown one.
        screen.findViewById<View>(R.id.refundDescRv).let { rv -> Screens.views(rv).first { it.id == R.id.addIv && it.isShown }.performClick() }
        Screens.settle()
        Screens.pickerReady()
        tap(screen, "从相册选择")
        val media = LocalMedia().apply { path = file.path; realPath = file.path; mimeType = "image/png" }
        // The listener receives the file as a PNG, the same way a finished pick would hand it
        // over.
        SelectorProviders.getInstance().selectorConfig.onResultCallListener.onResult(arrayListOf(media))
        Screens.settle()
    }

    @Test
    fun j35ApplyForARefundWithAPhoto() {
        val screen = applyScreen("我要退款（无需退货）")
        assertTrue(sees(screen, "申请退款") && !sees(screen, "货物状态"))
        // The amount field is prefilled with 25.6; 12.8 is typed below as a smaller partial
        // amount.
        assertEquals("25.6", screen.findViewById<TextView>(R.id.refundAmountEdit).text.toString())
        tapBeside(screen, "商品少件/破损/污渍等", R.id.itemRefundCheck)
        type(screen, R.id.refundAmountEdit, "12.8")
        type(screen, R.id.refundDesc, "少了一盒")
        val photo = File(screen.cacheDir, "evidence.png").apply {
            // An 8 by 8 bitmap is compressed to PNG so the upload sends a real image.
            outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        pickPhoto(screen, photo)
        assertEquals(listOf(photo.path), screen.localMediaList.map { it.realPath })
        tap(screen, "提交")
        // The wait is raised to 20 seconds because submitting also uploads the photo.
        waitFor("submitted", 20000) { screen.isFinishing }
        // Submitting opens the result screen and returns RESULT_OK to the screen that started this
        // one.
        assertTrue(next(screen) is ApplyRefundSubmitActivity)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val refund = refunds().single()
        assertEquals(1, refund.getInt("type"))
        // The typed 12.8 is stored with two decimals.
        assertEquals("12.80", refund.getString("money"))
        val detail = (Screens.call("myOrder/refundDetail", "id" to refund.getInt("id")) as JSONObject).getJSONObject("refund")
        assertEquals("商品少件/破损/污渍等", detail.getString("content"))
        assertEquals("少了一盒", detail.getString("remark"))
        assertEquals(1, detail.getJSONArray("images").length())
    }

    @Test
    fun j35AReturnAsksForTheGoodsStateAndRefusesTooMuchMoney() {
        val screen = applyScreen("我要退货退款")
        assertTrue(sees(screen, "申请退货退款") && sees(screen, "货物状态"))
        tapBeside(screen, "已收到货", R.id.itemRefundCheck)
        // An empty amount is refused first, then an amount above the 25.6 in the field is refused
        // before anything reaches the backend.
        type(screen, R.id.refundAmountEdit, "")
        tap(screen, "提交")
        assertEquals("请输入退款金额", Screens.toast())
        Thread.sleep(600)
        type(screen, R.id.refundAmountEdit, "30")
        tap(screen, "提交")
        assertEquals("退款金额不能大于商品金额", Screens.toast())
        assertTrue(refunds().isEmpty())
        Thread.sleep(600)
        type(screen, R.id.refundAmountEdit, "25.6")
        tap(screen, "提交")
        waitFor("submitted") { screen.isFinishing }
        val refund = refunds().single()
        assertEquals(0, refund.getInt("type"))
        // No reason row is tapped in this test, yet the stored content is this text.
        assertEquals("多拍/拍错/不想要了", (Screens.call("myOrder/refundDetail", "id" to refund.getInt("id")) as JSONObject)
            .getJSONObject("refund").getString("content"))
    }

    @Test
    fun j36TheAfterSaleList() {
        // The empty-state text shows before any request exists for this account.
        val empty = open(AfterSaleActivity::class.java)
        waitFor("empty list") { sees(empty, "暂无售后订单~") }
        // A return on goods 3 and a refund on goods 1 are filed, and only the return is agreed, so
        // the list shows rows in two different states.
        val returning = refund(0, 3)
        refund(1, 1)
        backend.admin("refund/agree", mapOf("id" to returning.toString()))
        val list = open(AfterSaleActivity::class.java)
        waitFor("rows") { sees(list, "不粘锅炒锅") && sees(list, "烟台红富士苹果") }
        assertTrue(sees(list, "商家已同意退货") && sees(list, "退款申请中") && sees(list, "填写单号"))
        // The details that open show the pending refund for 烟台红富士苹果.
        tap(list, "查看详情")
        val details = next(list) as AfterSaleDetailsActivity
        waitFor("details") { sees(details, "退款申请中，等待商家同意") }
        assertTrue(sees(details, "烟台红富士苹果"))
    }

    @Test
    fun j37AfterSaleDetailsInEachStatus() {
        // A new details screen is opened for each status, since each check needs the state as
        // loaded when the screen opens.
        fun details(id: Int) = open(AfterSaleDetailsActivity::class.java, Bundle().apply { putInt("refundId", id) })
        val returnId = refund(0)
        val applied = details(returnId)
        waitFor("12") { sees(applied, "退款申请中，等待商家同意") }
        assertTrue(sees(applied, "￥1.00") && sees(applied, "坏了"))

        backend.admin("refund/agree", mapOf("id" to returnId.toString()))
        val agreed = details(returnId)
        waitFor("13") { sees(agreed, "商家已同意退货申请") }
        // Once the return is agreed, the details show the address to send the goods to.
        assertTrue(sees(agreed, "收件人：李老板 13900000002"))
        assertTrue(sees(agreed, "请退货并填写快递单号"))

        // The courier info is set through the user API, and the reopened screen then shows it in
        // the returning state.
        Screens.call("myOrder/setLogistics", "id" to returnId, "logistics_name" to "中通", "logistics_no" to "ZT9")
        val returning = details(returnId)
        waitFor("15") { sees(returning, "退货中") }
        assertTrue(sees(returning, "快递信息：中通 ZT9"))

        backend.admin("refund/finish", mapOf("id" to returnId.toString()))
        val done = details(returnId)
        waitFor("16") { sees(done, "退款成功") }

        val refusedId = refund(1, 1)
        // The refusal reason given by the admin call is shown on the failed request's details.
        backend.admin("refund/refuse", mapOf("id" to refusedId.toString(), "reason" to "商品已使用"))
        val refused = details(refusedId)
        waitFor("14") { sees(refused, "退款失败") }
        assertTrue(sees(refused, "商品已使用"))
    }

    @Test
    fun j38EnterTheReturnCourierNumberInTheList() {
        val id = refund(0)
        backend.admin("refund/agree", mapOf("id" to id.toString()))
        val list = open(AfterSaleActivity::class.java)
        waitFor("row") { sees(list, "填写单号") }
        tap(list, "填写单号")
        waitFor("dialog") { sees(list, "填写快递单号") }
        // The dialog checks the courier name first, then the number, before saving.
        tap(list, R.id.courierNoLayout)
        assertEquals("请输入快递名称", Screens.toast())
        type(list, R.id.courierNoName, "顺丰速运")
        Thread.sleep(600)
        tap(list, R.id.courierNoLayout)
        assertEquals("请输入快递单号", Screens.toast())
        type(list, R.id.courierNoNumber, "SF2002")
        Thread.sleep(600)
        tap(list, R.id.courierNoLayout)
        waitFor("row updated") { sees(list, "退货中") }
        assertFalse(sees(list, "填写单号"))
        // Saving from the list moves the request to backend status 15, the same status the
        // details-screen test checks.
        assertEquals(15, refundStatus(id))
    }

    @Test
    fun j38EnterTheReturnCourierNumberInTheDetails() {
        val id = refund(0)
        backend.admin("refund/agree", mapOf("id" to id.toString()))
        val details = open(AfterSaleDetailsActivity::class.java, Bundle().apply { putInt("refundId", id) })
        waitFor("13") { sees(details, "商家已同意退货申请") }
        tap(details, R.id.afterSaleExpressNo)
        waitFor("dialog") { sees(details, "填写快递单号") }
        type(details, R.id.courierNoName, "圆通")
        type(details, R.id.courierNoNumber, "YT3")
        tap(details, R.id.courierNoLayout)
        // After saving, the details screen reloads and shows the courier line.
        waitFor("reloaded") { sees(details, "快递信息：圆通 YT3") }
        assertEquals(15, refundStatus(id))
    }
}
