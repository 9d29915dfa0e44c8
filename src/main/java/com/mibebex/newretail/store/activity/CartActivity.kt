/*
 * Shows the shopping cart as a paged list of store groups, each holding goods, and keeps a bottom
 * bar in step with the check flags stored on those rows: selected count, total price and a
 * check-all box. The rows in cartAdapter.data are the one shared state. The adapter callbacks, the
 * store checkbox handler and every successful network reply change those rows and then call
 * getTotalPrices to redraw the totals. The compile flag switches the bottom bar between settlement
 * and the edit actions (move to favorites, delete), while checkAll mirrors the check-all icon.
 * Quantity or spec changes are written into a row only after the server accepts them, and removals
 * are shown by reloading through refreshLoad.
 */
package com.mibebex.newretail.store.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.BaseActivity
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
import com.gartetix.lib_base.utils.getLastClickTime
import com.gartetix.lib_base.utils.setLastClickTime
import com.gartetix.lib_base.view.MultipleStatusView
import com.mibebex.newretail.CartChildModified
import com.mibebex.newretail.MainActivity
import com.mibebex.newretail.R
import com.mibebex.newretail.cart.adapter.CartAdapter
import com.mibebex.newretail.cart.dialog.AlterCartDialog
import com.mibebex.newretail.order.ConfirmOrderActivity
import com.lihang.ShadowLayout
import com.lxj.xpopup.XPopup
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import io.reactivex.ObservableTransformer

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 防止快速重复点击
 */
private inline fun <T : View> T.singleClick(time: Long = 500, crossinline block: (T) -> Unit) {
    // A click is accepted only when more than time milliseconds have passed since the time read by
    // getLastClickTime. With the default 500, a tap 300 ms after the last accepted one is dropped.
    // Checkable views skip this wait, so every toggle reaches block.
    setOnClickListener {
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - getLastClickTime() > time || this is Checkable) {
            // Recording the time before block runs starts the next waiting window from this
            // accepted click.
            setLastClickTime(currentTimeMillis)
            block(this)
        }
    }
}

class CartActivity : BaseActivity() {

