/*
 * Binds GoodsIndexBean.Data items to goods cards: the cover image through GlideUtil, the price,
 * and the sale count formatted by NumberFormatUtils with "人已付款" appended. The name text depends on
 * two flags set before binding. With selfRun, an icon image is drawn over the first character of a
 * space-padded name. With a non-empty keyword, the first match of the keyword in the name is
 * colored red. Both flags are read on every convert call, so changing them only affects rows bound
 * afterwards.
 */
package com.mibebex.newretail.conversion.adapter

import android.graphics.BitmapFactory
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartetix.lib_base.bean.GoodsIndexBean
import com.gartetix.lib_base.utils.GlideUtil
import com.gartetix.lib_base.utils.NumberFormatUtils
import com.mibebex.newretail.R

/**
 * Describe：商品适配器
 */
class ConvertAdapter(
    layoutResId: Int = R.layout.item_convert_goods,
    data: MutableList<GoodsIndexBean.Data> = arrayListOf()
) :
    BaseQuickAdapter<GoodsIndexBean.Data, BaseViewHolder>(layoutResId, data) {
    private var selfRun = false
    private var keyword = ""
    private var isShowBottom = true
    fun setShowBottom( isShowBottom: Boolean) {
        this.isShowBottom=isShowBottom
    }
    fun setKeyWord(keyword: String) {
        this.keyword = keyword
    }

    fun setSelfRun(selfRun: Boolean) {
        this.selfRun = selfRun
    }

    override fun convert(helper: BaseViewHolder, item: GoodsIndexBean.Data) {
        // 加载封面
        GlideUtil.load(context, item.main_images, helper.getView(R.id.itemConvertGoodsCover))
        // 销量和价格
        val sale = NumberFormatUtils.formatBigNum(item.sale.toString())

        helper.setText(R.id.itemConvertGoodsPrice, item.price)
            .setText(R.id.itemConvertGoodsPayment,sale+"人已付款")
        // 商品名称
        val goodsName = helper.getView<TextView>(R.id.itemConvertGoodsName)

            // 自营商品
            if (selfRun) {
                // The two leading spaces give the ImageSpan a character to cover at index 0 and
                // keep the icon apart from the name, so no letter of the name is hidden.
                selfRun(goodsName, "  ${item.goods_name}")
            }
            // 搜索结果
            if (keyword.isNotEmpty()) {
                // If both flags are set and the name contains the keyword, this replaces the icon
                // text with the highlighted plain name; if it is not found, changeColor returns
                // early and the icon text stays.
                changeColor(goodsName, item.goods_name)
            }

            // Without selfRun, goods_name is shown plain unless the keyword was found and
            // highlighted above.
            if (!selfRun){
                // 否则，都没有就正常显示
                if (keyword.isEmpty() || !item.goods_name.contains(keyword)) {
                    goodsName.text = item.goods_name
                }
        }
    }

    // 自营商品
    private fun selfRun(textView: TextView, string: String) {
        val bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.stores_icon_11)
        val imageSpan = ImageSpan(context, bitmap)
        val valueSpannable = SpannableStringBuilder(string)
        // The span covers only [0,1), the first padding space, which the drawable replaces.
        valueSpannable.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        textView.text = valueSpannable
    }

    // 搜索结果
    private fun changeColor(textView: TextView, string: String) {
        if (TextUtils.isEmpty(keyword)) return
        // 存在关键词
        if (!string.contains(keyword)) return
        // Only the first occurrence is colored; for keyword "奶" in "奶粉奶", start is 0 and end is 1.
        val start = string.indexOf(keyword)
        val end = start + keyword.length
        if (end == 0 || start == -1) return
        val spannable = SpannableStringBuilder()
        spannable.append(string)
        // 高亮
        val rsColor = ForegroundColorSpan(Color.parseColor("#FD4945"))
        // Exclusive bounds mean text inserted at either edge of the match would not pick up the
        // color.
        spannable.setSpan(rsColor, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = spannable
    }

}
