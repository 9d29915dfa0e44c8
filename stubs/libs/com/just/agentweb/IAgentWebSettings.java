// Stand-in for AgentWeb (com.just.agentweb, not served by any registry): settings applied to
// the WebView that AgentWeb creates.
package com.just.agentweb;

import android.webkit.WebView;

public interface IAgentWebSettings<T> {
    IAgentWebSettings<T> toSetting(WebView webView);

    T getWebSettings();
}
