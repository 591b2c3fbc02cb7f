// Stands in for Paymentwall's SDK screen of this name: Paymentwall is a billing service that can't be
// had here. The screen answers unpaid, as when the payer cancels (5), or an error (2) when the intent
// carries no request.
package com.paymentwall.pwunifiedsdk.core;

import android.app.Activity;
import android.os.Bundle;

public class PaymentSelectionActivity extends Activity {
    private static final int RESULT_ERROR = 2;
    private static final int RESULT_CANCEL = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(getIntent().getSerializableExtra("request_message") == null ? RESULT_ERROR : RESULT_CANCEL);
        finish();
    }
}
