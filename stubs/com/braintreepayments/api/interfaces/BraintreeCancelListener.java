// Stands in for Braintree's SDK interface of this name (Braintree is a billing service that can't be had here).
package com.braintreepayments.api.interfaces;

public interface BraintreeCancelListener extends BraintreeListener {
    void onCancel(int requestCode);
}
