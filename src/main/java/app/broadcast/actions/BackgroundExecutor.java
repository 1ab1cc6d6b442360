package app.broadcast.actions;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Pair;

import com.facebook.mobileconfig.factory.MobileConfigValueSource;
import com.facebook.mobileconfigservice.client.base.SubscribeCallbackBinder;
import com.facebook.mobileconfigservice.service.IMobileConfig;
import com.facebook.mobileconfigservice.service.ParamsMapWrapper;

import common.FetchedValue;
import common.MobileConfigCallback;
import common.MobileConfigChangeListener;
import util.ServiceApi;
import util.ServiceApiPicker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Client base of the config service (servicePackageName): reads the params map the app ships in
 * its assets, and carries the service calls. Subscribes go to the service's IMobileConfig binder,
 * bound (SERVICE_CLASS_NAME) on the first call and again after the service died; reads,
 * exposures and change listeners go to its provider (MobileConfigUris). Errors go to
 * handleError/handleException, which subclasses route to their telemetry.
 */
public class BackgroundExecutor implements ServiceReader {
    public static final String TAG = "BackgroundExecutor";
    /** The params map asset, under the directory prefix getParamsMapContent is given. */
    public static final String PARAMS_MAP_FILE_NAME = "params_map.txt";
    /** The config service's bound service in the service package. */
    public static final String SERVICE_CLASS_NAME = "com.lorletix.deviceconfigservice.DeviceConfigService";

    public final String mServicePackageName;
    public final Context mContext;
    /** Set by the subscriber before it subscribes; chooses the service call shape. */
    public ServiceApiPicker mServiceAPIPicker;
    /** The bound service, its binding, the call waiting for it and the subscriber told of it. Guarded by this. */
    private IMobileConfig mService;
    private ServiceConnection mConnection;
    private ServiceCall mPendingCall;
    private MobileConfigCallback mSubscriber;
    private final Map<Pair<String, MobileConfigChangeListener>, ContentObserver> mChangeObservers = new HashMap<>();

    public BackgroundExecutor(String servicePackageName, Context context) {
        mServicePackageName = servicePackageName;
        mContext = context;
    }

    public void handleError(String errMsg) {
        Logger.error(TAG, errMsg);
    }

    public void handleException(Exception e, String extraErrInfo) {
        Logger.error(TAG, extraErrInfo, e);
    }

    /**
     * Returns the text of the params map asset under assetDirPrefix, or null when there is none.
     * A missing primary asset is not reported (the caller falls back); any other is.
     */
    public String getParamsMapContent(String assetDirPrefix, boolean primary) {
        String path = assetDirPrefix + PARAMS_MAP_FILE_NAME;
        try (InputStream in = mContext.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            if (!primary) {
                handleException(e, "Cannot read params map asset " + path);
            }
            return null;
        }
    }

    /** A subscribe as one call on the service's binder. */
    private interface ServiceCall {
        void run(IMobileConfig service) throws RemoteException;
    }

    /**
     * Subscribes in the shape the service's version takes (mServiceAPIPicker): the base and added
     * params maps with the session info (NO_BASE_PARAMS_MAP leaves out the base), or the base map
     * alone with it for WITH_SESSION_INFO; older or unknown versions have no subscribe call and
     * fail at once. A service that answers through the callback binder tells the outcome there;
     * for an older one the call returning is the success.
     */
    private void subscribeWith(MobileConfigCallback callback, ParamsMapWrapper baseParamsMap,
            ParamsMapWrapper addedParamsMap, Map sessionInfo) {
        ServiceApi api = mServiceAPIPicker.pickServiceAPI(mServicePackageName);
        if (api != ServiceApi.WITH_SESSION_INFO && api != ServiceApi.WITH_ADDED_PARAMS_AND_SESSION_INFO
                && api != ServiceApi.NO_BASE_PARAMS_MAP) {
            callback.onMobileConfigSubscribeFailure(
                    "Config service " + mServicePackageName + " has no subscribe call for API " + api);
            return;
        }
        SubscribeCallbackBinder callbackBinder = mServiceAPIPicker.useAIDLSubscribeCallback(mServicePackageName)
                ? new SubscribeCallbackBinder(new ClientHolder(this, callback), callback) : null;
        ParamsMapWrapper sentBase = api == ServiceApi.NO_BASE_PARAMS_MAP ? null : baseParamsMap;
        callService(callback, service -> {
            if (api == ServiceApi.WITH_SESSION_INFO) {
                service.subscribe(callbackBinder, sentBase, sessionInfo);
            } else {
                service.subscribeWithBothParams(callbackBinder, sentBase, addedParamsMap, sessionInfo);
            }
            if (callbackBinder == null) {
                callback.onMobileConfigSubscribeSuccess();
            }
        });
    }

