/*
 * Shows a two-column grid of goods for one store, optionally narrowed to one category, fetched
 * page by page through getGoodsIndex. The initial load, pull-to-refresh and the status view's
 * retry button all call refreshLoad, and pull-up calls loadMore; getListData, overridden here,
 * then sends the request using the inherited page counter. The response passes through the
 * network, refresh-layout and status-view transformers before onSuccess. onSuccess replaces the
 * grid on page 1, appends to it on later pages, and turns load-more on or off from the result's
 * has flag. Tapping a goods item opens GoodsDetailsActivity with that item's goods_id.
 */
package com.mibebex.newretail.store

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.BaseFragment
import com.gartetix.lib_base.bean.GoodsIndexBean
import com.gartetix.lib_base.net.RetrofitManager
import com.gartetix.lib_base.rx.RxSubscribe
import com.gartetix.lib_base.rx.transformer.MultipleStatusViewTransformer
import com.gartetix.lib_base.rx.transformer.NetTransformer
import com.gartetix.lib_base.rx.transformer.SmartRefreshTransformer
import com.gartetix.lib_base.utils.CheckDoubleUtils
import com.gartetix.lib_base.view.CenterLayoutManager
import com.gartetix.lib_base.view.MultipleStatusView
import com.gartetix.lib_base.view.TitleView
import com.mibebex.newretail.AppCommon
import com.mibebex.newretail.R
import com.mibebex.newretail.home.adapter.HomeBottomAdapter
import com.mibebex.newretail.store.activity.GoodsDetailsActivity
import com.mibebex.newretail.store.adapter.StoreClassifyTopAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import io.reactivex.ObservableTransformer

class StoreClassifyFragment : BaseFragment() {
    private val storeClassifyTopAdapter = StoreClassifyTopAdapter()
    private val storeBottomAdapter = HomeBottomAdapter()
    private var centerLayoutManager: CenterLayoutManager? = null
    private var indexPosition = 0
    /**
     * Read from the arguments on each access, so a missing Bundle or a missing key yields 0.
     */
    private val cate_id get() = arguments?.getInt("cate_id") ?: 0
    private val store_id get() = arguments?.getInt("store_id") ?: 0

    companion object{
        /**
         * Values are passed in the arguments Bundle, so a page the system restores keeps them; a
         * cate_id of 0 sends no category filter.
         */
        fun getInstance(cate_id : Int,store_id : Int) : StoreClassifyFragment{
            val fragment = StoreClassifyFragment()
            fragment.arguments = Bundle().apply { putInt("cate_id", cate_id); putInt("store_id", store_id) }
            return fragment
        }
    }
    override fun initView(savedInstanceState: Bundle?, rootView: View) {
        // The shared layout's title bar is hidden, so this page shows only the list.
        requireView().findViewById<TitleView>(R.id.rxTitle).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.commonRv).layoutManager = GridLayoutManager(requireActivity(),2)
        requireView().findViewById<RecyclerView>(R.id.commonRv).adapter = storeBottomAdapter
        storeBottomAdapter.isShowBottom = false
    }

    override fun initData() {
        refreshLoad()
    }

    override fun addListener() {

        storeClassifyTopAdapter.setOnItemClickListener { adapter, view, position ->
            if (CheckDoubleUtils.isClickAllowed(300)) {
                storeClassifyTopAdapter.data.forEachIndexed { _, _ -> }
                storeClassifyTopAdapter.notifyDataSetChanged()
                centerLayoutManager?.smoothScrollToPosition(requireView().findViewById<RecyclerView>(R.id.storeClassifyTopRv), RecyclerView.State(), indexPosition,position)
            }
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.commonSmartRefresh).setOnRefreshListener {
            refreshLoad()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.commonSmartRefresh).setOnLoadMoreListener {
            loadMore()
        }
        requireView().findViewById<MultipleStatusView>(R.id.commonStatusView).setOnRetryClickListener {
            refreshLoad()
        }
        storeBottomAdapter.setOnItemClickListener { adapter, view, position ->
            if (CheckDoubleUtils.isClickAllowed()) {
                // The position indexes the adapter's data directly, so it must match the list that
                // was last set or appended.
                val data : GoodsIndexBean.Data= storeBottomAdapter.data[position]
                val bundle = Bundle()
                //商品id
                bundle.putInt("goods_id",data.goods_id)
                startActivity(GoodsDetailsActivity::class.java,bundle)
            }
        }

    }

    /**
     * The base call runs first, then the request goes out with whatever page value is current at
     * that moment.
     */
    override fun getListData() {
        super.getListData()
        getGoodsIndex()
    }
    private fun getGoodsIndex(){
        val map = HashMap<String, Any>()
        // With cate_id 0 the request carries only is_self_support, store_id and page; with cate_id
        // 5 it also carries cate_id=5.
        if (cate_id != 0) {
            map["cate_id"] = cate_id
        }
        // is_self_support is sent as the string "1" on every request, while store_id and page are
        // sent as Ints.
        map["is_self_support"] = "1"
        map["store_id"] = store_id
        map["page"] = page

        // getRefreshTransformer and getStatusViewTransformer are the overrides below, which wrap
        // the stream around this layout's SmartRefreshLayout and MultipleStatusView;
        // bindUntilOnDestroyEvent ties the subscription to the fragment's lifetime.
        RetrofitManager.getService()
            .getGoodsIndex(map)
            .compose(NetTransformer())
            .compose(getRefreshTransformer())
            .compose(getStatusViewTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<GoodsIndexBean>(){
                override fun onSuccess(result: GoodsIndexBean) {
                    // The has flag alone decides whether load-more stays enabled, so a final page
                    // that still carries goods switches it off.
                    requireView().findViewById<SmartRefreshLayout>(R.id.commonSmartRefresh).setEnableLoadMore(result.has)
                    // A null or empty first page shows the empty state; an empty later page keeps
                    // the goods shown.
                    if (result.data.isNullOrEmpty()){
                        if (page == 1) AppCommon.showEmpty(requireActivity(),
                            requireView().findViewById<MultipleStatusView>(R.id.commonStatusView),R.drawable.my_img_19,"暂无商品数据~")
                    }else{
                        requireView().findViewById<MultipleStatusView>(R.id.commonStatusView).showContent()
                        if (page == 1){
                            // Page 1 replaces the whole list, as after a refresh or retry; page 2
                            // and later pages append to the goods already shown.
                            storeBottomAdapter.setList(result.data)
                        }else{
                            storeBottomAdapter.addData(result.data)
                        }
                    }
                }

                override fun onFail(msg: String) {
                    // A failure only shows the message; the goods already in the grid are left as
                    // they were.
                    ToastUtils.showShort(msg)
                }

            })
    }
    /**
     * The base fragment's transformer hooks are pointed at this layout's views; requireView throws
     * if this is called before the view exists or after it has been destroyed.
     */
    override fun <VT> getRefreshTransformer(): ObservableTransformer<VT, VT> {
        return SmartRefreshTransformer(requireView().findViewById(R.id.commonSmartRefresh))
    }

    override fun <VT> getStatusViewTransformer(): ObservableTransformer<VT, VT> {
        return MultipleStatusViewTransformer(requireView().findViewById(R.id.commonStatusView))
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_store_classify
    }
}
