/*
 * Bridges a Flutter method channel to the Alipay SDK. A "pay" call starts PayTask.payV2 on a new
 * thread and answers the Dart caller with null at once. The worker thread then posts the SDK's
 * result map to mHandler, which wraps it in PayResult and sends it back over the same channel as a
 * "payCallBack" call, so the outcome never arrives as the return value of "pay".
 */
package io.flutter.plugins.app_pay_alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * AppPayAlipayPlugin
 */
public class AppPayAlipayPlugin implements MethodChannel.MethodCallHandler {
    private static final String CHANNEL = "io.flutter.plugins/app_pay_alipay";
    /**
     * Tag that the pay thread sets and mHandler switches on; if the two differ, the result falls
     * into the default branch and is dropped.
     */
    private static final int SDK_PAY_FLAG = 1;

    private MethodChannel callBackChannel;

    private Activity mActivity;


    private AppPayAlipayPlugin(PluginRegistry.Registrar registrar, MethodChannel channel) {
        callBackChannel = channel;
        // The PayTask built later needs this activity.
        mActivity = registrar.activity();
    }

    public static void registerWith(PluginRegistry.Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), CHANNEL);
        channel.setMethodCallHandler(new AppPayAlipayPlugin(registrar, channel));
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("pay")) {
            aliPay(call, result);
        } else {
            result.notImplemented();
        }
    }

    private void aliPay(MethodCall call, MethodChannel.Result result) {

        final String payInfo = call.argument("payInfo");

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(mActivity);
                // payV2 blocks until the payment flow ends, which is why it runs on its own thread
                // instead of the channel's calling thread.
                Map<String, String> result = alipay.payV2(payInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // Moves the result to mHandler's thread, so the channel is invoked from there and
                // not from this worker.
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
        result.success(null);
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();

                    // Dart receives a two-element list in fixed order: the result text, then the
                    // status string.
                    List<String> list = new ArrayList<>();
                    list.add(resultInfo);
                    list.add(resultStatus);

                    callBackChannel.invokeMethod("payCallBack", list);
                    break;
                }
                default:
                    break;
            }
        }

    };
}
