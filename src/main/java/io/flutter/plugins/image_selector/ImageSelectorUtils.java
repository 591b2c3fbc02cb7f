/*
 * Two static helpers for the image selector: turning the uri of a picked or captured image into a
 * file path, and building the intent that sends the user to this app's settings.
 */
package io.flutter.plugins.image_selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

public class ImageSelectorUtils {

    /**
     * The file path behind a file: uri, or behind a content: uri through its _data column; null
     * where there is none.
     */
    public static String getFilePathByUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equals(uri.getScheme())) {
            // Only the _data column is asked for; a provider without it gives index -1, and an
            // empty cursor fails moveToFirst, both ending in null.
            String[] projection = {MediaStore.MediaColumns.DATA};
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                try {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (index >= 0 && cursor.moveToFirst()) {
                        return cursor.getString(index);
                    }
                } finally {
                    // Closed in finally, so also after the return above.
                    cursor.close();
                }
            }
        }
        // Other schemes and a null cursor end here as well.
        return null;
    }

    /**
     * The intent that opens this app's details screen in the system settings.
     */
    public static Intent getSettingIntent(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        return intent;
    }
}
