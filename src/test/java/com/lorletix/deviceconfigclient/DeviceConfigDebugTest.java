/*
 * Exercises the client's debug tooling: the debug receiver's history, troubleshoot and predict
 * commands and its file exports, the debug helper's override and listing calls, the needle check
 * suites, change-safety and memory events, and the telemetry events the client sends. Each test
 * takes the holder's client with a callback that accepts every change. It drives the client by
 * broadcasts, run at once by idling the main looper, or by direct calls. It then checks log lines,
 * exported files or telemetry reports. Reports collect in two static lists, so `sent` merges and
 * filters them, and `release` resets all shared static state after each test.
 */
package com.lorletix.deviceconfigclient;

import static com.lorletix.deviceconfigclient.DeviceConfigClientTest.fetched;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.PersistableBundle;

import app.broadcast.actions.MobileConfigCommand;
import app.broadcast.actions.ParamType;

import com.facebook.mobileconfig.factory.MobileConfigValueSource;
import com.lorletix.deviceconfigclient.shared.Constants;
import com.lorletix.deviceconfigclient.shared.logging.DeviceConfigClientEvent;
import com.lorletix.deviceconfigclient.shared.logging.DeviceConfigTelemetryLogger;
import com.lorletix.deviceconfigservice.ConfigServiceHost;
import com.lorletix.deviceconfigservice.ConfigStore;
import com.lorletix.os.UnifiedTelemetryLogger;

