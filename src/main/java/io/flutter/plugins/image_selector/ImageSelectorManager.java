/*
 * Runs one image request at a time for the Flutter method channel: taking a photo with the camera
 * or picking one from the gallery, with an optional crop screen afterwards. Each public entry
 * point first stores the pending Result and then checks permissions. If permissions are missing,
 * it requests them, and the flow resumes in onRequestPermissionsResult, which calls the same entry
 * point again with the stored call and result. Launched activities report back through
 * onActivityResult, where the request code picks the next step: start a crop, or answer with a
 * file path. The pending Result is answered once and then cleared, which frees the manager for the
 * next request.
 */
package io.flutter.plugins.image_selector;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.PermissionChecker;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.File;
import java.io.IOException;

/**
 * Implements both registry listeners so activity results and permission answers for its request
 * codes come back to this object.
 */
public class ImageSelectorManager implements PluginRegistry.ActivityResultListener, PluginRegistry.RequestPermissionsResultListener {
    /**
     * Request codes keep the three launched activities and the two permission requests apart; both
     * callbacks ignore any other code.
     */
    private static final int TAKE_PHOTO_CODE = 1000;//拍照
    private static final int CHOOSE_PHOTO_CODE = 2000;//从相册选取照片
    private static final int PICTURE_CROP_CODE = 3000;//图片裁剪
    private static final int REQUEST_CAMERA_PERMISSIONS = 4000;//照相请求码
    private static final int REQUEST_STORAGE_PERMISSIONS = 5000;//储存权限请求码
    /**
     * Set while a request is in flight. A non-null value blocks a second request that brings a
     * different Result, and finishWithSuccess and finishWithError do nothing once it is null.
     */
    private MethodChannel.Result pendingResult;
    /**
     * Kept only so a permission retry can re-enter takePhotoWithCamera or choosePhotoFromGallery
     * with the original call.
     */
    private MethodCall methodCall;
    /**
     * When false, the camera or gallery path is returned directly and the crop screen is skipped.
     */
    private boolean isNeedCrop = true;//是否需要裁减
    private boolean isScale = true;

    /**
     * Setters return this so options can be chained; they apply to crops started afterwards, since
     * cropPicture reads the fields when it builds the intent.
     */
    public ImageSelectorManager setNeedCrop(boolean needCrop) {
        isNeedCrop = needCrop;
        return this;
    }

    public ImageSelectorManager setScaleAble(boolean scale) {
        isScale = scale;
        return this;
    }

