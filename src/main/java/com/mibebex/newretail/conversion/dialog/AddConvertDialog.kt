/*
 * Shows a bottom popup where the user picks one value per product property and a quantity, then
 * hands the choice back through a callback. onCreate turns the goods spec into property rows for
 * the adapter and preselects the first value of each. getSpecData joins the selected keys and
 * names into two shared buffers and looks the key up in the spec map. setImageData then refreshes
 * the image, price, selected label, stock and the confirm button's enabled state. The confirm
 * click rebuilds the same buffers and only submits when the joined key matches a map entry.
 */
package com.mibebex.newretail.conversion.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.bean.GoodsDetailsBean
import com.gartetix.lib_base.bean.OrderSubmitBean
import com.gartetix.lib_base.bean.PropValueBean
import com.gartetix.lib_base.callback.CallBackListener
import com.gartetix.lib_base.utils.GlideUtil
import com.gartetix.lib_base.utils.singleClick
import com.gartetix.lib_base.view.AmountDialogView
import com.mibebex.newretail.R
import com.mibebex.newretail.store.dialog.adapter.AddCartDialogAdapter
import com.lihang.ShadowLayout
import com.lxj.xpopup.core.BottomPopupView
import com.makeramen.roundedimageview.RoundedImageView

/**
 * The popup takes its goods data and result callback through the constructor, which is why the
 * view-constructor lint check is suppressed.
 */
@SuppressLint("ViewConstructor")
class AddConvertDialog(context: Context,private val details: GoodsDetailsBean,private val callback:CallBackListener) : BottomPopupView(context) {

    /**
     * Holds the property rows built in onCreate; its data is read back to find which values are
     * selected.
     */
    private val addCartDialogAdapter = AddCartDialogAdapter()
    private val propValue=ArrayList<PropValueBean>()
    /**
     * keyBuffer and nameBuffer are shared by getSpecData and the confirm click, and each clears
     * both buffers before rebuilding them.
     */
    private val keyBuffer = StringBuffer()
    private val nameBuffer = StringBuffer()

    override fun getImplLayoutId(): Int {
        return R.layout.z_dialog_add_cart
    }

