/*
 * Lists the user's after-sale refund orders in pages and lets each row either open its detail
 * screen or submit a return courier number. Refresh, load-more, retry and every onRestart go
 * through the base class's paging calls, while getListData sends the request with status "all" and
 * the current page. Submitting a courier number runs from the dialog to a POST and then to an
 * in-place update of that one row, without reloading the list. The list and status transformers
 * both depend on views in the common list layout returned by getLayoutId.
 */
package com.mibebex.newretail.order

import android.os.Bundle
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.BaseActivity
import com.gartetix.lib_base.bean.CourierNoBean
import com.gartetix.lib_base.bean.MyOrderRefundBean
import com.gartetix.lib_base.callback.CallBackListener
import com.gartetix.lib_base.net.RetrofitManager
import com.gartetix.lib_base.rx.RxSubscribe
import com.gartetix.lib_base.rx.transformer.MultipleStatusViewTransformer
import com.gartetix.lib_base.rx.transformer.NetTransformer
import com.gartetix.lib_base.rx.transformer.SmartRefreshTransformer
import com.gartetix.lib_base.utils.CheckDoubleUtils
import com.gartetix.lib_base.view.MultipleStatusView
import com.gartetix.lib_base.view.TitleView
import com.mibebex.newretail.AppCommon
import com.mibebex.newretail.R
import com.mibebex.newretail.order.adapter.AfterSaleAdapter
import com.mibebex.newretail.order.dialog.CourierNumberDialog
import com.lxj.xpopup.XPopup
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import io.reactivex.ObservableTransformer
import java.util.HashMap

