/*
 * Settings screen that shows the app version and the image cache size, opens other screens from
 * its rows, and confirms cache clearing and logout through popups. The cache size is measured on
 * an IO coroutine and then written to its label on the main thread. Logout goes from a confirm
 * popup to a network request, and success is announced through EventBus instead of by navigating
 * here.
 */
package com.mibebex.newretail.mine.activity

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.App
import com.gartetix.lib_base.base.BaseActivity
import com.gartetix.lib_base.event.TokenFailureEvent
import com.gartetix.lib_base.net.RetrofitManager
import com.gartetix.lib_base.rx.RxSubscribe
import com.gartetix.lib_base.rx.transformer.NetTransformer
import com.gartetix.lib_base.utils.CleanDataUtils
import com.gartetix.lib_base.utils.GlideCacheUtil
import com.gartetix.lib_base.utils.singleClick
import com.gartetix.lib_base.view.TitleView
import com.mibebex.newretail.R
import com.mibebex.newretail.WebUrlActivity
import com.lxj.xpopup.XPopup
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

class SettingsActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_settings
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TitleView>(R.id.rxTitle).setTitle("设置")
    }

    override fun initData(bundle: Bundle?) {
    }

    override fun addListener() {
        findViewById<TextView>(R.id.newVersionsTv).text = "当前版本v${AppUtils.getAppVersionName()}"
        // Compute the cache size off the main thread, then show it on the main thread
        CoroutineScope(Dispatchers.IO).launch {
            // Measures the Glide cache size and formats it for display; this runs on the IO
            // dispatcher so the disk scan stays off the UI thread.
            val formatSize =
                CleanDataUtils.getFormatSize(
                    GlideCacheUtil.getInstance().getCacheSize(App.context)
                )

            // Views may only be touched on the main thread, so the result is handed back through a
            // Main-dispatcher coroutine.
            CoroutineScope(Dispatchers.Main).launch {
                findViewById<TextView>(R.id.clearCacheTv).text = formatSize
            }
        }
        findViewById<FrameLayout>(R.id.about).singleClick {
            startActivity(AboutUsActivity::class.java)
        }
        findViewById<FrameLayout>(R.id.accountSecurity).singleClick {
            startActivity(AccountSecurityActivity::class.java)
        }
        findViewById<FrameLayout>(R.id.clearCache).singleClick {
            clearCache()
        }
        findViewById<FrameLayout>(R.id.closeAccount).singleClick {
            startActivity(CloseAccountActivity::class.java)
        }
        findViewById<FrameLayout>(R.id.userAgreement).singleClick {
            // Both the agreement row and the policy row pass WebUrlActivity as the screen to open.
            seeUserAgreement(WebUrlActivity::class.java)
        }
        findViewById<FrameLayout>(R.id.privacyPolicy).singleClick {
            seePrivacyPolicy(WebUrlActivity::class.java)
        }

        findViewById<TextView>(R.id.logout).singleClick {
            loginOut()
        }
    }

    /**
     * Only the confirm button starts the logout request; the cancel listener is null. Because the
     * popup is destroyed on dismiss, each tap builds a new one.
     */
    fun loginOut() {
        val loginOutPopup = XPopup.Builder(mContext)
            .isDestroyOnDismiss(true)
            .asConfirm("提示", "是否确认退出登录？", "取消", "确定", {
                postLogout()
            }, null, false)

        loginOutPopup.show()
    }

    /**
     * The request is bound until onDestroy, so its subscription ends with the activity, and the
     * progress transformer shows loading while it runs.
     */
    private fun postLogout() {
        RetrofitManager.getService()
            .postLogout()
            .compose(NetTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<String>() {
                override fun onSuccess(result: String) {
                    // The "finishAll" TokenFailureEvent is left to EventBus subscribers to handle.
                    EventBus.getDefault().post(TokenFailureEvent("finishAll"))
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    /**
     * The popup width is the screen width minus 100dp; for example, a 1080px screen at density 3
     * gives 1080 − 300 = 780px.
     */
    fun clearCache() {
        var clearCachePopup = XPopup.Builder(mContext)
            .maxWidth(ScreenUtils.getScreenWidth() - SizeUtils.dp2px(100f))
            .isDestroyOnDismiss(true)
            .asConfirm(
                "提示", "确定要清除缓存吗？",
                "取消", R.color.color_66,
                "清除缓存", R.color.color_themes,
                {
                    //清除缓存
                    CleanDataUtils.clearAllCache(App.context)
                    //显示textview
                    findViewById<TextView>(R.id.clearCacheTv).text = "0.00MB"
                    // The label is set to a fixed "0.00MB" rather than re-measured, and the
                    // clearing runs synchronously inside the confirm callback.
                    ToastUtils.showShort("缓存清除成功")
                },
                null, false
            )

        clearCachePopup.show()
    }

}
