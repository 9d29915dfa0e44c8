/*
 * Shows one category's self-run goods: a horizontally paged grid of sub-categories on top and a
 * two-column goods list below. initData loads the sub-categories once and starts the first goods
 * load. Goods pages come from getGoodsIndex through the getListData override, using the base
 * class's page value. The two transformer overrides point the goods request at this page's refresh
 * layout and status view. Taps on either list open the search-results or goods-details screen.
 */
package com.mibebex.newretail.ownStores

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.BaseFragment
import com.gartetix.lib_base.bean.CategorySubBean
import com.gartetix.lib_base.bean.GoodsIndexBean
import com.gartetix.lib_base.net.RetrofitManager
import com.gartetix.lib_base.rx.RxSubscribe
import com.gartetix.lib_base.rx.transformer.MultipleStatusViewTransformer
import com.gartetix.lib_base.rx.transformer.NetTransformer
import com.gartetix.lib_base.rx.transformer.SmartRefreshTransformer
import com.gartetix.lib_base.utils.CheckDoubleUtils
import com.gartetix.lib_base.view.gridpaging.PagerGridLayoutManager
import com.gartetix.lib_base.view.gridpaging.PagerGridSnapHelper
import com.mibebex.newretail.AppCommon
import com.mibebex.newretail.R
import com.mibebex.newretail.home.adapter.HomeBottomAdapter
import com.mibebex.newretail.ownStores.adapter.OwnStoreChildTopAdapter
import com.mibebex.newretail.search.GoodsSearchResultActivity
import com.mibebex.newretail.store.activity.GoodsDetailsActivity
import io.reactivex.ObservableTransformer
import kotlinx.android.synthetic.main.fragment_own_store_child.*

class OwnStoreChildFragment : BaseFragment() {
    companion object {
        /**
         * cate_id is kept in the arguments Bundle, so a page the system restores keeps its
         * category.
         */
        fun getInstance(cate_id: Int): OwnStoreChildFragment {
            val ownStoreChildFragment = OwnStoreChildFragment()
            ownStoreChildFragment.arguments = Bundle().apply { putInt("cate_id", cate_id) }
            return ownStoreChildFragment
        }
    }

    private val homeBottomAdapter = HomeBottomAdapter()
    private val ownStoreChildTopAdapter=OwnStoreChildTopAdapter()
    // Read from the arguments on each access. It is 0 when arguments are null, and Bundle.getInt
    // also returns 0 when the key is missing.
    private val cate_id get() = arguments?.getInt("cate_id") ?: 0
    override fun getLayoutId(): Int {
        return R.layout.fragment_own_store_child
    }

    override fun initView(savedInstanceState: Bundle?, rootView: View) {
        ownStoreChildBottomRv.layoutManager=GridLayoutManager(requireActivity(),2)
        ownStoreChildBottomRv.adapter=homeBottomAdapter
        homeBottomAdapter.setSelfRun(true)
        ownStoreChildBottomRv.isNestedScrollingEnabled=false
        // The arguments 2, 4 and HORIZONTAL set the page grid and the scroll direction, so each
        // page holds up to 8 sub-categories. The snap helper below settles scrolling on whole
        // pages.
        val pagerGridLayoutManager=PagerGridLayoutManager(2,4, PagerGridLayoutManager.HORIZONTAL)
        ownStoreTopRv.layoutManager=pagerGridLayoutManager
        val pagerGridSnapHelper=PagerGridSnapHelper()
        pagerGridSnapHelper.attachToRecyclerView(ownStoreTopRv)
        ownStoreTopRv.adapter=ownStoreChildTopAdapter
    }

    override fun initData() {
        // Sub-categories load only here; the refresh and retry listeners call refreshLoad alone,
        // so pulling to refresh never reloads the top grid.
        getCategorySub(cate_id)
        refreshLoad()
    }

    override fun addListener() {
        ownStoreChildSmartRefresh.setOnRefreshListener {
            refreshLoad()
        }
        ownStoreChildSmartRefresh.setOnLoadMoreListener {
            loadMore()
        }
        ownStoreChildBottomStatusView.setOnRetryClickListener {
            refreshLoad()
        }
        ownStoreChildTopAdapter.setOnItemClickListener { adapter, view, position ->
            if (CheckDoubleUtils.isClickAllowed()){
                val data=ownStoreChildTopAdapter.data[position]
                val bundle= Bundle()
                bundle.putBoolean("selfRun",true)
                // The tapped sub-category's own cate_id goes to the search screen, not this page's
                // cate_id.
                bundle.putInt("cate_id",data.cate_id)
                startActivity(GoodsSearchResultActivity::class.java,bundle)
            }

        }
        homeBottomAdapter.setOnItemClickListener { adapter, view, position ->
            if (CheckDoubleUtils.isClickAllowed()) {
                val data = homeBottomAdapter.data[position]
                val bundle = Bundle()
                bundle.putInt("goods_id", data.goods_id)
                startActivity(GoodsDetailsActivity::class.java, bundle)
            }
        }
    }

    override fun getListData() {
        super.getListData()
        getGoodsIndex()
    }

    private fun getGoodsIndex() {
        // is_self_support is fixed at 1, and cate_id is this page's category, so every page of
        // results stays within the same category.
        RetrofitManager.getService().getGoodsIndex(hashMapOf<String, Any>("page" to page, "is_self_support" to 1, "cate_id" to cate_id))
            .compose(NetTransformer())
            .compose(getRefreshTransformer())
            .compose(getStatusViewTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<GoodsIndexBean>() {
                override fun onSuccess(result: GoodsIndexBean) {
                    // Load-more follows has before the empty check, so it is updated even
                    // when the page has no items.
                    ownStoreChildSmartRefresh.setEnableLoadMore(result.has)
                    // A null or empty list on the first page shows the empty state; an empty later
                    // page keeps the goods shown. The adapter's current items stay in place.
                    if (result.data == null || result.data.isEmpty()) {
                        if (page == 1) AppCommon.showEmpty(
                            requireActivity(),
                            ownStoreChildBottomStatusView,
                            R.drawable.my_img_19,
                            "暂无商品数据~"
                        )
                    } else {
                        ownStoreChildBottomStatusView.showContent()
                        // Page 1 replaces the list, for example after a pull-to-refresh. Any later
                        // page is appended, so page 2's goods follow page 1's.
                        if (page == 1) {
                            homeBottomAdapter.setList(result.data)
                        } else {
                            homeBottomAdapter.addData(result.data)
                        }
                    }
                }

                // Only a toast; this code leaves the list and the load-more flag as they were.
                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    private fun getCategorySub(cate_id: Int) {
        // Unlike the goods request, this one has no refresh or status-view transformer, so its
        // loading and failures never show in the refresh layout or the status view.
        RetrofitManager.getService().getCategorySub(cate_id)
            .compose(NetTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<List<CategorySubBean>>() {
                override fun onSuccess(result: List<CategorySubBean>) {
                    // setList replaces any earlier sub-categories with the whole result.
                    ownStoreChildTopAdapter.setList(result)
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    // Gives the base class this page's refresh layout, so getGoodsIndex's refresh transformer acts
    // on ownStoreChildSmartRefresh.
    override fun <VT : Any?> getRefreshTransformer(): ObservableTransformer<VT, VT> {
        return SmartRefreshTransformer(ownStoreChildSmartRefresh)
    }

    // Gives the base class this page's status view, which is the same view used for the retry
    // listener and the empty state.
    override fun <VT : Any?> getStatusViewTransformer(): ObservableTransformer<VT, VT> {
        return MultipleStatusViewTransformer(ownStoreChildBottomStatusView)
    }
}
