/*
 * Drives the image selector through a host and, where activities are started, an ExampleDevice
 * holding a four-byte photo. The tests cover the camera with a grant and crop options, and the
 * camera and gallery without crop. They also cover content uris resolved through a fake cursor, a
 * cancel, a second call while one waits, and a denied permission that ends in an error and this
 * app's settings screen. Where a test feeds onActivityResult itself, both storage permissions are
 * granted first, so no permission request is started.
 */
package io.flutter.plugins.image_selector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import io.flutter.plugins.Reply;
import io.flutter.plugins.example.ExampleActivity;
import io.flutter.plugins.example.ExampleDevice;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ImageSelectorPluginTest {
    private static final String CHANNEL = "io.flutter.plugins/image_selector";
    /**
     * Arbitrary bytes; every answered file must hold exactly these, as the device only copies
     * them.
     */
    private static final byte[] PHOTO = {1, 2, 3, 4};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** FileProvider keeps the roots that it first saw, so every test keeps one external storage folder. */
    private static final File EXTERNAL = new File(System.getProperty("java.io.tmpdir"), "image-selector-" + System.nanoTime());

    private final ExampleActivity host = Robolectric.buildActivity(ExampleActivity.class).setup().get();

    @Before
    public void setUp() {
        // mkdirs does nothing once the folder exists; the storage directory is set again before
        // each test.
        EXTERNAL.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(EXTERNAL.toPath());
    }

    private ExampleDevice device(boolean deny) throws Exception {
        // TemporaryFolder.newFile fails if the file exists, so a test can call device only once.
        File image = folder.newFile("photo.jpg");
        Files.write(image.toPath(), PHOTO);
        return new ExampleDevice(host, image, deny);
    }

    private static byte[] read(Object path) throws Exception {
        return Files.readAllBytes(new File((String) path).toPath());
    }

    @Test
    public void cameraAfterTheGrantAnswersTheCroppedPhoto() throws Exception {
        ExampleDevice device = device(false);
        Reply reply = Reply.call(host, CHANNEL, "takePhotoWithCamera",
                "aspectX", 3, "aspectY", 2, "outputX", 300, "outputY", 200, "scale", false);
        device.play();

        // The third intent started, after the permission request and the camera.
        Intent crop = device.started.get(2);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The answered path is the crop output, so the reply comes from the crop, not the camera
        // file.
        assertEquals(Uri.fromFile(new File((String) reply.success)), crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        assertEquals(3, crop.getIntExtra("aspectX", 0));
        assertEquals(2, crop.getIntExtra("aspectY", 0));
        assertEquals(300, crop.getIntExtra("outputX", 0));
        assertEquals(200, crop.getIntExtra("outputY", 0));
        assertFalse(crop.getBooleanExtra("scale", true));
        assertArrayEquals(PHOTO, read(reply.success));
        // 0 is PERMISSION_GRANTED: the device's grant stays on the host.
        assertEquals(0, host.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    @Test
    public void withoutCropTheCameraAndTheGalleryAnswerTheirFile() throws Exception {
        ExampleDevice device = device(false);
        // needCrop false stays on the manager, so the gallery call below, sent with no options, is
        // not cropped either.
        Reply camera = Reply.call(host, CHANNEL, "takePhotoWithCamera", "needCrop", false);
        device.play();
        // select_image_ followed by digits.
        assertTrue(((String) camera.success).matches(".*/select_image_\\d+\\.jpg"));
        assertArrayEquals(PHOTO, read(camera.success));

        Reply gallery = Reply.call(host, CHANNEL, "choosePhotoFromGallery");
        device.play();
        assertTrue(((String) gallery.success).endsWith("/gallery_photo.jpg"));
        assertArrayEquals(PHOTO, read(gallery.success));
    }

    @Test
    public void galleryReadsTheDataColumnOfAContentUriAndRefusesOneWithoutIt() {
        shadowOf(host.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Uri picked = Uri.parse("content://gallery/images/7");
        // A cursor whose only column is _data at index 0, with one row holding a fixed path.
        shadowOf(host.getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override
            public int getColumnIndex(String columnName) {
                return MediaStore.MediaColumns.DATA.equals(columnName) ? 0 : -1;
            }

            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public String getString(int columnIndex) {
                return "/sdcard/DCIM/7.jpg";
            }

            @Override
            public void close() {
            }
        });
        Reply found = Reply.call(host, CHANNEL, "choosePhotoFromGallery", "needCrop", false);
        // 2000 is the request code under which the manager takes the gallery's answer.
        host.onActivityResult(2000, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("/sdcard/DCIM/7.jpg", found.success);

        Reply missing = Reply.call(host, CHANNEL, "choosePhotoFromGallery");
        // No cursor was set for this uri, so no path is found and the call fails with
        // no_file_find.
        host.onActivityResult(2000, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/images/8")));
        assertEquals("no_file_find", missing.error);
    }

    @Test
    public void aCancelAnswersNullAndACallWhileOneWaitsIsRefused() {
        shadowOf(host.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Reply first = Reply.call(host, CHANNEL, "choosePhotoFromGallery");
        // The second call is refused at once and the first one keeps waiting.
        assertEquals("already_active", Reply.call(host, CHANNEL, "choosePhotoFromGallery").error);
        // A cancel with no data answers the waiting call with a null success.
        host.onActivityResult(2000, Activity.RESULT_CANCELED, null);
        assertTrue(first.answered);
        assertNull(first.success);
    }

    @Test
    public void aDeniedPermissionAnswersAnErrorAndOpensThisAppsSettings() throws Exception {
        ExampleDevice device = device(true);
        Reply reply = Reply.call(host, CHANNEL, "choosePhotoFromGallery");
        device.play();

        Intent settings = device.started.get(device.started.size() - 1);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", host.getPackageName(), null), settings.getData());
        assertEquals("permission_denied", reply.error);
        // Only takePhotoWithCamera and choosePhotoFromGallery exist on the channel.
        assertTrue(Reply.call(host, CHANNEL, "cropPhoto").notImplemented);

        int[] otherCode = new int[1];
        // Added after the plugins' listeners and true for positive codes; reaching it with 77
        // shows that no earlier listener claimed that code.
        host.addRequestPermissionsResultListener((code, permissions, results) -> (otherCode[0] = code) > 0);
        host.onRequestPermissionsResult(77, new String[0], new int[0]);
        assertEquals(77, otherCode[0]);
    }
}
