/*
 * Shows the user's system messages as a paged list inside a fragment and opens a detail screen for
 * a tapped item. The base class's `page` field decides how each response is used: page 1 replaces
 * the adapter's list, and later pages are appended. Each request goes through the network
 * transformer, the refresh-widget transformer and the progress transformer before it is bound to
 * the lifecycle. The response's `has` flag turns load-more on or off.
 */
package com.mibebex.newretail.message

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.BaseFragment
import com.gartetix.lib_base.bean.MessageIndexBean
import com.gartetix.lib_base.net.RetrofitManager
import com.gartetix.lib_base.rx.RxSubscribe
import com.gartetix.lib_base.rx.transformer.MultipleStatusViewTransformer
import com.gartetix.lib_base.rx.transformer.NetTransformer
import com.gartetix.lib_base.rx.transformer.SmartRefreshTransformer
import com.mibebex.newretail.AppCommon
import com.mibebex.newretail.R
import com.mibebex.newretail.message.adapter.SystemMessageAdapter
import io.reactivex.ObservableTransformer
import kotlinx.android.synthetic.main.activity_system_messages.*

class SystemMessageFragment : BaseFragment() {
    // Created once per fragment; the child-click handler reads `systemMessageAdapter.data` by
    // position, so that list must match what is displayed.
    private val systemMessageAdapter = SystemMessageAdapter()


    companion object {
        // Returns a new fragment with no arguments, so no bundle state is passed in.
        fun getInstance(): SystemMessageFragment {
            return SystemMessageFragment()
        }
    }

    override fun initView(savedInstanceState: Bundle?, rootView: View) {
        // The reused layout has a title bar that this fragment does not show.
        rxTitle.visibility = View.GONE
                commonRv.layoutManager = LinearLayoutManager(requireActivity())
                commonRv.adapter = systemMessageAdapter
    }

    override fun addListener() {
        commonSmartRefresh.setOnRefreshListener { refreshLoad() }
        commonSmartRefresh.setOnLoadMoreListener { loadMore() }
        commonStatusView.setOnRetryClickListener { refreshLoad() }
        // BaseQuickAdapter only delivers child clicks for view ids registered here, so the
        // listener below never fires for other views.
        systemMessageAdapter.addChildClickViewIds(R.id.itemSystemMsgDetails)
        systemMessageAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.itemSystemMsgDetails) {
                val bundle = Bundle()
                // The detail screen gets the tapped item under the key "content".
                bundle.putSerializable("content", systemMessageAdapter.data[position])
                // Uses the base class's start helper with the bundle.
                startActivity(SystemMessageDetailsActivity::class.java, bundle)
            }
        }
    }

    override fun initData() {
        refreshLoad()
    }

    // Calls the base implementation first, then requests the current `page`.
    override fun getListData() {
        super.getListData()
        getMessageIndex()
    }

    private fun getMessageIndex() {
        // The refresh transformer gets `commonSmartRefresh` from the override below, so the widget
        // is tied to this request's outcome.
        RetrofitManager.getService()
            .getMessageIndex(page)
            .compose(NetTransformer())
            .compose(getRefreshTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(
                object : RxSubscribe<MessageIndexBean>() {
                    override fun onSuccess(result: MessageIndexBean) {
                        // When `has` is false, for example on the last page, load-more is disabled
                        // and no further pages can be requested until a refresh.
                        commonSmartRefresh.setEnableLoadMore(result.has)
                        // A null or empty page 1 shows the empty view; the adapter's list is left
                        // unchanged.
                        if (result.data.isNullOrEmpty()) {
                            // An empty later page, for example page 3, leaves the list and status
                            // view untouched.
                            if (page == 1) AppCommon.showEmpty(requireActivity(), commonStatusView,
                                    R.drawable.my_img_19, "暂无系统消息~")
                        } else {
                            commonStatusView.showContent()
                            // For example, page 2's items are added after page 1's items, while a
                            // new page 1 discards everything shown before.
                            if (page == 1) systemMessageAdapter.setList(result.data)
                            else systemMessageAdapter.addData(result.data)
                        }
                    }

                    // This callback only shows the error text; it does not change the adapter data
                    // or the page.
                    override fun onFail(msg: String) {
                        ToastUtils.showShort(msg)
                    }
                }
            )
    }

    // Ties the base class's refresh handling to this layout's SmartRefresh widget.
    override fun <VT : Any?> getRefreshTransformer(): ObservableTransformer<VT, VT> {
        return SmartRefreshTransformer(commonSmartRefresh)
    }

    // Ties the base class's status-view handling to this layout's status view.
    override fun <VT : Any?> getStatusViewTransformer(): ObservableTransformer<VT, VT> {
        return MultipleStatusViewTransformer(commonStatusView)
    }

    override fun getLayoutId(): Int =R.layout.activity_system_messages
}
