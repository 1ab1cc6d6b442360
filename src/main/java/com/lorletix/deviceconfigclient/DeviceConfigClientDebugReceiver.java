/*
 * Receives debug broadcasts and routes each recognised action to one handler that reads intent
 * extras and calls a single method on the client's debug helper. doReceive looks up the shared
 * client from DeviceConfigHolder on every broadcast and stores it and its debug helper in fields.
 * The handlers and logMessageForMaui read those fields, so the fields must be set before any
 * handler runs. Unknown actions are only logged. Cache export runs only when isDebugEnvironment is
 * true, and access-log export returns early on user builds.
 */
package com.lorletix.deviceconfigclient;

import app.broadcast.actions.Logger;
import app.broadcast.actions.IntentGuard;
import app.broadcast.actions.ScopedIntentGuard;

import android.content.Context;
import android.content.Intent;

import com.lorletix.deviceconfigclient.shared.Constants;
import com.lorletix.deviceconfigclient.shared.logging.DeviceConfigTelemetryLogger;

/**
 * A helper class to receive intents and perform debugging operations like exporting & printing
 * history queries.
 */
public class DeviceConfigClientDebugReceiver extends ScopedIntentGuard {

  public static final String DC_CLIENT_HISTORY = "oculus.intent.action.DC_CLIENT_HISTORY";
  public static final String DC_EXPORT_CLIENT_CACHE = "oculus.intent.action.DC_EXPORT_CLIENT_CACHE";
  public static final String DC_CLIENT_TROUBLESHOOT =
      "oculus.intent.action.DC_CLIENT_TROUBLESHOOT";
  public static final String DC_EXPORT_CLIENT_ACCESS_LOG =
      "oculus.intent.action.DC_EXPORT_CLIENT_ACCESS_LOG";
  public static final String DC_CLIENT_PREDICT = "oculus.intent.action.DC_CLIENT_PREDICT";
  public static final String CLIENT_ACCESS_LOG_FILE_NAME =
      "device_config_client_access_log.json";

  public static final String TAG = "DeviceConfigClientDebugReceiver";
  public static final String INTENT_EXTRA_EXPORT_TO_FILE = "export";
  public static final String INTENT_EXTRA_PARAM_NAME = "config_param";
  public static final String INTENT_EXTRA_FILE_NAME = "file_name";

  /**
   * Null until the first broadcast with a non-null action reaches doReceive; after that it is
   * refreshed on each such broadcast.
   */
  public DeviceConfigClient mDeviceConfigClient = null;
  public DeviceConfigClientDebugHelper mDebugHelper = null;

  @Override
  public void doReceive(Context context, Intent intent, IntentGuard guard) {
    String action = intent.getAction();
    if (action == null) {
      Logger.logWarning(TAG, "Received null action");
      return;
    }
    // Resolved after the null-action check, so a broadcast without an action leaves both fields as
    // they were.
    mDeviceConfigClient = DeviceConfigHolder.getInstance(context);
    mDebugHelper = mDeviceConfigClient.getDebugHelper();

    switch (action) {
      case DC_CLIENT_HISTORY:
        handleReceiveHistory(context, intent);
        return;

      case DC_EXPORT_CLIENT_CACHE:
        handleReceiveExport(context, intent);
        return;

      case DC_CLIENT_TROUBLESHOOT:
        handleReceiveTroubleshoot(context, intent);
        return;

      case DC_CLIENT_PREDICT:
        handleReceivePredict(context, intent);
        return;

      case DC_EXPORT_CLIENT_ACCESS_LOG:
        handleReceiveExportAccessLogs(context, intent);
        return;

      default:
        Logger.logDebug(TAG, "Unknown action: %s", action);
    }
  }

  private void handleReceiveHistory(Context context, Intent intent) {
    logMessageForMaui(
        "##Maui##: %s: Received %s intent broadcast.",
        DeviceConfigClientUtil.getProcessName(), DC_CLIENT_HISTORY);

    // Defaults to false when the extra is absent; the file name may be null and is passed to the
    // helper unchanged.
    boolean debugOnlyExport = intent.getBooleanExtra(INTENT_EXTRA_EXPORT_TO_FILE, false);
    String debugOnlyFileName = intent.getStringExtra(INTENT_EXTRA_FILE_NAME);

    if (mDebugHelper != null) {
      mDebugHelper.debugOnlyPrintHistory(debugOnlyExport, debugOnlyFileName);
    }
  }

