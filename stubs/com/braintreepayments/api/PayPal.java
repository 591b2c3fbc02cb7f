// Stands in for Braintree's SDK class of this name: Braintree and PayPal are billing services that
// can't be had here. A one-time payment answers later, on the main looper, as the payer's return from
// PayPal would: an error for an amount that is not a positive decimal, else unpaid, as when the payer
// cancels. Only a test's own call to setApprovedNonce makes the next payment create a nonce.
package com.braintreepayments.api;

import android.os.Handler;
import android.os.Looper;

import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.models.PayPalRequest;
import com.braintreepayments.api.models.PaymentMethodNonce;

import java.math.BigDecimal;

public class PayPal {
    private static final int REQUEST_CODE = 1;
    private static String approvedNonce;

    /** For tests: the next one-time payment is approved and creates this nonce. */
    public static void setApprovedNonce(String nonce) {
        approvedNonce = nonce;
    }

    public static void requestOneTimePayment(final BraintreeFragment fragment, PayPalRequest request) {
        String amount = request.getAmount();
        final Object outcome = amount == null || !amount.matches("\\d+(\\.\\d+)?") || new BigDecimal(amount).signum() <= 0
                ? new InvalidArgumentException("Amount must be a positive decimal: " + amount)
                : approvedNonce != null ? new PaymentMethodNonce(approvedNonce) : (Object) REQUEST_CODE;
        approvedNonce = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                fragment.post(outcome);
            }
        });
    }
}
