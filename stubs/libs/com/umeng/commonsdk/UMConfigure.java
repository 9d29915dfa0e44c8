// Stand-in for the Umeng SDK (com.umeng, not served by any registry): the SDK set-up. There is
// no Umeng statistics service here, so set-up has nothing to do.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void setLogEnabled(boolean enabled) {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
