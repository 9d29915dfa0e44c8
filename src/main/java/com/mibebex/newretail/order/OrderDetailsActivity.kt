/*
 * Shows one order's details and runs the actions its current status allows: cancelling, deleting,
 * confirming receipt, paying and opening after-sale screens. initData reads order_id and calls
 * postMyOrderDetail, which stores the result in detailBean and draws it with setOrderDetail. Each
 * action that changes the order posts an OrderOperationEvent on EventBus, then either reloads the
 * details the same way or finishes the screen. Payment goes from showPayOrder through the payType
 * field: balance asks for a password first, other types call a payment endpoint directly, and
 * every success reloads, shows a self-closing dialog and posts event code 4. The bottom buttons
 * read detailBean, so they do nothing until a load succeeds.
 */
package com.mibebex.newretail.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Checkable

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.BaseActivity
import com.gartetix.lib_base.bean.MyOrderDetailBean
import com.gartetix.lib_base.bean.VipPayMentBean
import com.gartetix.lib_base.callback.CallBackListener
import com.gartetix.lib_base.event.OrderOperationEvent
import com.gartetix.lib_base.event.PaySuccessEvent
import com.gartetix.lib_base.event.PaymentNotEvent
import com.gartetix.lib_base.net.RetrofitManager
import com.gartetix.lib_base.pay.alipay.Alipay
import com.gartetix.lib_base.pay.wxapi.PayWechatManager
import com.gartetix.lib_base.rx.RxSubscribe
import com.gartetix.lib_base.rx.transformer.NetTransformer
import com.gartetix.lib_base.utils.CheckDoubleUtils
import com.gartetix.lib_base.utils.lastClickTime
import com.mibebex.newretail.AppCommon
import com.mibebex.newretail.CancelReasonBean
import com.mibebex.newretail.R
import com.mibebex.newretail.mine.activity.ContactStoreServiceActivity
import com.mibebex.newretail.order.adapter.OrderDetailsAdapter
import com.mibebex.newretail.order.dialog.CancelOrderDialog
import com.mibebex.newretail.order.dialog.OperationSuccessDialog
import com.mibebex.newretail.order.dialog.PayOrderDialog
import com.lxj.xpopup.XPopup

