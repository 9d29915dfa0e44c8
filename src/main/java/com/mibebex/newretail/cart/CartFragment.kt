/*
 * Shows the shopping cart as a paged list of stores, each holding goods, and keeps the bottom
 * bar's selected count, total price and select-all icon in step with the check flags on those
 * items. Cart pages come from getCartIndex, which replaces the adapter list on page 1 and appends
 * later pages. Adapter callbacks and store check-box taps change the check flags in place, then
 * call getTotalPrices and setAllBottom so the bar matches. Quantity and spec edits are sent to the
 * server first and written into the adapter data only on success. Deletion, moving to favorites
 * and settlement all gather the checked cart_id values into a JSON array, while the checkAll and
 * compile fields are shared state that several methods toggle together with the icons and
 * visibility they drive.
 */
package com.mibebex.newretail.cart

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.BaseFragment
import com.gartetix.lib_base.base.Common
import com.gartetix.lib_base.bean.CartIndexBean
import com.gartetix.lib_base.bean.GoodsDetailsBean
import com.gartetix.lib_base.bean.OrderIndexBean
import com.gartetix.lib_base.bean.OrderSubmitBean
import com.gartetix.lib_base.callback.CallBackListener
import com.gartetix.lib_base.event.AddCartSuccessEvent
import com.gartetix.lib_base.event.LoginSuccessEvent
import com.gartetix.lib_base.net.RetrofitManager
import com.gartetix.lib_base.rx.RxSubscribe
import com.gartetix.lib_base.rx.transformer.MultipleStatusViewTransformer
import com.gartetix.lib_base.rx.transformer.NetTransformer
import com.gartetix.lib_base.rx.transformer.SmartRefreshTransformer
import com.gartetix.lib_base.utils.CheckDoubleUtils
import com.gartetix.lib_base.utils.singleClick
import com.gartetix.lib_base.view.MultipleStatusView
import com.mibebex.newretail.CartChildModified
import com.mibebex.newretail.MainActivity
import com.mibebex.newretail.R
import com.mibebex.newretail.cart.adapter.CartAdapter
import com.mibebex.newretail.cart.dialog.AlterCartDialog
import com.mibebex.newretail.order.ConfirmOrderActivity
import com.mibebex.newretail.store.activity.StoreDetailsActivity
import com.lihang.ShadowLayout
import com.lxj.xpopup.XPopup
import io.reactivex.ObservableTransformer
import kotlinx.android.synthetic.main.fragment_cart.*
import kotlinx.android.synthetic.main.layout_cart_bottom.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Built through getInstance; the layout id, event bus use and the two transformers are supplied by
 * overriding BaseFragment members.
 */
class CartFragment : BaseFragment() {

    private var mInflater: LayoutInflater? = null

    /**
     * Tap target inside the inflated empty view; getEmptyView attaches a click to it that switches
     * MainActivity's navigation bar to tab 1.
     */
    private var cartEmptyStrollLayout: ShadowLayout? = null

    private val cartAdapter = CartAdapter()

    /**
     * Empty-state view passed to cartStatusView.showEmpty; getEmptyView inflates it before the
     * non-null assertion there reads it.
     */
    private var inflate: View? = null

    /**
     * 购物车商品编辑
     */
    private var compile = false

    /**
     * Mirrors the select-all icon: setAllBottom and checkAllBottom always write the flag and the
     * icon together, so checkAllBottom flips whatever state the last store tap or adapter callback
     * reported.
     */
    private var checkAll = false

    companion object {
        /**
         * Each call returns a fresh fragment with no arguments, so every piece of cart state comes
         * from the network once initData runs.
         */
        fun getInstance() = CartFragment()
    }

    override fun getLayoutId() = R.layout.fragment_cart

    override fun useEventBus() = true

