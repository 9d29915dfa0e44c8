/*
 * Shows a bottom popup where the user picks one of three payment options and confirms. Tapping a
 * check icon stores its key in payType and redraws all three icons. Tapping the confirm layout
 * passes the current payType to callBackListener and then closes the popup.
 */
package com.mibebex.newretail.order.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.widget.ImageView
import com.gartetix.lib_base.callback.CallBackListener
import com.gartetix.lib_base.utils.singleClick
import com.mibebex.newretail.R
import com.lihang.ShadowLayout
import com.lxj.xpopup.core.BottomPopupView

@SuppressLint("ViewConstructor")
class PayOrderDialog(context: Context,var callBackListener: CallBackListener) :
    BottomPopupView(context) {
    /**
     * Starts as "balance", so confirming without tapping any option reports the balance key.
     */
    var payType = "balance"
    override fun getImplLayoutId(): Int {
        return R.layout.z_dialog_pay_order
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(R.id.payOrderFinish).singleClick {
            dismiss()
        }
        // The callback fires before dismiss, so the listener receives payType while the popup is
        // still open.
        findViewById<ShadowLayout>(R.id.payOrderDialogLayout).singleClick {
            callBackListener.onListener(payType)
            dismiss()
        }
        // Runs after super.onCreate, once the layout from getImplLayoutId is inflated, so the
        // findViewById lookups can find the icons.
        switchPayType()
    }

    private fun switchPayType() {
        //余额
        findViewById<ImageView>(R.id.payOrderBalancePayCheck).singleClick {
            payType="balance"
            // Each branch sets all three icons, not only the tapped one, so exactly one shows
            // public_pitch whatever was chosen before.
            findViewById<ImageView>(R.id.payOrderBalancePayCheck).setImageResource(R.drawable.public_pitch)
            findViewById<ImageView>(R.id.payOrderWechatPayCheck).setImageResource(R.drawable.public_pitchno)
            findViewById<ImageView>(R.id.payOrderAliPayCheck).setImageResource(R.drawable.public_pitchno)
        }
        //微信
        findViewById<ImageView>(R.id.payOrderWechatPayCheck).singleClick {
            payType="wechat"
            findViewById<ImageView>(R.id.payOrderBalancePayCheck).setImageResource(R.drawable.public_pitchno)
            findViewById<ImageView>(R.id.payOrderWechatPayCheck).setImageResource(R.drawable.public_pitch)
            findViewById<ImageView>(R.id.payOrderAliPayCheck).setImageResource(R.drawable.public_pitchno)
        }
        //支付宝
        findViewById<ImageView>(R.id.payOrderAliPayCheck).singleClick {
            payType="alipay"
            findViewById<ImageView>(R.id.payOrderBalancePayCheck).setImageResource(R.drawable.public_pitchno)
            findViewById<ImageView>(R.id.payOrderWechatPayCheck).setImageResource(R.drawable.public_pitchno)
            findViewById<ImageView>(R.id.payOrderAliPayCheck).setImageResource(R.drawable.public_pitch)
        }
    }

}
