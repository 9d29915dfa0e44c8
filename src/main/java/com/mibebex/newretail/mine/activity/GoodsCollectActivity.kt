/*
 * Shows the user's collected goods in a paged, pull-to-refresh list and lets them enter a
 * management mode to select items and remove them from the collection in one request. Loading runs
 * through getListData into getCollectIndex, whose response replaces the adapter list on page 1 and
 * is appended on later pages. The per-item check flags are the shared selection state: row
 * checkbox taps, the select-all control and the batch delete all read or write them. After a
 * confirmed delete succeeds, checked items are dropped locally and a RefreshInfoEvent is posted on
 * the default EventBus.
 */
package com.mibebex.newretail.mine.activity

import android.os.Bundle
import android.view.View
import android.widget.Checkable

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.BaseActivity
import com.gartetix.lib_base.bean.CollectIndexBean
import com.gartetix.lib_base.event.RefreshInfoEvent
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
import com.mibebex.newretail.mine.adapter.GoodsCollectAdapter
import com.mibebex.newretail.store.activity.GoodsDetailsActivity
import com.lxj.xpopup.XPopup
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import io.reactivex.ObservableTransformer

import kotlinx.android.synthetic.main.activity_goods_collect.*

import org.greenrobot.eventbus.EventBus

class GoodsCollectActivity : BaseActivity() {
    val goodsCollectAdapter = GoodsCollectAdapter()
    /**
     * Mirrors the bottom select-all icon: recomputed after every row toggle, flipped by
     * checkAllBottom, and reset to false after a successful batch delete.
     */
    private var checkAll = false

    override fun getLayoutId() = R.layout.activity_goods_collect

    override fun initView(savedInstanceState: Bundle?) {
        rxTitle.setTitle("商品收藏")
        rxTitle.setRightText("管理")
        rxTitle.setRightTextVisibility(true)
        rxTitle.setRightTextColor(ContextCompat.getColor(mContext, R.color.color_black))
        rxTitle.setRightTextSize(SizeUtils.dp2px( 15f))
        commonRv.layoutManager = LinearLayoutManager(mContext)
        commonRv.adapter = goodsCollectAdapter
        (commonRv.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

    }

    override fun initData(bundle: Bundle?) {
        refreshLoad()
    }

    override fun addListener() {
        // The right title text switches management mode on and off, which also shows or hides the
        // bottom operation bar.
        rxTitle.setRightOnClickListener {
            compileOperate()
        }
        layoutCollectBottomCheckAll.setOnClickListener {
            // Ignore repeated clicks within 500 ms
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - layoutCollectBottomCheckAll.lastClickTime > 500L || layoutCollectBottomCheckAll is Checkable) {
                layoutCollectBottomCheckAll.lastClickTime = currentTimeMillis
                checkAllBottom()
            }
        }

        layoutCollectBottomMoveFavorites.setOnClickListener {
            // Ignore repeated clicks within 500 ms
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - layoutCollectBottomMoveFavorites.lastClickTime > 500L || layoutCollectBottomMoveFavorites is Checkable) {
                layoutCollectBottomMoveFavorites.lastClickTime = currentTimeMillis
                // With nothing checked only a toast appears and no confirmation dialog opens.
                if (goodsCollectAdapter.data.none { it.check }) {
                    ToastUtils.showShort("请选择要取消收藏的商品")
                } else {
                    XPopup.Builder(mContext)
                            .isDestroyOnDismiss(true)
                            .asConfirm("提示", "是否确认取消收藏？", "取消", "确定", {
                                // Builds a comma-separated id list from checked items in adapter
                                // order, for example checked ids 12 and 30 give "12,30"; the comma
                                // is added only before the second and later ids, so there is no
                                // leading or trailing separator.
                                val sb = StringBuffer()
                                goodsCollectAdapter.data.forEach { goodsCollectBean ->
                                    if (goodsCollectBean.check) {
                                        if (sb.isNotEmpty()) {
                                            sb.append(",")
                                        }
                                        sb.append(goodsCollectBean.goods_id)
                                    }
                                }
                                // The list is not changed here; checked rows are removed only in
                                // the request's onSuccess, so a failed request leaves the list and
                                // selection as they were.
                                postCollectBatchDelete(sb.toString())
                            }, null, false).show()
                }
            }


        }

