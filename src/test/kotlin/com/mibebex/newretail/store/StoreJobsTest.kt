package com.mibebex.newretail.store

import android.os.Bundle
import com.mibebex.newretail.R
import com.mibebex.newretail.Screens
import com.mibebex.newretail.Screens.next
import com.mibebex.newretail.Screens.open
import com.mibebex.newretail.Screens.tap
import com.mibebex.newretail.Screens.texts
import com.mibebex.newretail.mine.activity.ContactStoreServiceActivity
import com.mibebex.newretail.search.GoodsConvertSearchStartActivity
import com.mibebex.newretail.search.GoodsSearchStartActivity
import com.mibebex.newretail.store.activity.GoodsDetailsActivity
import com.mibebex.newretail.store.activity.StoreDetailsActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoreJobsTest {
    @org.junit.Before
    fun signedOut() = Screens.signOut()

    @Test
    fun probe() {
        Screens.signIn()
        val d = open(GoodsDetailsActivity::class.java, Bundle().apply { putInt("goods_id", 1) })
        Screens.settle(1000)
        println("PROBE details " + texts(d))
        tap(d, R.id.goodsDetailsCollect); Screens.settle(800)
        println("PROBE collect " + Screens.call("collect/index", "page" to 1))
        Thread.sleep(600)
        tap(d, R.id.goodsDetailsAddCart); Screens.settle(500)
        println("PROBE dialog " + texts(d))
        tap(d, "确定"); Screens.settle(1000)
        println("PROBE added " + texts(d) + Screens.toasts())
        println("PROBE cart " + Screens.call("cart/index", "page" to 1))
        Screens.later(1500)
        Thread.sleep(600)
        tap(d, R.id.goodsDetailsBuy); Screens.settle(500)
        tap(d, "确定"); Screens.settle(1000)
        val c = next(d)
        println("PROBE confirm " + c?.javaClass + " " + c?.let { texts(it) } + Screens.toasts())
        val s = open(StoreDetailsActivity::class.java, Bundle().apply { putString("store_id", "2") })
        Screens.settle(1000)
        println("PROBE store " + texts(s))
        val cs = open(ContactStoreServiceActivity::class.java, Bundle().apply { putInt("store_id", 2) })
        Screens.settle(1000)
        println("PROBE contact " + texts(cs))
        val gs = open(GoodsSearchStartActivity::class.java)
        println("PROBE search " + texts(gs))
        val gc = open(GoodsConvertSearchStartActivity::class.java)
        println("PROBE csearch " + texts(gc))
        val fav = open(com.mibebex.newretail.mine.activity.GoodsCollectActivity::class.java)
        Screens.settle(1000)
        println("PROBE fav " + texts(fav))
    }
}
