/*
 * Checks that the runtime dump service prints the lying-down state only when dumpsys passes
 * arguments. The VR runtime service is first started with an activity-transition intent of type
 * EXIT, so that state exists before the dump service is created and dumped.
 */
package com.lorletix.vrruntimeservice.dumpsys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lorletix.vrruntimeservice.VrRuntimeService;
import com.lorletix.vrruntimeservice.accessibility.LyingDownModeActivityTransitionReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.PrintWriter;
import java.io.StringWriter;

@RunWith(RobolectricTestRunner.class)
public class RuntimeDumpServiceTest {
    @Test
    public void dumpWithArgumentsPrintsTheNativeStateAndWithoutNothing() {
        Intent exit = new Intent(LyingDownModeActivityTransitionReceiver.ACTION_ACTIVITY_TRANSITION_UPDATE)
                .putExtra(LyingDownModeActivityTransitionReceiver.EXTRA_TRANSITION_TYPE, "EXIT");
        // Starting the runtime service with the EXIT transition is what makes "EXIT" appear in the
        // later dump, so this must run before the dump is taken.
        Robolectric.buildService(VrRuntimeService.class, exit).create().startCommand(0, 1);
        RuntimeDumpService service = Robolectric.buildService(RuntimeDumpService.class).create().get();

        assertTrue(dump(service, "all").contains("lying-down mode: EXIT\n"));
        // With no arguments the dump writes nothing, so the output stays empty.
        assertEquals("", dump(service));
    }

    /** What dumpsys prints for the service with the given args. */
    public static String dump(RuntimeDumpService service, String... args) {
        StringWriter out = new StringWriter();
        // The file descriptor is passed as null, so this only passes if dump writes through the
        // PrintWriter alone.
        service.dump(null, new PrintWriter(out, true), args);
        return out.toString();
    }
}
