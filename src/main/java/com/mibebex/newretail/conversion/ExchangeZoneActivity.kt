/*
 * Shows the exchange-zone goods list as a two-column staggered grid that can be refreshed, paged
 * and sorted by sales or price. The sort-bar handlers change the two sort codes, restyle the bar
 * and call refreshLoad, and getListData turns the codes into one sort string for
 * getExchangeGoodsIndex. Each response enables or disables load-more, and then either replaces the
 * list, appends to it or shows the empty view. The refresh header and status view are wired into
 * the request through the two transformer overrides, and taps go through a 500 ms click throttle.
 */
package com.mibebex.newretail.conversion

import android.os.Bundle
import android.view.View
import android.widget.Checkable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.BaseActivity
import com.gartetix.lib_base.bean.GoodsIndexBean
import com.gartetix.lib_base.net.RetrofitManager
import com.gartetix.lib_base.rx.RxSubscribe
import com.gartetix.lib_base.rx.transformer.MultipleStatusViewTransformer
import com.gartetix.lib_base.rx.transformer.NetTransformer
import com.gartetix.lib_base.rx.transformer.SmartRefreshTransformer
import com.gartetix.lib_base.utils.CheckDoubleUtils
import com.gartetix.lib_base.utils.getLastClickTime
import com.gartetix.lib_base.utils.setLastClickTime
import com.mibebex.newretail.AppCommon
import com.mibebex.newretail.R
import com.mibebex.newretail.conversion.adapter.ConvertAdapter
import com.mibebex.newretail.search.GoodsConvertSearchStartActivity
import io.reactivex.ObservableTransformer
import kotlinx.android.synthetic.main.activity_exchange_zone.*

class ExchangeZoneActivity : BaseActivity() {
    // Price order set by setCost, where 0 means no order, 1 descending and 2 ascending; setSales
    // and setSynthesize reset it to 0.
    private var priceSort = 0
    // Sales order with the same codes, set by setSales and reset to 0 by setCost and
    // setSynthesize.
    private var salesSort = 0
    private val convertAdapter = ConvertAdapter()
    override fun initView(savedInstanceState: Bundle?) {
        rxTitle.visibility = View.GONE
        convertFinish.setOnSingleClickListener { finish() }
        // Two columns laid out vertically, so items of different heights stack in a staggered
        // grid.
        commonRv.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        commonRv.adapter = convertAdapter
    }

    override fun initData(savedInstanceState: Bundle?) {
        refreshLoad()
    }

    override fun addListener() {
        convertSearchEdit.setOnSingleClickListener {
            //搜索
            startActivity(GoodsConvertSearchStartActivity::class.java)
        }

        commonSmartRefresh.setOnRefreshListener {
            refreshLoad()
        }

        commonSmartRefresh.setOnLoadMoreListener {
            loadMore()
        }

        commonStatusView.setOnRetryClickListener {
            refreshLoad()
        }

        convertSortSynthesizeTv.setOnSingleClickListener { setSynthesize() }
        convertSortPriceTv.setOnSingleClickListener { setCost() }
        convertSortPriceIv.setOnSingleClickListener { setCost() }
        convertSortSalesTv.setOnSingleClickListener { setSales() }
        convertSortSalesIv.setOnSingleClickListener { setSales() }

        // CheckDoubleUtils throttles taps separately from setOnSingleClickListener, and the tapped
        // item's goods_id is passed under the key "goods_id".
        convertAdapter.setOnItemClickListener { adapter, view, position ->
            if (CheckDoubleUtils.isClickAllowed()) {
                val data = adapter.data[position] as GoodsIndexBean.Data
                startActivity(ExchangeDetailsActivity::class.java, Bundle().apply {
                    putInt("goods_id", data.goods_id)
                })
            }
        }
    }