    /**
     * Runs the call on the bound service, or keeps it (the latest only) and binds the service
     * first. The subscriber is told when the service connects or dies.
     */
    private void callService(MobileConfigCallback subscriber, ServiceCall call) {
        IMobileConfig service;
        synchronized (this) {
            mSubscriber = subscriber;
            service = mService;
            if (service == null) {
                mPendingCall = call;
                if (mConnection == null) {
                    bindLocked();
                }
                return;
            }
        }
        runCall(call, service);
    }

    private void runCall(ServiceCall call, IMobileConfig service) {
        try {
            call.run(service);
        } catch (RemoteException | RuntimeException e) {
            handleException(e, "Config service call failed");
        }
    }

    private void bindLocked() {
        Connection connection = new Connection();
        Intent intent = new Intent().setComponent(new ComponentName(mServicePackageName, SERVICE_CLASS_NAME));
        try {
            if (mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                mConnection = connection;
                return;
            }
            handleError("Cannot bind config service " + mServicePackageName);
        } catch (SecurityException e) {
            handleException(e, "Cannot bind config service " + mServicePackageName);
        }
        mPendingCall = null;
    }

    private void unbindLocked() {
        if (mConnection != null) {
            mContext.unbindService(mConnection);
        }
        mConnection = null;
        mService = null;
    }

    /** Unbinds the config service and drops a call waiting for it; a later call binds again. */
    public synchronized void unbind() {
        unbindLocked();
        mPendingCall = null;
    }

