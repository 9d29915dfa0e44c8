// Stand-in for the Umeng SDK (com.umeng, not served by any registry): the Activity WeChat
// returns share results to. No WeChat app exists here, so it has nothing to handle and closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
