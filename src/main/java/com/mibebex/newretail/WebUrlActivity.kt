/*
 * Displays a web page inside an AgentWeb view. initData reads a title and a URL string from the
 * bundle, builds the AgentWeb into the layout's container and loads that URL. The pause, resume
 * and destroy overrides forward to the AgentWeb lifecycle before calling super, and destroy also
 * clears its disk cache. Key presses go to AgentWeb first, so it can consume them before default
 * activity handling.
 */
package com.mibebex.newretail

import android.os.Bundle
import android.view.KeyEvent
import android.widget.LinearLayout
import com.gartetix.lib_base.base.BaseActivity
import com.gartetix.lib_base.view.TitleView
import com.just.agentweb.AbsAgentWebSettings
import com.just.agentweb.AgentWeb
import com.just.agentweb.AgentWebConfig
import com.just.agentweb.DefaultWebClient
import com.just.agentweb.IAgentWebSettings
import com.just.agentweb.WebChromeClient
import com.just.agentweb.WebViewClient

class WebUrlActivity : BaseActivity()  {

    private var mAgentWeb: AgentWeb? = null
    /**
     * URL passed to go(); stays empty when no bundle is given.
     */
    private var data : String = ""

    override fun initData(bundle: Bundle?) {
        if (bundle != null) {
            findViewById<TitleView>(R.id.rxTitle).setTitle(bundle.getString("title"))
            data = bundle.getString("data","")
        }

        // Built after data is read, so go() receives the bundle's URL.
        mAgentWeb = AgentWeb.with(this)
            .setAgentWebParent(findViewById<LinearLayout>(R.id.webUrlLinearLayout), LinearLayout.LayoutParams(-1, -1))
            .useDefaultIndicator(resources.getColor(R.color.color_themes), 3)
            .setAgentWebWebSettings(getSettings())
            .setWebViewClient(WebViewClient())
            .setWebChromeClient(WebChromeClient())
            .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
            .setMainFrameErrorView(R.layout.network_load_fail, -1)
            .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)
            .interceptUnkownUrl()
            .createAgentWeb()
            .ready()
            .go(data)
    }

    private fun getSettings(): IAgentWebSettings<*> {
        return object : AbsAgentWebSettings() {
            /**
             * Assigns the instance passed at binding to mAgentWeb.
             */
            override fun bindAgentWebSupport(agentWeb: AgentWeb) {
                mAgentWeb = agentWeb
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun addListener() {
        findViewById<TitleView>(R.id.rxTitle).setLeftFinish(this@WebUrlActivity)
    }

    override fun onPause() {
        mAgentWeb?.let { it.webLifeCycle.onPause() }
        super.onPause()
    }

    override fun onResume() {
        mAgentWeb?.let { it.webLifeCycle.onResume() }
        super.onResume()
    }

    override fun onDestroy() {
        mAgentWeb?.let {
            it.webLifeCycle.onDestroy()
            // The disk cache is cleared only when an AgentWeb instance exists.
            AgentWebConfig.clearDiskCache(this)
        }
        super.onDestroy()
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Relies on mAgentWeb being set; a key event AgentWeb handles returns true, others fall
        // back to the default handling.
        return if (mAgentWeb!!.handleKeyEvent(keyCode, event)) {
            true
        } else super.onKeyDown(keyCode, event)

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_web_url
    }

}
