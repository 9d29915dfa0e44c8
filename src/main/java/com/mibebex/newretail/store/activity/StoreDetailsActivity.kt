/*
 * Shows a store's detail screen. It reads a store id from the launch bundle, requests the store
 * index over the network, then fills the header views and builds one tab page per category, with
 * an extra all-categories page in front. The close and search buttons share a 500 ms click guard
 * kept in each view's lastClickTime. The titles and fragments lists are built in step and are only
 * wired to the pager and tab layout once both are complete.
 */
package com.mibebex.newretail.store.activity

import android.os.Bundle
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.BaseActivity
import com.gartetix.lib_base.base.BaseFragmentAdapter
import com.gartetix.lib_base.bean.StoreIndexBean
import com.gartetix.lib_base.net.RetrofitManager
import com.gartetix.lib_base.rx.RxSubscribe
import com.gartetix.lib_base.rx.transformer.NetTransformer
import com.gartetix.lib_base.utils.GlideUtil
import com.gartetix.lib_base.utils.lastClickTime
import com.flyco.tablayout.SlidingTabLayout
import com.mibebex.newretail.R
import com.mibebex.newretail.search.GoodsSearchStartActivity
import com.mibebex.newretail.store.StoreClassifyFragment
import com.lihang.ShadowLayout

class StoreDetailsActivity : BaseActivity(){

    /**
     * Pages handed to the pager adapter; it is filled only in onSuccess, where index 0 becomes the
     * all-categories page.
     */
    private val fragments = mutableListOf<Fragment>()

    override fun getLayoutId() = R.layout.activity_store_details

    override fun initView(savedInstanceState: Bundle?) {
        val finishView = findViewById<ImageView>(R.id.storeDetailsFinish)
        finishView.setOnClickListener {
            // Ignore repeated clicks within 500 ms
            val currentTimeMillis = System.currentTimeMillis()
            // Example: a click at 1000 ms after an accepted one at 700 ms gives 300, which is not
            // over 500, so it is dropped. lastClickTime moves only on accepted clicks, so the
            // window counts from the last accepted click.
            if (currentTimeMillis - finishView.lastClickTime > 500L || finishView is Checkable) {
                finishView.lastClickTime = currentTimeMillis
                finish()
            }
        }
    }

    override fun fitsSystemWindows(): Boolean =false

    override fun getColorTheme(): Int = R.color.tou_ming

    override fun initData(bundle: Bundle?) {
        // The store request is made only when a bundle arrives; without one the header and tabs
        // stay unfilled.
        if (bundle != null){
            val storeId = bundle.getString("store_id","")
            postStoreIndex(storeId!!)
        }
    }

    override fun addListener() {
        val searchView = findViewById<ShadowLayout>(R.id.storeDetailsSearch)
        searchView.setOnClickListener {
            // Ignore repeated clicks within 500 ms
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - searchView.lastClickTime > 500L || searchView is Checkable) {
                searchView.lastClickTime = currentTimeMillis
                startActivity(GoodsSearchStartActivity::class.java)
            }
        }
    }

    /**
     * The response is unwrapped by NetTransformer, shows progress while loading, and is bound to
     * onDestroy so its callbacks stop once the activity is destroyed.
     */
    private fun postStoreIndex(storeId: String) {
        RetrofitManager.getService()
            .postStoreIndex(storeId)
            .compose(NetTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<StoreIndexBean>() {
                override fun onSuccess(result: StoreIndexBean) {
                    GlideUtil.load(mContext,result.store.logo,findViewById(R.id.storeDetailsPortrait))
                    findViewById<TextView>(R.id.storeDetailsName).text = result.store.store_name
                    findViewById<TextView>(R.id.storeDetailsPhone).text = "联系方式：${result.store.mobile}"
                    val titles = mutableListOf<String>()
                    // A null or empty category list leaves only the all-categories tab.
                    if (!result.cate.isNullOrEmpty()){
                        for (cate in result.cate){
                            titles.add(cate.cate_name)
                            fragments.add(StoreClassifyFragment.getInstance(cate.cate_id,result.store.store_id))
                        }
                    }
                    // Inserting at 0 in both lists keeps title i matched to fragment i; for
                    // categories A and B this gives titles [全部, A, B] and pages for ids [0, A, B].
                    titles.add(0,"全部")
                    fragments.add(0,StoreClassifyFragment.getInstance(0,result.store.store_id))
                    //viewPager  注入的都是Fragment适配器 （getSupportFragmentManager）
                    findViewById<ViewPager>(R.id.storeDetailsViewPager).adapter =
                        BaseFragmentAdapter(supportFragmentManager, fragments)
                    // Using the page count keeps every page alive; with 3 pages the limit is 3, so
                    // no tab is rebuilt when swiping.
                    findViewById<ViewPager>(R.id.storeDetailsViewPager).offscreenPageLimit=fragments.size
                    findViewById<SlidingTabLayout>(R.id.storeDetailsTabLayout).setSnapOnTabClick(true)
                    // This runs after the adapter is set, and the titles array must have one entry
                    // per fragment.
                    findViewById<SlidingTabLayout>(R.id.storeDetailsTabLayout).setViewPager(findViewById(R.id.storeDetailsViewPager), titles.toTypedArray())
                }
                // On failure the message is shown as a toast and the screen keeps its layout
                // defaults.
                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })

    }

}
