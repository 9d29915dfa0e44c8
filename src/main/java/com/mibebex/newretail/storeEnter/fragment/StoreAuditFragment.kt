/*
 * Shows the result of a store application and drives the follow-up action that fits it. initData
 * requests a category list, which setCategory stores in businessCategoryList and category. Callers
 * pass an ApplyStoreBean to setStoreAuditData, which sets the image, texts and buttons from
 * store.status. For status 3, the category dialog writes the chosen ids into stringBufferId, and
 * the payment button sends them through postIds. The result of postIds and the reapply button are
 * both reported as a StoreEnterThirdlyEvent on the default EventBus. setStoreAuditData calls
 * requireView, so it must run only after the view exists.
 */
package com.mibebex.newretail.storeEnter.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.Checkable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.BaseFragment
import com.gartetix.lib_base.bean.ApplyStoreBean
import com.gartetix.lib_base.bean.Bond
import com.gartetix.lib_base.bean.BusinessCategoryBean
import com.gartetix.lib_base.bean.QualificationsBean
import com.gartetix.lib_base.callback.CallBackListener
import com.gartetix.lib_base.event.StoreEnterThirdlyEvent
import com.gartetix.lib_base.net.RetrofitManager
import com.gartetix.lib_base.rx.RxSubscribe
import com.gartetix.lib_base.rx.transformer.NetTransformer
import com.gartetix.lib_base.utils.GlideUtil
import com.gartetix.lib_base.utils.getLastClickTime
import com.gartetix.lib_base.utils.setLastClickTime
import com.mibebex.newretail.R
import com.mibebex.newretail.storeEnter.dialog.BusinessCategoryDialog
import com.lihang.ShadowLayout
import com.lxj.xpopup.XPopup
import org.greenrobot.eventbus.EventBus

class StoreAuditFragment : BaseFragment() {
    companion object {
        fun getInstance() = StoreAuditFragment()
    }

    /**
     * setCategory replaces this list as a whole. While it is empty, clicks on selBusinessCategory
     * do nothing.
     */
    var businessCategoryList: MutableList<BusinessCategoryBean> = mutableListOf()
    /**
     * Created on the first category click and reused after that. It keeps the list it was built
     * with, so a later setCategory does not reach an existing dialog.
     */
    private var businessCategoryDialog: BusinessCategoryDialog? = null
    /**
     * setCategory appends to this list and never clears it, so a second call adds every name
     * again.
     */
    private val category = mutableListOf<String?>()
    /**
     * JSON array of the chosen ids as strings, such as ["3","7"]. It stays empty until the dialog
     * reports a choice. An empty choice gives "[]", which is not empty, so the payment button
     * still calls postIds.
     */
    var stringBufferId = ""

    override fun getLayoutId() = R.layout.fragment_store_audit

    override fun initView(savedInstanceState: Bundle?, rootView: View) {
    }

    @SuppressLint("UseCompatLoadingForDrawables", "SetTextI18n")
    override fun initData() {
        applyCategory()
    }

    private fun applyCategory() {
        // Sends "0" as the argument. A success goes to setCategory; a failure shows the error text
        // as a toast.
        RetrofitManager.service.applyCategory("0")
            .compose(NetTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<MutableList<BusinessCategoryBean>>() {
                override fun onSuccess(t: MutableList<BusinessCategoryBean>) {
                    setCategory(t)
                }

                override fun onFail(e: String) {
                    ToastUtils.showShort(e)
                }
            })
    }

    /**
     * Sends stringBufferId as it stands, so it depends on the dialog callback having set it first.
     */
    private fun postIds() {
        RetrofitManager.service.postApplyCategory(stringBufferId)
            .compose(NetTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<QualificationsBean>() {
                override fun onSuccess(t: QualificationsBean) {
                    // Event code 2 carries the bond from the response; the reset for reapplying
                    // uses code 0.
                    EventBus.getDefault().post(StoreEnterThirdlyEvent(2, t.bond))
                }

                override fun onFail(e: String) {
                    ToastUtils.showShort(e)
                }
            })
    }

