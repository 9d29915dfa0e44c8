/*
 * Shows a paged list of apple records in a RecyclerView that sits inside a SmartRefresh layout and
 * a multiple-status view. Pull-to-refresh, load-more and the retry button call the base class's
 * refreshLoad and loadMore. getListData fetches the current page through getFarmLog, whose Rx
 * chain is wrapped with the refresh and status-view transformers returned by the two overrides at
 * the bottom. The response then replaces or extends the adapter's rows, depending on the page
 * number.
 */
package com.mibebex.newretail.apple

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.BaseActivity
import com.gartetix.lib_base.bean.AppleDetailsBean
import com.gartetix.lib_base.net.RetrofitManager
import com.gartetix.lib_base.rx.RxSubscribe
import com.gartetix.lib_base.rx.transformer.MultipleStatusViewTransformer
import com.gartetix.lib_base.rx.transformer.NetTransformer
import com.gartetix.lib_base.rx.transformer.SmartRefreshTransformer
import com.mibebex.newretail.AppCommon
import com.mibebex.newretail.R
import com.mibebex.newretail.apple.adapter.AppleDetailsAdapter

import io.reactivex.ObservableTransformer

import kotlinx.android.synthetic.main.activity_apple_details.*

class AppleDetailsActivity :BaseActivity() {

    private val appleDetailsAdapter:AppleDetailsAdapter = AppleDetailsAdapter()
    override fun getLayoutId(): Int {
        return R.layout.activity_apple_details
    }

    override fun initView(savedInstanceState: Bundle?) {
        rxTitle.setTitle("苹果明细")
        commonRv.layoutManager = LinearLayoutManager(mContext)
        commonRv.adapter = appleDetailsAdapter
    }

    override fun initData(bundle: Bundle?) {
        refreshLoad()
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
    }

    // The base call comes first, then the request for the current page.
    override fun getListData() {
        super.getListData()
        getFarmLog()
    }

    //获取苹果明细
    private fun getFarmLog(){
        // The transformers apply in this order: NetTransformer, then this class's refresh and
        // status-view transformers, then bindUntilOnDestroyEvent.
        RetrofitManager
            .service.getFarmLog(page)
            .compose(NetTransformer())
            .compose(getRefreshTransformer())
            .compose(getStatusViewTransformer())
            .compose(this.bindUntilOnDestroyEvent())
            .subscribe(object :RxSubscribe<AppleDetailsBean>(){
                override fun onSuccess(result: AppleDetailsBean) {
                    // The has flag from the server decides whether the load-more footer stays
                    // enabled. A response with has set to false stops further loadMore calls.
                    commonSmartRefresh.setEnableLoadMore(result.has)

                    // Null or empty data on the first page shows the empty placeholder; an empty
                    // later page keeps the rows already shown. The adapter is left untouched.
                    if (result.data.isNullOrEmpty()) {
                        if (page == 1) AppCommon.showEmpty(this@AppleDetailsActivity,commonStatusView,R.drawable.my_img_19,"暂无苹果明细~")
                    } else {
                        commonStatusView.showContent()
                        // Page 1 replaces every row, for example after a pull-to-refresh, while
                        // any later page appends to the rows already shown.
                        if (page == 1) {
                            appleDetailsAdapter.setList(result.data)
                        } else {
                            appleDetailsAdapter.addData(result.data)
                        }
                    }
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    // These base-class hooks are overridden so the generic transformers drive this screen's own
    // commonSmartRefresh and commonStatusView.
    override fun <VT : Any?> getRefreshTransformer(): ObservableTransformer<VT, VT> {
        return SmartRefreshTransformer(commonSmartRefresh)
    }

    override fun <VT : Any?> getStatusViewTransformer(): ObservableTransformer<VT, VT> {
        return MultipleStatusViewTransformer(commonStatusView)
    }
}
