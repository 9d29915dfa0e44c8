/*
 * Collects a refund or return-and-refund request for one order item and sends it to the server,
 * uploading any attached photos first. initData reads sale_type and the item from the launch
 * bundle, fills the item card, prefills the refund amount and builds two single-choice lists:
 * goods received state, shown only when sale_type is 0, and reason. Tapping apply either posts at
 * once or enqueues one UpLoadTask per picked image. Each task arrives through EventBus in
 * onUpLoadTaskEvent, which uploads the file, collects its server path and posts the request once
 * the scheduler is empty. delete removes the same position from the image adapter, localMediaList
 * and serverPathList.
 */
package com.mibebex.newretail.order

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Checkable

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.BaseActivity
import com.gartetix.lib_base.bean.MyOrderDetailBean
import com.gartetix.lib_base.bean.UploadImageBean
import com.gartetix.lib_base.callback.CallBackListener
import com.gartetix.lib_base.net.RetrofitManager
import com.gartetix.lib_base.rx.RxSubscribe
import com.gartetix.lib_base.rx.transformer.NetTransformer
import com.gartetix.lib_base.utils.ArithUtils
import com.gartetix.lib_base.utils.CheckDoubleUtils
import com.gartetix.lib_base.utils.GlideUtil
import com.gartetix.lib_base.utils.MoneyInputFilter
import com.gartetix.lib_base.utils.lastClickTime
import com.gartetix.lib_base.utils.photoAlbumSelector.PhotoSelectUtils
import com.gartetix.lib_base.utils.queue.CurrentRunningTask
import com.gartetix.lib_base.utils.queue.TaskScheduler
import com.mibebex.newretail.AppCommon
import com.mibebex.newretail.CancelReasonBean
import com.mibebex.newretail.R
import com.mibebex.newretail.UpLoadTask
import com.mibebex.newretail.order.adapter.ApplyRefundAddImageAdapter
import com.mibebex.newretail.order.adapter.GoodsStatesAdapter
import com.luck.picture.lib.entity.LocalMedia

