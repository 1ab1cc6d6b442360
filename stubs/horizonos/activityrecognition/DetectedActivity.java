/*
 * Stand-in for the device platform SDK's horizonos.activityrecognition.DetectedActivity, which no
 * registry serves: one detected activity, its type (0 is lying down) and the confidence in it.
 */
package horizonos.activityrecognition;

public class DetectedActivity {
    public final int activityType;
    public final float confidence;

    public DetectedActivity(int activityType, float confidence) {
        this.activityType = activityType;
        this.confidence = confidence;
    }

    public int getActivityType() {
        return activityType;
    }

    /** From 0 (surely not this activity) to 1 (surely this one). */
    public float getConfidence() {
        return confidence;
    }
}
