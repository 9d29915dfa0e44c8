/*
 * Shows an order summary passed in through the launch bundle, lets the user change the delivery
 * address and choose a payment method, then creates the order and pays for it. initData and
 * postOrderIndex store an OrderIndexBean in orderIndexBean and render it through
 * setOrderDataIndex. The pay-now click creates the order with postOrderConfirm, which saves the
 * returned number in payOrderNumber. Payment then goes to postOrderToPayment, either directly or,
 * for balance, through getHasPasswd, the password dialog and showPayPassWord. The fields payType,
 * payOrderNumber, confirmType and cartIds carry state between these steps.
 */
package com.mibebex.newretail.conversion

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.BaseActivity
import com.gartetix.lib_base.bean.AddressIndexBean
import com.gartetix.lib_base.bean.GoodsDetailsBean
import com.gartetix.lib_base.bean.OrderIndexBean
import com.gartetix.lib_base.event.AddCartSuccessEvent
import com.gartetix.lib_base.event.PaymentNotEvent
import com.gartetix.lib_base.event.RefreshInfoEvent
import com.gartetix.lib_base.net.RetrofitManager
import com.gartetix.lib_base.rx.RxSubscribe
import com.gartetix.lib_base.rx.transformer.NetTransformer
import com.gartetix.lib_base.utils.singleClick
import com.mibebex.newretail.AppCommon
import com.mibebex.newretail.R
import com.mibebex.newretail.mine.activity.DeliveryAddressActivity
import com.mibebex.newretail.order.adapter.ConfirmOrderAdapter
import com.mibebex.newretail.order.dialog.CombinationPaymentDialog
import com.lxj.xpopup.XPopup

