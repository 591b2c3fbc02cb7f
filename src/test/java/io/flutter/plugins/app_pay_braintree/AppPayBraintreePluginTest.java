/*
 * Runs three pays through one host and checks the map each one sends back. By default it is code
 * -1 cancel; for -3 it is code -2 with the amount message; once PayPal.setApprovedNonce has set a
 * nonce, it is code 0 with that nonce. The second test shows that removeListener, answered before
 * the main looper runs, leaves no callback.
 */
package io.flutter.plugins.app_pay_braintree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.braintreepayments.api.PayPal;

import io.flutter.plugins.Reply;
import io.flutter.plugins.example.ExampleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppPayBraintreePluginTest {
    private static final String CHANNEL = "io.flutter.plugins/app_pay_braintree";

    private final ExampleActivity host = Robolectric.buildActivity(ExampleActivity.class).setup().get();

    private Map<?, ?> pay(String money) {
        assertTrue(Reply.call(host, CHANNEL, "pay", "payToken", "sandbox_token", "money", money).answered);
        // The callback shows up only after the main looper has run its queued tasks.
        shadowOf(Looper.getMainLooper()).idle();
        // The newest call to Dart belongs to this pay, as each pay is read right after it.
        return (Map<?, ?>) host.callsToDart.get(host.callsToDart.size() - 1).arguments;
    }

    @Test
    public void payCallsBackWithCancelErrorOrNonce() {
        Map<?, ?> cancel = pay("10.00");
        assertEquals("-1", cancel.get("code"));
        assertEquals("cancel", cancel.get("msg"));

        Map<?, ?> error = pay("-3");
        assertEquals("-2", error.get("code"));
        assertEquals("Amount must be a positive decimal: -3", error.get("msg"));

        PayPal.setApprovedNonce("nonce-from-test");
        Map<?, ?> nonce = pay("10.00");
        assertEquals("0", nonce.get("code"));
        assertEquals("nonce-from-test", nonce.get("msg"));
        // Three pays, three callbacks: none was sent twice.
        assertEquals(3, host.callsToDart.size());
    }

    @Test
    public void removeListenerBeforeTheAnswerLeavesNoCallBack() {
        Reply.call(host, CHANNEL, "pay", "payToken", "sandbox_token", "money", "10.00");
        assertTrue(Reply.call(host, CHANNEL, "removeListener").answered);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.callsToDart.isEmpty());
    }
}
