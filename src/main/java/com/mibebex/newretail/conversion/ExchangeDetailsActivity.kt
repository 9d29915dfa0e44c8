/*
 * Shows one exchange item: initData reads a goods id from the launch bundle and fetches its
 * details, and setGoodsDetails fills the image banner, price, sales line, shipping, description
 * web view and a buy button whose state depends on stock. The spec text and the buy button both
 * open AddConvertDialog. When the dialog returns an OrderSubmitBean, the choice is stored and
 * posted as an order-index request. A successful response opens ConfirmConvertOrderActivity with
 * requestCode1024, and a RESULT_OK for that code closes this screen. Every click goes through
 * setSingleClick, which drops taps that come too soon after the last one.
 */
package com.mibebex.newretail.conversion

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.Checkable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.BaseActivity
import com.gartetix.lib_base.bean.GoodsDetailsBean
import com.gartetix.lib_base.bean.OrderIndexBean
import com.gartetix.lib_base.bean.OrderSubmitBean
import com.gartetix.lib_base.callback.CallBackListener
import com.gartetix.lib_base.net.RetrofitManager
import com.gartetix.lib_base.rx.RxSubscribe
import com.gartetix.lib_base.rx.transformer.NetTransformer
import com.gartetix.lib_base.utils.CheckDoubleUtils
import com.gartetix.lib_base.utils.getLastClickTime
import com.gartetix.lib_base.utils.setLastClickTime
import com.mibebex.newretail.AppCommon
import com.mibebex.newretail.R
import com.mibebex.newretail.conversion.dialog.AddConvertDialog
import com.mibebex.newretail.store.adapter.GoodsDetailsBannerAdapter
import com.mibebex.newretail.store.dialog.AddCartSuccessDialog
import com.lihang.ShadowLayout
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.youth.banner.Banner
import com.youth.banner.listener.OnPageChangeListener

