/*
 * Paged list of store messages. initData calls refreshLoad, which leads through getListData to
 * getMessageIndex; that method requests the inherited page number and passes the response through
 * network, refresh and progress transformers tied to the fragment's lifetime. Page 1 replaces the
 * adapter contents, later pages are appended, and result.has decides whether load-more stays on.
 * Tapping an item's details view opens StoreMessageDetailsActivity with that item's bean.
 */
package com.mibebex.newretail.message

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.BaseFragment
import com.gartetix.lib_base.bean.LeavingIndexBean
import com.gartetix.lib_base.net.RetrofitManager
import com.gartetix.lib_base.rx.RxSubscribe
import com.gartetix.lib_base.rx.transformer.MultipleStatusViewTransformer
import com.gartetix.lib_base.rx.transformer.NetTransformer
import com.gartetix.lib_base.rx.transformer.SmartRefreshTransformer
import com.gartetix.lib_base.view.MultipleStatusView
import com.gartetix.lib_base.view.TitleView
import com.mibebex.newretail.AppCommon
import com.mibebex.newretail.R
import com.mibebex.newretail.message.adapter.StoreMessageAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import io.reactivex.ObservableTransformer

class StoreMessageFragment : BaseFragment() {


    companion object {
        fun getInstance(): StoreMessageFragment {
            return StoreMessageFragment()
        }
    }


    /**
     * Shared by initView, the click listener and the network callback, so the list it holds is the
     * one shown on screen.
     */
    private val storeMessageAdapter: StoreMessageAdapter = StoreMessageAdapter()
    override fun initView(savedInstanceState: Bundle?, rootView: View) {
        // The shared layout has a title bar that this tab hides; MagActivity provides the title.
        requireView().findViewById<TitleView>(R.id.rxTitle).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.commonRv).layoutManager =
            LinearLayoutManager(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.commonRv).adapter = storeMessageAdapter
    }

    override fun addListener() {
        requireView().findViewById<SmartRefreshLayout>(R.id.commonSmartRefresh)
            .setOnRefreshListener { refreshLoad() }
        requireView().findViewById<SmartRefreshLayout>(R.id.commonSmartRefresh)
            .setOnLoadMoreListener { loadMore() }
        requireView().findViewById<MultipleStatusView>(R.id.commonStatusView)
            .setOnRetryClickListener { refreshLoad() }
        // Child clicks reach the listener below only for view IDs registered here.
        storeMessageAdapter.addChildClickViewIds(R.id.itemSystemMsgDetails)
        storeMessageAdapter.setOnItemChildClickListener { _, view, i ->
            when (view.id) {
                R.id.itemSystemMsgDetails -> {
                    val bundle = Bundle()
                    // i is the adapter position, so it indexes the adapter's current data. The key
                    // "content" must match the one StoreMessageDetailsActivity reads.
                    bundle.putSerializable("content", storeMessageAdapter.data[i])
                    startActivity(StoreMessageDetailsActivity::class.java, bundle)
                }
            }
        }
    }

    override fun initData() {
        refreshLoad()
    }

    /**
     * Runs the base step first, then issues the request for the current page.
     */
    override fun getListData() {
        super.getListData()
        getMessageIndex()
    }

    private fun getMessageIndex() {
        RetrofitManager.getService().getLeavingIndex(page)
            .compose(NetTransformer())
            .compose(getRefreshTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<LeavingIndexBean>() {
                override fun onSuccess(result: LeavingIndexBean) {
                    // When the server reports no more pages, load-more is switched off, so
                    // loadMore is not triggered again.
                    requireView().findViewById<SmartRefreshLayout>(R.id.commonSmartRefresh)
                        .setEnableLoadMore(result.has)
                        // Null or empty data on page 1 shows the empty state in place of the list.
                        if (result.data == null || result.data.isEmpty()) {
                            // An empty later page changes nothing, so the items already loaded
                            // stay visible.
                            if (page == 1) AppCommon.showEmpty(
                                requireActivity(),
                                requireView().findViewById<MultipleStatusView>(R.id.commonStatusView),
                                R.drawable.my_img_19,
                                "暂无商家消息~"
                            )
                        } else {
                            // Any content clears an earlier empty or error state.
                            requireView().findViewById<MultipleStatusView>(R.id.commonStatusView).showContent()
                            if (page == 1) {
                                storeMessageAdapter.setList(result.data)
                            } else {
                                storeMessageAdapter.addData(result.data)
                            }
                        }
                }

                // A failure only shows a toast; the list keeps what it had.
                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }

            })
    }

    /**
     * Stops the refresh or load-more animation on this layout's SmartRefreshLayout.
     */
    override fun <VT : Any?> getRefreshTransformer(): ObservableTransformer<VT, VT> {
        return SmartRefreshTransformer(requireView().findViewById(R.id.commonSmartRefresh))
    }


    /**
     * Binds status changes to this layout's MultipleStatusView.
     */
    override fun <VT : Any?> getStatusViewTransformer(): ObservableTransformer<VT, VT> {
        return MultipleStatusViewTransformer(requireView().findViewById(R.id.commonStatusView))
    }


    /**
     * Uses the same list layout name as the system message screen.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_system_messages
    }

}
