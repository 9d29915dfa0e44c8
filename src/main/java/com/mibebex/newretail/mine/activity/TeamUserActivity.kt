/*
 * Lists the subordinate users of the user whose id arrives in the start bundle, one page at a
 * time. The page counter lives in the base class, and getListData is the hook that calls super and
 * then fetches with getTeamSub. Each response turns load-more on or off from result.has, then
 * replaces the list on page 1 or appends on later pages. The overridden transformer getters make
 * getTeamSub's compose chain drive this layout's refresh view and status view.
 */
package com.mibebex.newretail.mine.activity

import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.BaseActivity
import com.gartetix.lib_base.bean.TeamSubBean
import com.gartetix.lib_base.net.RetrofitManager
import com.gartetix.lib_base.rx.RxSubscribe
import com.gartetix.lib_base.rx.transformer.MultipleStatusViewTransformer
import com.gartetix.lib_base.rx.transformer.NetTransformer
import com.gartetix.lib_base.rx.transformer.SmartRefreshTransformer
import com.mibebex.newretail.AppCommon
import com.mibebex.newretail.R
import com.mibebex.newretail.mine.adapter.TeamUserAdapter
import io.reactivex.ObservableTransformer
import kotlinx.android.synthetic.main.layout_common_list_rv.*

class TeamUserActivity : BaseActivity() {

    // This stays 0 when the bundle is null or has no "user_id" key, and that 0 is still sent to
    // the request.
    private var user_id: Int = 0

    private val teamUserAdapter = TeamUserAdapter()

    override fun initView(savedInstanceState: Bundle?) {
        rxTitle.setTitle("下级")
        commonLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_f6))

        // The type is set before the adapter is attached to commonRv.
        teamUserAdapter.type = 2
        commonRv.layoutManager = LinearLayoutManager(mContext)
        commonRv.adapter = teamUserAdapter
    }

    override fun getLayoutId(): Int = R.layout.layout_common_list_rv

    override fun initData(bundle: Bundle?) {
        bundle?.let {
            user_id = it.getInt("user_id", 0)
        }
        // The first load starts only after user_id is read, so page 1 is requested for the right
        // user.
        refreshLoad()
    }

    override fun addListener() {
        commonSmartRefresh.setOnRefreshListener { refreshLoad() }
        commonSmartRefresh.setOnLoadMoreListener { loadMore() }
        // Retry from the error or empty view restarts from the first page rather than repeating
        // the failed page.
        commonStatusView.setOnRetryClickListener {
            refreshLoad()
        }
    }

    override fun getListData() {
        // super runs before the request.
        super.getListData()
        getTeamSub()
    }

    private fun getTeamSub() {
        RetrofitManager.getService().getTeamSubChild(page, user_id)
            .compose(NetTransformer())
            .compose(getRefreshTransformer())
            .compose(getStatusViewTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<TeamSubBean>() {

                override fun onSuccess(result: TeamSubBean) {
                    // This runs before the empty check, so even an empty page turns load-more on
                    // or off to match the server.
                    commonSmartRefresh.setEnableLoadMore(result.has)
                    // Null or empty data shows the empty state on page 1 and leaves the adapter
                    // contents untouched.
                    if (result.data.isNullOrEmpty()) {
                        if (page == 1) AppCommon.showEmpty(
                            this@TeamUserActivity,
                            commonStatusView,
                            R.drawable.my_img_19,
                            "当前暂无下级~"
                        )
                    } else {
                        commonStatusView.showContent()
                        // Page 1 replaces the rows, so a pull-to-refresh drops stale entries. Page
                        // 2 and later append after what is already shown.
                        if (page == 1) {
                            teamUserAdapter.setList(result.data)
                        } else {
                            teamUserAdapter.addData(result.data)
                        }
                    }
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    // This transformer is bound to commonSmartRefresh, the refresh view that getTeamSub's compose
    // chain acts on.
    override fun <VT : Any?> getRefreshTransformer(): ObservableTransformer<VT, VT> =
        SmartRefreshTransformer(commonSmartRefresh)

    // This transformer is bound to commonStatusView, so the request's status display happens on
    // this layout's status view.
    override fun <VT : Any?> getStatusViewTransformer(): ObservableTransformer<VT, VT> =
        MultipleStatusViewTransformer(commonStatusView)

}
