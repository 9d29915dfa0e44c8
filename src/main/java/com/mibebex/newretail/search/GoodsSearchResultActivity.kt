/*
 * Shows goods search results in a two-column grid and reloads them whenever the keyword or sort
 * order changes. The starting keyword, category id and self-run flag come from the launch bundle.
 * The sort tabs and the search key change the shared fields keyword, priceSort and salesSort, then
 * call refreshLoad. getGoodsIndex turns those fields plus the inherited page into request
 * parameters. Its success handler replaces the adapter's list for page 1 and appends to it for
 * later pages.
 */
package com.mibebex.newretail.search

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.BaseActivity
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
import com.mibebex.newretail.store.activity.GoodsDetailsActivity
import com.mibebex.newretail.store.activity.StoreDetailsActivity
import io.reactivex.ObservableTransformer
import kotlinx.android.synthetic.main.activity_goods_search_result.*

/**
 * 商品搜索结果页面
 */
class GoodsSearchResultActivity:BaseActivity() {
    //默认是普通商品传false
    private var selfRun:Boolean=false
    //分类id，为0时不传
    private var cate_id:Int = 0
    //价格排序   0默认排序   1价格从高到底   2价格从低到高
    private var priceSort:Int = 0
    //销量排序   0默认排序   1销量从高到底   2销量从低到高
    private var salesSort:Int = 0
    override fun getLayoutId(): Int = R.layout.activity_goods_search_result
    override fun keyboardEnable(): Boolean = false
    // One adapter serves both the grid and the click handlers, which read items from its data by
    // position; it also receives the self-run flag and the current keyword.
    private val homeBottomAdapter = HomeBottomAdapter()
    // Changes only when the search key is pressed, not while typing, so a pull-to-refresh reuses
    // the last submitted keyword rather than unsubmitted text.
    private var keyword:String = ""
    override fun initView(savedInstanceState: Bundle?) {
        rxTitle.visibility = View.GONE
        commonRv.layoutManager = GridLayoutManager(mContext,2)
        commonRv.adapter = homeBottomAdapter
    }
    override fun initData(bundle: Bundle?) {
        // With a null bundle the fields keep their defaults and this method starts no request.
        if (bundle!=null){
            selfRun = bundle.getBoolean("selfRun", false)
            cate_id = bundle.getInt("cate_id", 0)
            // Passed to the adapter before any data arrives, so the first page is bound with the
            // right self-run setting.
            homeBottomAdapter.setSelfRun(selfRun)
            keyword = bundle.getString("keyword", "")
            goodsSearchResultEdit.setText(keyword)
            // Shows the clear button for a prefilled keyword; the text watcher below keeps it in
            // step afterwards.
            if (keyword.isNotEmpty()){
                goodsSearchResultDel.visibility = View.VISIBLE
            }
            refreshLoad()
        }
    }

