/*
 * Lists the user's lucky-draw records page by page. Initial load, pull-to-refresh and the status
 * view's retry button all call refreshLoad, and load-more calls loadMore. getListData is
 * overridden to request the log for the inherited page number. The response passes through refresh
 * and status-view transformers bound to this layout's own views. The server's has flag decides
 * whether load-more stays enabled.
 */
package com.mibebex.newretail.apple

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.BaseActivity
import com.gartetix.lib_base.bean.LuckdrawLogBean
import com.gartetix.lib_base.net.RetrofitManager
import com.gartetix.lib_base.rx.RxSubscribe
import com.gartetix.lib_base.rx.transformer.MultipleStatusViewTransformer
import com.gartetix.lib_base.rx.transformer.NetTransformer
import com.gartetix.lib_base.rx.transformer.SmartRefreshTransformer
import com.gartetix.lib_base.view.MultipleStatusView
import com.gartetix.lib_base.view.TitleView
import com.mibebex.newretail.AppCommon
import com.mibebex.newretail.R
import com.mibebex.newretail.apple.adapter.LotteryDetailsAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import io.reactivex.ObservableTransformer

/**
 * @Desc: 我的抽奖记录
 */

class LotteryDetailsActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_apple_details

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TitleView>(R.id.rxTitle).setTitle("抽奖记录")
        findViewById<RecyclerView>(R.id.commonRv).layoutManager = LinearLayoutManager(mContext)
        // The adapter is a property initialized at construction, so it already exists when
        // initView attaches it, even though it is declared further down.
        findViewById<RecyclerView>(R.id.commonRv).adapter = lotteryDetailsAdapter

    }

    override fun initData(bundle: Bundle?) {
        refreshLoad()
    }

    override fun addListener() {
        findViewById<SmartRefreshLayout>(R.id.commonSmartRefresh).setOnRefreshListener { refreshLoad() }
        findViewById<SmartRefreshLayout>(R.id.commonSmartRefresh).setOnLoadMoreListener {loadMore() }
        findViewById<MultipleStatusView>(R.id.commonStatusView).setOnRetryClickListener { refreshLoad() }
    }

    override fun getListData() {
        // The base getListData runs first, then the log request for the current page.
        super.getListData()
        getLuckdrawLog()
    }


    private val lotteryDetailsAdapter = LotteryDetailsAdapter()
    private fun getLuckdrawLog() {
        // page is inherited, so this one request serves both the first page and every later page.
        RetrofitManager.getService().getLuckdrawLog(page).compose(NetTransformer())
            .compose(getRefreshTransformer())
            .compose(getStatusViewTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<LuckdrawLogBean>() {
                override fun onSuccess(result: LuckdrawLogBean) {
                    // has == true treats a null flag as false, so a missing flag turns load-more
                    // off.
                    findViewById<SmartRefreshLayout>(R.id.commonSmartRefresh).setEnableLoadMore(result.has == true)
                    // A null list and an empty list both show the empty placeholder on the first
                    // page; an empty later page keeps the rows already shown.
                    if(result.data.isNullOrEmpty()){
                        if (page == 1) AppCommon.showEmpty(this@LotteryDetailsActivity,findViewById<MultipleStatusView>(R.id.commonStatusView),R.drawable.my_img_19,"暂无抽奖记录~")
                    }else{
                        findViewById<MultipleStatusView>(R.id.commonStatusView).showContent()
                        // Page 1 replaces the rows with setList and later pages append with
                        // addData, so a refresh never stacks new rows onto old ones.
                        if (page == 1) lotteryDetailsAdapter.setList(result.data) else lotteryDetailsAdapter.addData(result.data)
                    }
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    /**
     * Both overrides bind to this layout's commonSmartRefresh and commonStatusView, so
     * getLuckdrawLog's transformers drive those two views.
     */
    override fun <VT> getRefreshTransformer(): ObservableTransformer<VT, VT> {
        return SmartRefreshTransformer(findViewById(R.id.commonSmartRefresh))
    }

    override fun <VT> getStatusViewTransformer(): ObservableTransformer<VT, VT> {
        return MultipleStatusViewTransformer(findViewById(R.id.commonStatusView))
    }
}
