/*
 * Runs the search entry screen for exchange goods. The user either types a keyword or taps a saved
 * one, and that keyword is passed under "keyword" to GoodsConvertSearchResultActivity. Search
 * history is stored as a JSON string array in Common.historyConvertSearch, with the newest entry
 * first and at most ten entries kept on each write. setHistoryData rewrites that string and then
 * calls getHistoryData, which parses it back into the chip adapter. Typed searches are recorded
 * before the result screen opens.
 */
package com.mibebex.newretail.search

import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.BaseActivity
import com.gartetix.lib_base.base.Common
import com.gartetix.lib_base.utils.CheckDoubleUtils
import com.gartetix.lib_base.utils.singleClick
import com.google.gson.reflect.TypeToken
import com.mibebex.newretail.R
import com.mibebex.newretail.search.adapter.HistorySearchAdapter
import com.lihang.ShadowLayout
import com.lxj.xpopup.XPopup
import java.lang.reflect.Type

/**
 * 功能描述:兑换商品 开始搜索界面
 */
class GoodsConvertSearchStartActivity : BaseActivity() {

    private val historySearchAdapter= HistorySearchAdapter()
    override fun initView(savedInstanceState: Bundle?) {
        // ChipsLayoutManager lays out the keywords as wrapping chips instead of one keyword per
        // row.
        findViewById<RecyclerView>(R.id.historySearchRv).layoutManager=ChipsLayoutManager.newBuilder(mContext).build()
        findViewById<RecyclerView>(R.id.historySearchRv).adapter=historySearchAdapter
    }

    override fun getLayoutId() = R.layout.activity_goods_search_start

    override fun initData(bundle: Bundle?) {
        //历史搜索记录数据
        getHistoryData()
    }

    override fun addListener() {
        findViewById<ImageView>(R.id.goodsSearchStartFinish).singleClick {
            finish()
        }
        // Returning false leaves the editor action unconsumed, so the keyboard's own handling
        // still runs after the search starts.
        findViewById<EditText>(R.id.goodsSearchStartEdit).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH /*开始搜索*/) {
                skipPage()
            }
            return@setOnEditorActionListener false
        }
        findViewById<ShadowLayout>(R.id.goodsSearchStartLayout).singleClick {
            skipPage()
        }
        //清空历史搜索记录
        findViewById<ImageView>(R.id.historySearchDel).singleClick {
            clearHistoryData()
        }
        // This child view id must be registered here, or the item-child listener below never
        // fires.
        historySearchAdapter.addChildClickViewIds(R.id.searchHistoryLayout)
        historySearchAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (CheckDoubleUtils.isClickAllowed()) {
                // History taps pass record=false, so the tapped keyword is searched without being
                // moved to the front of the history.
                val keyword = historySearchAdapter.data.get(position)
                //跳转搜索结果页面
                skipPage(keyword, false)
            }
        }
    }

    /**
     * 跳转搜索结果页面
     */
    private fun skipPage(keyword: String = "", record: Boolean = true) {
        val value =
            findViewById<EditText>(R.id.goodsSearchStartEdit).text.toString().trim()
        // The toast appears only when both the argument and the trimmed field text are empty. A
        // history tap still searches even if the field is empty.
        if (keyword.isNullOrEmpty()) {
            if (value.isEmpty()) {
                ToastUtils.showShort("请输入关键字进行搜索")
                return
            }
        }
        KeyboardUtils.hideSoftInput(findViewById<EditText>(R.id.goodsSearchStartEdit))
        if (record) {
            //设置历史搜索记录数据
            setHistoryData(
                if (keyword.isNullOrEmpty()) {
                    value
                } else {
                    keyword
                }
            )
        }
        val bundle = Bundle()
        // A keyword argument takes priority over the typed text. For example, with "milk" typed
        // and the "tea" chip tapped, "tea" is sent.
        bundle.putString("keyword", if (keyword.isNullOrEmpty()) value else keyword)
        startActivity(GoodsConvertSearchResultActivity::class.java, bundle)
    }

    /**
     * 历史搜索记录数据
     */
    private fun getHistoryData() {
        val content = Common.historyConvertSearch
        if (!content.isNullOrEmpty()) {
            // The TypeToken carries the generic list type so that Gson returns strings. The cast
            // relies on Gson building a mutable list.
            val type: Type = object : TypeToken<MutableList<String?>?>() {}.type
            val list = GsonUtils.fromJson<List<String>>(content, type) as MutableList<String>
            if (list.size>10) {
                val json = GsonUtils.toJson(
                    list
                )
                Common.historyConvertSearch = json
            }
            historySearchAdapter.setList(list)
        } else {
            // A missing or empty string clears the adapter, which is how a cleared history appears
            // on screen.
            historySearchAdapter.data.clear()
            historySearchAdapter.notifyDataSetChanged()
        }
    }

    /**
     * 设置历史搜索记录数据
     */
    private fun setHistoryData(keyword: String) {
        val content = Common.historyConvertSearch
        if (!content.isNullOrEmpty()) {
            val list = GsonUtils.fromJson<List<String>>(
                content,
                object : TypeToken<List<String?>?>() {
                }.type
            ) as MutableList<String>
            //当前数据在之前是否存在，有就先删除，然后再加入最前面再加到本地
            var position = -1
            // Only the first match is removed. Each write removes the keyword before putting it at
            // the front, so one copy remains.
            for (i in list.indices) {
                if (keyword == list[i]) {
                    position = i
                    break
                }
            }
            if (position != -1) {
                list.removeAt(position)
            }
            // Example: with [a,b,c] stored and keyword b, removal gives [a,c] and insertion gives
            // [b,a,c]. With ten entries stored and a new keyword, the list reaches eleven, and
            // take(10) drops the oldest entry from the end.
            list.add(0, keyword)
            if (list.size>10) {
                //增加后，如果大于十条则清除非最前面十个
                val json = GsonUtils.toJson(
                    list.take(10)
                )
                Common.historyConvertSearch = json
            } else {
                val json = GsonUtils.toJson(
                    list
                )
                Common.historyConvertSearch = json
            }
        } else {
            val list: MutableList<String> = ArrayList<String>()
            list.add(keyword)
            val json = GsonUtils.toJson(
                list
            )
            Common.historyConvertSearch = json
        }
        //数据刷新
        getHistoryData()
    }


    /**
     * 清空历史数据
     */
    fun clearHistoryData() {
        // The dialog is at most the screen width minus 100dp. Only the confirm action empties the
        // stored string and reloads the list. Cancel leaves the history untouched.
        XPopup.Builder(mContext)
            .maxWidth(ScreenUtils.getScreenWidth() - SizeUtils.dp2px(100f))
            .isDestroyOnDismiss(true)
            .asConfirm(
                "提示", "是否清空历史搜索记录？", "取消", "确定",
                {
                    Common.historyConvertSearch = ""
                    getHistoryData()
                }
                , null, false
            )
            .show()
    }
}
