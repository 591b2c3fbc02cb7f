/*
 * Launches Paymentwall's PaymentSelectionActivity for a Flutter "pay" call and reports the
 * activity's result back to Dart. paymentWall copies the call arguments into a UnifiedRequest,
 * starts the activity for a result and replies with null at once. The static resultListener, added
 * to the registrar in registerWith, later turns the resultCode into a code/msg map and invokes
 * "payCallBack" over the static mChannel. Because both are static, the constructor must have run
 * before any activity result arrives.
 */
package io.flutter.plugins.app_pay_payment;

import android.app.Activity;
import android.content.Intent;

import com.paymentwall.pwunifiedsdk.core.PaymentSelectionActivity;
import com.paymentwall.pwunifiedsdk.core.UnifiedRequest;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;
import java.util.Map;

public class AppPayPaymentPlugin implements MethodChannel.MethodCallHandler {

    private static final String CHANNEL = "io.flutter.plugins/app_pay_payment";
    private Activity mActivity;
    /**
     * Static so the static resultListener can reach it; each construction overwrites it, so the
     * latest registration's channel gets the callbacks.
     */
    private static MethodChannel mChannel;

    private AppPayPaymentPlugin(PluginRegistry.Registrar registrar, MethodChannel channel) {
        this.mActivity = registrar.activity();
        AppPayPaymentPlugin.mChannel = channel;
    }

    public static void registerWith(PluginRegistry.Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), CHANNEL);
        channel.setMethodCallHandler(new AppPayPaymentPlugin(registrar, channel));
        registrar.addActivityResultListener(resultListener);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("pay")) {
            paymentWall(call, result);
        } else {
            result.notImplemented();
        }
    }

    private void paymentWall(MethodCall call, MethodChannel.Result result) {
        String orderId = call.argument("orderId");
        String userId = call.argument("userId");

        UnifiedRequest request = new UnifiedRequest();
        request.setPwProjectKey(call.argument("projectKey"));
        request.setPwSecretKey(call.argument("secretKey"));

        // money must arrive as a double: a null value fails when unboxed and an integer fails the
        // cast, both before the activity starts.
        double money = call.argument("money");
        request.setAmount(money);
        request.setCurrency("USD");

        request.setItemName(call.argument("orderName"));
        request.setItemId(orderId);
        request.setUserId(userId);
        request.setItemResID(R.drawable.app_logo);

        request.setTimeout(30000);
        request.setSignVersion(3);

        // orderId and userId are sent twice, as the item and user fields and again as custom
        // params named orderId and memberId.
        request.addCustomParam("orderId", orderId);

        request.addCustomParam("orderNumber", call.argument("orderNum"));

        request.addCustomParam("memberId", userId);
        request.addBrick();
        request.addMint();
        request.addMobiamo();
        request.addPwLocal();
        request.addPwlocalParams("widget", "pw_1");
        request.addPwlocalParams("evaluation", "0");
        request.addPwlocalParams("ps", "all");

        Intent intent = new Intent(mActivity, PaymentSelectionActivity.class);
        intent.putExtra("request_message", request);
        // 9477 is the request code; resultListener never compares against it.
        mActivity.startActivityForResult(intent, 9477);
        result.success(null);
    }

    private static PluginRegistry.ActivityResultListener resultListener = new PluginRegistry.ActivityResultListener() {
        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            Map<String, String> map = new HashMap<>();
            // requestCode is only printed, so every activity result this registrar delivers
            // produces a payCallBack.
            System.out.println("-----------onActivityResult---------->" + requestCode);
            // Example: resultCode 1 sends code "1" with msg "success"; any code other than 1, 2, 3
            // or 5 leaves the map empty, and it is still sent.
            switch (resultCode) {
                case 2:
                    map.put("code", "-1");
                    map.put("msg", "error");
                    break;
                case 1:
                    map.put("code", "1");
                    map.put("msg", "success");
                    break;
                case 3:
                    map.put("code", "0");
                    map.put("msg", "failed");
                    break;
                case 5:
                    map.put("code", "-2");
                    map.put("msg", "cancel");
                    break;
                default:
                    break;
            }
            mChannel.invokeMethod("payCallBack", map);
            // Returning false marks the result as not consumed, so other listeners still receive
            // it.
            return false;
        }
    };
}
