/*
 * Binds goods rows by filling in the cover, price, sale count and store name. The title is built
 * as plain text, with a leading self-run icon, with the first keyword match coloured, or with
 * both. The two setters only store the flags that convert reads. Neither notifies the adapter, so
 * rows already on screen keep their old look until they are rebound.
 */
package com.mibebex.newretail.home.adapter

import android.graphics.BitmapFactory
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartetix.lib_base.bean.GoodsIndexBean
import com.gartetix.lib_base.utils.GlideUtil
import com.gartetix.lib_base.utils.NumberFormatUtils
import com.mibebex.newretail.R

class HomeBottomAdapter(
    layoutResId: Int = R.layout.item_home_bottom_goods,
    data: MutableList<GoodsIndexBean.Data> = mutableListOf()
) :
    BaseQuickAdapter<GoodsIndexBean.Data, BaseViewHolder>(layoutResId, data) {

    private var selfRun = false
    private var keyword = ""
    var isShowBottom = true

    fun setKeyWord(keyword: String) {
        this.keyword = keyword
    }
    fun setSelfRun(isSelfRun: Boolean){
        this.selfRun = isSelfRun
    }
    override fun convert(holder: BaseViewHolder, item: GoodsIndexBean.Data) {
        GlideUtil.load(
            context,
            item.main_images,
            holder.getView(R.id.itemHomeBottomGoodsCover)
        )
        val volume = NumberFormatUtils.formatBigNum(item.sale.toString())
        holder.setText(R.id.itemHomeBottomGoodsPrice, item.price)
            .setText(R.id.itemHomeBottomGoodsPayment, "${volume}人已付款")
            .setText(R.id.itemHomeBottomGoodsStoreName, item.store.store_name)
            .setGone(R.id.itemHomeBottomStore,  selfRun||!isShowBottom)

        val tvTitle = holder.getView<TextView>(R.id.itemHomeBottomGoodsName)
        // If self-run is set, the icon goes in first and keyword colouring then builds on that
        // text. A plain title is set only when neither route has written one, because the last
        // condition is exactly the case where changeColor would return early.
        if(selfRun){
            selfRun(tvTitle, "  ${item.goods_name}")
        }
        if(!keyword.isNullOrEmpty()){
            // The two leading spaces are passed again so the match indices line up with the
            // icon-bearing text. For example, keyword apple in "  Fresh apple" spans 8 to 13.
            changeColor(tvTitle, if (selfRun) "  ${item.goods_name}" else item.goods_name)
        }
        if(!selfRun && (keyword.isNullOrEmpty() || !item.goods_name.contains(keyword))){
            tvTitle.text = item.goods_name
        }


    }

    /**
     * 自营图片
     */
    private fun selfRun(textView: TextView, string: String) {
        val spannableStringBuilder = SpannableStringBuilder(string)
        val imageSpan = ImageSpan(
            context,
            BitmapFactory.decodeResource(context.resources, R.drawable.stores_icon_11)
        )
        // The span covers index 0 to 1, so the icon bitmap is drawn in place of the first of the
        // two leading spaces.
        spannableStringBuilder.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        textView.text = spannableStringBuilder
    }

    /**
     * 关键字标红
     */
    private fun changeColor(textView: TextView,string: String){
        // Both early returns leave the title as convert or selfRun last set it.
        if (keyword.isNullOrEmpty()) {
            return
        }
        if (!string.contains(keyword)) {
            return
        }
        // Only the first match is coloured. For "Fresh apple" and keyword "apple", start is 6
        // and end is 11.
        val start = string.indexOf(keyword)
        val end: Int = start + keyword.length
        if (end != 0 && start != -1) {
            val style = SpannableStringBuilder()
            // A self-run title keeps its icon span.
            style.append(if (selfRun) textView.text else string)
            style.setSpan(
                ForegroundColorSpan(Color.parseColor("#FD4945")),
                start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            textView.text = style
        }
    }
}
