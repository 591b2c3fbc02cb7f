/*
 * Runs a one-time PayPal payment through Braintree for Flutter. A "pay" call builds a
 * BraintreeFragment from the given token, attaches the three listeners, starts a USD "sale"
 * request and replies with null at once. The outcome reaches Dart later as a "payCallBack" call
 * whose map has "code" set to "0" with the nonce, "-2" with the error message, or "-1" on cancel.
 * "removeListener" detaches the listeners and drops the fragment, which is the only state the two
 * calls share.
 */
package io.flutter.plugins.app_pay_braintree;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.PayPal;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeCancelListener;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.PayPalRequest;
import com.braintreepayments.api.models.PaymentMethodNonce;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;
import java.util.Map;

/** AppPayBraintreePlugin */
public class AppPayBraintreePlugin implements MethodChannel.MethodCallHandler {

  private static final String CHANNEL = "io.flutter.plugins/app_pay_braintree";

  private Activity mActivity;
  private MethodChannel callBackChannel;
  /**
   * Set by each pay call and cleared by removeListener; a second pay replaces it without detaching
   * the listeners from the earlier fragment.
   */
  private BraintreeFragment braintreeFragment;

  private AppPayBraintreePlugin(PluginRegistry.Registrar registrar, MethodChannel channel) {
    callBackChannel = channel;
    mActivity = registrar.activity();
  }

  public static void registerWith(PluginRegistry.Registrar registrar) {
    final MethodChannel channel = new MethodChannel(registrar.messenger(), CHANNEL);
    channel.setMethodCallHandler(new AppPayBraintreePlugin(registrar, channel));
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    String method = call.method;
    if (method.equals("pay")) {
      String payToken = call.argument("payToken");
      String money = call.argument("money");
      try {
        // The cast requires the host activity to be an AppCompatActivity; a ClassCastException
        // here is not caught, since only InvalidArgumentException is handled.
        braintreeFragment = BraintreeFragment.newInstance((AppCompatActivity) mActivity, payToken);
        braintreeFragment.addListener(mPaymentMethodNonceCreatedListener);
        braintreeFragment.addListener(mBraintreeErrorListener);
        braintreeFragment.addListener(mBraintreeCancelListener);

        // money is used as the amount string as given, and the currency is always USD.
        PayPalRequest request = new PayPalRequest(money)
                .currencyCode("USD")
                .intent("sale");
        PayPal.requestOneTimePayment(braintreeFragment, request);
        // Replies before the user acts; the result only comes through the listeners below.
        result.success(null);
      } catch (InvalidArgumentException e) {
        e.printStackTrace();
      }
    } else if (method.equals("removeListener")) {

      // The null check makes removeListener before any pay, or called twice, succeed without doing
      // anything.
      if (braintreeFragment != null) {
        braintreeFragment.removeListener(mPaymentMethodNonceCreatedListener);
        braintreeFragment.removeListener(mBraintreeCancelListener);
        braintreeFragment.removeListener(mBraintreeErrorListener);
        braintreeFragment = null;
      }
      result.success(null);
    } else {
      result.notImplemented();
    }
  }

  private PaymentMethodNonceCreatedListener mPaymentMethodNonceCreatedListener = new PaymentMethodNonceCreatedListener() {
    @Override
    public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
      Map<String, String> map = new HashMap<>();
      map.put("code", "0");
      map.put("msg", paymentMethodNonce.getNonce());
      callBackChannel.invokeMethod("payCallBack", map);
    }
  };

  private BraintreeErrorListener mBraintreeErrorListener = new BraintreeErrorListener() {
    @Override
    public void onError(Exception e) {
      Map<String, String> map = new HashMap<>();
      map.put("code", "-2");
      map.put("msg", e.getMessage());
      callBackChannel.invokeMethod("payCallBack", map);
    }
  };

  private BraintreeCancelListener mBraintreeCancelListener = new BraintreeCancelListener() {
    // The int argument is not used; every cancel sends the same map.
    @Override
    public void onCancel(int i) {
      Map<String, String> map = new HashMap<>();
      map.put("code", "-1");
      map.put("msg", "cancel");
      callBackChannel.invokeMethod("payCallBack", map);
    }
  };

}
