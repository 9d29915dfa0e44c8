/*
 * Shows one tab of a paged list of exchange orders, filtered by a status string, and lets the user
 * open, pay, cancel, confirm receipt of or delete an order. getListData sends the list request,
 * and its result either fills, extends or empties the adapter. Each request that changes an order
 * posts an OrderOperationEvent with a numeric code on success. onOrderOperationEvent, in this
 * fragment and any other subscriber, then patches or reloads its own list according to its tab
 * type. Payment is a chain: the pay tap stores order_sn, the pay dialog leads to a password-status
 * check, and postPayments is later called with the password and sends the stored order_sn.
 */
package com.mibebex.newretail.conversion.order.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.BaseActivity
import com.gartetix.lib_base.base.BaseFragment
import com.gartetix.lib_base.bean.MyExchangeOrderBean
import com.gartetix.lib_base.callback.CallBackListener
import com.gartetix.lib_base.event.OrderOperationEvent
import com.gartetix.lib_base.net.RetrofitManager
import com.gartetix.lib_base.rx.RxSubscribe
import com.gartetix.lib_base.rx.transformer.MultipleStatusViewTransformer
import com.gartetix.lib_base.rx.transformer.NetTransformer
import com.gartetix.lib_base.rx.transformer.SmartRefreshTransformer
import com.gartetix.lib_base.utils.CheckDoubleUtils
import com.mibebex.newretail.AppCommon
import com.mibebex.newretail.CancelReasonBean
import com.mibebex.newretail.R
import com.mibebex.newretail.conversion.OrderDetailsConvertActivity
import com.mibebex.newretail.conversion.adapter.OrderConvertAdapter
import com.mibebex.newretail.order.dialog.CancelOrderDialog
import com.mibebex.newretail.order.dialog.OperationSuccessDialog
import com.mibebex.newretail.order.dialog.PayOrderDialog
import com.lxj.xpopup.XPopup
import io.reactivex.ObservableTransformer
import java.util.Timer
import java.util.TimerTask
import kotlinx.android.synthetic.main.layout_common_list_rv.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The list state it reads comes from the base class: page is read when building the list request,
 * and refreshLoad and loadMore are called from the refresh, load-more and retry listeners.
 */
class OrderConvertFragment : BaseFragment() {

    companion object {
        /**
         * type goes in the arguments, so a re-created fragment keeps it, and is sent as the
         * "status" query value; tabs compared against it below are "all", "shipped",
         * "confirmed", "wait" and "paymented".
         */
        fun getInstance(type: String): OrderConvertFragment {
            val orderFragment = OrderConvertFragment()
            orderFragment.arguments = Bundle().apply { putString("type", type) }
            return orderFragment
        }
    }

    /**
     * Kept at "all" when no arguments or no "type" key are present, so a fragment built without
     * getInstance lists every status.
     */
    private var type = "all"
    private val orderAdapter = OrderConvertAdapter()
    /**
     * Set only when a pay button is tapped and read by postPayments; while empty, postPayments
     * sends nothing.
     */
    private var order_sn = ""
    /**
     * Never reassigned in this class, so every payment request here carries "balance".
     */
    private var payType = "balance"
    /**
     * Holds the one pending dismissal of the pay-success popup, so it can be cancelled on a second
     * payment or when the view is destroyed.
     */
    private var timer             : Timer? = null


    override fun getLayoutId(): Int {
        return R.layout.layout_common_list_rv
    }


