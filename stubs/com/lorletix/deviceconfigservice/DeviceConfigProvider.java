package com.lorletix.deviceconfigservice;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import app.broadcast.actions.CommandResultColumn;
import app.broadcast.actions.MobileConfigCommand;
import app.broadcast.actions.MobileConfigUris;
import app.broadcast.actions.OverrideColumn;
import app.broadcast.actions.ParamColumn;

import com.facebook.mobileconfig.factory.MobileConfigValueSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/**
 * Stand-in for the device's config service provider (another program, not available here), over
 * its ConfigStore, at MobileConfigUris.AUTHORITY. Rows come in the column order of ParamColumn,
 * OverrideColumn and CommandResultColumn, values as text (null when none).
 * <ul>
 *   <li>ALL_PARAMS_URI: every param of a known type; with "config:param[:default]" queries as
 *   projection, those that have a value. CACHED_VALUE is the value clients read, VALUE the
 *   server's, MC_VALUE_SOURCE where the read value comes from.</li>
 *   <li>OVERRIDE_PARAMS_URI: each projection entry "config:param:value" sets an override,
 *   "config:param" clears it; the rows are the params changed, and each changed config's
 *   configUri is notified.</li>
 *   <li>COMMAND_URI: projection {command name, param name or null}; FORCE_MC_FETCH tells the
 *   subscribed clients that the param's config (all configs without a param) changed and answers
 *   the configs told.</li>
 *   <li>call METHOD_LOG_EXPOSURES: keeps the EXTRA_LOGGING_IDS of the call.</li>
 * </ul>
 */
public class DeviceConfigProvider extends ContentProvider {
    public ConfigStore mStore;

    /** The store of the provider in this process. */
    public static ConfigStore storeOf(Context context) {
        try (ContentProviderClient client = context.getContentResolver()
                .acquireContentProviderClient(MobileConfigUris.AUTHORITY)) {
            return ((DeviceConfigProvider) client.getLocalContentProvider()).mStore;
        }
    }

    @Override
    public boolean onCreate() {
        mStore = new ConfigStore();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (MobileConfigUris.ALL_PARAMS_URI.equals(uri)) {
            return paramRows(projection);
        } else if (MobileConfigUris.OVERRIDE_PARAMS_URI.equals(uri)) {
            return overrideRows(projection);
        } else if (MobileConfigUris.COMMAND_URI.equals(uri)) {
            MatrixCursor rows = new MatrixCursor(columns(CommandResultColumn.values()));
            rows.addRow(new Object[] {runCommand(projection[0], projection.length > 1 ? projection[1] : null)});
            return rows;
        }
        return null;
    }

    private static String[] columns(Enum<?>[] columns) {
        String[] names = new String[columns.length];
        for (Enum<?> column : columns) {
            names[column.ordinal()] = column.name().toLowerCase();
        }
        return names;
    }

    /** The "config:param" a query or override entry names. */
    private static int nameEnd(String entry) {
        int split = entry.indexOf(':', entry.indexOf(':') + 1);
        return split < 0 ? entry.length() : split;
    }

    private Cursor paramRows(String[] queries) {
        MatrixCursor rows = new MatrixCursor(columns(ParamColumn.values()));
        boolean byQuery = queries != null && queries.length > 0;
        synchronized (mStore) {
            List<String> names = new ArrayList<>();
            if (byQuery) {
                for (String query : queries) {
                    names.add(query.substring(0, nameEnd(query)));
                }
            } else {
                names.addAll(mStore.params.keySet());
            }
            for (String name : names) {
                ConfigStore.Param param = mStore.params.get(name);
                if (param == null || param.type == 0 || (byQuery && param.servedValue() == null)) {
                    continue;
                }
                MobileConfigValueSource source = param.override != null ? MobileConfigValueSource.MCS_CLIENT_OVERRIDE
                        : param.serverValue != null ? MobileConfigValueSource.SERVER : MobileConfigValueSource.UNKNOWN;
                rows.addRow(new Object[] {name, param.type, param.servedValue(), param.serverValue, param.override,
                        param.loggingId, String.valueOf(param.sessionless), source.getSource(),
                        param.sessionless ? 1 : 2, param.serverEvalTimestamp < 0 ? null : param.serverEvalTimestamp});
            }
        }
        return rows;
    }

    private Cursor overrideRows(String[] entries) {
        MatrixCursor rows = new MatrixCursor(columns(OverrideColumn.values()));
        TreeSet<String> changedConfigs = new TreeSet<>();
        for (String entry : entries) {
            int end = nameEnd(entry);
            String name = entry.substring(0, end);
            String value = end < entry.length() ? entry.substring(end + 1) : null;
            if (mStore.setOverride(name, value)) {
                rows.addRow(new Object[] {name, value});
                changedConfigs.add(name.substring(0, name.indexOf(':')));
            }
        }
        for (String config : changedConfigs) {
            getContext().getContentResolver().notifyChange(MobileConfigUris.configUri(config), null);
        }
        return rows;
    }

    private String runCommand(String command, String paramName) {
        if (!MobileConfigCommand.FORCE_MC_FETCH.name().equals(command)) {
            return "Unknown command " + command;
        }
        if (paramName != null && paramName.indexOf(':') < 0) {
            return "";  // a bare name names no config
        }
        String config = paramName == null ? null : paramName.substring(0, paramName.indexOf(':'));
        return String.join(",", new TreeSet<>(mStore.notifySubscribers(config)));
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (MobileConfigUris.METHOD_LOG_EXPOSURES.equals(method)) {
            mStore.addExposures(Arrays.asList(extras.getStringArray(MobileConfigUris.EXTRA_LOGGING_IDS)));
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
