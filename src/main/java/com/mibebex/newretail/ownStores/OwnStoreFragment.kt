/*
 * Builds a tabbed category screen. On the first lazy load it requests categories with id 0 and
 * turns each returned category into a title and an OwnStoreChildFragment, then binds them to a
 * ViewPager and a SlidingTabLayout. Page swipes, tab selections and the end of the initial load
 * all go through setOnTabClick, which enlarges the selected title and shrinks the rest, so the
 * pager and the tab strip look the same. The search box opens GoodsSearchStartActivity with a
 * selfRun flag, with repeat clicks held back by a last-click time stored per view.
 */
package com.mibebex.newretail.ownStores

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.Checkable
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.BaseFragment
import com.gartetix.lib_base.base.BaseFragmentAdapter
import com.gartetix.lib_base.bean.CategorySubBean
import com.gartetix.lib_base.net.RetrofitManager
import com.gartetix.lib_base.rx.RxSubscribe
import com.gartetix.lib_base.rx.transformer.NetTransformer
import com.gartetix.lib_base.utils.getLastClickTime
import com.gartetix.lib_base.utils.setLastClickTime
import com.gartetix.lib_base.view.CenterLayoutManager
import com.flyco.tablayout.SlidingTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener
import com.mibebex.newretail.R
import com.mibebex.newretail.ownStores.adapter.OwnStoreTabAdapter
import com.mibebex.newretail.search.GoodsSearchStartActivity
import kotlinx.android.synthetic.main.fragment_own_store.*

/**
 *自营商店
 * */
class OwnStoreFragment : BaseFragment() {

    private var indexPosition: Int = 0

    // One child page per returned category, appended in response order; the pager adapter and the
    // title-size loop both use its size as the tab count.
    private var fragments = arrayListOf<Fragment>()

    private val ownStoreTabAdapter: OwnStoreTabAdapter = OwnStoreTabAdapter()
    private var centerLayoutManager: CenterLayoutManager? = null

    companion object {
        fun getInstance(): OwnStoreFragment {
            return OwnStoreFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_own_store
    }

    override fun initView(savedInstanceState: Bundle?, rootView: View) {

    }

    // Categories are requested only on the first lazy load, so the page list is built once; 0 is
    // passed as the category id.
    override fun onLazyLoadOnce() {
        super.onLazyLoadOnce()
        getCategorySub(0)
    }


    override fun initData() {

    }


    override fun addListener() {
        // ignores repeated clicks within 500 ms
        ownStoreSearchEdit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val currentTime = System.currentTimeMillis()
                // The timestamp is stored per view by setLastClickTime: a click 300 ms after the
                // last accepted one is dropped, one at 600 ms is accepted, and a Checkable view
                // passes at any time.
                if ((currentTime - getLastClickTime(ownStoreSearchEdit) > 500) || (ownStoreSearchEdit is Checkable)) {
                    setLastClickTime(ownStoreSearchEdit, currentTime)
                    val bundle = Bundle()
                    bundle.putBoolean("selfRun", true)
                    startActivity(GoodsSearchStartActivity::class.java, bundle)
                }
            }
        })


        // Tapping an item jumps straight to that page with no scroll animation; the page listener
        // below then updates the title sizes.
        ownStoreTabAdapter.setOnItemClickListener { adapter, view, position ->
            ownStoreTabViewPager.setCurrentItem(position, false)
        }

        ownStoreTabViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
            ) {

            }

            // Fires both on swipes and on setCurrentItem calls, so the title sizes follow the
            // pager whatever moved it.
            override fun onPageSelected(position: Int) {
                setOnTabClick(position)
            }
        })

        ownStoreTab.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                setOnTabClick(position)
            }

            override fun onTabReselect(position: Int) {

            }
        })

    }


    // Walks every tab index: with 3 tabs and position 1, title 1 gets 17 dp and titles 0 and 2 get
    // 15 dp; a title view that comes back null is skipped by the safe call.
    private fun setOnTabClick(position: Int) {
        if (ownStoreTab != null) {
            if (fragments != null) {
                for (i in 0 until fragments.size) {
                    val tv = ownStoreTab.getTitleView(i)
                    tv?.setTextSize(
                            TypedValue.COMPLEX_UNIT_DIP,
                            if (i == position) 17f else 15f
                    )
                }
            }
        }
    }


    // The request is composed with NetTransformer, the progress transformer and
    // bindUntilOnDestroyEvent before subscribing; the outcome arrives in onSuccess or onFail.
    private fun getCategorySub(cate_id: Int) {
        RetrofitManager.getService()
                .getCategorySub(cate_id)
                .compose(NetTransformer())
                .compose(getProgressTransformer())
                .compose(bindUntilOnDestroyEvent())
                .subscribe(object : RxSubscribe<List<CategorySubBean>>() {
                    override fun onSuccess(result: List<CategorySubBean>) {
                        // An empty list builds nothing, which leaves the pager and the tab strip
                        // without pages.
                        if (result.isNotEmpty()) {
                            val titles: ArrayList<String> = ArrayList<String>()
                            result.forEach {
                                titles.add(it.cate_name)
                            }

                            // Index i pairs each title with result[i].cate_id, so tab i and page i
                            // show the same category.
                            for (i in titles.indices) {
                                fragments.add(
                                        OwnStoreChildFragment.getInstance(result[i].cate_id)
                                )
                            }

                            // The adapter is set before setViewPager, so the tab strip binds to a
                            // pager that already holds its pages.
                            ownStoreTabViewPager.adapter = BaseFragmentAdapter(
                                    childFragmentManager,
                                    fragments
                            )
                            // A limit equal to the page count keeps every category page alive
                            // instead of recreating pages while swiping.
                            ownStoreTabViewPager.setOffscreenPageLimit(fragments.size)
                            ownStoreTab.setViewPager(
                                    ownStoreTabViewPager,
                                    titles.toTypedArray()//kotlin 数组方法
                            )
                            ownStoreTab.setSnapOnTabClick(true)
                            // ViewPager does not report its initial page through onPageSelected,
                            // so the first title is enlarged here.
                            setOnTabClick(0)
                        }
                    }

                    override fun onFail(msg: String) {
                        ToastUtils.showShort(msg)
                    }
                })
    }


}
