/*
 * Loads the user's invite data from the network, shows invite posters in a gallery-style banner,
 * and lets the user share the poster to WeChat contacts or Moments, save it to the album, or copy
 * the invite link or code. initData starts getTeamInvite, and its success callback fills code,
 * qrCode and bannerImageAdapter. Every button handler reads those fields, so until the request
 * succeeds the share and save buttons do nothing and the copy buttons skip on empty strings. Copy
 * and save confirmations go through showOperationSuccessDialogs, which closes its dialog after
 * 1200 ms from a Timer.
 */
package com.mibebex.newretail.mine.activity

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.Checkable
import android.widget.TextView

import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.BaseActivity
import com.gartetix.lib_base.bean.InvitePicturBean
import com.gartetix.lib_base.net.RetrofitManager
import com.gartetix.lib_base.rx.RxSubscribe
import com.gartetix.lib_base.rx.transformer.NetTransformer
import com.gartetix.lib_base.share.ShareUtils
import com.gartetix.lib_base.utils.lastClickTime
import com.gartetix.lib_base.view.TitleView
import com.mibebex.newretail.R
import com.mibebex.newretail.mine.adapter.InviteAdapter
import com.mibebex.newretail.order.dialog.OperationSuccessDialog
import com.lihang.ShadowLayout
import com.lxj.xpopup.XPopup
import com.umeng.socialize.bean.SHARE_MEDIA
import com.youth.banner.Banner
import com.youth.banner.indicator.RoundLinesIndicator
import com.youth.banner.listener.OnPageChangeListener

