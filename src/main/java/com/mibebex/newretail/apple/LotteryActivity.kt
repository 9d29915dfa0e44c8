/*
 * Shows a lucky-draw prize page. On load it fetches the draw index, fills in the goods image and
 * text, and picks which of two layouts to show by comparing the expiry time with the current time.
 * While time remains, a shared countdown manager ticks the time left. Tapping the join layout
 * opens the delivery-address screen for a result. The returned address, together with the stored
 * goods_id, is posted to join the draw, and on success a dialog shows the returned code and the
 * index is fetched again. Each request is composed with NetTransformer, getProgressTransformer and
 * bindUntilOnDestroyEvent.
 */
package com.mibebex.newretail.apple

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.BaseActivity
import com.gartetix.lib_base.bean.AddressIndexBean
import com.gartetix.lib_base.bean.LuckDrawBean
import com.gartetix.lib_base.bean.LuckDrawSuccessBean
import com.gartetix.lib_base.bean.LuckdrawJoinBean
import com.gartetix.lib_base.callback.CallBackListener
import com.gartetix.lib_base.net.RetrofitManager
import com.gartetix.lib_base.rx.RxSubscribe
import com.gartetix.lib_base.rx.transformer.NetTransformer
import com.gartetix.lib_base.utils.GetCodeCountDownManager
import com.gartetix.lib_base.utils.GlideUtil
import com.gartetix.lib_base.utils.NumberFormatUtils
import com.gartetix.lib_base.utils.lastClickTime
import com.mibebex.newretail.R
import com.mibebex.newretail.apple.dialog.LuckdrawJoinDialog
import com.mibebex.newretail.apple.dialog.LuckdrawJoinSuccessDialog
import com.mibebex.newretail.mine.activity.DeliveryAddressActivity
import com.lihang.ShadowLayout
import com.lxj.xpopup.XPopup
import com.makeramen.roundedimageview.RoundedImageView

/**
 * @Desc: 幸运抽奖
 */

class LotteryActivity : BaseActivity() {
    override fun getColorTheme() = R.color.tou_ming

    override fun getLayoutId() = R.layout.activity_lottery

    override fun fitsSystemWindows(): Boolean {
        return super.fitsSystemWindows()
    }