import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ExchangeDetailsActivity : BaseActivity() {
    /**
     * Stays null until getGoodsDetail succeeds. Until then setGoodsDetails and showAddCartDialogs
     * do nothing, so taps made before loading finishes are ignored.
     */
    private var goodsDetails: GoodsDetailsBean? = null


    override fun getLayoutId() = R.layout.activity_convert_details

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.goodsDetailsFinish).apply {
            setSingleClick {
                finish()
            }
        }
    }

    /**
     * Stays 0 when the bundle is null or lacks the key, and the detail request is then still sent
     * with 0.
     */
    private var goods_id = 0

    /**
     * Holds the latest dialog selection; postOrderIndex reads its quantity and key from here.
     */
    private var orderSubmitBean: OrderSubmitBean? = null

    override fun initData(bundle: Bundle?) {
        bundle?.apply {
            goods_id = getInt("goods_id", 0)
        }
        getGoodsDetail()
    }

    /**
     * The cart area only calls AppCommon.functionDeveloped, while the spec text and the buy button
     * open the same selection dialog.
     */
    override fun addListener() {
        findViewById<LinearLayout>(R.id.exchangeGoodsDetailsCart).apply {
            setSingleClick {
                AppCommon.functionDeveloped(this@ExchangeDetailsActivity)
            }
        }
        findViewById<TextView>(R.id.goodsDetailsSize).apply {
            setSingleClick {
                showAddCartDialogs()
            }
        }
        findViewById<TextView>(R.id.exchangeGoodsDetailsBuy).apply {
            setSingleClick {
                showAddCartDialogs()
            }
        }
    }

    private fun getGoodsDetail() {
        // The call runs through the refresh, status-view and progress transformers and is bound
        // until the destroy event, so no callback arrives after the activity is destroyed.
        RetrofitManager.getService().getExchangeGoodsDetail(goods_id).compose(NetTransformer())
            .compose(
                getRefreshTransformer()
            ).compose(getStatusViewTransformer()).compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<GoodsDetailsBean>() {
                override fun onSuccess(result: GoodsDetailsBean) {
                    goodsDetails = result
                    setGoodsDetails()
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }

            })
    }

    fun setGoodsDetails() {
        goodsDetails?.apply {
            // The counter appears only when images exist and starts at the first image, for
            // example "1/4" for four images.
            if (!goods_images.isNullOrEmpty()) {
                findViewById<ShadowLayout>(R.id.goodsDetailsBannerLayout).visibility =
                    View.VISIBLE
                findViewById<TextView>(R.id.goodsDetailsBannerTv).text = "1/${goods_images.size}"
            }
            findViewById<Banner<String, GoodsDetailsBannerAdapter>>(R.id.goodsDetailsBanner)
                .addBannerLifecycleObserver(this@ExchangeDetailsActivity)
                .setAdapter(GoodsDetailsBannerAdapter(getMContext(), goods_images))
                .setOnBannerListener { _, position ->
                    if (CheckDoubleUtils.isClickAllowed()) {
                        AppCommon.setImagePreview(getMContext(), goods_images, position)
                    }
                }.addOnPageChangeListener(object : OnPageChangeListener {
                    override fun onPageScrolled(
                        position: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int
                    ) {

                    }

                    override fun onPageSelected(position: Int) {
                        // The position is zero-based, so the third of five images shows "3/5".
                        findViewById<TextView>(R.id.goodsDetailsBannerTv).text =
                            "${position + 1}/${goods_images.size}"
                    }

                    override fun onPageScrollStateChanged(state: Int) {

                    }
                })
            // A stock of 0 greys out and disables the buy button, so its click listener no longer
            // fires. Any other value, negative ones included, enables it with the red background.
            // The spec text stays clickable in both cases.
            if (stock == 0) {
                findViewById<TextView>(R.id.exchangeGoodsDetailsBuy).setBackgroundColor(
                    ContextCompat.getColor(
                        getMContext(), R.color.color_99
                    )
                )
                findViewById<TextView>(R.id.exchangeGoodsDetailsBuy).isEnabled = false
            } else {
                findViewById<TextView>(R.id.exchangeGoodsDetailsBuy).setBackgroundColor(
                    Color.parseColor("#FE716F")
                )
                findViewById<TextView>(R.id.exchangeGoodsDetailsBuy).isEnabled = true
            }
            findViewById<TextView>(R.id.goodsDetailsPrice).text = price

            // The label, the sale count and the unit are joined with no spaces between them.
            findViewById<TextView>(R.id.goodsDetailsSoldOut).text = "已售出" + sale + unit

            findViewById<TextView>(R.id.goodsDetailsName).text = goods_name
            findViewById<TextView>(R.id.goodsDetailsFreight).text = shipping

            // The description HTML goes through getHtmlData and is loaded with a null base URL.
            findViewById<WebView>(R.id.goodsDetailsWebView).loadDataWithBaseURL(
                null, getHtmlData(description), "text/html", "UTF-8", null
            )
        }
    }

    private var timer: Timer? = null
    /**
     * The popup is capped at the screen height minus 100dp and is destroyed on dismiss, so each
     * tap builds a fresh dialog from the current goodsDetails.
     */
    internal fun showAddCartDialogs() {
        goodsDetails?.apply {
            XPopup.Builder(getMContext())
                .enableDrag(false)
                .maxHeight(ScreenUtils.getScreenHeight() - SizeUtils.dp2px(100F))
                .dismissOnTouchOutside(true)
                .dismissOnBackPressed(true)
                .isDestroyOnDismiss(true)
                .asCustom(
                    AddConvertDialog(
                        getMContext(), goodsDetails!!, object : CallBackListener {
                            override fun onListener(result: Any) {
                                // Results of any other type are ignored, so nothing is posted for
                                // them.
                                if (result is OrderSubmitBean) {
                                    orderSubmitBean = result
                                    findViewById<TextView>(R.id.goodsDetailsSize).text =
                                        "已选 " + result.name
                                    // The selection is also copied into goodsDetails, which is
                                    // serialized into the bundle for the confirm screen.
                                    goodsDetails?.orderSubmit = result

                                    postOrderIndex()
                                }
                            }
                        })
                )
                .show()
        }
    }

    private fun postOrderIndex() {

        // The body sends the chosen quantity, the goods id, the spec key and a type fixed at 1.
        // Quantity and spec would be null if orderSubmitBean were null.
        val map = hashMapOf<String, Any?>()
        map["quantity"] = orderSubmitBean?.quantity
        map["goods_id"] = goods_id
        map["spec"] = orderSubmitBean?.key
        map["type"] = 1

        RetrofitManager.getService()
            .postExchangeOrderIndex(map)
            .compose(NetTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<OrderIndexBean>() {
                override fun onSuccess(result: OrderIndexBean) {
                    val bundle = Bundle()
                    bundle.putSerializable("orderIndex", result)
                    bundle.putSerializable("goodsDetails", goodsDetails)
                    bundle.putInt("confirmType", 1)
                    // onActivityResult matches requestCode1024 and closes this screen once the
                    // confirm flow returns RESULT_OK.
                    startActivityForResult(
                        ConfirmConvertOrderActivity::class.java, bundle,
                        requestCode1024
                    )
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }

            })
    }

    private fun showAddCartSuccessDialogs() {
        val xPopupView = XPopup.Builder(getMContext())
            .dismissOnTouchOutside(false)
            .dismissOnBackPressed(false)
            .isDestroyOnDismiss(true)
            .asCustom(
                AddCartSuccessDialog(getMContext())
            ).show()
        // The dialog closes itself after 1200 ms. TimerTask.run executes on the timer's own
        // thread, so the dismiss is launched on the main dispatcher.
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                CoroutineScope(Dispatchers.Main).launch {
                    xPopupView.dismiss()
                }
            }
        }, 1200L)
    }

    private fun getHtmlData(bodyHTML: String): String {
        // The viewport meta fits the page to the device width and turns off user zoom, and the img
        // rule caps images at 100% width so they never overflow horizontally.
        return ("<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width:100% !important; width:auto; height:auto;}</style></head><body style:'height:auto;max-width: 100%; width:auto;'>"
                + bodyHTML + "</body></html>")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the timer keeps a pending dismiss from running after the activity is gone.
        timer?.cancel()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK together with requestCode1024 finishes the activity; every other code or
        // result is ignored.
        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    requestCode1024 -> {
                        finish()
                    }
                }
            }
            else -> {
            }
        }
    }
}

// Ignores clicks that follow the previous one within [time] ms, except on checkable views.
private inline fun <T : View> T.setSingleClick(time: Long = 500L, crossinline block: (T) -> Unit) {
    setOnClickListener {
        val currentTimeMillis = System.currentTimeMillis()
        // With the default 500 ms and a last click recorded at 1000, a tap at 1400 gives 400,
        // which is not above 500, so it is dropped. A tap at 1600 runs and records 1600. Dropped
        // taps do not update the stored time.
        if (currentTimeMillis - getLastClickTime() > time || this is Checkable) {
            setLastClickTime(currentTimeMillis)
            block(this)
        }
    }
}
