/*
 * Tests AssistantLauncher against an assistant package that the @Before hook installs with
 * ScopedLaunchTest.installReceiver, signed like this app and listening for both activation
 * actions. Each test calls one activation entry point and reads the broadcasts and log lines
 * recorded by the shadow application. The platform version that the tests set picks the action,
 * and @After puts it back to 0.
 */
package com.lorletix.assistant.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.UserHandle;

import app.broadcast.actions.ScopedLaunchTest;
import horizonos.os.Build;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AssistantLauncherTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private ComponentName assistant;

    @Before
    public void installAssistant() {
        // The assistant is signed with OURS, so the family scope allows it and sends to its
        // explicit component.
        assistant = ScopedLaunchTest.installReceiver(AssistantLauncher.ASSISTANT_PACKAGE, ScopedLaunchTest.OURS,
                AssistantLauncher.ACTION_ACTIVATE_ASSISTANT, AssistantLauncher.ACTION_ACTIVATE_ASSISTANT_LEGACY);
    }

    @After
    public void resetPlatformVersion() {
        Build.VERSION.SDK_INT = 0;
    }

    /**
     * Fails unless exactly one intent was sent, then returns it.
     */
    private static Intent single(List<Intent> intents) {
        assertEquals(1, intents.size());
        return intents.get(0);
    }

    @Test
    public void activateBroadcastsToTheAssistantWithSourceAndEventData() {
        // With the platform version at 85, activate sends ACTION_ACTIVATE_ASSISTANT rather than
        // the legacy action.
        Build.VERSION.SDK_INT = 85;
        AssistantLauncher.INSTANCE.activate(context, ActivationSource.WAKEWORD);

        Intent sent = single(shadowOf(context).getBroadcastIntents());
        assertEquals(AssistantLauncher.ACTION_ACTIVATE_ASSISTANT, sent.getAction());
        assertEquals(assistant, sent.getComponent());
        // The source extra is the lower-case form of the enum constant, so WAKEWORD becomes
        // "wakeword".
        assertEquals("wakeword", sent.getStringExtra(AssistantLauncher.EXTRA_SOURCE));
        assertTrue(sent.getLongExtra(AssistantLauncher.EXTRA_START_TIME, -1) >= 0);
        String data = sent.getStringExtra(AssistantLauncher.EXTRA_INTENT_DATA);
        // The data is JSON with one event_timestamps entry of type 2 and a numeric timestamp.
        assertTrue(data, data.matches("\\{\"event_timestamps\":\\[\\{\"type\":2,\"timestamp\":\\d+}]}"));
    }

    @Test
    public void activateAsCurrentUserSendsTheLegacyActionToTheCurrentUser() {
        AssistantLauncher.INSTANCE.activateAsCurrentUser(context, ActivationSource.NUX);

        // This path sends to UserHandle.CURRENT, so it is read from the per-user broadcast list.
        Intent sent = single(shadowOf(context).getBroadcastIntentsForUser(UserHandle.CURRENT));
        assertEquals(AssistantLauncher.ACTION_ACTIVATE_ASSISTANT_LEGACY, sent.getAction());
        assertEquals(assistant, sent.getComponent());
        assertEquals("nux", sent.getStringExtra(AssistantLauncher.EXTRA_SOURCE));
        // The legacy activation carries the source but no intent data.
        assertFalse(sent.hasExtra(AssistantLauncher.EXTRA_INTENT_DATA));
    }

    @Test
    public void activateInternalKeepsToThisAppAndFailuresAreLoggedNotThrown() {
        // The assistant is a different package, so the internal scope refuses it; nothing is sent
        // and only the refusal is logged.
        AssistantLauncher.INSTANCE.activateInternal(context, ActivationSource.ACTION_BUTTON);
        assertTrue(shadowOf(context).getBroadcastIntents().isEmpty());
        assertTrue(ShadowLog.getLogsForTag("Interceptor").get(0).msg.startsWith("INTERNAL scope refused"));

        // A context whose sendBroadcast always throws, used to show that activate catches the
        // failure.
        ContextWrapper failing = new ContextWrapper(context) {
            @Override
            public void sendBroadcast(Intent intent) {
                throw new SecurityException("denied");
            }
        };
        AssistantLauncher.INSTANCE.activate(failing, ActivationSource.QUICK_ACTION_MENU);
        ShadowLog.LogItem error = ShadowLog.getLogsForTag(AssistantLauncher.TAG).get(0);
        // The error names the source constant and the scope, and keeps the original exception as
        // its throwable.
        assertEquals("Failed to activate Assistant with source: QUICK_ACTION_MENU (family scope)", error.msg);
        assertEquals("denied", error.throwable.getMessage());
    }
}
