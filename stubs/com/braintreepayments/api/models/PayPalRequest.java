// Stands in for Braintree's SDK class of this name (Braintree is a billing service that can't be had here):
// what a PayPal one-time payment asks for.
package com.braintreepayments.api.models;

public class PayPalRequest {
    private final String amount;
    /**
     * Neither currencyCode nor intent can be read back here, unlike Braintree's class, which has
     * getters for both.
     */
    private String currencyCode;
    private String intent;

    public PayPalRequest(String amount) {
        this.amount = amount;
    }

    public PayPalRequest currencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
        return this;
    }

    public PayPalRequest intent(String intent) {
        this.intent = intent;
        return this;
    }

    public String getAmount() {
        return amount;
    }
}
