// Stands in for Braintree's SDK interface of this name (Braintree is a billing service that can't be had here).
package com.braintreepayments.api.interfaces;

public interface BraintreeErrorListener extends BraintreeListener {
    void onError(Exception error);
}
