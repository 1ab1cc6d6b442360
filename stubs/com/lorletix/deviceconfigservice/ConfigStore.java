package com.lorletix.deviceconfigservice;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.facebook.mobileconfigservice.service.IMobileConfigSubscribeCallback;
import com.lorletix.deviceconfigclient.ParamsMapLoader;

import common.ParamEntry;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Stand-in for the state of the device's config service (another program, not available here):
 * the params it learned from its clients' params maps, the values the server gave (set by the
 * host through setServerValue), the overrides set through its provider, the clients subscribed
 * and the exposures they sent. Params are named "config:param". The params maps are read with
 * the client library's parser, the format both sides share. Guarded by this.
 */
public class ConfigStore {
    public static final String TAG = "ConfigStore";

    /** One param: type 1 boolean, 2 long, 3 string, 4 double (0 until a params map names it). */
    public static class Param {
        public int type;
        public boolean sessionless;
        public String serverValue;
        public String loggingId;
        public long serverEvalTimestamp = -1L;
        public String override;

        /** What clients read: the override when there is one, else the server's value. */
        public String servedValue() {
            return override != null ? override : serverValue;
        }
    }

    /** One client's subscribe as the service got it. */
    public static class Subscription {
        public final String paramsMap;
        public final Map<String, String> sessionInfo;
        public final IBinder callback;
        public final Collection<String> configs = new TreeSet<>();

        public Subscription(String paramsMap, Map<String, String> sessionInfo, IBinder callback) {
            this.paramsMap = paramsMap;
            this.sessionInfo = sessionInfo;
            this.callback = callback;
        }
    }

    public final Map<String, Param> params = new TreeMap<>();
    /** The latest subscription of each client, by its session info. */
    public final Map<String, Subscription> subscriptions = new LinkedHashMap<>();
    public int subscribeCount;
    /** The logging ids of each exposure call, in the order they came. */
    public final List<List<String>> exposures = new ArrayList<>();
    private int lastLoggingId;

    public synchronized Param param(String name) {
        return params.computeIfAbsent(name, key -> new Param());
    }

    /**
     * Takes a client's subscribe: learns the params of its params map (and added map) and calls
     * back success (code 1), or failure (code 2) with the reason when no readable map came.
     */
    public void subscribe(IBinder callback, byte[] paramsMap, byte[] addedParamsMap, Map<String, String> sessionInfo) {
        String error = null;
        synchronized (this) {
            subscribeCount++;
            String base = paramsMap == null ? null : new String(paramsMap, StandardCharsets.UTF_8);
            String added = addedParamsMap == null ? "" : new String(addedParamsMap, StandardCharsets.UTF_8);
            Subscription subscription = new Subscription(base, sessionInfo, callback);
            try {
                if (base == null) {
                    throw new IllegalArgumentException("No params map was sent");
                }
                for (ParamEntry entry : ParamsMapLoader.parseParamsMapContents(base, added).params) {
                    if (!entry.configName.isEmpty()) {
                        Param param = param(entry.name + ":" + entry.configName);
                        param.type = entry.type;
                        param.sessionless = entry.sessionType == 1;
                        subscription.configs.add(entry.name);
                    }
                }
                subscriptions.put(String.valueOf(sessionInfo == null ? null : new TreeMap<>(sessionInfo)), subscription);
            } catch (RuntimeException e) {
                error = "Cannot read the params map: " + e.getMessage();
            }
        }
        if (callback != null) {
            callBack(callback, error == null ? 1 : 2, error, null);
        }
    }

    /**
     * The server gave the param a new value: it gets a new logging id and evaluation time, and
     * each subscribed client of its config is told the config changed (code 3).
     */
    public void setServerValue(String name, String value) {
        synchronized (this) {
            Param param = param(name);
            param.serverValue = value;
            param.loggingId = "lid" + (++lastLoggingId);
            param.serverEvalTimestamp = System.currentTimeMillis();
        }
        notifySubscribers(name.substring(0, name.indexOf(':')));
    }

    /** Tells each subscribed client of the config (all configs when null) that it changed. */
    public List<String> notifySubscribers(String config) {
        List<String> told = new ArrayList<>();
        List<Subscription> subscribed;
        synchronized (this) {
            subscribed = new ArrayList<>(subscriptions.values());
        }
        for (Subscription subscription : subscribed) {
            List<String> configs = config == null ? new ArrayList<>(subscription.configs)
                    : subscription.configs.contains(config) ? List.of(config) : List.of();
            if (subscription.callback != null && !configs.isEmpty()) {
                callBack(subscription.callback, 3, null, configs);
                told.addAll(configs);
            }
        }
        return told;
    }

    /** Sets (or with a null value clears) the override of a known param; false for another. */
    public synchronized boolean setOverride(String name, String value) {
        Param param = params.get(name);
        if (param == null || param.type == 0) {
            return false;
        }
        param.override = value;
        return true;
    }

    public synchronized void addExposures(List<String> taggedLoggingIds) {
        exposures.add(taggedLoggingIds);
    }

    private static void callBack(IBinder callback, int code, String message, List<String> configs) {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(IMobileConfigSubscribeCallback.DESCRIPTOR);
            if (code == 2) {
                data.writeString(message);
            } else if (code == 3) {
                data.writeStringList(configs);
            }
            callback.transact(code, data, null, IBinder.FLAG_ONEWAY);
        } catch (RemoteException e) {
            Log.w(TAG, "Client callback failed", e);
        } finally {
            data.recycle();
        }
    }
}