    override fun onCreate() {
        super.onCreate()
        // Swaps which unit label is visible within the shared add-to-cart layout.
        findViewById<TextView>(R.id.unitTv1).visibility=View.GONE
        findViewById<TextView>(R.id.unitTv2).visibility=View.VISIBLE
        findViewById<RecyclerView>(R.id.addCartDialogRv).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.addCartDialogRv).adapter = addCartDialogAdapter
        val spec =details.spec
        // Without properties there is nothing to select, so the base goods image, price and stock
        // are shown directly and the selected-spec label is hidden.
        if (details.spec.prop.isNullOrEmpty()){
            GlideUtil.load(context,details.goods_images[0],findViewById<RoundedImageView>(R.id.addCartDialogIv))
            findViewById<TextView>(R.id.addCartDialogPrice).text=details.price
            findViewById<TextView>(R.id.addCartDialogSelected).visibility=View.GONE
            findViewById<TextView>(R.id.addCartDialogStock).text="剩余库存"+details.stock
            findViewById<AmountDialogView>(R.id.addCartModified).setAmountNum(1,details.stock,1)
        }
        // Copies each spec property into a PropValueBean row whose children carry the value's key
        // and display text.
        for (key in spec.prop){
            val propValue=PropValueBean()
            propValue.name=key.name
            val valueBean =ArrayList<PropValueBean.PropValueChildBean>()
            for (value in key.value){
                valueBean.add(PropValueBean.PropValueChildBean(value.key,value.value))
            }
            propValue.propValueList =valueBean
            this.propValue.add(propValue)
        }
        if (this.propValue.isNotEmpty()){
            // Preselect the first value of every property
            for(prop in this.propValue){
                prop.propValueList[0].status=true
            }
            addCartDialogAdapter.setList(this.propValue)
            // Fills the header once for the preselected combination, then again on every adapter
            // callback, so the header always follows the current selection.
            getSpecData()
            addCartDialogAdapter.setCallBackListener(object :CallBackListener{
                override fun onListener(result: Any) {
                    getSpecData()
                }
            })
        }
        findViewById<ShadowLayout>(R.id.addCartLayout).singleClick {
            // The button is disabled by setImageData when the matched combination has zero stock,
            // so a click in that state does nothing.
            if (!findViewById<ShadowLayout>(R.id.addCartLayout).isEnabled) {
                return@singleClick
            }
            // On the no-property path getSpecData never ran, so the buffers are still unfilled and
            // the bean is sent with no image or price.
            if (spec.prop.isNullOrEmpty()){
                val bean=OrderSubmitBean()
                bean.key=keyBuffer.toString()
                bean.name=nameBuffer.toString()
                bean.quantity=findViewById<AmountDialogView>(R.id.addCartModified).getAmount()
                bean.images=""
                bean.price=""
                callback.onListener(bean)
                dismiss()
            }else{
                // The buffers are rebuilt here from the adapter's current selection rather than
                // taken from the last getSpecData run.
                keyBuffer.delete(0,keyBuffer.length)
                nameBuffer.delete(0,nameBuffer.length)
                for (prop in addCartDialogAdapter.data){
                    for (propValueBean in prop.propValueList){
                        if (propValueBean.status){
                            if (keyBuffer.isNotEmpty()){
                                keyBuffer.append("::")
                            }
                            keyBuffer.append(propValueBean.key)
                            if (nameBuffer.isNotEmpty()){
                                nameBuffer.append("/")
                            }
                            nameBuffer.append(propValueBean.value)
                        }
                    }
                }
                // Tracks whether any map entry matched; if none did, a toast is shown instead of
                // submitting.
                var isMatched=false
                for (key in spec.map){

                    val detailsMapData = key.value
                    if (key.key ==keyBuffer.toString()){
                        // The bean carries the joined key and names, the chosen quantity, and that
                        // entry's image and price, e.g. key "1::5", name "Red/M".
                        val bean=OrderSubmitBean()
                        bean.key=keyBuffer.toString()
                        bean.name=nameBuffer.toString()
                        bean.quantity=findViewById<AmountDialogView>(R.id.addCartModified).getAmount()
                        bean.images=detailsMapData.images
                        bean.price=detailsMapData.price
                        callback.onListener(bean)
                        dismiss()
                        isMatched=true
                    }
                }
                if (!isMatched){
                    ToastUtils.showShort("请选择规格")
                }
            }
        }
    }

    /**
     * For example, selected values with keys "1" and "5" and texts "Red" and "M" give keyBuffer
     * "1::5" and nameBuffer "Red/M".
     */
    private fun getSpecData(){
        details.spec?.let {
            keyBuffer.delete(0,keyBuffer.length)
            nameBuffer.delete(0,nameBuffer.length)
            // Selected keys joined with "::" form the lookup key into the spec map
            for (prop in addCartDialogAdapter.data){
                for (propValueBean in prop.propValueList){
                    if (propValueBean.status){
                        if (keyBuffer.isNotEmpty()){
                            keyBuffer.append("::")
                        }
                        keyBuffer.append(propValueBean.key)
                        if (nameBuffer.isNotEmpty()){
                            nameBuffer.append("/")
                        }
                        nameBuffer.append(propValueBean.value)
                    }
                }
            }
            // If no entry matches the joined key, the header, stock and button state are left as
            // they were.
            for (key in details.spec!!.map){
                val detailsMapData = key.value
                if (key.key ==keyBuffer.toString()){
                    setImageData(nameBuffer.toString(),detailsMapData)
                }
            }
        }
    }
    /**
     * Applies one spec-map entry to the header; a null entry changes nothing.
     */
    private fun setImageData(value:String,detailsMapData: GoodsDetailsBean.DetailsMapData?){
        detailsMapData?.let {
            // Zero stock greys the button and disables it, and any other stock value gives the red
            // gradient and enables it.
            if (it.stock != 0) {
                findViewById<ShadowLayout>(R.id.addCartLayout).setStartColor(ContextCompat.getColor(context,R.color.color_F15054),ContextCompat.getColor(context,R.color.color_FE716F))
                findViewById<ShadowLayout>(R.id.addCartLayout).isEnabled =true
            } else {
                findViewById<ShadowLayout>(R.id.addCartLayout).setStartColor(ContextCompat.getColor(context,R.color.color_99),ContextCompat.getColor(context,R.color.color_99))
                findViewById<ShadowLayout>(R.id.addCartLayout).isEnabled =false
            }
            // Falls back to the first goods image when the entry has no image of its own.
            if (it.images.isNullOrEmpty()){
                GlideUtil.load(context,details.goods_images[0],findViewById<RoundedImageView>(R.id.addCartDialogIv))
            }else{
                GlideUtil.load(context,it.images,findViewById<RoundedImageView>(R.id.addCartDialogIv))
            }
            findViewById<TextView>(R.id.addCartDialogPrice).text=it.price
            findViewById<TextView>(R.id.addCartDialogSelected).text="已选 "+value
            findViewById<TextView>(R.id.addCartDialogStock).text="剩余库存"+it.stock
            // Passes the entry's stock as the upper argument, so the quantity view is reset for
            // every new combination.
            findViewById<AmountDialogView>(R.id.addCartModified).setAmountNum(1,it.stock,1)
        }

    }
}
