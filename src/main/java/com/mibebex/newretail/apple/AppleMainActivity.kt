/*
 * Apple-growing home screen that loads the farm summary into three text views and offers sign-in,
 * lottery, details and gifting entries, each guarded by singleClick. Gifting runs as a chain: the
 * DonationAppleDialog callback stores the chosen CourierNoBean, then getHasPasswd asks the server
 * whether a payment password exists and hands off to AppCommon. When showPayPassWord receives a
 * password and a recipient is stored, it sends the number, mobile and password to
 * postFarmTransfer. A successful transfer posts RefreshInfoEvent and reloads the summary. A
 * PaymentNotEvent triggers AppCommon's password-error handling.
 */
package com.mibebex.newretail.apple

import android.os.Bundle
import android.view.View
import android.widget.Checkable

import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.BaseActivity
import com.gartetix.lib_base.bean.CourierNoBean
import com.gartetix.lib_base.bean.FarmIndexBean
import com.gartetix.lib_base.callback.CallBackListener
import com.gartetix.lib_base.event.PaymentNotEvent
import com.gartetix.lib_base.event.RefreshInfoEvent
import com.gartetix.lib_base.net.RetrofitManager
import com.gartetix.lib_base.rx.RxSubscribe
import com.gartetix.lib_base.rx.transformer.NetTransformer
import com.gartetix.lib_base.utils.getLastClickTime
import com.gartetix.lib_base.utils.setLastClickTime
import com.mibebex.newretail.AppCommon
import com.mibebex.newretail.R
import com.mibebex.newretail.apple.dialog.DonationAppleDialog
import com.mibebex.newretail.home.SignActivity
import com.lxj.xpopup.XPopup

import kotlinx.android.synthetic.main.activity_apple_main.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

//防止重复点击，Checkable 控件不受时间间隔限制
private inline fun <T : View> T.singleClick(time: Long = 500, crossinline block: (T) -> Unit) {
    setOnClickListener {
        val currentTimeMillis = System.currentTimeMillis()
        // The current time is compared with the time returned by getLastClickTime against the time
        // limit, which defaults to 500 ms. For example, with clicks at 1000 and 1300 ms the second
        // is dropped, because 300 is not greater than 500. Checkable views pass every time. A
        // click that passes records its time with setLastClickTime before running block.
        if (currentTimeMillis - getLastClickTime() > time || this is Checkable) {
            setLastClickTime(currentTimeMillis)
            block(this)
        }
    }
}

/**
 * 种苹果首页
 */
class AppleMainActivity : BaseActivity(){

    /**
     * Recipient chosen in the donation dialog. It is null until that callback fires, and until
     * then showPayPassWord sends no transfer.
     */
    private var courierNoBean:CourierNoBean?=null
    override fun getLayoutId(): Int {
        return R.layout.activity_apple_main
    }

    override fun fitsSystemWindows(): Boolean {
        return super.fitsSystemWindows()
    }

    /**
     * Returns true so the base class can register this activity with EventBus, which
     * onPaymentNotEvent needs in order to be called.
     */
    override fun useEventBus(): Boolean = true

    override fun getColorTheme(): Int {
        return R.color.tou_ming
    }

    override fun keyboardEnable(): Boolean {
        return false
    }

    override fun initView(savedInstanceState: Bundle?) {
        appleMainFinish.singleClick {
            finish()
        }
    }

    override fun initData(bundle: Bundle?) {
        custom_view.setModelList()
        postFarmIndex()
    }

    override fun addListener() {
        qiandao.singleClick {
            startActivity(SignActivity::class.java)
        }

        lotteryIv.singleClick {
            startActivity(LotteryActivity::class.java)
        }
        donationIv.singleClick {
            //赠送苹果
            showDonationApple()
        }
        appleDetailIv.singleClick {
            //苹果明细
            startActivity(AppleDetailsActivity::class.java)
        }
    }

    override fun showPayPassWord(passWord: String) {
        super.showPayPassWord(passWord)
        // The base handling runs first. The transfer is sent only when a recipient was picked, and
        // the bean's name goes under the mobile key.
        if (courierNoBean!=null) {
            //转赠苹果
            val param = HashMap<String,Any?>()
            param["number"] = courierNoBean?.number
            param["mobile"] = courierNoBean?.name
            param["passwd"] = passWord
            postFarmTransfer(param)
        }
    }

    //获取种苹果首页信息
    private fun postFarmIndex(){
        RetrofitManager
            .service.postFarmIndex()
            .compose(NetTransformer())
            .compose(getProgressTransformer())
            .compose(this.bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<FarmIndexBean>(){
                // The summary strings from the server are shown as they are, with no formatting.
                override fun onSuccess(result: FarmIndexBean) {
                    applesNumber.text = result.fruit_number
                    applesTotalNumber.text = result.total_fruit_number
                    appleMainRatioTv.text = result.notice
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    /**
     * Delivered on the main thread because AppCommon shows UI for the password error.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPaymentNotEvent(event: PaymentNotEvent) {
        AppCommon.inputPayPasswordError(this)
    }

    private fun getHasPasswd(){
        RetrofitManager
            .service.getHasPasswd()
            .compose(NetTransformer())
            .compose(getProgressTransformer())
            .compose(this.bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<String>(){
                override fun onSuccess(result: String) {
                    // The server answers with a string: "0" means no payment password is set, so
                    // the user is prompted to set one, and "1" opens password entry. Any other
                    // value does nothing.
                    when (result) {
                        "0" -> {
                            AppCommon.noSetPayPassword(this@AppleMainActivity)
                        }
                        "1" -> {
                            AppCommon.showPayPassWord(this@AppleMainActivity)
                        }
                    }
                }
                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
    }


    //显示赠送苹果弹窗
    internal fun showDonationApple() {
        // dismissOnTouchOutside and dismissOnBackPressed let the user close the dialog without
        // choosing. Because of isDestroyOnDismiss, each call builds a fresh DonationAppleDialog.
        val pop = XPopup.Builder(mContext)
            .dismissOnTouchOutside(true)
            .dismissOnBackPressed(true)
            .isDestroyOnDismiss(true)
            .asCustom(DonationAppleDialog(mContext, object : CallBackListener {
                override fun onListener(result: Any) {
                    // Only a CourierNoBean result starts the password check, and any other result
                    // type is ignored.
                    if (result is CourierNoBean) {
                        this@AppleMainActivity.courierNoBean = result
                        //获取 是否设置了交易密码 0没设置，1设置了
                        getHasPasswd()
                    }
                }
            }))

        pop.show()
    }

    //转赠苹果
    private fun postFarmTransfer(param:HashMap<String,Any?>){
        RetrofitManager
            .service.postFarmTransfer(param)
            .compose(NetTransformer())
            .compose(getProgressTransformer())
            .compose(this.bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<String>(){
                override fun onSuccess(result: String) {
                    ToastUtils.showShort("转赠成功")
                    //更新视图上的信息
                    EventBus.getDefault().post(RefreshInfoEvent())
                    postFarmIndex()
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
    }

}
