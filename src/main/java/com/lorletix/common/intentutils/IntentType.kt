package com.lorletix.common.intentutils

/** How the intent of a [TypedIntent] is launched. */
enum class IntentType {
  ACTIVITY,
  BROADCAST,
  SERVICE,
}
