/*
 * Covers goods details, favourites, the cart, buy-now, store pages, contacting a store, and the
 * goods and exchange searches under Robolectric. Each test starts signed out and signs in only
 * when the flow needs a user. Results are checked through Screens.call and backend.admin as well
 * as on screen. Taps mostly go through press, which sleeps 550 ms first so the app's 500 ms
 * double-tap guard does not swallow them. Search history is kept in Common.historySearch and
 * Common.historyConvertSearch as JSON array strings, which the search tests preset and read
 * directly.
 */
package com.mibebex.newretail.store

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import cc.shinichi.library.view.ImagePreviewActivity
import com.gartetix.lib_base.base.Common
import com.mibebex.newretail.R
import com.mibebex.newretail.Screens
import com.mibebex.newretail.Screens.backend
import com.mibebex.newretail.Screens.call
import com.mibebex.newretail.Screens.next
import com.mibebex.newretail.Screens.open
import com.mibebex.newretail.Screens.sees
import com.mibebex.newretail.Screens.tap
import com.mibebex.newretail.Screens.type
import com.mibebex.newretail.Screens.waitFor
import com.mibebex.newretail.conversion.ExchangeDetailsActivity
import com.mibebex.newretail.mine.activity.ContactStoreServiceActivity
import com.mibebex.newretail.mine.activity.GoodsCollectActivity
import com.mibebex.newretail.order.ConfirmOrderActivity
import com.mibebex.newretail.search.GoodsConvertSearchResultActivity
import com.mibebex.newretail.search.GoodsConvertSearchStartActivity
import com.mibebex.newretail.search.GoodsSearchResultActivity
import com.mibebex.newretail.search.GoodsSearchStartActivity
import com.mibebex.newretail.store.activity.CartActivity
import com.mibebex.newretail.store.activity.GoodsDetailsActivity
import com.mibebex.newretail.store.activity.StoreDetailsActivity
import com.youth.banner.Banner
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** J10–J17, J57: goods details, favourites, cart and buy-now, stores, contacting a store, searches. */
@RunWith(RobolectricTestRunner::class)
class StoreJobsTest {

    /**
     * Signed out by default; tests that need favourites, the cart or buy-now call Screens.signIn
     * themselves.
     */
    @org.junit.Before
    fun signedOut() = Screens.signOut()

    /** Taps after the app's 500 ms double-tap guard has passed. */
    private fun press(activity: Activity, text: String) { Thread.sleep(550); tap(activity, text) }
    /**
     * The same guard wait, for taps by view id.
     */
    private fun press(activity: Activity, id: Int) { Thread.sleep(550); tap(activity, id) }

    /**
     * Returns only once 店铺共 is on screen, so callers can press right away.
     */
    private fun details(goodsId: Int): GoodsDetailsActivity {
        val d = open(GoodsDetailsActivity::class.java, Bundle().apply { putInt("goods_id", goodsId) })
        waitFor("details") { sees(d, "店铺共") }
        return d
    }

    /**
     * Ids of favourited goods from the first page of collect/index only; these tests hold at most
     * two favourites.
     */
    private fun collected(): List<Int> = (call("collect/index", "page" to 1) as JSONObject).getJSONArray("data")
        .let { a -> (0 until a.length()).map { a.getJSONObject(it).getInt("goods_id") } }

    /**
     * Returns the cart's store groups; each group's own goods array holds its lines.
     */
    private fun cart(): JSONArray = (call("cart/index", "page" to 1) as JSONObject).getJSONArray("goods")

    /**
     * Types into the start screen's box and presses 搜索; an empty word raises the 请输入关键字进行搜索 toast
     * instead of opening results.
     */
    private fun searchFor(activity: Activity, word: String) {
        type(activity, R.id.goodsSearchStartEdit, word)
        press(activity, "搜索")
    }

