/*
 * Shows the item passed in the bundle and lets the user pick one of two sale types. The type is
 * sale_type 1 from refundCheck or 0 from refundSalesCheck, and each is sent with the same
 * GoodsInfo to ApplyRefundActivity, which is opened for a result. When that screen returns
 * RESULT_OK under requestCode1024, this screen also reports RESULT_OK and finishes, so the success
 * passes back down the stack to whoever opened it.
 */
package com.mibebex.newretail.order

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Checkable
import com.gartetix.lib_base.base.BaseActivity
import com.gartetix.lib_base.bean.MyOrderDetailBean
import com.gartetix.lib_base.utils.getLastClickTime
import com.gartetix.lib_base.utils.setLastClickTime
import com.gartetix.lib_base.utils.GlideUtil
import com.mibebex.newretail.R
import kotlinx.android.synthetic.main.activity_apply_refund_sel_type.*

/*
第一步：选择售后类型
 */
class ApplyRefundSelTypeActivity : BaseActivity(){
    override fun getLayoutId(): Int = R.layout.activity_apply_refund_sel_type

    // Stays null when the bundle has no "goodInfo". In that case the views keep their layout
    // defaults and null is put into the bundle for the next screen.
    private var goodInfo: MyOrderDetailBean.GoodsInfo?= null
    override fun initView(savedInstanceState: Bundle?) {
        rxTitle.setTitle("选择售后类型")
    }

    @SuppressLint("SetTextI18n")
    override fun initData(bundle: Bundle?) {
        bundle?.run {
            // The nullable cast turns a missing value into null, but a value of another type
            // throws ClassCastException.
            goodInfo = getSerializable("goodInfo") as MyOrderDetailBean.GoodsInfo?
            goodInfo?.run {
                GlideUtil.load(mContext,goods_images,goodsImages)
                goodsName.text = goods_name
                goodsPrice.text = price
                // For example, a quantity of 3 is shown as "x3".
                goodsNumber.text = "x$quantity"
            }
        }
    }

    override fun addListener() {
        refundCheck.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // ignore repeated clicks within 500 ms
            if (currentTimeMillis - it.getLastClickTime() > 500L || it is Checkable) {
                it.setLastClickTime(currentTimeMillis)
                sale_type = 1
                startActivityForResult(ApplyRefundActivity::class.java,Bundle().apply {
                    putInt("sale_type",sale_type)
                    putSerializable("goodInfo",goodInfo)
                },requestCode1024)
            }
        }
        refundSalesCheck.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // ignore repeated clicks within 500 ms
            if (currentTimeMillis - it.getLastClickTime() > 500L || it is Checkable) {
                it.setLastClickTime(currentTimeMillis)
                sale_type = 0
                startActivityForResult(ApplyRefundActivity::class.java,Bundle().apply {
                    putInt("sale_type",sale_type)
                    putSerializable("goodInfo",goodInfo)
                },requestCode1024)
            }
        }
    }
    // Starts at -1, but each click handler sets it just before building the bundle, so only 1 or 0
    // is ever sent.
    private var sale_type=-1
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result leaves this screen open so the user can choose a type again.
        if (resultCode != Activity.RESULT_OK){
            return
        }
        if (requestCode == requestCode1024){
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
