/*
 * Shows a paged list of withdrawal log entries, with the title bar hidden. Refresh, load-more and
 * the status view's retry button all call the base class's refreshLoad or loadMore, and the
 * getListData override adds the request for the current page. Each response sets whether load-more
 * stays enabled. It then either shows the empty state or fills the adapter, replacing the rows on
 * page 1 and appending them on later pages.
 */
package com.mibebex.newretail.mine.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.BaseFragment
import com.gartetix.lib_base.bean.AccountWdLogBean
import com.gartetix.lib_base.net.RetrofitManager
import com.gartetix.lib_base.rx.RxSubscribe
import com.gartetix.lib_base.rx.transformer.MultipleStatusViewTransformer
import com.gartetix.lib_base.rx.transformer.NetTransformer
import com.gartetix.lib_base.rx.transformer.SmartRefreshTransformer
import com.gartetix.lib_base.view.MultipleStatusView
import com.gartetix.lib_base.view.TitleView
import com.mibebex.newretail.AppCommon
import com.mibebex.newretail.R
import com.mibebex.newretail.mine.adapter.WithdrawalRecordAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import io.reactivex.ObservableTransformer

class WithdrawRecordFragment : BaseFragment() {
    companion object {
        fun getInstance(): WithdrawRecordFragment {
            return WithdrawRecordFragment()
        }
    }

    /**
     * One adapter for the fragment's lifetime, attached to the RecyclerView in initView; every
     * page of results goes into it.
     */
    private val withdrawalRecordAdapter = WithdrawalRecordAdapter()

    override fun initView(savedInstanceState: Bundle?,rootView:View) {
        // initView reads its views through requireView(), so it only works once the layout from
        // getLayoutId has been inflated.
        requireView().findViewById<TitleView>(R.id.rxTitle).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.commonRv).layoutManager =
                LinearLayoutManager(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.commonRv).adapter = withdrawalRecordAdapter
    }

    override fun initData() {
        refreshLoad()
    }

    override fun addListener() {
        requireView().findViewById<SmartRefreshLayout>(R.id.commonSmartRefresh).setOnRefreshListener { refreshLoad() }
        requireView().findViewById<SmartRefreshLayout>(R.id.commonSmartRefresh).setOnLoadMoreListener { loadMore() }
        requireView().findViewById<MultipleStatusView>(R.id.commonStatusView).setOnRetryClickListener{refreshLoad()}
    }

    override fun getListData() {
        super.getListData()
        getAccountWdLog()
    }

    private fun getAccountWdLog(){
        RetrofitManager.getService()
                .getAccountWdLog(page)
                .compose(getRefreshTransformer())
                .compose(getStatusViewTransformer())
                .compose(NetTransformer())
                .compose(bindUntilOnDestroyEvent())
                .subscribe(object : RxSubscribe<AccountWdLogBean>() {
                    // The has flag decides whether further pages can be requested. A null or empty
                    // data list on any page switches the status view to the empty image and text.
                    // Otherwise page 1 replaces the rows and later pages append them; for example,
                    // page 2 with 10 items grows a 10-row list to 20.
                    override fun onSuccess(result: AccountWdLogBean) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.commonSmartRefresh)
                                .setEnableLoadMore(result.has)

                        if (null == result.data || result.data.isEmpty()) {
                            AppCommon.showEmpty(requireActivity(), requireView().findViewById(R.id.commonStatusView), R.drawable.my_img_15, "当前暂无提现记录~")
                        } else {
                            requireView().findViewById<MultipleStatusView>(R.id.commonStatusView)
                                    .showContent()
                            if (page == 1) {
                                withdrawalRecordAdapter.setList(result.data)
                            } else {
                                withdrawalRecordAdapter.addData(result.data)
                            }
                        }
                    }

                    // A failure only shows a short toast with the message; this callback leaves
                    // the rows and the load-more flag unchanged.
                    override fun onFail(msg: String) {
                        ToastUtils.showShort(msg)
                    }
                })
    }



    /**
     * Both transformer overrides look up views from the common list layout, so they must be called
     * after the view exists, which holds when a request is built.
     */
    override fun <VT> getRefreshTransformer(): ObservableTransformer<VT, VT> {
        return SmartRefreshTransformer(requireView().findViewById(R.id.commonSmartRefresh))
    }

    override fun <VT : Any?> getStatusViewTransformer(): ObservableTransformer<VT, VT> {
        return MultipleStatusViewTransformer(requireView().findViewById(R.id.commonStatusView))
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_common_list_rv
    }
}
