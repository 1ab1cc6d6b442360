/*
 * Receives activity-recognition broadcasts and turns each detected activity of type 0 into a start
 * of VrRuntimeService with an ACTION_ACTIVITY_UPDATE intent. Each broadcast is first validated,
 * then offered to the shared ReceiverGuard, which is read under the ReceiverHolder class lock;
 * only a broadcast the guard accepts is examined further. The service intent is routed through the
 * BroadcastRegistry policy: a dispatch record is created, the intent is resolved by the policy
 * scope, and only a resolved intent is linked and started.
 */
package com.lorletix.vrruntimeservice.accessibility;

import app.broadcast.actions.BroadcastRegistry;
import app.broadcast.actions.Checks;
import app.broadcast.actions.DispatchRecord;
import common.ReceiverGuard;
import common.ReceiverHolder;
import app.broadcast.actions.ServiceChecker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorletix.vrruntimeservice.VrRuntimeService;

import horizonos.activityrecognition.ActivityRecognitionResult;
import horizonos.activityrecognition.DetectedActivity;

import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Has no instance fields, so each onReceive call works only from its context and intent arguments.
 */
public final class LyingDownModeActivityTransitionReceiver extends BroadcastReceiver {
    public static final String ACTION_ACTIVITY_TRANSITION_UPDATE = "com.lorletix.vrruntime.intent.action.ACTIVITY_TRANSITION_UPDATE";
    public static final String ACTION_ACTIVITY_UPDATE = "com.lorletix.vrruntime.intent.action.ACTIVITY_UPDATE";
    /**
     * The type extra is set to the string LYING_DOWN and the confidence extra to the detected
     * activity's confidence, both further down.
     */
    public static final String EXTRA_ACTIVITY_CONFIDENCE = "com.lorletix.vrruntime.intent.extra.EXTRA_ACTIVITY_CONFIDENCE";
    public static final String EXTRA_ACTIVITY_TYPE = "com.lorletix.vrruntime.intent.extra.EXTRA_ACTIVITY_TYPE";
    public static final String EXTRA_TRANSITION_TYPE = "com.lorletix.vrruntime.intent.extra.EXTRA_TRANSITION_TYPE";
    public static final String LDM_DEBUG_TAG = "[LDM_DEBUG][POSE_DETECTION]";
    public static final String TAG = "LyingDownModeActivityTransitionReceiver";
    public static final Companion Companion = new Companion(0);

    @Override
    public void onReceive(Context context, Intent intent) {
        Checks.validateIntent(context, intent);
        ReceiverGuard guard;
        // The shared guard is read under the holder's class lock
        synchronized (ReceiverHolder.class) {
            guard = ReceiverHolder.receiverGuard;
        }
        // A rejected broadcast is dropped without any further work or error.
        if (guard.shouldHandle(context, intent, this)) {
            intent.getAction();
            if (Checks.areEqual(intent.getAction(), "ACTIVITY_UPDATES_RECEIVER_ACTION")) {
                // A broadcast with the matching action but no recognition result, or whose
                // extracted result is null, is ignored.
                if (ActivityRecognitionResult.hasResult(intent)) {
                    ActivityRecognitionResult extractResult = ActivityRecognitionResult.extractResult(intent);
                    if (extractResult != null) {
                        List<DetectedActivity> detectedActivities = extractResult.getDetectedActivities();
                        Checks.validateList(detectedActivities);
                        // Every entry is checked, so a result listing several type-0 activities
                        // starts the service once per such entry.
                        for (DetectedActivity detectedActivity : detectedActivities) {
                            // Activity type 0 is forwarded to the runtime service as lying down
                            if (detectedActivity.getActivityType() == 0) {
                                Intent updateIntent = new Intent(context, VrRuntimeService.class);
                                updateIntent.setAction(ACTION_ACTIVITY_UPDATE);
                                updateIntent.putExtra(EXTRA_ACTIVITY_TYPE, "LYING_DOWN");
                                updateIntent.putExtra(EXTRA_ACTIVITY_CONFIDENCE, detectedActivity.getConfidence());
                                ServiceChecker policy = BroadcastRegistry.getInstance().getPolicy();
                                // The dispatch record is prepared before resolving so that
                                // prepareTargetIntent can link it to the resolved intent.
                                DispatchRecord dispatchRecord = ServiceChecker.createLaunchContext(context, updateIntent, policy);
                                // A null return means the policy did not resolve the intent; the
                                // prepared dispatch record is then left unused and the loop moves
                                // on to the next activity.
                                Intent serviceIntent = policy.scope.validateServiceIntent(context, updateIntent, null);
                                if (serviceIntent != null) {
                                    ServiceChecker.prepareTargetIntent(updateIntent, serviceIntent, policy, dispatchRecord);
                                    // The resolved intent, not updateIntent, is the one started.
                                    context.startService(serviceIntent);
                                }
                            }
                        }
                    }
                }
            } else {
                Checks.areEqual(intent.getAction(), "TRANSITIONS_RECEIVER_ACTION");
            }
        }
    }

    /**
     * Holds no state, and every constructor has an empty body.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
        }

        public Companion() {
        }

        public Companion(int i) {
        }
    }
}
