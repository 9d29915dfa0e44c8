/*
 * Shows the signed-in user's profile page and routes taps on its rows, grids and banner to other
 * screens. The profile comes from getCenterIndex, which runs on every resume, on pull-to-refresh
 * and on refresh or login events. setUserInfo then stores it in userBean, fills the text views and
 * tags each order and tool item with a target screen or order type before handing them to the two
 * adapters. The adapters' item-click handlers read only those tags. Once per lazy load,
 * getUploadType fetches the logo upload mode and stores it globally in AppCommon.local_type.
 */
package com.mibebex.newretail.mine

import android.os.Bundle
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.BaseFragment
import com.gartetix.lib_base.base.Common
import com.gartetix.lib_base.bean.UploadImageBean
import com.gartetix.lib_base.bean.UploadTypeBean
import com.gartetix.lib_base.bean.UserBean
import com.gartetix.lib_base.callback.CallBackListener
import com.gartetix.lib_base.event.LoginSuccessEvent
import com.gartetix.lib_base.event.RefreshInfoEvent
import com.gartetix.lib_base.net.RetrofitManager
import com.gartetix.lib_base.rx.RxSubscribe
import com.gartetix.lib_base.rx.transformer.NetTransformer
import com.gartetix.lib_base.utils.CheckDoubleUtils
import com.gartetix.lib_base.utils.GlideUtil
import com.gartetix.lib_base.utils.NumberFormatUtils
import com.gartetix.lib_base.utils.getLastClickTime
import com.gartetix.lib_base.utils.setLastClickTime
import com.mibebex.newretail.AppCommon
import com.mibebex.newretail.R
import com.mibebex.newretail.apple.AppleMainActivity
import com.mibebex.newretail.conversion.OrderConvertActivity
import com.mibebex.newretail.message.MagActivity
import com.mibebex.newretail.mine.activity.AboutUsActivity
import com.mibebex.newretail.mine.activity.BalanceActivity
import com.mibebex.newretail.mine.activity.ContactServiceActivity
import com.mibebex.newretail.mine.activity.DeliveryAddressActivity
import com.mibebex.newretail.mine.activity.FeedBackActivity
import com.mibebex.newretail.mine.activity.GoodsCollectActivity
import com.mibebex.newretail.mine.activity.InviteFriendsActivity
import com.mibebex.newretail.mine.activity.PersonalActivity
import com.mibebex.newretail.mine.activity.SettingsActivity
import com.mibebex.newretail.mine.activity.TeamActivity
import com.mibebex.newretail.mine.adapter.MineCenterImageAdapter
import com.mibebex.newretail.mine.adapter.MineOrderAdapter
import com.mibebex.newretail.mine.adapter.MineToolsAdapter
import com.mibebex.newretail.order.AfterSaleActivity
import com.mibebex.newretail.order.OrderActivity
import com.mibebex.newretail.storeEnter.StoreEnterActivity
import com.mibebex.newretail.storeEnter.SupplierEnterActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.youth.banner.Banner
import com.youth.banner.indicator.RoundLinesIndicator
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 我的
 */
class MineFragment : BaseFragment() {

