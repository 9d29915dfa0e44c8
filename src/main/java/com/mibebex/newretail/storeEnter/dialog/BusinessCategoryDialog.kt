/*
 * Bottom popup that lets the user pick business categories from a list passed in by the caller.
 * Rows come from BusinessCategoryAdapter: tapping a row's fold area opens or closes it, and
 * tapping a child marks it. The confirm button gathers every marked child across all categories
 * and hands them to callBackListener before closing. The close icon dismisses without calling
 * back.
 */
package com.mibebex.newretail.storeEnter.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.bean.BusinessCategoryBean
import com.gartetix.lib_base.callback.CallBackListener
import com.gartetix.lib_base.utils.CheckDoubleUtils
import com.gartetix.lib_base.utils.singleClick
import com.gartetix.lib_base.view.TitleView
import com.mibebex.newretail.R
import com.lihang.ShadowLayout
import com.lxj.xpopup.core.BottomPopupView
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class BusinessCategoryDialog(context: Context,
                             private val businessCategoryList:List<BusinessCategoryBean>,
                             private val callBackListener: CallBackListener
):BottomPopupView(context) {
    /**
     * Created empty with the popup and filled with businessCategoryList in onCreate.
     */
    private val businessCategoryAdapter= BusinessCategoryAdapter()
    override fun getImplLayoutId(): Int {
        return R.layout.z_dialog_business_category
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<TitleView>(R.id.rxTitle).visibility=View.GONE
        // The shared list layout's pull-to-refresh and load-more are both turned off, since the
        // list is fixed at construction.
        findViewById<SmartRefreshLayout>(R.id.commonSmartRefresh).setEnableRefresh(false)
        findViewById<SmartRefreshLayout>(R.id.commonSmartRefresh).setEnableLoadMore(false)
        findViewById<RecyclerView>(R.id.commonRv).layoutManager=LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.commonRv).adapter=businessCategoryAdapter
        businessCategoryAdapter.setList(businessCategoryList)
        // Only taps on expandableFoldLayout reach the child-click listener below, so other parts
        // of the row do not open or close it.
        businessCategoryAdapter.addChildClickViewIds(R.id.expandableFoldLayout)
        businessCategoryAdapter.setOnItemChildClickListener { _, _, position ->

            if (CheckDoubleUtils.isClickAllowed()) {
                // The open state is kept on the bean itself, so it survives the rebind that
                // notifyItemChanged triggers and the adapter's convert reads it back.
                businessCategoryAdapter.data[position].toggle=!businessCategoryAdapter.data[position].toggle
                businessCategoryAdapter.notifyItemChanged(position)
            }
        }
        findViewById<ImageView>(R.id.businessCategoryFinish).singleClick {
            dismiss()
        }
        findViewById<ShadowLayout>(R.id.openBusinessConform).singleClick {
            // Children are gathered in category order, then child order: category A with a1 marked
            // and a2 not, followed by B with b1 marked, gives [a1, b1].
            val checkedChildren= mutableListOf<BusinessCategoryBean.BusinessCategoryChildBean>()
            businessCategoryAdapter.data.forEach {item->
                item.child.forEach {child->
                    if (child.check){
                        checkedChildren.add(child)
                    }
                }
            }

            // With nothing marked the popup stays open and no callback is made.
            if (checkedChildren.isEmpty()) {
                ToastUtils.showShort("请选择经营类目")
            } else {
                callBackListener.onListener(checkedChildren)
                dismiss()
            }
        }
    }
}
