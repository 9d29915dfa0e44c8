/*
 * Shows the after-sale (refund) details for one refund id passed in the launching bundle. initData
 * reads the id and fetches the detail; a successful fetch stores it in detailBean and calls
 * setRefundDetail, which fills the status-specific panels and then the goods and refund fields
 * shared by every status. Tapping the express-number panel opens CourierNumberDialog, but only
 * once detail has loaded. Submitting a courier name and number posts them with the refund id, and
 * on success the detail is fetched again so the screen redraws from the new data. Both requests
 * pass through NetTransformer, the progress transformer and bindUntilOnDestroyEvent before
 * subscribing.
 */
package com.mibebex.newretail.order

import android.os.Bundle
import android.view.View
import android.widget.Checkable
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.BaseActivity
import com.gartetix.lib_base.bean.CourierNoBean
import com.gartetix.lib_base.bean.RefundDetailBean
import com.gartetix.lib_base.callback.CallBackListener
import com.gartetix.lib_base.net.RetrofitManager
import com.gartetix.lib_base.rx.RxSubscribe
import com.gartetix.lib_base.rx.transformer.NetTransformer
import com.gartetix.lib_base.utils.CheckDoubleUtils
import com.gartetix.lib_base.utils.GlideUtil
import com.gartetix.lib_base.utils.lastClickTime
import com.gartetix.lib_base.view.TitleView
import com.mibebex.newretail.AppCommon
import com.mibebex.newretail.R
import com.mibebex.newretail.order.adapter.ApplyRefundAddImageAdapter
import com.mibebex.newretail.order.dialog.CourierNumberDialog
import com.lihang.ShadowLayout
import com.lxj.xpopup.XPopup
import com.makeramen.roundedimageview.RoundedImageView

class AfterSaleDetailsActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_after_sale
    }

    /**
     * Null until the first successful fetch. The click handler and the dialog callback check it,
     * so nothing opens or posts before detail has loaded.
     */
    var detailBean: RefundDetailBean? = null

    /**
     * Stays 0 when the bundle is null or has no "refundId" key, and the fetch is still sent with
     * 0.
     */
    private var refundId = 0

    /**
     * initView attaches this adapter to the grid, and setRefundDetail fills it with the refund's
     * images.
     */
    private val addImageAdapter = ApplyRefundAddImageAdapter()

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TitleView>(R.id.rxTitle).setTitle("售后")
        // Images are laid out four per row.
        findViewById<RecyclerView>(R.id.afterSaleDescRv).layoutManager =
            GridLayoutManager(mContext, 4)
        findViewById<RecyclerView>(R.id.afterSaleDescRv).adapter = addImageAdapter
        addImageAdapter.setShowDel(true)
    }

    override fun initData(bundle: Bundle?) {
        if (bundle != null) {
            // getInt returns the default 0 when the key is missing.
            refundId = bundle.getInt("refundId", 0)
        }
        // Runs whether or not a bundle was given.
        postMyOrderRefundDetail()
    }

    override fun addListener() {
        val view = findViewById<ShadowLayout>(R.id.afterSaleExpressNo)
        // Ignore clicks within 500 ms of the previous one
        view.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // lastClickTime is kept per view. For example, taps at 1000 ms and 1300 ms are 300 ms
            // apart, which is not over 500, so the second tap is dropped unless the view is
            // Checkable.
            if (currentTimeMillis - view.lastClickTime > 500L || view is Checkable) {
                view.lastClickTime = currentTimeMillis
                // A tap that passes the time check before detail arrives still updates
                // lastClickTime but opens nothing.
                if (detailBean != null)
                    showExpressNumber()
            }
        }
    }


    private fun setRefundDetail() {
        // Works on a local snapshot of the field and returns early if no detail has loaded yet.
        val detailBean = this.detailBean ?: return
        val refund = detailBean.refund
        // A status with no branch here leaves the status icon and text as they were, but the goods
        // and refund fields below are still filled.
        when (refund.status) {
            //等待商家同意
            12 -> {
                GlideUtil.load(mContext, R.drawable.my_icon_35, findViewById(R.id.afterSaleStatus))
                findViewById<TextView>(R.id.afterSaleStatusTv).text = "退款申请中，等待商家同意"
            }
            //商家同意退货
            13 -> {
                // Statuses 13 and 15 both print refund_address. Status 13 shows it in the shop
                // consignee panel together with the express-number entry layout, while 15 shows it
                // in the user panel alongside the logistics already submitted.
                val refundAddress = detailBean.refund_address
                GlideUtil.load(mContext, R.drawable.my_icon_35, findViewById(R.id.afterSaleStatus))
                findViewById<TextView>(R.id.afterSaleStatusTv).text = "商家已同意退货申请"
                findViewById<ShadowLayout>(R.id.shopsConsigneeLayout).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.afterSaleExpressNoLayout).visibility = View.VISIBLE
                findViewById<TextView>(R.id.shopsConsigneePerson).text =
                    "收件人：${refundAddress.consignee} ${refundAddress.mobile}"
                findViewById<TextView>(R.id.shopsConsigneeAddress).text =
                    "收件地址：${refundAddress.province_name}${refundAddress.city_name}${refundAddress.district_name}${refundAddress.detail}"
            }
            //退款失败
            14 -> {
                GlideUtil.load(mContext, R.drawable.my_icon_37, findViewById(R.id.afterSaleStatus))
                findViewById<TextView>(R.id.afterSaleStatusTv).text = "退款失败"
                findViewById<ShadowLayout>(R.id.rejectLayout).visibility = View.VISIBLE
                // The rejection reason comes from back_remark.
                findViewById<TextView>(R.id.rejectReasonTv).text = refund.back_remark
            }
            //退货中
            15 -> {
                val refundAddress = detailBean.refund_address
                GlideUtil.load(mContext, R.drawable.my_icon_35, findViewById(R.id.afterSaleStatus))
                findViewById<TextView>(R.id.afterSaleStatusTv).text = "退货中"
                findViewById<ShadowLayout>(R.id.userConsigneeLayout).visibility = View.VISIBLE
                // Shows the logistics name and number stored on the refund, the values sent by
                // postMyOrderSetLogistics.
                findViewById<TextView>(R.id.userConsigneeExpress).text =
                    "快递信息：${refund.logistics_name} ${refund.logistics_no}"
                findViewById<TextView>(R.id.userConsigneePerson).text =
                    "收件人：${refundAddress.consignee} ${refundAddress.mobile}"
                findViewById<TextView>(R.id.userConsigneeAddress).text =
                    "收件地址：${refundAddress.province_name}${refundAddress.city_name}${refundAddress.district_name}${refundAddress.detail}"
            }
            //退款成功
            16 -> {
                GlideUtil.load(mContext, R.drawable.my_icon_36, findViewById(R.id.afterSaleStatus))
                findViewById<TextView>(R.id.afterSaleStatusTv).text = "退款成功"
                val logisticsNo = refund.logistics_no
                if (logisticsNo?.isNotEmpty() == true) {

                }
            }
        }
        val goods = detailBean.goods
        GlideUtil.load(
            mContext,
            goods.goods_images,
            findViewById<RoundedImageView>(R.id.afterSaleGoodsImages)
        )
        findViewById<TextView>(R.id.afterSaleGoodsName).text = goods.goods_name
        findViewById<TextView>(R.id.afterSaleGoodsPrice).text = goods.price
        findViewById<TextView>(R.id.afterSaleGoodsNumber).text = "x${goods.quantity}"
        findViewById<TextView>(R.id.afterSaleRefundAmount).text = "￥${refund.refund_money}"
        findViewById<TextView>(R.id.afterSaleRefundTime).text =
            TimeUtils.millis2String(refund.add_time * 1000L)
        findViewById<TextView>(R.id.afterSaleRefundNo).text = refund.refund_sn
        findViewById<TextView>(R.id.afterSaleDesc).text = refund.remark

        val images = refund.images
        // A null or empty list leaves the adapter's current data unchanged and sets no click
        // listener.
        if (images?.isNotEmpty() == true) {
            addImageAdapter.setList(images)
            // Each call sets a new listener that replaces the previous one on the adapter.
            addImageAdapter.setOnItemClickListener { _, _, position ->
                if (CheckDoubleUtils.isClickAllowed()) {
                    // Passes the adapter's whole image list along with the tapped position.
                    AppCommon.setImagePreview(mContext, addImageAdapter.data, position)
                }
            }
        }
    }


    private fun postMyOrderRefundDetail() {
        // Called from initData and again after logistics are saved. Each success overwrites
        // detailBean and reruns setRefundDetail.
        RetrofitManager.getService()
            .postMyOrderRefundDetail(refundId)
            .compose(NetTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<RefundDetailBean>() {
                override fun onSuccess(result: RefundDetailBean) {
                    detailBean = result
                    setRefundDetail()
                }

                override fun onFail(msg: String) {
                    // On failure it only shows a toast, and detailBean keeps its previous value.
                    ToastUtils.showShort(msg)
                }

            })
    }


    internal fun showExpressNumber() {
        // The popup is destroyed on dismiss, so every call builds a new dialog.
        XPopup.Builder(mContext)
            .autoOpenSoftInput(true)
            .dismissOnTouchOutside(true)
            .dismissOnBackPressed(true)
            .isDestroyOnDismiss(true)
            .asCustom(
                CourierNumberDialog(
                    mContext,
                    object : CallBackListener {
                        override fun onListener(result: Any) {
                            // Any other result type is ignored.
                            if (result is CourierNoBean) {
                                if (detailBean != null) {
                                    postMyOrderSetLogistics(result)
                                }
                            }
                        }
                    }
                )
            )
            .show()
    }

    private fun postMyOrderSetLogistics(courierNoBean: CourierNoBean) {
        // The request body uses the keys id, logistics_name and logistics_no, with id set to
        // refundId.
        val map = hashMapOf<String, Any>()
        map["id"] = refundId
        map["logistics_name"] = courierNoBean.name
        map["logistics_no"] = courierNoBean.number
        RetrofitManager.getService()
            .postMyOrderSetLogistics(map)
            .compose(NetTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<String>() {
                override fun onSuccess(result: String) {
                    // The returned string is not used. The detail is fetched again so the screen
                    // shows the new status and logistics.
                    postMyOrderRefundDetail()
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }

            })
    }

}
