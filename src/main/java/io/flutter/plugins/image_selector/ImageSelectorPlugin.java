/*
 * Connects the image selector channel to one ImageSelectorManager per registration. registerWith
 * binds the manager to the registrar's activity and adds it as both activity-result and
 * permission-result listener, so camera, gallery and permission answers come back to the object
 * that started them. onMethodCall first copies any options from the call onto that manager, then
 * hands it the call and its Result to answer later.
 */
package io.flutter.plugins.image_selector;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * ImageSelectorPlugin
 */
public class ImageSelectorPlugin implements MethodChannel.MethodCallHandler {
    private static final String CHANNEL = "io.flutter.plugins/image_selector";

    private final ImageSelectorManager manager;

    private ImageSelectorPlugin(ImageSelectorManager manager) {
        this.manager = manager;
    }

    public static void registerWith(PluginRegistry.Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), CHANNEL);
        ImageSelectorManager manager = new ImageSelectorManager(registrar.activity());
        registrar.addActivityResultListener(manager);
        registrar.addRequestPermissionsResultListener(manager);
        channel.setMethodCallHandler(new ImageSelectorPlugin(manager));
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Only these two method names are served; anything else, such as cropPhoto, answers
        // notImplemented.
        if (call.method.equals("takePhotoWithCamera")) {
            setOptions(call);
            manager.takePhotoWithCamera(call, result);
        } else if (call.method.equals("choosePhotoFromGallery")) {
            setOptions(call);
            manager.choosePhotoFromGallery(call, result);
        } else {
            result.notImplemented();
        }
    }

    /**
     * Options that the call gives go to the manager and stay for later calls; aspect and output size
     * go as pairs.
     */
    private void setOptions(MethodCall call) {
        // call.argument casts to the declared type, so a Double passed as aspectX throws
        // ClassCastException here; an absent key gives null and leaves the old setting.
        Boolean needCrop = call.argument("needCrop");
        Boolean scale = call.argument("scale");
        Integer aspectX = call.argument("aspectX");
        Integer aspectY = call.argument("aspectY");
        Integer outputX = call.argument("outputX");
        Integer outputY = call.argument("outputY");
        if (needCrop != null) {
            manager.setNeedCrop(needCrop);
        }
        if (scale != null) {
            manager.setScaleAble(scale);
        }
        // One half of a pair alone is ignored.
        if (aspectX != null && aspectY != null) {
            manager.setAspect(aspectX, aspectY);
        }
        if (outputX != null && outputY != null) {
            manager.setOutPutSize(outputX, outputY);
        }
    }
}
