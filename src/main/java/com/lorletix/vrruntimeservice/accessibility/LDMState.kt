package com.lorletix.vrruntimeservice.accessibility

/** Lying-down-mode states sent to the listener; typeName is the name a transition update carries. */
enum class LDMState(val typeName: String) {
  NONE("NONE"),
  ENTER("ENTER"),
  EXIT("EXIT")
}