    @Test
    fun j10GoodsDetailsShowTheGoodsAndPreviewItsImages() {
        val d = details(1)
        // The sold count is read from goods/detail, so the expected 已售出…箱 text follows whatever
        // the data holds.
        val sold = (call("goods/detail", "goods_id" to 1) as JSONObject).getInt("sale")
        listOf("烟台红富士苹果", "29.90", "已售出${sold}箱", "包邮", "鲜果小铺", "店铺共2个商品", "1/2").forEach { assertTrue(it, sees(d, it)) }
        val banner = d.findViewById<Banner<*, *>>(R.id.goodsDetailsBanner)
        // Clicks the last visible clickable view inside the banner, which is expected to open
        // ImagePreviewActivity.
        Screens.views(banner).last { it.hasOnClickListeners() && it.isShown }.performClick()
        Screens.settle()
        val preview = next(d)
        assertTrue(preview is ImagePreviewActivity)
    }

    @Test
    fun j11FavouriteThenUnfavouriteAGoods() {
        Screens.signIn()
        val d = details(3)
        press(d, "收藏")
        waitFor("collected") { collected() == listOf(3) }
        press(d, "收藏")
        waitFor("uncollected") { collected().isEmpty() }
        // Favouriting and unfavouriting must raise no toast at all.
        assertEquals(emptyList<String>(), Screens.toasts())
    }

    @Test
    fun j12AddToCartWithAChosenSpec() {
        Screens.signIn()
        val d = details(1)
        // spec.map is keyed by spec index as a string. Index 0 is the preselected 5斤装 and 1 is
        // 10斤装, and the shown stock must follow the chosen spec.
        val stock = (call("goods/detail", "goods_id" to 1) as JSONObject).getJSONObject("spec").getJSONObject("map")
        press(d, "加入购物车")
        assertTrue(sees(d, "已选 5斤装") && sees(d, "剩余库存" + stock.getJSONObject("0").getInt("stock")))
        press(d, "10斤装")
        assertTrue(sees(d, "已选 10斤装") && sees(d, "剩余库存" + stock.getJSONObject("1").getInt("stock")))
        press(d, "确定")
        waitFor("added") { sees(d, "添加成功，在购物车等你~") }
        assertTrue(sees(d, "已选 10斤装"))
        // One line with quantity 1 and spec 10斤装 shows that the chosen spec was added, not the
        // preselected one.
        val item = cart().getJSONObject(0).getJSONArray("goods").getJSONObject(0)
        assertEquals("10斤装", item.getString("spec_desc"))
        assertEquals(1, item.getInt("quantity"))
    }

    @Test
    fun j12ASpecOutOfStockCannotBeAdded() {
        Screens.signIn()
        val d = details(4)
        press(d, R.id.goodsDetailsSize)
        press(d, "3千克")
        assertTrue(sees(d, "剩余库存0"))
        // With stock 0 the add layout is disabled, so 确定 leaves the dialog open and the cart
        // empty.
        assertFalse(d.findViewById<View>(R.id.addCartLayout).isEnabled)
        press(d, "确定")
        assertTrue(sees(d, "3千克"))
        assertEquals(0, cart().length())
    }

    @Test
    fun j13BuyNowOpensTheOrderPreview() {
        Screens.signIn()
        val d = details(5)
        press(d, "立即购买")
        press(d, "黑色")
        press(d, "确定")
        waitFor("preview") { org.robolectric.Shadows.shadowOf(d).peekNextStartedActivity() != null }
        val confirm = next(d) as ConfirmOrderActivity
        listOf("确认订单", "男士纯棉T恤", "黑色", "共1件商品", "立即支付").forEach { assertTrue(it, sees(confirm, it)) }
        // Buy-now opens the preview with confirmType 1, while the cart path passes 0.
        assertEquals(1, confirm.intent.getIntExtra("confirmType", 0))
    }

