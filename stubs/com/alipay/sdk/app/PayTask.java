// Stand-in for the Alipay SDK (com.alipay.sdk), which no registry serves: there is no Alipay here,
// so every payment answers unpaid, resultStatus "4000" (order payment failed). Only a test may set
// the answer of the next payment, through setNextResultForTests.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static Map<String, String> nextResultForTests;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** For tests only: the result map (resultStatus, result, memo) the next payV2 call returns. */
    public static synchronized void setNextResultForTests(Map<String, String> result) {
        nextResultForTests = result == null ? null : new HashMap<>(result);
    }

    private static synchronized Map<String, String> takeResultForTests() {
        Map<String, String> result = nextResultForTests;
        nextResultForTests = null;
        return result;
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> forTests = takeResultForTests();
        if (forTests != null) return forTests;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        result.put("memo", "Alipay is not available");
        return result;
    }
}
