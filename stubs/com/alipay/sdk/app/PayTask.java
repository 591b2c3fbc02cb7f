// Stands in for Alipay's SDK class of this name: Alipay is a billing service that can't be had here.
// Every payment answers unpaid, as when the payer leaves the payment screen (status 6001).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /** Answers the payment's outcome under the keys resultStatus and result. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        // Both arguments are ignored, unlike Alipay's payV2, which sends orderInfo off to be paid.
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        return result;
    }
}
