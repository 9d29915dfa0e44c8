/*
 * Loads one exchange order by id and shows its status, address, goods, amounts and logistics,
 * along with the action buttons that fit its current status. initData reads order_id and calls
 * postExchangeOrderDetail, whose success stores the result in detailBean and renders it through
 * setOrderDetail. The bottom buttons are wired once and read detailBean when tapped. Each opens a
 * confirm or custom dialog whose callback posts a request, and most successes refetch the details
 * and post an OrderOperationEvent. Payment runs PayOrderDialog, then getHasPasswd, then the
 * AppCommon password flow, then the overridden showPayPassWord, then postPayments. The shared
 * timer only auto-dismisses the payment success popup.
 */
package com.mibebex.newretail.conversion

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Checkable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.BaseActivity
import com.gartetix.lib_base.bean.ExchangeOrderDetailBean
import com.gartetix.lib_base.callback.CallBackListener
import com.gartetix.lib_base.event.OrderOperationEvent
import com.gartetix.lib_base.event.PaymentNotEvent
import com.gartetix.lib_base.net.RetrofitManager
import com.gartetix.lib_base.rx.RxSubscribe
import com.gartetix.lib_base.rx.transformer.NetTransformer
import com.gartetix.lib_base.utils.getLastClickTime
import com.gartetix.lib_base.utils.setLastClickTime
import com.mibebex.newretail.AppCommon
import com.mibebex.newretail.CancelReasonBean
import com.mibebex.newretail.R
import com.mibebex.newretail.conversion.adapter.OrderDetailsConvertAdapter
import com.mibebex.newretail.order.dialog.CancelOrderDialog
import com.mibebex.newretail.order.dialog.OperationSuccessDialog
import com.mibebex.newretail.order.dialog.PayOrderDialog
import com.lxj.xpopup.XPopup
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import kotlinx.android.synthetic.main.activity_order_details.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OrderDetailsConvertActivity : BaseActivity() {

    /**
     * One adapter instance is kept for the activity's life; each successful load replaces its rows
     * through setList.
     */
    private val orderDetailsAdapter = OrderDetailsConvertAdapter()
    /**
     * Never reassigned in this class, so every payment request sends "balance" as its type.
     */
    private var payType = "balance"
    /**
     * Stays 0 when no bundle arrives or it lacks the key; cancel, payment and activity-result
     * reloads refetch with this field.
     */
    var order_id = 0
    /**
     * Null until the first successful fetch; every click handler guards with let, so taps before
     * loading do nothing.
     */
    var detailBean: ExchangeOrderDetailBean? = null
    /**
     * Holds only the most recent success-popup timer; it is replaced on each payment success and
     * cancelled in onDestroy.
     */
    private var timer: Timer? = null
    override fun getLayoutId(): Int = R.layout.activity_order_details
    override fun getColorTheme(): Int = R.color.color_f6
    override fun isDarkFont(): Boolean = true
    override fun useEventBus(): Boolean = true
    override fun initView(savedInstanceState: Bundle?) {

        rxTitle.setTitle("订单详情")
        rxTitle.rootLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.tou_ming))

        orderDetailsRv.layoutManager = LinearLayoutManager(mContext)
        orderDetailsRv.adapter = orderDetailsAdapter
    }

    override fun initData(bundle: Bundle?) {
        // With a null bundle, order_id keeps 0 and the detail request is still sent with 0.
        if (null != bundle) {
            order_id = bundle.getInt("order_id", 0)
        }
        postExchangeOrderDetail(order_id)
    }

    override fun addListener() {
        bottomViewListener()
    }

    /* *
     * 获取订单详情
     * */
    fun postExchangeOrderDetail(order_id: Int) {
        // Every request here composes the same chain: network transformer, progress transformer,
        // then a binding to the destroy event so callbacks are tied to this activity's lifetime.
        RetrofitManager.service.postExchangeOrderDetail(order_id)
                .compose(NetTransformer())
                .compose(getProgressTransformer())
                .compose(bindUntilOnDestroyEvent())
                .subscribe(object : RxSubscribe<ExchangeOrderDetailBean>() {
                    override fun onSuccess(result: ExchangeOrderDetailBean) {
                        // The field must be set before rendering, because setOrderDetail and all
                        // button handlers read detailBean rather than the callback's argument.
                        detailBean = result
                        setOrderDetail()
                    }

                    override fun onFail(msg: String) {
                        ToastUtils.showShort(msg)
                    }
                })
    }

    fun setOrderDetail() {
        // Renders only from detailBean, so calling this before any fetch has succeeded changes
        // nothing on screen.
        detailBean?.let { detail ->
            val order_info = detail.order_info
            // Views are reset before the status switch because the same views are redrawn after
            // every refetch; after a payment turns "wait" into "paymented", the unpaid banner must
            // disappear.
            orderDetailsUnpaid.visibility = View.GONE
            orderDetailsLayout.visibility = View.VISIBLE
            // A status string matching no branch leaves the title and bottom buttons as they were
            // from the previous render.
            when (order_info.status) {
                "wait" -> {
                    rxTitle.setTitle("等待付款")
                    orderDetailsUnpaid.visibility = View.VISIBLE
                    orderDetailsUnpaidTime.setStyle("#F15054", SizeUtils.sp2px(8f))
                    //待支付
                    val mil = order_info.expire_time * 1000 - TimeUtils.getNowMills()
                    if (mil > 0) {
                        orderDetailsUnpaidTime.countDownTime(mil)
                        // When the countdown ends, the order is cancelled silently and event code
                        // 2 is posted, the same code the manual cancel posts.
                        orderDetailsUnpaidTime.setCountDownListener {
                            postMyOrderSilentCancel(order_info.order_id)
                            EventBus.getDefault().post(OrderOperationEvent(2, order_info.order_id))
                        }
                    } else {
                        // If the order has already expired, only a zero prompt is shown; no cancel
                        // request is sent from this branch.
                        orderDetailsUnpaidTime.setPrompt("00分:00秒")
                    }

                    // 取消 支付
                    showOrHideView(false, true, true, false)
                }
                "paymented" -> {
                    //已支付 等待商家发货
                    rxTitle.setTitle("等待商家发货")
                    showOrHideView(false, true, false, false)
                }
                "shipped" -> {
                    rxTitle.setTitle("您的包裹正在运输中")
                    showOrHideView(
                            false,
                            false,
                            false,
                            true
                    )
                }
                "cancel" -> {
                    rxTitle.setTitle("交易关闭")
                    // A closed order hides the whole details layout that was made visible above.
                    orderDetailsLayout.visibility = View.GONE
                    showOrHideView(
                            true,
                            false,
                            false,
                            false
                    )
                }
                "confirmed" -> {
                    //完成
                    rxTitle.setTitle("交易成功")
                    showOrHideView(true, false, false, false)
                }
                "finished" -> {
                    rxTitle.setTitle("交易成功")
                    showOrHideView(true, false, false, false)
                }
            }
            //收货信息
            val extm_info = detail.extm_info
            orderDetailsAddressName.text = extm_info.consignee
            orderDetailsAddressPhone.text = extm_info.mobile
            // The address line joins only province, city and district, separated by single spaces.
            orderDetailsAddressTv.text =
                    "${extm_info.province_name} ${extm_info.city_name} ${extm_info.district_name}"

            orderDetailsAdapter.setStatus(order_info.status)
            orderDetailsAdapter.setList(detail.goods_info)
            //订单信息
            orderDetailsTotal.text = "￥${order_info.goods_amount}"
            orderDetailsFreight.text = "￥${order_info.shipping_amount}"
            orderDetailsPayment.text = "￥${order_info.payment_amount}"
            // "wait" and "cancel" are treated as unpaid: the amount is labelled as payable and the
            // contact row and detailsView are hidden; every other status is labelled as actually
            // paid.
            if (order_info.status == "wait" || order_info.status == "cancel") {
                orderDetailsPaymentTv.text = "应付款"
                orderDetailsContact.visibility = View.GONE
                detailsView.visibility = View.GONE
            } else {
                orderDetailsPaymentTv.text = "实际付款"
                orderDetailsContact.visibility = View.VISIBLE
                detailsView.visibility = View.VISIBLE
            }

            // The express section, and its copy listener, appear only when a logistics number is
            // present.
            if (order_info.logistics_no.isNullOrEmpty()) {
                orderDetailsExpressLayout.visibility = View.GONE
            } else {
                orderDetailsExpressLayout.visibility = View.VISIBLE
                orderDetailsExpressMode.text = "配送方式：${order_info.logistics_name}"
                orderDetailsExpressNumber.text = "快递单号：${order_info.logistics_no}"
                // setOnClickListener replaces any earlier listener, so re-rendering after a
                // refetch does not stack handlers.
                orderDetailsExpressCopy.singleClick {
                    ClipboardUtils.copyText("Label", order_info.logistics_no)
                    ToastUtils.showShort("复制成功")
                }
            }

            orderDetailsOrderNo.text = "订单编号：${order_info.order_sn}"
            orderDetailsOrderNoCopy.singleClick {
                //复制订单编号
                ClipboardUtils.copyText("Label", order_info.order_sn)
                ToastUtils.showShort("复制成功")
            }
            orderDetailsPlaceOrderTime.text =
                    "下单时间：${TimeUtils.millis2String(order_info.add_time * 1000)}"

            // The payment fields are written only when payment_name is non-empty; otherwise the
            // views keep their earlier text.
            if (!order_info.payment_name.isNullOrEmpty()) {
                orderDetailsPaymentMode.text = "支付方式：${order_info.payment_name}"
                orderDetailsPayTime.text =
                        "支付时间：${TimeUtils.millis2String(order_info.payment_time * 1000)}"
            }
            // The same applies to the remark: an empty or null remark leaves the view untouched.
            if (!order_info.remark.isNullOrEmpty()) {
                orderDetailsRemarks.text = "备注：${order_info.remark}"
            }
        }
    }

    /* *
     * 防重复点击，间隔内只响应一次（Checkable 控件不限制）
     * */
    private inline fun <T : View> T.singleClick(time: Long = 500, crossinline block: (T) -> Unit) {
        setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - getLastClickTime() > time || this is Checkable) {
                // The timestamp is updated only for accepted clicks, so the window counts from the
                // last click that actually ran.
                setLastClickTime(currentTimeMillis)
                block(this)
            }
        }
    }

    /**
     * Called once from addListener; each handler reads detailBean at tap time, so it acts on the
     * latest loaded order.
     */
    private fun bottomViewListener() {
        //底部
        orderDetailsDelete.singleClick {
            detailBean?.let {
                showOrderDelete(it.order_info.order_id)
            }
        }
        orderDetailsCancel.singleClick {
            detailBean?.let {
                showCancelOrder(it.order_info.order_id)
            }
        }
        orderDetailsPay.singleClick {
            detailBean?.let {
                showPayOrder()
            }
        }
        orderDetailsConfirmReceipt.singleClick {
            detailBean?.let {
                showOrderReceipt(it.order_info.order_id)
            }
        }
    }

    /* *
    * 确认收货
    */
    fun showOrderReceipt(order_id: Int) {
        // The confirm callback runs only on the positive button and then sends the receipt
        // confirmation.
        XPopup.Builder(mContext).isDestroyOnDismiss(true).asConfirm(
                "提示",
                "请确保您的商品已收到~\n收货后不能退换",
                "取消", "确定",
                {
                    postExchangeOrderConfirm(order_id)
                }, null, false
        ).show()
    }

    /* *
    * 删除订单
    */
    fun showOrderDelete(order_id: Int) {
        // The same confirm pattern: only the positive button sends the delete request.
        XPopup.Builder(mContext).isDestroyOnDismiss(true).asConfirm(
                "提示",
                "是否删除该订单？",
                "取消", "确定",
                {
                    postExchangeOrderDelete(order_id)
                }, null, false
        ).show()
    }

    /* *
    * 取消订单
    */
    fun showCancelOrder(order_id: Int) {
        XPopup.Builder(mContext).dismissOnTouchOutside(true).dismissOnBackPressed(true)
                .isDestroyOnDismiss(true)
                .asCustom(CancelOrderDialog(mContext, object : CallBackListener {
                    override fun onListener(result: Any) {
                        // order_id is always put into the map; the reason is added only when the
                        // dialog returns a CancelReasonBean, otherwise the map carries order_id
                        // alone.
                        val map = HashMap<String, Any>()
                        map["order_id"] = order_id
                        if (result is CancelReasonBean) {
                            map["reason"] = result.content
                        }
                        postExchangeOrderCancel(map)
                    }
                })).show()
    }

    /* *
    * 支付
    */
    fun showPayOrder() {
        XPopup.Builder(mContext).dismissOnTouchOutside(true).dismissOnBackPressed(true)
                .isDestroyOnDismiss(true)
                .asCustom(PayOrderDialog(mContext, object : CallBackListener {
                    override fun onListener(result: Any) {
                        // The callback's result is ignored; any callback from the pay dialog
                        // starts the password check.
                        getHasPasswd()
                    }
                })).show()
    }

    private fun getHasPasswd() {
        RetrofitManager.service.getHasPasswd()
                .compose(NetTransformer())
                .compose(getProgressTransformer())
                .compose(bindUntilOnDestroyEvent())
                .subscribe(object : RxSubscribe<String>() {
                    override fun onSuccess(result: String) {
                        // "0" routes to noSetPayPassword and "1" to showPayPassWord; any other
                        // string does nothing.
                        if (result == "0") {
                            AppCommon.noSetPayPassword(this@OrderDetailsConvertActivity)
                        } else if (result == "1") {
                            AppCommon.showPayPassWord(this@OrderDetailsConvertActivity)
                        }
                    }

                    override fun onFail(msg: String) {
                        ToastUtils.showShort(msg)
                    }
                })
    }

    /**
     * The entered password reaches this override; after the base handling it is submitted with the
     * order.
     */
    override fun showPayPassWord(passWord: String) {
        super.showPayPassWord(passWord)
        postPayments(passWord)
    }

    private fun postPayments(passWord: String) {
        // Nothing is sent if the details have not loaded yet.
        detailBean?.order_info?.let {
            val map = HashMap<String, Any>()
            map["type"] = payType
            map["order_sn"] = it.order_sn
            map["trans_password"] = passWord
            // repayment is always sent as 1, together with the order's order_sn rather than its
            // id.
            map["repayment"] = 1
            postExchangeOrderToPayment(map)
        }
    }

    /* *
   * 交易确认收货
   */
    private fun postExchangeOrderConfirm(order_id: Int) {
        RetrofitManager.service.postExchangeOrderConfirm(order_id)
                .compose(NetTransformer())
                .compose(getProgressTransformer())
                .compose(bindUntilOnDestroyEvent())
                .subscribe(object : RxSubscribe<String>() {
                    override fun onSuccess(result: String) {
                        // Event codes used here: 1 for delete, 2 for cancel, 3 for confirm
                        // receipt, and 4 for payment.
                        EventBus.getDefault().post(OrderOperationEvent(3, order_id))
                        postExchangeOrderDetail(order_id)
                    }

                    override fun onFail(msg: String) {
                        ToastUtils.showShort(msg)
                    }
                })
    }

    /* *
    * 交易删除订单
    */
    private fun postExchangeOrderDelete(order_id: Int) {
        RetrofitManager.service.postExchangeOrderDelete(order_id)
                .compose(NetTransformer())
                .compose(getProgressTransformer())
                .compose(bindUntilOnDestroyEvent())
                .subscribe(object : RxSubscribe<String>() {
                    override fun onSuccess(result: String) {
                        // After a delete there is no order left to show, so the screen closes
                        // instead of refetching.
                        EventBus.getDefault().post(OrderOperationEvent(1, order_id))
                        finish()
                    }

                    override fun onFail(msg: String) {
                        ToastUtils.showShort(msg)
                    }
                })
    }

    /* *
        * 交易取消订单
        */
    fun postExchangeOrderCancel(params: HashMap<String, Any>) {
        RetrofitManager.service.postExchangeOrderCancel(params)
            .compose(NetTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<String>() {
                override fun onSuccess(result: String) {
                    // The cast holds because showCancelOrder always stores an Int under
                    // "order_id"; the refetch after it uses the activity's order_id field.
                    EventBus.getDefault().post(OrderOperationEvent(2, params["order_id"] as Int))
                    postExchangeOrderDetail(order_id)
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    /* *
         * 倒计时结束静默取消订单
         */
    private fun postMyOrderSilentCancel(order_id: Int) {
        // This cancel sends an empty reason, has no progress transformer and ignores failures, so
        // nothing is shown to the user.
        val map = HashMap<String, Any>()
        map["order_id"] = order_id
        map["reason"] = ""
        // It calls postMyOrderCancel, a different endpoint from the manual cancel's
        // postExchangeOrderCancel.
        RetrofitManager.service.postMyOrderCancel(map)
            .compose(NetTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<String>() {
                override fun onSuccess(result: String) {
                    postExchangeOrderDetail(order_id)
                }

                override fun onFail(msg: String) {
                }
            })
    }

    /* *
         * 付款
         */
    private fun postExchangeOrderToPayment(params: HashMap<String, Any>) {
        RetrofitManager.service.postExchangeOrderToPayment(params)
            .compose(NetTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<String>() {
                override fun onSuccess(result: String) {
                    // The refetch, the popup and event code 4 are all triggered; this event
                    // carries 0 rather than an order id.
                    postExchangeOrderDetail(order_id)
                    showPaySuccessDialogs()
                    EventBus.getDefault().post(OrderOperationEvent(4, 0))
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    /* *
    * 支付成功
    */
    private fun showPaySuccessDialogs() {
        val popupView =
                XPopup.Builder(mContext).dismissOnTouchOutside(false).dismissOnBackPressed(false)
                        .isDestroyOnDismiss(true)
                        .asCustom(OperationSuccessDialog(mContext, "订单支付成功！")).show()
        // Any pending dismiss is cancelled first, so at most one timer is live; the popup closes
        // after 1200 ms.
        timer?.cancel()
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                // TimerTask runs on the timer's own thread, so the dismiss is switched to the main
                // dispatcher before it touches the view.
                CoroutineScope(Dispatchers.Main).launch {
                    popupView.dismiss()
                }
            }
        }, 1200)
    }

    /* *
     * 显示/隐藏 底部按钮
     * */
    private fun showOrHideView(del: Boolean, cancel: Boolean, pay: Boolean, receipt: Boolean) {
        // GONE removes each hidden button from the layout, so the visible buttons close up the
        // space.
        orderDetailsDelete.visibility = if (del) View.VISIBLE else View.GONE//删除
        orderDetailsCancel.visibility = if (cancel) View.VISIBLE else View.GONE //取消
        orderDetailsPay.visibility = if (pay) View.VISIBLE else View.GONE//支付
        orderDetailsConfirmReceipt.visibility = if (receipt) View.VISIBLE else View.GONE//确认收货

    }

    /**
     * 支付密码错误
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPaymentNotEvent(event: PaymentNotEvent) {
        // Delivered on the main thread, so AppCommon can show its password-error UI directly.
        AppCommon.inputPayPasswordError(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored; only requestCode1024 triggers a reload of the
        // details.
        if (resultCode != RESULT_OK) {
            return
        }
        if (requestCode == requestCode1024) {
            //重新请求数据
            postExchangeOrderDetail(order_id)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops a pending popup dismiss from running after the activity is
        // destroyed.
        timer?.cancel()
    }
}
