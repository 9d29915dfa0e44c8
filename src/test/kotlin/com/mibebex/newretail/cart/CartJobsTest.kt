/*
 * Robolectric tests of the cart tab in MainActivity, run against the backend stub. Each test signs
 * in a fresh user, fills the cart with cart/batchAdd, and opens the cart tab once the expected
 * rows are shown. Rows are found by goods name and tapped inside, and every tap inside a row waits
 * 600 ms. After each action the tests check the bottom bar's count and total, the dialogs or
 * toasts shown, and the cart as cart/index reports it. The goods ids, spec indexes and prices come
 * from the stub's catalogue.
 */
package com.mibebex.newretail.cart

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.gartetix.lib_base.bean.OrderIndexBean
import com.mibebex.newretail.MainActivity
import com.mibebex.newretail.R
import com.mibebex.newretail.Screens
import com.mibebex.newretail.Screens.next
import com.mibebex.newretail.Screens.open
import com.mibebex.newretail.Screens.sees
import com.mibebex.newretail.Screens.tap
import com.mibebex.newretail.Screens.waitFor
import com.mibebex.newretail.order.ConfirmOrderActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J18–J23: the cart tab — select, quantity, spec, delete, move to favourites, check out. */
@RunWith(RobolectricTestRunner::class)
class CartJobsTest {

    /**
     * Resets the signed-in user and event bus subscribers before each test, so carts of earlier
     * users are never shown.
     */
    @Before
    fun signedOut() = Screens.signOut()

    /**
     * batchAdd takes one form field holding a JSON array of lines. spec_idx is sent as a string
     * and quantity as a number.
     */
    private fun addToCart(goodsId: Int, spec: Int, quantity: Int = 1) {
        Screens.call("cart/batchAdd", "goods" to """[{"goods_id":$goodsId,"spec_idx":"$spec","quantity":$quantity}]""")
    }

    /** The signed-in user's cart lines as the backend holds them: goods_id → the line. */
    private fun cartLines(): Map<Int, JSONObject> {
        // Only page 1 of the cart is read. Lines arrive grouped by store, so the loop flattens
        // them, keyed by goods_id in the order they come.
        val stores = (Screens.call("cart/index", "page" to 1) as JSONObject).getJSONArray("goods")
        val out = linkedMapOf<Int, JSONObject>()
        for (i in 0 until stores.length()) {
            val goods = stores.getJSONObject(i).getJSONArray("goods")
            // If the same goods_id appears in two stores, the later line replaces the earlier one
            // in the map.
            for (j in 0 until goods.length()) goods.getJSONObject(j).let { out[it.getInt("goods_id")] = it }
        }
        return out
    }

    private fun shownWithId(activity: Activity, id: Int): List<View> =
        Screens.views(activity.window.decorView).filter { it.id == id && it.isShown }

    /** The cart row whose goods name is [name]. */
    private fun row(activity: Activity, name: String): View =
        shownWithId(activity, R.id.itemCartGoodsName).first { (it as TextView).text == name }.parent.let { p ->
            var v = p as View
            // Climbs from the name's parent to the first ancestor that contains a checkbox.
            // findViewById also searches the view itself, so this stops at the row's own root.
            while (v.findViewById<View>(R.id.itemCartGoodsCheckBox) == null) v = v.parent as View
            v
        }

    /**
     * Clicks the view inside the row directly, which avoids Screens.tap matching the same text in
     * another row.
     */
    private fun tapIn(row: View, id: Int) {
        row.findViewById<View>(id).performClick()
        Screens.settle()
        Thread.sleep(600) // the app ignores a second tap within 500 ms
    }

    private fun cartTab(vararg expected: String): MainActivity {
        val main = open(MainActivity::class.java)
        // Tab index 3 of the navigation bar is the cart tab these tests drive.
        main.getNavigationBar().selectTab(3, false)
        waitFor("cart rows") { expected.all { sees(main, it) } }
        return main
    }

    @Test
    fun j18TheCartShowsStoresAndGoodsAndCountsTheSelection() {
        Screens.signIn()
        addToCart(1, 0)
        addToCart(3, 0, 2)
        val main = cartTab("烟台红富士苹果", "不粘锅炒锅")
        assertTrue(sees(main, "鲜果小铺") && sees(main, "新零售自营店"))
        tapIn(row(main, "烟台红富士苹果"), R.id.itemCartGoodsCheckBox)
        assertTrue(sees(main, "已选1件"))
        // Only the apple line is selected, so the total is its single 29.90.
        assertEquals("29.90", main.findViewById<TextView>(R.id.layoutCartBottomTotalPrice).text.toString())
        tap(main, R.id.layoutCartBottomCheckAll)
        assertTrue(sees(main, "已选2件"))
        // the total counts each line's price by its quantity: 29.90 + 2 × 89.00
        assertEquals("207.90", main.findViewById<TextView>(R.id.layoutCartBottomTotalPrice).text.toString())
    }

    @Test
    fun j18AnEmptyCartOffersAStrollInTheMall() {
        Screens.signIn()
        val main = cartTab("购物车还是空的~")
        tap(main, "去逛逛")
        // The tap leaves the cart tab, so its empty-state text is no longer shown.
        assertFalse(sees(main, "购物车还是空的~"))
    }

