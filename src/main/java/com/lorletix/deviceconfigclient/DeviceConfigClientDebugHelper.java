/*
 * Debug-only tooling for a device config client. It reads the in-memory config state to export,
 * log or predict param values, and it talks to a mobileconfig content provider through three URIs
 * to send commands, push overrides and fetch every param. Each provider call follows one pattern:
 * acquire an unstable client, query with any arguments packed into the projection, read the
 * cursor, then close the cursor and release the client in finally blocks. Output goes either to a
 * file under the app's files directory through writeToFile, or to the log through
 * logMessageForMaui, with logLongMessageForMaui splitting long text into chunks. Provider values
 * arrive as strings and are converted by per-type parse helpers that turn the empty-value marker
 * into null.
 */
package com.lorletix.deviceconfigclient;

import app.broadcast.actions.ObjectUtils;
import app.broadcast.actions.MobileConfigCommand;
import app.broadcast.actions.ValueWithSource;
import app.broadcast.actions.ParamType;
import app.broadcast.actions.ParamColumn;
import app.broadcast.actions.OverrideColumn;
import app.broadcast.actions.CommandResultColumn;
import app.broadcast.actions.Logger;
import app.broadcast.actions.MobileConfigUris;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Pair;

import com.facebook.mobileconfig.factory.MobileConfigValueSource;
import com.lorletix.deviceconfigclient.shared.Constants;
import com.lorletix.deviceconfigclient.shared.logging.DeviceConfigTelemetryLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * A class containing methods used for debugging. These should be only used for debug purposes.
 */
public class DeviceConfigClientDebugHelper {
    /**
     * Tag passed to every Logger call in this class, including the formatted ones made through
     * logMessageForMaui.
     */
    public static final String TAG = "DeviceConfigClientDebugHelper";

    /**
     * Joins a param name to its value, both in the history lines and in the override arguments
     * sent to the provider.
     */
    public static final String CONFIG_PARAM_INNER_SEPARATOR = ":";

    /**
     * Subdirectory of Context.getFilesDir() that writeToFile creates when needed and writes every
     * export into.
     */
    public static final String DEVICE_CONFIG_DEBUG_DIRECTORY = "device_config_debug";
    public static final String DUMP_FILE_NAME = "device_config_debug_values.txt";

    /**
     * Version string written at the beginning of exported history files.
     */
    public static final String DUMP_FILE_VERSION_1 = "dc_dump:v1";

    // Maximum length of a single logged message
    public static final int MAX_MESSAGE_LENGTH = 3900;

    /**
     * Placed in sourceStr when the provider's cursor has too few columns to include the
     * value-source column; it is later mapped to MobileConfigValueSource.UNKNOWN.
     */
    public static final String NOT_AVAILABLE = "N/A";

    /**
     * Supplies the content resolver for provider queries, the files directory for exports, and the
     * context passed to telemetry logging.
     */
    public final Context mContext;
    /**
     * Source of the cached values, the query history and the per-param snapshots that the export
     * and print methods read. The provider methods do not touch it.
     */
    public final ConfigMemoryState mMemoryState;

    // Marker value standing for an empty config value
    public static final String EMPTY_CONFIG_PARAM = "__DEVICE_CONFIG_EMPTY_VALUE__";

    /**
     * Stores both collaborators as given, with no null checks, so every method assumes they are
     * non-null.
     */
    public DeviceConfigClientDebugHelper(Context context, ConfigMemoryState memoryState) {
        mContext = context;
        mMemoryState = memoryState;
    }