import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_order_details.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OrderDetailsActivity : BaseActivity() {

    private val orderDetailsAdapter = OrderDetailsAdapter()

    /**
     * Null until the first successful load; each later load replaces it. The bottom buttons and
     * the payment methods check it before reading order_info.
     */
    var detailBean: MyOrderDetailBean? = null

    /**
     * Holds 0 when the launch bundle or its key is missing, and 0 is still sent to the server. The
     * reloads after payment, cancel and activity results use this field, not their own parameters.
     */
    var order_id: Int = 0

    /**
     * Set from the pay dialog and read again when the payment response arrives. Its value at that
     * moment decides whether success is handled as a balance payment or handed to Alipay.
     */
    private var payType = "balance" // 支付方式
    /**
     * Kept so that the dismiss task can be cancelled when a newer success dialog appears or the
     * activity is destroyed.
     */
    private var timer: Timer? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_order_details
    }

    override fun initView(savedInstanceState: Bundle?) {
        rxTitle.setTitle("订单详情")
        rxTitle.rootLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.tou_ming))
        orderDetailsRv.layoutManager = LinearLayoutManager(mContext)
        orderDetailsRv.adapter = orderDetailsAdapter
    }

    override fun initData(bundle: Bundle?) {
        // The request is sent even when no bundle arrives, using the default order id 0.
        if (bundle != null) order_id = bundle.getInt("order_id", 0)
        postMyOrderDetail(order_id)
    }

    override fun addListener() {
        bottomViewListener()
        orderDetailsAdapter.addChildClickViewIds(R.id.itemOrderReturns)
        // isClickAllowed filters repeated taps before the row's data is read.
        orderDetailsAdapter.setOnItemChildClickListener { adapter, view, i ->
            if (!CheckDoubleUtils.isClickAllowed()) return@setOnItemChildClickListener
            val info = orderDetailsAdapter.data[i]
            when (view.id) {
                R.id.itemOrderReturns -> { // 申请售后/ 查看售后详情
                    val bundle = Bundle()
                    // An empty refund status means no after-sale request exists yet. The item goes
                    // to the refund type chooser; otherwise the existing refund is opened by its
                    // id. Both return through onActivityResult with requestCode1024.
                    if (info.refund.status_str.isNullOrEmpty()) {
                        bundle.putSerializable("goodInfo", info)
                        startActivityForResult(ApplyRefundSelTypeActivity::class.java,bundle,requestCode1024)
                    } else {
                        bundle.putInt("refundId", info.refund.id)
                        startActivityForResult(AfterSaleDetailsActivity::class.java, bundle,requestCode1024)
                    }
                }
            }
        }
    }

    internal fun postMyOrderDetail(order_id: Int) {
        // NetTransformer is composed before the progress and lifecycle transformers, so responses
        // arriving after onDestroy are dropped by bindUntilOnDestroyEvent. On success the whole
        // screen is redrawn.
        RetrofitManager.service.postMyOrderDetail(order_id)
            .compose(NetTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<MyOrderDetailBean>() {
                override fun onSuccess(result: MyOrderDetailBean) {
                    detailBean = result
                    setOrderDetail()
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    fun setOrderDetail() {
        // The when block below sets the title and the bottom buttons. An order status with no
        // branch leaves both as they were.
        if (detailBean == null) return
        val storeInfo = detailBean!!.store_info
        val orderInfo = detailBean!!.order_info
        // The unpaid banner is hidden and the details layout shown before the status branch. A
        // reload after a status change therefore starts from a known state; only "wait" shows the
        // banner again and only "cancel" hides the layout.
        orderDetailsUnpaid.visibility = View.GONE
        orderDetailsLayout.visibility = View.VISIBLE
        when (orderInfo.status) {
            "finished" -> { // 完成订单
                rxTitle.setTitle("交易成功")
                // The flags passed to showOrHideView are delete, cancel, pay and confirm receipt.
                // finished, confirmed and cancel show only delete; shipped shows confirm receipt;
                // paymented shows cancel; wait shows cancel and pay.
                showOrHideView(true, false, false, false)
            }
            "shipped" -> { // 发出订单
                rxTitle.setTitle("您的包裹正在运输中")
                showOrHideView(false, false, false, true)
            }
            "paymented" -> { // 等待商家发货
                rxTitle.setTitle("等待商家发货")
                showOrHideView(false, true, false, false)
            }
            "confirmed" -> { // 交易成功
                rxTitle.setTitle("交易成功")
                showOrHideView(true, false, false, false)
            }
            "wait" -> { // 等待付款
                rxTitle.setTitle("等待付款")
                orderDetailsUnpaid.visibility = View.VISIBLE
                orderDetailsUnpaidTime.setStyle("#F15054", SizeUtils.sp2px(8f))
                // expire_time is multiplied by 1000 to compare it with the current time in
                // milliseconds. Example: an expiry 600 seconds after now gives 600,000 ms, a
                // ten-minute countdown. Zero or less shows the zero prompt and attaches no
                // listener.
                val countDownTime = orderInfo.expire_time *1000 - TimeUtils.getNowMills()
                if (countDownTime > 0) {
                    orderDetailsUnpaidTime.countDownTime(countDownTime)
                    // When the countdown ends, a cancel request is sent without a dialog, and
                    // event code 2 is posted at once, without waiting for the server.
                    orderDetailsUnpaidTime.setCountDownListener {
                        postMyOrderSilentCancel(orderInfo.order_id)
                        EventBus.getDefault().post(OrderOperationEvent(2, orderInfo.order_id))
                    }
                } else {
                    orderDetailsUnpaidTime.setPrompt("00分:00秒")
                }
                showOrHideView(false, true, true, false)
            }
            "cancel" -> { // 订单关闭
                rxTitle.setTitle("交易关闭")
                orderDetailsLayout.visibility = View.GONE
                showOrHideView(true, false, false, false)
            }
        }
        val extmInfo = detailBean!!.extm_info
        orderDetailsAddressName.text = extmInfo.consignee  // 收货人
        orderDetailsAddressPhone.text = extmInfo.mobile // 收货人电话
        orderDetailsAddressTv.text = "${extmInfo.province_name} ${extmInfo.city_name} ${extmInfo.district_name}"  // 收货地址
        // Only the first goods entry gets store_info, and goods_info must hold at least one entry
        // at this point.
        detailBean!!.goods_info[0].store_info = detailBean!!.store_info
        orderDetailsAdapter.status = orderInfo.status
        orderDetailsAdapter.setList(detailBean!!.goods_info)
        // The listener is replaced on every redraw. It captures the store id from this load.
        orderDetailsContact.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("store_id", storeInfo.store_id)
            startActivity(ContactStoreServiceActivity::class.java, bundle)
        }
        orderDetailsTotal.text = "￥" + orderInfo.goods_amount   // 总额
        orderDetailsFreight.text = "￥" + orderInfo.shipping_amount  // 运费
        orderDetailsPayment.text = "￥" + orderInfo.payment_amount   // 应付款
        // For wait and cancel, the amount is labelled as due, and the contact button and
        // detailsView are hidden. For every other status it is labelled as actually paid and both
        // are shown.
        if (orderInfo.status != "wait" && orderInfo.status != "cancel") {
            orderDetailsPaymentTv.text = "实际付款"
            orderDetailsContact.visibility = View.VISIBLE
            detailsView.visibility = View.VISIBLE
        } else {
            orderDetailsPaymentTv.text = "应付款"
            orderDetailsContact.visibility = View.GONE
            detailsView.visibility = View.GONE
        }
        // The express block appears only when a tracking number is present. Its copy button copies
        // that number from this load.
        if (orderInfo.logistics_no.isNullOrEmpty()) {  // 未发货
            orderDetailsExpressLayout.visibility = View.GONE
        } else {   // 已发货
            orderDetailsExpressLayout.visibility = View.VISIBLE
            orderDetailsExpressMode.text = "配送方式：${orderInfo.logistics_name}" // 配送方式
            orderDetailsExpressNumber.text = "快递单号：${orderInfo.logistics_no}" // 快递单号
            orderDetailsExpressCopy.singleClick {
                ClipboardUtils.copyText("Label", orderInfo.logistics_no)
                ToastUtils.showShort("复制成功")
            }
        }
        orderDetailsOrderNo.text = "订单编号：${orderInfo.order_sn}" // 订单编号
        orderDetailsOrderNoCopy.singleClick {
            ClipboardUtils.copyText("Label", orderInfo.order_sn)
            ToastUtils.showShort("复制成功")
        }
        orderDetailsPlaceOrderTime.text =
            "下单时间：${TimeUtils.millis2String(orderInfo.add_time * 1000L)}"  // 下单时间
        // The payment method and time are written only when a payment name exists; otherwise those
        // views keep whatever they showed before.
        if (!orderInfo.payment_name.isNullOrEmpty()) { // 已支付
            orderDetailsPaymentMode.text = "支付方式：${orderInfo.payment_name}" // 付款方式
            orderDetailsPayTime.text =
                "支付时间：${TimeUtils.millis2String(orderInfo.payment_time * 1000L)}" // 付款时间
        }
        if (!orderInfo.remark.isNullOrEmpty()) {
            orderDetailsRemarks.text = "备注：${orderInfo.remark}"
        }
    }

    // 防重复点击：距上次点击不足 time 毫秒的点击被忽略（Checkable 控件除外）
    private inline fun <T : View> T.singleClick(time: Long = 500, crossinline block: (T) -> Unit) {
        setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // lastClickTime is an imported top-level variable, so every button using singleClick
            // shares it. Example: tapping one button at 1000 ms and another at 1300 ms ignores the
            // second tap, because 300 is not greater than 500.
            if (currentTimeMillis - lastClickTime > time || this is Checkable) {
                lastClickTime = currentTimeMillis
                block(this)
            }
        }
    }

    private fun bottomViewListener() {
        // Each handler first checks detailBean, because these listeners are attached in
        // addListener, before any order has loaded.
        orderDetailsDelete.singleClick {
            if (detailBean != null) showOrderDelete(detailBean!!.order_info.order_id)//删除订单
        }
        orderDetailsCancel.singleClick {
            if (detailBean != null) showCancelOrder(detailBean!!.order_info.order_id)// 取消订单
        }
        orderDetailsPay.singleClick {
            if (detailBean != null) showPayOrder() // 付款
        }
        orderDetailsConfirmReceipt.singleClick {
            if (detailBean != null) showOrderReceipt(detailBean!!.order_info.order_id)// 确认收货
        }
    }

    // 确认收货
    internal fun showOrderReceipt(order_id: Int) {
        XPopup.Builder(mContext)
            .isDestroyOnDismiss(true)
            .asConfirm("提示", "请确保您的商品已收到~\n收货后不能退换", "取消", "确定", {
                postMyOrderConfirm(order_id)
            }, null, false)
            .show()
    }

    // 删除订单
    internal fun showOrderDelete(order_id: Int) {
        XPopup.Builder(mContext)
            .isDestroyOnDismiss(true)
            .asConfirm("提示", "是否删除该订单？", "取消", "确定", {
                postMyOrderDelete(order_id)
            }, null, false)
            .show()
    }

    //取消订单
    internal fun showCancelOrder(order_id: Int) {
        XPopup.Builder(mContext).dismissOnTouchOutside(true).dismissOnBackPressed(true)
            .isDestroyOnDismiss(true)
            .asCustom(CancelOrderDialog(mContext, object : CallBackListener {
                override fun onListener(result: Any) {
                    // order_id is always sent. reason is added only when the dialog returns a
                    // CancelReasonBean; any other result sends the order id alone.
                    val map = HashMap<String, Any>()
                    map["order_id"] = order_id
                    if (result is CancelReasonBean) {
                        map["reason"] = result.content
                    }
                    postMyOrderCancel(map)
                }
            }))
            .show()
    }

    //确认收货
    private fun postMyOrderConfirm(order_id: Int) {
        RetrofitManager.service.postMyOrderConfirm(order_id)
            .compose(NetTransformer())
            .compose(getProgressTransformer()).compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<String>() {
                // Event code 3 is posted, then the same order is reloaded so the screen shows its
                // new status.
                override fun onSuccess(result: String) {
                    EventBus.getDefault().post(OrderOperationEvent(3, order_id))
                    postMyOrderDetail(order_id)
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    //删除订单
    private fun postMyOrderDelete(order_id: Int) {
        RetrofitManager.service.postMyOrderDelete(order_id)
            .compose(NetTransformer())
            .compose(getProgressTransformer()).compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<String>() {
                override fun onSuccess(result: String) {
                    // The screen closes after deletion because there is nothing left to show;
                    // event code 1 reaches other subscribers first.
                    EventBus.getDefault().post(OrderOperationEvent(1, order_id))
                    finish()
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    // 取消订单
    internal fun postMyOrderCancel(params: HashMap<String, Any>) {
        RetrofitManager.service.postMyOrderCancel(params)
            .compose(NetTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<String>() {
                override fun onSuccess(result: String) {
                    // The event takes the id from the request map. The reload uses the order_id
                    // field.
                    EventBus.getDefault().post(OrderOperationEvent(2, params["order_id"] as Int))
                    postMyOrderDetail(order_id)
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    // 取消订单
    private fun postMyOrderSilentCancel(order_id: Int) {
        // The countdown uses this path: it sends an empty reason, shows no progress indicator and
        // ignores failure. A success reloads the order.
        val map = HashMap<String, Any>()
        map["order_id"] = order_id
        map["reason"] = ""
        RetrofitManager.service.postMyOrderCancel(map)
            .compose(NetTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<String>() {
                override fun onSuccess(result: String) {
                    postMyOrderDetail(order_id)
                }

                override fun onFail(msg: String) {
                }
            })
    }

    // 付款
    internal fun showPayOrder() {
        XPopup.Builder(mContext).dismissOnTouchOutside(true).dismissOnBackPressed(true)
            .isDestroyOnDismiss(true)
            .asCustom(PayOrderDialog(mContext, object : CallBackListener {
                override fun onListener(result: Any) {
                    // The dialog result is turned into a string and stored before branching.
                    // Balance goes to the password check; every other type builds the request
                    // without a password and returns early if no order is loaded.
                    payType = result.toString()
                    if (payType == "balance") {
                        getHasPasswd()
                    } else {
                        if (detailBean == null) return
                        val map = HashMap<String, Any>()
                        map["type"] = payType
                        map["order_sn"] = detailBean!!.order_info.order_sn
                        map["repayment"] = 1
                        postOrderToPayment(map)
                    }
                }
            }))
            .show()
    }

    private fun getHasPasswd() {
        RetrofitManager.service.getHasPasswd()
            .compose(NetTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<String>() {
                override fun onSuccess(result: String) {
                    // "0" leads to the prompt for setting a password and "1" to the password
                    // input. Any other value does nothing.
                    when (result) {
                        "0" -> {  // 未设置支付密码
                            AppCommon.noSetPayPassword(this@OrderDetailsActivity)
                        }
                        "1" -> {   // 已设置支付密码
                            AppCommon.showPayPassWord(this@OrderDetailsActivity)
                        }
                    }
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    /**
     * Receives the entered password from the base class, then sends the balance payment for the
     * loaded order.
     */
    override fun showPayPassWord(passWord: String) {
        super.showPayPassWord(passWord)
        postPayments(passWord)
    }

    //支付订单
    private fun postPayments(passWord: String) {
        // The map differs from the one built in showPayOrder only by trans_password.
        if (detailBean == null) return
        val map = HashMap<String, Any>()
        map["type"] = payType
        map["order_sn"] = detailBean!!.order_info.order_sn
        map["trans_password"] = passWord
        map["repayment"] = 1
        postOrderToPayment(map)
    }

    // 支付成功
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPaySuccessEvent(event: PaySuccessEvent) {
        // Runs the same three steps as a successful balance or Alipay payment: reload, success
        // dialog and event code 4 with id 0.
        postMyOrderDetail(order_id)
        showPaySuccessDialogs()
        EventBus.getDefault().post(OrderOperationEvent(4, 0))
    }

    // 支付密码错误
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPaymentNotEvent(event: PaymentNotEvent) {
        AppCommon.inputPayPasswordError(this)
    }

    // 支付成功提示弹框
    private fun showPaySuccessDialogs() {
        // Touching outside and the back button are both disabled, so the timer below is the only
        // thing that closes the dialog.
        val dialog = XPopup.Builder(mContext).dismissOnTouchOutside(false).dismissOnBackPressed(false)
            .isDestroyOnDismiss(true)
            .asCustom(OperationSuccessDialog(mContext, "订单支付成功！")).show()
        // A new Timer replaces the field on every success dialog, the old one cancelled. The
        // dialog is dismissed 1200 ms after showing.
        timer?.cancel()
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                // TimerTask runs on the Timer's own thread, so the dismiss is moved to the main
                // dispatcher before the view is touched.
                CoroutineScope(Dispatchers.Main).launch { dialog.dismiss() }
            }
        }, 1200)
    }

    private fun postOrderToPayment(params: HashMap<String, Any>) {
        // Only "wechat" uses the WeChat endpoint. Any other type takes the second branch; an
        // Alipay string result goes to doAliPay.
        if (payType == "wechat") {
            RetrofitManager.service.postOrderToWXPayment(params)
                    .compose(NetTransformer())
                    .compose(getProgressTransformer()).compose(bindUntilOnDestroyEvent())
                    .subscribe(object : RxSubscribe<VipPayMentBean>() {
                        override fun onSuccess(result: VipPayMentBean) {
                            // A WeChat response only starts the payment request here. This method
                            // does not refresh the screen, which happens in onPaySuccessEvent when
                            // a PaySuccessEvent arrives.
                            PayWechatManager(this@OrderDetailsActivity).createPayReq(result)
                        }
                        override fun onFail(msg: String) {
                            ToastUtils.showShort(msg)
                        }
                    })
        } else {
            RetrofitManager.service.postOrderToPayment(params)
                    .compose(NetTransformer())
                    .compose(getProgressTransformer()).compose(bindUntilOnDestroyEvent())
                    .subscribe(object : RxSubscribe<String>() {
                        override fun onSuccess(result: String) {
                            // A balance payment is complete once the server answers.
                            if (payType == "balance") {
                                postMyOrderDetail(order_id)
                                showPaySuccessDialogs()
                                EventBus.getDefault().post(OrderOperationEvent(4, 0))
                            } else {
                                // For non-balance types the string result is passed to Alipay
                                // unchanged as its payment parameter.
                                doAliPay(result)
                            }
                        }
                        override fun onFail(msg: String) {
                            ToastUtils.showShort(msg)
                        }
                    })
        }
    }

    // 支付宝支付
    private fun doAliPay(pay_param: String) {
        Alipay(this, pay_param,
                object : Alipay.AlipayResultCallBack {
                    override fun onSuccess(
                            aliPayData: Alipay.AliPayData
                    ) {
                        // Success is handled only when the returned data is not empty. Processing,
                        // error and cancel results only show a toast and leave the order as it is.
                        if (ObjectUtils.isNotEmpty(aliPayData)) {
                            postMyOrderDetail(order_id)
                            showPaySuccessDialogs()
                            EventBus.getDefault().post(OrderOperationEvent(4, 0))
                        }
                    }
                    override fun onDealing() {
                        ToastUtils.showShort("支付处理中...")
                    }
                    override fun onError(error_code: Int) {
                        ToastUtils.showShort("支付失败，请重新支付")
                    }
                    override fun onCancel() {
                        ToastUtils.showShort("取消支付")
                    }
                })
                .doPay()
    }

    /**
     * Each flag sets one bottom button to VISIBLE or GONE. GONE also frees the button's space in
     * the layout.
     */
    private fun showOrHideView(isDelete: Boolean, isCancel: Boolean, isPay: Boolean, isConfirmReceipt: Boolean) {
        orderDetailsDelete.visibility = if (isDelete) View.VISIBLE else View.GONE
        orderDetailsCancel.visibility = if (isCancel) {
            View.VISIBLE
        } else {
            View.GONE
        }
        orderDetailsPay.visibility = if (isPay) {
            View.VISIBLE
        } else {
            View.GONE
        }
        orderDetailsConfirmReceipt.visibility = if (isConfirmReceipt) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK from the after-sale screens, which use requestCode1024, triggers a
        // reload. Other results keep the current data.
        if(resultCode != Activity.RESULT_OK)return
        if(requestCode == requestCode1024){ // 刷新数据界面
            postMyOrderDetail(order_id)
        }
    }

    override fun isDarkFont(): Boolean {
        return true
    }

    override fun getColorTheme(): Int {
        return R.color.color_f6
    }

    override fun useEventBus(): Boolean {
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the timer stops a pending dismiss from running after the activity is
        // destroyed.
        timer?.cancel()
    }
}
