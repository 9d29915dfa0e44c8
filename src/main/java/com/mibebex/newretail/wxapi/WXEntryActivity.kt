/*
 * Relies entirely on Umeng's WXCallbackActivity for WeChat callbacks, adding nothing itself.
 */
package com.mibebex.newretail.wxapi

import com.umeng.socialize.weixin.view.WXCallbackActivity

class WXEntryActivity : WXCallbackActivity() {

}
