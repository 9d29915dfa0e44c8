// Stand-in for AgentWeb (com.just.agentweb, not served by any registry): passes the
// Activity's life cycle on to the WebView.
package com.just.agentweb;

public interface WebLifeCycle {
    void onResume();

    void onPause();

    void onDestroy();
}
