// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk, not served by any registry). No Alipay
// app or cashier exists here, so payV2 answers at once with simulatedResultStatus: "6001" (the
// user cancelled) unless a test has set "9000" (paid). Like the real call, payV2 is meant to be
// called off the main thread; the stand-in does not check.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** The resultStatus payV2 answers; "6001" = the user cancelled. Only tests may set "9000". */
    public static volatile String simulatedResultStatus = "6001";

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        String status = simulatedResultStatus;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", "9000".equals(status) ? "" : "6001".equals(status) ? "用户中途取消" : "支付失败");
        return result;
    }
}
