/*
 * Writes a capture under files/captures and reads it back through the screen capture FileProvider
 * authority, both as bytes and as OpenableColumns metadata. It then checks that the provider
 * refuses paths outside the shared captures directory, both when building a URI and when resolving
 * a crafted one.
 */
package com.lorletix.vrapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ScreenCaptureFileProviderTest {
    private static final String AUTHORITY = "com.lorletix.vrruntimeservice.screencapture.fileprovider";
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aCaptureFileIsReadBackByItsContentUriAndOnlyCaptureFilesAreShared() throws Exception {
        // The space in the name checks that it is percent-encoded in the URI and decoded again in
        // the display name.
        File file = new File(context.getFilesDir(), "captures/abuse report.h264");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("frames".getBytes(StandardCharsets.UTF_8));
        }

        Uri uri = FileProvider.getUriForFile(context, AUTHORITY, file);
        assertEquals("content://" + AUTHORITY + "/captures/abuse%20report.h264", uri.toString());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            assertEquals("frames", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals("abuse report.h264", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            // 6 is the UTF-8 byte length of "frames".
            assertEquals(6, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }

        try {
            // settings.xml sits directly in filesDir, outside the captures root, so getUriForFile
            // throws IllegalArgumentException instead of returning a URI.
            FileProvider.getUriForFile(context, AUTHORITY, new File(context.getFilesDir(), "settings.xml"));
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            // An encoded ".." tries to climb from captures to settings.xml; resolving it must end
            // in SecurityException rather than an open stream.
            context.getContentResolver().openInputStream(Uri.parse("content://" + AUTHORITY + "/captures/..%2Fsettings.xml"));
            fail();
        } catch (SecurityException expected) {
        }
    }
}
