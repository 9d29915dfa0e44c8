/*
 * Collects a deposit payment. The fragment shows an amount and lets the user pick WeChat or Alipay
 * through two image toggles. The pay button checks the amount and posts it to the matching payment
 * endpoint, then hands the server result to that payment client to start paying. The chosen method
 * lives in payType, which only the toggle listeners write and only the pay listener reads.
 * setMoney and addListener look views up through view, so both need the fragment's view to already
 * exist.
 */
package com.mibebex.newretail.storeEnter.fragment

import android.os.Bundle
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.BaseFragment
import com.gartetix.lib_base.bean.VipPayMentBean
import com.gartetix.lib_base.net.RetrofitManager
import com.gartetix.lib_base.pay.alipay.Alipay
import com.gartetix.lib_base.pay.wxapi.PayWechatManager
import com.gartetix.lib_base.rx.RxSubscribe
import com.gartetix.lib_base.rx.transformer.NetTransformer
import com.gartetix.lib_base.utils.lastClickTime
import com.mibebex.newretail.R
import com.lihang.ShadowLayout

class StoreDepositFragment : BaseFragment() {

    /**
     * Starts as "wechat" so a payment made without touching either toggle goes through WeChat. The
     * listeners here only ever set "wechat" or "alipay".
     */
    private var payType = "wechat"

    /**
     * The amount is kept only in the TextView's text, and the pay button reads it back from there.
     * Calling this before the view is created throws a NullPointerException from view!!.
     */
    fun setMoney(money: String) {
        view!!.findViewById<TextView>(R.id.storeDepositPrice).text = money
    }

    override fun getLayoutId() = R.layout.fragment_store_deposit

    override fun initView(savedInstanceState: Bundle?, rootView: View) {

    }

    override fun addListener() {
        // ImageView does not implement Checkable, so only the 500 ms window gates this toggle and
        // the Alipay one.
        val wechatPayCheck = view!!.findViewById<ImageView>(R.id.storeDepositWechatPayCheck)
        wechatPayCheck.setOnClickListener {
            // Ignore repeated clicks within 500 ms (checkable views always pass)
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - wechatPayCheck.lastClickTime > 500L || wechatPayCheck is Checkable) {
                wechatPayCheck.lastClickTime = currentTimeMillis
                payType = "wechat"
                // Both icons are set on every click, so exactly one method appears selected and
                // matches payType.
                view!!.findViewById<ImageView>(R.id.storeDepositWechatPayCheck).setImageResource(R.drawable.public_pitch)
                view!!.findViewById<ImageView>(R.id.storeDepositAliPayCheck).setImageResource(R.drawable.public_pitchno)
            }
        }

        val aliPayCheck = view!!.findViewById<ImageView>(R.id.storeDepositAliPayCheck)
        aliPayCheck.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - aliPayCheck.lastClickTime > 500L || aliPayCheck is Checkable) {
                aliPayCheck.lastClickTime = currentTimeMillis
                payType = "alipay"
                view!!.findViewById<ImageView>(R.id.storeDepositAliPayCheck).setImageResource(R.drawable.public_pitch)
                view!!.findViewById<ImageView>(R.id.storeDepositWechatPayCheck).setImageResource(R.drawable.public_pitchno)
            }
        }

        val payButton = view!!.findViewById<ShadowLayout>(R.id.storeDepositPay)
        payButton.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - payButton.lastClickTime > 500L || payButton is Checkable) {
                payButton.lastClickTime = currentTimeMillis
                // The amount is trimmed before checking, so " 50 " becomes "50", which parses to
                // 50.0f.
                val money = view!!.findViewById<TextView>(R.id.storeDepositPrice).text.toString().trim()
                // A blank or whitespace-only amount shows a toast and sends no request.
                if (money.isEmpty()) {
                    ToastUtils.showShort("请输入保证金金额")
                    return@setOnClickListener
                }

                val moneyFloat = money.toFloat()
                // Zero and negative amounts are rejected here. For example, "0" parses to 0.0f and
                // stops, while "0.5" passes.
                if (moneyFloat <= 0f) {
                    ToastUtils.showShort("缴纳金额不能小于1元")
                    return@setOnClickListener
                }

                when (payType) {
                    "wechat" -> {
                        // Both endpoints get the same two fields: the method name under "type" and
                        // the parsed float amount under "bond".
                        val params = HashMap<String, Any?>()
                        params["type"] = payType
                        params["bond"] = moneyFloat
                        // The request goes through the network, progress and lifecycle
                        // transformers before subscribing, so the result arrives only through
                        // onSuccess or onFail below.
                        RetrofitManager.service.postBondToWXPayment(params).compose(NetTransformer())
                                .compose(getProgressTransformer()).compose(bindUntilOnDestroyEvent())
                                .subscribe(object : RxSubscribe<VipPayMentBean>() {
                                    override fun onSuccess(result: VipPayMentBean) {
                                        // The WeChat endpoint returns a VipPayMentBean, which is
                                        // turned into a WeChat pay request on the hosting
                                        // activity.
                                        PayWechatManager(activity).createPayReq(result)
                                    }

                                    override fun onFail(msg: String) {
                                        ToastUtils.showShort(msg)
                                    }

                                })
                    }
                    "alipay" -> {
                        val params = HashMap<String, Any?>()
                        params["type"] = payType
                        params["bond"] = moneyFloat
                        // Unlike the WeChat call, this endpoint returns a plain String, which is
                        // passed unchanged to the Alipay client.
                        RetrofitManager.service.postBondToAliPayment(params).compose(NetTransformer())
                                .compose(getProgressTransformer()).compose(bindUntilOnDestroyEvent())
                                .subscribe(object : RxSubscribe<String>() {
                                    override fun onSuccess(result: String) {
                                        // doPay runs on the string the server returned, with the
                                        // hosting activity.
                                        Alipay(activity, result, object : Alipay.AlipayResultCallBack {
                                            override fun onSuccess(aliPayData: Alipay.AliPayData) {
                                            }

                                            override fun onDealing() {
                                            }

                                            override fun onError(error_code: Int) {
                                            }

                                            override fun onCancel() {
                                            }
                                        }).doPay()
                                    }

                                    override fun onFail(msg: String) {
                                        ToastUtils.showShort(msg)
                                    }

                                })
                    }
                    "balance" -> {

                    }
                }
            }
        }
    }

    override fun initData() {

    }

    companion object {
        /**
         * Each call returns a new fragment with no arguments, and the amount is supplied later
         * through setMoney.
         */
        fun getInstance(): StoreDepositFragment {
            return StoreDepositFragment()
        }
    }
}
