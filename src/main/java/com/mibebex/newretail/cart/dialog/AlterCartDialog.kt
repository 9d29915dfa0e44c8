/*
 * Shows a bottom sheet where the user picks one value per spec property of a product and then
 * submits the chosen combination. On creation, each property of spec.prop is copied into a
 * PropValueBean list, and values whose keys appear in spec_idx are marked as selected. That list
 * is handed to the adapter. Whenever the adapter reports a change, getSpecData joins the selected
 * keys, looks the result up in spec.map, and setImageData refreshes the image, price, stock,
 * quantity and button state. The submit button repeats the key building and passes an
 * OrderSubmitBean to the callback.
 */
package com.mibebex.newretail.cart.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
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

class AlterCartDialog(
    context: Context,
    private var mainImage: String,
    private var spec_idx: String,
    val spec: GoodsDetailsBean.Spec?,
    val callback: CallBackListener
) : BottomPopupView(context) {
    /**
     * The adapter's data list is the only place selection state lives; both getSpecData and the
     * submit handler read selections from it.
     */
    val addCartDialogAdapter = AddCartDialogAdapter()
    private val propValue = mutableListOf<PropValueBean>()
    /**
     * Scratch buffers shared by getSpecData and the submit handler. Each path clears them before
     * rebuilding, so neither keeps text left over from the other.
     */
    val keyBuffer = StringBuffer()
    val nameBuffer = StringBuffer()
    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(R.id.addCartDialogFinish).singleClick {
            dismiss()
        }
        findViewById<LinearLayout>(R.id.addCartDialogLayout).visibility = View.GONE
        findViewById<RecyclerView>(R.id.addCartDialogRv).layoutManager =
            LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.addCartDialogRv).adapter = addCartDialogAdapter

        spec?.let {
            it.prop.forEachIndexed { _, prop ->
                val propValueBean = PropValueBean()
                propValueBean.name = prop.name
                propValueBean.propValueList = mutableListOf<PropValueBean.PropValueChildBean>().apply {
                    prop.value.forEach { value ->
                        add(
                            PropValueBean.PropValueChildBean(
                                value.key, value.value
                            )
                        )
                    }
                }
                propValue.add(propValueBean)
            }

            if (propValue.isNotEmpty()) {
                // Pre-select the values whose keys appear in the "::"-joined spec_idx
                if (spec_idx.isNotEmpty()) {
                    // For example, spec_idx "k1::k2" marks every value whose key is k1 or k2, in
                    // whichever property it sits.
                    val chooseSpecList = spec_idx.split("::")
                    propValue.forEach { dataChild ->
                        dataChild.propValueList.forEach { propValueChildBean ->
                            chooseSpecList.forEach { spec_select ->
                                if (spec_select == propValueChildBean.key) {
                                    propValueChildBean.status = true
                                }
                            }
                        }
                    }
                }
                addCartDialogAdapter.setList(
                    propValue
                )
                // Runs once before any tap, so the header already reflects the pre-selected
                // combination.
                getSpecData()
                addCartDialogAdapter.setCallBackListener(object : CallBackListener {
                    override fun onListener(result: Any) {
                        // The result argument is ignored; every notification recomputes the key
                        // from the adapter's current data.
                        getSpecData()
                    }
                })
            }
        }

        findViewById<ShadowLayout>(R.id.addCartLayout).singleClick {
            // The click only proceeds while setImageData has left the button enabled, and it
            // disables the button when the shown combination has zero stock.
            if (findViewById<ShadowLayout>(R.id.addCartLayout).isEnabled) {
                keyBuffer.delete(0, keyBuffer.length)
                nameBuffer.delete(0, nameBuffer.length)
                // Builds the same "::"-joined key as getSpecData, but the name uses "prop:value"
                // pairs joined by spaces. For selected keys a and b under properties Color and
                // Size, this gives key "a::b" and name "Color:Red Size:L".
                for (datum in addCartDialogAdapter.data) {
                    for (propValueChildBean in datum.propValueList) {
                        if (propValueChildBean.status) {
                            if (keyBuffer.isNotEmpty()) {
                                keyBuffer.append("::")
                            }
                            keyBuffer.append(propValueChildBean.key)

                            if (nameBuffer.isNotEmpty()) {
                                nameBuffer.append(" ")
                            }
                            nameBuffer.append("${datum.name}:${propValueChildBean.value}")
                        }
                    }
                }
                var flag = false
                spec?.map?.let {
                    for ((key, detailsMapData) in it) {
                        // The submission happens only when the joined key equals a map key
                        // exactly, so a partial selection or a different key order finds nothing.
                        if (key == keyBuffer.toString()) {
                            val orderSubmitBean = OrderSubmitBean()
                            orderSubmitBean.key = keyBuffer.toString()
                            orderSubmitBean.name = nameBuffer.toString()
                            // The quantity is read from the amount control that setImageData
                            // bounded for this combination.
                            orderSubmitBean.quantity =
                                findViewById<AmountDialogView>(R.id.addCartModified).amount
                            orderSubmitBean.images = detailsMapData.images
                            orderSubmitBean.price = detailsMapData.price
                            callback.onListener(orderSubmitBean)
                            dismiss()
                            flag = true
                        }
                    }
                }
                // No spec combination matched the current selection
                if (!flag) {
                    ToastUtils.showShort("请选择规格")
                }
            }
        }
    }


    /**
     * Recomputes the selected key and a "/"-joined display name, such as "Red/L". It calls
     * setImageData for the matching map entry. When nothing matches, the header and button keep
     * whatever they last showed.
     */
    private fun getSpecData() {
        spec?.let {
            keyBuffer.delete(0, keyBuffer.length)
            nameBuffer.delete(0, nameBuffer.length)
            for (datum in addCartDialogAdapter.data) {
                for (propValueChildBean in datum.propValueList) {
                    if (propValueChildBean.status) {
                        if (keyBuffer.isNotEmpty()) {
                            keyBuffer.append("::")
                        }
                        keyBuffer.append(propValueChildBean.key)

                        if (nameBuffer.isNotEmpty()) {
                            nameBuffer.append("/")
                        }
                        nameBuffer.append(propValueChildBean.value)
                    }
                }
            }
            // Matching is by exact string equality, so the keys in spec.map must use the same "::"
            // separator and the same property order as the adapter data.
            for ((key, detailsMapData) in it.map) {
                if (key == keyBuffer.toString()) {
                    setImageData("${nameBuffer}", detailsMapData)
                }
            }
        }
    }


    /**
     * Applies one spec combination to the header and the submit button. A null entry leaves the
     * views unchanged.
     */
    private fun setImageData(value: String, detailsMapData: GoodsDetailsBean.DetailsMapData?) {
        detailsMapData?.let {
            // Zero stock greys out the button with two equal colours and disables it. Any other
            // stock value restores the two-colour start colour and enables it.
            if (it.stock != 0) {
                findViewById<ShadowLayout>(R.id.addCartLayout).setStartColor(
                    ContextCompat.getColor(
                        context,
                        R.color.color_F15054
                    ), ContextCompat.getColor(context, R.color.color_FE716F)
                )
                findViewById<ShadowLayout>(R.id.addCartLayout).isEnabled = true

            } else {
                findViewById<ShadowLayout>(R.id.addCartLayout).setStartColor(
                    ContextCompat.getColor(
                        context,
                        R.color.color_99
                    ), ContextCompat.getColor(context, R.color.color_99)
                )
                findViewById<ShadowLayout>(R.id.addCartLayout).isEnabled = false
            }
            // Uses the product's main image when the combination has no image of its own.
            if (it.images.isNullOrEmpty()) {
                GlideUtil.load(context, mainImage, findViewById<RoundedImageView>(R.id.addCartDialogIv))
            } else {
                GlideUtil.load(context, it.images, findViewById<RoundedImageView>(R.id.addCartDialogIv))
            }
            findViewById<TextView>(R.id.addCartDialogPrice).text = it.price
            findViewById<TextView>(R.id.addCartDialogSelected).text = "已选 $value"
            findViewById<TextView>(R.id.addCartDialogStock).text = "剩余库存${it.stock}"
            // Resets the quantity control with this combination's stock each time a combination is
            // shown, so a quantity chosen earlier is not carried over.
            findViewById<AmountDialogView>(R.id.addCartModified).setAmountNum(1, it.stock, 1)
        }
    }

    /**
     * Layout inflated by the popup base class; every findViewById above looks its views up in it.
     */
    override fun getImplLayoutId() = R.layout.z_dialog_add_cart
}
