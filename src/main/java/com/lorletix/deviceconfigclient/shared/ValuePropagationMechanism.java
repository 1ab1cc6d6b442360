/*
 * Maps value propagation mechanisms to integer codes and back: a static map filled once at class
 * load lets fromInt turn a stored code into its constant.
 */
package com.lorletix.deviceconfigclient.shared;

import app.broadcast.actions.ObjectUtils;

import java.util.Map;

public enum ValuePropagationMechanism {
  UNKNOWN(0, "UNKNOWN"),
  NONE(1, "NONE"),
  FETCH(2, "FETCH"),
  GET_DEVICE(3, "GET_DEVICE"),
  SERVICE_PUSH(4, "SERVICE_PUSH"),
  EMERGENCY_PUSH(5, "EMERGENCY_PUSH");

  public static final Map sCodeToMechanism = ObjectUtils.newHashMap();

  static {
    for (ValuePropagationMechanism mechanism : ValuePropagationMechanism.values()) {
      // The int code is autoboxed to Integer here, and fromInt boxes its argument the same way, so
      // lookups match.
      sCodeToMechanism.put(mechanism.getCode(), mechanism );
    }
  }

  public final int mCode;
  public final String mName;

  private ValuePropagationMechanism(int code, String name) {
    mCode = code;
    mName = name;
  }

  public int getCode() {
    return mCode;
  }

  public String getName() {
    return mName;
  }

  public static ValuePropagationMechanism fromInt(int code) {
    ValuePropagationMechanism mechanism = (ValuePropagationMechanism) sCodeToMechanism.get(code);

    // For example, fromInt(4) returns SERVICE_PUSH, while an unmapped code such as 9 falls back to
    // UNKNOWN rather than null.
    return null != mechanism ? mechanism : UNKNOWN;
  }
}
