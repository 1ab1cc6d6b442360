/*
 * Tracks whether the headset wearer is lying down, using confidence values from the activity
 * recognition service, and reports ENTER, EXIT and NONE states to the listener. Three observed
 * flags (mounted, passthrough, preference) feed updateUserPostureState, which moves
 * lastKnownPosture to UNKNOWN or INVALID. UNKNOWN starts periodic activity updates through a
 * broadcast PendingIntent, while INVALID and NOT_LYING_DOWN stop them. Readings then pass through
 * consecutive-event counters before the posture changes. Each exit path logs the time elapsed
 * since the previous logged transition.
 */
package com.lorletix.vrruntimeservice.accessibility

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import com.facebook.common.time.AwakeTimeSinceBootClock
import com.lorletix.vrapi.SystemProps
import com.lorletix.vrruntimeservice.accessibility.telemetry.LyingDownModeExitType
import com.lorletix.vrruntimeservice.accessibility.telemetry.LyingDownModePostureDetectionLogger
import horizonos.activityrecognition.ActivityRecognitionManager
import kotlin.properties.Delegates

class LyingDownModePostureDetectionManager(
    context: Context?,
    val ldmStateListener: LDMStateChangeListener
) {

  private val logTag = "[LDM_DEBUG][POSTURE_DETECTION]"
  var context: Context? = context
  private var logger: LyingDownModePostureDetectionLogger? = null
  private val monotonicClock: AwakeTimeSinceBootClock = AwakeTimeSinceBootClock.INSTANCE

  /**
   * Set at construction, so the first logged duration counts from when this object was created.
   */
  private var lastTransitionTimestamp = monotonicClock.now()
  private var activityTransitionUpdatesPendingIntent: PendingIntent? = null
  private var activityUpdatesPendingIntent: PendingIntent? = null

  /**
   * The observer runs on every assignment, but only a false value re-evaluates the posture. A flag
   * turning true takes effect only at the next updateUserPostureState call, such as from
   * setHasUserRecentered.
   */
  private var isHmdMounted by
      Delegates.observable(false) { _, _, isMounted -> if (!isMounted) updateUserPostureState() }

  private var isPassthroughEnabled by
      Delegates.observable(false) { _, _, isEnabled -> if (!isEnabled) updateUserPostureState() }

  private var isLyingDownModePrefEnabled by
      Delegates.observable(false) { _, _, isEnabled -> if (!isEnabled) updateUserPostureState() }

  /**
   * The observer runs on every assignment, even when the value is unchanged. Re-setting UNKNOWN
   * requests updates again, and re-setting LYING_DOWN clears the counters again.
   */
  private var lastKnownPosture by
      Delegates.observable(UserPostureType.INVALID) { _, oldPosture, posture ->
        when (posture) {
          UserPostureType.UNKNOWN -> {
            requestActivityUpdates(detectionIntervalMs)
          }
          UserPostureType.LYING_DOWN -> {
            // After entering, both counters restart at 0, so later high readings count up afresh;
            // ENTER is not re-sent because the posture is already LYING_DOWN.
            consecutiveNotLyingDownEvents = 0
            consecutiveLyingDownEnterEvents = 0
          }
          UserPostureType.NOT_LYING_DOWN,
          UserPostureType.INVALID -> {
            // Leaving a lying-down posture resets the LDM state
            if (oldPosture == UserPostureType.LYING_DOWN) {
              // NONE goes out only when leaving LYING_DOWN; a switch between UNKNOWN and INVALID
              // stays silent.
              ldmStateListener.onLDMStateChanged(LDMState.NONE)
            }

            // Reaching NOT_LYING_DOWN also stops updates, so detection resumes only after the
            // posture is set to UNKNOWN again.
            removeActivityUpdates()
            consecutiveNotLyingDownEvents = 0
            consecutiveLyingDownEnterEvents = 0
          }
        }
      }

  private var detectionIntervalMs = DEFAULT_DETECTION_INTERVAL_MS
  private var consecutiveLyingDownEventThreshold = DEFAULT_CONSECUTIVE_LYING_DOWN_EVENT_THRESHOLD
  private var consecutiveNotLyingDownEventThreshold =
      DEFAULT_CONSECUTIVE_NOT_LYING_DOWN_EVENT_THRESHOLD

  private var consecutiveLyingDownEnterEvents = 0
  private var consecutiveNotLyingDownEvents = 0

  init {
    if (context != null) {
      logger = LyingDownModePostureDetectionLogger(context)
    }

    // The property is read as an Int and widened, so the interval can be tuned without rebuilding;
    // the default is used when the property is unset.
    detectionIntervalMs =
        SystemProps.getInt(
            DETECTION_INTERVAL_ANDROID_SYSTEM_PROPERTY_NAME, DEFAULT_DETECTION_INTERVAL_MS.toInt())
            .toLong()

    consecutiveLyingDownEventThreshold =
        SystemProps.getInt(
            CONSECUTIVE_LYING_DOWN_EVENT_ANDROID_SYSTEM_PROPERTY_NAME,
            consecutiveLyingDownEventThreshold)

    consecutiveNotLyingDownEventThreshold =
        SystemProps.getInt(
            CONSECUTIVE_NOT_LYING_DOWN_EVENT_ANDROID_SYSTEM_PROPERTY_NAME,
            consecutiveNotLyingDownEventThreshold)
  }

  /**
   * DOFF is logged on every unmount call, even if the user was never lying down.
   */
  fun setIsHmdMounted(isMounted: Boolean) {
    isHmdMounted = isMounted
    if (!isMounted) {
      logLyingDownModeUserTimeSpent(LyingDownModeExitType.DOFF)
    }
  }

  fun setIsLyingDownModePrefEnabled(isEnabled: Boolean) {
    isLyingDownModePrefEnabled = isEnabled
  }

  fun setIsPassthroughEnabled(isEnabled: Boolean) {
    isPassthroughEnabled = isEnabled
  }

  fun setHasUserRecentered() {
    updateUserPostureState()
    logLyingDownModeUserTimeSpent(LyingDownModeExitType.RECENTER_TO_EXIT)
  }

  /**
   * With a threshold of 2, a reading of 0.95 makes the count 1 and returns; a second 0.95 makes it
   * 2, sends ENTER and sets LYING_DOWN. A reading from 0.1 to 0.9 inclusive, for example 0.5,
   * clears both counters, so a streak must be unbroken.
   */
  fun onActivityUpdateReceived(confidence: Float) {
    if (confidence > LYING_DOWN_CONFIDENCE_THRESHOLD) {
      consecutiveLyingDownEnterEvents += 1
      consecutiveNotLyingDownEvents = 0
      if (consecutiveLyingDownEnterEvents < consecutiveLyingDownEventThreshold) {
        return
      }
      if (lastKnownPosture != UserPostureType.LYING_DOWN) {
        ldmStateListener.onLDMStateChanged(LDMState.ENTER)
      }
      lastKnownPosture = UserPostureType.LYING_DOWN
    } else if (confidence < NOT_LYING_DOWN_CONFIDENCE_THRESHOLD) {
      consecutiveNotLyingDownEvents += 1
      consecutiveLyingDownEnterEvents = 0

      if (consecutiveNotLyingDownEvents < consecutiveNotLyingDownEventThreshold) {
        return
      }

      if (lastKnownPosture == UserPostureType.LYING_DOWN) {
        ldmStateListener.onLDMStateChanged(LDMState.EXIT)
        logLyingDownModeUserTimeSpent(LyingDownModeExitType.POSE_DETECTION_TO_EXIT)
      }
      lastKnownPosture = UserPostureType.NOT_LYING_DOWN
    } else {
      consecutiveLyingDownEnterEvents = 0
      consecutiveNotLyingDownEvents = 0
    }
  }

  fun onActivityTransitionReceived(transitionType: String) {
    if (transitionType == LDMState.EXIT.typeName) {
      // EXIT goes out before the posture changes, so a listener in LYING_DOWN gets EXIT and then
      // NONE from the handler, as on the other exit path. This path skips the consecutive-event
      // counters.
      ldmStateListener.onLDMStateChanged(LDMState.EXIT)
      lastKnownPosture = UserPostureType.NOT_LYING_DOWN
      logLyingDownModeUserTimeSpent(LyingDownModeExitType.POSE_DETECTION_TO_EXIT)
    } else {
      Log.e(logTag, "$logTag onActivityTransitionReceived() - Unsupported transition type")
    }
  }

  /**
   * Returns null when the device offers no service under that name, so callers must skip their
   * work in that case.
   */
  private fun getActivityRecognitionService(context: Context): ActivityRecognitionManager? {
    if (context.getSystemService("activity_recognition") != null) {
      return context.getSystemService("activity_recognition") as ActivityRecognitionManager
    }
    return null
  }

  /**
   * UNKNOWN, which starts detection, requires all three conditions: mounted, passthrough off and
   * the preference on. Any other combination gives INVALID.
   */
  internal fun updateUserPostureState() {
    if (isHmdMounted && !isPassthroughEnabled && isLyingDownModePrefEnabled) {
      lastKnownPosture = UserPostureType.UNKNOWN
    } else {
      lastKnownPosture = UserPostureType.INVALID
    }
  }

  private fun logLyingDownModeUserTimeSpent(exitType: LyingDownModeExitType) {
    val timeNow = monotonicClock.now()
    // For example, readings of 10000 and 14500 give (14500 - 10000) / 1000 = 4.5 seconds. The
    // timestamp is then moved forward, so each interval is logged once.
    val timeSpentSeconds = (timeNow - lastTransitionTimestamp) / 1000.toDouble()
    lastTransitionTimestamp = timeNow
    logger?.logTimeSpentEvent(timeSpentSeconds, exitType)
  }

  /**
   * With context cleared, later request and remove calls do nothing, so this must run after any
   * final removal it depends on.
   */
  fun onDestroy() {
    removeActivityUpdates()
    context = null
  }

  private fun stopAllPendingIntent() {
    removeActivityUpdates()
  }

  /**
   * Does nothing if there is no context or no intent has been requested yet. The stored intent is
   * kept after removal.
   */
  fun removeActivityUpdates() {
    context?.let {
      val activityRecognitionService = getActivityRecognitionService(it)
      if (activityRecognitionService == null) {
        Log.e(logTag, "$logTag removeActivityUpdates() - ActivityRecognitionManager is null")
        return
      }
      activityUpdatesPendingIntent?.let { pendingIntent ->
        activityRecognitionService.removeActivityUpdates(pendingIntent)
      }
    }
  }

  /**
   * Request code 0 with a fixed action yields a matching PendingIntent on each call, so repeated
   * requests target the same receiver registration. Without the service, the method returns
   * without logging.
   */
  fun requestActivityUpdates(detectionIntervalMs: Long) {
    context?.let {
      val activityRecognitionService = getActivityRecognitionService(it)
      if (activityRecognitionService == null) {
        return
      }
      val intent = Intent(it, LyingDownModeActivityTransitionReceiver::class.java)
          .setAction("ACTIVITY_UPDATES_RECEIVER_ACTION")
      val pendingIntent = PendingIntent.getBroadcast(it, 0, intent, PendingIntent.FLAG_MUTABLE)

      activityUpdatesPendingIntent = pendingIntent
      pendingIntent?.let { pendingIntent ->
        activityRecognitionService.requestActivityUpdates(detectionIntervalMs, pendingIntent)
      }
    }
  }

  companion object {

    const val TAG = "LyingDownModePostureDetectionManager"

    /**
     * Readings strictly above 0.9 count toward lying down, and readings strictly below 0.1 count
     * toward not lying down.
     */
    const val LYING_DOWN_CONFIDENCE_THRESHOLD = 0.9f
    const val NOT_LYING_DOWN_CONFIDENCE_THRESHOLD = 0.1f
    const val DETECTION_INTERVAL_ANDROID_SYSTEM_PROPERTY_NAME =
        "persist.debug.oculus.ldm.posture_detection.detection_interval_ms"
    const val DEFAULT_DETECTION_INTERVAL_MS: Long = 200
    const val CONSECUTIVE_LYING_DOWN_EVENT_ANDROID_SYSTEM_PROPERTY_NAME =
        "persist.debug.oculus.ldm.posture_detection.consecutive_lying_down_event_threshold"
    /**
     * With the default of 1, a single qualifying reading switches the posture.
     */
    const val DEFAULT_CONSECUTIVE_LYING_DOWN_EVENT_THRESHOLD = 1
    const val CONSECUTIVE_NOT_LYING_DOWN_EVENT_ANDROID_SYSTEM_PROPERTY_NAME =
        "persist.debug.oculus.ldm.posture_detection.consecutive_not_lying_down_event_threshold"
    const val DEFAULT_CONSECUTIVE_NOT_LYING_DOWN_EVENT_THRESHOLD = 1
  }
}