    override fun initView(savedInstanceState: Bundle?) {
        val finishView = findViewById<ImageView>(R.id.appleLotteryFinish)
        // ignore repeated clicks within 500 ms
        finishView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // Each view keeps its own lastClickTime, so the 500 ms gap applies per button. An
            // ImageView does not implement Checkable, so here only the time gap lets a tap
            // through.
            if (currentTimeMillis - finishView.lastClickTime > 500L || finishView is Checkable) {
                finishView.lastClickTime = currentTimeMillis
                finish()
            }
        }
        // getCodeCountDown uses this same getInstance() singleton, so the countdown it starts is
        // the one tied to this activity's lifecycle.
        lifecycle.addObserver(GetCodeCountDownManager.getInstance())
    }

    override fun initData(bundle: Bundle?) {
        // The index is fetched here once, and again after every successful join in
        // postLuckdrawIndex's caller postLuckdrawJoin.
        postLuckdrawIndex()
    }

    override fun addListener() {
        val drawRecord = findViewById<ShadowLayout>(R.id.drawRecord)
        // ignore repeated clicks within 500 ms
        drawRecord.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - drawRecord.lastClickTime > 500L || drawRecord is Checkable) {
                drawRecord.lastClickTime = currentTimeMillis
                startActivity(LotteryDetailsActivity::class.java)
            }
        }
        val lotteryAppleLayout = findViewById<ShadowLayout>(R.id.lotteryAppleLayout)
        lotteryAppleLayout.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - lotteryAppleLayout.lastClickTime > 500L || lotteryAppleLayout is Checkable) {
                lotteryAppleLayout.lastClickTime = currentTimeMillis
                // luckDrawBean stays null until the index request succeeds, so taps before then do
                // nothing; this keeps goods_id available when the address result returns.
                if (luckDrawBean != null) {
                    val bundle = Bundle()
                    bundle.putString("confirmOrder", "confirmOrder")
                    // The chosen address comes back through onActivityResult under
                    // requestCode1024, which then posts the join request.
                    startActivityForResult(DeliveryAddressActivity::class.java, bundle, requestCode1024)
                }
            }
        }
    }

    //打开编辑地址dialog
    private fun showReceiverAddress() {
        XPopup.Builder(mContext)
            .dismissOnTouchOutside(true)
            .dismissOnBackPressed(true)
            .isDestroyOnDismiss(true)
            .asCustom(LuckdrawJoinDialog(mContext, object : CallBackListener {
                override fun onListener(result: Any) {
                    // Only a LuckdrawJoinBean result from the dialog leads to the add-address
                    // request; any other result type is ignored.
                    if (result is LuckdrawJoinBean) {
                        postAddressAdd(result)
                    }
                }
            }))
            .show()
    }

    //添加地址
    private fun postAddressAdd(result: LuckdrawJoinBean) {
        RetrofitManager.getService().postAddressAdd(
            HashMap<String, String>().apply {
                put("consignee", result.name)
                put("mobile", result.phone)
                put("area_id", result.area_id)
                put("detail", result.details)
            }
        ).compose(NetTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<String>() {
                override fun onSuccess(result: String) {
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    //商品参加抽奖
    private fun postLuckdrawJoin(params: HashMap<String, Any?>) {
        // params holds goods_id and address_id from onActivityResult. On success the returned code
        // is shown and the index is reloaded, so remaining places and the visible layout reflect
        // the join.
        RetrofitManager.getService().postLuckdrawJoin(params)
            .compose(NetTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<LuckDrawSuccessBean>() {
                override fun onSuccess(result: LuckDrawSuccessBean) {
                    showLuckdrawJoinSuccessDialog(result.code)
                    postLuckdrawIndex()
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    //参加抽奖成功
    private fun showLuckdrawJoinSuccessDialog(code: String) {
        XPopup.Builder(mContext)
            .dismissOnTouchOutside(true)
            .dismissOnBackPressed(true)
            .isDestroyOnDismiss(true)
            .asCustom(LuckdrawJoinSuccessDialog(mContext, code,object : CallBackListener {
                override fun onListener(result: Any) {
                }
            }))
            .show()
    }


    /**
     * Holds the latest index result: null until the first successful postLuckdrawIndex, then
     * replaced on each reload.
     */
    private var luckDrawBean: LuckDrawBean? = null

    //抽苹果首页
    private fun postLuckdrawIndex() {
        RetrofitManager.getService().postLuckdrawIndex()
            .compose(NetTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<LuckDrawBean>() {
                override fun onSuccess(result: LuckDrawBean) {
                    luckDrawBean = result
                    GlideUtil.load(
                        mContext,
                        result.goods_images,
                        findViewById<RoundedImageView>(R.id.lotteryGoodsIv)
                    )
                    findViewById<TextView>(R.id.lotteryGoodsName).text = result.goods_name
                    findViewById<TextView>(R.id.lotteryGoodsDesc).text = result.goods_desc
                    // total_fruit_number, not a money amount, is what the price field shows.
                    findViewById<TextView>(R.id.lotteryGoodsPrice).text = result.total_fruit_number
                    findViewById<TextView>(R.id.lotteryPlaces).text =
                        "剩余${result.surplus_number}个名额"
                    findViewById<TextView>(R.id.lotteryAppleTv).text = "${result.fruit_number}苹果抽奖"

                    // expire_time is scaled by 1000 to milliseconds before the current time is
                    // subtracted. For example, expire_time 1000000 with now at 999940000 ms leaves
                    // 60000 ms, so the join layout shows and a 60-second countdown starts.
                    val codeCountDown =
                        result.expire_time * 1000 - TimeUtils.getNowMills()

                    // Zero or negative time left means the draw has closed: the open layout shows
                    // and no countdown is started.
                    if(codeCountDown>0){
                        findViewById<ShadowLayout>(R.id.openLotteryAppleLayout).visibility =
                            View.GONE
                        findViewById<ShadowLayout>(R.id.lotteryAppleLayout).visibility =
                            View.VISIBLE
                        getCodeCountDown(codeCountDown)
                    }else{
                        findViewById<ShadowLayout>(R.id.openLotteryAppleLayout).visibility =
                            View.VISIBLE
                        findViewById<ShadowLayout>(R.id.lotteryAppleLayout).visibility =
                            View.GONE
                    }
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    //倒计时
    private fun getCodeCountDown(codeCountDown:Long) {
        GetCodeCountDownManager
            .getInstance()
            .startCountDown(codeCountDown.div(1000))
            .setCallback(object : GetCodeCountDownManager.callback {
                override fun onNext(time: Long) {
                    findViewById<TextView>(R.id.drawCountdownTime).text =
                        NumberFormatUtils.getTimeStr(time)
                }

                // When the countdown ends, the layouts switch the same way as in the expired
                // branch of postLuckdrawIndex.
                override fun onComplete() {
                    findViewById<ShadowLayout>(R.id.openLotteryAppleLayout).visibility =
                        View.VISIBLE
                    findViewById<ShadowLayout>(R.id.lotteryAppleLayout).visibility =
                        View.GONE
                }

            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are dropped before the request code is checked.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == requestCode1024 && data != null) {
            data.extras?.let {
                val serializable = it.getSerializable("address")
                // Only an AddressIndexBean stored under "address" triggers a join; goods_id is
                // read from the index result loaded earlier.
                if (serializable is AddressIndexBean) {
                    val hashMap = HashMap<String, Any?>()
                    hashMap["goods_id"] = luckDrawBean?.goods_id
                    hashMap["address_id"] = serializable.address_id
                    postLuckdrawJoin(hashMap)
                }
            }
        }
    }
}
