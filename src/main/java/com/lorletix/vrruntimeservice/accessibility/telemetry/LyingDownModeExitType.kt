package com.lorletix.vrruntimeservice.accessibility.telemetry

/** How the user left lying-down mode; value is what the time-spent event logs as exit_type. */
enum class LyingDownModeExitType(val value: String) {
  DOFF("doff"),
  RECENTER_TO_EXIT("recenter_to_exit"),
  POSE_DETECTION_TO_EXIT("pose_detection_to_exit")
}