import kotlinx.android.synthetic.main.activity_apply_refund.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ApplyRefundActivity : BaseActivity() {

    private var goodInfo: MyOrderDetailBean.GoodsInfo? = null
    val addImageAdapter = ApplyRefundAddImageAdapter()
    /**
     * Server paths of uploaded images, in upload-callback order; sent as a JSON array in
     * images_list and cleared before each upload round.
     */
    var serverPathList: MutableList<String> = ArrayList()
    /**
     * Picked media; when empty, the request is posted with no upload step.
     */
    var localMediaList: MutableList<LocalMedia> = ArrayList()
    /**
     * Image limit, passed both to the image adapter and to the picker.
     */
    private val max = 3
    private val spanCount = 4
    /**
     * 0 means return and refund, which changes the title and shows the goods-state list; -1
     * remains when the bundle lacks the key.
     */
    private var sale_type = -1
    /**
     * The same adapter class backs two independent single-choice lists.
     */
    private val goodsStatesAdapter = GoodsStatesAdapter()
    private val causesAdapter = GoodsStatesAdapter()

    override fun getLayoutId(): Int {
        return R.layout.activity_apply_refund
    }

    /**
     * Must stay true for onUpLoadTaskEvent to receive upload events.
     */
    override fun useEventBus(): Boolean {
        return true
    }

    override fun initView(savedInstanceState: Bundle?) {
        rxTitle.setTitle("申请退款")
        addImageAdapter.setMaxOrVideo(max)
        refundDescRv.layoutManager = GridLayoutManager(mContext, spanCount)
        refundDescRv.adapter = addImageAdapter
        addImageAdapter.initAddImage()

        rv_status_list.layoutManager = LinearLayoutManager(mContext)
        rv_status_list.adapter = goodsStatesAdapter

        rv_issue_list.layoutManager = LinearLayoutManager(mContext)
        rv_issue_list.adapter = causesAdapter
    }

    override fun initData(bundle: Bundle?) {
        bundle?.let {
            sale_type = it.getInt("sale_type", -1)
            rxTitle.setTitle(if (sale_type == 0) "申请退货退款" else "申请退款")
            it.getSerializable("goodInfo")?.let { goodsInfo ->
                goodInfo = goodsInfo as MyOrderDetailBean.GoodsInfo
                goodInfo?.let { info ->
                    GlideUtil.load(mContext, info.goods_images, goodsImages)
                    goodsName.text = info.goods_name
                    goodsPrice.text = info.price
                    goodsNumber.text = "x" + info.quantity

                    refundAmountEdit.filters = MoneyInputFilter.getInputFilter()
                    // The prefill is price times quantity, e.g. price 12.5 and quantity 2 give
                    // 25.0; the user may lower it, but postMyOrderRefund rejects a larger value.
                    val mul = ArithUtils.mul(info.price.toDouble(), info.quantity.toDouble())
                    refundAmountEdit.setText(mul.toString())
                }

            }
        }

        if (sale_type == 0) {
            goodsStateLayout.visibility = View.VISIBLE
            val statesList = mutableListOf<CancelReasonBean>()
            // The third argument is the value sent as is_receive; the first row starts checked.
            statesList.add(CancelReasonBean("未收到货", true, 0))
            statesList.add(CancelReasonBean("已收到货", false, 1))
            goodsStatesAdapter.setList(statesList)
            goodsStatesAdapter.addChildClickViewIds(R.id.itemRefundCheck)
            goodsStatesAdapter.setOnItemChildClickListener { adapter, view, position ->
                if (CheckDoubleUtils.isClickAllowed()) {
                    // Single choice: only the tapped row ends up checked, e.g. tapping position 1
                    // sets row 0 false and row 1 true.
                    for ((i, itemData: CancelReasonBean) in goodsStatesAdapter.data.withIndex()) {
                        itemData.check = i == position
                    }
                    goodsStatesAdapter.notifyDataSetChanged()
                }
            }
        }

        //原因
        val causesList = mutableListOf<CancelReasonBean>()
        // The first row starts checked and taps always leave exactly one checked, so a reason is
        // always sent.
        causesList.add(CancelReasonBean("多拍/拍错/不想要了", true))
        causesList.add(CancelReasonBean("效果不好不喜欢", false))
        causesList.add(CancelReasonBean("外观/型号/参数等与实物描述不符", false))
        causesList.add(CancelReasonBean("商品少件/破损/污渍等", false))
        causesList.add(CancelReasonBean("快递一直未到", false))
        causesList.add(CancelReasonBean("其他", false))
        causesAdapter.setList(causesList)
        causesAdapter.addChildClickViewIds(R.id.itemRefundCheck)
        causesAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (CheckDoubleUtils.isClickAllowed()) {
                for ((i, itemData: CancelReasonBean) in causesAdapter.data.withIndex()) {
                    itemData.check = i == position
                }
                causesAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun addListener() {
        applyRefundLayout.setOnClickListener {
            // ignore repeated clicks within 500 ms
            val currentTimeMillis = System.currentTimeMillis()
            // Passes when more than 500 ms have passed since the last accepted click, or every
            // time if the view is Checkable.
            if (currentTimeMillis - applyRefundLayout.lastClickTime > 500L || applyRefundLayout is Checkable) {
                applyRefundLayout.lastClickTime = currentTimeMillis
                if (localMediaList.size == 0) {//没有图片直接拼接参数
                    postMyOrderRefund()
                } else {//有图片先上传图片，再拼接参数
                    // Cleared so paths from an earlier round are not sent twice.
                    serverPathList.clear()
                    for (path in addImageAdapter.data) {
                        // Skips the add-image placeholder, so only real file paths are queued.
                        if (path != AppCommon.ADD_IMAGE) {
                            UpLoadTask(path).enqueue()
                        }
                    }
                    // The dialog is shown only while tasks are pending; onUpLoadTaskEvent
                    // dismisses it when the count reaches zero.
                    if (TaskScheduler.getInstance().executorSize() != 0) {
                        showLoadingBaseDialog("正在上传图片")
                    }
                }
            }
        }

        //添加照片adapter
        addImageAdapter.addChildClickViewIds(R.id.imageClose, R.id.addIv)
        addImageAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (CheckDoubleUtils.isClickAllowed()) {
                val data = addImageAdapter.data[position]
                when (view.id) {
                    R.id.addIv -> {//点击 + 添加图片
                        // Only the placeholder opens the picker; tapping addIv on a real image
                        // does nothing.
                        if (data == AppCommon.ADD_IMAGE) {
                            add(position)
                        }
                    }
                    R.id.imageClose -> {//删除图片
                        delete(position)
                    }
                }
            }
        }
    }

    fun postMyOrderRefund() {
        // Requires goodInfo from initData; if it is null, the !! throws here.
        val price = goodInfo?.price!!.toDouble()
        val num = goodInfo?.quantity!!.toInt()
        val result = refundAmountEdit.text.toString()
        // Blank or non-numeric input stops the request with a toast.
        if (result.toDoubleOrNull() == null) {
            ToastUtils.showShort("请输入退款金额")
            return
        }

        // compareTo gives -1 when the item total is below the entered amount, e.g. a total of 25.0
        // with input 30 is rejected, while an input equal to the total passes.
        if (ArithUtils.getValue(price * num).compareTo(ArithUtils.getValue(result.toDouble())) == -1) {
            ToastUtils.showShort("退款金额不能大于商品金额")
            return
        }

        // Stays 0 for refund-only requests, whose goods-state list is never filled.
        var receive = 0
        var receiveBean = goodsStatesAdapter.data.firstOrNull {
            it.check
        }
        if (receiveBean != null) {
            receive = receiveBean.receive
        }

        val map = HashMap<String, Any?>()
        map["id"] = goodInfo?.id
        val reason = causesAdapter.data.firstOrNull {
            it.check
        }?.content
        map["reason"] = reason
        map["remark"] = refundDesc.text.toString()
        map["money"] = result
        map["is_receive"] = receive
        map["type"] = sale_type
        // Sent as a JSON string, e.g. [] when no images were uploaded.
        map["images_list"] = GsonUtils.toJson(serverPathList)
        RetrofitManager.getService()
            .postMyOrderRefund(map)
            .compose(NetTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<String>() {
                // Reports RESULT_OK to the caller, opens the submitted screen and closes this one.
                override fun onSuccess(result: String) {
                    setResult(Activity.RESULT_OK)
                    startActivity(ApplyRefundSubmitActivity::class.java)
                    finish()
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }

            })
    }

    /**
     * Runs on a background thread for each UpLoadTask posted to EventBus; nothing happens unless
     * AppCommon.local_type is true.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onUpLoadTaskEvent(event: UpLoadTask) {

        if (AppCommon.local_type) {
            uploadIndex(
                FileUtils.getFileByPath(event.result),
                "logo",
                object : CallBackListener {
                    override fun onListener(result: Any) {
                        if (result is UploadImageBean) {
                            serverPathList.add(result.source_path)

                            if (null != CurrentRunningTask.getCurrentShowingTask()) {
                                CurrentRunningTask.getCurrentShowingTask().unLockBlock()
                            }
                            // When no tasks remain, every uploaded path has been collected, so the
                            // dialog closes and the request is posted with the full
                            // serverPathList.
                            if (0 == TaskScheduler.getInstance().executorSize()) {
                                dismissLoadingDialog()
                                //全部上传完成,再上传参数
                                postMyOrderRefund()
                            }
                        }
                    }

                })
        }
    }

    /**
     * Removes the image at this adapter position from the adapter and localMediaList, and from
     * serverPathList only when that index exists there; exceptions such as an out-of-range index
     * are caught and printed.
     */
    private fun delete(position: Int) {
        try {
            addImageAdapter.removeAt(position)
            localMediaList.removeAt(position)
            if (serverPathList.isNotEmpty() && position <= serverPathList.size - 1) {
                serverPathList.removeAt(position)
            }
            // Called after every change to the list, as add also does.
            addImageAdapter.initAddImage()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun add(position: Int) {
        // Opens the picker with the max limit and the current selection.
        AppCommon.albumOrPhotosMultiple(this, max, localMediaList, object : CallBackListener {
            override fun onListener(result: Any) {
                val itemImages = mutableListOf<String>()

                // A single LocalMedia is appended; any other result is cast to the full new
                // selection and replaces the list.
                if (result is LocalMedia) {
                    localMediaList.add(result)
                } else {
                    localMediaList = result as MutableList<LocalMedia>
                }
                //刷新界面
                for (localMedia in localMediaList) {
                    val absolutePath: String = PhotoSelectUtils.getPath(localMedia).absolutePath
                    itemImages.add(absolutePath)
                }
                addImageAdapter.setList(itemImages)
                addImageAdapter.initAddImage()
            }

        })
    }
}
