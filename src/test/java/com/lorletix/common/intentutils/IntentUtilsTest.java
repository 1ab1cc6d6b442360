package com.lorletix.common.intentutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntentUtilsTest {
    /**
     * Route intents name their target either with setPackage or with an explicit component, so
     * this checks the package first and falls back to the component.
     */
    private static String targetPackage(Intent intent) {
        return intent.getPackage() != null ? intent.getPackage() : intent.getComponent().getPackageName();
    }

    @Test
    public void buildersNameTheirTargetAndCarryTheUri() {
        // The path given to getSettingsIntent travels as the EXTRA_URI extra, not as the intent's
        // data.
        Intent settings = IntentUtils.getSettingsIntent("/wifi");
        assertEquals(IntentUtils.ACTION_SETTINGS, settings.getAction());
        assertEquals(IntentUtils.PKG_SETTINGS, settings.getPackage());
        assertEquals("/wifi", settings.getStringExtra(IntentUtils.EXTRA_URI));
        assertFalse(IntentUtils.INSTANCE.getWifiSettingsIntent().hasExtra(IntentUtils.EXTRA_URI));

        // Passing null still gives an explicit intent aimed at the shell's bug report receiver.
        Intent bugReport = IntentUtils.INSTANCE.getBugReportIntent(null);
        assertEquals("com.lorletix.vrshell.BugReportBroadcastReceiver", bugReport.getComponent().getClassName());

        Intent browser = IntentUtils.INSTANCE.getBrowserIntent("https://example.com/a");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/a", browser.getDataString());
        Uri webTask = Uri.parse("ovrweb://webtask?uri=https%3A%2F%2Fexample.com");
        assertTrue(IntentUtils.INSTANCE.isWebTaskUri(webTask));
        assertEquals("ovrweb://webtask?uri=https://example.com",
                IntentUtils.INSTANCE.getBrowserWebTaskIntent(webTask, null).getDataString());
        assertTrue(IntentUtils.INSTANCE.isPwaUri(Uri.parse("ovrweb://pwa/app")));
        // A webtask URI without a uri parameter is not treated as a web task.
        assertFalse(IntentUtils.INSTANCE.isWebTaskUri(Uri.parse("ovrweb://webtask")));
    }

    @Test
    public void eachRouteMapsToItsActivity() throws Exception {
        // Columns: route URI, expected target package, expected EXTRA_URI. Some routes rewrite the
        // path: store and home add a prefix, the gallery drops the leading slash, media_preview
        // changes it, and settings keeps its query.
        String[][] routes = {
            {"systemux://identity-management-panel-service/a", "com.lorletix.identitymanagement.service", "/a"},
            {"systemux://settings/wifi?x=1", IntentUtils.PKG_SETTINGS, "/wifi?x=1"},
            {"systemux://file-manager/d", "com.lorletix.systemutilities", "/d"},
            {"systemux://tv/c", "com.lorletix.tv", "/c"},
            {"systemux://store/p", "com.lorletix.store", "/store/p"},
            {"systemux://aui-profile/u", "com.lorletix.socialplatform", "/u"},
            {"systemux://avatareditor/e", "com.lorletix.avatareditor", "/e"},
            {"systemux://aui-people-blended/f", "com.lorletix.socialplatform", "/f"},
            {"systemux://media_preview/a.jpg", "com.lorletix.horizonmediaplayer", "file%2Fa.jpg"},
            {"systemux://horizon-os-gallery/g", "com.lorletix.hzosgallery", "g"},
            {"systemux://home/h", "com.lorletix.explore", "/prime/h"},
        };
        for (String[] route : routes) {
            TypedIntent typed = RouteUriExtKt.toRouteIntent(Uri.parse(route[0]));
            // Every route in this table gives an activity intent; the URI is the message, so a
            // failure names the route.
            assertEquals(route[0], IntentType.ACTIVITY, typed.type);
            assertEquals(route[0], route[1], targetPackage(typed.intent));
            assertEquals(route[0], route[2], typed.intent.getStringExtra(IntentUtils.EXTRA_URI));
        }
        // An unknown route host gives null, not an exception.
        assertNull(RouteUriExtKt.toRouteIntent(Uri.parse("systemux://unknown/x")));
    }

    @Test
    public void browserRouteFollowsItsTarget() throws Exception {
        // Columns: encoded uri parameter, expected action, expected data. The doubly encoded %2525
        // arrives as %25, which shows it is decoded only once.
        String[][] routes = {
            {"https%3A%2F%2Fexample.com", Intent.ACTION_VIEW, "https://example.com"},
            {"https%3A%2F%2Fexample.com%2F%3Fq%3D50%2525off%2Ba", Intent.ACTION_VIEW, "https://example.com/?q=50%25off+a"},
            {"ovrweb%3A%2F%2Fpwa%2Fapp", IntentUtils.ACTION_WEB_PWA, "ovrweb://pwa/app"},
            {"ovrweb%3A%2F%2Fwebtask%3Furi%3Dhttps%253A%252F%252Fexample.com", IntentUtils.ACTION_WEB_TASK,
                "ovrweb://webtask?uri=https://example.com"},
        };
        for (String[] route : routes) {
            // The browser route always targets PKG_BROWSER and picks its action from the scheme of
            // the target: https views it, and the ovrweb pwa and webtask forms get their own
            // actions.
            Intent intent = RouteUriExtKt.toRouteIntent(Uri.parse("systemux://browser?uri=" + route[0])).intent;
            assertEquals(IntentUtils.PKG_BROWSER, intent.getPackage());
            assertEquals(route[1], intent.getAction());
            assertEquals(route[2], intent.getDataString());
        }
        // Without a uri parameter there is nothing to open, so the browser route gives null.
        assertNull(RouteUriExtKt.toRouteIntent(Uri.parse("systemux://browser")));
    }
}