    @Test
    fun j19ChangeTheQuantityOfARow() {
        Screens.signIn()
        addToCart(2, 0)
        val main = cartTab("有机小番茄")
        // Selects the row first; an unselected row would leave the total unaffected by the
        // quantity change.
        tapIn(row(main, "有机小番茄"), R.id.itemCartGoodsCheckBox)
        assertEquals("12.80", main.findViewById<TextView>(R.id.layoutCartBottomTotalPrice).text.toString())
        tapIn(row(main, "有机小番茄"), R.id.lbAmountPlus)
        // The plus tap must reach the backend, raising quantity from 1 to 2. The total then
        // follows it: 2 × 12.80 = 25.60.
        waitFor("quantity saved") { cartLines()[2]!!.getInt("quantity") == 2 }
        assertEquals("2", row(main, "有机小番茄").findViewById<TextView>(R.id.lbAmountCount).text.toString())
        waitFor("total follows the quantity") { main.findViewById<TextView>(R.id.layoutCartBottomTotalPrice).text.toString() == "25.60" }
    }

    @Test
    fun j20ChangeTheSpecOfARow() {
        Screens.signIn()
        addToCart(1, 0)
        val main = cartTab("5斤装")
        tapIn(row(main, "烟台红富士苹果"), R.id.itemCartGoodsSize)
        waitFor("spec dialog") { sees(main, "已选 5斤装") }
        tap(main, "10斤装")
        tap(main, "确定")
        // Choosing 10斤装 stores spec index "1" on the line. The row is then redrawn with that
        // spec's 55.00 price.
        waitFor("spec saved") { cartLines()[1]!!.getString("spec_idx") == "1" }
        waitFor("row redrawn") { sees(main, "10斤装") && sees(main, "55.00") }
    }

    @Test
    fun j20TheSpecDialogRefusesNoChoice() {
        Screens.signIn()
        addToCart(1, 0)
        val main = cartTab("5斤装")
        tapIn(row(main, "烟台红富士苹果"), R.id.itemCartGoodsSize)
        waitFor("spec dialog") { sees(main, "已选 5斤装") }
        // The dialog opens with 5斤装 already chosen. Tapping it again leaves no value selected, so
        // confirming is refused and the line keeps spec "0".
        Thread.sleep(350)
        tap(main, "5斤装") // unselects the only chosen value
        Thread.sleep(600)
        tap(main, "确定")
        assertEquals("请选择规格", Screens.toast())
        assertEquals("0", cartLines()[1]!!.getString("spec_idx"))
    }

    @Test
    fun j21DeleteSelectedGoods() {
        Screens.signIn()
        addToCart(1, 0)
        addToCart(2, 0)
        val main = cartTab("烟台红富士苹果", "有机小番茄")
        tap(main, "编辑")
        // Edit mode switches the bottom bar to delete and move-to-favourites. Only the tomato row
        // is selected, so only goods 1 may remain in the backend's cart.
        tapIn(row(main, "有机小番茄"), R.id.itemCartGoodsCheckBox)
        tap(main, R.id.layoutCartBottomDel)
        assertTrue(sees(main, "是否确认删除选中商品？"))
        tap(main, "确定")
        waitFor("row gone") { !sees(main, "有机小番茄") }
        assertEquals(setOf(1), cartLines().keys)
    }

    @Test
    fun j22MoveSelectedGoodsToFavourites() {
        Screens.signIn()
        addToCart(5, 1)
        val main = cartTab("男士纯棉T恤")
        tap(main, "编辑")
        // Check-all in edit mode selects the only line. Moving it empties the cart and adds
        // exactly one favourite containing its name.
        tap(main, R.id.layoutCartBottomCheckAll)
        tap(main, R.id.layoutCartBottomMoveFavorites)
        assertTrue(sees(main, "是否确认移入收藏夹？"))
        tap(main, "确定")
        waitFor("cart empty") { sees(main, "购物车还是空的~") }
        val favourites = (Screens.call("collect/index", "page" to 1) as JSONObject).getJSONArray("data")
        assertEquals(1, favourites.length())
        assertTrue(favourites.toString().contains("男士纯棉T恤"))
    }

    @Test
    fun j21j22j23NothingSelectedIsRefusedBeforeAnyDialog() {
        Screens.signIn()
        addToCart(1, 0)
        val main = cartTab("烟台红富士苹果")
        // With no row selected, each of checkout, delete and move is refused by a toast. Neither
        // confirmation dialog, both of which start with 是否确认, may appear, and the cart keeps its
        // one line.
        tap(main, "结算")
        assertEquals("请选择要结算的商品", Screens.toast())
        tap(main, "编辑")
        tap(main, R.id.layoutCartBottomDel)
        assertEquals("请选择要操作的商品", Screens.toast())
        Thread.sleep(600)
        tap(main, R.id.layoutCartBottomMoveFavorites)
        assertEquals("请选择要操作的商品", Screens.toast())
        assertFalse(sees(main, "是否确认"))
        assertEquals(1, cartLines().size)
    }

    @Test
    fun j23CheckOutTheSelectedGoods() {
        Screens.signIn()
        addToCart(1, 0, 2)
        addToCart(4, 0)
        val main = cartTab("烟台红富士苹果", "天然洗衣液")
        // Only goods 1 is selected, with quantity 2. The confirm screen must receive just that
        // line's cart_id as a JSON array string, confirm type 0, and an OrderIndexBean extra, and
        // must list 2 items without the unselected goods.
        tapIn(row(main, "烟台红富士苹果"), R.id.itemCartGoodsCheckBox)
        tap(main, "结算")
        val confirm = next(main) as ConfirmOrderActivity
        val cartId = cartLines()[1]!!.getInt("cart_id")
        assertEquals(JSONArray(listOf(cartId)).toString(), confirm.cartIds)
        assertEquals(0, confirm.confirmType)
        waitFor("order preview") { sees(confirm, "共2件商品") }
        assertTrue(sees(confirm, "烟台红富士苹果") && !sees(confirm, "天然洗衣液"))
        assertTrue(confirm.intent.extras!!.getSerializable("orderIndex") is OrderIndexBean)
    }
}
