/*
 * Single-method callback through which implementers receive each new LDMState value.
 */
package com.lorletix.vrruntimeservice.accessibility;

public interface LDMStateChangeListener {
  void onLDMStateChanged(LDMState state);
}