    companion object {
        fun getInstance(): MineFragment {
            return MineFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine
    }

    override fun useEventBus(): Boolean {
        return true
    }

    /**
     * Stays null until the first successful getCenterIndex. Until then, taps on the personal
     * layout are ignored.
     */
    private var userBean: UserBean? = null

    /**
     * Holds drawable resource ids for the centre banner. initData appends one id on each call.
     */
    private val listCenterBanner: MutableList<Int> = mutableListOf()

    /**
     * Both adapters live as long as the fragment. setUserInfo fills them through setList, and the
     * click listeners look up their items by position.
     */
    private val mineOrderAdapter = MineOrderAdapter()
    private val mineToolsAdapter = MineToolsAdapter()

    override fun initView(savedInstanceState: Bundle?, rootView: View) {
        // Load-more is turned off, so the only gesture left is pull-to-refresh, which reruns
        // getCenterIndex.
        rootView.findViewById<SmartRefreshLayout>(R.id.mineSmartRefresh).setEnableLoadMore(false)

        // Uses four columns. For example, six items are laid out as a row of 4 and a row of 2.
        rootView.findViewById<RecyclerView>(R.id.mineOrdersRv).layoutManager =
                GridLayoutManager(requireActivity(), 4)
        rootView.findViewById<RecyclerView>(R.id.mineOrdersRv).adapter = mineOrderAdapter

        rootView.findViewById<RecyclerView>(R.id.mineToolsRv).layoutManager =
                GridLayoutManager(requireActivity(), 4)
        rootView.findViewById<RecyclerView>(R.id.mineToolsRv).adapter = mineToolsAdapter
    }

    /**
     * Refetches the profile each time the fragment resumes, so counts changed on other screens
     * show up when the user comes back.
     */
    override fun onResume() {
        super.onResume()
        getCenterIndex()
    }

    /**
     * Unlike the profile, the upload mode is requested only once.
     */
    override fun onLazyLoadOnce() {
        super.onLazyLoadOnce()
        getUploadType()
    }

    override fun initData() {

        listCenterBanner.add(R.drawable.my_img_02)

        val mCenterImageAdapter = MineCenterImageAdapter(requireActivity(), listCenterBanner)

        requireView().findViewById<Banner<Int, MineCenterImageAdapter>>(R.id.mineCenterBanner)
                .apply {
                    // Ties the banner to the host activity's lifecycle.
                    addBannerLifecycleObserver(requireActivity())
                    setIndicator(RoundLinesIndicator(requireActivity()))
                    setAdapter(mCenterImageAdapter)
                    //轮播图的监听
                    setOnBannerListener { _, _ ->
                        CheckDoubleUtils.isClickAllowed()
                    }
                }

    }

    override fun addListener() {

        // Each tap below is first passed through isClickAllowed. A tap that arrives too soon after
        // the last accepted one does nothing.
        requireView().findViewById<View>(R.id.mineMsgLayout).setOnClickListener {
            if (!it.isClickAllowed()) return@setOnClickListener
            startActivity(MagActivity::class.java)
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.mineSmartRefresh).setOnRefreshListener {
            getCenterIndex()
        }

        requireView().findViewById<View>(R.id.mineSetting).setOnClickListener {
            if (!it.isClickAllowed()) return@setOnClickListener
            startActivity(SettingsActivity::class.java)
        }

        requireView().findViewById<View>(R.id.minePersonalLayout).setOnClickListener {
            if (!it.isClickAllowed()) return@setOnClickListener
            if (userBean == null) return@setOnClickListener
            val bundle = Bundle()
            // The user object is force-unwrapped, so a profile whose user is null throws here.
            bundle.putString("logo", userBean?.user!!.logo)
            bundle.putString("name", userBean?.user!!.nickname)
            startActivity(PersonalActivity::class.java, bundle)
        }

        requireView().findViewById<View>(R.id.myCollectLayout).setOnClickListener {
            if (!it.isClickAllowed()) return@setOnClickListener
            //商品收藏页面
            startActivity(GoodsCollectActivity::class.java)
        }

        requireView().findViewById<View>(R.id.myAppleLayout).setOnClickListener {
            if (!it.isClickAllowed()) return@setOnClickListener
            startActivity(AppleMainActivity::class.java)
        }

        requireView().findViewById<View>(R.id.myBalanceLayout).setOnClickListener {
            if (!it.isClickAllowed()) return@setOnClickListener
            //余额页面
            startActivity(BalanceActivity::class.java)
        }

        requireView().findViewById<View>(R.id.myTeamLayout).setOnClickListener {
            if (!it.isClickAllowed()) return@setOnClickListener
            //我的团队
            startActivity(TeamActivity::class.java)
        }

        // Tapping the banner opens the invite page. Unlike the other handlers, this one has no
        // click debounce.
        requireView().findViewById<Banner<Int, MineCenterImageAdapter>>(R.id.mineCenterBanner)
            .setOnBannerListener { _, _ ->
                startActivity(InviteFriendsActivity::class.java)
            }

        requireView().findViewById<View>(R.id.mineAllOrders).setOnClickListener {
            if (!it.isClickAllowed()) return@setOnClickListener
            startActivity(OrderActivity::class.java)
        }

        // setUserInfo decides the route. An item with cls opens that screen. Otherwise
        // OrderActivity opens with orderType set to the item's position, so the item at index 1
        // sends orderType 2.
        mineOrderAdapter.setOnItemClickListener { _, _, position ->

            if (CheckDoubleUtils.isClickAllowed()) {
                val bean = mineOrderAdapter.data[position]
                val bundle = Bundle()
                if (bean.cls != null) {
                    startActivity(bean.cls!!, bundle)
                } else {
                    bundle.putInt("orderType", bean.position)
                    startActivity(OrderActivity::class.java, bundle)
                }
            }

        }

        // Tool items whose mdata matched nothing in setUserInfo have no cls and only show the
        // not-yet-developed notice.
        mineToolsAdapter.setOnItemClickListener { _, _, position ->

            if (CheckDoubleUtils.isClickAllowed()) {
                val bean = mineToolsAdapter.data[position]
                if (bean.cls != null) {
                    val bundle = Bundle()
                    startActivity(bean.cls!!, bundle)
                } else {
                    AppCommon.functionDeveloped(requireContext())
                }
            }

        }

    }

    private fun getCenterIndex() {
        // Without a token there is nothing to fetch. The spinner is still finished, so a
        // pull-to-refresh while logged out does not spin forever.
        if (Common.token.isNullOrEmpty()) {
            requireView().findViewById<SmartRefreshLayout>(R.id.mineSmartRefresh).finishRefresh()
            return
        }
        // bindUntilOnDestroyEvent ties the request to the fragment's lifecycle until its destroy
        // event, and NetTransformer is applied to the request before subscribing.
        RetrofitManager.getService().getCenterIndex()
            .compose(NetTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<UserBean>() {
                override fun onSuccess(result: UserBean) {
                    // The refresh spinner is finished on success and on failure.
                    requireView().findViewById<SmartRefreshLayout>(R.id.mineSmartRefresh)
                        .finishRefresh()
                    setUserInfo(result)
                }

                // On failure, userBean and the views keep whatever the last successful load put
                // there.
                override fun onFail(msg: String) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.mineSmartRefresh)
                        .finishRefresh()
                    ToastUtils.showShort(msg)
                }
            })
    }

    /**
     * Must run before the adapters are filled, because it writes the cls and position values that
     * the click handlers read.
     */
    private fun setUserInfo(result: UserBean) {
        userBean = result

        val user = result.user
        if (!user.logo.isNullOrEmpty()) {
            GlideUtil.load(requireActivity(), user.logo, requireView().findViewById<ImageView>(R.id.minePortraits))
        }
        requireView().findViewById<TextView>(R.id.mineNickName).text = user.nickname
        // The phone number comes from the global Common.phone, not from the fetched profile, and
        // is passed through AppCommon.hidePhoneNo.
        requireView().findViewById<TextView>(R.id.mineUserPhone).text =
                AppCommon.hidePhoneNo(Common.phone)

        val account = result.account
        requireView().findViewById<TextView>(R.id.myCollect).text = account.collect
        // Fruit and balance are formatted with formatBigNum. Collect and team counts are shown as
        // received.
        requireView().findViewById<TextView>(R.id.myApple).text =
                NumberFormatUtils.formatBigNum(account.fruit)
        requireView().findViewById<TextView>(R.id.myBalance).text =
            NumberFormatUtils.formatBigNum(account.balance)
        requireView().findViewById<TextView>(R.id.myTeam).text = account.team

        // Routing depends only on list order. With four items, the first three get order types 1,
        // 2 and 3 and the fourth opens AfterSaleActivity. Any item past index 3 gets neither tag
        // and falls back to OrderActivity with its unchanged position.
        result.order.forEachIndexed { index, item ->
            when (index) {
                0, 1, 2 -> {
                    item.position = index + 1
                }

                3 -> {
                    item.cls = AfterSaleActivity::class.java
                }
            }
        }

        // Maps each server route key in mdata to a screen. A key not listed leaves cls untouched.
        result.tool.forEach { item ->
            when (item.mdata) {
                "address/index" -> item.cls = DeliveryAddressActivity::class.java

                "team/invite" -> item.cls = ContactServiceActivity::class.java

                "visitor/index" -> item.cls = AboutUsActivity::class.java
                "apply/index" -> item.cls = StoreEnterActivity::class.java
                "feedback/index" -> item.cls = FeedBackActivity::class.java
                "setting/index" -> item.cls = SettingsActivity::class.java

                "exchangeOrder/index" -> item.cls = OrderConvertActivity::class.java
                "supplier/auth" -> item.cls = SupplierEnterActivity::class.java
            }
        }
        // Handed over only after the tagging above, so every item already carries its route when
        // it is shown.
        mineOrderAdapter.setList(result.order)
        mineToolsAdapter.setList(result.tool)
    }

    /**
     * Skipped without a token. In that case AppCommon.local_type keeps its previous value.
     */
    private fun getUploadType() {
        if (Common.token.isNullOrEmpty()) {
            return
        }
        getUploadIndex("logo", object : CallBackListener {
            override fun onListener(obj: Any) {
                if (obj is UploadTypeBean) {
                    // Becomes true only when the type equals "local" exactly. Any other value sets
                    // it to false.
                    AppCommon.local_type = obj.type == "local"
                }
            }

        })
    }

    /**
     * Passes the parsed UploadTypeBean to the callback on success. On failure it shows a toast and
     * never calls the callback.
     */
    private fun getUploadIndex(type: String, callBackListener: CallBackListener) {
        RetrofitManager.getService().getUploadIndex(type)
            .compose(NetTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<UploadTypeBean>() {
                override fun onSuccess(result: UploadTypeBean) {
                    callBackListener.onListener(result)
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    /**
     * Runs on the main thread, so getCenterIndex can touch the views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshInfoEvent(refreshInfoEvent: RefreshInfoEvent) {
        getCenterIndex()
    }

    /**
     * A completed login makes a token available, so this refetch fills in the profile that was
     * skipped while logged out.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginSuccessEvent(loginSuccessEvent: LoginSuccessEvent) {
        getCenterIndex()
    }

}

/**
 * Returns true (and records the time) when the last accepted click on this view
 * is more than [time] ms ago, or when the view is Checkable.
 */
private fun View.isClickAllowed(time: Long = 500): Boolean {
    // True means the click is accepted and its time is stored, false means it came too soon.
    // Example: an accepted click at 1000 ms and another at 1400 ms gives
    // 400, which is not over 500, so the second is dropped. Checkable views are always accepted.
    val currentTimeMillis = System.currentTimeMillis()
    if (currentTimeMillis - getLastClickTime() > time || this is Checkable) {
        setLastClickTime(currentTimeMillis)
        return true
    }
    return false
}
