/*
 * Drives the signed-in main screen under Robolectric to check tab switching, the double-back exit,
 * the home banner, notice ticker and goods feed, the mall sort orders, the own-store categories
 * and the version update. Each test starts from signOut. mainScreen then signs in, opens Welcome
 * and follows the activity it started to Main, waiting until the first goods name shows. The
 * helpers find views by their shown text. goodsIn reduces any view tree to the goods names it
 * displays, in traversal order, so the assertions compare plain lists against goodsNames.
 */
package com.mibebex.newretail.home

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.gartetix.lib_base.base.Common
import com.mibebex.newretail.MainActivity
import com.mibebex.newretail.R
import com.mibebex.newretail.Screens
import com.mibebex.newretail.Screens.next
import com.mibebex.newretail.Screens.open
import com.mibebex.newretail.Screens.sees
import com.mibebex.newretail.Screens.tap
import com.mibebex.newretail.Screens.waitFor
import com.mibebex.newretail.WelcomeActivity
import com.mibebex.newretail.message.SystemMessageDetailsActivity
import com.mibebex.newretail.ownStores.OwnStoreFragment
import com.mibebex.newretail.search.GoodsSearchResultActivity
import com.mibebex.newretail.store.StoreFragment
import com.mibebex.newretail.store.activity.GoodsDetailsActivity
import com.mibebex.newretail.store.activity.StoreDetailsActivity
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J85, J06, J07, J09, J82, J83, J86: the main screen, home, mall, own store and the version update. */
@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {

    @org.junit.Before
    fun signedOut() = Screens.signOut()

    /**
     * The goods names the test backend serves, in the feed's default order. j07 expects the home
     * feed to list exactly this sequence, and goodsIn uses it to drop every other text.
     */
    private val goodsNames = listOf("烟台红富士苹果", "有机小番茄", "不粘锅炒锅", "天然洗衣液", "男士纯棉T恤", "女士针织开衫")

    /** The app as the user starts it when signed in: Welcome, then Main with its tabs loaded. */
    private fun mainScreen(): MainActivity {
        Screens.signIn()
        // next returns the activity Welcome started. The cast fails the test if Welcome routed
        // anywhere but Main.
        val main = next(open(WelcomeActivity::class.java)) as MainActivity
        // The first goods name appearing is the sign that the feed has loaded, so later lookups
        // find rows that only exist once data arrives.
        waitFor("home goods") { sees(main, "烟台红富士苹果") }
        return main
    }

    /** Taps after the app's 500 ms double-tap guard has passed. */
    private fun press(activity: Activity, text: String) { Thread.sleep(550); tap(activity, text) }

    /** Taps a list row by its goods name (self-run rows pad the name with spaces). */
    private fun pressGoods(activity: Activity, name: String) {
        Thread.sleep(550)
        // last picks the final match in traversal order, so when a name shows in more than one
        // list the later view is pressed. It throws when no shown TextView matches.
        var v: View? = Screens.views(activity.window.decorView).last { it is TextView && it.isShown && it.text.toString().trim() == name }
        // The label itself is usually not clickable, so this climbs to the first clickable
        // ancestor, normally the row. If none is found, v ends null and the !! below fails.
        while (v != null && !v.isClickable) v = v.parent as? View
        v!!.performClick()
        Screens.settle()
    }

    /**
     * Only shown, non-empty TextViews count, so texts in hidden tabs do not leak into the compared
     * lists.
     */
    private fun textsIn(root: View) = Screens.views(root).filter { it is TextView && it.isShown && it.text.isNotEmpty() }
        .map { (it as TextView).text.toString() }

    private fun goodsIn(root: View) = textsIn(root).filter { it.trim() in goodsNames }.map { it.trim() }

    /**
     * Returns the first attached fragment of that class. It throws if the tab has not been created
     * yet, which is why callers press the tab first.
     */
    private fun <T : Fragment> tab(main: MainActivity, cls: Class<T>): T =
        main.supportFragmentManager.fragments.filterIsInstance(cls).first()

    private fun back(activity: Activity) {
        // Both halves of the key press go through the activity, so its own back handling runs. The
        // short settle lets the toast or dialog update.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        Screens.settle(50)
    }

    @Test
    fun j85LaunchSwitchTabsAndPressBackTwiceToLeave() {
        val main = mainScreen()
        tap(main, "商城")
        waitFor("mall") { sees(main, "综合") && sees(main, "销量") }
        press(main, "首页")
        assertTrue(sees(main, "为你推荐"))
        back(main) // the first back closes the update offer
        assertFalse(sees(main, "发现新版本"))
        // The second back on the plain home screen only shows the exit toast and keeps Main alive.
        // The third back finishes it.
        back(main)
        assertEquals("再按一次退出程序", Screens.toast())
        assertFalse(main.isFinishing)
        back(main)
        assertTrue(main.isFinishing)
    }

    @Test
    fun j06HomeShowsTheBannerAndTheNoticeTickerWhichOpensTheMessage() {
        val main = mainScreen()
        val banner = main.findViewById<Banner<*, *>>(R.id.homeTopBanner)
        // The adapter's realCount counts data entries only, and the backend serves two.
        assertEquals(2, banner.adapter.realCount)
        waitFor("ticker") { sees(main, "物流通知") }
        tap(main, "物流通知")
        val details = next(main) as SystemMessageDetailsActivity
        assertTrue(sees(details, "节假日期间部分地区物流可能延迟"))
    }

    @Test
    fun j07HomeFeedListsTheGoodsAndOpensAGoodsOrItsStore() {
        val main = mainScreen()
        val home = main.findViewById<View>(R.id.homeBottomRv)
        assertEquals(goodsNames, goodsIn(home))
        pressGoods(main, "有机小番茄")
        val details = next(main) as GoodsDetailsActivity
        // The tapped row's id arrives in the goods_id extra. The default of 0 means a missing
        // extra cannot pass by accident.
        assertEquals(2, details.intent.getIntExtra("goods_id", 0))
        Thread.sleep(550)
        // After waiting out the tap guard, this clicks the store link of the third feed row,
        // indexed among all such links in view order.
        Screens.views(home).filter { it.id == R.id.itemHomeBottomGoodsBaguette }[2].performClick()
        Screens.settle()
        val store = next(main) as StoreDetailsActivity
        waitFor("store") { sees(store, "新零售自营店") }
    }

    @Test
    fun j09MallSortsByPriceBothWaysAndBySales() {
        val main = mainScreen()
        press(main, "商城")
        val mall = tab(main, StoreFragment::class.java).requireView()
        waitFor("mall goods") { goodsIn(mall).isNotEmpty() }
        // The first price press sorts high to low and the second low to high. Comparing just the
        // first two names is enough to tell each order apart.
        press(main, "价格")
        waitFor("price desc") { goodsIn(mall).take(2) == listOf("女士针织开衫", "不粘锅炒锅") }
        press(main, "价格")
        waitFor("price asc") { goodsIn(mall).take(2) == listOf("有机小番茄", "天然洗衣液") }
        press(main, "销量")
        waitFor("sales desc") { goodsIn(mall).take(2) == listOf("天然洗衣液", "烟台红富士苹果") }
        press(main, "综合")
        waitFor("default") { goodsIn(mall).take(2) == listOf("烟台红富士苹果", "有机小番茄") }
    }

    @Test
    fun j82OwnStoreShowsCategoryTabsSubCategoriesAndSelfRunGoodsOnly() {
        val main = mainScreen()
        press(main, "自营店")
        val own = tab(main, OwnStoreFragment::class.java).requireView()
        waitFor("own store") { sees(main, "服饰鞋包") && sees(main, "新鲜水果") && goodsIn(own).isNotEmpty() }
        assertTrue(sees(main, "生鲜水果") && sees(main, "家居日用"))
        // Only four of the six goods are self-run, so the apple and the tomato must be absent.
        waitFor("self-run goods") { goodsIn(own).toSet() == setOf("不粘锅炒锅", "天然洗衣液", "男士纯棉T恤", "女士针织开衫") }
        // each category tab lists the goods of its own category
        press(main, "家居日用")
        val pager = own.findViewById<ViewPager>(R.id.ownStoreTabViewPager)
        // The page is taken from the pager's adapter at its current item, so only the household
        // tab's list is checked and not the whole own-store view.
        val page = (pager.adapter as FragmentPagerAdapter).getItem(pager.currentItem).requireView()
        waitFor("household goods") { goodsIn(page).toSet() == setOf("不粘锅炒锅", "天然洗衣液") }
        pressGoods(main, "天然洗衣液")
        // The laundry liquid row carries goods_id 4.
        assertEquals(4, (next(main) as GoodsDetailsActivity).intent.getIntExtra("goods_id", 0))
    }

    @Test
    fun j83ASubCategoryListsItsSelfRunGoodsOrSaysThereAreNone() {
        val main = mainScreen()
        press(main, "自营店")
        waitFor("grid") { sees(main, "厨房用品") }
        press(main, "厨房用品")
        val kitchen = next(main) as GoodsSearchResultActivity
        // The selfRun extra set to true limits the search screen to self-run goods.
        assertTrue(kitchen.intent.getBooleanExtra("selfRun", false))
        waitFor("kitchen goods") { sees(kitchen, "不粘锅炒锅") }
        // The whole kitchen screen must show exactly one goods name.
        assertEquals(listOf("不粘锅炒锅"), goodsIn(kitchen.window.decorView))

        press(main, "新鲜水果") // only a market store sells fruit
        val fruit = next(main) as GoodsSearchResultActivity
        waitFor("empty") { sees(fruit, "暂无商品数据~") }
    }

    @Test
    fun j86ANewerVersionOffersTheUpdateAndDownloadsIt() {
        val main = mainScreen()
        // The update offer appears at start with the version number and its change note.
        assertTrue(sees(main, "发现新版本") && sees(main, "1.1.0") && sees(main, "新增苹果抽奖活动"))
        tap(main, "立即更新")
        // This waits on the full toast history rather than the last toast, since another toast may
        // follow the success one.
        waitFor("download") { Screens.toasts().contains("新版本下载成功") }
        val install = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The install intent points at a file larger than 60 000 bytes, so the download wrote a
        // real package and not an empty file.
        assertTrue(java.io.File(install.data!!.path!!).length() > 60_000)
        assertFalse(sees(main, "正在下载新版本"))
    }
}