    public ImageSelectorManager setAspect(int aspectX, int aspectY) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        return this;
    }

    public ImageSelectorManager setOutPutSize(int outputX, int outputY) {
        this.outputX = outputX;
        this.outputY = outputY;
        return this;
    }

    /**
     * Name of the camera output file; it is set in takePhotoWithCamera and read again in
     * onActivityResult to rebuild the same File.
     */
    private String fileName = "";
    /**
     * The aspect and output sizes go unchanged into the crop intent extras.
     */
    private int aspectX = 1000;
    private int aspectY = 1001;
    private int outputX = 400;
    private int outputY = 400;

    Activity activity;

    public ImageSelectorManager(Activity activity) {
        this.activity = activity;
    }

    public void choosePhotoFromGallery(MethodCall methodCall, MethodChannel.Result result) {
        if (!setPendingMethodCallAndResult(methodCall, result)) {
            finishWithAlreadyActiveError(result);
            return;
        }
        if (checkPermission(REQUEST_STORAGE_PERMISSIONS)) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            activity.startActivityForResult(intent, CHOOSE_PHOTO_CODE);
        }
    }

    public void takePhotoWithCamera(MethodCall methodCall, MethodChannel.Result result) {
        if (!setPendingMethodCallAndResult(methodCall, result)) {
            finishWithAlreadyActiveError(result);
            return;
        }
        if (checkPermission(REQUEST_CAMERA_PERMISSIONS)) {
            // The timestamp gives each capture a new name; the field keeps it so onActivityResult
            // can find the file after the camera app returns.
            fileName = "select_image_" + System.currentTimeMillis() + ".jpg";
            File img = new File(Environment.getExternalStorageDirectory(), fileName);
            try {
                // Deleting and then creating leaves an empty file for the camera app to write
                // into; an IOException is only printed, and the intent is still sent.
                if (img.exists()) {
                    img.delete();
                }
                img.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The authority packageName + ".fileprovider" must match the one declared for the
            // provider in the manifest, or getUriForFile fails.
            Uri imageUri;
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {

                //如果在Android7.0以下,使用下面的代码就可以获取到一个uri
                imageUri = Uri.fromFile(img);

            } else {

                //如果在Android7.0或以上,需通过FileProvider获取uri
                imageUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", img);
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT asks the camera app to write the full image to imageUri, so the result
            // intent is not read for TAKE_PHOTO_CODE.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            activity.startActivityForResult(intent, TAKE_PHOTO_CODE);
        }
    }

    /**
     * Destination of the running crop; it is set in cropPicture and read when PICTURE_CROP_CODE
     * returns.
     */
    private Uri outImageUri;

    /**
     * 图片裁剪
     */
    private void cropPicture(Uri imageUri) {
        // Each crop gets a new timestamped file, passed as a plain file Uri.
        outImageUri = Uri.fromFile(new File(Environment
                .getExternalStorageDirectory().getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg"));
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(imageUri, "image/*");
        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("aspectX", aspectX);
        cropIntent.putExtra("aspectY", aspectY);
        cropIntent.putExtra("outputX", outputX);
        cropIntent.putExtra("outputY", outputY);
        cropIntent.putExtra("scale", isScale);
        // With return-data false, the cropped image is expected at EXTRA_OUTPUT, which is why the
        // crop case reads outImageUri rather than the result intent.
        cropIntent.putExtra("return-data", false);
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, outImageUri);
        cropIntent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        // The read and write grants let the crop activity open a content Uri handed out by the
        // FileProvider.
        cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(cropIntent, PICTURE_CROP_CODE);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled camera, gallery or crop screen answers null, so the request is finished.
        if (resultCode == Activity.RESULT_OK) {// 如果返回数据
            // Built for every request code, but only the photo case uses it; it points at the file
            // takePhotoWithCamera made, because fileName has not changed since.
            File img = new File(Environment.getExternalStorageDirectory(), fileName);
            Uri imageUri;
            switch (requestCode) {
                case TAKE_PHOTO_CODE://拍照类型
                    // The photo Uri is rebuilt the same way as at capture, so the crop screen
                    // receives the same kind of Uri the camera wrote to.
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                        //如果在Android7.0以下,使用下面的代码就可以获取到一个uri
                        imageUri = Uri.fromFile(img);
                    } else {
                        //如果在Android7.0或以上,需通过FileProvider获取uri
                        imageUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", img);
                    }
                    if (isNeedCrop) {
                        cropPicture(imageUri);
                    } else {
                        finishWithSuccess(img.getAbsolutePath());
                    }
                    break;
                case CHOOSE_PHOTO_CODE://相册选取照片
                    // The gallery result's data Uri is turned into a file path; an empty path
                    // answers no_file_find and stops there.
                    Uri uri = intent.getData();
                    String path = ImageSelectorUtils.getFilePathByUri(activity, uri);
                    if (TextUtils.isEmpty(path)) {
                        finishWithError("no_file_find", "no path find");
                        return false;
                    }

                    if (isNeedCrop) {
                        File file = new File(path);
                        // The picked file gets a new Uri instead of reusing the gallery Uri, so
                        // the crop input follows the same version split as the photo case.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            imageUri = Uri.fromFile(file);
                        } else {
                            imageUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                        }
                        cropPicture(imageUri);
                    } else {
                        finishWithSuccess(path);
                    }
                    break;
                case PICTURE_CROP_CODE://返回当前从裁剪界面返回的数据
                    // A crop path that cannot be resolved is reported as a null success rather
                    // than as an error, just as a cancel is.
                    String filePath = ImageSelectorUtils.getFilePathByUri(activity, outImageUri);
                    if (TextUtils.isEmpty(filePath)) {
                        finishWithSuccess(null);
                    } else {
                        finishWithSuccess(filePath);
                    }
                    break;
                default:
                    break;
            }
        } else if (requestCode == TAKE_PHOTO_CODE || requestCode == CHOOSE_PHOTO_CODE || requestCode == PICTURE_CROP_CODE) {
            finishWithSuccess(null);
        }
        // Returns false in every case, including for its own request codes.
        return false;
    }

    private void finishWithAlreadyActiveError(MethodChannel.Result result) {
        result.error("already_active", "Image picker is already active", null);
    }

    /**
     * Saves the MethodCall and Result objects so they can be used when the Activity's onActivityResult is called.
     *
     * @param methodCall the MethodCall
     * @param result     the Result object
     * @return true if succcessful, false if another one was already in progress.
     */
    private boolean setPendingMethodCallAndResult(
            MethodCall methodCall, MethodChannel.Result result) {
        // Passing the same Result again is allowed: the permission callback re-enters an entry
        // point with pendingResult itself, and this check lets it through. A different Result
        // while one is pending is refused with already_active.
        if (this.pendingResult != null && this.pendingResult != result) {
            return false;
        }

        this.methodCall = methodCall;
        this.pendingResult = result;

        return true;
    }

    private void finishWithSuccess(String imagePath) {
        if (pendingResult == null) {
            return;
        }
        // Clearing after answering keeps a Result from being answered twice and frees the manager
        // for a new request.
        pendingResult.success(imagePath);
        clearMethodCallAndResult();
    }

    private void finishWithError(String errorCode, String errorMessage) {
        if (pendingResult == null) {
            return;
        }
        pendingResult.error(errorCode, errorMessage, null);
        clearMethodCallAndResult();

    }

    /**
     * Clears the MethodCall and Result references so they can be resused for another image selection request.
     */
    public void clearMethodCallAndResult() {
        methodCall = null;
        pendingResult = null;
    }

    void saveStateBeforeResult() {

    }

    /**
     * 检查权限
     */
    private boolean checkPermission(int requestCode) {
        // Returns true when all needed permissions are held. Otherwise it asks for them under the
        // same request code and returns false, leaving the entry point to wait for
        // onRequestPermissionsResult.
        String[] permissionArray;

        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSIONS:
                // The photo file is made in shared storage, so writing there is asked for too.
                permissionArray = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (!checkSelfPermission(activity, Manifest.permission.CAMERA) ||
                        !checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(activity, permissionArray, requestCode);
                    return false;
                }
                break;
            // Every code other than the camera one, which in practice means
            // REQUEST_STORAGE_PERMISSIONS, asks for storage write and read.
            default:
                permissionArray = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                if (!checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                        !checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(activity, permissionArray, requestCode);
                    return false;
                }
                break;
        }

        return true;
    }

    private boolean checkSelfPermission(Activity activity, String permission) {
        int targetSdkVersion = activity.getApplicationInfo().targetSdkVersion;
        // Below Android M, permissions are granted at install time, so this check always passes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // Apps that target below M go through PermissionChecker, which also reflects app-op state;
        // newer targets ask the Activity directly.
        if (targetSdkVersion >= Build.VERSION_CODES.M) {
            return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } else {
            return PermissionChecker.checkSelfPermission(activity, permission) == PermissionChecker.PERMISSION_GRANTED;
        }
    }

    /**
     * 权限结果回调
     */
    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CAMERA_PERMISSIONS || requestCode == REQUEST_STORAGE_PERMISSIONS) {
            boolean isGranted = true;
            // A single denied entry fails the whole request; an empty grantResults leaves
            // isGranted true, so the entry point is retried.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    isGranted = false;
                }
            }

            if (isGranted) {
                if (requestCode == REQUEST_CAMERA_PERMISSIONS) {
                    // Re-entering with the stored pair passes the already-active check because the
                    // Result is the same object; the entry point then checks permissions again
                    // before launching.
                    takePhotoWithCamera(methodCall, pendingResult);
                } else {
                    choosePhotoFromGallery(methodCall, pendingResult);
                }

            } else {
                // On any denial, the pending result is finished with an error and the user is sent
                // to the settings screen.
                finishWithError("permission_denied", "permission denied");
                Intent intent = ImageSelectorUtils.getSettingIntent(activity);
                this.activity.startActivity(intent);
            }
            // Marks the two permission codes as handled; any other code returns false.
            return true;
        }
        return false;
    }
}