    /**
     * True while the edit actions are shown; compileOperate flips it and updates the bottom bar to
     * match.
     */
    private var compile = false
    /**
     * Mirrors the bottom check-all icon. checkAllBottom toggles it and pushes the value into every
     * row, while setAllBottom only stores a computed state and updates the icon.
     */
    private var checkAll = false
    /**
     * Holds the store groups whose check flags, prices and quantities all the totals are computed
     * from.
     */
    private val cartAdapter = CartAdapter()

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.carFinish).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.carFinish).singleClick {
            finish()
        }
        // The list gets a vertical layout and the shared adapter. Change animations are disabled,
        // so notifyItemChanged after a check or quantity change redraws a row in place without a
        // cross-fade.
        findViewById<RecyclerView>(R.id.cartRv).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.cartRv).adapter = cartAdapter
        (findViewById<RecyclerView>(R.id.cartRv).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The cart is requested as soon as the screen is created.
        refreshLoad()
    }

    override fun addListener() {
        // Every bottom-bar button uses singleClick, so a second tap within 500 ms is ignored.
        findViewById<TextView>(R.id.cartCompileTv).singleClick {
            compileOperate()
        }
        findViewById<LinearLayout>(R.id.layoutCartBottomCheckAll).singleClick {
            checkAllBottom()
        }
        // Operate code 1 means move to favorites and 2 means delete, matching the when inside the
        // confirm action of deleteOrFavoritesOperate.
        findViewById<ShadowLayout>(R.id.layoutCartBottomMoveFavorites).singleClick {
            deleteOrFavoritesOperate(1)
        }
        findViewById<ShadowLayout>(R.id.layoutCartBottomDel).singleClick {
            deleteOrFavoritesOperate(2)
        }
        findViewById<ShadowLayout>(R.id.layoutCartBottomSettlement).singleClick {
            // Settlement sends every checked item; compileOperate hides this button while edit
            // mode is on.
            postOrderIndex()
        }
        //RefreshLoad
        findViewById<SmartRefreshLayout>(R.id.cartSmartRefresh).setOnRefreshListener {
            // Pull-to-refresh and the status view's retry both go through refreshLoad, and pulling
            // up calls loadMore. getCartIndex later enables or disables loading more from
            // result.has.
            refreshLoad()
        }
        findViewById<SmartRefreshLayout>(R.id.cartSmartRefresh).setOnLoadMoreListener {
            loadMore()
        }
        findViewById<MultipleStatusView>(R.id.cartStatusView).setOnRetryClickListener {
            refreshLoad()
        }
        // The adapter reports a Boolean after an item's check state changes. It is stored as the
        // check-all state after the totals are redrawn.
        cartAdapter.listener = object : CallBackListener {
            override fun onListener(result: Any) {
                if (result is Boolean) {
                    getTotalPrices()
                    setAllBottom(result)
                }
            }

        }
        //购物车数量
        cartAdapter.modifiedListener = object : CallBackListener {
            override fun onListener(result: Any) {
                if (result is CartChildModified) {
                    // Category 1 is a quantity change and is sent straight to the server. Any
                    // other category first loads the goods details, so the spec dialog has
                    // something to show.
                    if (result.category == 1)
                    {
                        // The stored quantity is only written after postCartOperate succeeds, which
                        // recomputes the totals again.
                        getTotalPrices()
                        postCartOperate(result)
                    }
                    else
                        getGoodsDetail(result)
                }
            }
        }

        // Only these two child views of a store row report clicks to the listener below.
        cartAdapter.addChildClickViewIds(R.id.itemCartStoreCheckBox, R.id.itemCartStoreLayout)
        cartAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (!CheckDoubleUtils.isClickAllowed(300)) {
                return@setOnItemChildClickListener
            }
            val good = cartAdapter.data[position]
            when (view.id) {
                R.id.itemCartStoreCheckBox -> {
                    // Toggling a store sets the same flag on each of its goods, so the store
                    // checkbox selects or clears the whole group.
                    cartAdapter.data[position].check =
                            !cartAdapter.data[position].check
                    cartAdapter.data[position].goods.forEach {
                        it.check = cartAdapter.data[position].check
                    }

                    // Check-all is on only when every store row is checked. With three stores and
                    // the second unchecked, the loop stops there and flag stays false.
                    var flag = true
                    for (mData in cartAdapter.data) {
                        if (!mData.check) {
                            flag = false
                            break
                        }
                    }
                    setAllBottom(flag)
                    getTotalPrices()
                    // Only this store row is redrawn; the icon and totals were already updated
                    // above.
                    cartAdapter.notifyItemChanged(position)
                }
                R.id.itemCartStoreLayout -> {
                    val bundle = Bundle()
                    // The store id is passed as a string under store_id.
                    bundle.putString("store_id", good.store_id.toString())
                    startActivity(StoreDetailsActivity::class.java, bundle)
                }
            }
        }
    }

    /**
     * 获取数据
     */
    override fun getListData() {
        // The inherited behavior runs before the cart request for the current page.
        super.getListData()
        getCartIndex()
    }

    /**
     * 获取购物车列表
     */
    private fun getCartIndex()
    {
        // getRefreshTransformer and getStatusViewTransformer are overridden at the end of this
        // class, so these steps act on this screen's refresh layout and status view. The
        // subscription is tied to the activity's destroy event.
        RetrofitManager.getService().getCartIndex(this.page)
                .compose(NetTransformer())
                .compose(getRefreshTransformer())
                 //转换加载中
                .compose(getStatusViewTransformer())
                .compose(bindUntilOnDestroyEvent())
                .subscribe(object : RxSubscribe<CartIndexBean>() {
                    override fun onSuccess(result: CartIndexBean) {
                        // Loading more stays possible only while the server reports has as true.
                        findViewById<SmartRefreshLayout>(R.id.cartSmartRefresh).setEnableLoadMore(result.has)
                        if (result.goods.isNullOrEmpty()) {
                            // An empty later page keeps the rows already shown.
                            if (page > 1) return
                            // For the first page, an empty result clears the list and zeroes the
                            // totals before the empty layout is shown.
                            cartAdapter.data.clear()
                            cartAdapter.notifyDataSetChanged()
                            findViewById<TextView>(R.id.layoutCartBottomQuantity).text = "已选0件"
                            findViewById<TextView>(R.id.layoutCartBottomTotalPrice).text = "0.00"
                            getEmptyView()
                        } else {
                            // Edit is offered only when there are goods; getEmptyView hides it
                            // again.
                            findViewById<TextView>(R.id.cartCompileTv).visibility = View.VISIBLE
                            findViewById<MultipleStatusView>(R.id.cartStatusView).showContent()
                            // Page 1 replaces the list through setList and resets the check-all
                            // icon. Later pages are appended with addData.
                            if (page == 1) {
                                //不重置之前的都是上一次的
                                findViewById<TextView>(R.id.layoutCartBottomQuantity).text = "已选" + 0 + "件"
                                findViewById<TextView>(R.id.layoutCartBottomTotalPrice).text = "0.00"
                                setAllBottom(false)
                                cartAdapter.setList(result.goods)
                            }else{
                                cartAdapter.addData(result.goods)
                            }
                        }

                    }

                    // A failure only shows a toast, and the rows already shown stay.
                    override fun onFail(msg: String) {
                        ToastUtils.showShort(msg)
                    }
                })
    }

    /**
     * 移除操作
     */
    fun deleteOrFavoritesOperate(operate: Int) {
        // Collects the cart_id of every checked item across all store groups. For example, two
        // checked items in one store and one in another give three ids.
        val cartIds = ArrayList<Int>()
        cartAdapter.data.forEachIndexed { index, good ->
            good.goods.forEachIndexed { childIndex, goodX ->
                if (goodX.check) cartIds.add(goodX.cart_id)
            }
        }
        // When no item is checked, a toast is shown and no dialog opens.
        if (cartIds.isEmpty()) {
            ToastUtils.showShort("请选择要操作的商品")
            return
        }
        // The ids are sent only after the user confirms. They travel as a Gson JSON array string
        // such as [12,15]. The message follows operate, and the cancel button has no action.
        XPopup.Builder(mContext)
                .isDestroyOnDismiss(true)
                .asConfirm(
                        "提示",
                        if (operate == 1) "是否确认移入收藏夹？" else "是否确认删除选中商品？",
                        "取消",
                        "确定",
                        {
                            // An operate other than 1 or 2 closes the dialog without a request.
                            when (operate) {
                                1 -> {
                                    //移入收藏
                                    postCartIntoCollect(GsonUtils.toJson(cartIds))
                                }
                                2 -> {
                                    //删除
                                    postCartBatchDelete(GsonUtils.toJson(cartIds))
                                }
                            }

                        }
                        , null, false
                ).show()
    }

    /**
     * 获取商品详情数据
     */
    private fun getGoodsDetail(cartChildModified: CartChildModified) {
        // Besides the refresh and status-view transformers, this chain also shows the progress
        // indicator while the details load.
        RetrofitManager.getService().getGoodsDetail(cartChildModified.goods_id)
                .compose(NetTransformer())
                .compose(getRefreshTransformer())
                 //转换加载中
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

    /**
     * 显示修改购物车的弹窗
     */
    private fun showAlterCartDialogs(
            goodsDetails: GoodsDetailsBean?,
            cartChildModified: CartChildModified
    ) {
        // Without details or a spec list, no dialog is shown.
        val spec = goodsDetails?.spec ?: return
        // The dialog height is capped at the screen height minus 100 dp. On a 2300 px screen at 3x
        // density, that is 2300 − 300 = 2000 px.
        XPopup.Builder(mContext)
                .enableDrag(false)//拖拽不开启
                .maxHeight((ScreenUtils.getScreenHeight() - SizeUtils.dp2px(100f)))
                .dismissOnTouchOutside(true)//点击外部消失
                .dismissOnBackPressed(true)//点击返回键消失
                .isDestroyOnDismiss(true)//释放
                .asCustom(
                        AlterCartDialog(mContext,
                                goodsDetails!!.goods_images[0],
                                cartChildModified.spec_idx,
                                spec,
                                object : CallBackListener {
                                    // The dialog reports the chosen spec as an OrderSubmitBean.
                                    // Its key, name and price are copied into the modification
                                    // record. Its images are copied only when non-empty, otherwise
                                    // the record keeps its current images.
                                    override fun onListener(result: Any) {
                                        if (result is OrderSubmitBean) {
                                            cartChildModified.spec_idx = result.key
                                            cartChildModified.spec_desc = result.name
                                            cartChildModified.price = result.price
                                            if (!result.images.isNullOrEmpty()) {
                                                cartChildModified.images = result.images
                                            }
                                            // The cart row itself is changed only once the edit
                                            // request succeeds.
                                            postCartEdit(cartChildModified)
                                        }
                                    }
                                })
                )
                .show()
    }

    /**
     * 购物车 - 移入收藏
     */
    private fun postCartIntoCollect(cart_ids: String) {
        RetrofitManager.getService().postCartIntoCollect(cart_ids)
                .compose(NetTransformer())
                .compose(getProgressTransformer())
                .compose(bindUntilOnDestroyEvent())
                .subscribe(object : RxSubscribe<String>() {
                    override fun onSuccess(result: String) {
                        // The whole cart reloads instead of rows being removed locally. The moved
                        // items disappear, and page 1 resets the totals in getCartIndex.
                        refreshLoad()
                    }

                    override fun onFail(msg: String) {
                        ToastUtils.showShort(msg)
                    }
                })
    }

    /**
     * 购物车 - 批量删除
     */
    private fun postCartBatchDelete(cart_ids: String) {
        RetrofitManager.getService().postCartBatchDelete(cart_ids)
                .compose(NetTransformer())
                .compose(getProgressTransformer())
                .compose(bindUntilOnDestroyEvent())
                .subscribe(object : RxSubscribe<String>() {
                    override fun onSuccess(result: String) {
                        // Deleted items disappear the same way, through a full reload.
                        refreshLoad()
                    }

                    override fun onFail(msg: String) {
                        ToastUtils.showShort(msg)
                    }
                })
    }

    /**
     * 修改购物车
     */
    private fun postCartOperate(cartChildModified: CartChildModified) {
        // The request carries goods_id, spec_idx and the new amount as quantity. Unlike
        // postCartEdit, it has no cart_id.
        val map = HashMap<String, Any>()
        map["goods_id"] = cartChildModified.goods_id
        map["spec_idx"] = cartChildModified.spec_idx
        map["quantity"] = cartChildModified.amount

        RetrofitManager.getService().postCartOperate(map)
                .compose(NetTransformer())
                .compose(getProgressTransformer())
                .compose(bindUntilOnDestroyEvent())
                .subscribe(object : RxSubscribe<String>() {
                    override fun onSuccess(result: String) {
                        // position addresses the store row and childPosition the item inside it.
                        // The new amount becomes the stored quantity only here, and then that row
                        // is redrawn and the totals are recounted.
                        cartAdapter.data[cartChildModified.position].goods[cartChildModified.childPosition].quantity = cartChildModified.amount
                        cartAdapter.notifyItemChanged(cartChildModified.position)
                        getTotalPrices()
                    }

                    override fun onFail(msg: String) {
                        // On failure the row's quantity keeps its previous value.
                        ToastUtils.showShort(msg)
                    }
                })

    }

    /**
     * 更改
     */
    fun postCartEdit(cartChildModified: CartChildModified) {
        // Unlike postCartOperate, this request also carries cart_id, along with the spec chosen in
        // the dialog.
        val map = HashMap<String, Any>()
        map["cart_id"] = cartChildModified.cart_id
        map["goods_id"] = cartChildModified.goods_id
        map["spec_idx"] = cartChildModified.spec_idx
        map["quantity"] = cartChildModified.amount

        RetrofitManager.getService().postCartEdit(map)
                .compose(NetTransformer())
                .compose(getProgressTransformer())
                .compose(bindUntilOnDestroyEvent())
                .subscribe(object : RxSubscribe<String>() {
                    override fun onSuccess(result: String) {
                        // The new spec text, images and price are written into the existing item,
                        // and the item is set back at the same index. The store row is then
                        // redrawn and the total recomputed. For example, 2 of an item going from
                        // 10.00 to 12.50 raises the total by 5.00.
                        val goodX = cartAdapter.data[cartChildModified.position].goods[cartChildModified.childPosition]
                        goodX.spec_desc = cartChildModified.spec_desc
                        goodX.goods_images = cartChildModified.images
                        goodX.price = cartChildModified.price
                        cartAdapter.data[cartChildModified.position].goods.set(cartChildModified.childPosition, goodX)
                        cartAdapter.notifyItemChanged(cartChildModified.position)
                        getTotalPrices()
                    }

                    override fun onFail(msg: String) {
                        ToastUtils.showShort(msg)
                    }
                })

    }

    /**
     * 结算
     */
    fun postOrderIndex() {
        // Uses the same selection walk as deleteOrFavoritesOperate: every checked item in every
        // store.
        val cartIds = ArrayList<Int>()
        cartAdapter.data.forEach { good ->
            good.goods.forEach { goodX ->
                if (goodX.check) cartIds.add(goodX.cart_id)
            }
        }
        if (cartIds.isEmpty()) {
            ToastUtils.showShort("请选择要结算的商品")
            return
        }
        // The JSON string is kept so that the same ids reach ConfirmOrderActivity under cartIds.
        val cartIdsJson = GsonUtils.toJson(cartIds)
        val map = HashMap<String, Any>()
        map["data"] = cartIdsJson
        // type 0 is sent here, and the same 0 is passed on as confirmType in the bundle below.
        map["type"] = 0

        RetrofitManager.getService().postOrderIndex(map)
                .compose(NetTransformer())
                .compose(getProgressTransformer())
                .compose(bindUntilOnDestroyEvent())
                .subscribe(object : RxSubscribe<OrderIndexBean>() {

                    override fun onSuccess(result: OrderIndexBean) {
                        val bundle = Bundle()
                        // The whole reply is passed on as a Serializable extra under orderIndex.
                        bundle.putSerializable("orderIndex", result)
                        bundle.putString("cartIds", cartIdsJson)
                        bundle.putInt("confirmType", 0)
                        startActivity(ConfirmOrderActivity::class.java, bundle)
                    }

                    override fun onFail(msg: String) {
                        ToastUtils.showShort(msg)
                    }
                })
    }

    /**
     * 点击编辑
     */
    fun compileOperate() {
        // Edit mode hides the settlement button and the total and shows the edit actions; toggling
        // again restores them. Check flags are left unchanged either way.
        compile = !compile
        findViewById<TextView>(R.id.cartCompileTv).text = if (compile) "完成" else "编辑"
        findViewById<ShadowLayout>(R.id.layoutCartBottomSettlement).visibility = if (compile) View.GONE else View.VISIBLE
        findViewById<LinearLayout>(R.id.layoutCartBottomTotal).visibility = if (compile) View.GONE else View.VISIBLE
        findViewById<LinearLayout>(R.id.layoutCartBottomCompile).visibility = if (compile) View.VISIBLE else View.GONE
    }

    fun checkAllBottom() {
        // Every store and every item gets the new flag, then the totals are recomputed and the
        // whole list redrawn.
        checkAll = !checkAll
        findViewById<ImageView>(R.id.layoutCartBottomCheckBox).setImageResource(if (checkAll) R.drawable.public_pitch else R.drawable.public_pitchno)
        cartAdapter.data.forEach {
            it.check = checkAll
            it.goods.forEach { goodX ->
                goodX.check = checkAll
            }
        }
        getTotalPrices()
        cartAdapter.notifyDataSetChanged()
    }

    /**
     * 计算价格总数
     */
    private fun getTotalPrices() {
        // Only checked items count. Each price is converted to Double and multiplied by quantity.
        // For example, checked items at 12.50×2 and 3×1 give 28.0, formatted by Common.decimalDF2.
        // The count is the number of checked items, 2, not the units.
        var totalPrice = 0.0
        var totalSize = 0
        cartAdapter.data.forEach { good ->
            totalPrice += good.goods.sumByDouble { if (it.check) it.price.toDouble() * it.quantity else 0.0 }
            totalSize += good.goods.count { it.check }
        }
        findViewById<TextView>(R.id.layoutCartBottomQuantity).text = "已选$totalSize"+"件"
        findViewById<TextView>(R.id.layoutCartBottomTotalPrice).text = Common.decimalDF2.format(totalPrice)
    }

    private fun setAllBottom(result: Boolean) {
        // Unlike checkAllBottom, this changes no rows; it only records the state and updates the
        // icon.
        checkAll = result
        findViewById<ImageView>(R.id.layoutCartBottomCheckBox).setImageResource(if (checkAll) R.drawable.public_pitch else R.drawable.public_pitchno)
    }

    /**
     * The empty-cart view and its stroll button, both created in getEmptyView.
     */
    private var inflate: View? = null
    private var mInflater: LayoutInflater? = null
    private var cartEmptyStrollLayout: ShadowLayout? = null

    /**
     * 显示空布局
     */
    private fun getEmptyView() {
        // Setting compile to true lets compileOperate flip it to false, so the bar always leaves
        // edit mode, whichever mode it was in.
        compile = true
        compileOperate()
        findViewById<ImageView>(R.id.layoutCartBottomCheckBox).setImageResource(R.drawable.public_pitchno)
        findViewById<TextView>(R.id.cartCompileTv).visibility = View.GONE
        if (mInflater == null) {
            inflate = LayoutInflater.from(mContext).inflate(R.layout.layout_cart_empty_view, null)
            cartEmptyStrollLayout = inflate?.findViewById(R.id.cartEmptyStrollLayout)
        }
        // The stroll button opens MainActivity with selectTab 1 and closes this screen.
        cartEmptyStrollLayout?.singleClick {
            val bundle = Bundle()
            bundle.putInt("selectTab", 1)
            startActivity(MainActivity::class.java, bundle)
            finish()
        }
        // The inflated view is handed to the status view as its empty layout, with default layout
        // params.
        findViewById<MultipleStatusView>(R.id.cartStatusView).showEmpty(inflate!!, MultipleStatusView.DEFAULT_LAYOUT_PARAMS)
    }

    /**
     * Both handlers run on the main thread, so refreshLoad can touch views directly. Adding to the
     * cart or logging in reloads the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAddCartSuccessEvent(event: AddCartSuccessEvent) {
        refreshLoad()
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginSuccessEvent(event: LoginSuccessEvent) {
        refreshLoad()
    }

    /**
     * 获取到refreshLayout
     */
    override fun <VT> getRefreshTransformer(): ObservableTransformer<VT, VT> {
        // Binds the refresh transformer to this screen's SmartRefreshLayout; getCartIndex and
        // getGoodsDetail use it.
        return SmartRefreshTransformer<VT>(findViewById<SmartRefreshLayout>(R.id.cartSmartRefresh))
    }

    /**
     * 状态布局转换
     */
    override fun <VT> getStatusViewTransformer(): ObservableTransformer<VT, VT> {
        // Binds the status transformer to this screen's MultipleStatusView, which shows loading,
        // content or the empty layout.
        return MultipleStatusViewTransformer<VT>(findViewById<MultipleStatusView>(R.id.cartStatusView))
    }

    /**
     * 获取颜色
     */
    override fun getColorTheme(): Int {
        return R.color.tou_ming
    }

    /**
     * 获取布局id
     */
    override fun getLayoutId(): Int {
        // Every view id looked up above comes from this layout.
        return R.layout.fragment_cart
    }

    override fun useEventBus(): Boolean {
        return true
    }
    override fun isDarkFont(): Boolean {
        return true
    }

    override fun fitsSystemWindows(): Boolean {
        return false
    }

    companion object {
        fun getInstance(): CartActivity {
            return CartActivity()
        }
    }
}
