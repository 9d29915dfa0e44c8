/*
 * Shows goods found by a keyword search and lets the user re-search, sort, page through and open
 * the results. The keyword arrives in the launch bundle or from the search key on the edit box,
 * and the sort buttons set priceSort or salesSort. Every change ends in refreshLoad from the base
 * class, which leads through the getListData override to getGoodsIndex. getGoodsIndex turns the
 * keyword, the inherited page and the sort state into one request. Its result drives the adapter,
 * the refresh layout's load-more switch and the status view.
 */
package com.mibebex.newretail.search

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Checkable
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.BaseActivity
import com.gartetix.lib_base.bean.GoodsIndexBean
import com.gartetix.lib_base.net.RetrofitManager
import com.gartetix.lib_base.rx.RxSubscribe
import com.gartetix.lib_base.rx.transformer.MultipleStatusViewTransformer
import com.gartetix.lib_base.rx.transformer.NetTransformer
import com.gartetix.lib_base.rx.transformer.SmartRefreshTransformer
import com.gartetix.lib_base.utils.CheckDoubleUtils
import com.gartetix.lib_base.utils.lastClickTime
import com.gartetix.lib_base.view.MultipleStatusView
import com.gartetix.lib_base.view.TitleView
import com.mibebex.newretail.AppCommon
import com.mibebex.newretail.R
import com.mibebex.newretail.home.adapter.HomeBottomAdapter
import com.mibebex.newretail.conversion.ExchangeDetailsActivity
import com.mibebex.newretail.store.activity.StoreDetailsActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import io.reactivex.ObservableTransformer

/**
 * 兑换商品-搜索结果
 */
class GoodsConvertSearchResultActivity : BaseActivity() {

    override fun keyboardEnable() = false