    override fun initView(savedInstanceState: Bundle?, rootView: View) {

        // Change animations are switched off below so the frequent notifyItemChanged calls after
        // check, quantity or spec changes redraw a row without a cross-fade.
        cartRv.layoutManager = LinearLayoutManager(requireActivity())
        cartRv.adapter = cartAdapter
        (cartRv.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
    }

    override fun initData() {

        refreshLoad()
    }

    override fun addListener() {

        // Operate 1 moves the checked goods to favorites and 2 deletes them, matching the when
        // branches inside deleteOrFavoritesOperate's confirm action.
        cartCompileTv.singleClick { compileOperate() }
        layoutCartBottomCheckAll.singleClick { checkAllBottom() }
        layoutCartBottomMoveFavorites.singleClick { deleteOrFavoritesOperate(1) }
        layoutCartBottomDel.singleClick { deleteOrFavoritesOperate(2) }
        layoutCartBottomSettlement.singleClick { postOrderIndex() }

        cartSmartRefresh.setOnRefreshListener {
            refreshLoad()
        }
        cartSmartRefresh.setOnLoadMoreListener {
            loadMore()
        }

        cartStatusView.setOnRetryClickListener {
            refreshLoad()
        }
        // The adapter reports a Boolean after a goods check change; totals are recomputed first
        // and the Boolean is then used directly as the new select-all state.
        cartAdapter.listener = object : CallBackListener {
            override fun onListener(result: Any) {
                if (result is Boolean) {

                    getTotalPrices()

                    setAllBottom(result)
                }
            }
        }
        // Category 1 is a quantity change: totals are recomputed at once and postCartOperate
        // recomputes them again after storing the new quantity on success. Any other category
        // loads the goods detail so the spec dialog can open.
        cartAdapter.modifiedListener = object : CallBackListener {
            override fun onListener(result: Any) {
                if (result is CartChildModified) {

                    //1 数量修改
                    if (result.category == 1) {

                        getTotalPrices()

                        postCartOperate(result)
                    } else {

                        getGoodsDetail(result)
                    }
                }
            }
        }
        cartAdapter.addChildClickViewIds(R.id.itemCartStoreCheckBox, R.id.itemCartStoreLayout)
        // Taps arriving within 200 ms of the last allowed click are dropped before any data is
        // read or changed.
        cartAdapter.setOnItemChildClickListener { _, view, position ->
            if (!CheckDoubleUtils.isClickAllowed(200))
                return@setOnItemChildClickListener

            val goodEntity = cartAdapter.data[position]

            when (view.id) {
                R.id.itemCartStoreLayout -> {
                    val bundle = Bundle()
                    bundle.putString("store_id", goodEntity.store_id.toString())
                    startActivity(StoreDetailsActivity::class.java, bundle)
                }
                // Toggling a store copies its new flag to each of its goods; select-all becomes
                // true only when every store is checked. Example: stores A checked and B
                // unchecked, tapping B makes all() true and the icon shows checked.
                R.id.itemCartStoreCheckBox -> {

                    //=====店铺
                    cartAdapter.data[position].check = !goodEntity.check

                    //=====商品
                    for (mGood in cartAdapter.data[position].goods) {

                        mGood.check = cartAdapter.data[position].check
                    }

                    val isAll = cartAdapter.data.all { it.check }

                    setAllBottom(isAll)

                    getTotalPrices()

                    // Only this store's row is redrawn; the bottom bar has already been updated by
                    // the two calls above.
                    cartAdapter.notifyItemChanged(position)

                }
            }
        }
    }

    /**
     * Runs the inherited version first, then requests the cart for the current page value.
     */
    override fun getListData() {
        super.getListData()
        getCartIndex()
    }

    /**
     * The refresh layout and status view transformers overridden at the bottom of this class are
     * composed in, so both widgets are tied to this request, which is bound to the fragment's
     * destroy event.
     */
    private fun getCartIndex() {
        RetrofitManager.getService()
            .getCartIndex(page)
            .compose(NetTransformer())
            .compose(getRefreshTransformer())
            .compose(getStatusViewTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<CartIndexBean>() {
                override fun onSuccess(result: CartIndexBean) {

                    // result.has is applied before the goods are checked, so load more is switched
                    // on or off even when the page turns out empty.
                    cartSmartRefresh.setEnableLoadMore(result.has)

                    // On the first page a null or empty goods list clears every row, zeroes the
                    // bottom totals and shows the empty view; an empty later page keeps the rows.
                    if (result.goods.isNullOrEmpty()) {
                        if (page > 1) return
                        cartAdapter.data.clear()
                        cartAdapter.notifyDataSetChanged()
                        layoutCartBottomQuantity.text = "已选0件"
                        layoutCartBottomTotalPrice.text = "0.00"
                        getEmptyView()
                    } else {

                        cartCompileTv.visibility = View.VISIBLE

                        cartStatusView.showContent()

                        // A first page resets the count, total and select-all icon because setList
                        // replaces every row and the old totals no longer apply; later pages are
                        // appended and keep the current selection and totals.
                        if (page == 1) {

                            layoutCartBottomQuantity.text = "已选0件"

                            layoutCartBottomTotalPrice.text = "0.00"

                            setAllBottom(false)

                            cartAdapter.setList(result.goods)
                        } else {

                            cartAdapter.addData(result.goods)
                        }
                    }
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    /**
     * 删除或移入收藏夹
     */
    fun deleteOrFavoritesOperate(operate: Int) {

        // Collects the cart_id of each checked good across all stores in list order. Example:
        // store A with checked ids 5 and 7 and store B with checked id 9 gives [5,7,9], serialised
        // to JSON by Gson.
        val cartArray = arrayListOf<Int>()

        for ((index, mData) in cartAdapter.data.withIndex()) {

            for ((indexBean, mGoodX) in mData.goods.withIndex()) {

                if (mGoodX.check) {
                    cartArray.add(mGoodX.cart_id)
                }
            }
        }
        if (cartArray.isEmpty()) {
            ToastUtils.showShort("请选择要操作的商品")
            return
        }
        val cartJson = GsonUtils.toJson(cartArray)

        // The request runs only from the confirm button's action; the cancel action is null, so
        // cancelling just closes the popup, which is destroyed on dismiss.
        XPopup.Builder(requireActivity())
            .isDestroyOnDismiss(true)
            .asConfirm(
                "提示",
                if (operate == 1)
                    "是否确认移入收藏夹？"
                else "是否确认删除选中商品？",
                "取消", "确定",
                {
                    when (operate) {
                        1 ->
                            postCartIntoCollect(cartJson)
                        2 ->
                            postCartBatchDelete(cartJson)
                    }
                }, null, false
            ).show()
    }

    /**
     * The goods detail supplies the spec list and images for AlterCartDialog; the progress
     * transformer is added here on top of the refresh and status view ones.
     */
    private fun getGoodsDetail(cartChildModified: CartChildModified) {
        RetrofitManager.getService()
            .getGoodsDetail(cartChildModified.goods_id)
            .compose(NetTransformer())
            .compose(getRefreshTransformer())
            .compose(getStatusViewTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<GoodsDetailsBean>() {
                override fun onSuccess(result: GoodsDetailsBean) {

                    showAlterCartDialogs(result, cartChildModified)
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    private fun showAlterCartDialogs(
        goodsDetails: GoodsDetailsBean?,
        cartChildModified: CartChildModified,
    ) {
        // No dialog opens when the detail or its spec is missing; goods_images must hold at least
        // one entry because index 0 is passed as the dialog image.
        if (goodsDetails == null || goodsDetails.spec == null) return

        XPopup.Builder(requireActivity())
            .enableDrag(false)
            .maxHeight(ScreenUtils.getScreenHeight() - SizeUtils.dp2px(100f))
            .dismissOnTouchOutside(true)
            .dismissOnBackPressed(true)
            .isDestroyOnDismiss(true)
            .asCustom(
                AlterCartDialog(
                    requireActivity(),
                    goodsDetails.goods_images[0],
                    cartChildModified.spec_idx,
                    goodsDetails.spec!!,
                    object : CallBackListener {
                        override fun onListener(result: Any) {
                            // Only an OrderSubmitBean result is applied: its key, name and price
                            // replace the spec fields, images change only when the bean brings a
                            // non-empty value, and amount is kept and sent again by postCartEdit.
                            if (result is OrderSubmitBean) {

                                cartChildModified.spec_idx = result.key
                                cartChildModified.spec_desc = result.name
                                cartChildModified.price = result.price
                                if (!result.images.isNullOrEmpty())
                                    cartChildModified.images = result.images

                                postCartEdit(cartChildModified)
                            }
                        }
                    })
            ).show()
    }

    /**
     * 移入收藏夹
     */
    private fun postCartIntoCollect(cart_ids: String) {
        // On success the cart is reloaded through refreshLoad instead of rows being removed
        // locally, so totals and the empty view follow the new response.
        RetrofitManager.getService()
            .postCartIntoCollect(cart_ids)
            .compose(NetTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<String>() {
                override fun onSuccess(result: String) {

                    refreshLoad()
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    /**
     * 批量删除
     */
    private fun postCartBatchDelete(cart_ids: String) {
        // Same flow as postCartIntoCollect: the JSON array of checked cart_id values is sent and
        // the cart is reloaded on success.
        RetrofitManager.getService()
            .postCartBatchDelete(cart_ids)
            .compose(NetTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<String>() {
                override fun onSuccess(result: String) {

                    refreshLoad()
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    /**
     * 购物车控制
     */
    private fun postCartOperate(cartChildModified: CartChildModified) {
        // Sends goods_id, spec_idx and the new quantity but no cart_id; on success the row is
        // found by the position and childPosition carried in the event, so those indexes must
        // still match the adapter data when the response arrives.
        val hashMap = hashMapOf<String, Any>()
        hashMap["goods_id"] = cartChildModified.goods_id
        hashMap["spec_idx"] = cartChildModified.spec_idx
        hashMap["quantity"] = cartChildModified.amount
        RetrofitManager.getService()
            .postCartOperate(hashMap)
            .compose(NetTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<String>() {
                override fun onSuccess(result: String) {

                    cartAdapter.data[cartChildModified.position]
                            .goods[cartChildModified.childPosition].quantity =
                        cartChildModified.amount

                    cartAdapter.notifyItemChanged(cartChildModified.position)

                    getTotalPrices()
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    /**
     * 编辑购物车
     */
    fun postCartEdit(cartChildModified: CartChildModified) {
        // Sends cart_id alongside goods_id, the chosen spec index and the unchanged amount; the
        // local row is updated only after the server accepts it.
        val hashMap = hashMapOf<String, Any>()
        hashMap["cart_id"] = cartChildModified.cart_id
        hashMap["goods_id"] = cartChildModified.goods_id
        hashMap["spec_idx"] = cartChildModified.spec_idx
        hashMap["quantity"] = cartChildModified.amount
        RetrofitManager.getService()
            .postCartEdit(hashMap)
            .compose(NetTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<String>() {
                override fun onSuccess(result: String) {

                    val data =
                        cartAdapter.data[cartChildModified.position]
                            .goods[cartChildModified.childPosition]
                    data.also { mGood ->
                        mGood.spec_desc = cartChildModified.spec_desc
                        mGood.goods_images = cartChildModified.images
                        mGood.price = cartChildModified.price
                    }

                    // The good was changed in place above, so this write puts the same object back
                    // into its slot before the store row is redrawn and totals are recomputed with
                    // the new price.
                    cartAdapter.data[cartChildModified.position]
                        .goods[cartChildModified.childPosition] = data

                    cartAdapter.notifyItemChanged(cartChildModified.position)

                    getTotalPrices()
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    /**
     * 购物车结算
     */
    fun postOrderIndex() {
        // Gathers checked cart_id values the same way deleteOrFavoritesOperate does; with none
        // checked, a toast is shown and no request is sent.
        val cartArray = arrayListOf<Int>()

        for ((index, mData) in cartAdapter.data.withIndex()) {

            for ((indexBean, mGoodX) in mData.goods.withIndex()) {

                if (mGoodX.check) {
                    cartArray.add(mGoodX.cart_id)
                }
            }
        }
        if (cartArray.isEmpty()) {
            ToastUtils.showShort("请选择要结算的商品")
            return
        }

        val cartJson = GsonUtils.toJson(cartArray)

        val hashMap = hashMapOf<String, Any>()
        hashMap["data"] = cartJson
        hashMap["type"] = 0
        RetrofitManager.getService()
            .postOrderIndex(hashMap)
            .compose(NetTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<OrderIndexBean>() {
                // The confirm screen receives the server's order data together with the same cart
                // JSON that was sent, plus confirmType 0 matching the request's type 0.
                override fun onSuccess(result: OrderIndexBean) {

                    val bundle = Bundle()
                    bundle.putSerializable("orderIndex", result)
                    bundle.putString("cartIds", cartJson)
                    bundle.putInt("confirmType", 0)
                    startActivity(ConfirmOrderActivity::class.java, bundle)
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    /**
     * 购物车编辑
     */
    fun compileOperate() {
        // Toggles edit mode: when compile becomes true the label becomes "完成", settlement and
        // total are hidden and the edit actions shown; turning it off reverses all three.
        compile = !compile
        cartCompileTv.text = if (compile) "完成" else "编辑"
        layoutCartBottomSettlement.visibility = if (compile) View.GONE else View.VISIBLE
        layoutCartBottomTotal.visibility = if (compile) View.GONE else View.VISIBLE
        layoutCartBottomCompile.visibility = if (compile) View.VISIBLE else View.GONE
    }

    /**
     * 选中底部全选
     */
    fun checkAllBottom() {
        // One tap pushes the flipped state onto every store and good currently loaded, including
        // rows from later pages, so the whole list is redrawn rather than single rows.
        checkAll = !checkAll
        layoutCartBottomCheckBox.setImageResource(
            if (checkAll)
                R.drawable.public_pitch
            else R.drawable.public_pitchno
        )

        for ((index, mData) in cartAdapter.data.withIndex()) {
            mData.check = checkAll
            for ((indexBean, mGoodX) in mData.goods.withIndex()) {
                mGoodX.check = checkAll
            }
        }

        getTotalPrices()

        cartAdapter.notifyDataSetChanged()
    }

    /**
     * 计算选中的商品数量和合计价格
     */
    private fun getTotalPrices() {
        // Sums price times quantity of each checked good, and counts checked goods rather than
        // units. For example, checked goods priced 12.5 (quantity 2) and 3 show "已选2件" and 28
        // formatted by Common.decimalDF2.
        var totalPrices = 0.0
        var allChooseCnt = 0
        cartAdapter.data.forEach {
            totalPrices += it.goods.sumOf { mGood ->
                if (mGood.check) mGood.price.toDouble() * mGood.quantity else 0.0
            }
            allChooseCnt += it.goods.count { mGood -> mGood.check }
        }

        layoutCartBottomQuantity.text = "已选${allChooseCnt}件"
        layoutCartBottomTotalPrice.text = Common.decimalDF2.format(totalPrices).toString()
    }

    /**
     * Changes only the flag and icon; unlike checkAllBottom it leaves the item check flags
     * untouched.
     */
    private fun setAllBottom(result: Boolean) {
        checkAll = result

        layoutCartBottomCheckBox.setImageResource(
            if (checkAll)
                R.drawable.public_pitch
            else R.drawable.public_pitchno
        )
    }

    /**
     * 重置占位图
     */
    private fun getEmptyView() {

        // compile is forced to true so that compileOperate flips it to false, always leaving the
        // empty cart out of edit mode with the settlement controls visible.
        compile = true
        compileOperate()

        layoutCartBottomCheckBox.setImageResource(
            R.drawable.public_pitchno
        )

        cartCompileTv.visibility = View.GONE
        if (null == mInflater) {
            inflate = LayoutInflater.from(requireActivity()).inflate(R.layout.layout_cart_empty_view, null)
            cartEmptyStrollLayout = inflate?.findViewById(R.id.cartEmptyStrollLayout)
        }

        // The click is attached each time the empty view is shown and casts the host to
        // MainActivity, so this fragment must be hosted by MainActivity.
        cartEmptyStrollLayout?.apply {
            singleClick {
                (requireActivity() as MainActivity).getNavigationBar()?.selectTab(1, false)
            }
        }

        cartStatusView.showEmpty(
            inflate!!,
            MultipleStatusView.DEFAULT_LAYOUT_PARAMS
        )
    }

    /**
     * Runs on the main thread and reloads the cart, so goods added from another screen appear in
     * the list shown here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAddCartSuccessEvent(event: AddCartSuccessEvent) {
        refreshLoad()
    }

    /**
     * A new login also reloads the cart on the main thread, replacing whatever list was shown
     * before.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginSuccessEvent(event: LoginSuccessEvent) {
        refreshLoad()
    }

    /**
     * Binds the refresh transformer to this layout's cartSmartRefresh; getCartIndex and
     * getGoodsDetail compose it into their requests.
     */
    override fun <VT> getRefreshTransformer(): ObservableTransformer<VT, VT> {
        return SmartRefreshTransformer(cartSmartRefresh)
    }

    /**
     * Binds the status view transformer to cartStatusView, which getCartIndex also drives directly
     * with showContent and showEmpty.
     */
    override fun <VT> getStatusViewTransformer(): ObservableTransformer<VT, VT> {
        return MultipleStatusViewTransformer(cartStatusView)
    }
}
