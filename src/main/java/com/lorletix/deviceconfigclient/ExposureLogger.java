/*
 * Batches exposure logging ids and flushes them from a background worker. logExposureAsync adds an
 * id to the session-based or sessionless set under mWorkLock. When both sets were empty, it also
 * schedules this worker through the AsyncWorkManager. doWork swaps both sets for fresh ones under
 * the same lock and sends the ids it took outside the lock. mCanLogMultipleExposures picks one
 * call per id or a single call with tagged ids.
 */
package com.lorletix.deviceconfigclient;

import app.broadcast.actions.ObjectUtils;
import app.broadcast.actions.BackgroundExecutor;

import android.content.Context;

import com.lorletix.deviceconfigclient.shared.logging.DeviceConfigTelemetryLogger;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class ExposureLogger extends AsyncWorker {
    public final String TAG = "ExposureLogger";
    public final BackgroundExecutor mMobileConfigClient;

    // Guarded by mWorkLock
    public Set<String> mSessionbasedLoggingIds;

    // Guarded by mWorkLock
    public Set<String> mSessionlessLoggingIds;
    /**
     * Delay of 5000 ms between the first pending id and the flush, so ids arriving in that window
     * share one batch.
     */
    public final long mScheduledDelayMillis = TimeUnit.SECONDS.toMillis(5);
    public final Object mWorkLock = new Object();
    public final Context mContext;
    public final DeviceConfigClient.AsyncWorkManager mAsyncWorkManager;
    public final boolean mCanLogMultipleExposures;

    public ExposureLogger(Context context, BackgroundExecutor managedMobileConfigClient, DeviceConfigClient.AsyncWorkManager asyncWorkManager, boolean canLogMultipleExposures) {
        super(context);
        this.mSessionbasedLoggingIds = new HashSet<>();
        this.mSessionlessLoggingIds = new HashSet<>();
        this.mContext = context;
        this.mMobileConfigClient = managedMobileConfigClient;
        this.mAsyncWorkManager = asyncWorkManager;
        this.mCanLogMultipleExposures = canLogMultipleExposures;
    }

    /**
     * Returns false when the id is already pending in the chosen set. For example, "a" on empty
     * sets schedules a flush and returns true. "b" before the flush returns true without
     * scheduling, and "a" again returns false.
     */
    public boolean logExposureAsync(String loggingId, boolean sessionless) {
        boolean added;
        boolean hadPendingIds;
        synchronized (this.mWorkLock) {
            hadPendingIds = !this.mSessionbasedLoggingIds.isEmpty();
            if (!hadPendingIds) {
                hadPendingIds = !this.mSessionlessLoggingIds.isEmpty();
            }
            if (sessionless) {
                added = this.mSessionlessLoggingIds.add(loggingId);
            } else {
                added = this.mSessionbasedLoggingIds.add(loggingId);
            }
        }
        // Only the first pending id schedules a flush
        if (!hadPendingIds) {
            this.mAsyncWorkManager.schedule(this, this.mScheduledDelayMillis);
        }
        return added;
    }

    /**
     * The two sets are sent independently, so an id pending in both is logged once as
     * session-based and once as sessionless.
     */
    private void logExposuresSync(Set<String> sessionbasedLoggingIds, Set<String> sessionlessLoggingIds) {
        if (!this.mCanLogMultipleExposures) {
            logIndividualExposuresSync(sessionbasedLoggingIds, false);
            logIndividualExposuresSync(sessionlessLoggingIds, true);
        } else {
            logMultipleExposuresSync(sessionbasedLoggingIds, sessionlessLoggingIds);
        }
    }

    private void logIndividualExposuresSync(Set<String> loggingIds, boolean sessionless) {
        if (loggingIds.isEmpty()) {
            return;
        }
        Iterator<String> iterator = loggingIds.iterator();
        while (iterator.hasNext()) {
            String loggingId = ObjectUtils.nextString(iterator);
            DeviceConfigTelemetryLogger.logCallMobileConfigToLogExposure(this.mContext, loggingId, sessionless);
            this.mMobileConfigClient.logExposure(loggingId, sessionless);
        }
    }

    private void logMultipleExposuresSync(Set<String> sessionbasedLoggingIds, Set<String> sessionlessLoggingIds) {
        if (sessionbasedLoggingIds.isEmpty() && sessionlessLoggingIds.isEmpty()) {
            return;
        }
        // The array is sized to the sum of both sets. Session-based ids fill it first with an
        // "sv:" prefix, then sessionless ids with "sl:". Two session-based ids and one sessionless
        // id give three entries, the two "sv:" ones first.
        String[] taggedLoggingIds = new String[sessionbasedLoggingIds.size() + sessionlessLoggingIds.size()];
        Iterator<String> iterator = sessionbasedLoggingIds.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            taggedLoggingIds[i] = ObjectUtils.concat("sv:", ObjectUtils.nextString(iterator), ObjectUtils.newStringBuilder());
            i++;
        }
        Iterator<String> sessionlessIterator = sessionlessLoggingIds.iterator();
        while (sessionlessIterator.hasNext()) {
            taggedLoggingIds[i] = ObjectUtils.concat("sl:", ObjectUtils.nextString(sessionlessIterator), ObjectUtils.newStringBuilder());
            i++;
        }
        DeviceConfigTelemetryLogger.logCallMobileConfigToLogMultipleExposures(this.mContext, taggedLoggingIds);
        this.mMobileConfigClient.logMultipleExposures(taggedLoggingIds);
    }

    @Override
    public void doWork() {
        Set<String> sessionbasedLoggingIds;
        Set<String> sessionlessLoggingIds;
        // Swapping the sets under the lock leaves empty sets behind. The next logExposureAsync
        // therefore sees no pending ids and schedules a new flush, and ids added during the send
        // are not lost.
        synchronized (this.mWorkLock) {
            sessionbasedLoggingIds = this.mSessionbasedLoggingIds;
            this.mSessionbasedLoggingIds = new HashSet<>();
            sessionlessLoggingIds = this.mSessionlessLoggingIds;
            this.mSessionlessLoggingIds = new HashSet<>();
        }
        // A run that finds both sets empty sends nothing.
        if (sessionbasedLoggingIds.isEmpty() && sessionlessLoggingIds.isEmpty()) {
            return;
        }
        logExposuresSync(sessionbasedLoggingIds, sessionlessLoggingIds);
    }
}
