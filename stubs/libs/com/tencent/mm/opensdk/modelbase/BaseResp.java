// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk, not served by any registry): WeChat's answer;
// errCode 0 = done, -2 = the user cancelled.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String errStr;

    public abstract int getType();
}
