package com.lorletix.deviceconfigclient;

import android.content.Context;

import com.lorletix.deviceconfigclient.debug.cache.DebugCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * A caller reading params through DeviceConfigHolder: each param given in -Dparams (comma
 * separated "config:param" names) is read with the getter of its type, and its value and source
 * are printed as the client's debug cache sees them.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceConfigExample {
    @Test
    public void readParams() {
        Context context = RuntimeEnvironment.getApplication();
        String params = System.getProperty("params",
                "vr_runtime:refresh_rate_hz,vr_runtime:passthrough_enabled,vr_runtime:render_scale,vr_runtime:home_environment");
        // The client's own background checks read params too; only the asked ones are printed.
        List<String> names = Arrays.asList(params.split(","));
        DeviceConfigHolder.enableDebugCache(new DebugCache() {
            @Override
            public Object putAndReturn(String name, Object value, String source) {
                if (names.contains(name)) {
                    System.out.println(name + " = " + value + " (" + source + ")");
                }
                return value;
            }

            @Override
            public String dumpToString() {
                return "";
            }
        });
        DeviceConfigClient client = DeviceConfigHolder.getInstance(context);
        for (String name : names) {
            switch (client.mParamsMap.getParamType(name)) {
                case BOOLEAN:
                    client.getBoolean(name);
                    break;
                case LONG:
                    client.getLong(name);
                    break;
                case DOUBLE:
                    client.getDouble(name);
                    break;
                case STRING:
                    client.getString(name);
                    break;
                default:
                    System.out.println(name + " is not in the params map");
            }
        }
        DeviceConfigHolder.releaseInstance();
    }
}
