// Stand-in for XUpdate (com.xuexiang.xupdate, not served by any registry): the entry point that
// makes an UpdateManager.
package com.xuexiang.xupdate;

import android.content.Context;

public class XUpdate {
    public static UpdateManager.Builder newBuild(Context context) {
        return new UpdateManager.Builder(context);
    }
}
