/*
 * Copies the result and resultStatus entries once at construction, so later changes to the map are
 * not seen; a missing key makes its getter return null.
 */
package io.flutter.plugins.app_pay_alipay;

import java.util.Map;

/**
 * The outcome of PayTask.payV2, read from the map that it returns.
 */
public class PayResult {
    private String result;
    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        result = rawResult.get("result");
        resultStatus = rawResult.get("resultStatus");
    }

    public String getResult() {
        return result;
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
