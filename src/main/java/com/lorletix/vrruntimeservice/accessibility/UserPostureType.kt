package com.lorletix.vrruntimeservice.accessibility

/** The user's posture as detection knows it; INVALID while detection is off. */
enum class UserPostureType {
  INVALID,
  UNKNOWN,
  LYING_DOWN,
  NOT_LYING_DOWN
}
