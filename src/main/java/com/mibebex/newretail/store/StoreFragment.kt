/*
 * Shows goods in a two-column staggered grid, loaded page by page, with a plain, price or sales
 * sort order. addListener wires the pull-to-refresh, load-more, retry and sort controls, and the
 * grid's item and child clicks. The getListData override sends the request, built from the current
 * page and the sort fields. The response then replaces or extends the adapter's list and updates
 * the load-more and empty-state views. The three sort handlers each rewrite the shared priceSort
 * and salesSort fields before calling refreshLoad.
 */
package com.mibebex.newretail.store

import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.BaseFragment
import com.gartetix.lib_base.bean.GoodsIndexBean
import com.gartetix.lib_base.net.RetrofitManager
import com.gartetix.lib_base.rx.RxSubscribe
import com.gartetix.lib_base.rx.transformer.MultipleStatusViewTransformer
import com.gartetix.lib_base.rx.transformer.NetTransformer
import com.gartetix.lib_base.rx.transformer.SmartRefreshTransformer
import com.gartetix.lib_base.utils.CheckDoubleUtils
import com.gartetix.lib_base.utils.singleClick
import com.mibebex.newretail.AppCommon
import com.mibebex.newretail.R
import com.mibebex.newretail.home.adapter.HomeBottomAdapter
import com.mibebex.newretail.message.MagActivity
import com.mibebex.newretail.search.GoodsSearchStartActivity
import com.mibebex.newretail.store.activity.GoodsDetailsActivity
import com.mibebex.newretail.store.activity.StoreDetailsActivity

import io.reactivex.ObservableTransformer

import kotlinx.android.synthetic.main.fragment_store.*

class StoreFragment:BaseFragment() {

    companion object {
        /**
         * Builds a fresh fragment with no arguments on every call.
         */
        fun getInstance(): StoreFragment {
            return StoreFragment()
        }
    }

    //排序状态 0：无  1：降序  2：升序
    private var priceSort = 0
    // Uses the same 0/1/2 encoding as priceSort; the sort handlers keep at most one of the two
    // fields non-zero.
    private var salesSort = 0
    // Created with the fragment and shared by initView, the click listeners and the response
    // handler, which fill it through setList and addData.
    private val homeBottomAdapter = HomeBottomAdapter()

    override fun initView(savedInstanceState: Bundle?, rootView: View) {
        rxTitle.visibility = View.GONE
        // Two columns, scrolling vertically, so items of different heights pack into both columns.
        commonRv.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        commonRv.adapter = homeBottomAdapter
    }

    override fun initData() {
        refreshLoad()
    }

    override fun addListener() {
        storeMsgLayout.singleClick {
            startActivity(MagActivity::class.java)
        }

        storeSearchEdit.singleClick {
            startActivity(GoodsSearchStartActivity::class.java)
        }

        //刷新
        commonSmartRefresh.setOnRefreshListener {
            refreshLoad()
        }
        //加载更多
        commonSmartRefresh.setOnLoadMoreListener {
            loadMore()
        }
        //空数据提示点击
        commonStatusView.setOnRetryClickListener {
            refreshLoad()
        }
        //综合排序
        storeSortSynthesizeTv.singleClick {
            setSynthesize()
        }
        //价格排序
        storeSortPriceTv.singleClick {
            setCost()
        }
        storeSortPriceIv.singleClick {
            setCost()
        }
        //销量排序
        storeSortSalesTv.singleClick {
            setSales()
        }
        storeSortSalesIv.singleClick {
            setSales()
        }
        //店铺点击
        homeBottomAdapter.addChildClickViewIds(R.id.itemHomeBottomGoodsBaguette)
        // The child click on the item's Baguette view opens that goods' store by store_id; the
        // whole-item click below opens the goods itself by goods_id. Both do nothing unless
        // CheckDoubleUtils.isClickAllowed returns true.
        homeBottomAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (CheckDoubleUtils.isClickAllowed()){
                val data = homeBottomAdapter.data[position]
                val bundle = Bundle()
                bundle.putString("store_id", data.store.store_id)
                startActivity(StoreDetailsActivity::class.java, bundle)
            }
        }
        //商品点击
        homeBottomAdapter.setOnItemClickListener { adapter, view, position ->
            if (CheckDoubleUtils.isClickAllowed()){
                val data = homeBottomAdapter.data[position]
                val bundle = Bundle()
                bundle.putInt("goods_id", data.goods_id)
                startActivity(GoodsDetailsActivity::class.java, bundle)
            }
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_store
    }

    override fun getListData() {
        // The base behaviour runs first, then the goods request for the current page.
        super.getListData()
        getGoodsIndex()
    }

