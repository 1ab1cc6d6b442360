/*
 * Tests the launch helpers in LaunchIntentExtKt and TypedIntentExtKt against the shadow
 * application, which records every broadcast, started activity and started service.
 * TypedIntent.launch and toPendingIntent dispatch on IntentType. launchFamily goes through the
 * family scope, so a matching receiver is installed first. Launch failures must come back as
 * false, not as exceptions.
 */
package com.lorletix.common.intentutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityOptions;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;

import app.broadcast.actions.ScopedLaunchTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class LaunchHelpersTest {
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Reads the broadcasts, activities and services sent through context.
     */
    private final ShadowApplication host = shadowOf(context);

    @Test
    public void helpersBroadcastStartAndLaunchByType() {
        Intent ping = new Intent("test.PING");
        LaunchIntentExtKt.broadcast(ping, context);
        // an application context starts activities in a new task
        assertTrue(LaunchIntentExtKt.startActivity(new Intent("test.VIEW").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), context, null));
        Intent service = new Intent().setClassName(context, "test.Service");
        LaunchIntentExtKt.startService(service, context);
        // broadcast sends the very instance it was given, not a copy.
        assertSame(ping, host.getBroadcastIntents().get(0));
        assertEquals("test.VIEW", host.getNextStartedActivity().getAction());
        assertEquals(service, host.getNextStartedService());

        TypedIntentExtKt.launch(new TypedIntent(new Intent("test.ACTIVITY"), IntentType.ACTIVITY).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), context);
        // Android rejects implicit service intents, so the package is set for the start to go
        // through.
        TypedIntentExtKt.launch(new TypedIntent(new Intent("test.SERVICE").setPackage("p"), IntentType.SERVICE), context);
        TypedIntentExtKt.launch(new TypedIntent(new Intent("test.BROADCAST"), IntentType.BROADCAST), context);
        assertEquals("test.ACTIVITY", host.getNextStartedActivity().getAction());
        assertEquals("test.SERVICE", host.getNextStartedService().getAction());
        // Index 1 because the ping broadcast above is still first in the shared list.
        assertEquals("test.BROADCAST", host.getBroadcastIntents().get(1).getAction());

        // Recent Android versions require a mutability flag when a PendingIntent is created.
        int flags = PendingIntent.FLAG_IMMUTABLE;
        // Each type maps to the matching PendingIntent kind; the request codes 1 to 3 keep the
        // three apart.
        assertTrue(shadowOf(TypedIntentExtKt.toPendingIntent(new TypedIntent(ping, IntentType.ACTIVITY), context, 1, flags)).isActivity());
        assertTrue(shadowOf(TypedIntentExtKt.toPendingIntent(new TypedIntent(ping, IntentType.SERVICE), context, 2, flags)).isService());
        assertTrue(shadowOf(TypedIntentExtKt.toPendingIntent(new TypedIntent(ping, IntentType.BROADCAST), context, 3, flags)).isBroadcast());
    }

    @Test
    public void launchFamilyGoesThroughTheFamilyScopeWithItsOptions() {
        ComponentName own = ScopedLaunchTest.installReceiver(context.getPackageName(), ScopedLaunchTest.OURS, "test.PING");

        // Only this app's own receiver matches, so the family scope sends to it and reports
        // success.
        assertTrue(LaunchIntentExtKt.launchFamily(new Intent("test.PING"), context, ActivityOptions.makeBasic()));

        Intent sent = host.getBroadcastIntents().get(0);
        assertEquals(own, sent.getComponent());
        // The ActivityOptions were passed on as the broadcast's options.
        assertNotNull(host.getBroadcastOptions(sent));
    }

    @Test
    public void failedLaunchesReturnFalse() {
        ScopedLaunchTest.installReceiver(context.getPackageName(), ScopedLaunchTest.OURS, "test.PING");
        // A context whose activity starts and broadcasts always throw SecurityException.
        ContextWrapper failing = new ContextWrapper(context) {
            @Override
            public void startActivity(Intent intent) {
                throw new SecurityException("denied");
            }

            @Override
            public void sendBroadcast(Intent intent) {
                throw new SecurityException("denied");
            }
        };

        assertFalse(LaunchIntentExtKt.startActivity(new Intent("test.VIEW"), failing, null));
        // launchFamily catches the exception from the broadcast and reports false.
        assertFalse(LaunchIntentExtKt.launchFamily(new Intent("test.PING"), failing, null));
    }
}