    override fun addListener() {
        commonSmartRefresh.setOnRefreshListener {
            refreshLoad()
        }
        commonSmartRefresh.setOnLoadMoreListener {
            loadMore()
        }
        commonStatusView.setOnRetryClickListener {
            refreshLoad()
        }
        //返回
        goodsSearchResultFinish.singleClick {
            finish()
        }
        //综合排序
        goodsSearchResultSortSynthesizeTv.singleClick {
            setSynthesize()
        }
        //价格排序
        goodsSearchResultSortPriceTv.singleClick {
            setCost()
        }
        //价格排序
        goodsSearchResultSortPriceIv.singleClick {
            setCost()
        }
        //销量排序
        goodsSearchResultSortSalesTv.singleClick {
            setSales()
        }
        //销量排序
        goodsSearchResultSortSalesIv.singleClick {
            setSales()
        }
        goodsSearchResultEdit.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Runs after every edit, including setText calls, so the clear button's visibility
            // always follows whether the box holds any text.
            override fun afterTextChanged(s: Editable?) {
                if (s.isNullOrEmpty()){
                    goodsSearchResultDel.visibility = View.GONE
                }else{
                    goodsSearchResultDel.visibility = View.VISIBLE
                }
            }

        })
        // The listener returns false, which by the Android contract leaves the action unconsumed.
        // Only the search action reads the box and reloads; an empty box shows a prompt instead.
        goodsSearchResultEdit.setOnEditorActionListener { v, actionId, event ->
            //修改回车键功能
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                keyword = goodsSearchResultEdit.text.toString()
                if (keyword.isEmpty()){
                    ToastUtils.showShort("请输入搜索关键字")
                } else {
                    refreshLoad()
                }
            }
            false
        }
        //清除
        goodsSearchResultDel.singleClick {
            // Empties only the box; the submitted keyword field keeps its old value until the next
            // search action.
            goodsSearchResultEdit.setText("")
        }
        //查看商家
        homeBottomAdapter.addChildClickViewIds(R.id.itemHomeBottomGoodsBaguette)
        homeBottomAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (CheckDoubleUtils.isClickAllowed()) {
                // The position indexes the adapter's current data, so the tapped item is the one
                // being shown.
                val goodItem: GoodsIndexBean.Data = homeBottomAdapter.data[position]
                val bundle = Bundle()
                bundle.putString("store_id", goodItem.store.store_id)
                startActivity(StoreDetailsActivity::class.java, bundle)
            }
        }
        //点击了商品
        homeBottomAdapter.setOnItemClickListener { adapter, view, position ->
            if (CheckDoubleUtils.isClickAllowed()) {
                val goodItem: GoodsIndexBean.Data = homeBottomAdapter.data[position]
                val bundle = Bundle()
                bundle.putInt("goods_id", goodItem.goods_id)
                startActivity(GoodsDetailsActivity::class.java, bundle)
            }
        }
    }

    // Hooks the base class's list-loading step into this screen's search request.
    override fun getListData() {
        super.getListData()
        getGoodsIndex()
    }
    private fun getGoodsIndex() {
        //排序  综合排序为空   sale销量  price价格   desc从高到低  asc从低到高
        var sort =""
        var saleSort =""
        // Maps the stored sort codes to the server's strings; for example salesSort 2 becomes
        // "sale,asc", and 0 or any other value leaves it empty.
        when(salesSort){
            1-> saleSort ="sale,desc"
            2-> saleSort = "sale,asc"
        }
        var priceSort =""
        when(this.priceSort){
            1->priceSort = "price,desc"
            2->priceSort = "price,asc"
        }
        // Sales wins if both codes are set. The tab handlers zero the other field, so normally at
        // most one string is non-empty, and both empty means the combined (synthesize) order.
        sort = when{
            saleSort.isNotEmpty()->{
                saleSort
            }
            priceSort.isNotEmpty()->{
                priceSort
            }
            else->{
                ""
            }
        }

        // Example: page 1, keyword "tea", selfRun false, priceSort 1 and cate_id 0 send page=1,
        // keyword=tea, is_self_support=0 and sort=price,desc, with no cate_id entry.
        val params = HashMap<String, Any>()
        params["page"] = page
        params["keyword"] = keyword
        params["is_self_support"] = if (selfRun) 1 else 0
        params["sort"] = sort//	根据什么排序，销量，价格
        if (cate_id!=0){
            params["cate_id"] = cate_id
        }
        // The request goes through the network transformer, then the refresh and status-view
        // transformers bound to this screen's views, and is tied to the activity's destroy event.
        RetrofitManager.service.getSearchGoodsIndex(params)
                .compose(NetTransformer())
                .compose(getRefreshTransformer())
                .compose(getStatusViewTransformer())
                .compose(bindUntilOnDestroyEvent())
                .subscribe(object : RxSubscribe<GoodsIndexBean>() {
                    override fun onSuccess(result: GoodsIndexBean) {
                        homeBottomAdapter.setKeyWord(keyword)
                        // The server's has flag decides whether pulling up can load another page.
                        commonSmartRefresh.setEnableLoadMore(result.has)
                        val data = result.data
                        if (data.isNullOrEmpty()){
                            // An empty later page keeps the goods already listed.
                            if (page == 1) AppCommon.showEmpty(this@GoodsSearchResultActivity, commonStatusView, R.drawable.my_img_19, "暂无商品数据~")
                        }else{
                            commonStatusView.showContent()
                            // Page 1 replaces the whole list, for example after a new keyword or
                            // sort; later pages are appended below the goods already shown.
                            if (page == 1) {
                                homeBottomAdapter.setList(result.data)
                            } else {
                                homeBottomAdapter.addData(result.data)
                            }
                        }

                    }
                    override fun onFail(msg: String) {
                        ToastUtils.showShort(msg)
                    }
                })
    }

    // Clears both sort codes, so getGoodsIndex sends an empty sort. It then reloads, resets both
    // arrows to the neutral icon and highlights only the combined-sort label.
    fun setSynthesize(){
        priceSort = 0
        salesSort = 0
        refreshLoad()
        goodsSearchResultSortPriceTv.setTextColor(ContextCompat.getColor(this@GoodsSearchResultActivity, R.color.color_33))
        goodsSearchResultSortPriceIv.setImageResource(R.drawable.home_icon_10)
        goodsSearchResultSortSalesTv.setTextColor(ContextCompat.getColor(this@GoodsSearchResultActivity, R.color.color_33))
        goodsSearchResultSortSalesIv.setImageResource(R.drawable.home_icon_10)
        goodsSearchResultSortSynthesizeTv.setTextColor(ContextCompat.getColor(this@GoodsSearchResultActivity, R.color.color_themes))
    }
    fun setCost(){
        // Cycles the price order 0→1→2→1…, so repeated taps toggle between high-to-low (icon 09)
        // and low-to-high (icon 08). The neutral state returns only through the combined-sort tab,
        // and any unexpected value jumps to 2.
        priceSort = when(priceSort){
            0-> {
                goodsSearchResultSortPriceIv.setImageResource(R.drawable.home_icon_09)
                1
            }
            1-> {
                goodsSearchResultSortPriceIv.setImageResource(R.drawable.home_icon_08)
                2
            }
            2-> {
                goodsSearchResultSortPriceIv.setImageResource(R.drawable.home_icon_09)
                1
            }
            else->{
                goodsSearchResultSortPriceIv.setImageResource(R.drawable.home_icon_08)
                2
            }
        }
        // Sales sorting takes precedence in getGoodsIndex, so it must be cleared here for the new
        // price order to reach the request.
        salesSort = 0
        refreshLoad()
        goodsSearchResultSortPriceTv.setTextColor(ContextCompat.getColor(this@GoodsSearchResultActivity, R.color.color_themes))
        goodsSearchResultSortSalesTv.setTextColor(ContextCompat.getColor(this@GoodsSearchResultActivity, R.color.color_33))
        goodsSearchResultSortSalesIv.setImageResource(R.drawable.home_icon_10)
        goodsSearchResultSortSynthesizeTv.setTextColor(ContextCompat.getColor(this@GoodsSearchResultActivity, R.color.color_33))
    }
    fun setSales(){
        // Same cycle as the price sort: 0→1→2→1, with icon 09 for high-to-low and icon 08 for
        // low-to-high.
        salesSort =when(salesSort){
            0->{
                goodsSearchResultSortSalesIv.setImageResource(R.drawable.home_icon_09)
                1
            }
            1->{
                goodsSearchResultSortSalesIv.setImageResource(R.drawable.home_icon_08)
                2
            }
            2->{
                goodsSearchResultSortSalesIv.setImageResource(R.drawable.home_icon_09)
                1
            }
            else->{
                goodsSearchResultSortSalesIv.setImageResource(R.drawable.home_icon_08)
                2
            }
        }
        // Clears the price code so that only the sales order is sent and highlighted; the price
        // arrow goes back to the neutral icon.
        priceSort = 0
        refreshLoad()
        goodsSearchResultSortPriceTv.setTextColor(ContextCompat.getColor(this@GoodsSearchResultActivity, R.color.color_33))
        goodsSearchResultSortSalesTv.setTextColor(ContextCompat.getColor(this@GoodsSearchResultActivity, R.color.color_themes))
        goodsSearchResultSortPriceIv.setImageResource(R.drawable.home_icon_10)
        goodsSearchResultSortSynthesizeTv.setTextColor(ContextCompat.getColor(this@GoodsSearchResultActivity, R.color.color_33))
    }
    // Binds the request's refresh state to this screen's SmartRefresh layout.
    override fun <VT : Any?> getRefreshTransformer(): ObservableTransformer<VT, VT> =
        SmartRefreshTransformer(commonSmartRefresh)
    // Binds loading, error and content states to commonStatusView, whose retry button calls
    // refreshLoad.
    override fun <VT : Any?> getStatusViewTransformer(): ObservableTransformer<VT, VT> =
        MultipleStatusViewTransformer<VT>(commonStatusView)

}
