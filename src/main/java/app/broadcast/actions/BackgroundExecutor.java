package app.broadcast.actions;

import android.content.Context;
import android.os.AsyncTask;

import common.FetchedValue;
import common.MobileConfigCallback;
import common.MobileConfigChangeListener;
import util.ServiceApiPicker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Client base of the config service (servicePackageName): reads the params map the app ships in
 * its assets, and carries the service calls. Errors go to handleError/handleException, which
 * subclasses route to their telemetry. Until the service is bound, each service call reports
 * that through handleError and reads give no values.
 */
public class BackgroundExecutor implements ServiceReader {
    public static final String TAG = "BackgroundExecutor";
    /** The params map asset, under the directory prefix getParamsMapContent is given. */
    public static final String PARAMS_MAP_FILE_NAME = "params_map.txt";

    public final String mServicePackageName;
    public final Context mContext;
    /** Set by the subscriber before it subscribes; chooses the service call shape. */
    public ServiceApiPicker mServiceAPIPicker;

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

    private void reportNotBound(String call) {
        handleError(call + ": config service " + mServicePackageName + " is not bound");
    }

    @Override
    public Map<String, FetchedValue> getMultiple(String[] queries, Map<String, String> sessionInfo) {
        reportNotBound("getMultiple");
        return new HashMap<>();
    }

    public void subscribe(MobileConfigCallback callback, byte[] baseParamsMap, byte[] addedParamsMap, Map sessionInfo) {
        reportNotBound("subscribe");
    }

    public void subscribe(MobileConfigCallback callback, byte[] baseParamsMap, Map sessionInfo) {
        reportNotBound("subscribe");
    }

    public void addChangeListener(String configName, MobileConfigChangeListener listener) {
        reportNotBound("addChangeListener");
    }

    public void removeChangeListener(String configName, MobileConfigChangeListener listener) {
        reportNotBound("removeChangeListener");
    }

    public void logExposure(String loggingId, boolean sessionless) {
        reportNotBound("logExposure");
    }

    public void logMultipleExposures(String[] taggedLoggingIds) {
        reportNotBound("logMultipleExposures");
    }

    /** Runs the task off the caller's thread, such as a service callback's binder thread. */
    public void executeOnBackgroundThread(Runnable task) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
    }
}
