/*
 * Stands in for the Flutter engine so the five plugins run without Dart. The plugins register in
 * onCreate. setMessageHandler files each handler under its channel name, and call looks the
 * channel up and gives that handler a new MethodCall and the caller's Result. send records every
 * call a plugin makes toward Dart. Activity and permission results go to the listeners in the
 * order they were added, stopping at the first that returns true. Calls reach a plugin only after
 * onCreate has run.
 */
package io.flutter.plugins.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugins.app_pay_alipay.AppPayAlipayPlugin;
import io.flutter.plugins.app_pay_braintree.AppPayBraintreePlugin;
import io.flutter.plugins.app_pay_payment.AppPayPaymentPlugin;
import io.flutter.plugins.audio_format_conversion.AudioFormatConversionPlugin;
import io.flutter.plugins.image_selector.ImageSelectorPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The example app's activity, doing the Flutter app's part: it is the plugins' Registrar and
 * BinaryMessenger, registers the five plugins, hands activity and permission results to their
 * listeners, and prints each call that a plugin sends back to Dart.
 */
public class ExampleActivity extends AppCompatActivity implements PluginRegistry.Registrar, BinaryMessenger {
    /**
     * One handler per channel name: registering the same channel again replaces the earlier
     * handler.
     */
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    /**
     * Kept in registration order, duplicates included; the result dispatch below walks them front
     * to back.
     */
    private final List<PluginRegistry.ActivityResultListener> activityResultListeners = new ArrayList<>();
    private final List<PluginRegistry.RequestPermissionsResultListener> permissionsResultListeners = new ArrayList<>();
    /** The calls that the plugins sent back to Dart, in order. */
    public final List<MethodCall> callsToDart = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // AppCompatActivity needs an AppCompat theme, and it has to be set before super.onCreate
        // builds the window.
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        super.onCreate(savedInstanceState);
        // As a Flutter app's plugin registrant does.
        AudioFormatConversionPlugin.registerWith(this);
        ImageSelectorPlugin.registerWith(this);
        AppPayAlipayPlugin.registerWith(this);
        AppPayBraintreePlugin.registerWith(this);
        AppPayPaymentPlugin.registerWith(this);
    }

    /** Sends a call from Dart on the channel; a channel with no handler answers not implemented. */
    public void call(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        // An unknown channel, or one whose handler was set to null, gets notImplemented at once.
        if (handler == null) {
            result.notImplemented();
        } else {
            // The Result is passed through untouched, so a handler may answer during this call or
            // later, once the device has played.
            handler.onMethodCall(new MethodCall(method, arguments), result);
        }
    }

    @Override
    public Activity activity() {
        // Activity and messenger are this same object, so plugins start activities on it and their
        // channels lead back into call and send.
        return this;
    }

    @Override
    public BinaryMessenger messenger() {
        return this;
    }

    @Override
    public PluginRegistry.Registrar addActivityResultListener(PluginRegistry.ActivityResultListener listener) {
        activityResultListeners.add(listener);
        return this;
    }

    @Override
    public PluginRegistry.Registrar addRequestPermissionsResultListener(
            PluginRegistry.RequestPermissionsResultListener listener) {
        permissionsResultListeners.add(listener);
        return this;
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        // A null handler is stored like any other and makes call answer notImplemented.
        handlers.put(channel, handler);
    }

    @Override
    public void send(String channel, MethodCall call) {
        System.out.println("to Dart on " + channel + ": " + call.method + " " + call.arguments);
        // Nothing is delivered anywhere else; tests read a plugin's callbacks from this list.
        callsToDart.add(call);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (PluginRegistry.ActivityResultListener listener : activityResultListeners) {
            // The first listener that claims the request code ends dispatch and later listeners
            // never see it; one that returns false lets the next one try.
            if (listener.onActivityResult(requestCode, resultCode, data)) {
                return;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (PluginRegistry.RequestPermissionsResultListener listener : permissionsResultListeners) {
            if (listener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                return;
            }
        }
    }
}