class AfterSaleActivity : BaseActivity() {
    /**
     * A single adapter holds all pages, and row clicks read MyOrderRefundBean.Data back out of its
     * data list.
     */
    private val afterSaleAdapter = AfterSaleAdapter()

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<LinearLayout>(R.id.commonLayout).setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_f6))
        findViewById<TitleView>(R.id.rxTitle).setTitle("售后")
        findViewById<RecyclerView>(R.id.commonRv).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.commonRv).adapter = afterSaleAdapter
    }

    override fun initData(bundle: Bundle?) {
        refreshLoad()
    }

    /**
     * Calls refreshLoad whenever the activity returns after being stopped, for example when coming
     * back from AfterSaleDetailsActivity, so the list is requested again.
     */
    override fun onRestart() {
        super.onRestart()
        refreshLoad()
    }

    override fun addListener() {
        findViewById<SmartRefreshLayout>(R.id.commonSmartRefresh).setOnRefreshListener { refreshLoad() }
        findViewById<SmartRefreshLayout>(R.id.commonSmartRefresh).setOnLoadMoreListener { loadMore() }
        findViewById<MultipleStatusView>(R.id.commonStatusView).setOnRetryClickListener{refreshLoad()}

        // Only these two child views trigger the child click listener; clicks elsewhere in a row
        // are not handled here.
        afterSaleAdapter.addChildClickViewIds(R.id.itemAfterSaleSeeDetails, R.id.itemAfterSaleExpress)
        afterSaleAdapter.setOnItemChildClickListener{adapter,view,i->
            if (!CheckDoubleUtils.isClickAllowed()) {
                return@setOnItemChildClickListener
            }
            // The cast expects every adapter item to be MyOrderRefundBean.Data. Both branches use
            // the refund id, and the express branch also passes the row index so that a later
            // success can update that row.
            val dataBean = adapter.data[i] as MyOrderRefundBean.Data
            when(view.id){
                R.id.itemAfterSaleSeeDetails->{
                    val bundle = Bundle()
                    bundle.putInt("refundId", dataBean.refund.id)
                    startActivity(AfterSaleDetailsActivity::class.java, bundle)
                }
                R.id.itemAfterSaleExpress->{
                    showExpressNumber(dataBean.refund.id,i)
                }
                else -> {}
            }
        }
    }


    override fun getListData() {
        super.getListData()
        getMyOrderRefundList()
    }

    /**
     * 展示快递单号输入弹窗
     */
    private fun showExpressNumber(refundId: Int, position: Int) {
        // The popup opens the soft keyboard and can be dismissed by an outside touch or the back
        // key. It is destroyed on dismiss, so each call builds a fresh CourierNumberDialog.
        XPopup.Builder(mContext)
                .autoOpenSoftInput(true)
                .dismissOnTouchOutside(true)
                .dismissOnBackPressed(true)
                .isDestroyOnDismiss(true)
                .asCustom(CourierNumberDialog(mContext, object : CallBackListener {
                    override fun onListener(result: Any) {
                        // Any result of another type is ignored, so nothing is posted unless the
                        // dialog returns a CourierNoBean.
                        if (result is CourierNoBean) {
                            postMyOrderSetLogistics(result, refundId, position)
                        }
                    }
                })).show()
    }

    /**
     * Sends the refund id together with the courier name and number. The position captured when
     * the dialog opened picks the row to update on success.
     */
    private fun postMyOrderSetLogistics(courierNoBean: CourierNoBean, refundId: Int, position: Int) {
        val map: MutableMap<String, Any> = HashMap()
        map["id"] = refundId
        map["logistics_name"] = courierNoBean.name
        map["logistics_no"] = courierNoBean.number
        RetrofitManager.getService()
                ?.postMyOrderSetLogistics(map)
                ?.compose(NetTransformer())
                ?.compose(getProgressTransformer())
                ?.compose(bindUntilOnDestroyEvent())
                ?.subscribe(object : RxSubscribe<String>() {
                    // Instead of reloading, the row at position gets the status text and code set
                    // here, and only that item is redrawn.
                    override fun onSuccess(result: String) {
                        afterSaleAdapter.data[position].refund.status_str = "退货中"
                        afterSaleAdapter.data[position].refund.status = 15
                        afterSaleAdapter.notifyItemChanged(position)
                    }

                    override fun onFail(msg: String) {
                        ToastUtils.showShort(msg)
                    }
                })
    }

    /**
     * 获取售后订单列表
     */
    private fun getMyOrderRefundList() {
        // status is always "all", so refunds in every state are requested; page comes from the
        // base class's paging state.
        val map: MutableMap<String, Any> = HashMap()
        map["status"] = "all"
        map["page"] = page
        RetrofitManager.getService()
                ?.getMyOrderRefundList(map)
                ?.compose(NetTransformer())
                ?.compose(getRefreshTransformer())
                ?.compose(getStatusViewTransformer())
                ?.compose(bindUntilOnDestroyEvent())
                ?.subscribe(object : RxSubscribe<MyOrderRefundBean>() {
                    override fun onSuccess(result: MyOrderRefundBean) {
                        findViewById<SmartRefreshLayout>(R.id.commonSmartRefresh).setEnableLoadMore(result.has)
                        // Load-more follows `has` as set just above. A null or empty first page
                        // shows the empty state instead of the list; a later one keeps the list.
                        if (null == result.data || result.data.isEmpty()) {
                            if (page == 1) AppCommon.showEmpty(
                                    this@AfterSaleActivity,
                                    findViewById<MultipleStatusView>(R.id.commonStatusView), R.drawable.my_img_19, "暂无售后订单~")
                        } else {
                            findViewById<MultipleStatusView>(R.id.commonStatusView).showContent()
                            if (page == 1) {
                                afterSaleAdapter.setList(result.data)
                            } else {
                                afterSaleAdapter.addData(result.data)
                            }
                        }
                    }

                    // A failure only shows the message; the adapter contents and the load-more
                    // flag stay as they were.
                    override fun onFail(msg: String) {
                        ToastUtils.showShort(msg)
                    }
                })
    }



    /**
     * Each call looks up the views again, so the transformers bind to whatever the current layout
     * holds.
     */
    override fun <VT> getRefreshTransformer(): ObservableTransformer<VT, VT> {
        return SmartRefreshTransformer(findViewById(R.id.commonSmartRefresh))
    }

    override fun <VT : Any?> getStatusViewTransformer(): ObservableTransformer<VT, VT> {
        return MultipleStatusViewTransformer(findViewById(R.id.commonStatusView))
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_common_list_rv
    }
}