    /** The texts of the store's page in front: the page the pager holds under its tag, restored or not. */
    private fun storePage(s: StoreDetailsActivity): List<String> {
        // FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>, so the front
        // page is found whether it was just created or restored after recreate. A missing page
        // gives an empty list, so waitFor keeps polling.
        val pager = s.findViewById<ViewPager>(R.id.storeDetailsViewPager)
        val page = s.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.storeDetailsViewPager}:${pager.currentItem}")?.view
            ?: return emptyList()
        return Screens.views(page).filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }
    }

    @Test
    fun j14AStoreShowsItsCategoriesAndEachTabItsGoods() {
        backend
        // The activity is built through a controller so recreate can be called on it later;
        // store_id goes in as the string "1".
        val intent = Intent(RuntimeEnvironment.getApplication(), StoreDetailsActivity::class.java).putExtra("store_id", "1")
        val screen = Robolectric.buildActivity(StoreDetailsActivity::class.java, intent).setup()
        val s = screen.get()
        waitFor("store") { sees(s, "联系方式：400-800-1234") }
        assertTrue(sees(s, "新零售自营店") && sees(s, "全部") && sees(s, "家居日用"))
        press(s, "服饰鞋包")
        waitFor("clothes") { storePage(s).containsAll(listOf("男士纯棉T恤", "女士针织开衫")) }
        assertFalse(storePage(s).contains("不粘锅炒锅"))
        // turning the phone makes the screen anew; the restored page keeps its store and category
        screen.recreate()
        val turned = screen.get()
        waitFor("clothes again") { storePage(turned).containsAll(listOf("男士纯棉T恤", "女士针织开衫")) }
        assertFalse(storePage(turned).contains("不粘锅炒锅"))
    }

    @Test
    fun j12TheCartOpenedFromGoodsDetailsTotalsEachLineByItsQuantity() {
        Screens.signIn()
        // Two units of goods 3 are in the cart before the details screen opens.
        call("cart/batchAdd", "goods" to """[{"goods_id":3,"spec_idx":"0","quantity":2}]""")
        val d = details(3)
        press(d, R.id.goodsDetailsCart)
        val c = next(d) as CartActivity
        waitFor("cart") { sees(c, "不粘锅炒锅") }
        press(c, R.id.layoutCartBottomCheckAll)
        // Worked figures: with all lines checked, 2 × 89.00 gives 178.00, and one plus tap gives 3
        // × 89.00 = 267.00.
        assertEquals("178.00", c.findViewById<TextView>(R.id.layoutCartBottomTotalPrice).text.toString())
        Thread.sleep(550)
        // The plus button is found by id among the visible views in the decor view, after the same
        // guard wait press uses.
        Screens.views(c.window.decorView).first { it.id == R.id.lbAmountPlus && it.isShown }.performClick()
        waitFor("total follows the quantity") { c.findViewById<TextView>(R.id.layoutCartBottomTotalPrice).text.toString() == "267.00" }
    }

    @Test
    fun j15ContactAStoreCopyItsWechatAndLeaveAMessage() {
        Screens.signIn()
        val c = open(ContactStoreServiceActivity::class.java, Bundle().apply { putInt("store_id", 2) })
        waitFor("contacts") { sees(c, "13900000002") && sees(c, "xianguoxiaopu") }
        // Copying raises a toast and puts the store's WeChat id on the clipboard, both checked
        // below.
        press(c, "复制微信")
        assertEquals("复制成功", Screens.toast())
        val clip = c.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("xianguoxiaopu", clip.primaryClip!!.getItemAt(0).text.toString())
        // An empty message is refused with a toast; a filled one is sent and finishes the screen.
        press(c, "提交留言")
        assertEquals("请输入留言的内容", Screens.toast())
        type(c, R.id.storeMag, "苹果什么时候发货？")
        press(c, "提交留言")
        waitFor("sent") { c.isFinishing }
        assertEquals("提交成功", Screens.toast())
        // The newest message is taken as the last element of the admin leavings list.
        val leaving = JSONObject(backend.admin("leavings", emptyMap())).getJSONArray("retval").let { it.getJSONObject(it.length() - 1) }
        assertEquals(2, leaving.getInt("store_id"))
        assertEquals("苹果什么时候发货？", leaving.getString("content"))
    }

    @Test
    fun j16SearchKeepsAHistoryThatReopensAndClears() {
        val start = open(GoodsSearchStartActivity::class.java)
        searchFor(start, "苹果")
        val result = next(start) as GoodsSearchResultActivity
        waitFor("results") { sees(result, "烟台红富士苹果") }
        assertFalse(sees(result, "有机小番茄"))
        // searching again on the results screen, in another letter case than the goods name
        result.findViewById<EditText>(R.id.goodsSearchResultEdit).apply { setText("t恤"); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        waitFor("new results") { sees(result, "男士纯棉T恤") && !sees(result, "烟台红富士苹果") }

        // A fresh start screen lists the earlier keyword; tapping it opens results with that
        // keyword as the intent's keyword extra.
        val again = open(GoodsSearchStartActivity::class.java)
        assertTrue(sees(again, "苹果"))
        press(again, "苹果")
        assertEquals("苹果", (next(again) as GoodsSearchResultActivity).intent.getStringExtra("keyword"))
        press(again, R.id.historySearchDel)
        assertTrue(sees(again, "是否清空历史搜索记录？"))
        press(again, "确定")
        assertFalse(sees(again, "苹果"))
        // Clearing stores an empty string, not an empty JSON array.
        assertEquals("", Common.historySearch)
    }

    @Test
    fun j16SearchChecksTheKeywordKeepsTenAndSaysWhenNothingMatches() {
        val start = open(GoodsSearchStartActivity::class.java)
        press(start, "搜索")
        assertEquals("请输入关键字进行搜索", Screens.toast())
        assertNull(next(start))
        (1..11).forEach { searchFor(start, "词$it") }
        // Eleven searches against a ten-entry cap, newest first: 词1 is dropped and the list runs
        // from 词11 down to 词2.
        assertEquals((11 downTo 2).map { "词$it" }, JSONArray(Common.historySearch).let { a -> (0 until a.length()).map { a.getString(it) } })

        // No goods match these words, so the result screen shows 暂无商品数据~; an empty search there
        // raises a different toast from the one on the start screen.
        val result = next(start) as GoodsSearchResultActivity
        waitFor("empty") { sees(result, "暂无商品数据~") }
        result.findViewById<EditText>(R.id.goodsSearchResultEdit).apply { setText(""); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        Screens.settle()
        assertEquals("请输入搜索关键字", Screens.toast())
    }

    @Test
    fun j17ExchangeSearchKeepsItsOwnHistoryAndOpensTheGoods() {
        // Presets the goods history to check that the exchange search neither shows it nor changes
        // it.
        Common.historySearch = "[\"锅\"]"
        val start = open(GoodsConvertSearchStartActivity::class.java)
        assertFalse(sees(start, "锅"))
        press(start, "搜索")
        assertEquals("请输入关键字进行搜索", Screens.toast())
        searchFor(start, "毛巾")
        val result = next(start) as GoodsConvertSearchResultActivity
        waitFor("results") { sees(result, "竹纤维毛巾") }
        // Only historyConvertSearch is written by the exchange search.
        assertEquals("[\"毛巾\"]", Common.historyConvertSearch)
        assertEquals("[\"锅\"]", Common.historySearch)
        assertTrue(sees(open(GoodsConvertSearchStartActivity::class.java), "毛巾"))
        press(result, "竹纤维毛巾")
        // The exchange row opens ExchangeDetailsActivity with goods_id 102.
        assertEquals(102, (next(result) as ExchangeDetailsActivity).intent.getIntExtra("goods_id", 0))
    }

    @Test
    fun j57RemoveSelectedFavourites() {
        Screens.signIn()
        call("collect/add", "goods_id" to 1)
        call("collect/add", "goods_id" to 3)
        val fav = open(GoodsCollectActivity::class.java)
        waitFor("list") { sees(fav, "烟台红富士苹果") && sees(fav, "不粘锅炒锅") }
        press(fav, "管理")
        assertTrue(sees(fav, "完成"))
        // Removing with nothing checked raises a toast and removes nothing.
        press(fav, "取消收藏")
        assertEquals("请选择要取消收藏的商品", Screens.toast())
        Thread.sleep(550)
        // Checks only the first visible box, so exactly one favourite is removed and one row
        // remains.
        Screens.views(fav.window.decorView).first { it.id == R.id.itemGoodsCollectCheckBox && it.isShown }.performClick()
        press(fav, "取消收藏")
        assertTrue(sees(fav, "是否确认取消收藏？"))
        press(fav, "确定")
        waitFor("removed") { collected().size == 1 }
        assertEquals(1, collected().size)
        assertEquals(1, Screens.views(fav.window.decorView).count { it.id == R.id.itemGoodsCollectName && it.isShown })

        // 全选 followed by removal clears the remaining favourite, and the empty text appears.
        press(fav, "全选")
        press(fav, "取消收藏")
        press(fav, "确定")
        waitFor("empty") { sees(fav, "暂无收藏记录~") }
        assertTrue(collected().isEmpty())
    }
}
