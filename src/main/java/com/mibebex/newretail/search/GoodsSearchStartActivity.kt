/*
 * Runs the starting screen of goods search. A keyword can come from the text field (by the search
 * key or a tap on the search box) or from a tapped history chip. It is sent to
 * GoodsSearchResultActivity together with the selfRun flag this screen was started with. Search
 * history is kept as a JSON string array in Common.historySearch. setHistoryData and
 * clearHistoryData rewrite that string and then call getHistoryData, which reads it back into
 * HistorySearchAdapter, so the chips follow what was stored.
 */
package com.mibebex.newretail.search

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Checkable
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
import com.gartetix.lib_base.utils.getLastClickTime
import com.gartetix.lib_base.utils.setLastClickTime
import com.google.gson.reflect.TypeToken
import com.mibebex.newretail.R
import com.mibebex.newretail.search.adapter.HistorySearchAdapter
import com.lihang.ShadowLayout
import com.lxj.xpopup.XPopup

/**
 * 搜索页面初始页
 */
class GoodsSearchStartActivity : BaseActivity() {
    /**
     * Read from the start bundle in initData and only passed on to the result page; stays false
     * when the bundle or key is missing.
     */
    private var selfRun = false
    private val historySearchAdapter = HistorySearchAdapter()

    override fun initView(savedInstanceState: Bundle?) {
        // ChipsLayoutManager wraps history keywords into rows of chips instead of one item per
        // line.
        findViewById<RecyclerView>(R.id.historySearchRv).layoutManager =
            ChipsLayoutManager.newBuilder(mContext).build()
        findViewById<RecyclerView>(R.id.historySearchRv).adapter = historySearchAdapter
    }

    override fun initData(bundle: Bundle?) {
        bundle?.let {
            selfRun = it.getBoolean("selfRun", false)
        }
        getHistoryData()
    }

    override fun addListener() {
        findViewById<ImageView>(R.id.goodsSearchStartFinish).singleClick {
            finish()
        }
        findViewById<EditText>(R.id.goodsSearchStartEdit).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                skipPage()
            }
            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs after skipPage.
            return@setOnEditorActionListener false
        }
        findViewById<ShadowLayout>(R.id.goodsSearchStartLayout).singleClick {
            skipPage()
        }
        findViewById<ImageView>(R.id.historySearchDel).singleClick {
            clearHistoryData()
        }
        historySearchAdapter.apply {
            addChildClickViewIds(R.id.searchHistoryLayout)
            setOnItemChildClickListener { _, _, position ->
                if (CheckDoubleUtils.isClickAllowed()) {
                    val keyword = historySearchAdapter.data[position]
                    // record is false, so searching again from a chip does not move that keyword
                    // to the front of the history.
                    skipPage(keyword, false)
                }
            }
        }
    }

    /**
     * 防重复点击：距上次点击超过 time 毫秒（或为 Checkable 控件）才执行
     * */
    private inline fun View.singleClick(time: Long = 500L, crossinline block: () -> Unit) {
        setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // With the default 500 ms, a click 600 ms after the stored time runs block and one 300
            // ms after is dropped; Checkable views pass the check regardless of time.
            if (currentTimeMillis - getLastClickTime() > time || this is Checkable) {
                setLastClickTime(currentTimeMillis)
                block()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_goods_search_start
    }

    /**
     * @param keyword 是否需要作为关键词传递
     * @param record 搜索内容是否需要记录
     * */
    private fun skipPage(keyword: String = "", record: Boolean = true) {
        val editContent = findViewById<EditText>(R.id.goodsSearchStartEdit).text.toString().trim()
        // An explicit keyword takes priority over the field; search stops with a toast only when
        // both it and the trimmed field text are empty.
        if (keyword.isEmpty()) {
            if (editContent.isEmpty()) {
                ToastUtils.showShort("请输入关键字进行搜索")
                return
            }
        }
        KeyboardUtils.hideSoftInput(findViewById<EditText>(R.id.goodsSearchStartEdit))
        if (record) {
            setHistoryData(if (keyword.isEmpty()) editContent else keyword)
        }
        val bundle = Bundle()
        // The field text is trimmed, so typing "  milk " sends "milk".
        bundle.putString("keyword", if (keyword.isEmpty()) editContent else keyword)
        bundle.putBoolean("selfRun", selfRun)
        startActivity(GoodsSearchResultActivity::class.java, bundle)
    }

    /**
     * 获取历史搜索列表
     * 并更新adapter
     * */
    private fun getHistoryData() {
        val content = Common.historySearch
        if (!content.isNullOrEmpty()) {
            // The TypeToken keeps the element type of the generic list when Gson parses the JSON
            // array.
            val type = object : TypeToken<MutableList<String>>() {}.type
            val list = GsonUtils.fromJson(content, type) as MutableList<String>
            if (list.size > 10) {
                Common.historySearch = GsonUtils.toJson(list)
            }
            historySearchAdapter.setList(list)
        } else {
            historySearchAdapter.data.clear()
            historySearchAdapter.notifyDataSetChanged()
        }
    }

    /**
     * 记录搜索历史
     * 记录前去历史列表是否包含
     * 最多记录10个
     * */
    private fun setHistoryData(keyword: String) {
        val content = Common.historySearch
        if (!content.isNullOrEmpty()) {
            val type = object : TypeToken<List<String>>() {}.type
            val list = GsonUtils.fromJson(content, type) as MutableList<String>
            // Any earlier copy of the keyword is removed before it is inserted at index 0, so the
            // list holds no duplicate and keeps the newest search first.
            val index = list.indexOfFirst { return@indexOfFirst keyword == it }
            if (index != -1) {
                list.removeAt(index)
            }
            list.add(0, keyword)
            //是否大于10个?
            if (list.size > 10) {
                val strings = list.take(10)
                Common.historySearch = GsonUtils.toJson(strings)
            } else {
                Common.historySearch = GsonUtils.toJson(list)
            }
        } else {
            val list = mutableListOf<String>()
            list.add(keyword)
            Common.historySearch = GsonUtils.toJson(list)
        }
        // Reloads the adapter from the string just saved.
        getHistoryData()
    }

    /**
     * 清除历史搜索记录
     * */
    fun clearHistoryData() {
        XPopup.Builder(mContext)
            .maxWidth(ScreenUtils.getScreenWidth() - SizeUtils.dp2px(100F))
            .isDestroyOnDismiss(true)
            .asConfirm(
                "提示",
                "是否清空历史搜索记录？",
                "取消",
                "确定",
                {
                    // The empty string makes getHistoryData take its else branch, which clears the
                    // adapter; cancelling leaves the stored history untouched.
                    Common.historySearch = ""
                    getHistoryData()
                }, null, false
            ).show()
    }
}
