/*
 * Lists team users of one type, page by page, with pull-to-refresh, load-more and retry. Each row
 * has a tappable area that opens TeamUserActivity for that row's user. The type is stored in the
 * fragment arguments, handed to the adapter in initView and sent with the page in every getTeamSub
 * request. Responses turn load-more on or off from result.has, replace the list on page 1 and
 * append on later pages.
 */
package com.mibebex.newretail.mine.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.BaseFragment
import com.gartetix.lib_base.bean.TeamSubBean
import com.gartetix.lib_base.net.RetrofitManager
import com.gartetix.lib_base.rx.RxSubscribe
import com.gartetix.lib_base.rx.transformer.MultipleStatusViewTransformer
import com.gartetix.lib_base.rx.transformer.NetTransformer
import com.gartetix.lib_base.rx.transformer.SmartRefreshTransformer
import com.gartetix.lib_base.utils.CheckDoubleUtils
import com.mibebex.newretail.AppCommon
import com.mibebex.newretail.R
import com.mibebex.newretail.mine.activity.TeamUserActivity
import com.mibebex.newretail.mine.adapter.TeamUserAdapter
import io.reactivex.ObservableTransformer
import kotlinx.android.synthetic.main.layout_common_list_rv.*

class TeamUserFragment: BaseFragment() {
    companion object{
        /**
         * type is kept in the new instance's arguments, so a fragment the system recreates keeps
         * it. It selects which team list getTeamSub requests and is passed to the adapter.
         */
        fun getInstance(type:Int) = TeamUserFragment().also { it.arguments = Bundle().apply { putInt("type", type) } }
    }
    // The type is read from the arguments on every access. A missing bundle or a missing key both
    // give 0, so a fragment built without getInstance behaves as type 0.
    private  val type:Int get() = arguments?.getInt("type", 0) ?: 0
    private val teamUserAdapter = TeamUserAdapter()

    override fun getLayoutId(): Int = R.layout.layout_common_list_rv

    override fun initView(savedInstanceState: Bundle?, rootView: View) {
        rxTitle.visibility = View.GONE
        // The type is assigned before the adapter is attached to commonRv, so it is already set
        // when the first rows are bound.
        teamUserAdapter.type = type
        commonRv.layoutManager = LinearLayoutManager(requireActivity())
        commonRv.adapter=teamUserAdapter
    }

    override fun initData() {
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
        // Only views registered here raise child clicks. The listener below receives the adapter
        // position i of the tapped row.
        teamUserAdapter.addChildClickViewIds(R.id.lookTheLowerLayout)
        teamUserAdapter.setOnItemChildClickListener { _, _, i ->
            if (CheckDoubleUtils.isClickAllowed()){
                // The tapped row's user_id is passed to TeamUserActivity under the key user_id.
                // Nothing is launched when CheckDoubleUtils.isClickAllowed returns false.
                val data = teamUserAdapter.data[i]
                val bundle = Bundle()
                bundle.putInt("user_id",data.user_id)
                startActivity(TeamUserActivity::class.java,bundle)
            }
        }
    }

    override fun getListData() {
        super.getListData()
        getTeamSub()
    }
    //下线用户
    private fun getTeamSub() {
        // Page and type are sent together. Here NetTransformer is composed before the refresh and
        // status-view transformers, which is the reverse of the order in BalancesDetailsFragment.
        RetrofitManager.getService().getTeamSub(page,type)
                .compose(NetTransformer())
                .compose(getRefreshTransformer())
                .compose(getStatusViewTransformer())
                .compose(bindUntilOnDestroyEvent())
                .subscribe(object : RxSubscribe<TeamSubBean>() {
                    override fun onSuccess(result: TeamSubBean) {
                        commonSmartRefresh.setEnableLoadMore(result.has)
                        // showEmpty runs for an empty or null result on any page, including a
                        // load-more page, not only on page 1 as in BalancesDetailsFragment.
                        if (result.data.isNullOrEmpty()) {
                            AppCommon.showEmpty(requireActivity(),commonStatusView,R.drawable.my_img_19,"当前暂无团队~")
                        } else {
                            commonStatusView.showContent()
                            // Page 1 replaces the adapter contents with setList, and later pages
                            // append with addData.
                            if (page == 1) {
                                teamUserAdapter.setList(result.data)
                            } else {
                                teamUserAdapter.addData(result.data)
                            }
                        }
                    }

                    // A failure only shows a short toast, and the current list is left as it is.
                    override fun onFail(msg: String) {
                        ToastUtils.showShort(msg)
                    }

                })
    }

    // These overrides bind the transformers to this layout's commonSmartRefresh and
    // commonStatusView for use in getTeamSub.
    override fun <VT> getRefreshTransformer(): ObservableTransformer<VT, VT> {
        return SmartRefreshTransformer(commonSmartRefresh)
    }

    override fun <VT> getStatusViewTransformer(): ObservableTransformer<VT, VT> {
        return MultipleStatusViewTransformer(commonStatusView)
    }
}