        commonSmartRefresh.setOnRefreshListener { refreshLoad() }
        commonSmartRefresh.setOnLoadMoreListener { loadMore() }
        commonStatusView.setOnRetryClickListener { refreshLoad() }
        // Opens the details screen for the tapped row, passing its goods_id as an Int under
        // "goods_id", when CheckDoubleUtils.isClickAllowed(200) permits the click.
        goodsCollectAdapter.setOnItemClickListener { adapter, view, position ->
            if (CheckDoubleUtils.isClickAllowed(200)) {
                val data = goodsCollectAdapter.data[position]
                val bundle = Bundle()
                bundle.putInt("goods_id", data.goods_id)
                startActivity(GoodsDetailsActivity::class.java, bundle)
            }
        }
        // Only views registered here report to the item child click listener below, so a tap on
        // the row checkbox toggles the selection instead of opening details.
        goodsCollectAdapter.addChildClickViewIds(R.id.itemGoodsCollectCheckBox)
        goodsCollectAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (CheckDoubleUtils.isClickAllowed(200)) {
                goodsCollectAdapter.data[position].check = !goodsCollectAdapter.data[position].check
                // Select-all is recomputed from every item, so checking the last unchecked row
                // turns the bottom icon on and unchecking any row turns it off.
                checkAll = goodsCollectAdapter.data.all { it.check }
                layoutCollectBottomCheckBox.setImageResource(if (checkAll) R.drawable.public_pitch else R.drawable.public_pitchno)
                // Rebinds only the tapped row rather than the whole list.
                goodsCollectAdapter.notifyItemChanged(position)
            }

        }
    }

    /**
     * Loading hook from BaseActivity: the base implementation runs first, then the collection
     * request for the current page.
     */
    override fun getListData() {
        super.getListData()
        getCollectIndex()
    }

    private fun getCollectIndex() {
        // The response passes through NetTransformer and then the refresh-layout and status-view
        // transformers returned by the overrides at the end of this class.
        RetrofitManager.service.getCollectIndex(page)
                .compose(NetTransformer())
                .compose(getRefreshTransformer())
                .compose(getStatusViewTransformer())
                .compose(bindUntilOnDestroyEvent())
                .subscribe(object : RxSubscribe<CollectIndexBean>() {
                    override fun onSuccess(result: CollectIndexBean) {
                        // The server's has flag decides whether pulling up to load another page
                        // stays enabled.
                        commonSmartRefresh.setEnableLoadMore(result.has)
                        // An empty page 1 shows the empty-state view; an empty later page changes
                        // nothing, so rows already loaded stay visible.
                        if (result.data.isNullOrEmpty()) {
                            if (page == 1) AppCommon.showEmpty(this@GoodsCollectActivity, commonStatusView,
                                    R.drawable.my_img_19, "暂无收藏记录~")
                        } else {
                            commonStatusView.showContent()
                            if (page == 1) {
                                goodsCollectAdapter.setList(result.data)
                            } else {
                                goodsCollectAdapter.addData(result.data)
                            }
                        }

                    }

                    override fun onFail(msg: String) {
                        ToastUtils.showShort(msg)
                    }
                })

    }

    /**
     * Sends the comma-separated ids built in the confirm dialog and, on success, repeats the
     * deletion on the local list.
     */
    fun postCollectBatchDelete(goods_id: String) {
        RetrofitManager.service.postCollectBatchDelete(goods_id)
                .compose(NetTransformer())
                .compose(getProgressTransformer())
                .compose(bindUntilOnDestroyEvent())
                .subscribe(object : RxSubscribe<String>() {
                    override fun onSuccess(result: String) {
                        // Removes checked entries through the iterator while walking the adapter's
                        // list, since removing from the list inside a forEach loop would throw
                        // ConcurrentModificationException.
                        val iterator = goodsCollectAdapter.data.iterator()
                        while (iterator.hasNext()) {
                            if (iterator.next().check) {
                                iterator.remove()
                            }
                        }
                        // If no rows remain, the empty-state view is shown instead of rebinding
                        // the adapter.
                        if (goodsCollectAdapter.data.isNullOrEmpty()) {
                            AppCommon.showEmpty(this@GoodsCollectActivity,commonStatusView,R.drawable.my_img_19, "暂无收藏记录~")
                        }else{
                            goodsCollectAdapter.notifyDataSetChanged()
                        }
                        // All checked rows are gone, so the select-all state and its icon go back
                        // to unchecked.
                        checkAll = false
                        layoutCollectBottomCheckBox.setImageResource(if (checkAll) R.drawable.public_pitch else R.drawable.public_pitchno)
                        // Notifies any EventBus subscribers of RefreshInfoEvent that the
                        // collection changed.
                        EventBus.getDefault().post(RefreshInfoEvent())
                    }

                    override fun onFail(msg: String) {
                        ToastUtils.showShort(msg)
                    }
                })
    }


    /**
     * Toggles the adapter-wide check flag that switches management mode; the title text and bottom
     * bar follow it, while item check flags are left as they are.
     */
    private fun compileOperate() {
        goodsCollectAdapter.check = !goodsCollectAdapter.check
        rxTitle.setRightText(if (goodsCollectAdapter.check) "完成" else "管理")
        layoutCollectBottomOperate.visibility = if (goodsCollectAdapter.check) View.VISIBLE else View.GONE
    }

    /**
     * Flips checkAll and copies it onto every item, then rebinds all rows; for example with two of
     * five rows checked and checkAll false, all five become checked.
     */
    fun checkAllBottom() {
        checkAll = !checkAll
        layoutCollectBottomCheckBox.setImageResource(if (checkAll) R.drawable.public_pitch else R.drawable.public_pitchno)
        goodsCollectAdapter.data.forEach {
            it.check = checkAll
        }
        goodsCollectAdapter.notifyDataSetChanged()
    }

    /**
     * Ties refresh and load-more state to this screen's SmartRefreshLayout for the collection
     * request.
     */
    override fun <VT> getRefreshTransformer(): ObservableTransformer<VT, VT> {
        return SmartRefreshTransformer(commonSmartRefresh)
    }

    /**
     * Ties loading, content and error states to this screen's MultipleStatusView for the
     * collection request.
     */
    override fun <VT> getStatusViewTransformer(): ObservableTransformer<VT, VT> {
        return MultipleStatusViewTransformer(commonStatusView)
    }
}