    /**
     * Ignores clicks that follow the previous accepted click within 500 ms,
     * unless the view is checkable.
     */
    private fun View.setOnSingleClickListener(action: () -> Unit) {
        setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // With a 500 ms gap, a click at 1000 ms is accepted, one at 1400 ms is ignored (400 is
            // not above 500) and one at 1600 ms is accepted; exactly 500 ms is still ignored, and
            // a Checkable view is never ignored.
            if (currentTimeMillis - getLastClickTime() > 500L || this is Checkable) {
                setLastClickTime(currentTimeMillis)
                action()
            }
        }
    }

    // Overrides BaseActivity's list hook to run its own behaviour first and then request the page
    // held in page.
    override fun getListData() {
        super.getListData()
        getGoodsIndex()
    }

    private fun getGoodsIndex() {
        var sort = ""
        if (salesSort == 1) {
            sort = "sale,desc"
        } else if (salesSort == 2) {
            sort = "sale,asc"
        }

        var sortPrice = ""
        if (priceSort == 1) {
            sortPrice = "price,desc"
        } else if (priceSort == 2) {
            sortPrice = "price,asc"
        }

        // Sales takes priority over price; for example salesSort 2 gives "sale,asc" whatever
        // priceSort holds, and with both codes at 0 an empty sortType is sent.
        var sortType = ""
        if (sort.isNotEmpty()) {
            sortType = sort
        } else if (sortPrice.isNotEmpty()) {
            sortType = sortPrice
        }
        // The response goes through NetTransformer, then the refresh and status-view transformers,
        // and is bound to onDestroy so no callback runs on a destroyed activity.
        RetrofitManager.getService()
            .getExchangeGoodsIndex(page, sortType)
            .compose(NetTransformer())
            .compose(getRefreshTransformer())
            .compose(getStatusViewTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<GoodsIndexBean>() {
                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }

                override fun onSuccess(result: GoodsIndexBean) {
                    // The server's has flag decides whether the footer can load another page.
                    commonSmartRefresh.setEnableLoadMore(result.has)
                    val data = result.data
                    // A null or empty first page shows the empty-state view instead of the
                    // list; an empty later page keeps the goods already shown.
                    if (data.isNullOrEmpty()) {
                        if (page == 1) AppCommon.showEmpty(
                            this@ExchangeZoneActivity,
                            commonStatusView,
                            R.drawable.my_img_19,
                            "暂无商品数据~"
                        )
                    } else {
                        commonStatusView.showContent()
                        if (page == 1) {
                            // Page 1 replaces the adapter contents, which clears goods from an
                            // earlier sort order; later pages are appended.
                            convertAdapter.setList(data)
                        } else {
                            convertAdapter.addData(data)
                        }
                    }
                }
            })
    }

    /**
     * 排序
     */
    fun setSynthesize() {
        // Both codes are cleared before refreshLoad so the reload asks for the default order.
        priceSort = 0
        salesSort = 0
        refreshLoad()
        convertSortPriceTv.setTextColor(ContextCompat.getColor(this, R.color.color_33))
        convertSortPriceIv.setImageResource(R.drawable.home_icon_10)
        convertSortSalesTv.setTextColor(ContextCompat.getColor(this, R.color.color_33))
        convertSortSalesIv.setImageResource(R.drawable.home_icon_10)
        convertSortSynthesizeTv.setTextColor(ContextCompat.getColor(this, R.color.color_themes))
    }

    fun setCost() {
        //0-默认，1-降序，2-升序
        priceSort = if (priceSort == 0 || priceSort == 2) {
            convertSortPriceIv.setImageResource(R.drawable.home_icon_09)
            1
        } else {
            convertSortPriceIv.setImageResource(R.drawable.home_icon_08)
            2
        }
        // Clearing the sales code lets the price order take effect, because getGoodsIndex prefers
        // sales whenever it is set.
        salesSort = 0
        refreshLoad()
        convertSortPriceTv.setTextColor(ContextCompat.getColor(this, R.color.color_themes))
        convertSortSalesTv.setTextColor(ContextCompat.getColor(this, R.color.color_33))
        convertSortSalesIv.setImageResource(R.drawable.home_icon_10)
        convertSortSynthesizeTv.setTextColor(ContextCompat.getColor(this, R.color.color_33))
    }

    fun setSales() {
        //0-默认，1-降序，2-升序
        salesSort = if (salesSort == 0 || salesSort == 2) {
            convertSortSalesIv.setImageResource(R.drawable.home_icon_09)
            1
        } else {
            convertSortSalesIv.setImageResource(R.drawable.home_icon_08)
            2
        }
        // Price is reset so that only one sort code is set at a time, matching the single sortType
        // that is sent.
        priceSort = 0
        refreshLoad()
        convertSortPriceTv.setTextColor(ContextCompat.getColor(this, R.color.color_33))
        convertSortSalesTv.setTextColor(ContextCompat.getColor(this, R.color.color_themes))
        convertSortPriceIv.setImageResource(R.drawable.home_icon_10)
        convertSortSynthesizeTv.setTextColor(ContextCompat.getColor(this, R.color.color_33))
    }

    // Lets the request's transformer chain update commonSmartRefresh.
    override fun <VT : Any?> getRefreshTransformer(): ObservableTransformer<VT, VT> {
        return SmartRefreshTransformer(commonSmartRefresh)
    }

    // Lets the request's transformer chain switch commonStatusView between loading, error and
    // content states.
    override fun <VT : Any?> getStatusViewTransformer(): ObservableTransformer<VT, VT> {
        return MultipleStatusViewTransformer(commonStatusView)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_exchange_zone
    }
}