    /**
     * Keeps the list and adds each cate_name to category in the same order.
     */
    fun setCategory(list: MutableList<BusinessCategoryBean>) {
        businessCategoryList = list
        list.forEach {
            category.add(it.cate_name)
        }
    }

    @SuppressLint("SetTextI18n", "UseCompatLoadingForDrawables")
    fun setStoreAuditData(result: ApplyStoreBean) {
        val store = result.store
        requireView().findViewById<ImageView>(R.id.storeAuditIv).visibility = VISIBLE
        requireView().findViewById<ShadowLayout>(R.id.storeAuditPayment).visibility = GONE
        requireView().findViewById<ShadowLayout>(R.id.storeAuditReapply).visibility = GONE
        requireView().findViewById<TextView>(R.id.storeAuditStatusContent).visibility = VISIBLE
        when (store.status) {
            1 -> {
                GlideUtil.load(
                    requireActivity(),
                    R.drawable.my_img_21,
                    requireView().findViewById(R.id.storeAuditIv)
                )
                requireView().findViewById<TextView>(R.id.storeAuditStatusTitle).text =
                    "您的申请正在审核中"
                requireView().findViewById<TextView>(R.id.storeAuditStatusContent).text =
                    "认证审核服务3个工作日内完成，认证结果 请注意查看"
            }
            3 -> {
                GlideUtil.load(
                    requireActivity(),
                    R.drawable.my_img_23,
                    requireView().findViewById(R.id.storeAuditIv)
                )
                requireView().findViewById<TextView>(R.id.storeAuditStatusTitle).text =
                    "您的审核已通过！"
                requireView().findViewById<TextView>(R.id.storeAuditStatusContent).text =
                    "恭喜您！您的企业店已成功开通，请先 缴纳保证金开通"
                requireView().findViewById<ShadowLayout>(R.id.storeAuditPayment).visibility = VISIBLE
                val storeAuditPayment = requireView().findViewById<ShadowLayout>(R.id.storeAuditPayment)
                // The listener is set again on every call with status 3, which replaces the
                // previous one.
                storeAuditPayment.setOnClickListener {
                    // ignore repeated clicks within 500 ms
                    val currentTimeMillis = System.currentTimeMillis()
                    // A click passes if more than 500 ms have gone by since the last recorded
                    // click, or if the view is Checkable. For example, clicks at 1000 ms and 1300
                    // ms are 300 ms apart, so the second one is dropped.
                    if (currentTimeMillis - storeAuditPayment.getLastClickTime() > 500L
                        || storeAuditPayment is Checkable
                    ) {
                        storeAuditPayment.setLastClickTime(currentTimeMillis)
                        // Payment needs at least one dialog selection first; otherwise a prompt
                        // asks the user to choose a category.
                        if (!TextUtils.isEmpty(stringBufferId)) {
                            postIds()
                        } else {
                            ToastUtils.showShort("请选择经营类目！")
                        }
                    }
                }
                val selBusinessCategory = requireView().findViewById<LinearLayout>(R.id.selBusinessCategory)
                selBusinessCategory.setOnClickListener {
                    // ignore repeated clicks within 500 ms
                    val currentTimeMillis = System.currentTimeMillis()
                    if (currentTimeMillis - selBusinessCategory.getLastClickTime() > 500L
                        || selBusinessCategory is Checkable
                    ) {
                        selBusinessCategory.setLastClickTime(currentTimeMillis)
                        // If the categories have not loaded yet, the click only updates the
                        // debounce time.
                        if (businessCategoryList.isNotEmpty()) {
                            if (businessCategoryDialog == null) {
                                businessCategoryDialog = BusinessCategoryDialog(
                                    requireActivity(), businessCategoryList,
                                    object : CallBackListener {
                                        override fun onListener(result: Any) {
                                            // Unchecked cast: the dialog must pass a list of
                                            // BusinessCategoryChildBean, or this throws
                                            // ClassCastException.
                                            val list: MutableList<BusinessCategoryBean.BusinessCategoryChildBean> =
                                                result as MutableList<BusinessCategoryBean.BusinessCategoryChildBean>
                                            val stringBuffer = StringBuffer()
                                            val listId: MutableList<String> = ArrayList()
                                            list.forEach {
                                                // A comma goes before every name except the first.
                                                // Names A and B with ids 3 and 7 give "A,B" for the
                                                // label and ["3","7"] for the ids.
                                                if (stringBuffer.isNotEmpty()) {
                                                    stringBuffer.append(",")
                                                }
                                                listId.add(it.cate_id.toString())
                                                stringBuffer.append(it.cate_name)
                                            }
                                            // Each selection replaces stringBufferId completely,
                                            // so earlier choices are not merged in.
                                            stringBufferId = GsonUtils.toJson(listId)
                                            Log.e("===LOG===", stringBufferId)
                                            requireView().findViewById<TextView>(R.id.selBusinessCategoryTv).text =
                                                stringBuffer.toString()
                                        }
                                    })
                            }
                            // With isDestroyOnDismiss(false), the same dialog instance survives
                            // dismissal and can be shown again. Its height is capped at the screen
                            // height minus 300 dp.
                            XPopup.Builder(context)
                                .enableDrag(false)
                                .autoOpenSoftInput(false)
                                .autoFocusEditText(false)
                                .moveUpToKeyboard(false)
                                .maxWidth(ScreenUtils.getScreenWidth())
                                .maxHeight(ScreenUtils.getScreenHeight() - SizeUtils.dp2px(300f))
                                .isDestroyOnDismiss(false)
                                .asCustom(businessCategoryDialog)
                                .show()
                        }
                    }
                }
                // The bond is requested again on every status 3 call, separately from the category
                // flow. On success, the url and its copy button are shown.
                RetrofitManager.service.getBond()
                    .compose(NetTransformer())
                    .compose(getProgressTransformer())
                    .compose(bindUntilOnDestroyEvent())
                    .subscribe(object : RxSubscribe<Bond>() {
                        override fun onSuccess(t: Bond) {
                            requireView().findViewById<LinearLayout>(R.id.ll_layout).visibility =
                                View.VISIBLE
                            requireView().findViewById<TextView>(R.id.tv_url).text = t.url
                            requireView().findViewById<ShadowLayout>(R.id.storeAuditCopy)
                                .setOnClickListener {
                                    // The copy listener captures this response's url, so a later
                                    // successful response replaces it.
                                    ToastUtils.showShort("复制成功")
                                    ClipboardUtils.copyText(t.url)
                                }
                        }

                        override fun onFail(e: String) {
                            ToastUtils.showShort(e)
                        }
                    })
            }
            4 -> {
                GlideUtil.load(
                    requireActivity(),
                    R.drawable.my_img_22,
                    requireView().findViewById(R.id.storeAuditIv)
                )
                requireView().findViewById<TextView>(R.id.storeAuditStatusTitle).text =
                    "您好！您的认证申请被驳回！"
                // A null or empty notice hides the content view, which the reset made visible.
                if (store.status_notice.isNullOrEmpty()) {
                    requireView().findViewById<TextView>(R.id.storeAuditStatusContent).visibility =
                        GONE
                } else {
                    requireView().findViewById<TextView>(R.id.storeAuditStatusContent).text =
                        store.status_notice
                }
                requireView().findViewById<ShadowLayout>(R.id.storeAuditReapply).visibility =
                    VISIBLE
                val storeAuditReapply = requireView().findViewById<ShadowLayout>(R.id.storeAuditReapply)
                // Like the other buttons, this listener is re-attached on every status 4 call and
                // uses the same 500 ms debounce.
                storeAuditReapply.setOnClickListener {
                    // ignore repeated clicks within 500 ms
                    val currentTimeMillis = System.currentTimeMillis()
                    if (currentTimeMillis - storeAuditReapply.getLastClickTime() > 500L
                        || storeAuditReapply is Checkable
                    ) {
                        storeAuditReapply.setLastClickTime(currentTimeMillis)
                        // Code 0 with an empty string, unlike postIds, which sends code 2 with a
                        // bond.
                        EventBus.getDefault().post(StoreEnterThirdlyEvent(0, ""))
                    }
                }
            }
        }
    }


}
