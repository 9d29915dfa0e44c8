/*
 * Shows one tab of the user's order list, filtered by the status string in type and loaded page by
 * page from the server into OrderAdapter. Item buttons open confirm or custom dialogs whose
 * callbacks call the order endpoints. A successful delete, cancel or receipt confirmation posts an
 * OrderOperationEvent instead of editing the list directly, and onOrderOperationEvent, in every
 * subscribed tab, then removes, marks or reloads its own copy of that order. Payment reads the
 * order_sn and payType fields set before and inside the pay dialog, and the balance, WeChat and
 * Alipay routes each end in a success dialog plus event 4.
 */
package com.mibebex.newretail.order.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.BaseActivity
import com.gartetix.lib_base.base.BaseFragment
import com.gartetix.lib_base.bean.MyOrderIndexBean
import com.gartetix.lib_base.bean.VipPayMentBean
import com.gartetix.lib_base.callback.CallBackListener
import com.gartetix.lib_base.event.OrderOperationEvent
import com.gartetix.lib_base.event.PaySuccessEvent
import com.gartetix.lib_base.net.RetrofitManager
import com.gartetix.lib_base.pay.alipay.Alipay
import com.gartetix.lib_base.pay.wxapi.PayWechatManager
import com.gartetix.lib_base.rx.RxSubscribe
import com.gartetix.lib_base.rx.transformer.MultipleStatusViewTransformer
import com.gartetix.lib_base.rx.transformer.NetTransformer
import com.gartetix.lib_base.rx.transformer.SmartRefreshTransformer
import com.gartetix.lib_base.utils.CheckDoubleUtils
import com.mibebex.newretail.AppCommon
import com.mibebex.newretail.CancelReasonBean
import com.mibebex.newretail.R
import com.mibebex.newretail.order.OrderDetailsActivity
import com.mibebex.newretail.order.adapter.OrderAdapter
import com.mibebex.newretail.order.dialog.CancelOrderDialog
import com.mibebex.newretail.order.dialog.OperationSuccessDialog
import com.mibebex.newretail.order.dialog.PayOrderDialog
import com.lxj.xpopup.XPopup
import io.reactivex.ObservableTransformer
import kotlinx.android.synthetic.main.layout_common_list_rv.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Timer
import java.util.TimerTask

class OrderFragment : BaseFragment() {
    /**
     * Status filter: it is sent as "status" with each list request and decides in
     * onOrderOperationEvent whether a changed order is removed, marked or reloaded; it stays "all"
     * when no argument is given.
     */
    private var type = "all"
    private val orderAdapter = OrderAdapter()
    /**
     * Serial of the order whose pay button was last tapped; the pay dialog callback, postPayments
     * and onPaySuccessEvent read it from here rather than taking it as a parameter.
     */
    private var order_sn = ""
    /**
     * Last choice from PayOrderDialog; it picks the endpoint in postOrderToPayment, decides what a
     * success response means there, and gates onPaySuccessEvent.
     */
    private var payType = "balance"

    override fun getLayoutId(): Int {
        return R.layout.layout_common_list_rv
    }

    override fun useEventBus(): Boolean {
        return true
    }

    override fun initView(savedInstanceState: Bundle?, rootView: View) {
        // getString with a default keeps "all" when the bundle lacks "type"; getInstance is what
        // normally puts it there.
        arguments?.let { type = it.getString("type", type) }
        rxTitle.visibility = View.GONE
        commonRv.layoutManager = LinearLayoutManager(requireActivity())
        commonRv.adapter = orderAdapter
    }

