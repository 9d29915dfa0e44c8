/*
 * Shows and edits the user's profile: avatar, nickname and phone. initData fills the fields from
 * the bundle's "logo" and "name" entries and from Common.phone. Tapping the avatar opens a single
 * album-or-camera pick whose uploaded image is shown and sent as a "logo" update, while the save
 * button sends the trimmed nickname. Both paths go through postCenterIndex, which on success
 * toasts, posts RefreshInfoEvent on EventBus and can close the screen.
 */
package com.mibebex.newretail.mine.activity

import android.os.Bundle
import android.view.View
import android.widget.Checkable
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.BaseActivity
import com.gartetix.lib_base.base.Common
import com.gartetix.lib_base.bean.UploadImageBean
import com.gartetix.lib_base.callback.CallBackListener
import com.gartetix.lib_base.event.RefreshInfoEvent
import com.gartetix.lib_base.net.RetrofitManager
import com.gartetix.lib_base.rx.RxSubscribe
import com.gartetix.lib_base.rx.transformer.NetTransformer
import com.gartetix.lib_base.utils.GlideUtil
import com.gartetix.lib_base.utils.lastClickTime
import com.mibebex.newretail.AppCommon
import com.mibebex.newretail.R
import kotlinx.android.synthetic.main.activity_personal.*
import org.greenrobot.eventbus.EventBus

class PersonalActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_personal

    override fun keyboardEnable(): Boolean = false

    override fun initView(savedInstanceState: Bundle?) {
        rxTitle.setTitle("个人信息")
    }

    override fun initData(bundle: Bundle?) {
        if (bundle != null) {
            val logo = bundle.getString("logo", "")
            val name = bundle.getString("name", "")
            if (!logo.isNullOrEmpty()) {
                GlideUtil.load(mContext, logo, personalProfile)
            }
            personalName.setText(name)
            // Puts the cursor after the last character of the prefilled nickname.
            personalName.setSelection(name.length)
        }
        // The phone is shown even when no bundle was passed.
        personalPhone.text = Common.phone
    }

    override fun addListener() {
        // Clicks within 500 ms of the previous one are ignored, except on checkable views
        val profileView: View = personalProfile
        profileView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - profileView.lastClickTime > 500L || profileView is Checkable) {
                profileView.lastClickTime = currentTimeMillis
                getMultipleChoice()
            }
        }
        val saveView: View = saveBtn
        saveView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - saveView.lastClickTime > 500L || saveView is Checkable) {
                saveView.lastClickTime = currentTimeMillis
                // An empty or all-space name is still sent, as "".
                val nick_name = personalName.text.trim().toString()
                postCenterIndex("nickname", nick_name, true)
            }
        }
    }

    /**
     * The payload keys the value by its own type, so ("nickname", "Ann") becomes {type=nickname,
     * nickname=Ann}. Only the save button passes isFinish = true, so an avatar change leaves the
     * screen open.
     */
    fun postCenterIndex(type: String, value: String, isFinish: Boolean = false) {
        val map = mutableMapOf<String, Any>()
        map["type"] = type
        map[type] = value
        RetrofitManager.service.postCenterIndex(map)
            .compose(NetTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<String>() {
                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }

                override fun onSuccess(result: String) {
                    ToastUtils.showShort("修改成功")
                    EventBus.getDefault().post(RefreshInfoEvent())
                    // The screen closes only after the server succeeds; on failure it stays open
                    // with the error toast.
                    if (isFinish) {
                        finish()
                    }
                }
            })
    }

    fun getMultipleChoice() {
        AppCommon.albumOrPhotosSingle(this, "logo", object : CallBackListener {
            override fun onListener(result: Any) {
                // Any other result type is ignored.
                if (result is UploadImageBean) {
                    GlideUtil.load(mContext, result.file_path, personalProfile)
                    // The preview loads file_path, but the server receives source_path.
                    postCenterIndex("logo", result.source_path)
                }
            }
        })
    }
}
