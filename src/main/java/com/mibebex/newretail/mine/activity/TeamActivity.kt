/*
 * Shows a team summary screen: a header filled from one network request above a two-page pager of
 * TeamUserFragment instances. initView sets up the transparent title bar and builds the pager and
 * tabs. initData then calls getTeamIndex, whose success callback writes the response's text,
 * amounts and times into the header views. A failed request only shows the message as a toast.
 */
package com.mibebex.newretail.mine.activity

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.BaseActivity
import com.gartetix.lib_base.base.BaseFragmentAdapter
import com.gartetix.lib_base.bean.TeamIndexBean
import com.gartetix.lib_base.net.RetrofitManager
import com.gartetix.lib_base.rx.RxSubscribe
import com.gartetix.lib_base.rx.transformer.NetTransformer
import com.mibebex.newretail.R
import com.mibebex.newretail.mine.fragment.TeamUserFragment
import kotlinx.android.synthetic.main.activity_team.*

class TeamActivity : BaseActivity() {

    // The tab strip pairs these labels with the pages by position, so their order must match the
    // fragments list (index 0 first, then index 1).
    private val tabText = arrayOf("直推用户", "间推用户")
    private val fragments: MutableList<Fragment> = ArrayList()

    @SuppressLint("SetTextI18n")
    override fun initView(savedInstanceState: Bundle?) {
        rxTitle.setLeftIcon(R.drawable.public_icon_04)
        rxTitle.setTitle("我的会员")
        rxTitle.setTitleColor(ContextCompat.getColor(mContext, R.color.color_white))
        rxTitle.rootLayout.setBackgroundColor(
            ContextCompat.getColor(
                mContext,
                R.color.tou_ming
            )
        )
        // Clearing first keeps the list at exactly two pages if initView runs again, instead of
        // appending duplicates.
        fragments.clear()
        fragments.add(TeamUserFragment.getInstance(0))
        fragments.add(TeamUserFragment.getInstance(1))
        teamViewPager.adapter = BaseFragmentAdapter(supportFragmentManager, fragments)
        // With two pages, a limit equal to the page count keeps both fragments alive while the
        // user switches tabs.
        teamViewPager.offscreenPageLimit = fragments.size
        teamTabLayout.setViewPager(teamViewPager, tabText)
    }

    override fun getLayoutId(): Int = R.layout.activity_team

    override fun initData(bundle: Bundle?) {
        getTeamIndex()
    }

    @SuppressLint("SetTextI18n")
    private fun getTeamIndex() {
        RetrofitManager.getService().getTeamIndex()
            .compose(NetTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<TeamIndexBean>() {

                override fun onSuccess(result: TeamIndexBean) {
                    teamTitleTv.text = result.month_money.text
                    teamMoneyTv.text = result.month_money.value

                    teamTaskMoneyTv.text = result.total_money.value
                    teamSurplusMoneyTv.text = result.surplus_money.value

                    // Both times arrive in seconds and are multiplied by 1000 for millis2String,
                    // so 1600 becomes 1600000 ms; a value of 0 means no time and shows "--".
                    teamTaskFinishTv.text =
                        if (result.finished_time.value == 0L) "--" else TimeUtils.millis2String(
                            result.finished_time.value * 1000
                        )
                    teamTaskEndTv.text =
                        if (result.end_time.value == 0L) "--" else TimeUtils.millis2String(
                            result.end_time.value * 1000
                        )
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    override fun fitsSystemWindows(): Boolean = false

    override fun getColorTheme(): Int = R.color.tou_ming
}
