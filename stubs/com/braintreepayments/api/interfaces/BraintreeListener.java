// Stands in for Braintree's SDK interface of this name: the common type of the listeners that a
// BraintreeFragment takes (Braintree is a billing service that can't be had here).
package com.braintreepayments.api.interfaces;

public interface BraintreeListener {
}
