// Stand-in for AgentWeb (com.just.agentweb, not served by any registry): the WebViewClient
// handed to AgentWeb. It shows AgentWeb's error view when the page fails to load, and hands
// links with other schemes than http(s) to other apps as OpenOtherPageWays says.
package com.just.agentweb;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

public class WebViewClient extends android.webkit.WebViewClient {
    AgentWeb agentWeb;

    public WebViewClient() {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        String scheme = uri.getScheme();
        if (agentWeb == null || "http".equals(scheme) || "https".equals(scheme)) return false;
        if (!agentWeb.interceptUnknownUrl) return false;
        if (agentWeb.openOtherPageWays != DefaultWebClient.OpenOtherPageWays.DISALLOW) {
            try {
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException ignored) {
            }
        }
        return true;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (agentWeb != null && request.isForMainFrame()) agentWeb.showErrorView();
    }
}
