/*
 * A MethodChannel.Result that only keeps what it was told, plus a helper that sends one call
 * through ExampleActivity.call. answered shows whether any answer has come yet, since a plugin may
 * answer only after the device has played.
 */
package io.flutter.plugins;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.example.ExampleActivity;

import java.util.HashMap;
import java.util.Map;

/** Sends a call from Dart to the example host and records the reply. */
public class Reply implements MethodChannel.Result {
    public boolean answered;
    public Object success;
    public String error;
    public boolean notImplemented;

    public static Reply call(ExampleActivity host, String channel, String method, Object... keysAndValues) {
        Map<String, Object> arguments = new HashMap<>();
        // Keys and values alternate, as in payInfo then its value; an odd count throws
        // ArrayIndexOutOfBoundsException and a non-String key ClassCastException, and no pairs
        // still give an empty map.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        Reply reply = new Reply();
        host.call(channel, method, arguments, reply);
        return reply;
    }

    @Override
    public void success(Object result) {
        answered = true;
        success = result;
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        answered = true;
        // Only the code is kept; message and details are dropped.
        error = errorCode;
    }

    @Override
    public void notImplemented() {
        answered = true;
        notImplemented = true;
    }
}