    private fun getGoodsIndex(){
        var sales = ""
        // Maps the sales state to a sort string, for example salesSort 2 gives "sale,asc" and 0
        // gives an empty string.
        sales = when (salesSort) {
            1 -> {
                "sale,desc"
            }
            2 -> {
                "sale,asc"
            }
            else -> {
                ""
            }
        }
        var price = ""
        price = when (priceSort) {
            1 -> {
                "price,desc"
            }
            2 -> {
                "price,asc"
            }
            else -> {
                ""
            }
        }
        var sort = ""
        // Sales wins if both were set. The handlers clear one when setting the other, so in
        // practice sort is the one active order. It is an empty string for the plain order, for
        // example after setSynthesize.
        if (sales.isNotEmpty()) {
            sort = sales
        } else if (price.isNotEmpty()){
            sort = price
        }
        // The call is wrapped with the transformers from the two overrides at the end of the
        // class, bound to commonSmartRefresh and commonStatusView, and with
        // bindUntilOnDestroyEvent.
        RetrofitManager.getService().getGoodsIndex(page, sort)
            .compose(NetTransformer())
            .compose(getRefreshTransformer())//设置刷新
            .compose(getStatusViewTransformer())//空数据
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<GoodsIndexBean>() {
                override fun onSuccess(result: GoodsIndexBean) {
                    // Load-more stays enabled only while the server reports more pages through
                    // result.has.
                    commonSmartRefresh.setEnableLoadMore(result.has)
                    // A null or empty first page switches the status view to the empty state; an
                    // empty later page keeps the goods shown. The adapter data is left untouched.
                    if (result.data.isNullOrEmpty()) {
                        if (page == 1) AppCommon.showEmpty(requireActivity(), commonStatusView, R.drawable.my_img_19, "暂无商品数据~")
                    } else {
                        commonStatusView.showContent()
                        if (page == 1) {
                            // Page 1 replaces the whole list so an old sort order does not linger;
                            // later pages append.
                            homeBottomAdapter.setList(result.data)
                        } else {
                            homeBottomAdapter.addData(result.data)
                        }
                    }
                }

                // A failure only shows the message as a short toast; the adapter keeps whatever it
                // already holds.
                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }

            })
    }
    //综合排序
    internal fun setSynthesize(){
        // Clearing both fields makes getGoodsIndex send an empty sort string. Both arrows go back
        // to the neutral icon and only the plain-sort label is highlighted.
        priceSort = 0
        salesSort = 0
        refreshLoad()
        storeSortPriceTv.setTextColor(ContextCompat.getColor(requireActivity(), R.color.color_33))
        storeSortPriceIv.setImageResource(R.drawable.home_icon_10)
        storeSortSalesTv.setTextColor(ContextCompat.getColor(requireActivity(), R.color.color_33))
        storeSortSalesIv.setImageResource(R.drawable.home_icon_10)
        storeSortSynthesizeTv.setTextColor(ContextCompat.getColor(requireActivity(), R.color.color_themes))
    }
    //价格排序
    internal fun setCost(){
        // Cycles the price order: 0 or 2 (none or ascending) become 1 (descending, icon_09), and 1
        // becomes 2 (ascending, icon_08). For example three taps from a fresh state give 1, 2, 1.
        priceSort = when (priceSort) {
            0,2 -> {
                storeSortPriceIv.setImageResource(R.drawable.home_icon_09)
                1
            }
            else -> {
                storeSortPriceIv.setImageResource(R.drawable.home_icon_08)
                2
            }
        }
        // The sales order is cleared and both fields are set before refreshLoad, so getGoodsIndex
        // reads the new order when it builds the request.
        salesSort = 0
        refreshLoad()
        storeSortPriceTv.setTextColor(ContextCompat.getColor(requireActivity(), R.color.color_themes))
        storeSortSalesTv.setTextColor(ContextCompat.getColor(requireActivity(), R.color.color_33))
        storeSortSalesIv.setImageResource(R.drawable.home_icon_10)
        storeSortSynthesizeTv.setTextColor(ContextCompat.getColor(requireActivity(), R.color.color_33))
    }
    //销量排序
    internal fun setSales(){

        // Same cycle as setCost, applied to salesSort: 0 or 2 become 1 with icon_09, and 1 becomes
        // 2 with icon_08.
        salesSort = when (salesSort) {
            0,2 -> {
                storeSortSalesIv.setImageResource(R.drawable.home_icon_09)
                1
            }
            else -> {
                storeSortSalesIv.setImageResource(R.drawable.home_icon_08)
                2
            }
        }
        // The price order is dropped so the request sorts by sales alone, and its arrow returns to
        // the neutral icon.
        priceSort = 0
        refreshLoad()
        storeSortPriceTv.setTextColor(ContextCompat.getColor(requireActivity(), R.color.color_33))
        storeSortSalesTv.setTextColor(ContextCompat.getColor(requireActivity(), R.color.color_themes))
        storeSortPriceIv.setImageResource(R.drawable.home_icon_10)
        storeSortSynthesizeTv.setTextColor(ContextCompat.getColor(requireActivity(), R.color.color_33))
    }

    // Supplies this fragment's refresh layout to the transformer used in getGoodsIndex; the
    // status-view override below does the same for commonStatusView.
    override fun <VT> getRefreshTransformer(): ObservableTransformer<VT, VT> {
        return SmartRefreshTransformer<VT>(commonSmartRefresh)
    }

    override fun <VT> getStatusViewTransformer(): ObservableTransformer<VT, VT> {
        return MultipleStatusViewTransformer<VT>(commonStatusView)
    }
}
