/*
 * Runs the client through the holder against a config service hosted in-process. The tests cover
 * subscribing, subscribe failures, retries with backoff and resubscribing, change callbacks and
 * frozen values, direct device reads, and exposure batching by service version. Callbacks can come
 * from other threads, so they record into a synchronized list that the tests poll with await. The
 * volatile `answer` decides whether changed values apply now or at the next start. One test swaps
 * in its own subscribe executor, `clock`, to run retries by hand, and `release` shuts it down.
 */
package com.lorletix.deviceconfigclient;

import static com.lorletix.deviceconfigservice.ConfigServiceHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import app.broadcast.actions.MobileConfigUris;

import com.lorletix.deviceconfigservice.ConfigServiceHost;
import com.lorletix.deviceconfigservice.ConfigStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** The client through DeviceConfigHolder against the config service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceConfigServiceTest {
    private static final String CURRENT = "78.0.0.0.1";
    private static final String RATE = "vr_runtime:refresh_rate_hz";
    private static final String TIMEOUT = "vr_runtime:guardian_timeout_ms";
    /**
     * Accepts any value the server gives, with 5000 as the policy's bound.
     */
    private static final MDCGetPolicy SERVER_VALUE = new MDCGetPolicy(MDCGetPolicy.Mode.ANY_SERVER_VALUE_OK, 5000);
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * Until a test changes it, changes are reported but reads keep the value they had.
     */
    private volatile DeviceConfigCallback.ParamChangedResult answer = DeviceConfigCallback.ParamChangedResult.UpdateAtNextStart;
    private final DeviceConfigCallback callback = new DeviceConfigCallback() {
        @Override
        public void onSuccess() {
            events.add("success");
        }

        @Override
        public void onFailure(String message) {
            events.add("failure " + message);
        }

        @Override
        public void onParamChanged(String name) {
            events.add("changed " + name);
        }

        @Override
        public ParamChangedResult onParamChanged(String name, Object newValue, Object oldValue) {
            events.add(name + " " + oldValue + "->" + newValue);
            return answer;
        }
    };
    private ScheduledThreadPoolExecutor clock;

    @After
    public void release() {
        DeviceConfigHolder.releaseInstance();
        if (clock != null) {
            clock.shutdownNow();
        }
    }

    private ConfigStore startService(String version) {
        ConfigStore store = ConfigServiceHost.install(app, version);
        ConfigServiceHost.start(app);
        return store;
    }

    private DeviceConfigClient subscribed() throws Exception {
        DeviceConfigClient client = DeviceConfigHolder.getInstance(app, callback);
        assertTrue(await(() -> events.contains("success")));
        fetchesDone(client);
        return client;
    }

    /** Waits until the fetches the client has queued so far, the full fetch after subscribe among them, have ended. */
    private static void fetchesDone(DeviceConfigClient client) throws Exception {
        // The empty task queues behind the client's pending fetches. get() blocks until it has run
        // and rethrows any failure.
        client.mExecutor.submit(() -> { }).get();
    }

    /** Runs the subscribe executor's next task now, checking it was due in min to max seconds. */
    private void runNextScheduled(long minSeconds, long maxSeconds) {
        // The head of the delay queue is the task due soonest.
        RunnableScheduledFuture<?> next = (RunnableScheduledFuture<?>) clock.getQueue().peek();
        long delay = next.getDelay(TimeUnit.SECONDS);
        // getDelay truncates to whole seconds and time has passed since scheduling, so one second
        // below the minimum is allowed.
        assertTrue(delay + " s", delay >= minSeconds - 1 && delay <= maxSeconds);
        // Removed from the pool first so it runs only once, here on the test thread.
        clock.remove(next);
        next.run();
    }

    @Test
    public void subscribeSendsParamsMapAndSessionInfoThenFetchesEveryConfig() throws Exception {
        ConfigStore store = startService(CURRENT);
        store.setServerValue(RATE, "120");
        DeviceConfigClient client = subscribed();
        ConfigStore.Subscription subscription = store.subscriptions.values().iterator().next();
        // The params map is sent as text: a "v2,1" header, then the needle check config first.
        assertTrue(subscription.paramsMap.startsWith("v2,1\n*mdcc_needle_check\n"));
        assertEquals(app.getPackageName(), subscription.sessionInfo.get("package_name"));
        // getServerLong returns a future; get() waits for the service's answer, 120 and not the
        // default 90.
        assertEquals(120L, client.getServerLong(RATE, SERVER_VALUE).get());
    }

    @Test
    public void subscribeFailuresReachTheCallbackWithTheirMessage() {
        // No service is installed, so the failure names the service package and an UNKNOWN API.
        DeviceConfigHolder.getInstance(app, callback);
        assertTrue(await(() -> events.contains("failure Config service " + DeviceConfigClient.SERVICE_PACKAGE
                + " has no subscribe call for API UNKNOWN")));
        DeviceConfigHolder.releaseInstance();

        startService(CURRENT);
        DeviceConfigClient client = DeviceConfigHolder.getInstanceWithoutAutoSubscribe(app);
        // With the subscribe params cleared, subscribe has no params map to send and fails.
        client.mParamsMap.clearSubscribeParams();
        client.subscribe(callback);
        assertTrue(await(() -> events.contains("failure Cannot read the params map: No params map was sent")));
    }

    @Test
    public void unansweredSubscribeIsRetriedWithBackoffAndDeadServiceResubscribed() {
        ConfigStore store = ConfigServiceHost.install(app, CURRENT);
        SubscribeHandler handler = DeviceConfigHolder.getInstance(app, callback).mSubscribeHandler;
        // Runs the holder's pending main-looper work before the executor is swapped.
        shadowOf(Looper.getMainLooper()).idle();
        // The test runs the subscribe executor's tasks itself, as their time comes.
        handler.mSubscribeExecutor.shutdownNow();
        handler.mSubscribeExecutor = clock = new ScheduledThreadPoolExecutor(1);
        // The check due 30 s after the attempt finds no answer.
        new SubscribeHandler.SubscribeVerifierRunnable(handler,
                new SubscribeHandler.SubscribeCallback(handler, handler.getMainCallback(), 0)).run();
        assertEquals(1, handler.mSubscribeState.getFailedCount());

        ConfigServiceHost.start(app);
        // The retry is due 30 to 40 s after the failed check.
        runNextScheduled(30, 40);
        assertTrue(await(() -> events.contains("success")));
        assertEquals(1, store.subscribeCount);

        // Killing the service makes the client schedule a resubscribe 5 to 15 s out, which raises
        // the count to 2.
        ConfigServiceHost.kill(app);
        runNextScheduled(5, 15);
        assertTrue(await(() -> store.subscribeCount == 2 && handler.hasSuccessfullySubscribed()));
    }

    @Test
    public void changedConfigsAreFetchedAgainAndFrozenValuesUpdateOnlyWhenAskedTo() throws Exception {
        ConfigStore store = startService(CURRENT);
        DeviceConfigClient client = subscribed();
        assertEquals(90L, client.getLong(RATE));

        store.setServerValue(RATE, "120");
        // A forced fetch that finds nothing new tells nobody; each change is heard once.
        app.getContentResolver().query(MobileConfigUris.COMMAND_URI, new String[] {"FORCE_MC_FETCH", RATE}, null, null, null);
        fetchesDone(client);
        assertTrue(events.contains(RATE + " 90->120"));
        // UpdateAtNextStart keeps the read at 90 though the callback heard 120.
        assertEquals(90L, client.getLong(RATE));

        answer = DeviceConfigCallback.ParamChangedResult.UpdateNow;
        // An override is sent as "name:value". The old value is still 90 because 120 was never
        // applied, and UpdateNow makes 144 the read value.
        app.getContentResolver().query(MobileConfigUris.OVERRIDE_PARAMS_URI, new String[] {RATE + ":144"}, null, null, null);
        fetchesDone(client);
        assertTrue(events.contains(RATE + " 90->144"));
        assertEquals(144L, client.getLong(RATE));
        // Two changes (120, then 144) mean two single-argument callbacks.
        assertEquals(2, Collections.frequency(events, "changed " + RATE));
    }

    @Test
    public void deviceReadsGiveTheServiceCurrentValue() throws Exception {
        ConfigStore store = startService(CURRENT);
        DeviceConfigClient client = subscribed();
        assertEquals(90L, client.getLong(RATE));
        store.setServerValue(RATE, "120");
        // A device read asks the service directly, and a later plain read gives 120 as well.
        assertEquals(120L, client.getDeviceLong(RATE));
        assertEquals(120L, client.getLong(RATE));
    }

    @Test
    public void exposuresGoOncePerLoggingIdInOneCallOrOneCallEachByServiceVersion() throws Exception {
        ConfigStore store = ConfigServiceHost.install(app, CURRENT);
        store.setServerValue(RATE, "120");
        store.setServerValue(TIMEOUT, "5000");
        // The store is installed once and reused for both versions, so its values and the
        // exposures it records persist across both runs.
        for (String version : new String[] {CURRENT, "65.0.0.0.1"}) {
            startService(version);
            DeviceConfigClient client = subscribed();
            assertEquals(120L, client.getServerLong(RATE, SERVER_VALUE).get());
            assertEquals(5000L, client.getLong(TIMEOUT));
            client.getLong(RATE);
            // The batch's flush, due 5 s after its first id.
            client.mExposureHandler.mExposureLogger.doWork();
            client.getLong(TIMEOUT);
            client.mExposureHandler.mExposureLogger.doWork();
            DeviceConfigHolder.releaseInstance();
            events.clear();
        }
        List<String> session = Collections.singletonList("sv:" + store.params.get(RATE).loggingId);
        List<String> sessionless = Collections.singletonList("sl:" + store.params.get(TIMEOUT).loggingId);
        List<String> both = new ArrayList<>(session);
        both.addAll(sessionless);
        // At the current version both ids, tagged "sv:" for session-based and "sl:" for
        // sessionless, go in one call. At version 65 each id gets its own call. Reading RATE or
        // TIMEOUT again adds no exposure.
        assertEquals(Arrays.asList(both, session, sessionless), store.exposures);
    }
}
