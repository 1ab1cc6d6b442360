package com.lorletix.assistant.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import app.broadcast.actions.ScopedLaunchTest;
import com.lorletix.common.intentutils.RouteUriExtKt;
import com.lorletix.common.intentutils.TypedIntent;
import com.lorletix.common.intentutils.TypedIntentExtKt;
import horizonos.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The intent library as a caller uses it: activates the assistant, launches a route URI and prints
 * the intents that went out. Input: -Dsource (an ActivationSource), -Droute (a systemux:// route),
 * -Dversion (the platform version, which picks the activation action).
 */
@RunWith(RobolectricTestRunner.class)
public class IntentsExample {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the host's part: an assistant signed like this app, receiving both activation actions
        ScopedLaunchTest.installReceiver(AssistantLauncher.ASSISTANT_PACKAGE, ScopedLaunchTest.OURS,
                AssistantLauncher.ACTION_ACTIVATE_ASSISTANT, AssistantLauncher.ACTION_ACTIVATE_ASSISTANT_LEGACY);
        Build.VERSION.SDK_INT = Integer.getInteger("version", 85);

        AssistantLauncher.INSTANCE.activate(app, ActivationSource.valueOf(System.getProperty("source", "WAKEWORD")));
        String route = System.getProperty("route", "systemux://settings/wifi");
        TypedIntent routeIntent = RouteUriExtKt.toRouteIntent(Uri.parse(route));
        if (routeIntent != null) {
            TypedIntentExtKt.launch(routeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), app);
        }

        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            System.out.println("broadcast: " + sent + " " + sent.getExtras());
        }
        Intent started = shadowOf(app).getNextStartedActivity();
        System.out.println(started == null ? "no activity for " + route : "activity: " + started + " " + started.getExtras());
    }
}
