/*
 * Stand-in for the device platform SDK's horizonos.activityrecognition.ActivityRecognitionResult,
 * which no registry serves: the activities one recognition found, carried in an intent's extras.
 */
package horizonos.activityrecognition;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class ActivityRecognitionResult {
    public static final String EXTRA_ACTIVITY_TYPES = "horizonos.activityrecognition.extra.ACTIVITY_TYPES";
    public static final String EXTRA_CONFIDENCES = "horizonos.activityrecognition.extra.CONFIDENCES";

    public final List<DetectedActivity> detectedActivities;

    public ActivityRecognitionResult(List<DetectedActivity> detectedActivities) {
        this.detectedActivities = detectedActivities;
    }

    public List<DetectedActivity> getDetectedActivities() {
        return detectedActivities;
    }

    /** Puts this result into the intent's extras, where extractResult finds it. */
    public Intent putInto(Intent intent) {
        int[] types = new int[detectedActivities.size()];
        float[] confidences = new float[types.length];
        for (int i = 0; i < types.length; i++) {
            types[i] = detectedActivities.get(i).getActivityType();
            confidences[i] = detectedActivities.get(i).getConfidence();
        }
        return intent.putExtra(EXTRA_ACTIVITY_TYPES, types).putExtra(EXTRA_CONFIDENCES, confidences);
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_ACTIVITY_TYPES);
    }

    /** The result the intent carries, or null if it carries none. */
    public static ActivityRecognitionResult extractResult(Intent intent) {
        if (!hasResult(intent)) {
            return null;
        }
        int[] types = intent.getIntArrayExtra(EXTRA_ACTIVITY_TYPES);
        float[] confidences = intent.getFloatArrayExtra(EXTRA_CONFIDENCES);
        List<DetectedActivity> activities = new ArrayList<>();
        for (int i = 0; i < types.length; i++) {
            activities.add(new DetectedActivity(types[i], confidences[i]));
        }
        return new ActivityRecognitionResult(activities);
    }
}
