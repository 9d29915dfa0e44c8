/*
 * Fills each delivery-address row with the consignee, phone and a combined address line, and marks
 * the default address with a checked icon.
 */
package com.mibebex.newretail.mine.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartetix.lib_base.bean.AddressIndexBean
import com.mibebex.newretail.R

/**
 *     desc   :地址适配器
 */

class DeliveryAddressAdapter (layoutResId: Int = R.layout.item_delivery_address, data: MutableList<AddressIndexBean>  = arrayListOf()) : BaseQuickAdapter<AddressIndexBean, BaseViewHolder>(layoutResId, data){
    /**
     * address and detail are joined with a single space. is_default equal to 1 picks public_pitch,
     * and any other value picks public_pitchno, so every bind sets the icon and a recycled row
     * never keeps the previous item's mark.
     */
    override fun convert(holder:BaseViewHolder, item: AddressIndexBean){
        holder.setText(R.id.itemDeliveryAddressName,item.consignee)
            .setText(R.id.itemDeliveryAddressPhone,item.mobile)
            .setText(R.id.itemDeliveryAddressTv,item.address + " " + item.detail)
            .setImageResource(R.id.itemDeliveryAddressCheck,if(item.is_default==1) R.drawable.public_pitch else R.drawable.public_pitchno)
    }
}
