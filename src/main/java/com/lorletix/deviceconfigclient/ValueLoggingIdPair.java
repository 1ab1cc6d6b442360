/*
 * Mutable record of a config value with its logging id, server evaluation timestamp, Source, value
 * source and propagation mechanism. It also holds a flag for whether the value was returned and a
 * Runnable that markAccessed runs. setValues replaces all six data fields and clears the flag,
 * isEqual compares them for change detection, and getApprxSize gives a rough byte cost.
 */
package com.lorletix.deviceconfigclient;

import app.broadcast.actions.ValueEquality;

import com.facebook.mobileconfig.factory.MobileConfigValueSource;
import com.lorletix.deviceconfigclient.shared.ValuePropagationMechanism;

public class ValueLoggingIdPair {
  Object mValue;
  String mLoggingId;
  private long mServerEvalTimestamp;
  Source mSource;
  MobileConfigValueSource mMobileConfigValueSource;
  private ValuePropagationMechanism mValuePropagationMechanism;
  private Runnable mAccessedMarker;
  boolean mReturned;

  public ValueLoggingIdPair(
      Object value,
      String loggingId,
      long serverEvalMillis,
      Source source,
      MobileConfigValueSource mcValueSource,
      ValuePropagationMechanism behavioralPushMechanism) {
    // Defaults to a no-op marker, so markAccessed does nothing unless a marker is supplied.
    this(value, loggingId, serverEvalMillis, source, mcValueSource, behavioralPushMechanism, () -> {});
  }

  public ValueLoggingIdPair(
      Object value,
      String loggingId,
      long serverEvalMillis,
      Source source,
      MobileConfigValueSource mcValueSource,
      ValuePropagationMechanism behavioralPushMechanism,
      Runnable accessedMarker) {
    this.mReturned = false;
    this.mValue = value;
    this.mLoggingId = loggingId;
    this.mServerEvalTimestamp = serverEvalMillis;
    this.mSource = source;
    this.mMobileConfigValueSource = mcValueSource;
    this.mValuePropagationMechanism = behavioralPushMechanism;
    this.mAccessedMarker = accessedMarker;
  }

  /**
   * The copy holds the same value and field references, but gets the no-op marker and an unset
   * returned flag.
   */
  public ValueLoggingIdPair copy() {
    return new ValueLoggingIdPair(
        mValue,
        mLoggingId,
        mServerEvalTimestamp,
        mSource,
        mMobileConfigValueSource,
        mValuePropagationMechanism
    );
  }

  public int getApprxSize() {
    int size = 0;
    // Only Boolean, Double, Long and String add to the size; any other value type counts 0, and a
    // String counts one per char.
    if (mValue instanceof Boolean) {
      // 1B
      size += 1;
    } else if (mValue instanceof Double || mValue instanceof Long) {
      // 8B
      size += 8;
    } else if (mValue instanceof String) {
      // Equivalent number of bytes.
      size += ((String) mValue).length();
    }
    if (mLoggingId != null) {
      size += mLoggingId.length();
    }
    // Fixed overhead for the object and its remaining fields.
    size += 4 + 4 + 8 + 4;
    // Adding 1-bytes for wasValueReturned.
    size += 1;
    return size;
  }

  public String getLoggingId() {
    return this.mLoggingId;
  }

  public MobileConfigValueSource getMobileConfigValueSource() {
    return this.mMobileConfigValueSource;
  }

  public long getServerEvalTimestamp() {
    return this.mServerEvalTimestamp;
  }

  public Source getSource() {
    return this.mSource;
  }

  public Object getValue() {
    return this.mValue;
  }

  public ValuePropagationMechanism getValuePropagationMechanism() {
    return this.mValuePropagationMechanism;
  }

  public boolean isEqual(
      Object newValue,
      String newLoggingId,
      long newServerEvalTimestamp,
      Source newSource,
      MobileConfigValueSource newMobileConfigValueSource,
      ValuePropagationMechanism newBehavioralPushMechanism) {
    // The timestamp is compared as a long, and source, value source and propagation mechanism by
    // reference identity.
    return ValueEquality.equal(this.mValue, newValue)
        && ValueEquality.equal(this.mLoggingId, newLoggingId)
        && this.mServerEvalTimestamp == newServerEvalTimestamp
        && this.mSource == newSource
        && this.mMobileConfigValueSource == newMobileConfigValueSource
        && this.mValuePropagationMechanism == newBehavioralPushMechanism;
  }

  public void markAccessed() {
    this.mAccessedMarker.run();
  }

  public void setAsReturned() {
    this.mReturned = true;
  }

  public void setValues(
      Object newValue,
      String newLoggingId,
      long newServerEvalTimestamp,
      Source newSource,
      MobileConfigValueSource mcValueSource,
      ValuePropagationMechanism behavioralPushMechanism) {
    this.mLoggingId = newLoggingId;
    this.mValue = newValue;
    // The net effect is that every new value starts unreturned.
    if (wasValueReturned()) {
      this.mReturned = false;
    }
    this.mSource = newSource;
    this.mServerEvalTimestamp = newServerEvalTimestamp;
    this.mMobileConfigValueSource = mcValueSource;
    this.mValuePropagationMechanism = behavioralPushMechanism;
  }

  public boolean wasValueReturned() {
    return this.mReturned;
  }
}