import kotlinx.android.synthetic.main.activity_confirm_convert_order.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ConfirmConvertOrderActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_confirm_convert_order


    /**
     * The adapter is attached here even when it is still empty, because setOrderDataIndex only
     * calls setList on it. Nested scrolling is turned off so the list scrolls with its parent.
     * Change animations are off so refreshed rows do not flash when the list is replaced.
     */
    override fun initView(savedInstanceState: Bundle?) {
        rxTitle.setTitle("确认订单")

        confirmOrderRv.layoutManager = LinearLayoutManager(mContext)
        confirmOrderRv.adapter = confirmOrderAdapter
        confirmOrderRv.isNestedScrollingEnabled = false
        (confirmOrderRv.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
    }

    /**
     * Holds the summary currently on screen. It stays null until the bundle or postOrderIndex
     * supplies one, and the pay-now click does nothing while it is null.
     */
    var orderIndexBean: OrderIndexBean? = null
    private var goodsDetailsBean: GoodsDetailsBean? = null
    /**
     * Created when the activity is constructed, so it already exists when initView attaches it.
     */
    private val confirmOrderAdapter = ConfirmOrderAdapter()

    override fun useEventBus() = true

    override fun keyboardEnable() = false

    /**
     * If a bundle is present, confirmType is read with a default of 0, which replaces the field's
     * initial 1. Without a bundle the field keeps 1.
     */
    override fun initData(bundle: Bundle?) {
        bundle?.let {
            val orderIndex = it.getSerializable("orderIndex")
            val goodsDetails = it.getSerializable("goodsDetails")
            confirmType = it.getInt("confirmType", 0)
            cartIds = it.getString("cartIds", "")
            // The is checks skip missing or wrongly typed extras without failing. The summary is
            // rendered only when a valid OrderIndexBean arrives.
            if (orderIndex is OrderIndexBean) {
                orderIndexBean = orderIndex
                setOrderDataIndex()
            }
            // Kept only so onActivityResult can rebuild a single-item summary request after the
            // address changes.
            if (goodsDetails is GoodsDetailsBean) {
                goodsDetailsBean = goodsDetails
            }


        }
    }

    override fun addListener() {
        switchPayType()
        confirmAddressLayout.singleClick {
            val bundle = Bundle().apply {
                putString("confirmOrder", "confirmOrder")
            }
            // The chosen address comes back in onActivityResult under this request code. The
            // "confirmOrder" extra is passed to the address screen with the request.
            startActivityForResult(
                DeliveryAddressActivity::class.java,
                bundle, requestCode1024
            )
        }
        confirmOrderPayNowLayout.singleClick {
            if (orderIndexBean != null) {
                // A visible add-address prompt is the marker that the summary has no usable
                // address, so payment is blocked.
                if (addConfirmAddress.visibility == View.VISIBLE) {
                    ToastUtils.showShort("请添加收货地址")
                    return@singleClick
                }
                try {
                    // A non-empty payOrderNumber means an order was already created by an earlier
                    // attempt. Retrying pays that same order instead of creating a second one.
                    if (payOrderNumber.isNotEmpty()) {
                        if (payType == "balance") {
                            getHasPasswd()
                        } else {
                            val hashMap = hashMapOf<String, Any>("type" to payType)
                            hashMap["order_sn"] = payOrderNumber
                            postOrderToPayment(hashMap)
                        }
                    } else {

                        // The remark is taken from the first group's shipping data. A null remark
                        // becomes an empty string.
                        val shipping = orderIndexBean!!.data[0].shipping
                        val remark = if (shipping.remarks.isNullOrEmpty()) "" else shipping.remarks
                        val params = hashMapOf<String, Any>("address_id" to orderIndexBean!!.address.address_id)
                        params["remark"] = remark
                        // With confirmType 0 the cart ids string is sent as data. Otherwise the
                        // goods id, spec and quantity of the first item of the first group are
                        // sent.
                        if (confirmType == 0) {
                            params["data"] = cartIds
                        } else {
                            val goods = orderIndexBean!!.data[0].goods[0]
                            params["goods_id"] = goods.goods_id
                            params["spec"] = goods.spec_idx
                            params["quantity"] = goods.quantity
                        }
                        params["type"] = confirmType
                        postOrderConfirm(params)
                    }

                } catch (e: Exception) {
                    if (AppUtils.isAppDebug()) {
                        ToastUtils.showShort(e.message)
                    } else {
                        ToastUtils.showShort("订单提交失败，请重试")
                    }

                }

            }
        }
    }

    /**
     * 0-购物车结算，其他-单个商品下单
     */
    var confirmType = 1
    /**
     * Cart ids sent as data when confirmType is 0, both at submission and when the summary is
     * fetched again.
     */
    var cartIds: String = ""

    /**
     * 选择支付方式
     */
    private fun switchPayType() {
        // Each icon sets payType and swaps all three images, so exactly one method looks selected
        // after any tap.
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
     * The popup is destroyed on dismiss, so each call builds a fresh CombinationPaymentDialog.
     */
    private fun showCombinationPay() {
        XPopup.Builder(mContext)
            .dismissOnTouchOutside(true)
            .dismissOnBackPressed(true)
            .isDestroyOnDismiss(true)
            .asCustom(CombinationPaymentDialog(mContext))
            .show()
    }

    /**
     * Sent as the type parameter of the payment request, with the value "balance", "wechat" or
     * "alipay".
     */
    var payType = "balance"
    /**
     * Empty until postOrderConfirm succeeds. After that, every payment request uses it as
     * order_sn.
     */
    var payOrderNumber = ""

    /**
     * 输入支付密码后发起支付
     * */
    override fun showPayPassWord(passWord: String) {
        // Reached after the password dialog opened by getHasPasswd. It repeats the payment request
        // with trans_password added.
        super.showPayPassWord(passWord)
        val hashMap = hashMapOf<String, Any>("type" to payType)
        hashMap["order_sn"] = payOrderNumber
        hashMap["trans_password"] = passWord
        postOrderToPayment(hashMap)

    }

    /**
     * 获取是否设置了支付密码
     * 0没设置 1设置了支付密码
     * */
    fun getHasPasswd() {
        // A result of "0" sends the user to set a payment password, and "1" opens password entry.
        // Any other result does nothing.
        RetrofitManager.getService().getHasPasswd().compose(NetTransformer()).compose(getProgressTransformer()).compose(this.bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<String>() {
                override fun onSuccess(result: String) {
                    if (result == "0") {
                        //未设置支付密码
                        AppCommon.noSetPayPassword(this@ConfirmConvertOrderActivity)
                    } else if (result == "1") {
                        //已设置支付密码
                        AppCommon.showPayPassWord(this@ConfirmConvertOrderActivity)

                    }
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }

            })
    }

    /**
     * 订单发起支付
     *  type=wechat：微信支付
     * type=alipay：支付宝支付
     *  type=balance：余额支付
     * order_sn：创建订单返回的交易号
     * trans_password：支付密码，余额支付时传入
     * */
    fun postOrderToPayment(params: HashMap<String, Any>) {
        RetrofitManager.getService().postExchangeOrderToPayment(params).compose(NetTransformer())
            .compose(getProgressTransformer()).compose(this.bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<String>() {
                // The success screen is opened and this activity finished, so pressing back does
                // not return to a paid order.
                override fun onSuccess(result: String) {
                    startActivity(ConfirmConvertOrderPaySuccessActivity::class.java)
                    finish()
                }

                // On failure payOrderNumber is kept, so the next pay-now tap retries the same
                // order.
                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }

            })
    }

    /**
     * 订单确认信息
     * */
    private fun postOrderIndex(params: HashMap<String, Any>) {
        RetrofitManager.getService().postOrderIndex(params).compose(NetTransformer())
            .compose(getProgressTransformer()).compose(this.bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<OrderIndexBean>() {
                override fun onSuccess(result: OrderIndexBean) {
                    // The server's summary replaces the current one completely before the screen
                    // is redrawn.
                    orderIndexBean = result
                    setOrderDataIndex()
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }

            })
    }

    /**
     *订单确认提交
     * */
    fun postOrderConfirm(params: HashMap<String, Any>) {
        RetrofitManager.getService().postExchangeOrderConfirm(params).compose(NetTransformer())
            .compose(getProgressTransformer()).compose(this.bindUntilOnDestroyEvent())
            .subscribe(
                object : RxSubscribe<String>() {
                    override fun onSuccess(result: String) {
                        // A refresh event is broadcast. Cart checkouts also post
                        // AddCartSuccessEvent, presumably so cart screens can update.
                        EventBus.getDefault().post(RefreshInfoEvent())
                        if (confirmType == 0) {
                            EventBus.getDefault().post(AddCartSuccessEvent())
                        }

                        // The returned string is saved as the order number, and payment continues
                        // on the same branch as the pay-now click.
                        payOrderNumber = result
                        if (payType == "balance") {
                            getHasPasswd()
                        } else {
                            val hashMap = hashMapOf<String, Any>("type" to payType)
                            hashMap["order_sn"] = payOrderNumber
                            postOrderToPayment(hashMap)
                        }
                    }

                    override fun onFail(msg: String) {
                        ToastUtils.showShort(msg)
                    }

                })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPaymentNotEvent(event: PaymentNotEvent) {
        // Runs on the main thread because the subscription is registered through useEventBus and
        // asks for ThreadMode.MAIN.
        AppCommon.inputPayPasswordError(this)
    }

    /**
     * A null address leaves the address views as they were. An address with an empty mobile shows
     * the add prompt, which blocks payment. For example, quantity 3, goods 120 and delivery 6
     * produce "共3件商品", "120苹果" and "120苹果+￥6".
     */
    private fun setOrderDataIndex() {
        orderIndexBean?.let { orderIndexBean ->
            orderIndexBean.address?.let {
                if (!it.mobile.isNullOrEmpty()) {
                    addConfirmAddress.visibility = View.GONE
                    confirmAddressName.text = it.consignee
                    confirmAddressPhone.text = it.mobile
                    confirmAddressTv.text = it.merge_name
                } else {
                    addConfirmAddress.visibility = View.VISIBLE
                }
            }

            confirmOrderTotalNumber.text = "共${orderIndexBean.statistics.quantity}件商品"
            confirmOrderTotalPrice.text = "${orderIndexBean.statistics.goods}苹果"
            confirmOrderPayNowTv.text = "${orderIndexBean.statistics.goods}苹果+￥${orderIndexBean.statistics.delivery}"
            confirmOrderAdapter.setList(orderIndexBean.data)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled results and other request codes are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == requestCode1024 && data != null) {
                val address = data.extras?.getSerializable("address")
                // A returned address is not applied directly. The summary is fetched again with its
                // address_id so the address, totals and delivery fee come from the server.
                if (address is AddressIndexBean) {
                    val params = hashMapOf<String, Any>("address_id" to address.address_id)
                    if (confirmType == 0) {
                        params["data"] = cartIds
                        params["type"] = confirmType
                        postOrderIndex(params)
                    } else {
                        // For a single item the request is rebuilt from goodsDetailsBean. If that
                        // is null no request is sent, and the old summary stays on screen.
                        goodsDetailsBean?.let {
                            params["quantity"] = it.orderSubmit.quantity
                            params["goods_id"] = it.goods_id
                            params["spec"] = it.orderSubmit.key
                            params["type"] = confirmType
                            postOrderIndex(params)
                        }
                    }

                }
            }
        }
    }
}
