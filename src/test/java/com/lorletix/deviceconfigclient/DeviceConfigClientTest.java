/*
 * Tests DeviceConfigClient through DeviceConfigHolder, which keeps one shared client until
 * releaseInstance. The params map is built from the base map, optional OTA additions and a config
 * blocklist. Values are served from memory and start at their defaults. fetched() pushes values in
 * the way a service fetch does, which updates memory state, notifies callbacks and completes
 * pending server futures. Values can be saved to a disk cache, and the next client reads them back
 * with the source CACHED. The @After hook releases the holder and clears the blocklist, because
 * both are static.
 */
package com.lorletix.deviceconfigclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.facebook.mobileconfig.factory.MobileConfigValueSource;
import com.lorletix.deviceconfigclient.debug.cache.DebugCache;
import com.lorletix.deviceconfigclient.ota.IDeviceConfigOtaHelper;
import com.lorletix.deviceconfigclient.shared.StorageInternalRepresentation;
import com.lorletix.deviceconfigclient.shared.StorageParam;
import com.lorletix.deviceconfigclient.shared.ValuePropagationMechanism;

import app.broadcast.actions.BackgroundExecutor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceConfigClientTest {
    /**
     * A long param whose default, as these tests read it, is 90.
     */
    private static final String RATE = "vr_runtime:refresh_rate_hz";
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void release() {
        DeviceConfigHolder.releaseInstance();
        DeviceConfigHolder.setConfigBlocklist(context, null);
    }

    /**
     * True when any line under the DeviceConfigClientEvent tag contains the text.
     */
    private static boolean eventLogged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DeviceConfigClientEvent")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Applies a value the way a fetch from the service does. */
    static void fetched(DeviceConfigClient client, String name, Object value) {
        // The updater is found through the param's declared type, so value must have that type,
        // for example Long for RATE.
        ConfigMemoryState.TypedValues typed = client.mMemoryState.getTypedValues(client.mParamsMap.getEntry(name).type);
        // Passing the client's consumer makes the update reach callbacks and waiting futures as a
        // real fetch would; the id is "id-" plus the value.
        typed.mUpdater.update(MemoryStateValueUpdater.UpdateFlow.FETCH, name, value, "id-" + value, 5L,
                MobileConfigValueSource.SERVER, client.mUpdatedValueConsumers.mConsumer);
    }

    @Test
    public void holderKeepsOneClientWithItsDebugCacheUntilReleased() {
        // Before the first getInstance, the dump returns this fixed message.
        assertEquals("DeviceConfigClient not yet initialized", DeviceConfigHolder.getDebugCacheDumpString());
        List<String> seen = Collections.synchronizedList(new ArrayList<>());
        // The debug cache sees each read as name=value@source; the dump only reports whether RATE
        // was read as its default.
        DeviceConfigHolder.enableDebugCache(new DebugCache() {
            @Override
            public Object putAndReturn(String name, Object value, String source) {
                seen.add(name + "=" + value + "@" + source);
                return value;
            }

            @Override
            public String dumpToString() {
                return "seen " + seen.contains(RATE + "=90@DEFAULT_VALUE");
            }
        });
        DeviceConfigClient client = DeviceConfigHolder.getInstance(context);
        assertSame(client, DeviceConfigHolder.getInstance(context));
        assertEquals(90L, client.getLong(RATE));
        // Reading RATE went through the debug cache with source DEFAULT_VALUE.
        assertEquals("seen true", DeviceConfigHolder.getDebugCacheDumpString());

        DeviceConfigHolder.releaseInstance();
        DeviceConfigClient next = DeviceConfigHolder.getInstanceWithoutAutoSubscribe(context);
        assertNotSame(client, next);
        // The new client was made without enabling a debug cache, so the dump is empty.
        assertEquals("", DeviceConfigHolder.getDebugCacheDumpString());
    }

    @Test
    public void paramsMapTakesOtaAdditionsAndDefaultsAndDropsBlocklistedConfigs() {
        // The blocklist matches whole config names: oculus_shared_deviceconfig is dropped, but the
        // _sessionless config stays.
        DeviceConfigHolder.setConfigBlocklist(context, Collections.singleton("oculus_shared_deviceconfig"));
        // The added map's version 2 joins the base version 1 as "1:2", and its one param reads
        // back as 42.
        DeviceConfigHolder.setOtaHelper(context, new OtaWith("v2,2\n*vr_runtime_ota\nboost_level,,28\n?42\nEND\n"));
        DeviceConfigClient client = DeviceConfigHolder.getInstanceWithoutAutoSubscribe(context);
        assertEquals("1:2", client.mParamsMap.getCurrentVersion());
        assertEquals(42L, client.getLong("vr_runtime_ota:boost_level"));
        assertEquals(1.0, client.getDouble("vr_runtime:render_scale"), 0);
        assertEquals("some string 1", client.getString("mdcc_needle_check:string_1"));
        assertFalse(client.mParamsMap.hasParamName("oculus_shared_deviceconfig:change_safety_test_event_log_rate_v2"));
        assertTrue(client.mParamsMap.hasParamName("oculus_shared_deviceconfig_sessionless:should_log_change_safety_test_event_v2"));
    }

    @Test
    public void brokenParamsMapGivesEmptyMapAndBrokenAdditionsFallBackToBase() {
        // An executor whose base map content the loader cannot use.
        BackgroundExecutor broken = new BackgroundExecutor("none", context) {
            @Override
            public String getParamsMapContent(String assetDirPrefix, boolean primary) {
                return "v2,3\n*cfg\nflag,,4\n";
            }
        };
        // With an unusable base, the loader gives an empty map of unknown version and logs
        // INTERNAL_ERROR instead of throwing.
        ParamsMap empty = ParamsMapLoader.loadParamsMap(context, broken, new OtaWith(""), null);
        assertEquals(ParamsMapLoader.UNKNOWN_PARAMS_MAP_VERSION, empty.getCurrentVersion());
        assertTrue(empty.isEmpty());
        assertTrue(eventLogged("INTERNAL_ERROR"));

        // The base map loads as version "1", but the added map is rejected, so only the base
        // params remain.
        ParamsMap baseOnly = ParamsMapLoader.loadParamsMap(context, new MrMobileConfigClient("none", context),
                new OtaWith("v2,2\n*extra\nflag,,4\n"), null);
        assertEquals("1", baseOnly.getCurrentVersion());
        assertTrue(baseOnly.hasParamName(RATE));
        assertFalse(baseOnly.isAddedParamsMapEmptyOrValid());
    }

    @Test
    public void readsGiveDefaultsFreezeReturnedValuesAndTellCallbacksOldAndNew() {
        List<Object[]> changes = new ArrayList<>();
        // A one-element array so that the anonymous callback reads an answer that the test changes
        // later.
        DeviceConfigCallback.ParamChangedResult[] answer = {DeviceConfigCallback.ParamChangedResult.UpdateAtNextStart};
        DeviceConfigClient client = DeviceConfigHolder.getInstance(context, new DeviceConfigCallback() {
            @Override
            public ParamChangedResult onParamChanged(String name, Object newValue, Object oldValue) {
                changes.add(new Object[] {name, newValue, oldValue});
                return answer[0];
            }
        });
        // An unknown name gives the type's zero value and logs UNKNOWN_PARAM.
        assertEquals(0L, client.getLong("vr_runtime:no_such_param"));
        assertTrue(eventLogged("UNKNOWN_PARAM"));
        // Reading a long param as a string gives "" and logs INCORRECT_TYPE_PARAM.
        assertEquals("", client.getString(RATE));
        assertTrue(eventLogged("INCORRECT_TYPE_PARAM"));

        assertEquals(90L, client.getLong(RATE));
        assertTrue(eventLogged("GET_NEW_VALUE"));
        fetched(client, RATE, 120L);
        // Once 90 has been returned, it stays frozen while the callback answers UpdateAtNextStart;
        // 120 is kept only for serialization.
        assertEquals(90L, client.getLong(RATE));
        assertEquals("120", client.mMemoryState.debugOnlyGetValueToReturnAndValueForSerializationString(RATE).second);
        assertEquals(1, changes.size());
        assertEquals(120L, changes.get(0)[1]);
        // The callback got the name, the new value 120 and the old value 90.
        assertEquals(90L, changes.get(0)[2]);

        answer[0] = DeviceConfigCallback.ParamChangedResult.UpdateNow;
        fetched(client, RATE, 144L);
        // With UpdateNow, the fetched 144 is returned at once.
        assertEquals(144L, client.getLong(RATE));
    }

    @Test
    public void serverReadsCompleteFromMemoryOnLaterUpdateOrTimeOutToDefault() {
        DeviceConfigClient client = DeviceConfigHolder.getInstanceWithoutAutoSubscribe(context);
        // Only a server value satisfies this policy; the second argument is the wait before the
        // default is used.
        MDCGetPolicy serverOnly = new MDCGetPolicy(MDCGetPolicy.Mode.ANY_SERVER_VALUE_OK, 10000);

        fetched(client, RATE, 72L);
        MDCFuture fromMemory = client.getServerLong(RATE, serverOnly);
        // A value that was already fetched completes the future immediately.
        assertTrue(fromMemory.isDone());
        assertEquals(72L, fromMemory.get());

        assertTrue(client.getBoolean("vr_runtime:passthrough_enabled"));
        // A default does not count as a server value, so this future stays pending.
        assertFalse(client.getServerBoolean("vr_runtime:passthrough_enabled", serverOnly).isDone());
        MDCGetPolicy anyValue = new MDCGetPolicy(MDCGetPolicy.Mode.ANY_VALUE_OK, null);
        // ANY_VALUE_OK with a null wait accepts the default straight away.
        assertEquals(true, client.getServerBoolean("vr_runtime:passthrough_enabled", anyValue).get());

        MDCFuture later = client.getServerDouble("vr_runtime:render_scale", serverOnly);
        assertFalse(later.isDone());
        fetched(client, "vr_runtime:render_scale", 1.5);
        // The pending future completes when the later fetch arrives.
        assertEquals(1.5, later.get());

        MDCGetPolicy shortWait = new MDCGetPolicy(MDCGetPolicy.Mode.ANY_SERVER_VALUE_OK, 50);
        // No fetch arrives, so after the short wait the future gives the default "default".
        assertEquals("default", client.getServerString("vr_runtime:home_environment", shortWait).get());
    }

    @Test
    public void diskCacheIsReadBackAtNextStartAsCached() {
        StorageInternalRepresentation cache = new StorageInternalRepresentation();
        // Version "1" matches the base map, so the cache is accepted.
        cache.ParamsMapVersion = "1";
        cache.Params.add(new StorageParam(RATE, "72", "id-72", 5L, MobileConfigValueSource.SERVER,
                ValuePropagationMechanism.FETCH));
        // A param that is not in the map; loading drops it and logs PARAMS_REMOVED_FROM_CACHE.
        cache.Params.add(new StorageParam("gone:param", "1", null, 5L, MobileConfigValueSource.SERVER,
                ValuePropagationMechanism.FETCH));
        ConfigStorageCacheV2.writeRepresentationToStorageCache(context, cache, 1);

        DeviceConfigClient client = DeviceConfigHolder.getInstanceWithoutAutoSubscribe(context);
        assertTrue(eventLogged("PARAMS_REMOVED_FROM_CACHE"));
        assertEquals(72L, client.getLong(RATE));
        // A value read back from the cache has source CACHED, not SERVER.
        assertTrue(client.mMemoryState.debugOnlyGetFullMemorySnapshot(RATE).contains("Source: CACHED"));

        fetched(client, "vr_runtime:passthrough_enabled", false);
        assertEquals(1.0, client.getDouble("vr_runtime:render_scale"), 0);
        // save writes the memory state to disk before the holder is released.
        client.mMemoryState.save();
        DeviceConfigHolder.releaseInstance();

        DeviceConfigClient next = DeviceConfigHolder.getInstanceWithoutAutoSubscribe(context);
        assertFalse(next.getBoolean("vr_runtime:passthrough_enabled"));
        assertTrue(next.mMemoryState.debugOnlyGetFullMemorySnapshot("vr_runtime:passthrough_enabled")
                .contains("Source: CACHED"));
        // render_scale was only read at its default, so the next client has no snapshot for it.
        assertNull(next.mMemoryState.debugOnlyGetFullMemorySnapshot("vr_runtime:render_scale"));
    }

    @Test
    public void aSubscribeAfterResetTellsItsNewCallback() {
        List<String> told = new ArrayList<>();
        SubscribeState state = new SubscribeState();
        for (String name : new String[] {"first", "second"}) {
            // reset before each subscribe, so getMainCallback forwards to the newest callback; the
            // list shows both were told, in order.
            state.reset();
            state.setSubscribeCalled(new DeviceConfigCallback() {
                @Override
                public void onSuccess() {
                    told.add(name);
                }
            });
            state.getMainCallback().onSuccess();
        }
        assertEquals(Arrays.asList("first", "second"), told);
    }

    /** An OTA helper handing out the given added map. */
    private static final class OtaWith implements IDeviceConfigOtaHelper {
        private final String mAdded;

        OtaWith(String added) {
            mAdded = added;
        }

        @Override
        public boolean isNoop() {
            return mAdded.isEmpty();
        }

        @Override
        public String getAddedParamsMapContent(Context context) {
            return mAdded;
        }

        @Override
        public int getOtaVersion(Context context) {
            return 0;
        }
    }
}
