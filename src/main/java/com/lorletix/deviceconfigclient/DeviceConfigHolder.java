package com.lorletix.deviceconfigclient;

import app.broadcast.actions.Logger;

import android.content.Context;

import com.lorletix.deviceconfigclient.debug.cache.DebugCache;
import com.lorletix.deviceconfigclient.ota.DeviceConfigNoopOtaHelper;
import com.lorletix.deviceconfigclient.ota.IDeviceConfigOtaHelper;
import com.lorletix.deviceconfigclient.shared.logging.DeviceConfigTelemetryLogger;

import java.util.Set;

/**
 * Process-wide holder for a single DeviceConfigClient. The OTA helper, blocklist and debug cache
 * kept here are read when the client is created, so set them before the first getInstance* call.
 */
public final class DeviceConfigHolder {

  public static final String TAG = "DeviceConfigHolder";

  public static DeviceConfigClient sDeviceConfigClient;

  public static DebugCache sDebugCache;

  public static IDeviceConfigOtaHelper sOtaHelper = DeviceConfigNoopOtaHelper.INSTANCE;

  public static Set<String> sConfigBlocklist;

  /**
   * Enable the debug cache, also on an already created client.
   */
  public static synchronized void enableDebugCache(DebugCache debugCache) {
    // Don't enable if one is already present
    if (sDebugCache != null) {
      Logger.log(TAG, "Debug cache already enabled");
      return;
    }

    // Stored even when no client exists yet, so a client created later also gets the cache in the
    // getInstance* methods.
    sDebugCache = debugCache;

    if (sDeviceConfigClient != null) {
      sDeviceConfigClient.setDebugCache(debugCache);
    }
  }

  /**
   * Returns the client's debug cache dump, or a notice when no client exists yet.
   */
  public static synchronized String getDebugCacheDumpString() {
    if (sDeviceConfigClient == null) {
      return "DeviceConfigClient not yet initialized";
    }

    return sDeviceConfigClient.getDebugCacheDumpString();
  }

  public static synchronized DeviceConfigClient getInstance(
      Context context, DeviceConfigCallback subscription) {
    return getInstanceWithCustomSubscribe(context, subscription);
  }

  public static synchronized DeviceConfigClient getInstance(Context context) {
    return getInstanceWithDefaultSubscribe(context);
  }

  /**
   * Returns the client without subscribing it.
   */
  public static synchronized DeviceConfigClient getInstanceWithoutAutoSubscribe(Context context) {
    // Only the first call constructs a client. Later calls return it unchanged, whatever context
    // they pass.
    DeviceConfigClient client = sDeviceConfigClient;
    if (client != null) {
      return client;
    }
    // sOtaHelper and sConfigBlocklist are read at this point. Later setters only log that a client
    // already exists.
    sDeviceConfigClient =
            StaticUtilWrapper.getNewDeviceConfigClient(context, sOtaHelper, sConfigBlocklist,
            () -> new DeviceConfigClient(context, sOtaHelper, sConfigBlocklist));
    if (sDebugCache != null) {
      sDeviceConfigClient.setDebugCache(sDebugCache);
    }
    return sDeviceConfigClient;
  }

  public static synchronized DeviceConfigClient getInstanceWithCustomSubscribe(
          Context context, DeviceConfigCallback subscription) {
    // Unlike the default variant, this subscribes on every call, including when the client already
    // exists. Each call therefore registers its callback.
    DeviceConfigClient client = sDeviceConfigClient;
    if (client == null) {
      client = StaticUtilWrapper.getNewDeviceConfigClient(context, sOtaHelper, sConfigBlocklist,
              () -> new DeviceConfigClient(context, sOtaHelper, sConfigBlocklist));
      sDeviceConfigClient = client;
      if (sDebugCache != null) {
        sDeviceConfigClient.setDebugCache(sDebugCache);
      }
    }

    // Make sure to set up the subscription.
    client.subscribe(subscription);

    return sDeviceConfigClient;
  }

  public static synchronized DeviceConfigClient getInstanceWithDefaultSubscribe(Context context) {
    DeviceConfigClient client = sDeviceConfigClient;
    if (client == null) {
      client = StaticUtilWrapper.getNewDeviceConfigClient(context, sOtaHelper, sConfigBlocklist,
              () -> new DeviceConfigClient(context, sOtaHelper, sConfigBlocklist));
      sDeviceConfigClient = client;
      if (sDebugCache != null) {
        sDeviceConfigClient.setDebugCache(sDebugCache);
      }
      // The default subscribe runs only when this call created the client. A client first made by
      // getInstanceWithoutAutoSubscribe stays unsubscribed here.
      client.subscribe();
    }
    return sDeviceConfigClient;
  }

  /**
   * Sets the OTA helper. Logs an internal error when the client was already created
   * with a different kind of helper (noop vs. impl).
   */
  public static synchronized void setOtaHelper(
      Context context, IDeviceConfigOtaHelper otaHelper) {
    // Only a switch between noop and impl is reported. The new helper is stored in every case.
    if (sDeviceConfigClient != null) {
      if (otaHelper.isNoop() && !sOtaHelper.isNoop()) {
        DeviceConfigTelemetryLogger.logInternalError(
            context,
            "Trying to change otaHelper to noop after DeviceConfigClient was initialized with impl OTA");
      } else if (!otaHelper.isNoop() && sOtaHelper.isNoop()) {
        DeviceConfigTelemetryLogger.logInternalError(
            context,
            "Trying to change otaHelper to impl after DeviceConfigClient was initialized with noop OTA");
      }
    }
    sOtaHelper = otaHelper;
  }

  public static synchronized void releaseInstance() {
    // Don't clear if no instance is present
    if (sDeviceConfigClient == null) {
      Logger.log(TAG, "No instance acquired or already released");
      return;
    }

    // After shutdown the OTA helper and debug cache go back to their initial state, but the
    // blocklist is kept for the next client.
    sDeviceConfigClient.shutdown();
    sDeviceConfigClient = null;
    sOtaHelper = DeviceConfigNoopOtaHelper.INSTANCE;
    sDebugCache = null;
  }

  /**
   * Update the blocked config set. Logs when the client has already been initialized.
   *
   * @param context The application context
   * @param newConfigBlockSet the new blocked config set to activate.
   */
  public static synchronized void setConfigBlocklist(
      Context context, Set<String> newConfigBlockSet) {
    if (sDeviceConfigClient != null) {
      // Changing the blocklist after initialization is reported as an internal error.
      DeviceConfigTelemetryLogger.logInternalError(
          context,
          new UnsupportedOperationException(
              "Trying to change configBlocklist after DeviceConfigClient was initialized."));
    }
    // Stored even when the error was logged, so the next client created reads this set.
    sConfigBlocklist = newConfigBlockSet;
  }
}
