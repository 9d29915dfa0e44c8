// Stand-in for AgentWeb (com.just.agentweb, not served by any registry): only the choice of
// what happens to links that the WebView cannot open itself (other apps' URL schemes).
package com.just.agentweb;

public class DefaultWebClient {
    public enum OpenOtherPageWays {
        DERECT, ASK, DISALLOW
    }
}
