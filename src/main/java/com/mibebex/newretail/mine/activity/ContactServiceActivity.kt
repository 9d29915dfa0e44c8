/*
 * Shows customer-service contact details fetched from the server and offers copy, call and
 * save-image actions on them. initData starts a single request. Only its success handler fills the
 * phone text, the WeChat text and the image, and only then attaches the three click listeners. No
 * listeners are set in this code before the data arrives. Each action reads back from the views
 * rather than the bean: copy reads contacts2Tv, call reads contacts1Tv, and save renders
 * contactsIv. A failed load only shows a toast.
 */
package com.mibebex.newretail.mine.activity

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.PhoneUtils
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.BaseActivity
import com.gartetix.lib_base.base.Common
import com.gartetix.lib_base.bean.IndexCustomerBean
import com.gartetix.lib_base.net.RetrofitManager
import com.gartetix.lib_base.rx.RxSubscribe
import com.gartetix.lib_base.rx.transformer.NetTransformer
import com.gartetix.lib_base.utils.GlideUtil
import com.gartetix.lib_base.utils.permissions.InlineRequestPermissionException
import com.gartetix.lib_base.utils.permissions.requestPermissionsForResult
import com.gartetix.lib_base.utils.singleClick
import com.gartetix.lib_base.view.TitleView
import com.mibebex.newretail.R
import com.lihang.ShadowLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ContactServiceActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_contact_service

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TitleView>(R.id.rxTitle).setTitle("联系客服")

    }

    override fun initData(savedInstanceState: Bundle?) {
        getIndexCustomer()


    }

    /**
     * 获得 在线客服信息
     *
     */
    private fun getIndexCustomer() {
        RetrofitManager.getService().getIndexCustomer()
            .compose(NetTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<IndexCustomerBean>() {
                override fun onSuccess(bean: IndexCustomerBean) {
                    // wechat mobile
                    findViewById<TextView>(R.id.contacts1Tv).setText(bean.mobile)
                    // The mobile number goes to contacts1Tv and the WeChat id goes to contacts2Tv;
                    // the call and copy actions below depend on this pairing.
                    findViewById<TextView>(R.id.contacts2Tv).setText(bean.wechat)
                    // Saving renders whatever this view currently shows, so tapping save before
                    // the image appears captures the view's current content.
                    GlideUtil.load(getMContext(), bean.images, findViewById<ImageView>(R.id.contactsIv))

                    // Copies the WeChat text exactly as displayed, under the clip label "Label".
                    findViewById<ShadowLayout>(R.id.contactServiceCopy).singleClick {
                        ClipboardUtils.copyText(
                            "Label"
                            , findViewById<TextView>(R.id.contacts2Tv).text

                        );
                        ToastUtils.showShort("复制成功");

                    }
                    //联系客服
                    findViewById<ShadowLayout>(R.id.contactServiceCall).singleClick {

                        // requestPermissionsForResult suspends, so it runs in a coroutine on the
                        // main dispatcher, which keeps the later view reads on the UI thread.
                        CoroutineScope(Dispatchers.Main).launch {
                            try {
                                requestPermissionsForResult(
                                    this@ContactServiceActivity, *Common.permissionsCallPhone
                                )
                                // The permission is checked again after the request returns. If
                                // CALL_PHONE is still not granted, the call is skipped silently; a
                                // denial reported through the exception shows a toast instead.
                                if (ActivityCompat.checkSelfPermission(
                                        this@ContactServiceActivity, Manifest.permission.CALL_PHONE
                                    ) != PackageManager.PERMISSION_GRANTED
                                ) {

                                    return@launch
                                }
                                // Dials the number in contacts1Tv, which onSuccess filled from
                                // bean.mobile.
                                PhoneUtils.call(findViewById<TextView>(R.id.contacts1Tv).text.toString())

                            } catch (e: InlineRequestPermissionException) {
                                //This closure will be called if the specified permissions were denied.
                                ToastUtils.showShort("请同意拨打电话权限")
                            }
                        }


                    }
                    //保存图片
                    findViewById<ShadowLayout>(R.id.contactServiceSave).singleClick {
                        // The bitmap comes from the view's drawn content, not the image URL, and
                        // is saved as JPEG at quality 80; a null return from save2Album is
                        // reported as a failure.
                        val bitmap = ImageUtils.view2Bitmap(findViewById<ImageView>(R.id.contactsIv))

                        val save = ImageUtils.save2Album(bitmap, Bitmap.CompressFormat.JPEG, 80);
                        if (save != null)
                            ToastUtils.showShort("保存成功")
                        else ToastUtils.showShort("保存失败");

                    }

                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)

                }

            })
    }


}
