/*
 * Hosts five fragments in a bottom tab bar and refuses the cart and mine tabs while no token is
 * held. Any token failure sends the user to login once per burst of events. On start it asks the
 * server for a newer version and offers to download and install it with a progress popup. A second
 * back press within two seconds lets the activity close. initView must fill the fragment list
 * before initNavBar hands it to the bar, and it then starts the version check.
 */
package com.mibebex.newretail

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.BaseActivity
import com.gartetix.lib_base.base.Common
import com.gartetix.lib_base.bean.CheckVersionBean
import com.gartetix.lib_base.callback.CallBackListener
import com.gartetix.lib_base.event.TokenFailureEvent
import com.gartetix.lib_base.net.RetrofitManager
import com.gartetix.lib_base.rx.RxSubscribe
import com.gartetix.lib_base.rx.transformer.NetTransformer
import com.gartetix.lib_base.utils.AppManager
import com.mibebex.newretail.cart.CartFragment
import com.mibebex.newretail.home.HomeFragment
import com.mibebex.newretail.login.LoginActivity
import com.mibebex.newretail.mine.MineFragment
import com.mibebex.newretail.ownStores.OwnStoreFragment
import com.mibebex.newretail.store.StoreFragment
import com.lxj.xpopup.XPopup
import com.next.easynavigation.view.EasyNavigationBar
import com.umeng.commonsdk.UMConfigure
import com.xuexiang.xupdate.XUpdate
import com.xuexiang.xupdate._XUpdate
import com.xuexiang.xupdate.service.OnFileDownloadListener

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import java.io.File
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

class MainActivity : BaseActivity() {

    override fun fitsSystemWindows(): Boolean {
        return false
    }

    override fun isDarkFont(): Boolean {
        return true
    }

