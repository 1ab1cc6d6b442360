package com.lorletix.deviceconfigservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.os.Looper;

import app.broadcast.actions.BackgroundExecutor;
import app.broadcast.actions.MobileConfigUris;

import com.lorletix.deviceconfigclient.DeviceConfigClient;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * The device's part (done by the host) for the config service stand-in: installs its package at
 * a version and registers its binder for the client's bindService, as Android would; tells the
 * client's bindings that the service died; runs the main looper while waiting for the client.
 */
public final class ConfigServiceHost {
    public static final ComponentName COMPONENT =
            new ComponentName(DeviceConfigClient.SERVICE_PACKAGE, BackgroundExecutor.SERVICE_CLASS_NAME);

    private ConfigServiceHost() {
    }

    /**
     * Installs the service package at versionName, registers its provider at its authority unless
     * an earlier install did (an update keeps the provider's data) and returns the store it holds.
     */
    public static ConfigStore install(Application application, String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = DeviceConfigClient.SERVICE_PACKAGE;
        info.versionName = versionName;
        shadowOf(application.getPackageManager()).installPackage(info);
        try (ContentProviderClient client =
                application.getContentResolver().acquireContentProviderClient(MobileConfigUris.AUTHORITY)) {
            if (client == null) {
                Robolectric.setupContentProvider(DeviceConfigProvider.class, MobileConfigUris.AUTHORITY);
            }
        }
        return DeviceConfigProvider.storeOf(application);
    }

    /** Hands the service's binder to the client's later bindService calls. */
    public static void start(Application application) {
        DeviceConfigService service = Robolectric.setupService(DeviceConfigService.class);
        shadowOf(application).setComponentNameAndServiceForBindService(COMPONENT, service.onBind(new Intent()));
    }

    /** The service's process died: each bound client is told, as Android does. */
    public static void kill(Application application) {
        for (ServiceConnection connection : new ArrayList<>(shadowOf(application).getBoundServiceConnections())) {
            connection.onServiceDisconnected(COMPONENT);
        }
    }

    /** Runs the main looper until the condition holds; false if it still fails after 5 s. */
    public static boolean await(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}
