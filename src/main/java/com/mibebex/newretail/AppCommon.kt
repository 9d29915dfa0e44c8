/*
 * Static helpers shared by the app's screens, kept on the companion object so callers need no
 * instance. They fill a MultipleStatusView with an inflated empty-state view, mask phone numbers,
 * and open XPopup dialogs for the pay-password flow. In that flow the entered password is handed
 * to BaseActivity.showPayPassWord, and the wrong-password dialog can reopen entry or open
 * UpdatePayPasswordActivity. The image helpers request Common.permissions in a main-thread
 * coroutine, then offer camera or album through PhotoSelectUtils, and the single-image helper also
 * uploads through BaseActivity.uploadIndex. The empty-view fields and local_type are mutable state
 * shared by every caller.
 */
package com.mibebex.newretail

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cc.shinichi.library.ImagePreview
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.BaseActivity
import com.gartetix.lib_base.base.Common
import com.gartetix.lib_base.callback.CallBackDataListener
import com.gartetix.lib_base.callback.CallBackListener
import com.gartetix.lib_base.utils.permissions.InlineRequestPermissionException
import com.gartetix.lib_base.utils.permissions.requestPermissionsForResult
import com.gartetix.lib_base.utils.photoAlbumSelector.PhotoSelectUtils
import com.gartetix.lib_base.view.MultipleStatusView
import com.mibebex.newretail.mine.activity.UpdatePayPasswordActivity
import com.mibebex.newretail.passworld.ConfirmOrderPassWordDialog
import com.mibebex.newretail.passworld.NoSetPayPasswordDialog
import com.mibebex.newretail.passworld.SetPayPasswordDialog
import com.luck.picture.lib.entity.LocalMedia
import com.lxj.xpopup.XPopup
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AppCommon {

    companion object {

        /**
         * Holds the most recently inflated empty-state layout, returned by getEmptyView; because
         * it lives on the companion, every caller shares this one reference.
         */
        private var inflate: View? = null
        private var mInflater: LayoutInflater? = null
        /**
         * Child views of inflate, looked up once per inflation so getEmptyView can set the icon
         * and text before returning the view.
         */
        private var mEmptyImageView: ImageView? = null
        private var mEmptyTextView: TextView? = null

        val ADD_IMAGE = "add_image"

        /**
         * Replaces the status view's content with a freshly configured empty view, such as an icon
         * plus a "no orders" message passed as content.
         */
        fun showEmpty(
            activity: Activity,
            statusView: MultipleStatusView,
            icon: Int,
            content: String
        ) {
            // The layout is inflated with a null parent, so the root's XML layout params are
            // dropped; DEFAULT_LAYOUT_PARAMS supplies the sizing instead.
            statusView.showEmpty(getEmptyView(activity, icon, content), MultipleStatusView.DEFAULT_LAYOUT_PARAMS)
        }

        /**
         * Inflates layout_app_empty_view, sets iv as the image resource and content as the text,
         * and returns the root view; the returned view is the same object stored in inflate.
         */
        private fun getEmptyView(activity: Activity, iv: Int, content: String): View {
            // mInflater is never assigned, so the empty view is inflated on every call
            if (mInflater == null) {
                inflate = LayoutInflater.from(activity)
                    .inflate(R.layout.layout_app_empty_view, null)
                mEmptyImageView = inflate?.findViewById(R.id.layoutAppEmptyIV);
                mEmptyTextView = inflate?.findViewById(R.id.layoutAppEmptyTV);
            }
            mEmptyImageView?.setImageResource(iv)
            mEmptyTextView?.text = content
            return inflate!!;
        }

        //0531****0000
        fun hidePhoneNo(phoneNo: String): String {
            // Needs at least 7 characters, or replaceRange throws. Characters 3 to 6 become the
            // mask, so "13812345678" gives "138****5678".
            return phoneNo.replaceRange(3, 7, "****")
        }

        /**
         * Shows a plain notice ("Tip" / "This feature is under development...") and passes no
         * listeners, so neither button runs app code; the dialog is destroyed once dismissed.
         */
        fun functionDeveloped(context: Context) {
            XPopup.Builder(context)
                .isDestroyOnDismiss(true)
                .asConfirm("温馨提示", "该功能正在开发...", "取消", "确定", null, null, true)
                .show()
        }

        /**
         * Tells the user no pay password is set; the dialog's callback ignores its result and
         * opens UpdatePayPasswordActivity so one can be created.
         */
        fun noSetPayPassword(activity: BaseActivity) {
            XPopup.Builder(activity)
                .dismissOnTouchOutside(true)
                .dismissOnBackPressed(true)
                .isDestroyOnDismiss(true)
                .asCustom(
                    NoSetPayPasswordDialog(
                        activity,
                        object : CallBackListener {
                            override fun onListener(result: Any) {
                                activity.startActivity(
                                    UpdatePayPasswordActivity::class.java
                                )
                            }
                        }
                    )
                ).show();
        }

        /**
         * Touch-outside and back-press dismissal are both off, so this dialog can only close
         * through its own controls; its callback finishes the hosting activity.
         */
        fun setPayPassword(activity: BaseActivity) {
            XPopup.Builder(activity)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .isDestroyOnDismiss(true)
                .asCustom(
                    SetPayPasswordDialog(
                        activity,
                        object : CallBackListener {
                            override fun onListener(result: Any) {
                                activity.finish()
                            }
                        }
                    )
                ).show();
        }

        /**
         * Opens the password entry dialog with the keyboard raised and the dialog shifted above
         * it, so the input field stays visible.
         */
        fun showPayPassWord(activity: BaseActivity) {
            XPopup.Builder(activity)
                .autoOpenSoftInput(true)
                .moveUpToKeyboard(true)
                .dismissOnTouchOutside(true)
                .dismissOnBackPressed(true)
                .isDestroyOnDismiss(true)
                .asCustom(
                    ConfirmOrderPassWordDialog(
                        activity,
                        object : CallBackListener {
                            override fun onListener(result: Any) {
                                // The dialog's result is cast to String and forwarded to the
                                // activity's own showPayPassWord(String), so the dialog must
                                // deliver the password as a String or the cast throws
                                // ClassCastException.
                                activity.showPayPassWord(result as String)
                            }
                        }
                    )
                ).show();
        }

        /**
         * Error prompt after a rejected pay password, labelled "Forgot password" and "Retry"; one
         * lambda reopens entry through showPayPassWord, the other opens UpdatePayPasswordActivity.
         */
        fun inputPayPasswordError(activity: BaseActivity) {
            XPopup.Builder(activity)
                .maxWidth(ScreenUtils.getScreenWidth() - SizeUtils.dp2px(80F))
                .isDestroyOnDismiss(true)
                .asConfirm(
                    "", "支付密码错误，请重试", "忘记密码",
                    R.color.color_33, "重试", R.color.color_themes,
                    { showPayPassWord(activity) }, { activity.startActivity(
                    UpdatePayPasswordActivity::class.java
                ) }, false
                ).show()
        }

        /**
         * Global switch read by albumOrPhotosSingle: when false, a picked or captured image is
         * neither uploaded nor reported, so callBackListener never fires.
         */
        var local_type = true
        val COUNT_DIWN_TIME: Long = 60;


        //图片选择器
        fun albumOrPhotosSingle(
            activity: BaseActivity,
            upLoadType: String,
            callBackListener: CallBackListener
        ) {
            // A new main-dispatcher scope is created for each call so the permission request and
            // the popup run on the UI thread.
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    // The bottom list is only shown if this call returns normally; a denial
                    // surfaces as InlineRequestPermissionException, which the catch below turns
                    // into a toast.
                    requestPermissionsForResult(
                        activity,
                        *Common.permissions
                    )
                    XPopup.Builder(activity)
                        .isDestroyOnDismiss(true)
                        .asBottomList(
                            null,
                            arrayOf("拍照", "从相册选择")
                        ) { position, _ ->
                            when (position) {
                                // Position 0 is the first entry, "Take photo"; the captured
                                // LocalMedia is turned into a path by PhotoSelectUtils.getPath
                                // before upload.
                                0 -> {
                                    PhotoSelectUtils.getTakePhotoPath(
                                        activity,
                                        object : CallBackDataListener<LocalMedia> {
                                            override fun onListener(result: LocalMedia) {
                                                if (local_type)
                                                    activity.uploadIndex(
                                                        PhotoSelectUtils.getPath(
                                                            result
                                                        ), upLoadType, object : CallBackListener {
                                                            // Relays uploadIndex's result unchanged, so the
                                                            // caller receives whatever the upload reports rather
                                                            // than the local image.
                                                            override fun onListener(result: Any) {
                                                                callBackListener.onListener(result)
                                                            }

                                                        }
                                                    )
                                            }
                                        })
                                }
                                // Position 1, "Choose from album", yields a File that is uploaded
                                // directly with no path conversion.
                                1 -> {
                                    PhotoSelectUtils.getSinglePhotoPath(
                                        activity,
                                        object : CallBackDataListener<File> {
                                            override fun onListener(result: File) {
                                                if (local_type)
                                                    activity.uploadIndex(
                                                        result, upLoadType, object : CallBackListener {
                                                            override fun onListener(result: Any) {
                                                                callBackListener.onListener(result)
                                                            }

                                                        }
                                                    )
                                            }
                                        })
                                }
                            }
                        }
                        .show()
                } catch (e: InlineRequestPermissionException) {
                    ToastUtils.showShort("请同意拍照和读写存储权限")
                }
            }
        }

        /**
         * Unlike the single variant, nothing is uploaded and local_type is not checked. The
         * callback gets one LocalMedia after a camera shot but a List<LocalMedia> after album
         * selection, so callers must handle both types.
         */
        fun albumOrPhotosMultiple(
            activity: BaseActivity,
            max: Int,
            selectList: List<LocalMedia>?,
            callBackListener: CallBackListener
        ) {
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    requestPermissionsForResult(
                        activity,
                        *Common.permissions
                    )
                    XPopup.Builder(activity)
                        .isDestroyOnDismiss(true)
                        .asBottomList(
                            null,
                            arrayOf("拍照", "从相册选择")
                        ) { position, _ ->
                            when (position) {
                                0 -> PhotoSelectUtils.getTakePhotoPath(
                                    activity,
                                    object : CallBackDataListener<LocalMedia> {
                                        override fun onListener(result: LocalMedia) {
                                            callBackListener.onListener(result)
                                        }
                                    })

                                // max and selectList go to the album picker, letting it cap the
                                // selection count and show items the caller already chose.
                                1 -> PhotoSelectUtils.getMultiplePhotoPath(
                                    activity,
                                    max,
                                    selectList,
                                    object : CallBackDataListener<List<LocalMedia>> {
                                        override fun onListener(result: List<LocalMedia>) {
                                            callBackListener.onListener(result)
                                        }
                                    })
                            }
                        }
                        .show()
                } catch (e: InlineRequestPermissionException) {
                    ToastUtils.showShort("请同意拍照和读写存储权限")
                }

            }
        }

        /**
         * Builds a full-screen gallery opening at index position; that index should fall within
         * stringList.
         */
        fun setImagePreview(context: Context, stringList: List<String>, position: Int) {
            val listS: MutableList<String> = ArrayList()
            val appPackageName: String = AppUtils.getAppPackageName()
            for (i in stringList.indices) {
                // Entries containing "http" anywhere or the app package name are kept as they are;
                // any other entry, such as "/img/a.jpg", gets the fixed host prefix prepended.
                listS += if (stringList[i].contains("http") || stringList[i].contains(
                        appPackageName
                    )
                ) stringList[i] else "https://images.example" + stringList[i]
            }
            // ImagePreview is a shared instance configured by chained setters; nothing is shown
            // until start() runs with the settings made here.
            ImagePreview.getInstance()
                // 上下文
                .setContext(context)
                // 起始位置及图片地址
                .setIndex(position).setImageList(listS)
                // 加载策略
                .setLoadStrategy(ImagePreview.LoadStrategy.Default)
                // 保存的文件夹名称
                .setFolderName("BigImageView")
                // 缩放动画时长，单位ms；
                .setZoomTransitionDuration(300)
                // 是否显示失败Toast；
                .setShowErrorToast(true)
                // 是否启用点击关闭
                .setEnableClickClose(true)
                // 是否启用下拉关闭
                .setEnableDragClose(true)
                // 是否允许上拉关闭
                .setEnableUpDragClose(false)
                // 下拉关闭时是否忽略缩放
                .setEnableDragCloseIgnoreScale(false)
                // 不显示关闭按钮
                .setShowCloseButton(false)
                // 设置关闭按钮图标
                .setCloseIconResId(R.drawable.ic_action_close)
                // 不显示下载按钮
                .setShowDownButton(false)
                // 设置下载按钮图标
                .setDownIconResId(R.drawable.icon_download_new)
                // 显示指示器
                .setShowIndicator(true)
                // 设置指示器背景及加载失败占位图
                .setIndicatorShapeResId(R.drawable.shape_indicator_bg).setErrorPlaceHolder(
                    R.drawable.load_failed
                )
                .start();
        }
    }
}
