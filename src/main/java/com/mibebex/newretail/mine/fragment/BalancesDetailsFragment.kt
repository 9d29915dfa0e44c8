/*
 * Shows the account log as a paged list with pull-to-refresh, load-more and a retry action on the
 * status view. initView attaches BalancesDetailsAdapter to commonRv, addListener routes refresh
 * and retry to refreshLoad and load-more to loadMore, and the getListData override runs
 * getAccountLog for the current page. Each response turns load-more on or off from result.has. It
 * then replaces the adapter contents on page 1 or appends them on later pages.
 */
package com.mibebex.newretail.mine.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.BaseFragment
import com.gartetix.lib_base.bean.AccountWdLogBean
import com.gartetix.lib_base.net.RetrofitManager
import com.gartetix.lib_base.rx.RxSubscribe
import com.gartetix.lib_base.rx.transformer.MultipleStatusViewTransformer
import com.gartetix.lib_base.rx.transformer.NetTransformer
import com.gartetix.lib_base.rx.transformer.SmartRefreshTransformer
import com.mibebex.newretail.AppCommon
import com.mibebex.newretail.R
import com.mibebex.newretail.mine.adapter.BalancesDetailsAdapter
import io.reactivex.ObservableTransformer
import kotlinx.android.synthetic.main.layout_common_list_rv.*

class BalancesDetailsFragment : BaseFragment() {
    private val balancesDetailsAdapter = BalancesDetailsAdapter()

    companion object {
        fun getInstance() = BalancesDetailsFragment()
    }

    override fun initView(savedInstanceState: Bundle?, rootView: View) {
        // The shared list layout contains a title view that this screen hides.
        rxTitle.visibility = View.GONE
        commonRv.layoutManager = LinearLayoutManager(requireActivity())
        commonRv.adapter = balancesDetailsAdapter

    }

    override fun initData() {
        // The first load goes through refreshLoad, the same entry point used by pull-to-refresh
        // and the retry button.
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

    override fun getListData() {
        super.getListData()
        getAccountLog()
    }
    /**
     * 账户提现记录
     */
    private fun getAccountLog() {
        // The request for the current page is composed with the refresh transformer, the
        // status-view transformer, NetTransformer and bindUntilOnDestroyEvent, in that order. The
        // two view transformers come from the overrides at the end of this class.
        RetrofitManager.getService().getAccountLog(page)
                .compose(getRefreshTransformer())
                .compose(getStatusViewTransformer())
                .compose(NetTransformer())
                .compose(bindUntilOnDestroyEvent())
                .subscribe(object : RxSubscribe<AccountWdLogBean>() {
                    override fun onSuccess(result: AccountWdLogBean) {
                        // result.has decides whether the refresh layout may still trigger
                        // load-more. When it is false, no further loadMore calls come from
                        // scrolling.
                        commonSmartRefresh.setEnableLoadMore(result.has)
                        // Null or empty data on page 1 shows the empty state with its own image
                        // and text instead of the list.
                        if (result.data.isNullOrEmpty()) {
                            // On a later page, an empty result leaves the list untouched, so the
                            // rows loaded earlier stay on screen.
                            if (page == 1) AppCommon.showEmpty(requireActivity(),commonStatusView,R.drawable.my_img_15,"当前暂无收益记录~")
                        } else {
                            commonStatusView.showContent()
                            // On page 1, setList replaces everything, so a refresh drops the old
                            // rows. Later pages are appended with addData after the existing ones.
                            if (page == 1) {
                                balancesDetailsAdapter.setList(result.data)
                            } else {
                                balancesDetailsAdapter.addData(result.data)
                            }
                        }
                    }

                    // A failure only shows the message as a short toast. The adapter keeps the
                    // data it already holds.
                    override fun onFail(msg: String) {
                        ToastUtils.showShort(msg)
                    }

                })
    }
    // These overrides bind the transformers to this layout's commonSmartRefresh and
    // commonStatusView, which getAccountLog composes into its request.
    override fun <VT> getRefreshTransformer(): ObservableTransformer<VT, VT> {
        return SmartRefreshTransformer(commonSmartRefresh)
    }

    override fun <VT> getStatusViewTransformer(): ObservableTransformer<VT, VT> {
        return MultipleStatusViewTransformer(commonStatusView)
    }
    override fun getLayoutId(): Int {
        return R.layout.layout_common_list_rv
    }
}
