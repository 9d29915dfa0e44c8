/*
 * Order confirmation screen that shows an order summary, submits the order and then runs payment
 * by balance, WeChat or Alipay. The summary arrives in the launch bundle or is fetched again
 * through postOrderIndex after the user picks an address in DeliveryAddressActivity, and
 * setOrderDataIndex renders it in both cases. The pay button works in two stages: while
 * payOrderNumber is empty it calls postOrderConfirm, and afterwards it pays that stored order
 * number. A balance payment first checks for a payment password through getHasPasswd, then sends
 * the password from showPayPassWord; the other types call postOrderToPayment directly. The fields
 * confirmType, cartIds, payType and payOrderNumber are shared by these steps, and a successful
 * payment ends on ConfirmOrderPaySuccessActivity.
 */
package com.mibebex.newretail.order

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.BaseActivity
import com.gartetix.lib_base.bean.AddressIndexBean
import com.gartetix.lib_base.bean.GoodsDetailsBean
import com.gartetix.lib_base.bean.OrderIndexBean
import com.gartetix.lib_base.bean.VipPayMentBean
import com.gartetix.lib_base.event.AddCartSuccessEvent
import com.gartetix.lib_base.event.PaySuccessEvent
import com.gartetix.lib_base.event.PaymentNotEvent
import com.gartetix.lib_base.event.RefreshInfoEvent
import com.gartetix.lib_base.net.RetrofitManager
import com.gartetix.lib_base.pay.alipay.Alipay
import com.gartetix.lib_base.pay.wxapi.PayWechatManager
import com.gartetix.lib_base.rx.RxSubscribe
import com.gartetix.lib_base.rx.transformer.NetTransformer
import com.gartetix.lib_base.utils.singleClick
import com.mibebex.newretail.AppCommon
import com.mibebex.newretail.R
import com.mibebex.newretail.RemarkBean
import com.mibebex.newretail.mine.activity.DeliveryAddressActivity
import com.mibebex.newretail.order.adapter.ConfirmOrderAdapter
import com.mibebex.newretail.order.dialog.CombinationPaymentDialog
import com.lxj.xpopup.XPopup
import kotlinx.android.synthetic.main.activity_confirm_order.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * fileName:ConfirmOrderActivity
 * fileBelong:com.mibebex.newretail.order
 * describe:确认订单
 */
class ConfirmOrderActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_confirm_order
    }

    override fun useEventBus(): Boolean {
        return true
    }

    override fun keyboardEnable(): Boolean {
        return false
    }

    /**
     * 订单数据
     */
    private var orderIndexBean: OrderIndexBean? = null

    /**
     * 商品详情传递过来的数据
     */
    private var goodsDetailsBean: GoodsDetailsBean? = null

    /**
     * Holds one entry per store from the order summary; at submit time each entry's store_id and
     * remarks are read back from here, so remarks edited in the list are sent.
     */
    private val confirmOrderAdapter = ConfirmOrderAdapter()
    override fun initView(savedInstanceState: Bundle?) {
        rxTitle.setTitle("确认订单")
        confirmOrderRv.layoutManager = LinearLayoutManager(mContext)
        confirmOrderRv.adapter = confirmOrderAdapter
        confirmOrderRv.isNestedScrollingEnabled = false;
        //默认动画会导致刷新闪烁，取消该动画
        (confirmOrderRv.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
    }

    /**
     * confirmType falls back to 0 here, the cart mode, if the key is missing, so the field's
     * initial value of 1 is kept only when there is no bundle at all. The summary is rendered at
     * once, while goodsDetails is only stored for a later address change; values of the wrong type
     * are skipped without a message.
     */
    override fun initData(bundle: Bundle?) {
        bundle?.let {
            val orderIndex = it.getSerializable("orderIndex")
            val goodsDetails = it.getSerializable("goodsDetails")
            confirmType = it.getInt("confirmType", 0)
            cartIds = it.getString("cartIds", "")
            orderIndex?.let {
                if (it is OrderIndexBean) {
                    this.orderIndexBean = it
                    setOrderDataIndex()
                }
            }
            goodsDetails?.let {
                if (it is GoodsDetailsBean) {
                    this.goodsDetailsBean = it
                }
            }
        }
    }

    override fun addListener() {
        //切换支付类型
        switchPayType()

        //地址管理列表
        confirmAddressLayout.singleClick {
            startActivityForResult(
                DeliveryAddressActivity::class.java,
                Bundle().apply { putString("confirmOrder", "confirmOrder") },
                requestCode1024
            )
        }

        //添加地址
        addConfirmAddress.singleClick {
            startActivityForResult(
                DeliveryAddressActivity::class.java,
                Bundle().apply { putString("confirmOrder", "confirmOrder") },
                requestCode1024
            )
        }

        //立即支付
        confirmOrderPayNowLayout.singleClick {
            // The pay button does nothing until an order summary has been loaded.
            val orderIndexBean = orderIndexBean ?: return@singleClick
            // The visible add-address button stands for "no address", because setOrderDataIndex
            // shows it whenever the address has an empty mobile.
            if (addConfirmAddress.visibility == View.VISIBLE) {
                ToastUtils.showShort("请添加收货地址")
                return@singleClick
            }
            try {
                // Once postOrderConfirm has stored an order number, later presses, for example
                // after a cancelled Alipay payment, pay that order again instead of creating a
                // duplicate.
                if (payOrderNumber.isNullOrEmpty()) {
                    // Only direct purchase uses this first goods item of the first store, but the
                    // indexing runs in cart mode too; an empty list throws here and ends in the
                    // catch below.
                    val good = orderIndexBean.data[0].goods[0]
                    val param = HashMap<String, Any>()
                    val list = arrayListOf<RemarkBean>()
                    confirmOrderAdapter.data.forEach { data ->
                        list.add(
                            RemarkBean(
                                data.store.store_id,
                                data.store.remarks
                            )
                        )
                    }
                    param["address_id"] = orderIndexBean.address.address_id
                    // The remarks go to the server as a JSON array of RemarkBean, one per store,
                    // for example two stores give two store_id and remarks pairs.
                    param["remark"] = GsonUtils.toJson(list)
                    // Cart mode sends the cart id string, while direct purchase sends a single
                    // goods_id with its spec_idx and quantity.
                    if (confirmType == 0) {
                        param["data"] = cartIds
                    } else {
                        param["goods_id"] = good.goods_id
                        param["spec"] = good.spec_idx
                        param["quantity"] = good.quantity
                    }
                    param["type"] = confirmType
                    postOrderConfirm(param)
                } else {
                    if (payType == "balance") {
                        getHasPasswd()
                    } else {
                        val map = HashMap<String, Any>()
                        map["type"] = payType
                        map["order_sn"] = payOrderNumber
                        postOrderToPayment(map)
                    }
                }
            } catch (e: Exception) {
                // Debug builds show the raw exception message, and release builds show a generic
                // "order submit failed" text.
                if (AppUtils.isAppDebug()) {
                    ToastUtils.showShort(e.message)
                } else {
                    ToastUtils.showShort("订单提交失败，请重试")
                }
            }
        }

    }

    /**
     * 切换支付方式
     */
    private fun switchPayType() {
        // The three icons act as a radio group: each click sets payType and marks only its own
        // icon as selected, and this takes effect on the next press of the pay button.
        confirmOrderBalancePayCheck.singleClick {
            payType = "balance"
            confirmOrderBalancePayCheck.setImageResource(R.drawable.public_pitch)
            confirmOrderWechatPayCheck.setImageResource(R.drawable.public_pitchno)
            confirmOrderAliPayCheck.setImageResource(R.drawable.public_pitchno)
        }

        confirmOrderWechatPayCheck.singleClick {
            payType = "wechat"
            confirmOrderBalancePayCheck.setImageResource(R.drawable.public_pitchno)
            confirmOrderWechatPayCheck.setImageResource(R.drawable.public_pitch)
            confirmOrderAliPayCheck.setImageResource(R.drawable.public_pitchno)
        }

        confirmOrderAliPayCheck.singleClick {
            payType = "alipay"
            confirmOrderBalancePayCheck.setImageResource(R.drawable.public_pitchno)
            confirmOrderWechatPayCheck.setImageResource(R.drawable.public_pitchno)
            confirmOrderAliPayCheck.setImageResource(R.drawable.public_pitch)
        }
    }

    /**
     * 下单类型，0 为购物车下单
     */
    var confirmType = 1

    /**
     * 购物车下单时的购物车 id
     */
    var cartIds = ""

    /**
     * Opens CombinationPaymentDialog as a popup that closes on an outside touch or back press and
     * is destroyed when dismissed.
     */
    private fun showCombinationPay() {
        XPopup.Builder(mContext)
            .dismissOnTouchOutside(true)
            .dismissOnBackPressed(true)
            .isDestroyOnDismiss(true)
            .asCustom(CombinationPaymentDialog(mContext))
            .show()
    }

    //下了单订单号
    var payOrderNumber = ""

    //支付方式
    var payType = "balance"
    /**
     * Receives the entered password and sends it with the stored order number; getHasPasswd is
     * called only when payType is "balance", which is the type this request normally carries.
     */
    override fun showPayPassWord(passWord: String) {
        super.showPayPassWord(passWord)
        val map = HashMap<String, Any>()
        map["type"] = payType
        map["order_sn"] = payOrderNumber
        map["trans_password"] = passWord
        postOrderToPayment(map)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPaymentNotEvent(event: PaymentNotEvent) {
        // Hands the PaymentNotEvent over to AppCommon.inputPayPasswordError, with this activity as
        // the host.
        AppCommon.inputPayPasswordError(this)
    }

    /**
     * 下订单订单确认
     */
    private fun postOrderIndex(params: HashMap<String, Any>) {
        // On success the whole summary is replaced and rendered again, so the address block,
        // totals and store list all follow the newly chosen address.
        RetrofitManager.service.postOrderIndex(params)
            .compose(NetTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<OrderIndexBean>() {
                override fun onSuccess(orderIndexBean: OrderIndexBean) {
                    this@ConfirmOrderActivity.orderIndexBean = orderIndexBean
                    setOrderDataIndex()
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    /**
     * 最终确认生成订单 并等待支付
     */
    fun postOrderConfirm(params: HashMap<String, Any>) {
        RetrofitManager.service.postOrderConfirm(params)
            .compose(NetTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<String>() {
                // The body is the new order number. It is stored before payment starts, so a
                // failed or cancelled payment can be retried from the pay button without a new
                // order.
                override fun onSuccess(body: String) {
                    //RefreshInfoEvent
                    EventBus.getDefault().post(RefreshInfoEvent())
                    if (confirmType == 0) {
                        EventBus.getDefault().post(AddCartSuccessEvent())
                    }
                    payOrderNumber = body
                    if (payType == "balance") {
                        getHasPasswd()
                    } else {
                        val map = HashMap<String, Any>()
                        map["type"] = payType
                        map["order_sn"] = payOrderNumber
                        postOrderToPayment(map)
                    }
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
    }


    fun getHasPasswd() {
        RetrofitManager.service.getHasPasswd()
            .compose(NetTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<String>() {
                override fun onSuccess(body: String) {
                    // Only the bodies "0" and "1" lead anywhere, to noSetPayPassword or
                    // showPayPassWord respectively; any other answer is ignored without feedback.
                    when (body) {
                        "0" -> AppCommon.noSetPayPassword(this@ConfirmOrderActivity)
                        "1" -> AppCommon.showPayPassWord(this@ConfirmOrderActivity)
                        else -> {
                        }
                    }
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    fun postOrderToPayment(params: HashMap<String, Any>) {
        // Only "wechat" uses the separate endpoint that returns a VipPayMentBean. Every other
        // payType, balance included, goes to the generic endpoint; Alipay's string response is
        // passed to doAliPay.
        if (payType == "wechat") {
            RetrofitManager.service.postOrderToWXPayment(params)
                .compose(NetTransformer())
                .compose(getProgressTransformer())
                .compose(bindUntilOnDestroyEvent())
                .subscribe(object : RxSubscribe<VipPayMentBean>() {
                    override fun onSuccess(payMentBean: VipPayMentBean) {
                        // The WeChat branch does not navigate on its own; the success screen opens
                        // only when onPaySuccessEvent receives a PaySuccessEvent.
                        PayWechatManager(this@ConfirmOrderActivity).createPayReq(payMentBean)
                    }

                    override fun onFail(msg: String) {
                        ToastUtils.showShort(msg)
                    }
                })
        } else {
            RetrofitManager.service.postOrderToPayment(params)
                .compose(NetTransformer())
                .compose(getProgressTransformer())
                .compose(bindUntilOnDestroyEvent())
                .subscribe(object : RxSubscribe<String>() {
                    override fun onSuccess(body: String) {
                        // A balance payment is complete once the server answers; only Alipay
                        // hands its order string on to the SDK.
                        if (payType == "balance") {
                            startActivity(ConfirmOrderPaySuccessActivity::class.java)
                            // Finishing removes the confirmation screen, so the back button on the
                            // success screen does not return to an already paid order.
                            finish()
                        } else {
                            doAliPay(body)
                        }
                    }

                    override fun onFail(msg: String) {
                        ToastUtils.showShort(msg)
                    }
                })
        }
    }

    /**
     * 调用支付宝支付
     */
    private fun doAliPay(pay_param: String) {
        // Only a non-empty result on the Alipay success callback opens the success screen.
        // Processing, error and cancel only show a toast, and payOrderNumber stays set so the user
        // can retry.
        val alipay = Alipay(mContext, pay_param, object : Alipay.AlipayResultCallBack {
            override fun onSuccess(aliPayData: Alipay.AliPayData) {
                if (ObjectUtils.isNotEmpty(aliPayData)) {
                    startActivity(ConfirmOrderPaySuccessActivity::class.java)
                    finish()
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
        alipay.doPay()
    }

    /**
     * Any PaySuccessEvent posted while this screen is subscribed opens the success screen and
     * closes this one, whichever payment type produced it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPaySuccessEvent(event: PaySuccessEvent) {
        startActivity(ConfirmOrderPaySuccessActivity::class.java)
        finish()
    }

    @SuppressLint("SetTextI18n")
    private fun setOrderDataIndex() {
        // A null address leaves both address views as the layout had them, and an address with an
        // empty mobile counts as missing, which blocks the pay button. For example, a quantity of
        // 3 with goods 99.00 renders "共3件商品" and "￥99.00".
        orderIndexBean?.let {
            val address = it.address
            if (address != null) {
                if (address.mobile.isNullOrEmpty()) {
                    confirmAddressLayout.visibility = View.GONE
                    addConfirmAddress.visibility = View.VISIBLE
                } else {
                    addConfirmAddress.visibility = View.GONE
                    confirmAddressLayout.visibility = View.VISIBLE
                    confirmAddressName.text = address.consignee
                    confirmAddressPhone.text = address.mobile
                    confirmAddressTv.text = address.merge_name
                }
            }
            confirmOrderTotalNumber.text = "共" + it.statistics.quantity + "件商品"
            confirmOrderTotalPrice.text = "￥" + it.statistics.goods
            confirmOrderPayNowTv.text = "￥" + it.statistics.total
            // Replaces the adapter's list with the summary's store data, so remarks typed earlier
            // are lost when the summary is fetched again.
            confirmOrderAdapter.setList(it.data)
        }
    }

    /**
     * Only a RESULT_OK reply to requestCode1024 that carries an AddressIndexBean under "address"
     * leads to a new request; other replies are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) return
        // The order summary is requested again with the selected address, and setOrderDataIndex
        // then reads the address from the response.
        if (requestCode == requestCode1024 && data != null) {
            data.extras?.let {
                val address = it.getSerializable("address")
                if (address != null && address is AddressIndexBean) {
                    val map = HashMap<String, Any>()
                    map["address_id"] = address.address_id
                    if (confirmType == 0) {
                        map["data"] = cartIds
                        map["type"] = confirmType
                        postOrderIndex(map)
                    } else {
                        // In direct purchase, quantity and spec come from
                        // goodsDetailsBean.orderSubmit, not from the current summary; if no
                        // goodsDetails arrived at launch, the chosen address is dropped and no
                        // request is sent.
                        goodsDetailsBean?.let { detail ->
                            map["quantity"] = detail.orderSubmit.quantity
                            map["goods_id"] = detail.goods_id
                            map["spec"] = detail.orderSubmit.key
                            map["type"] = confirmType
                            postOrderIndex(map)
                        }
                    }
                }
            }
        }
    }
}