  private void handleReceiveExport(Context context, Intent intent) {
    logMessageForMaui(
        "##Maui##: %s: Received %s intent broadcast.",
        DeviceConfigClientUtil.getProcessName(), DC_EXPORT_CLIENT_CACHE);

    String debugOnlyFileName = intent.getStringExtra(INTENT_EXTRA_FILE_NAME);
    // Unlike the other handlers, this one fetches the client again instead of using mDebugHelper.
    // It exports only when isDebugEnvironment is true, not just when a helper exists.
    DeviceConfigClient deviceConfig = DeviceConfigHolder.getInstance(context);

    if (deviceConfig.isDebugEnvironment()) {
      DeviceConfigClientDebugHelper debugHelper = deviceConfig.getDebugHelper();
      debugHelper.debugOnlyExportAllCachedParams(debugOnlyFileName);
    }
  }

  private void handleReceiveExportAccessLogs(Context context, Intent intent) {
    // Returning before the telemetry call means user builds neither log tool usage nor write the
    // file.
    if (StaticUtilWrapper.isUserBuild()) {
      return;
    }

    DeviceConfigTelemetryLogger.logDebuggingToolUsage(
        context,
        Constants.DebugToolSource.COMMAND_LINE,
        Constants.DebugCommand.CLIENT_ACCESS_LOG,
        /*details=*/ null);

    String debugOnlyFileName = intent.getStringExtra(INTENT_EXTRA_FILE_NAME);
    // For example, a broadcast without a file_name extra writes to
    // device_config_client_access_log.json instead of passing null on.
    if (debugOnlyFileName == null) {
      debugOnlyFileName = CLIENT_ACCESS_LOG_FILE_NAME;
    }

    if (mDebugHelper != null) {
      // The queried-params JSON comes straight from the helper's mMemoryState and is written out
      // with null as the third writeToFile argument.
      String accessLogs =
          mDebugHelper.mMemoryState.debugOnlyGetAllQueriedParamsJsonString();
      mDebugHelper.writeToFile(accessLogs, debugOnlyFileName, null);
    }
  }

  private void handleReceiveTroubleshoot(Context context, Intent intent) {
    logMessageForMaui(
        "##Maui##: %s: Received %s intent broadcast.",
        DeviceConfigClientUtil.getProcessName(), DC_CLIENT_TROUBLESHOOT);

    String paramName = intent.getStringExtra(INTENT_EXTRA_PARAM_NAME);
    // Troubleshooting is impossible without a config_param extra, so a missing one is logged and
    // no helper call is made.
    if (paramName == null) {
      logMessageForMaui("##Maui##: %s: Param name is null. Exit.", DeviceConfigClientUtil.getProcessName());
      return;
    }

    if (mDebugHelper != null) {
      mDebugHelper.debugOnlyPrintTroubleshootingInfo(paramName);
    }
  }

  private void handleReceivePredict(Context context, Intent intent) {
    logMessageForMaui(
        "##Maui##: %s: Received %s intent broadcast.",
        DeviceConfigClientUtil.getProcessName(), DC_CLIENT_PREDICT);

    String paramName = intent.getStringExtra(INTENT_EXTRA_PARAM_NAME);
    // Same guard as troubleshooting: the helper is only asked to predict a value when a parameter
    // name was supplied.
    if (paramName == null) {
      logMessageForMaui("##Maui##: %s: Param name is null. Exit.", DeviceConfigClientUtil.getProcessName());
      return;
    }

    if (mDebugHelper != null) {
      mDebugHelper.debugOnlyPrintPredictedValue(paramName);
    }
  }

  /**
   * Output appears only when doReceive has stored a client and that client reports a debug
   * environment. Otherwise every "Received" and "Param name is null" message is silently dropped.
   */
  private void logMessageForMaui(String format, Object... args) {
    if (mDeviceConfigClient != null && mDeviceConfigClient.isDebugEnvironment()) {
      Logger.logDebug(TAG, format, args);
    }
  }
}