    /**
     * One binding of the service. Events of a binding that was since dropped are ignored; when the
     * service dies the binding is dropped, so the next call binds it again.
     */
    private final class Connection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            IMobileConfig service;
            ServiceCall call;
            MobileConfigCallback subscriber;
            synchronized (BackgroundExecutor.this) {
                if (mConnection != this) {
                    return;
                }
                call = mPendingCall;
                mPendingCall = null;
                if (binder == null) {
                    unbindLocked();
                    service = null;
                } else {
                    service = IMobileConfig.Stub.asInterface(binder);
                    mService = service;
                }
                subscriber = mSubscriber;
            }
            if (service == null) {
                // The waiting call is dropped: with no answer, the subscriber's retry binds again.
                handleError("Config service " + mServicePackageName + " gave no binder");
                return;
            }
            if (subscriber != null) {
                subscriber.onMobileConfigServiceConnected();
            }
            if (call != null) {
                runCall(call, service);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            MobileConfigCallback subscriber;
            synchronized (BackgroundExecutor.this) {
                if (mConnection != this) {
                    return;
                }
                unbindLocked();
                subscriber = mSubscriber;
            }
            if (subscriber != null) {
                subscriber.onMobileConfigServiceDied();
            }
        }
    }

    /**
     * Reads the queries' values from the service's provider (MobileConfigUris.ALL_PARAMS_URI with
     * the queries as projection, rows in ParamColumn order). A param the service has no value for
     * is left out; a row whose value does not parse as its type is reported and left out.
     */
    @Override
    public Map<String, FetchedValue> getMultiple(String[] queries, Map<String, String> sessionInfo) {
        Map<String, FetchedValue> values = new HashMap<>();
        Map<String, String> queryByName = new HashMap<>();
        for (String query : queries) {
            int split = query.indexOf(':', query.indexOf(':') + 1);
            queryByName.put(split < 0 ? query : query.substring(0, split), query);
        }
        try (Cursor cursor = mContext.getContentResolver().query(MobileConfigUris.ALL_PARAMS_URI, queries, null, null, null)) {
            if (cursor == null) {
                handleError("getMultiple: config service provider " + MobileConfigUris.AUTHORITY + " not found");
                return values;
            }
            while (cursor.moveToNext()) {
                String name = cursor.getString(ParamColumn.CONFIG_PARAM_NAME.ordinal());
                try {
                    FetchedValue value = new FetchedValue();
                    value.configName = queryByName.get(name);
                    value.type = cursor.getInt(ParamColumn.TYPE.ordinal());
                    value.value = parseValue(value.type, cursor.getString(ParamColumn.CACHED_VALUE.ordinal()));
                    value.loggingId = cursor.getString(ParamColumn.LOGGING_ID.ordinal());
                    value.sessionless = Boolean.parseBoolean(cursor.getString(ParamColumn.IS_SESSIONLESS.ordinal()));
                    value.metadata.valueSource = MobileConfigValueSource.fromInt(cursor.getInt(ParamColumn.MC_VALUE_SOURCE.ordinal()));
                    int timestamp = ParamColumn.SERVER_EVAL_TIMESTAMP.ordinal();
                    value.metadata.lastUpdated = cursor.isNull(timestamp) ? -1L : cursor.getLong(timestamp);
                    values.put(name, value);
                } catch (NumberFormatException e) {
                    handleException(e, "getMultiple: bad value for " + name);
                }
            }
        } catch (RuntimeException e) {
            handleException(e, "getMultiple failed");
        }
        return values;
    }

    /** The value of type 1 boolean, 2 long, 3 string, other double; null stays null. */
    public static Object parseValue(int type, String text) {
        if (text == null) {
            return null;
        }
        switch (type) {
            case 1:
                return Boolean.parseBoolean(text);
            case 2:
                return Long.parseLong(text);
            case 3:
                return text;
            default:
                return Double.parseDouble(text);
        }
    }

    public void subscribe(MobileConfigCallback callback, byte[] baseParamsMap, byte[] addedParamsMap, Map sessionInfo) {
        subscribeWith(callback, ParamsMapWrapper.create(baseParamsMap, null, null),
                ParamsMapWrapper.create(addedParamsMap, null, null), sessionInfo);
    }

    public void subscribe(MobileConfigCallback callback, byte[] baseParamsMap, Map sessionInfo) {
        subscribeWith(callback, ParamsMapWrapper.create(baseParamsMap, null, null), null, sessionInfo);
    }

    /**
     * The listener hears of each change the service's provider notifies for the config
     * (MobileConfigUris.configUri).
     */
    public void addChangeListener(String configName, MobileConfigChangeListener listener) {
        ContentObserver observer = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                listener.onConfigChanged(configName);
            }
        };
        try {
            mContext.getContentResolver().registerContentObserver(MobileConfigUris.configUri(configName), false, observer);
            synchronized (mChangeObservers) {
                mChangeObservers.put(Pair.create(configName, listener), observer);
            }
        } catch (SecurityException e) {
            handleException(e, "Cannot listen to changes of config " + configName);
        }
    }

    public void removeChangeListener(String configName, MobileConfigChangeListener listener) {
        ContentObserver observer;
        synchronized (mChangeObservers) {
            observer = mChangeObservers.remove(Pair.create(configName, listener));
        }
        if (observer != null) {
            mContext.getContentResolver().unregisterContentObserver(observer);
        }
    }

    public void logExposure(String loggingId, boolean sessionless) {
        logMultipleExposures(new String[] {(sessionless ? "sl:" : "sv:") + loggingId});
    }

    /** One call to the service's provider with the logging ids, each tagged "sv:" or "sl:". */
    public void logMultipleExposures(String[] taggedLoggingIds) {
        Bundle extras = new Bundle();
        extras.putStringArray(MobileConfigUris.EXTRA_LOGGING_IDS, taggedLoggingIds);
        try {
            mContext.getContentResolver().call(MobileConfigUris.EXPOSURES_URI, MobileConfigUris.METHOD_LOG_EXPOSURES,
                    null, extras);
        } catch (RuntimeException e) {
            handleException(e, "Cannot send exposures to the config service");
        }
    }

    /** Runs the task off the caller's thread, such as a service callback's binder thread. */
    public void executeOnBackgroundThread(Runnable task) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
    }
}
