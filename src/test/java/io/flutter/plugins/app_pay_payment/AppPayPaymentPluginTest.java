/*
 * Covers both ends of the pay flow. The first test lets the device run the screen that pay starts.
 * It checks that the intent carries a UnifiedRequest with the amount, item id and order number,
 * and that the screen's answer comes back as the cancel map. The second test feeds result codes
 * straight to the host and checks the map each one becomes.
 */
package io.flutter.plugins.app_pay_payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.paymentwall.pwunifiedsdk.core.PaymentSelectionActivity;
import com.paymentwall.pwunifiedsdk.core.UnifiedRequest;

import io.flutter.plugins.Reply;
import io.flutter.plugins.example.ExampleActivity;
import io.flutter.plugins.example.ExampleDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppPayPaymentPluginTest {

    private final ExampleActivity host = Robolectric.buildActivity(ExampleActivity.class).setup().get();

    @Test
    public void payStartsTheScreenWithTheOrderAndCallsBackItsAnswer() throws Exception {
        ExampleDevice device = new ExampleDevice(host, null, false);
        // money goes as the Double 9.99 and orderNum as a string, which the request must keep as
        // its orderNumber custom param.
        Reply reply = Reply.call(host, "io.flutter.plugins/app_pay_payment", "pay", "orderId", "order-1",
                "userId", "user-1", "projectKey", "pk", "secretKey", "sk", "money", 9.99, "orderName", "Gold",
                "orderNum", "42");
        assertTrue(reply.answered);
        device.play();

        assertEquals(PaymentSelectionActivity.class.getName(), device.started.get(0).getComponent().getClassName());
        UnifiedRequest request = (UnifiedRequest) device.started.get(0).getSerializableExtra("request_message");
        assertEquals(9.99, request.getAmount(), 0);
        assertEquals("order-1", request.getItemId());
        assertEquals("42", request.getCustomParams().get("orderNumber"));
        assertEquals(1, host.callsToDart.size());
        // The screen run by the device closed with a result that the plugin reports as code -2
        // cancel.
        assertEquals(map("-2", "cancel"), host.callsToDart.get(0).arguments);
    }

    @Test
    public void eachResultCodeOfTheScreenMapsToItsCallBack() {
        for (int resultCode : new int[]{1, 2, 3, 5, 42}) {
            // Request code 9477 is the one the plugin's listener has to accept for these results
            // to arrive.
            host.onActivityResult(9477, resultCode, null);
        }
        List<Object> sent = new ArrayList<>();
        for (int i = 0; i < host.callsToDart.size(); i++) {
            sent.add(host.callsToDart.get(i).arguments);
        }
        // In loop order: 1 success, 2 error, 3 failed, 5 cancel; the unknown code 42 still sends a
        // call, with an empty map.
        assertEquals(Arrays.asList(map("1", "success"), map("-1", "error"), map("0", "failed"), map("-2", "cancel"),
                new HashMap<>()), sent);
    }

    private static Map<String, String> map(String code, String msg) {
        Map<String, String> map = new HashMap<>();
        map.put("code", code);
        map.put("msg", msg);
        return map;
    }
}
