package com.gartetix.lib_base.base

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.R
import com.gartetix.lib_base.bean.UploadImageBean
import com.gartetix.lib_base.callback.CallBackListener
import com.gartetix.lib_base.net.RetrofitManager
import com.gartetix.lib_base.net.UrlConstant
import com.gartetix.lib_base.rx.RxSubscribe
import com.gartetix.lib_base.rx.transformer.NetTransformer
import com.gartetix.lib_base.rx.transformer.ProgressTransformer
import com.gartetix.lib_base.utils.AppManager
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.trello.rxlifecycle2.LifecycleTransformer
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import io.reactivex.ObservableTransformer
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus

/**
 * Base of every screen: onCreate sets the layout, then calls initView, initData with the
 * Intent's extras and addListener. It also holds the list paging, the request transformers and
 * the status bar settings.
 */
abstract class BaseActivity : RxAppCompatActivity() {

    lateinit var mContext: Context

    /**
     * The page of a paged list, from 1; page 1 replaces the list, later pages are appended.
     */
    var page = 1

    val requestCode1024: Int = 1024

    private var loadingPopupView: BasePopupView? = null
    private var loadingBasePopupView: LoadingBasePopupView? = null

    abstract fun getLayoutId(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    abstract fun initData(bundle: Bundle?)

    open fun addListener() {}

    /**
     * Whether the content keeps clear of the status bar; false draws it behind the status bar.
     */
    open fun fitsSystemWindows(): Boolean = getFitsSystemWindows()

    /**
     * The default of fitsSystemWindows().
     */
    fun getFitsSystemWindows(): Boolean = true

    /**
     * Dark status bar icons, for light status bar colours.
     */
    open fun isDarkFont(): Boolean = false

    @ColorRes
    open fun getColorTheme(): Int = R.color.color_themes

    /**
     * Whether the window resizes for the soft keyboard.
     */
    open fun keyboardEnable(): Boolean = true

    open fun useEventBus(): Boolean = false

    /**
     * Called with the pay password the user entered; the screens that pay override it.
     */
    open fun showPayPassWord(passWord: String) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        AppManager.getAppManager().addActivity(this)
        setContentView(getLayoutId())
        initStatusBar()
        initView(savedInstanceState)
        initData(intent.extras)
        addListener()
        if (useEventBus()) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        if (useEventBus()) {
            EventBus.getDefault().unregister(this)
        }
        loadingPopupView?.dismiss()
        AppManager.getAppManager().removeActivity(this)
        super.onDestroy()
    }

    @Suppress("DEPRECATION")
    private fun initStatusBar() {
        window.statusBarColor = ContextCompat.getColor(this, getColorTheme())
        var flags = window.decorView.systemUiVisibility
        if (!fitsSystemWindows()) {
            flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        if (isDarkFont() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        window.decorView.systemUiVisibility = flags
        findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0)?.fitsSystemWindows =
            fitsSystemWindows()
        if (keyboardEnable()) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
    }

    fun refreshLoad() {
        page = 1
        getListData()
    }

    fun loadMore() {
        page++
        getListData()
    }

    /**
     * Loads the list page [page]; overrides call super first.
     */
    open fun getListData() {}

    /**
     * Pass-through; list screens return a SmartRefreshTransformer.
     */
    open fun <VT> getRefreshTransformer(): ObservableTransformer<VT, VT> {
        return ObservableTransformer { upstream -> upstream }
    }

    /**
     * Pass-through; list screens return a MultipleStatusViewTransformer.
     */
    open fun <VT> getStatusViewTransformer(): ObservableTransformer<VT, VT> {
        return ObservableTransformer { upstream -> upstream }
    }

    /**
     * A loading dialog shown while the request runs; a new one each call.
     */
    fun <T> getProgressTransformer(): ObservableTransformer<T, T> {
        return ProgressTransformer(this)
    }

    fun <T> bindUntilOnDestroyEvent(): LifecycleTransformer<T> {
        return bindUntilEvent(ActivityEvent.DESTROY)
    }

    fun startActivity(clz: Class<*>, bundle: Bundle? = null) {
        val intent = Intent(this, clz)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        startActivity(intent)
    }

    fun startActivityForResult(clz: Class<*>, requestCode: Int) {
        startActivityForResult(clz, null, requestCode)
    }

    @Suppress("DEPRECATION")
    fun startActivityForResult(clz: Class<*>, bundle: Bundle?, requestCode: Int) {
        val intent = Intent(this, clz)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        startActivityForResult(intent, requestCode)
    }

    /**
     * Opens the user agreement in [webActivity], which reads the extras "title" and "data".
     */
    fun seeUserAgreement(webActivity: Class<*>) {
        val bundle = Bundle()
        bundle.putString("title", "用户协议")
        bundle.putString("data", UrlConstant.USER_AGREEMENT)
        startActivity(webActivity, bundle)
    }

    /**
     * Opens the privacy policy in [webActivity], which reads the extras "title" and "data".
     */
    fun seePrivacyPolicy(webActivity: Class<*>) {
        val bundle = Bundle()
        bundle.putString("title", "隐私政策")
        bundle.putString("data", UrlConstant.USER_PRIVACY)
        startActivity(webActivity, bundle)
    }

    /**
     * Uploads [file] as the multipart part "file" with the field "type"; [listener] gets the
     * UploadImageBean on the main thread; a failure shows its message and closes the loading
     * dialog. It does nothing on the calling thread, which may be a background one.
     */
    fun uploadIndex(file: File, type: String, listener: CallBackListener) {
        val body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("type", type)
            .addFormDataPart("file", file.name, RequestBody.create(MediaType.parse("image/*"), file))
            .build()
        RetrofitManager.service.postUploadIndex(body)
            .compose(NetTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<UploadImageBean>() {
                override fun onSuccess(result: UploadImageBean) {
                    listener.onListener(result)
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                    // a loading dialog opened for the upload cannot be closed by the user
                    dismissLoadingDialog()
                }
            })
    }

    /**
     * Shows a loading dialog with [text] until dismissLoadingDialog(); callable from any thread.
     */
    fun showLoadingBaseDialog(text: String) {
        runOnUiThread {
            if (loadingPopupView == null) {
                val popup = LoadingBasePopupView(this)
                loadingBasePopupView = popup
                loadingPopupView = XPopup.Builder(this).hasShadowBg(false)
                    .dismissOnTouchOutside(false)
                    .dismissOnBackPressed(false)
                    .asCustom(popup)
            }
            loadingPopupView?.show()
            loadingBasePopupView?.setProgress(text)
        }
    }

    /**
     * Closes the loading dialog; callable from any thread.
     */
    fun dismissLoadingDialog() {
        runOnUiThread {
            loadingPopupView?.dismiss()
        }
    }
}
