/*
 * Shows the about page, with its title set in initView and the data fetched once in initData. The
 * single response fills the name, description and company text views and loads the logo image with
 * Glide. A failed request only shows a toast, so the views keep their layout defaults.
 */
package com.mibebex.newretail.mine.activity

import android.os.Bundle
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.gartetix.lib_base.base.BaseActivity
import com.gartetix.lib_base.bean.AboutBean
import com.gartetix.lib_base.net.RetrofitManager
import com.gartetix.lib_base.rx.RxSubscribe
import com.gartetix.lib_base.rx.transformer.NetTransformer
import com.mibebex.newretail.R
import kotlinx.android.synthetic.main.activity_about_us.*

class AboutUsActivity : BaseActivity() {

    override fun initView(savedInstanceState: Bundle?) {
        rxTitle.setTitle("关于我们")
    }

    override fun initData(bundle: Bundle?) {
        getAbout()
    }
    private fun getAbout() {
        // The progress transformer shows loading state for this one request, and the subscription
        // is bound to the activity's destroy event.
        RetrofitManager.getService().getAbout()
                .compose(NetTransformer())
                .compose(getProgressTransformer())
                .compose(bindUntilOnDestroyEvent())
                .subscribe(
                        object : RxSubscribe<AboutBean>() {
                            override fun onSuccess(result: AboutBean) {
                                tv_name.text=result.title
                                tv_desc.text=result.desc
                                tv_company.text=result.company
                                // Glide loads the logo asynchronously, so the image may appear
                                // after the text fields are already filled.
                                Glide.with(mContext).load(result.logo).into(im_logo)

                            }

                            override fun onFail(msg: String) {
                                ToastUtils.showShort(msg)
                            }
                        }
                )
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_about_us
    }
}
