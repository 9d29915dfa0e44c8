/*
 * Builds the home screen of a Fragment: a banner, a scrolling notice marquee, a row of shortcut
 * images and a two-column goods grid. initData requests the message list for the marquee and the
 * home index for the banner, then calls refreshLoad; getListData loads the goods page named by
 * page. Each request goes through NetTransformer and is bound to the destroy event, and failures
 * show a short toast. Pull-to-refresh reloads the banner and calls refreshLoad, and a
 * LoginSuccessEvent calls refreshLoad again. Load-more is switched on or off after each goods
 * response from its has flag.
 */
package com.mibebex.newretail.home

import android.os.Bundle
import android.view.View
import android.widget.Checkable
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.BaseFragment
import com.gartetix.lib_base.bean.GoodsIndexBean
import com.gartetix.lib_base.bean.IndexIndexBean
import com.gartetix.lib_base.bean.MessageIndexBean
import com.gartetix.lib_base.event.LoginSuccessEvent
import com.gartetix.lib_base.net.RetrofitManager
import com.gartetix.lib_base.rx.RxSubscribe
import com.gartetix.lib_base.rx.transformer.MultipleStatusViewTransformer
import com.gartetix.lib_base.rx.transformer.NetTransformer
import com.gartetix.lib_base.rx.transformer.SmartRefreshTransformer
import com.gartetix.lib_base.utils.CheckDoubleUtils
import com.gartetix.lib_base.utils.lastClickTime
import com.gartetix.lib_base.view.marqueen.SimpleNoticeMF
import com.mibebex.newretail.AppCommon
import com.mibebex.newretail.MainActivity
import com.mibebex.newretail.R
import com.mibebex.newretail.apple.AppleMainActivity
import com.mibebex.newretail.apple.LotteryActivity
import com.mibebex.newretail.conversion.ExchangeZoneActivity
import com.mibebex.newretail.home.adapter.BannerTopImageAdapter
import com.mibebex.newretail.home.adapter.HomeBottomAdapter
import com.mibebex.newretail.message.MagActivity
import com.mibebex.newretail.message.SystemMessageDetailsActivity
import com.mibebex.newretail.mine.activity.BalanceActivity
import com.mibebex.newretail.mine.activity.TeamActivity
import com.mibebex.newretail.search.GoodsSearchStartActivity
import com.mibebex.newretail.store.activity.GoodsDetailsActivity
import com.mibebex.newretail.store.activity.StoreDetailsActivity
import com.youth.banner.Banner
import com.youth.banner.indicator.RoundLinesIndicator
import io.reactivex.ObservableTransformer
import kotlinx.android.synthetic.main.fragment_home.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFragment : BaseFragment() {

    companion object {
        /**
         * Returns a new fragment with no arguments set.
         */
        fun getInstance(): HomeFragment {
            return HomeFragment()
        }
    }

    /**
     * Holds the marquee titles in the same order as the latest message response, so a marquee
     * position also indexes that response's data.
     */
    private val listMarquee = mutableListOf<String>()
    /**
     * The grid's adapter; its data list is what the click handlers index by position.
     */
    private val homeBottomAdapter = HomeBottomAdapter()

    override fun initView(savedInstanceState: Bundle?, rootView: View) {
        // Two columns laid out vertically in a staggered grid.
        homeBottomRv.layoutManager = StaggeredGridLayoutManager(2, RecyclerView.VERTICAL)
        homeBottomRv.adapter = homeBottomAdapter
        homeBottomRv.isNestedScrollingEnabled = false
        // Load-more starts off and is only switched on when a goods response reports has as true.
        homeSmartRefresh.setEnableLoadMore(false)
    }

    override fun initData() {
        getMessageIndex()
        getIndexIndex()
        refreshLoad()
    }

    /**
     * Ignores a click that follows the previous one on the same view within [time] ms,
     * except on Checkable views.
     */
    private inline fun <T : View> T.singleClick(time: Long = 500, crossinline block: (T) -> Unit) {
        // Clicks inside the window are dropped without updating lastClickTime, so with the default
        // 500, clicks at 1000, 1300 and 1600 ms run, are ignored and run (600 > 500). A gap of
        // exactly 500 is also ignored because the test is strict.
        setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - lastClickTime > time || this is Checkable) {
                lastClickTime = currentTimeMillis
                block(this)
            }
        }
    }

    override fun addListener() {
        homeGoodsMore.singleClick {
            try {
                (requireActivity() as MainActivity).getNavigationBar().selectTab(1, false)
            } catch (e: Exception) {
                // the host activity may not be MainActivity
            }
        }

        // Refreshing reloads the banner and calls refreshLoad but does not request the marquee
        // messages again.
        homeSmartRefresh.setOnRefreshListener {
            getIndexIndex()
            refreshLoad()
        }

        homeSmartRefresh.setOnLoadMoreListener {
            loadMore()
        }

        homeSearchEdit.singleClick {
            startActivity(GoodsSearchStartActivity::class.java)
        }

        homeMsgLayout.singleClick {
            startActivity(MagActivity::class.java)
        }

        // Only the baguette child is registered, so a tap on it opens the goods' store, while a
        // tap elsewhere on the item falls through to the item click that opens goods details.
        homeBottomAdapter.addChildClickViewIds(R.id.itemHomeBottomGoodsBaguette)
        homeBottomAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (CheckDoubleUtils.isClickAllowed()) {
                // The position is used directly as an index into the adapter's current data.
                val goods = homeBottomAdapter.data[position]
                val bundle = Bundle()
                bundle.putString("store_id", goods.store.store_id)
                startActivity(StoreDetailsActivity::class.java, bundle)
            }
        }

        homeBottomAdapter.setOnItemClickListener { adapter, view, position ->
            if (CheckDoubleUtils.isClickAllowed()) {
                val goods = homeBottomAdapter.data[position]
                val bundle = Bundle()
                bundle.putInt("goods_id", goods.goods_id)
                startActivity(GoodsDetailsActivity::class.java, bundle)
            }
        }

        // The five shortcut images each open one fixed screen, with the same debounce as the other
        // singleClick views.
        im1.singleClick {
            startActivity(AppleMainActivity::class.java)
        }
        im2.singleClick {
            startActivity(ExchangeZoneActivity::class.java)
        }
        im3.singleClick {
            startActivity(BalanceActivity::class.java)
        }
        im4.singleClick {
            startActivity(TeamActivity::class.java)
        }
        im5.singleClick {
            startActivity(LotteryActivity::class.java)
        }
    }

    /**
     * Keeps the base class's own work and then requests the goods page for the current page value.
     */
    override fun getListData() {
        super.getListData()
        getGoodsIndex()
    }

    /**
     * 设置首页的数据
     */
    private fun setIndexIndex(result: IndexIndexBean) {
        // A new adapter and indicator are set on every successful home index response, so a
        // refresh replaces the banner contents instead of adding to them.
        val bannerAdapter = BannerTopImageAdapter(requireActivity(), result.banner)
        (homeTopBanner as Banner<IndexIndexBean.Banner, BannerTopImageAdapter>)
            .addBannerLifecycleObserver(requireActivity())
            .setIndicator(RoundLinesIndicator(requireActivity()))
            .setAdapter(bannerAdapter)
            .setOnBannerListener { data, position ->
                if (CheckDoubleUtils.isClickAllowed()) {

                }
            }
    }

    /**
     * Unlike the other requests, this one has no progress, refresh or status-view transformer, so
     * it shows no loading state.
     */
    private fun getMessageIndex() {
        RetrofitManager.service
            .getMessageIndex(1)
            .compose(NetTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<MessageIndexBean>() {
                override fun onSuccess(result: MessageIndexBean) {
                    // A new factory is made per response; flipping is stopped before the factory
                    // is swapped and started again afterwards, with 1000 ms animations every 4000
                    // ms.
                    val simpleMF = SimpleNoticeMF(requireActivity())
                    marqueeView.stopFlipping()
                    marqueeView.setAnimDuration(1000)
                    marqueeView.setInterval(4000)
                    marqueeView
                        .setMarqueeFactory(simpleMF)
                    marqueeView.startFlipping()

                    simpleMF.setOnItemClickListener { view, holder ->
                        if (CheckDoubleUtils.isClickAllowed()) {
                            val bundle = Bundle()
                            // holder.position indexes result.data directly, which matches because
                            // listMarquee is filled from result.data in the same order.
                            bundle.putSerializable("content", result.data[holder.position])
                            startActivity(SystemMessageDetailsActivity::class.java, bundle)
                        }
                    }

                    // Cleared first so that a repeated response replaces the titles instead of
                    // appending duplicates.
                    listMarquee.clear()
                    for (mar in result.data) {
                        listMarquee.add(mar.title)
                    }

                    simpleMF.setData(listMarquee)
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    /**
     * Shows progress through getProgressTransformer while the home index loads.
     */
    private fun getIndexIndex() {
        RetrofitManager.service
            .getIndexIndex()
            .compose(NetTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<IndexIndexBean>() {
                override fun onSuccess(result: IndexIndexBean) {
                    setIndexIndex(result)
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    /**
     * The refresh and status-view transformers bind the request to homeSmartRefresh and
     * homeStatusView, the two views this fragment supplies through its overrides.
     */
    private fun getGoodsIndex() {
        RetrofitManager.service
            .getHomeGoodsIndex(page)
            .compose(NetTransformer())
            .compose(getRefreshTransformer())
            .compose(getStatusViewTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<GoodsIndexBean>() {
                override fun onSuccess(result: GoodsIndexBean) {
                    // Load-more follows the server's has flag on every response, empty or not.
                    homeSmartRefresh.setEnableLoadMore(result.has)
                    // A null or empty first page shows the empty state over the whole status view;
                    // an empty later page keeps the goods already shown.
                    if (result.data.isNullOrEmpty()) {
                        if (page == 1) AppCommon.showEmpty(
                            requireActivity(),
                            homeStatusView,
                            R.drawable.my_img_19,
                            "暂无商品数据~"
                        )
                    } else {
                        homeStatusView.showContent()
                        // Page 1 replaces the grid's list, so a refresh drops earlier pages; any
                        // later page is appended after the items already shown.
                        if (page == 1) {
                            homeBottomAdapter.setList(result.data)
                        } else {
                            homeBottomAdapter.addData(result.data)
                        }
                    }
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    /**
     * Runs on the main thread, so refreshLoad is called from the UI thread even if the event is
     * posted elsewhere.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginSuccessEvent(event: LoginSuccessEvent) {
        refreshLoad()
    }

    override fun getLayoutId(): Int = R.layout.fragment_home

    /**
     * onLoginSuccessEvent depends on this fragment taking part in EventBus, which this override
     * reports as true.
     */
    override fun useEventBus(): Boolean = true

    /**
     * Bound to this fragment's refresh layout, so getGoodsIndex's request drives that layout's
     * refresh state.
     */
    override fun <VT : Any?> getRefreshTransformer(): ObservableTransformer<VT, VT> =
        SmartRefreshTransformer(homeSmartRefresh)

    /**
     * Bound to homeStatusView, the same view getGoodsIndex switches between content and the empty
     * state.
     */
    override fun <VT : Any?> getStatusViewTransformer(): ObservableTransformer<VT, VT> =
        MultipleStatusViewTransformer(homeStatusView)
}
