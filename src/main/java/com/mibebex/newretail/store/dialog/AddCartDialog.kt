/*
 * Bottom popup where the user picks one value for each spec property of a product and a quantity,
 * then passes an OrderSubmitBean to the caller's callback and closes. onCreate turns
 * details.spec.prop into PropValueBean rows for the adapter and preselects the first value in each
 * row. getSpecData joins the selected child keys with "::" into keyBuffer and their values with
 * "/" into nameBuffer, then looks that key up in spec.map. setImageData uses the matched entry to
 * refresh the image, price, stock text, quantity bounds and the enabled state of the add button.
 * The add button rebuilds the same buffers and submits only when the joined key matches a map
 * entry.
 */
package com.mibebex.newretail.store.dialog

import android.content.Context
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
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
import com.gartetix.lib_base.utils.getLastClickTime
import com.gartetix.lib_base.utils.setLastClickTime
import com.gartetix.lib_base.view.AmountDialogView
import com.mibebex.newretail.R
import com.mibebex.newretail.store.dialog.adapter.AddCartDialogAdapter
import com.lihang.ShadowLayout
import com.lxj.xpopup.core.BottomPopupView

class AddCartDialog(
    context: Context, private val details: GoodsDetailsBean,
    val callback: CallBackListener
) : BottomPopupView(context) {
    /**
     * Holds the propValue rows; its callback reruns getSpecData whenever the selection changes.
     */
    val addCartDialogAdapter = AddCartDialogAdapter()
    private val propValue = mutableListOf<PropValueBean>()
    /**
     * keyBuffer and nameBuffer are shared by getSpecData and the add-button handler; both clear
     * and rebuild them, so they only ever reflect the latest selection.
     */
    val keyBuffer = StringBuffer()
    val nameBuffer = StringBuffer()

    override fun getImplLayoutId(): Int {
        return R.layout.z_dialog_add_cart
    }

    override fun onCreate() {
        super.onCreate()
        val finishView = findViewById<ImageView>(R.id.addCartDialogFinish)
        finishView.setOnClickListener {
            // Ignore repeated taps within 500 ms
            val currentTimeMillis = System.currentTimeMillis()
            // A tap counts only if more than 500 ms have passed since the last recorded one; a
            // view that is Checkable passes regardless.
            if (currentTimeMillis - finishView.getLastClickTime() > 500L || finishView is Checkable) {
                finishView.setLastClickTime(currentTimeMillis)
                dismiss()
            }
        }
        findViewById<RecyclerView>(R.id.addCartDialogRv).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.addCartDialogRv).adapter = addCartDialogAdapter
        val spec = details.spec
        // For a product without spec properties, the screen is filled from the product itself, and
        // the add button is disabled when stock is 0.
        if (spec.prop.isNullOrEmpty()) {
            // Indexing [0] requires goods_images to hold at least one entry, or it throws.
            GlideUtil.load(context, details.goods_images[0], findViewById(R.id.addCartDialogIv))
            findViewById<TextView>(R.id.addCartDialogPrice).text = details.price
            findViewById<TextView>(R.id.addCartDialogSelected).visibility = View.GONE
            findViewById<TextView>(R.id.addCartDialogStock).text = "剩余库存" + details.stock
            findViewById<AmountDialogView>(R.id.addCartModified)
                .setAmountNum(1, details.stock, 1)
            findViewById<ShadowLayout>(R.id.addCartLayout).isEnabled = details.stock != 0
        }
        for (item in spec.prop) {
            propValue.add(PropValueBean().also { bean ->
                bean.name = item.name
                val list = mutableListOf<PropValueBean.PropValueChildBean>()
                // Each key/value pair of the property becomes one selectable child.
                for ((key, s) in item.value) {
                    list.add(PropValueBean.PropValueChildBean(key, s))
                }
                bean.propValueList = list
            })
        }
        // Selecting the first child of every row gives a complete key before the user touches
        // anything, so getSpecData can fill the display at once; each row needs at least one
        // child.
        if(propValue.isNotEmpty()){
            for (propValueBean in propValue){
                propValueBean.propValueList[0].status=true
            }
            addCartDialogAdapter.setList(propValue)

            getSpecData()
            // The result passed by the adapter is ignored; any event simply recomputes the key.
            addCartDialogAdapter.setCallBackListener(object : CallBackListener {
                override fun onListener(result: Any) {
                    getSpecData()
                }
            })
        }

        val addCartLayout = findViewById<ShadowLayout>(R.id.addCartLayout)
        addCartLayout.setOnClickListener {
            // Ignore repeated taps within 500 ms
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - addCartLayout.getLastClickTime() > 500L || addCartLayout is Checkable) {
                addCartLayout.setLastClickTime(currentTimeMillis)
                // This flag is kept in step with stock, so an out-of-stock selection or product
                // cannot be submitted.
                if (findViewById<ShadowLayout>(R.id.addCartLayout).isEnabled) {
                    // getSpecData never runs on this path, so key and name stay empty, and images
                    // and price are sent blank.
                    if (spec.prop.isNullOrEmpty()) {
                        //商品没有规格
                        val payBean = OrderSubmitBean()
                        payBean.key = keyBuffer.toString()
                        payBean.name = nameBuffer.toString()
                        payBean.quantity = findViewById<AmountDialogView>(R.id.addCartModified).amount
                        payBean.images = ""
                        payBean.price =""
                        callback.onListener(payBean)
                        dismiss()
                    } else {
                        //商品有规格
                        this.keyBuffer.delete(0, this.keyBuffer.length)
                        this.nameBuffer.delete(0, this.nameBuffer.length)
                        addCartDialogAdapter.data.forEach {
                            it.propValueList.forEach { item ->
                                if (item.status) {
                                    // Example: selected keys "12" then "34" give "12::34", and
                                    // values "Red" then "L" give "Red/L"; the order follows the
                                    // adapter's rows.
                                    if (keyBuffer.isNotEmpty()) {
                                        keyBuffer.append("::")
                                    }
                                    keyBuffer.append(item.key)
                                    if (nameBuffer.isNotEmpty()) {
                                        nameBuffer.append("/")
                                    }
                                    nameBuffer.append(item.value)
                                }
                            }
                        }
                        var flag = true
                        // The loop does not break, and flag stays true when no map key equals the
                        // joined key, which shows a toast asking the user to choose a spec.
                        for ((key, value) in spec.map) {
                            if (key == keyBuffer.toString()) {
                                //当前规格被选中
                                val payBean = OrderSubmitBean()
                                payBean.key = keyBuffer.toString()
                                payBean.name = nameBuffer.toString()
                                payBean.quantity = findViewById<AmountDialogView>(R.id.addCartModified).amount
                                payBean.images = value.images
                                payBean.price = value.price
                                callback.onListener(payBean)
                                dismiss()
                                flag = false
                            }
                        }
                        if (flag) {
                            ToastUtils.showShort("请选择规格")
                        }
                    }
                }
            }
        }
    }

    /**
     * Recomputes the joined key and name from the adapter's current selection and refreshes the
     * display from the spec.map entry with that key.
     */
    private fun getSpecData() {
        val spec = details.spec
        if (spec != null) {
            keyBuffer.delete(0, keyBuffer.length)
            nameBuffer.delete(0, nameBuffer.length)
            addCartDialogAdapter.data.forEach {
                it.propValueList.forEach { item ->
                    if (item.status) {
                        if (keyBuffer.isNotEmpty()) {
                            keyBuffer.append("::")
                        }
                        keyBuffer.append(item.key)
                        if (nameBuffer.isNotEmpty()) {
                            nameBuffer.append("/")
                        }
                        nameBuffer.append(item.value)
                    }
                }
            }
            // Only an exact key match updates the display; with no match, the previously shown
            // price, stock and image stay as they were.
            for (entry in spec.map) {
                val key = entry.key
                val value = entry.value
                if (key == keyBuffer.toString()) {

                    setImageData(nameBuffer.toString(), value)
                }
            }
        }
    }

    /**
     * value is the "/"-joined name of the selection; detailsMapData is the matched spec entry, and
     * nothing happens when it is null.
     */
    private fun setImageData(
        value: String,
        detailsMapData: GoodsDetailsBean.DetailsMapData?
    ) {
        if (detailsMapData != null) {
            // With zero stock, the button gets the color_99 pair and is disabled; otherwise it
            // gets the color_F15054 to color_FE716F pair and is re-enabled.
            if (detailsMapData.stock == 0) {
                findViewById<ShadowLayout>(R.id.addCartLayout).setStartColor(
                    ContextCompat.getColor(context, R.color.color_99),
                    ContextCompat.getColor(context, R.color.color_99)
                )
                findViewById<ShadowLayout>(R.id.addCartLayout).isEnabled = false
            } else {
                findViewById<ShadowLayout>(R.id.addCartLayout).setStartColor(
                    ContextCompat.getColor(context, R.color.color_F15054),
                    ContextCompat.getColor(context, R.color.color_FE716F)
                )
                findViewById<ShadowLayout>(R.id.addCartLayout).isEnabled = true
            }
            // A spec entry without its own image falls back to the product's first image.
            if (detailsMapData.images.isNullOrEmpty()) {
                GlideUtil.load(context, details.goods_images[0], findViewById(R.id.addCartDialogIv))
            } else {
                GlideUtil.load(context, detailsMapData.images, findViewById(R.id.addCartDialogIv))
            }
            findViewById<TextView>(R.id.addCartDialogPrice).text = detailsMapData.price
            findViewById<TextView>(R.id.addCartDialogSelected).text = "已选 $value"
            findViewById<TextView>(R.id.addCartDialogStock).text = "剩余库存" + detailsMapData.stock
            // The quantity view is reset on every selection, with the selected spec's stock passed
            // in place of the product's stock.
            findViewById<AmountDialogView>(R.id.addCartModified)
                .setAmountNum(1, detailsMapData.stock, 1)
        }
    }

}
