/*
 * Shows a store's contact details and lets the user leave it a message. initData loads the contact
 * info through getStoreCustomer. On success, that call fills the phone, WeChat and image views and
 * only then wires the copy and call buttons. addListener wires the submit button, which sends
 * store_id and the typed text through postLeaving and closes the screen on success. Every click
 * handler here goes through throttleClick.
 */
package com.mibebex.newretail.mine.activity

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.Checkable
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.PhoneUtils
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.BaseActivity
import com.gartetix.lib_base.base.Common
import com.gartetix.lib_base.bean.IndexCustomerBean
import com.gartetix.lib_base.net.RetrofitManager
import com.gartetix.lib_base.rx.RxSubscribe
import com.gartetix.lib_base.rx.transformer.NetTransformer
import com.gartetix.lib_base.utils.GlideUtil
import com.gartetix.lib_base.utils.lastClickTime
import com.gartetix.lib_base.utils.permissions.InlineRequestPermissionException
import com.gartetix.lib_base.utils.permissions.requestPermissionsForResult
import com.gartetix.lib_base.view.TitleView
import com.mibebex.newretail.R
import com.lihang.ShadowLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 联系客服
 */
class ContactStoreServiceActivity : BaseActivity(){
    override fun getLayoutId(): Int {
        return R.layout.activity_contact_store_service
    }

    /**
     * Read by both the contact request and the message body; it stays 0 unless initData restores
     * it from a bundle.
     */
    var store_id=0
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TitleView>(R.id.rxTitle).setTitle("联系客服")

    }

    override fun initData(savedInstanceState: Bundle?) {
        // store_id and the contact load come only from the saved-state bundle. With a null bundle
        // no request is made and store_id keeps 0; getInt also gives 0 when the key is absent.
        if (savedInstanceState != null) {
            store_id =savedInstanceState.getInt("store_id", 0)
            getStoreCustomer(store_id)
        }
    }

    override fun addListener() {
        findViewById<ShadowLayout>(R.id.contactServiceSumbit).throttleClick {
            val content=findViewById<EditText>(R.id.storeMag).text.toString()
            // Only a truly empty string is rejected; text of only spaces is not empty, so it is
            // sent.
            if (content.isEmpty()){ToastUtils.showShort("请输入留言的内容");return@throttleClick}
            val body= hashMapOf<String,Any>()
            body["store_id"]=store_id
            body["content"]=content
            postLeaving(body)
        }
    }

    private fun getStoreCustomer(storeId: Int) {
        // Both requests compose the same three transformers in the same order before subscribing.
        RetrofitManager.service.getStoreCustomer(storeId)
            .compose(NetTransformer())
            .compose( getProgressTransformer() )
            .compose( bindUntilOnDestroyEvent() )
            .subscribe(object : RxSubscribe<IndexCustomerBean>() {
                override fun onSuccess(result: IndexCustomerBean) {
                    findViewById<TextView>(R.id.contacts1Tv).text=result.mobile
                    findViewById<TextView>(R.id.contacts2Tv).text=result.wechat
                    GlideUtil.load(mContext,result.images,findViewById<ImageView>(R.id.contactsIv))
                    // The copy and call listeners are attached inside onSuccess, so until a load
                    // succeeds these two buttons get no listener from this class.
                    findViewById<ShadowLayout>(R.id.contactServiceCopy).throttleClick {
                        // Copies whatever contacts2Tv currently shows, which is the wechat value
                        // set just above.
                        ClipboardUtils.copyText("Label",findViewById<TextView>(R.id.contacts2Tv).text)
                        ToastUtils.showShort("复制成功")
                    }
                    findViewById<ShadowLayout>(R.id.contactServiceCall).throttleClick {
                        //协程方式
                        CoroutineScope(Dispatchers.Main).launch {
                            try {
                                requestPermissionsForResult(*Common.permissionsCallPhone)
                                // The permission is checked again after the request, and the call
                                // is skipped silently if it is still not granted.
                                if (ActivityCompat.checkSelfPermission(
                                        this@ContactStoreServiceActivity,
                                        Manifest.permission.CALL_PHONE
                                    ) != PackageManager.PERMISSION_GRANTED
                                ) {
                                    return@launch
                                }
                                // Dials the text shown in contacts1Tv, which is the mobile value
                                // from the result.
                                PhoneUtils.call(findViewById<TextView>(R.id.contacts1Tv).text.toString())
                            } catch (e: InlineRequestPermissionException) {
                                // This exception path only shows a toast asking for the call
                                // permission; no call is made.
                                ToastUtils.showShort("请同意拨打电话权限")
                            }
                        }
                    }
                }
                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    fun postLeaving(body: HashMap<String,Any>){
        RetrofitManager.service.postLeaving(body)
            .compose(NetTransformer())
            .compose( getProgressTransformer() )
            .compose( bindUntilOnDestroyEvent() )
            .subscribe(object : RxSubscribe<String>() {
                override fun onSuccess(result: String) {
                    ToastUtils.showShort("提交成功")
                    // The screen closes only on success; on failure the toast shows and the typed
                    // message stays for another try.
                    finish()
                }
                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })

    }


}

/**
 * 防重复点击：距上次点击超过 [time] 毫秒才响应，Checkable 控件不受限制
 */
private inline fun <T : View> T.throttleClick(time: Long = 500, crossinline block: (T) -> Unit) {
    setOnClickListener {
        val currentTimeMillis = System.currentTimeMillis()
        // lastClickTime is kept in this view's tags, so the 500 ms window covers each view on
        // its own. With clicks at 1000 and 1400 ms, the
        // second is dropped (400 ≤ 500), while one at 1600 ms runs. Checkable views skip the
        // check.
        if (currentTimeMillis - lastClickTime > time || this is Checkable) {
            // The time is stored only when block runs, so dropped clicks do not push the window
            // forward.
            lastClickTime = currentTimeMillis
            block(this)
        }
    }
}
