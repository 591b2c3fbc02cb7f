// Stands in for Braintree's SDK class of this name: Braintree is a billing service that can't be had
// here. It holds the client's listeners and hands each outcome to those of the matching type.
package com.braintreepayments.api;

import androidx.appcompat.app.AppCompatActivity;

import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeCancelListener;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.BraintreeListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.PaymentMethodNonce;

import java.util.ArrayList;
import java.util.List;

public class BraintreeFragment {
    private final List<BraintreeListener> listeners = new ArrayList<>();

    private BraintreeFragment() {
    }

    public static BraintreeFragment newInstance(AppCompatActivity activity, String authorization)
            throws InvalidArgumentException {
        // Any non-empty authorization passes and the activity is ignored; Braintree's newInstance
        // also rejects a string that is neither a tokenization key nor a client token, and adds
        // the fragment to the activity.
        if (authorization == null || authorization.isEmpty()) {
            throw new InvalidArgumentException("Authorization must not be empty");
        }
        return new BraintreeFragment();
    }

    public <T extends BraintreeListener> void addListener(T listener) {
        listeners.add(listener);
    }

    public <T extends BraintreeListener> void removeListener(T listener) {
        listeners.remove(listener);
    }

    /** Hands a nonce, an error or a cancel's request code (an Integer) to the listeners of its type. */
    void post(Object outcome) {
        for (BraintreeListener listener : new ArrayList<>(listeners)) {
            if (listener instanceof PaymentMethodNonceCreatedListener && outcome instanceof PaymentMethodNonce) {
                ((PaymentMethodNonceCreatedListener) listener).onPaymentMethodNonceCreated((PaymentMethodNonce) outcome);
            }
            if (listener instanceof BraintreeErrorListener && outcome instanceof Exception) {
                ((BraintreeErrorListener) listener).onError((Exception) outcome);
            }
            if (listener instanceof BraintreeCancelListener && outcome instanceof Integer) {
                ((BraintreeCancelListener) listener).onCancel((Integer) outcome);
            }
        }
    }
}
