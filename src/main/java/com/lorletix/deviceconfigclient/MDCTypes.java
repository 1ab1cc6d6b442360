/*
 * Holds one TypeInfo for each of the four value types: boolean, double, long and string. They are
 * set once in the constructor and read through getters. MDCFuture calls a TypeInfo's getDefault
 * for the value it returns when a read fails.
 */
package com.lorletix.deviceconfigclient;

/**
 * Aggregator class for mobile config typing info
 */
public class MDCTypes {
  public final TypeInfo mBooleanInfo;
  public final TypeInfo mDoubleInfo;
  public final TypeInfo mLongInfo;
  public final TypeInfo mStringInfo;

  public MDCTypes(
      TypeInfo booleanInfo, TypeInfo doubleInfo, TypeInfo longInfo, TypeInfo stringInfo) {
    this.mBooleanInfo = booleanInfo;
    this.mDoubleInfo = doubleInfo;
    this.mLongInfo = longInfo;
    this.mStringInfo = stringInfo;
  }

  public TypeInfo getBooleanInfo() {
    return this.mBooleanInfo;
  }

  public TypeInfo getDoubleInfo() {
    return this.mDoubleInfo;
  }

  public TypeInfo getLongInfo() {
    return this.mLongInfo;
  }

  public TypeInfo getStringInfo() {
    return this.mStringInfo;
  }
}
