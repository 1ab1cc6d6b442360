package com.lorletix.deviceconfigclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lorletix.deviceconfigclient.debug.cache.DebugCache;
import com.lorletix.deviceconfigservice.ConfigServiceHost;
import com.lorletix.deviceconfigservice.ConfigStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

/**
 * A caller subscribing through DeviceConfigHolder to the config service (the stand-in, bound
 * the way Android would) and reading params: each param given in -Dparams (comma separated
 * "config:param" names) is read with the getter of its type, and its value and source are
 * printed as the client's debug cache sees them. Then the service gets -Dvalue for the first
 * param, and the callback and the param's new value are printed. Last, one debug command
 * (-Dcommand) is sent to the debug receiver and the debug helper's output is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceConfigExample {
    @Test
    public void readParams() {
        Application context = RuntimeEnvironment.getApplication();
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
        ConfigStore service = ConfigServiceHost.install(context, "78.0.0.0.1");
        ConfigServiceHost.start(context);
        boolean[] changed = {false};
        DeviceConfigClient client = DeviceConfigHolder.getInstance(context, new DeviceConfigCallback() {
            @Override
            public void onSuccess() {
                System.out.println("subscribed");
            }

            @Override
            public void onFailure(String message) {
                System.out.println("subscribe failed: " + message);
            }

            @Override
            public ParamChangedResult onParamChanged(String name, Object newValue, Object oldValue) {
                System.out.println("changed " + name + ": " + oldValue + " -> " + newValue);
                changed[0] = true;
                return ParamChangedResult.UpdateNow;
            }
        });
        ConfigServiceHost.await(client.mSubscribeHandler::hasSuccessfullySubscribed);
        names.forEach(name -> read(client, name));
        service.setServerValue(names.get(0), System.getProperty("value", "120"));
        if (!ConfigServiceHost.await(() -> changed[0])) {
            System.out.println("no change of " + names.get(0));
        }
        read(client, names.get(0));
        // The shell's part: one debug command (-Dcommand, e.g. DC_CLIENT_TROUBLESHOOT) as a broadcast
        // to the manifest receiver, about the first param; what the debug helper logged is printed.
        Intent command = new Intent("oculus.intent.action." + System.getProperty("command", "DC_CLIENT_HISTORY"));
        context.sendBroadcast(command.putExtra("config_param", names.get(0)));
        shadowOf(Looper.getMainLooper()).idle();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(DeviceConfigClientDebugHelper.TAG)) {
            System.out.println(item.msg);
        }
        DeviceConfigHolder.releaseInstance();
    }

    private static void read(DeviceConfigClient client, String name) {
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
}