import horizonos.os.Build;
import horizonos.os.telemetry.TelemetryManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceConfigDebugTest {
    /**
     * Nothing sets a server value for this param in most tests, so reads give 90 from the default,
     * reported with source DEFAULT_VALUE.
     */
    private static final String RATE = "vr_runtime:refresh_rate_hz";
    private static final String HOME = "vr_runtime:home_environment";
    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * Runs after every test: the holder keeps one client, and the sampling rate, SDK level and
     * both received lists are static. Without these resets a later test would see the earlier
     * client, a changed rate or stale reports.
     */
    @After
    public void release() {
        DeviceConfigHolder.releaseInstance();
        DeviceConfigTelemetryLogger.setErrorLogSamplingRate(1.0);
        // Undoes the level of 78 that the platform-telemetry test sets.
        Build.VERSION.SDK_INT = 0;
        TelemetryManager.received.clear();
        UnifiedTelemetryLogger.received.clear();
    }

    /** A client whose callback takes every changed value at once. */
    private DeviceConfigClient client() {
        // The holder hands out its one client, and release() drops it after each test, so each
        // test's client is built with this callback.
        return DeviceConfigHolder.getInstance(context, new DeviceConfigCallback() {
            @Override
            public ParamChangedResult onParamChanged(String name, Object newValue, Object oldValue) {
                // Accepting at once makes a fetched or overridden value the one the next getter
                // returns.
                return ParamChangedResult.UpdateNow;
            }
        });
    }

    private void send(Intent intent) {
        // The broadcast is only queued on the main looper; idling it runs the receiver before send
        // returns, so its log lines and files exist for the asserts that follow.
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> logged(String tag) {
        List<String> lines = new ArrayList<>();
        // ShadowLog keeps every Log call by tag; only the message text is kept here, without the
        // prefix the helper writes into it.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    private String exported(String name) throws Exception {
        // Exports land in a device_config_debug folder under the app's files dir; the whole file
        // is decoded with the default charset.
        return new String(Files.readAllBytes(new File(context.getFilesDir(), "device_config_debug/" + name).toPath()));
    }

    /** The extras of each client event with this sub-event that the device's telemetry got. */
    private static List<PersistableBundle> sent(String subEvent) {
        // Unified logger reports come before platform telemetry reports, so index 0 of the result
        // is the earliest matching unified report if there is one.
        List<PersistableBundle> found = new ArrayList<>();
        for (UnifiedTelemetryLogger.Report report : UnifiedTelemetryLogger.received) {
            found.add(report.event.getExtras());
        }
        for (TelemetryManager.Report report : TelemetryManager.received) {
            // A platform payload without a bundle under the client event name gives null here,
            // which the filter below drops.
            found.add(report.payload.getPersistableBundle(DeviceConfigClientEvent.CLIENT_EVENT_NAME));
        }
        found.removeIf(extras -> extras == null || !subEvent.equals(extras.getString("sub_event")));
        return found;
    }

    @Test
    public void receiverLogsHistoryInChunksTroubleshootingAndPredictions() {
        DeviceConfigClient client = client();
        // A fresh char array is all NUL characters, so replacing them gives 8000 'x' characters.
        String longValue = new String(new char[8000]).replace('\0', 'x');
        fetched(client, HOME, longValue);
        assertEquals(longValue, client.getString(HOME));
        assertEquals(90L, client.getLong(RATE));

        send(new Intent(DeviceConfigClientDebugReceiver.DC_CLIENT_HISTORY));
        List<String> lines = logged(DeviceConfigClientDebugHelper.TAG);
        // A history entry longer than one log line is split into chunks of 3900 characters, each
        // logged with the "##Maui##: " prefix; the 228-character line is the value's last piece.
        assertTrue(lines.contains("##Maui##: " + longValue.substring(0, 3900)));
        assertTrue(lines.contains("##Maui##: " + longValue.substring(0, 228)));
        // 3910 is one 3900-character chunk plus the 10-character prefix, so this finds RATE's
        // "name:value" entry inside a single chunk.
        assertTrue(lines.stream().anyMatch(line -> line.length() < 3910 && line.contains(RATE + ":90\n")));

        send(new Intent(DeviceConfigClientDebugReceiver.DC_CLIENT_TROUBLESHOOT).putExtra("config_param", RATE));
        send(new Intent(DeviceConfigClientDebugReceiver.DC_CLIENT_PREDICT).putExtra("config_param", RATE));
        send(new Intent(DeviceConfigClientDebugReceiver.DC_CLIENT_PREDICT).putExtra("config_param", "vr_runtime:none"));
        // Without a config_param extra the receiver stops and logs "Param name is null. Exit."
        // under its own tag.
        send(new Intent(DeviceConfigClientDebugReceiver.DC_CLIENT_TROUBLESHOOT));
        lines = logged(DeviceConfigClientDebugHelper.TAG);
        assertTrue(lines.stream().anyMatch(line ->
                line.startsWith("##Maui##: MDC client troubleshooting info: \nValueToReturn: 90\n")));
        // Predict gives both the next read and the value after a restart; both are 90 because
        // nothing fetched a change.
        assertTrue(lines.contains("##Maui##: The next GET API will return 90, if app is restarted, the value will be 90"));
        assertTrue(lines.contains("##Maui##: Param vr_runtime:none is not found. The next API call will return type default. "));
        assertTrue(logged(DeviceConfigClientDebugReceiver.TAG).stream().anyMatch(line -> line.endsWith("Param name is null. Exit.")));
    }

    @Test
    public void receiverExportsHistoryCacheAndAccessLogToFiles() throws Exception {
        // Reading first puts RATE into the history, the cache and the access log that are exported
        // below.
        assertEquals(90L, client().getLong(RATE));

        // With export set, the history goes to the named file and not to the log; the file starts
        // with the "dc_dump:v1" header line.
        send(new Intent(DeviceConfigClientDebugReceiver.DC_CLIENT_HISTORY).putExtra("export", true).putExtra("file_name", "h.txt"));
        assertTrue(exported("h.txt").startsWith("dc_dump:v1\n"));
        assertTrue(exported("h.txt").contains("\n" + RATE + ":90\n"));

        send(new Intent(DeviceConfigClientDebugReceiver.DC_EXPORT_CLIENT_CACHE));
        // The cache export is one JSON object keyed by param name.
        assertEquals(90L, new JSONObject(exported("device_config_debug_values.txt")).getLong(RATE));

        send(new Intent(DeviceConfigClientDebugReceiver.DC_EXPORT_CLIENT_ACCESS_LOG));
        JSONArray parameters = new JSONObject(exported("device_config_client_access_log.json")).getJSONArray("parameters");
        boolean listed = false;
        // The array can hold other params the client read, so the loop only checks that one entry
        // has this name, value and source.
        for (int i = 0; i < parameters.length(); i++) {
            JSONObject param = parameters.getJSONObject(i);
            listed |= RATE.equals(param.getString("name")) && param.getLong("value") == 90L
                    && "DEFAULT_VALUE".equals(param.getString("source"));
        }
        assertTrue(listed);
        // The first usage event is this export's, so the history and cache exports above send none
        // that are found first. Its debug_json names the command and the shell as the tool source.
        String usage = sent("DEBUG_TOOLING_USAGE").get(0).getString("debug_json");
        assertEquals("CLIENT_ACCESS_LOG", new JSONObject(usage).getString("debug_command"));
        assertEquals("COMMAND_LINE", new JSONObject(usage).getString("debug_tool_source"));
    }

    private static DebugOnlyValueInfo find(List<DebugOnlyValueInfo> params, String name) {
        // findFirst().get() throws when no entry has the name, which fails the test.
        return params.stream().filter(param -> name.equals(param.mName)).findFirst().get();
    }

    @Test
    public void debugHelperListsTheServiceParamsSetsAndClearsOverridesAndSendsCommands() {
        // install returns the service's store, which lets the test set server values; start makes
        // the service available to bind.
        ConfigStore service = ConfigServiceHost.install(context, "78.0.0.0.1");
        ConfigServiceHost.start(context);
        DeviceConfigClient client = client();
        // Polls until the subscribe handler reports success; if it never does, the assert fails.
        assertTrue(ConfigServiceHost.await(client.mSubscribeHandler::hasSuccessfullySubscribed));
        service.setServerValue(RATE, "120");
        DeviceConfigClientDebugHelper helper = client.getDebugHelper();
        Constants.DebugToolSource shell = Constants.DebugToolSource.COMMAND_LINE;

        // The fifth argument (144L) is the override; 2 is the type that the listing reports back
        // for RATE, and false the sessionless flag.
        helper.debugOnlySetOverriddenParams(Collections.singletonMap(RATE,
                new DebugOnlyValueInfo(null, null, null, null, 144L, RATE, "", 2, false)), Constants.DebugCommand.SET_OVERRIDES, shell);
        List<DebugOnlyValueInfo> params = helper.debugOnlyFetchAllParams(shell);
        DebugOnlyValueInfo rate = find(params, RATE);
        // The override wins over the server's 120: the cached value and the source both come from
        // the client override, while mMobileConfigValue still shows 120.
        assertEquals(144L, rate.mOverriddenValue);
        assertEquals(144L, rate.mCachedValue);
        assertEquals(120L, rate.mMobileConfigValue);
        assertEquals(MobileConfigValueSource.MCS_CLIENT_OVERRIDE, rate.mValueWithSource.source);
        assertTrue(rate.mValueWithSource.serverEvalTimestamp > 0);
        assertEquals(ParamType.SESSION_BASED, rate.mUniverseType);
        assertEquals(2, rate.mType);
        assertEquals(service.params.get(RATE).loggingId, rate.mLoggingId);
        // This sessionless flag was never read or fetched, so it has no cached value, an UNKNOWN
        // source and a timestamp of -1.
        DebugOnlyValueInfo flag = find(params, ChangeSafetyTestLogging.SHOULD_LOG_CHANGE_SAFETY_TEST_EVENT_PARAM_SESSIONLESS);
        assertNull(flag.mCachedValue);
        assertEquals(MobileConfigValueSource.UNKNOWN, flag.mValueWithSource.source);
        assertEquals(-1L, flag.mValueWithSource.serverEvalTimestamp);
        assertTrue(flag.mSessionless && flag.mUniverseType == ParamType.SESSIONLESS && flag.mType == 1);

        // Clearing passes a null override with the CLEAR_OVERRIDES command.
        helper.debugOnlySetOverriddenParams(Collections.singletonMap(RATE,
                new DebugOnlyValueInfo(null, null, null, null, null, RATE, "", 2, false)), Constants.DebugCommand.CLEAR_OVERRIDES, shell);
        rate = find(helper.debugOnlyFetchAllParams(shell), RATE);
        assertNull(rate.mOverriddenValue);
        // With the override gone, the cached value falls back to the server's 120 and its source
        // to SERVER.
        assertEquals(120L, rate.mCachedValue);
        assertEquals(MobileConfigValueSource.SERVER, rate.mValueWithSource.source);

        // The force-fetch command returns the config part of the name, the text before the colon.
        assertEquals("vr_runtime", helper.debugOnlyHandleCommand(MobileConfigCommand.FORCE_MC_FETCH, shell, RATE));
        List<String> usage = new ArrayList<>();
        for (PersistableBundle extras : sent("DEBUG_TOOLING_USAGE")) {
            usage.add(extras.getString("param_name") + " " + extras.getString("debug_json"));
        }
        // One usage event per helper call, in call order: SET_OVERRIDES, FETCH_ALL_PARAMS,
        // CLEAR_OVERRIDES, the second listing at index 3, then FORCE_MC_FETCH.
        assertEquals(5, usage.size());
        assertTrue(usage.get(0).startsWith(RATE + " {\"debug_command\":\"SET_OVERRIDES\""));
        assertTrue(usage.get(1).contains("FETCH_ALL_PARAMS") && usage.get(2).contains("CLEAR_OVERRIDES"));
        assertTrue(usage.get(4).contains("FORCE_MC_FETCH"));
    }

    @Test
    public void needleCheckPassesOnShippedParamsAndReportsABrokenReadOnceItHasPassed() {
        DeviceConfigClient client = client();
        StringBuilder errors = new StringBuilder();
        // The suites hold plain Objects, so each is cast. Every test appends its failures to
        // errors, so an empty string means the shipped defaults all pass.
        for (Object test : NeedleCheck.ON_INIT_TEST_SUITE) {
            ((NeedleCheck.NeedleCheckTest) test).run(client, errors);
        }
        for (Object test : NeedleCheck.AFTER_FETCH_TEST_SUITE) {
            ((NeedleCheck.NeedleCheckTest) test).run(client, errors);
        }
        assertEquals("", errors.toString());

        NeedleCheck onInit = new NeedleCheck(context, client, NeedleCheck.NeedleCheckType.ON_INIT);
        // A passing ON_INIT run writes the marker file and sends no error event.
        onInit.doWork();
        assertTrue(new File(context.getFilesDir(), NeedleCheck.PASSED_NEEDLE_CHECK_BEFORE_FILENAME).exists());
        assertTrue(sent("CLIENT_NEEDLE_CHECK_ERROR").isEmpty());

        // Each needle param is given a wrong value. Because the marker file shows an earlier pass,
        // the second run sends an error event.
        fetched(client, "mdcc_needle_check:boolean_1", false);
        fetched(client, "mdcc_needle_check:boolean_1_false", true);
        fetched(client, "mdcc_needle_check:long_1", 7L);
        fetched(client, "mdcc_needle_check:double_1", 0.7);
        fetched(client, "mdcc_needle_check:string_1", "broken");
        onInit.doWork();
        PersistableBundle error = sent("CLIENT_NEEDLE_CHECK_ERROR").get(0);
        // Each failed read adds one line naming the getter, the param, and the expected and actual
        // values.
        assertTrue(error.getString("error_message").matches("api=get\\w+, param=mdcc_needle_check:\\w+, expected=.*, actual=.*\n"));
        assertTrue(error.getString("debug_json").contains("\"needleCheckType\":\"ON_INIT\""));
    }

    @Test
    public void changeSafetyParamsSendTheirEventsAndMemoryIsMeasuredOnce() throws Exception {
        DeviceConfigClient client = client();
        // The inner subclass is bound to this client and runs every worker inline, ignoring the
        // delay, so scheduling finishes before the next line.
        DeviceConfigClient.AsyncWorkManager runNow = client.new AsyncWorkManager() {
            @Override
            public void schedule(AsyncWorker worker, long delayMillis) {
                worker.run();
            }
        };
        // Enables the session-based event at rate 0.5 with low latency, and the sessionless event
        // as well.
        fetched(client, ChangeSafetyTestLogging.SHOULD_LOG_CHANGE_SAFETY_TEST_EVENT_PARAM, true);
        fetched(client, ChangeSafetyTestLogging.CHANGE_SAFETY_TEST_EVENT_LOG_RATE_PARAM, 0.5);
        fetched(client, ChangeSafetyTestLogging.LOG_CHANGE_SAFETY_TEST_EVENT_WITH_LOW_LATENCY_PARAM, true);
        fetched(client, ChangeSafetyTestLogging.SHOULD_LOG_CHANGE_SAFETY_TEST_EVENT_PARAM_SESSIONLESS, true);
        ChangeSafetyTestLogging.schedule(context, runNow, client);

        List<UnifiedTelemetryLogger.Report> events = new ArrayList<>(UnifiedTelemetryLogger.received);
        events.removeIf(report -> !DeviceConfigClientEvent.CHANGE_SAFETY_TEST_EVENT_NAME.equals(report.event.getName()));
        // The two events arrive in this order: first the session-based one, sent reactive and
        // carrying the enabling param values in its extras, then the sessionless one, sent
        // non-reactive.
        assertEquals(2, events.size());
        assertTrue(events.get(0).reactive);
        PersistableBundle session = events.get(0).event.getExtras();
        assertTrue(session.getBoolean(ChangeSafetyTestLogging.SHOULD_LOG_CHANGE_SAFETY_TEST_EVENT_PARAM));
        assertEquals(0.5, session.getDouble(ChangeSafetyTestLogging.CHANGE_SAFETY_TEST_EVENT_LOG_RATE_PARAM), 0);
        assertFalse(events.get(1).reactive);
        assertTrue(events.get(1).event.getExtras().getBoolean(ChangeSafetyTestLogging.SHOULD_LOG_CHANGE_SAFETY_TEST_EVENT_PARAM_SESSIONLESS));

        // The measurement also runs inline, so exactly one CACHE_SIZE event is sent; it still
        // reports its scheduled delay of 30000 ms.
        MemoryObserver.scheduleMeasurement(context, runNow, client.mMemoryState);
        List<PersistableBundle> sizes = sent("CACHE_SIZE");
        assertEquals(1, sizes.size());
        JSONObject size = new JSONObject(sizes.get(0).getString("debug_json"));
        // Only a lower bound: the cache holds at least both names read in this test.
        assertTrue(size.getInt("cacheSize") > RATE.length() + HOME.length());
        assertEquals(30000, size.getInt("measurementDelayMs"));
    }

    @Test
    public void clientEventsReachThePlatformTelemetryWithTheirExtrasAsSampled() throws Exception {
        // Raised for this test only; release() sets it back to 0.
        Build.VERSION.SDK_INT = 78;
        ConfigServiceHost.install(context, "78.0.0.0.1");
        ConfigServiceHost.start(context);
        DeviceConfigClient client = client();
        assertTrue(ConfigServiceHost.await(client.mSubscribeHandler::hasSuccessfullySubscribed));
        // Building the client sends one CACHE_CREATED event.
        assertEquals(1, sent("CACHE_CREATED").size());
        PersistableBundle subscribed = sent("SUBSCRIBE_SUCCESS").get(0);
        // The first attempt succeeded, so failure_count is 0, and the extras carry a latency and a
        // success count.
        assertEquals(0, subscribed.getInt("failure_count"));
        assertTrue(subscribed.containsKey("latency"));
        assertTrue(new JSONObject(subscribed.getString("debug_json")).has("subscribeSuccessCount"));

        assertEquals(90L, client.getLong(RATE));
        // The first read of a param sends GET_NEW_VALUE with the value as text, its source, its
        // Java type name and the app's package.
        PersistableBundle newValue = sent("GET_NEW_VALUE").stream()
                .filter(extras -> RATE.equals(extras.getString("param_name"))).findFirst().get();
        assertEquals("90", newValue.getString("value"));
        assertEquals("DEFAULT_VALUE", newValue.getString("source"));
        assertEquals("Long", newValue.getString("value_type"));
        assertEquals(context.getPackageName(), newValue.getString("utl_logging_package"));

        // At a rate of 1e-9 the unknown-param error is not sent; at 1.0 it is. An unknown long
        // param reads as 0 either way.
        DeviceConfigTelemetryLogger.setErrorLogSamplingRate(1e-9);
        assertEquals(0L, client.getLong("vr_runtime:none"));
        assertTrue(sent("UNKNOWN_PARAM").isEmpty());
        DeviceConfigTelemetryLogger.setErrorLogSamplingRate(1.0);
        assertEquals(0L, client.getLong("vr_runtime:none"));
        PersistableBundle unknown = sent("UNKNOWN_PARAM").get(0);
        assertEquals("vr_runtime:none", unknown.getString("param_name"));
        assertEquals("Param is not in the params map", unknown.getString("error_message"));
    }
}
