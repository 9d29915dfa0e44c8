/*
 * Lists the user's delivery addresses from the server and lets them add, edit, delete or set a
 * default address. When opened with a non-empty "confirmOrder" extra, tapping an address returns
 * it to the caller. getAddressIndex loads the list on start, on pull-to-refresh, and whenever
 * AddNewAddressActivity comes back with RESULT_OK for requestCode1024. Deleting and setting a
 * default instead change the adapter's data in place after the server succeeds, with no reload.
 * The adapter's data list is the shared state: a position captured at click time is used to index
 * into it when the request completes.
 */
package com.mibebex.newretail.mine.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Checkable
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.BaseActivity
import com.gartetix.lib_base.bean.AddressIndexBean
import com.gartetix.lib_base.net.RetrofitManager
import com.gartetix.lib_base.rx.RxSubscribe
import com.gartetix.lib_base.rx.transformer.MultipleStatusViewTransformer
import com.gartetix.lib_base.rx.transformer.NetTransformer
import com.gartetix.lib_base.rx.transformer.SmartRefreshTransformer
import com.gartetix.lib_base.utils.CheckDoubleUtils
import com.gartetix.lib_base.utils.lastClickTime
import com.mibebex.newretail.AppCommon
import com.mibebex.newretail.R
import com.mibebex.newretail.mine.adapter.DeliveryAddressAdapter
import com.lxj.xpopup.XPopup
import io.reactivex.ObservableTransformer
import kotlinx.android.synthetic.main.activity_delivery_address.*

class DeliveryAddressActivity : BaseActivity() {
    // Positions handed to the click listeners index straight into this adapter's data list.
    private val addressAdapter = DeliveryAddressAdapter()
    // Non-empty only when the starting bundle carries "confirmOrder"; it switches item taps into
    // pick-and-return mode.
    private var confirmOrder: String = ""
    override fun initView(savedInstanceState: Bundle?) {
        rxTitle.setTitle("收货地址")
        commonRv.layoutManager = LinearLayoutManager(mContext)
        commonRv.adapter = addressAdapter
    }

    override fun initData(bundle: Bundle?) {
        bundle?.let {
            // The "" default keeps confirmOrder non-null when the key is absent.
            confirmOrder = it.getString("confirmOrder", "")
        }

        getAddressIndex()
    }

    override fun addListener() {
        commonSmartRefresh.setOnRefreshListener {
            getAddressIndex()
        }
        val addView = addNewAddress
        addView.setOnClickListener {
            // ignore repeated clicks within 500 ms
            val currentTimeMillis = System.currentTimeMillis()
            // A click is accepted only if more than 500 ms have passed since the last accepted
            // one, e.g. clicks at 1000 and 1300 ms give 300, so the second is dropped; Checkable
            // views always pass.
            if (currentTimeMillis - addView.lastClickTime > 500L || addView is Checkable) {
                addView.lastClickTime = currentTimeMillis
                // Started with requestCode1024, so a RESULT_OK return triggers a full reload in
                // onActivityResult.
                startActivityForResult(AddNewAddressActivity::class.java, requestCode1024)
            }
        }
        // Only the child views registered here reach the child click listener below.
        addressAdapter.addChildClickViewIds(
            R.id.itemDeliveryAddressEdit, R.id.itemDeliveryAddressDel,
            R.id.itemDeliveryAddressCheck
        )
        addressAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (CheckDoubleUtils.isClickAllowed()) {
                // The position is read now; the delete callback later reuses it against the
                // adapter's data.
                val addressBean = addressAdapter.data[position]
                when (view.id) {
                    R.id.itemDeliveryAddressEdit -> {
                        val bundle = Bundle()
                        bundle.putSerializable("address", addressBean)
                        // Passes the tapped bean as a Serializable under "address" and uses the
                        // same request code, so a successful edit also reloads the list.
                        startActivityForResult(AddNewAddressActivity::class.java, bundle, requestCode1024
                        )
                    }
                    R.id.itemDeliveryAddressDel -> {
                        XPopup.Builder(mContext)
                            .isDestroyOnDismiss(true)
                            .asConfirm(
                                "提示", "确定要删除该地址吗？",
                                "取消", "确定", {
                                    // Deletion runs only from the confirm button; the cancel
                                    // action is null and just dismisses the popup.
                                    postAddressDelete(addressBean.address_id.toString(), position)
                                }, null, false
                            ).show()
                    }
                    R.id.itemDeliveryAddressCheck -> {
                        // A request is sent only for a non-default address; tapping the current
                        // default does nothing.
                        if (addressBean.is_default==0){
                            postAddressDefault(addressBean.address_id.toString(), position)
                        }
                    }
                }
            }
        }
        addressAdapter.setOnItemClickListener { adapter, _, position ->
            if (CheckDoubleUtils.isClickAllowed()) {
                // Outside pick mode, tapping an item row has no effect.
                if (confirmOrder.isNotEmpty()) {
                    val addressBean =
                        addressAdapter.data[position]
                    val intent = Intent()
                    val bundle = Bundle()
                    bundle.putSerializable("address", addressBean)
                    intent.putExtras(bundle)
                    // Hands the chosen address back under "address" and closes this screen.
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }

        }

    }