import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class InviteFriendsActivity : BaseActivity() {
    /**
     * Index of the banner page last selected, written only by the page-change listener.
     */
    private var itemPosition = 0
    /**
     * Timer from the latest showOperationSuccessDialogs call, kept so a later call or onDestroy
     * can cancel it.
     */
    private var timer: Timer? = null
    /**
     * Empty until getTeamInvite succeeds; the link-copy handler treats empty as not loaded.
     */
    var qrCode = ""
    var code = ""
    /**
     * Stays null until the invite request succeeds, and the share and save handlers skip while it
     * is null.
     */
    var bannerImageAdapter: InviteAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_invite_friends
    }

    override fun initView(bundle: Bundle?) {
        findViewById<TitleView>(R.id.rxTitle).setTitle("邀请好友")
        // The gallery effect shows neighbouring pages beside the current one, scaled to 0.8.
        findViewById<Banner<*, *>>(R.id.shareBanner).setBannerGalleryEffect(20, 20, 20, 0.8f)
    }

    override fun initData(bundle: Bundle?) {
        getTeamInvite()
    }

    override fun addListener() {
        findViewById<Banner<*, *>>(R.id.shareBanner).addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageScrollStateChanged(position: Int) {

            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {

            }

            override fun onPageSelected(position: Int) {
                itemPosition = position
            }

        })
        val weChatFriends = findViewById<TextView>(R.id.weChatFriends)
        weChatFriends.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                // ignore repeated clicks within 500 ms
                val currentTimeMillis = System.currentTimeMillis()
                // Only accepted clicks update lastClickTime, so a burst of taps does not keep
                // extending the window. For example, with lastClickTime 800, a tap at 1000 (200 ms
                // later) is dropped, while a tap at 1400 (600 ms) is accepted and stored.
                if (currentTimeMillis - weChatFriends.lastClickTime > 500L || weChatFriends is Checkable) {
                    weChatFriends.lastClickTime = currentTimeMillis
                    bannerImageAdapter?.let {
                        // Renders the adapter's viewHolder image layout to a bitmap, so the shared
                        // image is whatever that view currently draws.
                        val bitmap = ImageUtils.view2Bitmap(it.viewHolder.iv_imgLayout)
                        ShareUtils.share(mContext as BaseActivity, SHARE_MEDIA.WEIXIN, bitmap)
                    }
                }
            }

        })
        val circleFriends = findViewById<TextView>(R.id.circleFriends)
        circleFriends.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - circleFriends.lastClickTime > 500L || circleFriends is Checkable) {
                    circleFriends.lastClickTime = currentTimeMillis
                    bannerImageAdapter?.let {
                        val bitmap = ImageUtils.view2Bitmap(it.viewHolder.iv_imgLayout)
                        // Same capture as the WeChat button, but sent to the WeChat Moments
                        // target.
                        ShareUtils.share(mContext as BaseActivity, SHARE_MEDIA.WEIXIN_CIRCLE, bitmap)
                    }
                }
            }

        })
        val copylink = findViewById<TextView>(R.id.copylink)
        copylink.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - copylink.lastClickTime > 500L || copylink is Checkable) {
                    copylink.lastClickTime = currentTimeMillis
                    // Before the request succeeds qrCode is empty, so nothing is copied and no
                    // dialog shows.
                    if (qrCode.isNotEmpty()) {
                        ClipboardUtils.copyText("Label", qrCode)
                        showOperationSuccessDialogs("复制成功")
                    }

                }
            }
        })
        val slCopy = findViewById<ShadowLayout>(R.id.sl_copy)
        slCopy.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - slCopy.lastClickTime > 500L || slCopy is Checkable) {
                    slCopy.lastClickTime = currentTimeMillis
                    // The invite code is copied only once getTeamInvite has set it.
                    if (code.isNotEmpty()) {
                        ClipboardUtils.copyText("Label", code)
                        showOperationSuccessDialogs("复制成功")
                    }

                }
            }
        })
        val savePosters = findViewById<TextView>(R.id.savePosters)
        savePosters.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - savePosters.lastClickTime > 500L || savePosters is Checkable) {
                    savePosters.lastClickTime = currentTimeMillis
                    bannerImageAdapter?.let { adapter ->
                        val bitmap = ImageUtils.view2Bitmap(adapter.viewHolder.iv_imgLayout)
                        // Saves the capture as JPEG at quality 80; a non-null result from
                        // save2Album is treated as success.
                        if (ImageUtils.save2Album(bitmap, Bitmap.CompressFormat.JPEG, 80) != null) {
                            showOperationSuccessDialogs("保存成功")
                        } else {
                            ToastUtils.showShort("保存失败")
                        }

                    }
                }
            }
        })
    }

    /**
     * The dialog ignores outside touches and the back key and is destroyed on dismiss, so the
     * timer below is the only thing that closes it.
     */
    fun showOperationSuccessDialogs(content:String) {
        val view=XPopup.Builder(mContext).dismissOnTouchOutside(false).dismissOnBackPressed(false)
            .isDestroyOnDismiss(true)
            .asCustom(OperationSuccessDialog(mContext,content))
            .show()

        // The earlier Timer is cancelled before a new one is stored (its dialog, which blocks the
        // screen, is gone by then). onDestroy cancels the one held in this field.
        timer?.cancel()
        timer= Timer();
        // Runs once, 1200 ms later, on the Timer's own background thread.
        timer?.schedule(object : TimerTask() {
            override fun run() {
                // View changes must happen on the main thread, so the dismiss is posted through
                // Dispatchers.Main instead of running on the timer thread.
                CoroutineScope(Dispatchers.Main).launch {
                    view.dismiss()
                }
            }
        }, 1200)
    }

    private fun getTeamInvite() {
        // bindUntilOnDestroyEvent ends the subscription when the activity is destroyed, so the
        // callbacks below do not touch views of a destroyed screen.
        RetrofitManager.service.getTeamInvite()
            .compose(NetTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<InvitePicturBean>() {
                override fun onSuccess(result: InvitePicturBean) {
                    // code and qrCode are set before the adapter so that the copy buttons work as
                    // soon as the banner appears.
                    code = result.code
                    findViewById<TextView>(R.id.tv_code).setText("您的邀请码："+code)
                    qrCode = result.qrcode
                    bannerImageAdapter = InviteAdapter(mContext, result.qrcode, result.images)
                    // Cast to the typed Banner so setAdapter accepts the InviteAdapter built
                    // above.
                    val banner = findViewById<View>(R.id.shareBanner) as Banner<InvitePicturBean.Image, InviteAdapter>
                    // Lets the banner follow this activity's lifecycle events.
                    banner.addBannerLifecycleObserver(this@InviteFriendsActivity)
                    banner.setBannerRound(10f)
                    banner.setIndicator(RoundLinesIndicator(this@InviteFriendsActivity))
                    banner.setAdapter(bannerImageAdapter)
                }

                // On failure only a toast shows, and the fields stay empty or null, so every
                // action button stays inert.
                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }

            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a pending dismiss task from posting to the main thread after the screen is gone.
        if (timer!=null){
            timer?.cancel()
        }
    }


}