    private val homeBottomAdapter = HomeBottomAdapter()
    /**
     * The last submitted search term. It changes only in initData and on the search key, so text
     * typed but not submitted is not used by refresh, sort or paging.
     */
    private var keyword = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_goods_search_result
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TitleView>(R.id.rxTitle).visibility = View.GONE
        findViewById<RecyclerView>(R.id.commonRv).layoutManager = GridLayoutManager(mContext, 2)
        findViewById<RecyclerView>(R.id.commonRv).adapter = homeBottomAdapter
    }

    /**
     * A load starts only when a bundle is present. With a null bundle the list stays untouched
     * until the user refreshes, sorts or searches.
     */
    override fun initData(bundle: Bundle?) {
        if (bundle != null) {
            keyword = bundle.getString("keyword", "")
            findViewById<EditText>(R.id.goodsSearchResultEdit).setText(keyword)
            if (keyword.isNotEmpty()) {
                findViewById<ImageView>(R.id.goodsSearchResultDel).visibility = View.VISIBLE
            }
            // This runs even when the keyword is empty. The request is then sent with an empty
            // keyword.
            refreshLoad()
        }
    }

    /**
     * 防重复点击：间隔时间内只响应一次，Checkable 控件不受限制
     */
    private fun <T : View> T.singleClick(time: Long = 500, block: (T) -> Unit) {
        // lastClickTime is a shared variable, not a field of this view. A tap on any view using it
        // counts against every other one. For example, a tap at 1000 ms runs and stores 1000. A
        // tap at 1300 ms gives 300, which is not over 500, so it is dropped. A tap at 1600 ms
        // gives 600 and runs.
        setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // Checkable views always pass and still reset the shared timestamp.
            if (currentTimeMillis - lastClickTime > time || this is Checkable) {
                lastClickTime = currentTimeMillis
                block(this)
            }
        }
    }

    override fun addListener() {
        findViewById<SmartRefreshLayout>(R.id.commonSmartRefresh).setOnRefreshListener {
            refreshLoad()
        }
        findViewById<SmartRefreshLayout>(R.id.commonSmartRefresh).setOnLoadMoreListener {
            loadMore()
        }

        findViewById<MultipleStatusView>(R.id.commonStatusView).setOnRetryClickListener {
            refreshLoad()
        }

        // Closes this screen.
        findViewById<ImageView>(R.id.goodsSearchResultFinish).singleClick {
            finish()
        }

        findViewById<TextView>(R.id.goodsSearchResultSortSynthesizeTv).singleClick {
            setSynthesize()
        }

        // Both the price label and its arrow call the same toggle, so a tap on either one cycles
        // the price order.
        findViewById<TextView>(R.id.goodsSearchResultSortPriceTv).singleClick {
            setCost()
        }
        findViewById<ImageView>(R.id.goodsSearchResultSortPriceIv).singleClick {
            setCost()
        }

        findViewById<TextView>(R.id.goodsSearchResultSortSalesTv).singleClick {
            setSales()
        }
        findViewById<ImageView>(R.id.goodsSearchResultSortSalesIv).singleClick {
            setSales()
        }

        findViewById<EditText>(R.id.goodsSearchResultEdit).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Shows the clear icon only while the box has text. Clearing through the icon hides it
            // again by this same path.
            override fun afterTextChanged(s: Editable?) {
                if (s.isNullOrEmpty()) {
                    findViewById<ImageView>(R.id.goodsSearchResultDel).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.goodsSearchResultDel).visibility = View.VISIBLE
                }
            }
        })

        // The listener returns false, so the action is not marked as handled.
        findViewById<EditText>(R.id.goodsSearchResultEdit).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                keyword = findViewById<EditText>(R.id.goodsSearchResultEdit).text.toString()
                // An empty keyword only raises a hint. The search below still runs.
                if (keyword.isEmpty()) {
                    ToastUtils.showShort("请输入搜索关键字")
                }
                refreshLoad()
            }
            false
        }

        findViewById<ImageView>(R.id.goodsSearchResultDel).singleClick {
            findViewById<EditText>(R.id.goodsSearchResultEdit).setText("")
        }

        // setOnItemChildClickListener only fires for child ids registered here, so only this view
        // opens the store page.
        homeBottomAdapter.addChildClickViewIds(R.id.itemHomeBottomGoodsBaguette)
        homeBottomAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (CheckDoubleUtils.isClickAllowed()) {
                // Uses the store id of the tapped goods item's store.
                val data = homeBottomAdapter.data[position]
                val bundle = Bundle()
                bundle.putString("store_id", data.store.store_id)
                startActivity(StoreDetailsActivity::class.java, bundle)
            }
        }
        // A tap anywhere else on the item opens the exchange details for that item's goods_id.
        homeBottomAdapter.setOnItemClickListener { adapter, view, position ->
            if (CheckDoubleUtils.isClickAllowed()) {
                val data = homeBottomAdapter.data[position]
                val bundle = Bundle()
                bundle.putInt("goods_id", data.goods_id)
                startActivity(ExchangeDetailsActivity::class.java, bundle)
            }
        }

    }

    /**
     * Both fields use the same cycle. The setters keep at most one of them non-zero.
     */
    private var priceSort = 0//价格当前状态  0 默认  1 降序  2 升序
    private var salesSort = 0//销量当前状态  0 默认  1 降序  2 升序

    /**
     * 商品列表
     */
    override fun getListData() {
        // The base work runs first, then the search request.
        super.getListData()
        getGoodsIndex()
    }

    /**
     * 商品首页
     */
    private fun getGoodsIndex() {
        // Maps 1 to "sale,desc" and 2 to "sale,asc". Any other value, including 0, gives no sales
        // order.
        val salesOrder = when (salesSort) {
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

        val priceOrder = when (priceSort) {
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
        // Sales wins over price if both are set. For example, salesSort 2 and priceSort 1 give
        // "sale,asc". With both at 0, sort is "" and no ordering is requested.
        val sort = if (salesOrder.isNotEmpty()) {
            salesOrder
        } else if (priceOrder.isNotEmpty()) {
            priceOrder
        } else {
            ""
        }
        // page is inherited from the base class. It decides below whether the response replaces
        // the list or adds to it.
        RetrofitManager.service.getExchangeGoodsIndex(
            page,
            keyword,
            sort
        )
            .compose(NetTransformer())
            .compose(getRefreshTransformer())
            .compose(getStatusViewTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<GoodsIndexBean>() {
                override fun onSuccess(result: GoodsIndexBean) {
                    // Passes the keyword the list was fetched with to the adapter.
                    homeBottomAdapter.setKeyWord(keyword)
                    // The server's has flag turns load-more on or off. When it is false, pulling
                    // up stops asking for more pages.
                    findViewById<SmartRefreshLayout>(R.id.commonSmartRefresh).setEnableLoadMore(result.has)

                    if (result.data.isNullOrEmpty()) {
                        // An empty later page keeps the goods already listed.
                        if (page == 1) AppCommon.showEmpty(this@GoodsConvertSearchResultActivity, findViewById<MultipleStatusView>(R.id.commonStatusView), R.drawable.my_img_19, "暂无商品数据~")
                    } else {
                        findViewById<MultipleStatusView>(R.id.commonStatusView).showContent()
                        if (page == 1) {
                            // Page 1 replaces the whole list, so results from an earlier keyword
                            // or sort order are dropped.
                            homeBottomAdapter.setList(result.data)
                        } else {
                            homeBottomAdapter.addData(result.data)
                        }
                    }
                }

                // Failures only show the message. The list and adapter stay as they were.
                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    /**
     * 综合
     */
    fun setSynthesize() {
        // Clears both sort states, so the next request carries an empty sort.
        priceSort = 0
        salesSort = 0
        refreshLoad()
        // Price and sales go back to the neutral colour and icon, and the general label is
        // highlighted.
        findViewById<TextView>(R.id.goodsSearchResultSortPriceTv).setTextColor(
            ContextCompat.getColor(
                this,
                R.color.color_33
            )
        )
        findViewById<ImageView>(R.id.goodsSearchResultSortPriceIv).setImageResource(R.drawable.home_icon_10)

        findViewById<TextView>(R.id.goodsSearchResultSortSalesTv).setTextColor(
            ContextCompat.getColor(
                this,
                R.color.color_33
            )
        )
        findViewById<ImageView>(R.id.goodsSearchResultSortSalesIv).setImageResource(R.drawable.home_icon_10)

        findViewById<TextView>(R.id.goodsSearchResultSortSynthesizeTv).setTextColor(
            ContextCompat.getColor(
                this,
                R.color.color_themes
            )
        )

    }

    /**
     * 价格
     */
    fun setCost() {
        // Cycles 0 to 1 (descending, home_icon_09), then 1 to 2 (ascending, home_icon_08), then 2
        // back to 1. From the default state, the first tap is always descending.
        when (priceSort) {
            0, 2 -> {
                priceSort = 1
                findViewById<ImageView>(R.id.goodsSearchResultSortPriceIv).setImageResource(R.drawable.home_icon_09)
            }
            else -> {
                priceSort = 2
                findViewById<ImageView>(R.id.goodsSearchResultSortPriceIv).setImageResource(R.drawable.home_icon_08)
            }
        }

        // Clearing sales makes price the only active order. Otherwise getGoodsIndex would pick the
        // sales order over it.
        salesSort = 0
        refreshLoad()
        // The price label is highlighted, and the sales and general labels are dimmed to show
        // which order is active.
        findViewById<TextView>(R.id.goodsSearchResultSortPriceTv).setTextColor(
            ContextCompat.getColor(
                this,
                R.color.color_themes
            )
        )

        findViewById<TextView>(R.id.goodsSearchResultSortSalesTv).setTextColor(
            ContextCompat.getColor(
                this,
                R.color.color_33
            )
        )
        findViewById<ImageView>(R.id.goodsSearchResultSortSalesIv).setImageResource(R.drawable.home_icon_10)

        findViewById<TextView>(R.id.goodsSearchResultSortSynthesizeTv).setTextColor(
            ContextCompat.getColor(
                this,
                R.color.color_33
            )
        )

    }

    /**
     * 销量
     */
    fun setSales() {
        // Same cycle as the price toggle: 0 or 2 become 1 (descending), and 1 becomes 2
        // (ascending), with matching arrow icons.
        when (salesSort) {
            0, 2 -> {
                salesSort = 1
                findViewById<ImageView>(R.id.goodsSearchResultSortSalesIv).setImageResource(R.drawable.home_icon_09)
            }
            else -> {
                salesSort = 2
                findViewById<ImageView>(R.id.goodsSearchResultSortSalesIv).setImageResource(R.drawable.home_icon_08)
            }
        }

        // Clears price so the sales order is the only one sent.
        priceSort = 0
        refreshLoad()

        findViewById<TextView>(R.id.goodsSearchResultSortPriceTv).setTextColor(
            ContextCompat.getColor(
                this,
                R.color.color_33
            )
        )

        findViewById<TextView>(R.id.goodsSearchResultSortSalesTv).setTextColor(
            ContextCompat.getColor(
                this,
                R.color.color_themes
            )
        )
        // Resets the price arrow to neutral, since its order was just cleared.
        findViewById<ImageView>(R.id.goodsSearchResultSortPriceIv).setImageResource(R.drawable.home_icon_10)

        findViewById<TextView>(R.id.goodsSearchResultSortSynthesizeTv).setTextColor(
            ContextCompat.getColor(
                this,
                R.color.color_33
            )
        )
    }

    // 自定义刷新控件
    override fun <VT : Any?> getRefreshTransformer(): ObservableTransformer<VT, VT> {
        // Points the shared refresh handling at this layout's commonSmartRefresh view.
        return SmartRefreshTransformer(findViewById<SmartRefreshLayout>(R.id.commonSmartRefresh))
    }

    // 自定义状态View
    override fun <VT : Any?> getStatusViewTransformer(): ObservableTransformer<VT, VT> {
        // Points loading, error and content state changes at this layout's commonStatusView. Its
        // retry click is wired to refreshLoad in addListener.
        return MultipleStatusViewTransformer(findViewById<MultipleStatusView>(R.id.commonStatusView))
    }

}
