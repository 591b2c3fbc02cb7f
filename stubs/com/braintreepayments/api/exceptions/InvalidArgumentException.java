// Stands in for Braintree's SDK class of this name (Braintree is a billing service that can't be had here).
package com.braintreepayments.api.exceptions;

public class InvalidArgumentException extends Exception {
    public InvalidArgumentException(String message) {
        super(message);
    }
}