    override fun initView(savedInstanceState: Bundle?, rootView: View) {
        // Runs in initView, so type is set before initData starts the first load and before any
        // event is handled.
        arguments?.let { type = it.getString("type", type) }
        rxTitle.visibility = View.GONE
        commonRv.layoutManager = LinearLayoutManager(requireActivity())
        commonRv.adapter = orderAdapter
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
        // The event is posted in the same call that starts the silent cancel request, not from its
        // success callback.
        orderAdapter.setCancelListener(object : CallBackListener {
            override fun onListener(result: Any) {
                if (result is MyExchangeOrderBean.Data) {
                    //直接取消
                    postMyOrderSilentCancel(result.order_info.order_id)
                    /*更新列表*/
                    EventBus.getDefault()
                        .post(OrderOperationEvent(2, result.order_info.order_id))
                }
            }
        })
        // Opens the same details screen as a tap on itemOrderLayout, passing the order id under
        // "order_id".
        orderAdapter.setSeeDetailsListener(object : CallBackListener {
            override fun onListener(result: Any) {
                if (result is MyExchangeOrderBean.Data) {
                    val bundle = Bundle()
                    bundle.putInt("order_id", result.order_info.order_id)
                    startActivity(OrderDetailsConvertActivity::class.java, bundle)
                }
            }
        })

        // These ids are the ones the when below branches on; a view not listed here does not reach
        // the child click listener.
        orderAdapter.addChildClickViewIds(
            R.id.itemOrderDelete,
            R.id.itemOrderCancel,
            R.id.itemOrderPay,
            R.id.itemOrderConfirmReceipt,
            R.id.itemOrderLayout
        )
        // The gate runs before the position lookup, so a repeated tap inside the guard window does
        // nothing, not even open details.
        orderAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (!CheckDoubleUtils.isClickAllowed()) {
                return@setOnItemChildClickListener
            }
            // position indexes the adapter's current data, which events below may shrink by
            // removing items.
            val item = orderAdapter.data[position]
            val order_info = item.order_info
            when (view.id) {
                R.id.itemOrderLayout -> {
                    val bundle = Bundle()
                    bundle.putInt("order_id", order_info.order_id)
                    startActivity(OrderDetailsConvertActivity::class.java, bundle)
                }
                R.id.itemOrderPay -> {
                    // Kept in a field rather than passed on, because the password that completes
                    // the payment arrives later through postPayments.
                    order_sn = order_info.order_sn
                    showPayOrder()
                }
                R.id.itemOrderCancel -> {
                    showCancelOrder(order_info.order_id)
                }
                R.id.itemOrderConfirmReceipt -> {
                    showOrderReceipt(order_info.order_id)
                }
                R.id.itemOrderDelete -> {
                    showOrderDelete(order_info.order_id)
                }
            }
        }
    }

    /**
     * The base work runs first, then the request for the current page and type.
     */
    override fun getListData() {
        super.getListData()
        getMyOrderIndex()
    }

    /***
     * 确认收货
     */
    private fun showOrderReceipt(order_id: Int) {
        XPopup.Builder(requireActivity())
            .isDestroyOnDismiss(true) //对于只使用一次的弹窗，推荐设置这个
            .asConfirm(
                "提示",
                "请确保您的商品已收到~\n收货后不能退换",
                "取消",
                "确定",
                {
                    // Runs only when the user taps the confirm button; on success the event with
                    // code 3 updates the lists.
                    postExchangeOrderConfirm(order_id)
                },
                null,
                false
            )
            .show()

    }

    /***
     * 删除订单
     */
    private fun showOrderDelete(order_id: Int) {
        XPopup.Builder(requireActivity())
            .isDestroyOnDismiss(true) //对于只使用一次的弹窗，推荐设置这个
            .asConfirm(
                "提示",
                "是否删除该订单？",
                "取消",
                "确定",
                {
                    //删除订单
                    postExchangeOrderDelete(order_id)
                },
                null,
                false
            )
            .show()
    }

    /***
     * 取消订单对话框
     */
    private fun showCancelOrder(order_id: Int) {
        // Backing out or tapping outside dismisses the dialog without a request, because only the
        // dialog's callback sends one.
        XPopup.Builder(requireActivity())
            .dismissOnTouchOutside(true)
            .dismissOnBackPressed(true)
            .isDestroyOnDismiss(true)
            .asCustom(CancelOrderDialog(requireActivity(), object : CallBackListener {
                override fun onListener(result: Any) {
                    //取消订单
                    val hashMap = hashMapOf<String, Any>()
                    hashMap["order_id"] = order_id
                    // A reason is added only when the dialog returns a CancelReasonBean; any other
                    // result sends a request with order_id alone.
                    if (result is CancelReasonBean) {
                        //上传信息
                        hashMap["reason"] = result.content
                    }
                    postExchangeOrderCancel(hashMap)
                }

            }))
            .show()

    }

    /**
     * The page number is read at call time, so the same method serves both the first page and
     * later pages.
     */
    private fun getMyOrderIndex() {
        val hashMap = hashMapOf<String, Any>()
        hashMap["status"] = type
        hashMap["page"] = page
        RetrofitManager.service.getExchangeOrderIndex(hashMap)
            .compose(NetTransformer())
            .compose(getRefreshTransformer())
            .compose(getStatusViewTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<MyExchangeOrderBean>() {
                override fun onSuccess(result: MyExchangeOrderBean) {
                    // The server's has flag alone decides whether load-more stays enabled, even
                    // when this page came back empty.
                    commonSmartRefresh.setEnableLoadMore(result.has)
                    // An empty first page empties the list; an empty later page keeps the
                    // orders already shown.
                    if (result.data.isNullOrEmpty()) {
                        if (page == 1) {
                            // Passing null clears the adapter, so a first page that was emptied on
                            // the server removes stale rows before the empty view is shown.
                            orderAdapter.setList(null)
                            AppCommon.showEmpty(
                                requireActivity(), commonStatusView,
                                R.drawable.my_img_19,
                                "暂无订单~"
                            )
                        }
                    } else {
                        commonStatusView.showContent()
                        if (page == 1) {
                            orderAdapter.setList(result.data)
                        } else {
                            // Later pages append, so page 3 with 10 orders adds them after the 20
                            // orders from pages 1 and 2.
                            orderAdapter.addData(result.data)
                        }
                    }
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    /**
     * 确认收货
     */
    private fun postExchangeOrderConfirm(order_id: Int) {
        // Uses the progress transformer rather than the refresh one, so the list refresh state is
        // not touched.
        RetrofitManager.service.postExchangeOrderConfirm(order_id)
            .compose(NetTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<String>() {
                override fun onSuccess(result: String) {
                    //更新列表
                    EventBus.getDefault().post(OrderOperationEvent(3,order_id))
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
    }


    /**
     * 删除
     */
    private fun postExchangeOrderDelete(order_id: Int) {
        // Success posts code 1, which removes the order from the list in every tab type.
        RetrofitManager.service.postExchangeOrderDelete(order_id)
            .compose(NetTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<String>() {
                override fun onSuccess(result: String) {
                    /*更新列表*/
                    EventBus.getDefault().post(OrderOperationEvent(1,order_id))
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })

    }



    /**
     * 取消订单
     */
    private fun postExchangeOrderCancel(params: HashMap<String, Any>) {
        // The params map is the one built in showCancelOrder and is read again after success.
        RetrofitManager.service.postExchangeOrderCancel(params)
            .compose(NetTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<String>() {
                override fun onSuccess(result: String) {
                    /*更新列表*/
                    EventBus.getDefault().post(OrderOperationEvent(2,params["order_id"] as Int))
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    /**
     * 静默取消订单
     */
    private fun postMyOrderSilentCancel(order_id: Int) {
        // Calls postMyOrderCancel, a different service method from postExchangeOrderCancel, with
        // an empty reason. There is no progress transformer and both callbacks are empty, so the
        // user sees nothing from this request.
        val hashMap = hashMapOf<String, Any>()
        hashMap["order_id"] = order_id
        hashMap["reason"] = ""
        RetrofitManager.service.postMyOrderCancel(hashMap)
            .compose(NetTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<String>() {
                override fun onSuccess(result: String) {
                }

                override fun onFail(msg: String) {
                }
            })
    }


    /***
     * 支付订单对话框
     */
    private fun showPayOrder() {
        // Any result the pay dialog hands back starts the password-status check; the result itself
        // is ignored.
        XPopup.Builder(requireActivity())
            .dismissOnTouchOutside(true)
            .dismissOnBackPressed(true)
            .isDestroyOnDismiss(true)
            .asCustom(PayOrderDialog(requireActivity(), object : CallBackListener {
                override fun onListener(result: Any) {
                    getHasPasswd()
                }

            }))
            .show()
    }

    /**
     * 获取是否设置了支付密码
     * 1 已设置
     * 0 没设置
     */
    private fun getHasPasswd() {
        // Both branches cast the host to BaseActivity, so a host activity of another type throws
        // ClassCastException. A result other than "0" or "1" does nothing.
        RetrofitManager.service.getHasPasswd()
            .compose(NetTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<String>() {
                override fun onSuccess(result: String) {

                    if (result == "0") {
                        AppCommon.noSetPayPassword(requireActivity() as BaseActivity)
                    } else if (result == "1") {
                        AppCommon.showPayPassWord(requireActivity() as BaseActivity)
                    }
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    /**
     * Public so the password step can hand the entered password back to this fragment. order_sn is
     * not cleared after the request, so a second call resends the same order.
     */
    fun postPayments(passWord: String) {
        if (order_sn.isNotEmpty()) {
            val hashMap = hashMapOf<String, Any>()
            hashMap["type"] = payType
            hashMap["order_sn"] = order_sn
            hashMap["trans_password"] = passWord
            hashMap["repayment"] = 1
            postExchangeOrderToPayment(hashMap)
        }
    }

    /**
     * 兑换订单支付接口
     */
    private fun postExchangeOrderToPayment(params: HashMap<String, Any>) {
        // On success it shows the success popup first, then posts code 4 with order id 0, since
        // code 4 handling never reads the id.
        RetrofitManager.service.postExchangeOrderToPayment(params)
            .compose(NetTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<String>() {
                override fun onSuccess(result: String) {
                    showPaySuccessDialogs()
                    /*更新列表*/
                    EventBus.getDefault().post(OrderOperationEvent(4,0))
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
    }


    /***
     * 支付成功弹窗
     */
    private fun showPaySuccessDialogs() {
        // Touch and back are both disabled, so the popup closes only through the timer below.
        val basePopupView = XPopup.Builder(requireActivity())
            .dismissOnTouchOutside(false)
            .dismissOnBackPressed(false)
            .isDestroyOnDismiss(true)
            .asCustom(OperationSuccessDialog(requireActivity(), "订单支付成功！"))
            .show()
        //延迟1.2秒关闭弹窗
        timer?.cancel()
        // Cancelling the previous timer first leaves at most one pending dismissal when two
        // payments succeed within 1.2 seconds.
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                // TimerTask runs on the timer's own thread, so the dismissal is moved onto the
                // main dispatcher before touching the popup.
                CoroutineScope(Dispatchers.Main).launch {
                    basePopupView.dismiss()
                }
            }

        }, 1200)
    }


    /**
     * Codes handled are 3 for confirm receipt, 2 for cancel, 1 for delete and 4 for payment; any
     * other value is ignored. Events posted by this fragment also come back here. An order not in
     * this tab's loaded data gives index -1, and the handler returns without changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOrderOperationEvent(orderOperationEvent: OrderOperationEvent) {
        when(orderOperationEvent.value){
            3 -> {
                //确认收货:全部列表待收货列表状态修改,待发货列表数据移除并判断是否为空
                //遍历找到响应数据的索引,并修改为已完成状态,如果返回-1，不处理
                val index = orderAdapter.data.indexOfFirst { it.order_info.order_id == orderOperationEvent.order_id }
                if (index == -1) return
                // For example, on a "shipped" tab holding only order 42, code 3 for 42 finds index
                // 0, removes it, and the now-empty list shows the empty view.
                when(type){
                    "shipped"   -> {
                        //待发货列表,移除数据,判断是否为空
                        orderAdapter.removeAt(index)
                        if (orderAdapter.data.isNullOrEmpty()) {
                            AppCommon.showEmpty(
                                requireActivity(), commonStatusView,
                                R.drawable.my_img_19,
                                "暂无订单~"
                            )
                        }
                    }
                    "confirmed" -> {
                        //待收货列表刷新
                        refreshLoad()
                    }
                    else        -> {
                        //全部界面
                        orderAdapter.data[index].order_info.status = "finished"
                        // Only the changed row is redrawn, so its status text and buttons follow
                        // the new "finished" value without reloading the page.
                        orderAdapter.notifyItemChanged(index)
                    }
                }
            }
            2  -> {
                //取消订单:全部列表待付列表状态修改,待付列表数据移除并判断是否为空
                //遍历找到响应数据的索引,并修改为已取消状态,如果返回-1，不处理
                val index = orderAdapter.data.indexOfFirst { it.order_info.order_id == orderOperationEvent.order_id }
                if (index == -1) return
                // On "wait" and "paymented" tabs a cancelled order leaves the list. On "all",
                // "shipped" and "confirmed" tabs it stays, marked "cancel".
                when(type){
                    "wait","paymented"-> {
                        orderAdapter.removeAt(index)
                        if (orderAdapter.data.isNullOrEmpty()) {
                            AppCommon.showEmpty(
                                requireActivity(), commonStatusView,
                                R.drawable.my_img_19,
                                "暂无订单~"
                            )
                        }
                    }
                    else-> {
                        //其它界面
                        orderAdapter.data[index].order_info.status = "cancel"
                        orderAdapter.notifyItemChanged(index)
                    }
                }
            }
            // Deletion removes the row whatever the tab type, and the empty view appears once the
            // last row goes.
            1  -> {
                //删除订单:全部列表移除数据
                //遍历找到响应数据的索引,如果返回-1，不处理
                val index = orderAdapter.data.indexOfFirst { it.order_info.order_id == orderOperationEvent.order_id }
                if (index == -1) return
                //全部界面
                orderAdapter.removeAt(index)
                if (orderAdapter.data.isNullOrEmpty()) {
                    AppCommon.showEmpty(requireActivity(), commonStatusView, R.drawable.my_img_19, "暂无订单~")
                }
            }
            // Only "all", "wait" and "paymented" tabs reload after a payment, since the event
            // carries no order id to patch a single row.
            4     -> {
                //购买订单：刷新全部，待付，已付列表
                when (type) {
                    "all","wait","paymented" -> {
                        refreshLoad()
                    }
                }
            }
        }
    }

    /**
     * Returns true so the base class's event bus switch is on for this fragment, which
     * onOrderOperationEvent depends on.
     */
    override fun useEventBus(): Boolean {
        return true
    }

    /**
     * Ties list requests to this layout's refresh view; getMyOrderIndex applies it, while the
     * action requests use the progress transformer instead.
     */
    override fun <VT> getRefreshTransformer(): ObservableTransformer<VT, VT> {
        return SmartRefreshTransformer(commonSmartRefresh)
    }

    /**
     * Ties list requests to this layout's status view, alongside the empty and content states set
     * in getMyOrderIndex.
     */
    override fun <VT> getStatusViewTransformer(): ObservableTransformer<VT, VT> {
        return MultipleStatusViewTransformer(commonStatusView)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops a pending popup dismissal from running after the view is gone.
        timer?.cancel()
    }
}
