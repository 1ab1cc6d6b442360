/*
 * Stand-in for the device platform SDK's activity recognition service
 * (horizonos.activityrecognition.ActivityRecognitionManager, the system service
 * "activity_recognition"), which no registry serves. The device's recognizer is not rebuilt: the
 * host (a test or an example) hands in what it recognized, and the manager sends it to every
 * requester's PendingIntent as the fill-in intent's result.
 */
package horizonos.activityrecognition;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class ActivityRecognitionManager {
    public static final String TAG = "ActivityRecognitionManager";

    public final Context context;
    /** Each requester's PendingIntent with the update interval it asked for, in ms. */
    public final Map<PendingIntent, Long> requests = new LinkedHashMap<>();

    public ActivityRecognitionManager(Context context) {
        this.context = context;
    }

    public void requestActivityUpdates(long intervalMs, PendingIntent pendingIntent) {
        requests.put(pendingIntent, intervalMs);
    }

    public void removeActivityUpdates(PendingIntent pendingIntent) {
        requests.remove(pendingIntent);
    }

    /** Sends the result to every requester; a cancelled PendingIntent is dropped. */
    public void deliverResult(ActivityRecognitionResult result) {
        for (PendingIntent pendingIntent : requests.keySet().toArray(new PendingIntent[0])) {
            try {
                pendingIntent.send(context, 0, result.putInto(new Intent()));
            } catch (PendingIntent.CanceledException e) {
                Log.w(TAG, "Requester gone", e);
                requests.remove(pendingIntent);
            }
        }
    }
}
