/*
 * Drives what happens after a plugin call: play loops until a round starts no activity. Each round
 * joins the non-daemon threads that are new since construction, idles the main looper so their
 * queued work runs, then takes the next started intent. An intent started for result gets a
 * made-up answer from answer, which may make the host start the next activity, so the loop goes
 * on. Build the device before the call that starts background work, or that work's threads count
 * as old and are not awaited.
 */
package io.flutter.plugins.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Plays the device's part for the example host under Robolectric, until nothing waits: it answers
 * permission requests, the camera, the gallery and the crop screen with the given image, runs an
 * activity that an intent names by class and hands its result back, waits for the (not daemon)
 * threads that were started since it was made, and runs the main looper.
 */
public class ExampleDevice {
    private final ExampleActivity host;
    private final File image;
    private final boolean deny;
    /**
     * Snapshot taken when the device is built; only threads started afterwards are joined.
     */
    private final Set<Thread> threadsBefore = new HashSet<>(Thread.getAllStackTraces().keySet());
    /** The intents of the activities that the host started, in order. */
    public final List<Intent> started = new ArrayList<>();

    public ExampleDevice(ExampleActivity host, File image, boolean deny) {
        this.host = host;
        this.image = image;
        this.deny = deny;
    }

    public void play() throws Exception {
        ShadowActivity shadow = shadowOf(host);
        while (true) {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (!threadsBefore.contains(thread) && !thread.isDaemon()) {
                    // Waits at most 10 s per thread and then moves on; threads started during a
                    // round are found in the next one, as the set is read again.
                    thread.join(10000);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadow.getNextStartedActivity();
            if (intent == null) {
                return;
            }
            started.add(intent);
            // startActivity records the intent for result too, with request code -1.
            ShadowActivity.IntentForResult forResult = shadow.peekNextStartedActivityForResult();
            int requestCode = -1;
            // filterEquals compares action, data, type, class and categories but not extras;
            // taking the for-result entry whenever it matches keeps the two queues in step.
            if (forResult != null && forResult.intent.filterEquals(intent)) {
                requestCode = shadow.getNextStartedActivityForResult().requestCode;
            }
            // Negative codes, such as the settings screen opened after a denial, are only printed.
            if (requestCode >= 0) {
                answer(intent, requestCode);
            } else {
                System.out.println("starts activity: " + intent + " " + intent.getData());
            }
        }
    }

    private void answer(Intent intent, int requestCode) throws Exception {
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            String[] permissions = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            System.out.println((deny ? "denies " : "grants ") + Arrays.toString(permissions));
            int[] results = new int[permissions.length];
            Arrays.fill(results, deny ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED);
            if (!deny) {
                // Granting on the shadow application makes later checkSelfPermission calls on the
                // host return granted.
                shadowOf(host.getApplication()).grantPermissions(permissions);
            }
            // Handed back as the system hands it, so the activity takes the next request.
            Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
            // The requestPermissions prefix makes the activity route this to
            // onRequestPermissionsResult, not onActivityResult.
            shadowOf(host).internalCallDispatchActivityResult(
                    "@android:requestPermissions:", requestCode, Activity.RESULT_OK, answer);
            return;
        }
        System.out.println("starts for result: " + intent);
        Intent data = null;
        // Default for the camera and crop screens: OK with no data, the output having been written
        // to the uri in EXTRA_OUTPUT.
        int resultCode = Activity.RESULT_OK;
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
            // A null image makes FileInputStream throw here, so a test that reaches the camera or
            // gallery needs an image file.
            copy(new FileInputStream(image), (Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        } else if (Intent.ACTION_GET_CONTENT.equals(intent.getAction())) {
            // The pick is a copy in external storage named after the image, so photo.jpg is
            // answered as gallery_photo.jpg.
            File picked = new File(Environment.getExternalStorageDirectory(), "gallery_" + image.getName());
            copy(new FileInputStream(image), Uri.fromFile(picked));
            data = new Intent().setData(Uri.fromFile(picked));
        } else if ("com.android.camera.action.CROP".equals(intent.getAction())) {
            // The crop copies its input uri unchanged to its output, so a cropped answer holds the
            // image's exact bytes.
            copy(host.getContentResolver().openInputStream(intent.getData()),
                    (Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        } else if (intent.getComponent() != null) {
            // The named class must load and extend Activity; setup runs it through create, start
            // and resume, and the result it set is handed back.
            Activity screen = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            resultCode = shadowOf(screen).getResultCode();
            data = shadowOf(screen).getResultIntent();
        } else {
            resultCode = Activity.RESULT_CANCELED;
        }
        host.onActivityResult(requestCode, resultCode, data);
    }

    private void copy(InputStream in, Uri target) throws IOException {
        // Both streams close even if the transfer fails, including the stream passed in.
        try (InputStream input = in; OutputStream out = host.getContentResolver().openOutputStream(target)) {
            input.transferTo(out);
        }
    }
}
