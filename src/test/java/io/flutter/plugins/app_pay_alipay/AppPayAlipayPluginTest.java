/*
 * Checks that pay answers the call at once with a null success. The outcome comes afterwards, once
 * the device has waited for the payment's background work, as a single payCallBack to Dart
 * carrying an empty result and the status 6001.
 */
package io.flutter.plugins.app_pay_alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.flutter.plugins.Reply;
import io.flutter.plugins.example.ExampleActivity;
import io.flutter.plugins.example.ExampleDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppPayAlipayPluginTest {

    @Test
    public void payRepliesAtOnceThenCallsBackWithTheUnpaidStatus() throws Exception {
        ExampleActivity host = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // Built before the call, so the thread that pay starts is new to the device and is joined
        // in play.
        ExampleDevice device = new ExampleDevice(host, null, false);

        Reply reply = Reply.call(host, "io.flutter.plugins/app_pay_alipay", "pay", "payInfo", "app_id=1&biz_content=x");
        assertTrue(reply.answered);
        assertNull(reply.success);
        device.play();

        assertEquals(1, host.callsToDart.size());
        assertEquals("payCallBack", host.callsToDart.get(0).method);
        assertEquals(Arrays.asList("", "6001"), host.callsToDart.get(0).arguments);
    }
}
