/*
 * Shows one product fetched from the server and lets the user save it to favourites, contact the
 * store's service, open the store, add the product to the cart or buy it now. getGoodsDetail
 * stores the response in goodsDetails, and setGoodsDetails then fills the image banner, price,
 * store block and HTML description. Most click handlers read goodsDetails and do nothing until it
 * has loaded. The spec dialog returns an OrderSubmitBean: in add-to-cart mode it is posted to the
 * cart and a timed success popup follows, and in buy mode an order preview is requested and the
 * confirm screen opens for a result.
 */
package com.mibebex.newretail.store.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Checkable

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.BaseActivity
import com.gartetix.lib_base.bean.AddCartValueBean
import com.gartetix.lib_base.bean.GoodsDetailsBean
import com.gartetix.lib_base.bean.OrderIndexBean
import com.gartetix.lib_base.bean.OrderSubmitBean
import com.gartetix.lib_base.callback.CallBackListener
import com.gartetix.lib_base.event.AddCartSuccessEvent
import com.gartetix.lib_base.event.RefreshInfoEvent
import com.gartetix.lib_base.net.RetrofitManager
import com.gartetix.lib_base.rx.RxSubscribe
import com.gartetix.lib_base.rx.transformer.NetTransformer
import com.gartetix.lib_base.utils.CheckDoubleUtils
import com.gartetix.lib_base.utils.GlideUtil
import com.gartetix.lib_base.utils.getLastClickTime
import com.gartetix.lib_base.utils.setLastClickTime
import com.mibebex.newretail.AppCommon
import com.mibebex.newretail.R
import com.mibebex.newretail.mine.activity.ContactStoreServiceActivity
import com.mibebex.newretail.order.ConfirmOrderActivity
import com.mibebex.newretail.order.dialog.OperationSuccessDialog
import com.mibebex.newretail.store.adapter.GoodsDetailsBannerAdapter
import com.mibebex.newretail.store.dialog.AddCartDialog
import com.lxj.xpopup.XPopup
import com.youth.banner.Banner
import com.youth.banner.listener.OnPageChangeListener

import kotlinx.android.synthetic.main.activity_goods_details.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

class GoodsDetailsActivity : BaseActivity() {
    /**
     * Sent with the detail, cart and order requests. It is set only from the saved-state bundle in
     * initData and otherwise stays 0.
     */
    private var goods_id = 0
    /**
     * Null until the detail request succeeds. The collect handlers keep its collect flag in sync
     * so the favourite toggle picks the right request next time.
     */
    private var goodsDetails: GoodsDetailsBean? = null
    /**
     * Last spec and quantity chosen in the dialog. postOrderIndex reads its quantity and key.
     */
    private var orderSubmitBean: OrderSubmitBean? = null

