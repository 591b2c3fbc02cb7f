// Stands in for Braintree's SDK class of this name (Braintree is a billing service that can't be had here).
package com.braintreepayments.api.models;

/**
 * Concrete here; Braintree's class is abstract.
 */
public class PaymentMethodNonce {
    private final String nonce;

    public PaymentMethodNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getNonce() {
        return nonce;
    }
}