    override fun initData() {
        // The first page comes through refreshLoad, the same path as pull-to-refresh and the retry
        // button.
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

        // Cancel from the adapter's own callback sends the cancel request with an empty reason and
        // posts event 2 straight away, not from a response callback, so every tab updates the row
        // at once.
        orderAdapter.setCancelListener(object : CallBackListener {
            override fun onListener(result: Any) {
                if (result is MyOrderIndexBean.Data) {
                    postMyOrderSilentCancel(result.order_info.order_id)
                    EventBus.getDefault()
                        .post(OrderOperationEvent(2, result.order_info.order_id))
                }
            }

        })
        // Opens the same details screen as a tap on itemOrderLayout, passing order_id in the
        // bundle.
        orderAdapter.setSeeDetailsListener(object : CallBackListener {
            override fun onListener(result: Any) {
                if (result is MyOrderIndexBean.Data) {
                    val bundle = Bundle()
                    bundle.putInt("order_id", result.order_info.order_id)
                    startActivity(OrderDetailsActivity::class.java, bundle)
                }
            }
        })

        // Only views whose ids are registered here have their clicks delivered to
        // setOnItemChildClickListener below.
        orderAdapter.addChildClickViewIds(
            R.id.itemOrderDelete,//删除
            R.id.itemOrderCancel,//取消订单
            R.id.itemOrderPay,//付款
            R.id.itemOrderConfirmReceipt,//确认收货
            R.id.itemOrderLayout
        )
        orderAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (!CheckDoubleUtils.isClickAllowed()) {
                return@setOnItemChildClickListener
            }
            // position indexes the adapter's current data, so it reads the order as shown at the
            // moment of the click.
            val dataBean = orderAdapter.data[position].order_info
            when (view.id) {
                R.id.itemOrderLayout -> {//进入订单详情
                    val bundle = Bundle()
                    bundle.putInt("order_id", dataBean.order_id)
                    startActivity(OrderDetailsActivity::class.java, bundle)
                }
                R.id.itemOrderPay -> {
                    // Stored before the dialog opens, because the payment calls read the serial
                    // from this field once the user picks a method.
                    this.order_sn = dataBean.order_sn
                    showPayOrder()
                }
                R.id.itemOrderCancel -> {
                    showCancelOrder(dataBean.order_id)
                }
                R.id.itemOrderConfirmReceipt -> {
                    showOrderReceipt(dataBean.order_id)
                }
                R.id.itemOrderDelete -> {
                    showOrderDelete(dataBean.order_id)
                }
            }
        }
    }

    override fun getListData() {
        // super runs first, then the order list request for the current page.
        super.getListData()
        getMyOrderIndex()
    }

    private fun showOrderReceipt(order_id: Int) {
        // Only the confirm button calls postMyOrderConfirm; the cancel action has no listener, so
        // closing the popup sends nothing.
        XPopup.Builder(requireActivity())
            .isDestroyOnDismiss(true)
            .asConfirm(
                "提示",
                "请确保您的商品已收到~\n收货后不能退换",
                "取消",
                "确定",
                {
                    postMyOrderConfirm(order_id)
                },
                null,
                false
            )
            .show()
    }

    private fun showOrderDelete(order_id: Int) {
        // Same confirm pattern as showOrderReceipt; the delete request is sent only from the
        // confirm button.
        XPopup.Builder(requireActivity())
            .isDestroyOnDismiss(true)
            .asConfirm(
                "提示",
                "是否删除该订单？",
                "取消",
                "确定",
                {
                    postMyOrderDelete(order_id)
                },
                null,
                false
            )
            .show()
    }

    private fun showCancelOrder(order_id: Int) {
        XPopup.Builder(requireActivity())
            .dismissOnTouchOutside(true)
            .dismissOnBackPressed(true)
            .isDestroyOnDismiss(true)
            .asCustom(CancelOrderDialog(requireActivity(), object : CallBackListener {
                override fun onListener(result: Any) {
                    // The request always carries order_id; "reason" is added only when the dialog
                    // returns a CancelReasonBean, so any other result cancels without a reason.
                    val map = hashMapOf<String, Any>()
                    map["order_id"] = order_id
                    if (result is CancelReasonBean) {
                        map["reason"] = result.content
                    }
                    postMyOrderCancel(map)
                }

            }))
            .show()
    }

    private fun getMyOrderIndex() {
        val map = hashMapOf<String, Any>()
        map["status"] = type
        // page is kept by the base fragment; 1 means a fresh load and larger values append.
        map["page"] = page
        // The list-refresh and status-view transformers come from the overrides at the end of this
        // class, tying the request to this layout's refresh widget and status view; the last
        // compose binds it to the destroy event.
        RetrofitManager.getService()
            .getMyOrderIndex(map)
            .compose(NetTransformer())
            .compose(getRefreshTransformer())
            .compose(getStatusViewTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<MyOrderIndexBean>() {
                override fun onSuccess(result: MyOrderIndexBean) {
                    // The server's has flag turns load-more on or off, so a false value stops
                    // further page requests until a refresh.
                    commonSmartRefresh.setEnableLoadMore(
                        result.has
                    )
                    // A null or empty first page empties the list and shows the empty view
                    // instead of content; an empty later page keeps the orders already shown.
                    if (result.data == null || result.data!!.isEmpty()) {
                        if (page == 1) {
                            orderAdapter.setList(null)
                            AppCommon.showEmpty(
                                requireActivity(),
                                commonStatusView,
                                R.drawable.my_img_19,
                                "暂无订单~",
                            )
                        }
                    } else {
                        // Content replaces any empty or error view once a non-empty page arrives.
                        commonStatusView.showContent()
                        if (page == 1) {
                            // Page 1 replaces the list and later pages append: a 10-order page 1
                            // shows 10 rows, and a 10-order page 2 then makes 20.
                            orderAdapter.setList(result.data)
                        } else {
                            orderAdapter.addData(result.data!!)
                        }
                    }
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    private fun postMyOrderConfirm(order_id: Int) {
        // Runs with the progress transformer; success posts event 3 with this order id so every
        // subscribed tab can update it.
        RetrofitManager.getService()
            .postMyOrderConfirm(order_id)
            .compose(NetTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<String>() {
                override fun onSuccess(result: String) {
                    EventBus.getDefault()
                        .post(OrderOperationEvent(3, order_id))
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    private fun postMyOrderDelete(order_id: Int) {
        // On success event 1 is posted, and each tab holding this order removes its row.
        RetrofitManager.getService()
            .postMyOrderDelete(order_id)
            .compose(NetTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<String>() {
                override fun onSuccess(result: String) {
                    EventBus.getDefault()
                        .post(OrderOperationEvent(1, order_id))
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    private fun postMyOrderCancel(params: HashMap<String, Any>) {
        // order_id is read back from params as Int, matching the Int that showCancelOrder put into
        // the map.
        RetrofitManager.getService()
            .postMyOrderCancel(params)
            .compose(NetTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<String>() {

                override fun onSuccess(result: String) {
                    EventBus.getDefault()
                        .post(OrderOperationEvent(2, params["order_id"] as Int))
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    /**
     * Cancels with an empty reason, no progress indicator and callbacks that ignore both outcomes;
     * the row is updated by the event posted in the adapter's cancel listener.
     */
    private fun postMyOrderSilentCancel(order_id: Int) {
        val map = hashMapOf<String, Any>()
        map["order_id"] = order_id
        map["reason"] = ""
        RetrofitManager.getService()
            .postMyOrderCancel(map)
            .compose(NetTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<String>() {
                override fun onSuccess(result: String) {
                }

                override fun onFail(msg: String) {
                }
            })
    }

    private fun showPayOrder() {
        XPopup.Builder(requireActivity())
            .dismissOnTouchOutside(true)
            .dismissOnBackPressed(true)
            .isDestroyOnDismiss(true)
            .asCustom(PayOrderDialog(requireActivity(), object : CallBackListener {
                override fun onListener(result: Any) {
                    // The dialog's result becomes payType, which the later payment steps read from
                    // the field.
                    payType = result.toString()
                    if (payType == "balance") {//校验余额密码
                        getHasPasswd()
                    } else {//快捷支付
                        // Non-balance methods pay at once with repayment set to 1; nothing is sent
                        // when no order serial has been stored yet.
                        if (order_sn.isNotEmpty()) {
                            val map = hashMapOf<String, Any>()
                            map["type"] = payType
                            map["order_sn"] = order_sn
                            map["repayment"] = 1
                            postOrderToPayment(map)
                        }
                    }
                }
            }))
            .show()
    }

    /*
     * 询问余额是否设置密码
     * */
    private fun getHasPasswd() {
        // Asks the server whether a balance password exists; "0" leads to
        // AppCommon.noSetPayPassword, "1" to AppCommon.showPayPassWord, and any other answer does
        // nothing.
        RetrofitManager.getService()
            .getHasPasswd()
            .compose(NetTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<String>() {
                override fun onSuccess(result: String) {
                    when (result) {
                        "0" -> {//余额支付，没有设置密码
                            AppCommon.noSetPayPassword(requireActivity() as BaseActivity)
                        }
                        "1" -> {
                            AppCommon.showPayPassWord(requireActivity() as BaseActivity)
                        }
                    }
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    /*
     * 订单支付-余额支付
     * */
    fun postPayments(passWord: String) {
        // Balance route after the password is entered: the same request as a direct payment plus
        // trans_password, with payType still "balance" from the dialog.
        if (order_sn.isNotEmpty()) {
            val map = hashMapOf<String, Any>()
            map["type"] = payType
            map["order_sn"] = order_sn
            map["trans_password"] = passWord
            map["repayment"] = 1
            postOrderToPayment(map)
        }
    }

    private fun postOrderToPayment(params: HashMap<String, Any>) {
        // Only "wechat" uses the WeChat endpoint and PayWechatManager. Every other type, including
        // "balance", goes to the general endpoint; Alipay's returned string is passed to doAliPay.
        if (payType == "wechat") {
            // The WeChat response is handed to PayWechatManager; completion comes back later as a
            // PaySuccessEvent, handled in onPaySuccessEvent.
            RetrofitManager.getService()
                .postOrderToWXPayment(params)
                .compose(NetTransformer())
                .compose(getProgressTransformer())
                .compose(bindUntilOnDestroyEvent())
                .subscribe(object : RxSubscribe<VipPayMentBean>() {
                    override fun onSuccess(result: VipPayMentBean) {
                        PayWechatManager(activity).createPayReq(result)
                    }

                    override fun onFail(msg: String) {
                        ToastUtils.showShort(msg)
                    }
                })
        } else {
            RetrofitManager.getService()
                .postOrderToPayment(params)
                .compose(NetTransformer())
                .compose(getProgressTransformer())
                .compose(bindUntilOnDestroyEvent())
                .subscribe(object : RxSubscribe<String>() {
                    override fun onSuccess(result: String) {
                        // A balance payment is complete once the server answers.
                        if (payType == "balance") {
                            showPaySuccessDialogs()
                            // Event 4 carries order id 0 because its handler reloads whole lists
                            // and never looks the order up.
                            EventBus.getDefault().post(OrderOperationEvent(4, 0))
                        } else {
                            doAliPay(result)
                        }
                    }

                    override fun onFail(msg: String) {
                        ToastUtils.showShort(msg)
                    }
                })
        }
    }

    private fun doAliPay(pay_param: String) {
        // The server's pay string goes to the Alipay wrapper; only onSuccess with non-empty result
        // data counts as paid.
        Alipay(context, pay_param, object : Alipay.AlipayResultCallBack {
            override fun onSuccess(aliPayData: Alipay.AliPayData) {
                if (ObjectUtils.isNotEmpty(aliPayData)) {
                    showPaySuccessDialogs()
                    EventBus.getDefault().post(OrderOperationEvent(4, 0))
                }
            }

            override fun onDealing() {
                // Processing, failure and cancel only show a toast and leave the list as it is.
                ToastUtils.showShort("支付处理中...")
            }

            override fun onError(error_code: Int) {
                ToastUtils.showShort("支付失败，请重新支付")
            }

            override fun onCancel() {
                ToastUtils.showShort("取消支付")
            }

        }).doPay()
    }

    /**
     * Holds only the latest timer; each showPaySuccessDialogs call cancels and replaces it, and
     * onDestroyView cancels it.
     */
    private var timer: Timer? = null

    private fun showPaySuccessDialogs() {
        // Touch-outside and back are both disabled, so the dialog closes only through the timer
        // below, 1200 ms after showing.
        val dialog = XPopup.Builder(requireActivity())
            .dismissOnTouchOutside(false)
            .dismissOnBackPressed(false)
            .isDestroyOnDismiss(true)
            .asCustom(
                OperationSuccessDialog(
                    requireActivity(),
                    "订单支付成功！"
                )
            ).show()
        timer?.cancel()
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                // TimerTask runs on the Timer's own thread, so dismissal is launched on
                // Dispatchers.Main to touch the dialog on the UI thread.
                CoroutineScope(Dispatchers.Main).launch {
                    dialog.dismiss()
                }
            }

        }, 1200)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOrderOperationEvent(event: OrderOperationEvent) {
        // Every tab gets each event; an order not found in this tab (index -1) leaves it
        // unchanged.
        when (event.value) {
            // Event 1, delete: the row goes, and the empty view appears once the last row is
            // removed.
            1 -> {//删除
                val index = orderAdapter.data.indexOfFirst {
                    it.order_info.order_id == event.order_id
                }
                if (index != -1) {
                    orderAdapter.removeAt(index)
                    if (orderAdapter.data.isEmpty()) {
                        AppCommon.showEmpty(requireActivity(), commonStatusView, R.drawable.my_img_19, "暂无订单~")
                    }
                }
            }
            2 -> {//取消订单
                var index =
                    orderAdapter.data.indexOfFirst { it.order_info.order_id == event.order_id }
                if (index != -1) {
                    // Tabs "wait" and "paymented" drop a cancelled order; any other tab keeps it,
                    // sets its status to "cancel" and redraws that row.
                    if (type == "wait" || type == "paymented") {
                        orderAdapter.removeAt(index)
                        if (orderAdapter.data == null || orderAdapter.data.isEmpty()) {
                            AppCommon.showEmpty(
                                requireActivity(),
                                commonStatusView,
                                R.drawable.my_img_19,
                                "暂无订单~",
                            )
                        }
                    } else {
                        orderAdapter.data[index].order_info.status = "cancel"
                        if (index != -1) {
                            orderAdapter.notifyItemChanged(index)
                        }
                    }
                }
            }
            3 -> {//订单完成
                var index =
                    orderAdapter.data.indexOfFirst { it.order_info.order_id == event.order_id }
                if (index != -1) {
                    // Event 3, receipt confirmed: the "shipped" tab removes the order, "confirmed"
                    // reloads its whole list, and any other tab marks it "finished" and redraws
                    // the row.
                    when (type) {
                        "shipped" ->//删除
                        {
                            orderAdapter.removeAt(index)
                            if (orderAdapter.data == null || orderAdapter.data.isEmpty()) {
                                AppCommon.showEmpty(
                                    requireActivity(),
                                    commonStatusView,
                                    R.drawable.my_img_19,
                                    "暂无订单~",
                                )
                            }
                        }
                        "confirmed" -> {//已确认 - 刷新界面
                            refreshLoad()
                        }
                        else -> {
                            orderAdapter.data[index].order_info.status = "finished"
                            if (index != -1) {
                                orderAdapter.notifyItemChanged(index)
                            }
                        }
                    }
                }
            }
            4 -> {//支付成功整个列表状态會發生变化
                // Event 4, payment success: "all", "wait" and "paymented" reload through
                // refreshLoad, while other tabs keep their lists.
                when (type) {
                    "all", "wait", "paymented" -> {
                        refreshLoad()
                    }
                }
            }
        }
    }

    companion object {

        /**
         * type goes in the arguments, so a fragment the system re-creates keeps its tab.
         */
        fun getInstance(type: String): OrderFragment {
            var fragment = OrderFragment()
            fragment.arguments = Bundle().apply { putString("type", type) }
            return fragment
        }
    }

    override fun <VT> getRefreshTransformer(): ObservableTransformer<VT, VT> {
        // Supplies the refresh transformer that getMyOrderIndex composes, bound to this layout's
        // commonSmartRefresh.
        return SmartRefreshTransformer(commonSmartRefresh)
    }

    override fun <VT> getStatusViewTransformer(): ObservableTransformer<VT, VT> {
        // Supplies the status-view transformer that getMyOrderIndex composes, bound to this
        // layout's commonStatusView.
        return MultipleStatusViewTransformer(commonStatusView)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling a pending timer keeps its dismiss task from running after the view is
        // destroyed.
        if (timer != null) {
            timer!!.cancel()
        }
    }

    /**
     * A PaySuccessEvent (WeChat's answer) gets the same handling as an Alipay success, the dialog
     * plus event 4, in the one tab that started a WeChat payment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPaySuccessEvent(event: PaySuccessEvent) {
        // Only a tab whose last chosen method is "wechat" and that has a stored serial reacts, so
        // other open tabs ignore the event.
        if (payType != "wechat" || order_sn.isEmpty()) return
        showPaySuccessDialogs()
        EventBus.getDefault().post(OrderOperationEvent(4, 0))
    }

}