    /**
     * Exports all cached params as JSON to a file in the device_config_debug folder
     * of the app's files directory.
     *
     * @param fileName Name of file to write to, relative to the device_config_debug folder.
     * Defaults to DUMP_FILE_NAME when null.
     */
    public void debugOnlyExportAllCachedParams(String fileName) {
        // A null name falls back to DUMP_FILE_NAME. This export and debugOnlyPrintHistory share
        // that default, so each one overwrites the file the other wrote.
        if (fileName == null) {
            fileName = DUMP_FILE_NAME;
        }

        Map<?, ?> values = mMemoryState.debugOnlyGetValues();
        // org.json builds the object from the map's entries. Unlike the history export, no version
        // header is passed to writeToFile.
        JSONObject json = new JSONObject(values);
        String text = json.toString();
        writeToFile(text, fileName, null);
    }

    /**
     * Returns all queried params as a JSON string.
     */
    public String debugOnlyGetClientAccessLog() {
        return mMemoryState.debugOnlyGetAllQueriedParamsJsonString();
    }

    /**
     * Sends a debug command for the given param to the mobileconfig content provider.
     *
     * @param command Command to execute
     * @param paramName Name of param to look up
     * @return the command result, or null if there is none
     */
    public String debugOnlyHandleCommand(MobileConfigCommand command, Constants.DebugToolSource source, String paramName) {
        // Only FORCE_MC_FETCH is recorded in telemetry; the source argument has no other use in
        // this method.
        if (command == MobileConfigCommand.FORCE_MC_FETCH) {
            DeviceConfigTelemetryLogger.logDebuggingToolUsage(mContext, source, Constants.DebugCommand.FORCE_MC_FETCH, null);
        }

        ContentResolver resolver = mContext.getContentResolver();
        String result = null;
        ContentProviderClient client = null;
        try {
            // An unstable client keeps the caller alive if the provider process dies; a dead
            // provider then surfaces as a RemoteException, which the catch below logs.
            client = resolver
                    .acquireUnstableContentProviderClient(MobileConfigUris.COMMAND_URI);
            if (client == null) {
                Logger.logError(TAG, "Content provider for the mobileconfig service not found");
                return null;
            }
            // The projection carries the arguments rather than column names: first the command's
            // toString(), then the param name.
            String[] projection = new String[]{command.toString(), paramName};
            Cursor cursor = client.query(MobileConfigUris.COMMAND_URI, projection, "",
                    new String[]{}, null);

            try {
                // moveToFirst() returning false means an empty cursor. Returning here still runs
                // both finally blocks, so the cursor is closed and the client released.
                if (cursor == null || !cursor.moveToFirst()) {
                    Logger.logError(TAG, "no results returned from mobile config content provider");
                    return null;
                }

                // Only the first row is read, at the column index given by the COMMAND_RESULT
                // ordinal, so that enum's order must match the provider's column layout.
                result = cursor.getString(CommandResultColumn.COMMAND_RESULT.ordinal());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (RemoteException | SecurityException e) {
            // On failure the result stays null, so callers cannot tell a missing provider, an
            // empty cursor or a remote error apart by the return value.
            Logger.logErrorWithCause(TAG, "Could not find mobileconfigservice; is the service running?", e);
        } finally {
            closeContentProviderClientSafely(client);
        }

        return result;
    }

    /**
     * Accepts null because acquisition may have failed or thrown before the client was assigned.
     */
    private void closeContentProviderClientSafely(ContentProviderClient client) {
        if (client != null) {
            client.release();
        }
    }

    /**
     * Logs the queried params and their values line by line, or writes them to a file.
     */
    public void debugOnlyPrintHistory(boolean exportToFile, String fileName) {
        // Each entry becomes one "name:value\n" line. For example {a=1, b=true} gives
        // "a:1\nb:true\n", where values are rendered by StringBuilder.append(Object), so a null
        // value prints as "null".
        Map<String, Object> paramsAndValues = mMemoryState.debugOnlyGetAllQueriedParamValues();
        StringBuilder builder = ObjectUtils.newStringBuilder();
        Iterator<Map.Entry<String, Object>> iterator = ObjectUtils.entryIterator(paramsAndValues);
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = ObjectUtils.nextEntry(iterator);
            builder.append(entry.getKey());
            builder.append(CONFIG_PARAM_INNER_SEPARATOR);
            builder.append(entry.getValue());
            builder.append("\n");
        }
        String message = builder.toString();

        // A file export is preceded by the DUMP_FILE_VERSION_1 header line; the log path writes no
        // header.
        if (exportToFile) {
            if (fileName == null) {
                fileName = DUMP_FILE_NAME;
            }
            writeToFile(message, fileName, DUMP_FILE_VERSION_1);
        } else {
            logLongMessageForMaui(message);
        }
    }

    /**
     * Logs the value that the next API call is going to return to the app,
     * and the value it will have after a restart.
     */

    public void debugOnlyPrintPredictedValue(String paramName) {
        // The pair's first element is the value the next read would return, and its second is the
        // serialized string that would apply after a restart. Null means the memory state has no
        // entry for the name.
        Pair<Object, String> result = mMemoryState.debugOnlyGetValueToReturnAndValueForSerializationString(paramName);
        String format;
        Object[] args;
        if (result == null) {
            format = "##Maui##: Param %s is not found. The next API call will return type default. ";
            args = new Object[1];
            args[0] = paramName;
        } else {
            format = "##Maui##: The next GET API will return %s, if app is restarted, the value will be %s";
            args = new Object[2];
            args[0] = result.first;
            args[1] = result.second;
        }
        // Both branches log through the formatted logger, so the format strings hold the
        // placeholders and the values go in args.
        logMessageForMaui(format, args);
    }

    /**
     * Logs the troubleshooting info of a parameter.
     */

    public void debugOnlyPrintTroubleshootingInfo(String paramName) {
        // Null means the param is unknown to the memory state, and then only its name is logged.
        String result = mMemoryState.debugOnlyGetFullMemorySnapshot(paramName);
        String format;
        // When the snapshot is found it is a format argument, so a '%' in it is printed as is.
        Object[] args;
        if (result == null) {
            format = "##Maui##: Param %s is not found. ";
            args = new Object[1];
            args[0] = paramName;
        } else {
            format = "##Maui##: MDC client troubleshooting info: \n%s";
            args = new Object[1];
            args[0] = result;
        }

        logMessageForMaui(format, args);
    }

    /**
     * Sends the given param overrides to the mobileconfig content provider.
     *
     * @param overriddenParams mapping of param name to its value info; params without an
     *      overridden value are sent by name only
     */
    public void debugOnlySetOverriddenParams(Map<String, DebugOnlyValueInfo> overriddenParams,
            Constants.DebugCommand command, Constants.DebugToolSource source) {

        // Telemetry receives the param names joined by commas, for example "a,b" for two params.
        // It is logged before the provider is contacted, so it is recorded even when the provider
        // cannot be reached.
        DeviceConfigTelemetryLogger.logDebuggingToolUsage(mContext, source, command, overriddenParams
                .keySet()
                .stream()
                .collect(Collectors.joining(",")));

        ContentResolver resolver = mContext.getContentResolver();
        ContentProviderClient client = null;
        try {
            // Uses the same unstable-client pattern as debugOnlyHandleCommand, but against
            // OVERRIDE_PARAMS_URI.
            client = resolver
                    .acquireUnstableContentProviderClient(MobileConfigUris.OVERRIDE_PARAMS_URI);
            if (client == null) {
                Logger.logError(TAG, "Content provider for the mobileconfig service not found");
                return;
            }
            // Builds one projection entry per map entry, in the map's iteration order.
            AbstractCollection<String> projection = ObjectUtils.newArrayList();
            Iterator<Map.Entry<String, DebugOnlyValueInfo>> paramNamesIterator = ObjectUtils.entryIterator(overriddenParams);
            while (paramNamesIterator.hasNext()) {
                Map.Entry<String, DebugOnlyValueInfo> entry = ObjectUtils.nextEntry(paramNamesIterator);
                String paramName = entry.getKey();
                String argName = paramName;
                // entry.getValue() is dereferenced without a check, so every map value must be
                // non-null even when it has no overridden value.
                Object overriddenValue = entry.getValue().mOverriddenValue;
                // When there is no overridden value only the bare name is sent. Otherwise
                // ObjectUtils.concat combines the name, the separator and the value's toString()
                // into one argument.
                if (overriddenValue != null) {
                    argName = ObjectUtils.concat(CONFIG_PARAM_INNER_SEPARATOR, overriddenValue.toString(), ObjectUtils.newStringBuilder(paramName));
                }
                projection.add(argName);
            }
            Cursor cursor = client.query(MobileConfigUris.OVERRIDE_PARAMS_URI, projection.toArray(new String[0]), "", new String[]{}, null);

            try {
                if (cursor == null || !cursor.moveToFirst()) {
                    Logger.logError(TAG, "no results returned from mobile config content provider");
                    return;
                }

                // The column indices come from OverrideColumn ordinals, so that enum's order must
                // match the columns the provider returns.
                final int nameIdx =
                        OverrideColumn.CONFIG_PARAM_NAME.ordinal();
                final int valueIdx =
                        OverrideColumn.OVERRIDDEN_VALUE.ordinal();

                for (boolean moreValues = cursor.moveToFirst(); moreValues; moreValues = cursor.moveToNext()) {
                    String paramName = cursor.getString(nameIdx);
                    String overriddenValue = cursor.getString(valueIdx);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (RemoteException | SecurityException e) {
            Logger.logErrorWithCause(TAG, "Could not find mobileconfigservice; is the service running?", e);
        } finally {
            closeContentProviderClientSafely(client);
        }
    }

    /**
     * Writes the message to a file in the debug directory, preceded by an optional version header.
     */
    public void writeToFile(String message, String fileName, String versionHeader) {
        try {
            // Writes to <filesDir>/device_config_debug/<fileName>. The return value of mkdirs() is
            // ignored, so a missing directory only shows up as an IOException when the stream is
            // opened.
            File root = mContext.getFilesDir();
            File dir = new File(root, DEVICE_CONFIG_DEBUG_DIRECTORY);
            dir.mkdirs();
            File file = new File(dir, fileName);
            // FileOutputStream truncates an existing file, so each export replaces the previous
            // contents instead of appending to them.
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            // The writer uses the platform default charset. close() flushes it and closes the
            // underlying stream.
            OutputStreamWriter writer = new OutputStreamWriter(fileOutputStream);

            if (versionHeader != null) {
                writer.write(ObjectUtils.concat(versionHeader, "\n", ObjectUtils.newStringBuilder()));
            }

            writer.write(message);
            writer.close();

            // getCanonicalPath() can itself throw IOException, and that is handled by the same
            // catch below.
            logMessageForMaui("##Maui##: Wrote export content to %s", file.getCanonicalPath());
        } catch (IOException e) {
            // Failures are reported both to telemetry and to the log; nothing is rethrown, so
            // callers get no failure signal.
            DeviceConfigTelemetryLogger.logInternalError(mContext, e);
            logMessageForMaui("##Maui##: Exception while writing export content.", e);
        }
    }

    /**
     * Logs the message in chunks no longer than MAX_MESSAGE_LENGTH characters,
     * combining short lines where possible.
     */
    private void logLongMessageForMaui(String message) {
            // split drops trailing empty strings, so the final newline of a history message adds
            // no empty line, while an empty message yields one empty line that is still logged as
            // "\n".
            String[] lines = message.split("\n");
            for (int i = 0; i < lines.length; ) {
                String logged = lines[i];
                i++;
                // The line may be big enough that we need to manually split it up
                if (logged.length() > MAX_MESSAGE_LENGTH) {
                    while (logged.length() > MAX_MESSAGE_LENGTH) {
                        logMessageForMaui("##Maui##: %s", logged.substring(0, MAX_MESSAGE_LENGTH));
                        logged = logged.substring(MAX_MESSAGE_LENGTH);
                    }
                    logMessageForMaui("##Maui##: %s", logged);
                    continue;
                }

                // Otherwise try combining multiple lines
                StringBuilder builder = new StringBuilder(logged);
                builder.append("\n");
                while (i < lines.length) {
                    // The +1 counts the newline appended after each line. For example, with lines
                    // of 2000, 1500 and 500 characters: 2001+1500+1=3502 fits, then
                    // 3502+500+1=4003 does not, so the third line starts the next chunk.
                    if (builder.length() + lines[i].length() + 1  >= MAX_MESSAGE_LENGTH) {
                        break;
                    }
                    builder.append(lines[i]);
                    builder.append("\n");
                    i++;
                }
                logMessageForMaui("##Maui##: %s", builder.toString());
            }
        }

    /**
     * Every message is logged through one formatted call, so a message passed without args is
     * still treated as a format string.
     */
    private void logMessageForMaui(String message, Object... args) {
        Logger.logInfoFormatted(TAG, message, args);
    }

    /**
     * Fetches all params from the mobileconfig content provider.
     *
     * @param source
     *  Where the debugging tool was started from. Used for logging.
     */
    public List<DebugOnlyValueInfo> debugOnlyFetchAllParams(Constants.DebugToolSource source) {
        // Usage is logged before the provider is contacted. Every early return below yields the
        // same list, which is empty unless rows were already added.
        DeviceConfigTelemetryLogger.logDebuggingToolUsage(
                mContext, source, Constants.DebugCommand.FETCH_ALL_PARAMS, null);


        ContentResolver resolver = mContext.getContentResolver();
        ArrayList<DebugOnlyValueInfo> results = ObjectUtils.newArrayList();
        ContentProviderClient client = null;
        try {
            client = resolver
                    .acquireUnstableContentProviderClient(MobileConfigUris.ALL_PARAMS_URI);
            if (client == null) {
                Logger.logError(TAG, "Content provider for the mobileconfig service not found");
                return results;
            }
            // An empty projection and selection ask the provider for its full param table.
            Cursor cursor = client.query(MobileConfigUris.ALL_PARAMS_URI, new String[]{}, "",
                    new String[]{}, null);

            try {
                if (cursor == null || !cursor.moveToFirst()) {
                    Logger.logError(TAG, "no results returned from mobile config content provider");
                    return results;
                }

                // The column indices come from ParamColumn ordinals and rely on the provider
                // returning its columns in that enum's order.
                final int nameIdx =
                        ParamColumn.CONFIG_PARAM_NAME.ordinal();
                final int typeIdx =
                        ParamColumn.TYPE.ordinal();
                final int cachedIdx =
                        ParamColumn.CACHED_VALUE.ordinal();
                final int mcIdx =
                        ParamColumn.VALUE.ordinal();
                final int overriddenIdx =
                        ParamColumn.OVERRIDDEN_VALUE.ordinal();
                final int loggingIdIdx =
                        ParamColumn.LOGGING_ID.ordinal();
                final int isSessionlessIdx =
                        ParamColumn.IS_SESSIONLESS.ordinal();
                final int valueSourceIdx =
                        ParamColumn.MC_VALUE_SOURCE.ordinal();
                final int universeTypeIdx =
                        ParamColumn.UNIVERSE_TYPE.ordinal();
                final int serverEvalTimestampIdx =
                        ParamColumn.SERVER_EVAL_TIMESTAMP.ordinal();

                for (boolean moreValues = cursor.moveToFirst(); moreValues; moreValues = cursor.moveToNext()) {
                    String name = cursor.getString(nameIdx);
                    String typeStr = cursor.getString(typeIdx);
                    String cachedValueStr = cursor.getString(cachedIdx);
                    String mcValueStr = cursor.getString(mcIdx);
                    String overriddenValueStr = cursor.getString(overriddenIdx);
                    String loggingId = cursor.getString(loggingIdIdx);
                    String isSessionlessStr = cursor.getString(isSessionlessIdx);
                    // Older providers may not return the newer columns
                    String sourceStr = cursor.getColumnCount() <= valueSourceIdx ? NOT_AVAILABLE :
                            cursor.getString(valueSourceIdx);
                    String universeTypeStr;
                    ParamType paramType = null;
                    // The assignment inside the condition runs only when the column exists; a
                    // missing column or a null cell leaves paramType null.
                    if (cursor.getColumnCount() > universeTypeIdx
                            && (universeTypeStr = cursor.getString(universeTypeIdx)) != null) {
                        int universeTypeInt = Integer.parseInt(universeTypeStr);
                        paramType = ParamType.fromInt(universeTypeInt);
                    }
                    String serverEvalTimestampStr;
                    long serverEvalTimestamp;
                    // -1 marks a timestamp that is absent, either because the column is missing or
                    // because the cell is null.
                    if (cursor.getColumnCount() <= serverEvalTimestampIdx ||
                            (serverEvalTimestampStr = cursor.getString(serverEvalTimestampIdx)) == null) {
                        serverEvalTimestamp = -1;
                    } else {
                        serverEvalTimestamp = Long.parseLong(serverEvalTimestampStr);
                    }

                    // Rows without a name or a type are skipped. The optional columns are already
                    // parsed at this point, because those steps come first in the loop.
                    if (name == null) {
                        Logger.logError(TAG, "Null type for config param name");
                        continue;
                    }

                    if (typeStr == null) {
                        Logger.logWarningFormatted(TAG,
                                "Null type for config param %s",
                                name);
                        continue;
                    }

                    MobileConfigValueSource valueSource;
                    // A null or missing source gives UNKNOWN, and so does a non-numeric string,
                    // which is caught below. Only parseable integers reach
                    // MobileConfigValueSource.fromInt.
                    if (NOT_AVAILABLE.equals(sourceStr) || sourceStr == null) {
                        valueSource = MobileConfigValueSource.UNKNOWN;
                    } else {
                        try {
                            int sourceInt = Integer.parseInt(sourceStr);
                            valueSource = MobileConfigValueSource.fromInt(sourceInt);
                        } catch (NumberFormatException nfe) {
                            valueSource = MobileConfigValueSource.UNKNOWN;
                            Logger.logWarningFormatted(TAG, "Could not convert source" +
                                    " string '%s'", sourceStr, nfe);
                        }
                    }
                    // Boolean.parseBoolean returns true only for "true", ignoring case; null or
                    // any other text gives false.
                    boolean isSessionless = Boolean.parseBoolean(isSessionlessStr);

                    int typeInt;
                    try {
                        // A non-numeric type string skips the row with a warning instead of
                        // aborting the whole fetch.
                        typeInt = Integer.parseInt(typeStr);
                    } catch (NumberFormatException nfe) {
                        Logger.logWarningFormatted(TAG,
                                "Cannot format unrecognized type %s for config param %s",
                                typeStr,
                                name,
                                nfe);
                        continue;
                    }

                    Object cachedValue;
                    Object mcValue;
                    Object overriddenValue;
                    try {
                        // The type code selects a parser: 1 for boolean, 2 for long, 3 for string
                        // and 4 for double. Any other code is logged and the row is skipped by the
                        // continue, which applies to the for loop.
                        switch (typeInt) {
                            case 1:
                                cachedValue = debugOnlyParseAsBoolean(cachedValueStr);
                                mcValue = debugOnlyParseAsBoolean(mcValueStr);
                                overriddenValue = debugOnlyParseAsBoolean(overriddenValueStr);
                                break;

                            case 2:
                                cachedValue = debugOnlyParseAsLong(cachedValueStr);
                                mcValue = debugOnlyParseAsLong(mcValueStr);
                                overriddenValue = debugOnlyParseAsLong(overriddenValueStr);
                                break;
                            case 3:
                                cachedValue = debugOnlyParseAsString(cachedValueStr);
                                mcValue = debugOnlyParseAsString(mcValueStr);
                                overriddenValue = debugOnlyParseAsString(overriddenValueStr);
                                break;

                            case 4:
                                cachedValue = debugOnlyParseAsDouble(cachedValueStr);
                                mcValue = debugOnlyParseAsDouble(mcValueStr);
                                overriddenValue = debugOnlyParseAsDouble(overriddenValueStr);
                                break;

                            default:
                                Logger.logWarningFormatted(TAG,
                                        "Unrecognized type %s for config param %s",
                                        typeStr,
                                        name);
                                continue;
                        }
                    } catch (NumberFormatException nfe) {
                        Logger.logWarningFormatted(TAG,
                                "Cannot parse received cached value %s, mobile config value %s, or overridden value %s for config param %s",
                                cachedValueStr,
                                mcValueStr,
                                overriddenValueStr,
                                name,
                                nfe);
                        continue;
                    }

                    // A missing logging id becomes an empty string, so DebugOnlyValueInfo never
                    // receives null for it.
                    if (loggingId == null) {
                        loggingId = "";
                    }

                    if (NOT_AVAILABLE.equals(sourceStr)) {
                        valueSource = MobileConfigValueSource.UNKNOWN;
                    }

                    results.add(
                            new DebugOnlyValueInfo(
                                    new ValueWithSource(
                                            valueSource,
                                            serverEvalTimestamp),
                                    paramType,
                                    cachedValue,
                                    mcValue,
                                    overriddenValue,
                                    name,
                                    loggingId,
                                    typeInt,
                                    isSessionless));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (RemoteException | SecurityException e) {
            Logger.logErrorWithCause(TAG, "Could not find mobileconfigservice; is the service running?", e);
        } finally {
            closeContentProviderClientSafely(client);
        }

        return results;
    }

    /**
     * Both null and the EMPTY_CONFIG_PARAM marker come back as null; any other string is returned
     * unchanged.
     */
    private String debugOnlyParseAsString(String stringValue) {
        if (!debugOnlyCheckValueStr(stringValue)) {
            return null;
        }

        return stringValue;
    }

    /**
     * Non-empty text other than "true", ignoring case, parses to false instead of failing.
     */
    private Boolean debugOnlyParseAsBoolean(String booleanValue) {
        if (!debugOnlyCheckValueStr(booleanValue)) {
            return null;
        }

        return Boolean.parseBoolean(booleanValue);
    }

    /**
     * Non-numeric text throws NumberFormatException, which debugOnlyFetchAllParams catches in
     * order to skip the row.
     */
    private Long debugOnlyParseAsLong(String longValue) {
        if (longValue == null || !debugOnlyCheckValueStr(longValue)) {
            return null;
        }

        return Long.parseLong(longValue);
    }

    /**
     * Accepts anything Double.parseDouble does, such as "NaN" or "1e3". Bad text throws
     * NumberFormatException, which the caller handles.
     */
    private Double debugOnlyParseAsDouble(String doubleValue) {
        if (doubleValue == null || !debugOnlyCheckValueStr(doubleValue)) {
            return null;
        }

        return Double.parseDouble(doubleValue);
    }

    /**
     * The single check shared by every parser: a value is present unless it is null or exactly
     * equals the EMPTY_CONFIG_PARAM marker.
     */
    private boolean debugOnlyCheckValueStr(String value) {
        if (value == null || value.equals(EMPTY_CONFIG_PARAM)) {
            return false;
        }

        return true;
    }
}