    //加入购物车
    var addCart = 1
    /**
     * Mode flag passed to showAddCartDialogs. Any value other than addCart takes the buy-now path.
     */
    var buy = 2
    /**
     * Holds only the pending auto-dismiss of the add-to-cart success popup, so onDestroy can
     * cancel it.
     */
    private var timer: Timer? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_goods_details
    }

    /**
     * 500 毫秒内的重复点击被忽略（Checkable 视图除外）
     */
    private fun View.setSingleClickListener(listener: View.OnClickListener) {
        setOnClickListener { view ->
            val currentTimeMillis = System.currentTimeMillis()
            // Checkable views bypass the window so that every toggle tap is delivered.
            if (currentTimeMillis - getLastClickTime() > 500L || this is Checkable) {
                setLastClickTime(currentTimeMillis)
                listener.onClick(view)
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        goodsDetailsFinish.setSingleClickListener(View.OnClickListener {
            finish()
        })
    }

    override fun initData(savedInstanceState: Bundle?) {
        // When no saved state exists, goods_id keeps its default of 0.
        savedInstanceState?.let {
            goods_id = savedInstanceState.getInt("goods_id", 0)
        }
        // Runs whether or not a saved id was found.
        getGoodsDetail()

    }

    override fun addListener() {
        goodsDetailsCart.setSingleClickListener(View.OnClickListener {
            startActivity(CartActivity::class.java)
        })
        goodsDetailsCollect.setSingleClickListener(View.OnClickListener {
            // Ignored until details have loaded. Only collect values 1 and 0 trigger a request;
            // any other value does nothing.
            goodsDetails?.let {
                if (it.collect == 1) {
                    //已收藏
                    postCollectDelete(it.goods_id)
                } else if (it.collect == 0) {
                    //未收藏
                    postCollectAdd(it.goods_id)
                }
            }
        })
        goodsDetailsService.setSingleClickListener(View.OnClickListener {
            goodsDetails?.let {
                val bundle = Bundle()
                bundle.putInt("store_id", it.store.store_id.toInt())
                this.startActivity(ContactStoreServiceActivity::class.java, bundle)
            }
        })
        goodsDetailsSize.setSingleClickListener(View.OnClickListener {
            // Opens the spec dialog in add-to-cart mode even without a spec check, unlike
            // goodsDetailsAddCart.
            showAddCartDialogs(addCart)
        })
        storeDetailsIntoStore.setSingleClickListener(View.OnClickListener {
            goodsDetails?.let {
                val bundle = Bundle()
                bundle.putString("store_id", it.store.store_id)
                startActivity(StoreDetailsActivity::class.java, bundle)
            }
        })
        goodsDetailsAddCart.setSingleClickListener(View.OnClickListener {
            goodsDetails?.let {
                // The add-to-cart button opens the dialog only when the product has a spec, so
                // tapping it before load or on a spec-less product does nothing.
                if (it.spec != null) {
                    showAddCartDialogs(addCart)
                }
            }
        })
        goodsDetailsBuy.setSingleClickListener(View.OnClickListener {
            // Buy mode. The dialog callback sends the selection to postOrderIndex instead of the
            // cart.
            showAddCartDialogs(buy)
        })
    }

    private fun getGoodsDetail() {
        // The composed transformers unwrap the response and drive the refresh, status view and
        // progress indicator. The subscription is released when the activity is destroyed.
        RetrofitManager.getService()
            .getGoodsDetail(goods_id)
            .compose(NetTransformer())
            .compose(getRefreshTransformer())
            .compose(getStatusViewTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<GoodsDetailsBean>() {
                override fun onSuccess(`object`: GoodsDetailsBean) {
                    goodsDetails = `object`
                    setGoodsDetails()
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })

    }

    /**
     * 设置商品详情数据
     */
    fun setGoodsDetails() {
        // Does nothing until goodsDetails is set. All views below are filled from that one bean.
        goodsDetails?.let { goodsDetailsBean ->
            //设置商品图片
            goodsDetailsBean.goods_images?.let { goodsImages ->
                if (goodsImages.isNotEmpty()) {
                    goodsDetailsBannerLayout.visibility = View.VISIBLE
                    goodsDetailsBannerTv.text = "1/" +
                            goodsDetailsBean.goods_images.size
                }
            }
            val adapter = GoodsDetailsBannerAdapter(mContext, goodsDetailsBean.goods_images)
            // Unchecked cast so the adapter's String items type the banner.
            val banner = goodsDetailsBanner as Banner<String, GoodsDetailsBannerAdapter>
            banner.addBannerLifecycleObserver(this)
            banner.setAdapter(adapter)
            banner.setOnBannerListener { data, position ->
                if (CheckDoubleUtils.isClickAllowed())
                    AppCommon.setImagePreview(mContext, goodsDetailsBean.goods_images, position)
            }
            banner.addOnPageChangeListener(object : OnPageChangeListener {
                override fun onPageSelected(position: Int) {
                    // Positions are zero-based, so selecting position 2 of 5 images shows "3/5".
                    goodsDetailsBannerTv.text = (position + 1).toString() + "/" +
                            goodsDetailsBean.goods_images.size
                }

                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {

                }

            })
            // With stock 0, both purchase buttons are greyed out and disabled. Any other stock
            // value restores their colours and enables them, so a refreshed bean can switch the
            // state either way.
            if (goodsDetailsBean.stock == 0) { //没货
                goodsDetailsAddCart.setBackgroundColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.color_99
                    )
                )
                goodsDetailsAddCart.isEnabled = false
                goodsDetailsBuy.setBackgroundColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.color_99
                    )
                )
                goodsDetailsBuy.isEnabled = false
            } else {
                goodsDetailsAddCart.setBackgroundColor(Color.parseColor("#483F41"))
                goodsDetailsAddCart.isEnabled = true
                goodsDetailsBuy.setBackgroundColor(Color.parseColor("#FE716F"))
                goodsDetailsBuy.isEnabled = true
            }
            // Only the saved-to-favourites state sets an icon here. Otherwise the layout's icon is
            // kept.
            if (goodsDetailsBean.collect == 1) {
                goodsDetailsCollectIv.setImageResource(R.drawable.home_icon_20)
            }
            //设置商品基本信息
            goodsDetailsPrice.text = goodsDetailsBean.price
            // Plain concatenation: sale 12 and unit "件" give "已售出12件".
            goodsDetailsSoldOut.text = "已售出" +
                    goodsDetailsBean.sale + goodsDetailsBean.unit
            goodsDetailsName.text = goodsDetailsBean.goods_name
            goodsDetailsFreight.text = goodsDetailsBean.shipping
            //设置商品店铺
            GlideUtil.load(mContext, goodsDetailsBean.store.logo, storeDetailsPortrait)
            storeDetailsName.text = goodsDetailsBean.store.store_name
            storeDetailsCounts.text = "店铺共" + goodsDetailsBean.store.goods + "个商品"
            //加载商品详情
            goodsDetailsWebView.loadDataWithBaseURL(
                null,
                getHtmlData(goodsDetailsBean.description),
                "text/html",
                "UTF-8",
                null
            )
        }
    }

    /**
     * 加入购物车弹窗
     */
    fun showAddCartDialogs(add: Int) {
        // Does nothing before details load. The dialog is capped at screen height minus 100 dp,
        // closes on outside touch or back, and is destroyed on dismiss.
        goodsDetails?.let { it ->
            XPopup.Builder(mContext)
                .enableDrag(false)
                .maxHeight(ScreenUtils.getScreenHeight() - SizeUtils.dp2px(100f))
                .dismissOnTouchOutside(true)
                .dismissOnBackPressed(true)
                .isDestroyOnDismiss(true)
                .asCustom(
                    AddCartDialog(
                        mContext,
                        it,
                        object : CallBackListener {
                            override fun onListener(`object`: Any) {
                                // Callback objects of any other type are ignored.
                                if (`object` is OrderSubmitBean) {
                                    orderSubmitBean = `object`
                                    // Shows the chosen spec name on the size row.
                                    goodsDetailsSize.text = "已选 " + orderSubmitBean?.name
                                    // Compares against the activity's addCart field; the `add`
                                    // parameter carries the mode.
                                    if (add == addCart) {
                                        val addCartValueBeans =
                                            arrayListOf<AddCartValueBean>().apply {
                                                // Inside apply this add(...) is the list's add
                                                // method, not the Int parameter of the same name. It
                                                // builds a one-element list of goods_id, quantity
                                                // and spec key, serialized to JSON for
                                                // postCartBatchAdd.
                                                add(
                                                    AddCartValueBean(
                                                        goods_id,
                                                        orderSubmitBean?.quantity!!,
                                                        orderSubmitBean!!.key
                                                    )
                                                )
                                            }
                                        val goods = GsonUtils.toJson(addCartValueBeans)
                                        postCartBatchAdd(goods)
                                    } else {
                                        // Copies the selection into the bean, which is later
                                        // passed to the confirm screen as "goodsDetails".
                                        goodsDetails?.orderSubmit = orderSubmitBean!!
                                        postOrderIndex()
                                    }
                                }
                            }
                        }
                    )
                ).show()
        }
    }

    //收藏
    fun postCollectAdd(goods_id: String) {
        RetrofitManager.getService()
            .postCollectAdd(goods_id)
            .compose(NetTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<String>() {
                // The icon and the local flag are updated from the response, not before the
                // request. RefreshInfoEvent lets other subscribers reload their data.
                override fun onSuccess(`object`: String) {
                    goodsDetailsCollectIv.setImageResource(R.drawable.home_icon_20)
                    goodsDetails?.collect = 1
                    EventBus.getDefault().post(RefreshInfoEvent())
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    //取消收藏
    fun postCollectDelete(goods_id: String) {
        RetrofitManager.getService()
            .postCollectDelete(goods_id)
            .compose(NetTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<String>() {
                // Mirrors postCollectAdd: it resets the icon and flag to "not saved" only after
                // the server accepts the removal.
                override fun onSuccess(`object`: String) {
                    goodsDetailsCollectIv.setImageResource(R.drawable.home_icon_19)
                    goodsDetails?.collect = 0
                    EventBus.getDefault().post(RefreshInfoEvent())
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
    }


    //加入购物车
    private fun postCartBatchAdd(goods: String) {
        RetrofitManager.getService()
            .postCartBatchAdd(goods)
            .compose(NetTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<String>() {
                override fun onSuccess(`object`: String) {
                    // Subscribers are told the cart changed before the success popup appears.
                    EventBus.getDefault().post(AddCartSuccessEvent())
                    showAddCartSuccessDialogs()
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }

            })
    }

    //立即购买
    private fun postOrderIndex() {
        // Request body for the order preview. quantity and spec are null if no selection has been
        // made. type is fixed at 1.
        var map = HashMap<String, Any?>()
        map["quantity"] = orderSubmitBean?.quantity
        map["goods_id"] = goods_id
        map["spec"] = orderSubmitBean?.key
        map["type"] = 1
        RetrofitManager.getService()
            .postOrderIndex(map)
            .compose(NetTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<OrderIndexBean>() {
                override fun onSuccess(`object`: OrderIndexBean) {
                    val bundle = Bundle()
                    // The preview and the product bean travel together with confirmType 1.
                    // requestCode1024 ties the result back to onActivityResult.
                    bundle.putSerializable("orderIndex", `object`)
                    bundle.putSerializable("goodsDetails", goodsDetails)
                    bundle.putInt("confirmType", 1)
                    startActivityForResult(
                        ConfirmOrderActivity::class.java,
                        bundle,
                        requestCode1024
                    )
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }

            })

    }

    /**
     * 加入购物车成功弹窗
     */
    private fun showAddCartSuccessDialogs() {
        // The user cannot close this popup by touch or back, so the timer below is its only way
        // out.
        val basePopupView = XPopup.Builder(mContext)
            .dismissOnTouchOutside(false)
            .dismissOnBackPressed(false)
            .isDestroyOnDismiss(true)
            .asCustom(OperationSuccessDialog(mContext))
            .show()
        // An earlier Timer is cancelled before the field takes the new one, which onDestroy cancels.
        timer?.cancel()
        timer = Timer()
        // TimerTask runs on the Timer's own thread after 1200 ms.
        timer?.schedule(
            object : TimerTask() {
                override fun run() {
                    // The dismissal is switched to the main thread because the popup is a view.
                    // The scope is created per call and is not tied to the activity's lifecycle.
                    CoroutineScope(Dispatchers.Main).launch {
                        basePopupView.dismiss()
                    }
                }
            }, 1200
        )
    }

    /**
     * Adds a viewport that fits the device width and disables zoom, and a style that limits images
     * to 100% width so large pictures scale down instead of overflowing.
     */
    private fun getHtmlData(bodyHTML: String): String {
        val head =
            "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width:100% !important; width:auto; height:auto;}</style></head>"
        return "<html>$head<body style:'height:auto;max-width: 100%; width:auto;'>$bodyHTML</body></html>"
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels a pending popup dismissal so it does not fire after the activity is gone.
        timer?.cancel()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored, and the product screen stays open.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            // A successful return from the confirm-order screen also closes this product screen.
            // Other request codes are ignored.
            requestCode1024 -> {
                finish()
            }
        }
    }
}