    override fun getColorTheme(): Int {
        return R.color.tou_ming
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    /**
     * These are assigned in initView, so reading them before initView runs throws.
     */
    private lateinit var homeFragment: HomeFragment
    private lateinit var cartFragment: CartFragment
    private lateinit var storeFragment: StoreFragment
    private lateinit var ownStoreFragment: OwnStoreFragment
    private lateinit var mineFragment: MineFragment


    /**
     * Counts TokenFailureEvents since the last reset; only the event that brings it to 1 performs
     * the logout.
     */
    private var loginCount = 0
    /**
     * Index i in tabText, normalIcon, selectIcon and fragments describes the same tab, so all four
     * must keep the same order and length; positions 3 and 4 are the cart and mine tabs checked in
     * onTabSelectEvent.
     */
    private val tabText =
        arrayOf("首页", "商城", "自营店", "购物车", "我的")
    private val fragments: MutableList<Fragment> = ArrayList()

    private val normalIcon =
        intArrayOf(
            R.drawable.tab_icon_01,
            R.drawable.tab_icon_03,
            R.drawable.tab_icon_05,
            R.drawable.tab_icon_07,
            R.drawable.tab_icon_09
        )
    private val selectIcon =
        intArrayOf(
            R.drawable.tab_icon_02,
            R.drawable.tab_icon_04,
            R.drawable.tab_icon_06,
            R.drawable.tab_icon_08,
            R.drawable.tab_icon_10
        )

    override fun initView(savedInstanceState: Bundle?) {
        // SDK logging is switched on only in debug builds.
        com.umeng.commonsdk.UMConfigure.setLogEnabled(AppUtils.isAppDebug());
        com.umeng.commonsdk.UMConfigure.init(this, "YOUR_UMENG_APP_KEY"      , "umeng", UMConfigure.DEVICE_TYPE_PHONE, "");
        homeFragment = HomeFragment.getInstance()
        storeFragment = StoreFragment.getInstance()
        ownStoreFragment = OwnStoreFragment.getInstance()
        cartFragment = CartFragment.getInstance()
        mineFragment = MineFragment.getInstance()
        // The order of these adds fixes each tab's position in the bar.
        fragments.add(homeFragment)
        fragments.add(storeFragment)
        fragments.add(ownStoreFragment)
        fragments.add(cartFragment)
        fragments.add(mineFragment)
        // This must follow the adds above, because the bar is given the fragments list as it
        // stands.
        initNavBar()
        updateVersion()
    }

    private fun initNavBar() {
        findViewById<EasyNavigationBar>(R.id.navigationBar)
            .defaultSetting()
            .titleItems(tabText)
            .normalIconItems(normalIcon)
            .selectIconItems(selectIcon)
            .fragmentList(fragments)
            .fragmentManager(supportFragmentManager)
            .iconSize(21)      // 图标大小
            .tabTextSize(12)    // 标题字体大小
            .tabTextTop(1)     // 标题顶部的距离
            .normalTextColor(Color.parseColor("#666666")) //标题字体未选中颜色
            .selectTextColor(Color.parseColor("#FD4945"))  //标题字体选中颜色
            .scaleType(ImageView.ScaleType.CENTER_INSIDE) //图片模式
            .navigationBackground(Color.parseColor("#ffffff")) // 导航栏背景色
            .smoothScroll(false) //切换时平滑移动
            .canScroll(false)  //Viewpager不能滑动
            .navigationHeight(50) //导航栏高度 dp
            .lineColor(Color.parseColor("#efefef")) // 分割线颜色
            .hasPadding(true)
            .textSizeType(1)
            .setOnTabLoadListener { }
            .setOnTabClickListener(object :
                EasyNavigationBar.OnTabClickListener {
                // For tabs 3 and 4 with a null or empty token, this posts a TokenFailureEvent that
                // onLoginOutEvent handles and returns true. Every other tab, or any tab when a
                // token exists, returns false. For example, tapping position 3 while logged out
                // triggers the login redirect instead of the normal tab handling.
                override fun onTabSelectEvent(view: View, position: Int): Boolean {
                    // 购物车和我的需要登录
                    if (position == 3 || position == 4) {
                        if (Common.token.isNullOrEmpty()) {
                            EventBus.getDefault().post(TokenFailureEvent("finishAll"))
                            return true
                        }
                    }
                    return false
                }

                override fun onTabReSelectEvent(view: View, position: Int): Boolean {
                    return false
                }
            })
            .setOnCenterTabClickListener { false }
            .build()
    }

    /**
     * Debounces bursts: with events at 0 s, 0.5 s and 1.0 s, only the first logs out. Each event
     * restarts the 1.5 s timer, so loginCount returns to 0 at 2.5 s, and a later event logs out
     * again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginOutEvent(event: TokenFailureEvent) {
        // 短时间内多次失效只处理第一次
        loginCount++
        if (loginCount == 1) {
            // The token is cleared first, so the tab check above sees the user as logged out from
            // now on.
            Common.token = ""
            startActivity(LoginActivity::class.java)
            AppManager.getAppManager().finishAllActivity()
            // Moves the bar back to the first tab so the cart or mine tab is not left selected.
            findViewById<EasyNavigationBar>(R.id.navigationBar).selectTab(0,false)
        }
        // Only the newest event's timer may reset the count; without cancelling, an older timer
        // could reset it in the middle of a burst.
        timer?.cancel()
        timer = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    // TimerTask runs on the timer's own thread, so the reset is posted to the UI
                    // thread, where this subscriber also runs.
                    runOnUiThread { loginCount = 0 }
                }
            }, 1500)
        }

    }

    /**
     * Looks the bar up on each call instead of caching it.
     */
    fun getNavigationBar(): EasyNavigationBar {
        return findViewById(R.id.navigationBar)
    }

    /**
     * Shared by onLoginOutEvent and onDestroy; holds only the latest pending count reset.
     */
    private var timer: Timer? = null
    /**
     * True during the two seconds after a first back press.
     */
    private var mBackKeyPressed = false

    private fun updateVersion() {
        // The request is bound to the activity's destroy event, so its result is not delivered
        // after onDestroy. On success the result goes to getCheckVersionSuccess; on failure the
        // message is shown as a toast.
        RetrofitManager.getService().getVersionIndex()
            .compose(NetTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<CheckVersionBean>() {
                override fun onSuccess(t: CheckVersionBean) {
                    getCheckVersionSuccess(t)
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    fun getCheckVersionSuccess(result: CheckVersionBean) {
        val newest = result.news
        // Only news == 1 shows the update dialog; any other value does nothing.
        if (newest == 1) {
            setUpDataV(result)
        }
    }

    private fun setUpDataV(result: CheckVersionBean) {
        val upDataProgress = this.let {
            UpDataProgressDialog(getMContext())
        }

        // This popup is built now but shown only when the download starts. It cannot be closed by
        // touching outside or by back, so only onCompleted or onError removes it.
        var upDataProgressPopup =
            XPopup.Builder(getMContext()).dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .isDestroyOnDismiss(true) //对于只使用一次的弹窗，推荐设置这个
                .asCustom(upDataProgress)

        val dialog = UpDataVDialog(
            getMContext(),
            result.info, result.version, object : CallBackListener {
                override fun onListener(o: Any) {
                    // Downloads version_url into the app's external files directory and reports to
                    // the listener below.
                    XUpdate.newBuild(getMContext())
                        .apkCacheDir(PathUtils.getExternalAppFilesPath())
                        .build()
                        .download(result.version_url, object : OnFileDownloadListener {
                            override fun onStart() {
                                // Checking isShow keeps the popup from being shown a second time
                                // if onStart fires again.
                                if (!upDataProgress.isShow) {
                                    upDataProgressPopup.show()
                                }

                            }

                            override fun onProgress(progress: Float, total: Long) {
                                // The progress is scaled by 100 and truncated to an int, so 0.427
                                // becomes 42.
                                upDataProgress.setProgress(
                                    (progress * 100).toInt()
                                )
                            }

                            override fun onCompleted(file: File): Boolean {
                                // The popup is dismissed before the install starts.
                                if (upDataProgressPopup.isShow
                                ) {
                                    upDataProgressPopup.dismiss()
                                }
                                ToastUtils.showShort("新版本下载成功")
                                _XUpdate.startInstallApk(getMContext(), file)
                                return false
                            }

                            override fun onError(throwable: Throwable) {
                                ToastUtils.showShort("新版本下载失败")
                                if (upDataProgressPopup.isShow) {
                                    upDataProgressPopup.dismiss()
                                }
                            }

                        })
                }
            }
        )
        // With force == 0 the dialog closes on an outside touch or back press. With any other
        // value, such as 1, neither closes it.
        XPopup.Builder(getMContext()).dismissOnTouchOutside(result.force == 0)
            .dismissOnBackPressed(result.force == 0)
            .isDestroyOnDismiss(true) //对于只使用一次的弹窗，推荐设置这个
            .asCustom(dialog)
            .show()
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN
            ) {
            // The first press shows the toast, sets the flag and returns true. A second press
            // within 2000 ms finds the flag set and falls through to super.onKeyDown.
            if (!mBackKeyPressed) { //在两秒钟内按返回键，会退出
                ToastUtils.showShort("再按一次退出程序")
                mBackKeyPressed = true
                // A new timer is made for each first press, and it cancels itself once it has
                // cleared the flag.
                val backTimer = Timer()
                backTimer.schedule(object : TimerTask() {
                    override fun run() {
                        mBackKeyPressed = false
                        backTimer.cancel()
                    }
                }, 2000)
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            val bundle = it.extras
            if (bundle != null) {
                // A missing selectTab extra selects tab 0. An intent without extras changes
                // nothing.
                val selectTab = bundle.getInt("selectTab", 0)
                val navigationBar =
                    findViewById<EasyNavigationBar>(R.id.navigationBar)
                navigationBar?.selectTab(selectTab, false);
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels a pending count reset so it cannot run after the activity is destroyed.
        timer?.cancel()
    }

    override fun useEventBus(): Boolean {
        return true
    }
}