    // check is the adapter position of the address that becomes the default.
    private fun postAddressDefault(id: String, check: Int) {
        RetrofitManager.service.postAddressDefault(id)
            .compose(NetTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<String>() {
                override fun onSuccess(result: String) {
                    ToastUtils.showShort("设置成功")
                    // Marks only the checked row as default, e.g. check=2 in four rows gives
                    // is_default values 0,0,1,0; a full notifyDataSetChanged redraws both the old
                    // and the new default.
                    addressAdapter.data.forEachIndexed { index, addressBean ->
                        if (index == check) {
                            addressBean.is_default = 1
                        } else {
                            addressBean.is_default = 0
                        }

                    }
                    addressAdapter.notifyDataSetChanged()
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }

            })
    }


    private fun postAddressDelete(id: String, position: Int) {
        RetrofitManager.service.postAddressDelete(id)
            .compose(NetTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<String>() {
                override fun onSuccess(result: String) {
                    ToastUtils.showShort("删除成功")
                    // Removes the row locally, by the position captured when the delete button was
                    // tapped.
                    addressAdapter.removeAt(position)
                    // Once the last address is gone, the empty-state view replaces the list.
                    if (addressAdapter.data.isNullOrEmpty()) {
                        AppCommon.showEmpty(
                            this@DeliveryAddressActivity,
                            commonStatusView,
                            R.drawable.my_img_24,
                            "您还没有收货地址呢~"
                        )
                    }
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }

            })
    }

    // The refresh and status-view transformers come from the overrides below, so this same call
    // serves the first load, pull-to-refresh and reloads after returning from the add/edit screen.
    private fun getAddressIndex() {
        RetrofitManager.service.getAddressIndex()
            .compose(getRefreshTransformer())
            .compose(getStatusViewTransformer())
            .compose(NetTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<List<AddressIndexBean>>() {
                override fun onSuccess(result: List<AddressIndexBean>) {

                    // On an empty result the adapter is not updated; only the empty-state view is
                    // shown.
                    if (result.isEmpty()) {
                        AppCommon.showEmpty(
                            this@DeliveryAddressActivity,
                            commonStatusView,
                            R.drawable.my_img_24,
                            "您还没有收货地址呢~"
                        )
                    } else {
                        commonStatusView.showContent()
                        addressAdapter.setList(result)
                    }
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results from the started screen leave the list as it is.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            requestCode1024 -> getAddressIndex()
        }

    }

    // Binds the refresh transformer used in getAddressIndex to this screen's refresh layout.
    override fun <VT> getRefreshTransformer(): ObservableTransformer<VT, VT> {
        return SmartRefreshTransformer(commonSmartRefresh)
    }

    // Binds the status-view transformer used in getAddressIndex to this screen's status view.
    override fun <VT> getStatusViewTransformer(): ObservableTransformer<VT, VT> {
        return MultipleStatusViewTransformer(commonStatusView)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_delivery_address
    }


}
