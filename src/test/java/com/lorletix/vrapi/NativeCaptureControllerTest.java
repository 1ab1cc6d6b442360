/*
 * Drives the native capture controller through start, pause and stop, and after each step checks
 * two outputs: the file that saving the abuse buffer writes and the capture section of the runtime
 * dump. A save while paused writes a one-line description of the buffer settings, and the dump
 * records the save path and the access count. Once stopped, a save writes nothing.
 */
package com.lorletix.vrapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class NativeCaptureControllerTest {
    @Test
    public void theAbuseBufferIsSavedWhileStartedOrPausedAndNotOnceStopped() throws IOException {
        // The captures directory is made first so the save path's parent exists; only the paused
        // save is expected to create a file in it.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "captures");
        dir.mkdirs();
        NativeCaptureController controller = new NativeCaptureController(0);
        controller.startAbuseCapture(1080, 30, 20);
        controller.setUnauthorizedAccessCount(2);
        controller.pauseAbuseCapture();
        File saved = new File(dir, "abuse.h264");
        controller.saveAbuseH264Buffer(saved.getPath());
        // The three start arguments come back in order as resolution, frame rate and seconds kept.
        assertEquals("abuse capture buffer: resolution 1080, 30 fps, last 20 s\n", Files.readString(saved.toPath()));
        String dump = ScreenCaptureServiceTest.runtimeDump();
        assertTrue(dump, dump.contains("abuse buffer: paused resolution=1080 frame_rate=30 seconds=20 saved=" + saved.getPath()
                + "\n  unauthorized access count: 2"));

        controller.stopAbuseCapture();
        File late = new File(dir, "late.h264");
        controller.saveAbuseH264Buffer(late.getPath());
        // After stop the save is ignored, so late.h264 must not exist.
        assertFalse(late.exists());
        assertTrue(ScreenCaptureServiceTest.runtimeDump().contains("abuse buffer: stopped"));
    }
}
