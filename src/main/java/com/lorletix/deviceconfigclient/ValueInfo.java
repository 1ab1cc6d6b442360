/*
 * Keeps one config value as two ValueLoggingIdPair records. One pair is handed to readers and also
 * records whether the value was read; the other is kept for serialization and starts as an
 * independent copy. update always rewrites the reader pair, but rewrites the serialization pair
 * only when one of its six fields differs, and reports whether it changed. Flags for sessionless
 * values and on-the-fly updates sit beside the pairs. The debug methods render the pairs as JSON
 * or text for inspection.
 */
package com.lorletix.deviceconfigclient;

import app.broadcast.actions.Logger;
import app.broadcast.actions.ObjectUtils;

import com.facebook.mobileconfig.factory.MobileConfigValueSource;
import com.lorletix.deviceconfigclient.shared.ValuePropagationMechanism;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ValueInfo {
  private static final String TAG = "ValueInfo";
  // Wraps a value with its linked logging Id propagated
  // from DeviceConfig that originated it.
  ValueLoggingIdPair mPairToReturn;
  /**
   * Compared field by field before each write, so repeated updates with identical data leave it
   * untouched.
   */
  private ValueLoggingIdPair mPairForSerialization;
  /**
   * Set only by setAsOnTheFlyValue; update leaves it as it is.
   */
  boolean mValueFromOnTheFlyUpdate = false;
  /**
   * Fixed at construction; no method changes it.
   */
  final boolean mSessionless;

  public ValueInfo(
      Object value,
      String loggingId,
      boolean sessionless,
      Source source,
      long serverEvalMillis,
      MobileConfigValueSource valueSource,
      ValuePropagationMechanism valuePropagationMechanism) {
    this.mPairToReturn =
        new ValueLoggingIdPair(
            value, loggingId, serverEvalMillis, source, valueSource, valuePropagationMechanism);
    // This is a separate object, so setValues on the reader pair, including the reset of its
    // returned flag, does not affect it.
    this.mPairForSerialization =
        mPairToReturn.copy();
    this.mSessionless = sessionless;
  }

 /**
  * Adds name, value, valueSource and source (the Source enum name) to the array as one object.
  * array.put is the last step, so if a put throws JSONException the error is logged and the
  * partial object is returned without being added.
  */
 public JSONObject debugOnlyDumpToJson(JSONArray array, String configName) {
  JSONObject object = ObjectUtils.newJSONObject();
    try {
        object.put("name", configName);
        object.put("value", this.mPairToReturn.getValue());
        object.put("valueSource", this.mPairToReturn.getMobileConfigValueSource());
        object.put("source", this.getSource());
        array.put(object);
    } catch (JSONException e) {
        Logger.error(TAG,"dumpToString: exception while constructing json", e);
    }
    return object;
 }

  /**
   * Lists the reader pair's fields and the serialization pair's value, one per line. The
   * propagation mechanism is passed to appendToString together with the builder, which ends in its
   * label.
   */
  public String debugOnlyFullMemorySnapshot() {
    return ObjectUtils.appendToString(
      mPairToReturn.getValuePropagationMechanism(),
      ObjectUtils.newStringBuilder()
        .append("ValueToReturn: ")
        .append(this.mPairToReturn.getValue()).append("\n")
          .append("ValueForSerialization: ")
          .append(this.mPairForSerialization.getValue()).append("\n")
          .append("ValueReturned: ")
          .append(this.mPairToReturn.wasValueReturned()).append("\n")
          .append("Source: ")
          .append(this.mPairToReturn.getSource()).append("\n")
          .append("ValueFromOnTheFlyUpdate: ")
          .append(this.mValueFromOnTheFlyUpdate).append("\n")
          .append("Sessionless: ")
          .append(this.mSessionless).append("\n")
          .append("LoggingId: ")
          .append(this.mPairToReturn.getLoggingId()).append("\n")
          .append("ServerEvalTimestamp: ")
          .append(this.mPairToReturn.getServerEvalTimestamp()).append("\n")
          .append("MobileConfigValueSource: ")
          .append(this.mPairToReturn.getMobileConfigValueSource()).append("\n")
          .append("PropagationMechanism: ")
    ); 
  }

  public String debugOnlyMemorySnapshot(SnapshotQuery params) {
    ArrayList memorySnapshotParams = ObjectUtils.newArrayList();
    // Each flag set in params adds one "Label: value" entry, in this fixed order, and the entries
    // are joined by " - ". With no flag set, the result is an empty string. Example: with only
    // ValueReturned and Sessionless set, a fresh sessionless value gives "ValueReturned: false -
    // Sessionless: true".
    if (params.ValueToReturn) {
      memorySnapshotParams.add(
          ObjectUtils.appendToString(
              this.mPairToReturn.getValue(),
              ObjectUtils.newStringBuilder()
                  .append("ValueToReturn: ")
            )
      );
    }
    if (params.ValueForSerialization) {
      memorySnapshotParams.add(
          ObjectUtils.appendToString(
              this.mPairForSerialization.getValue(),
              ObjectUtils.newStringBuilder()
                  .append("ValueForSerialization: ")
              
          ));
    }
    if (params.ValueReturned) {
      memorySnapshotParams.add(
          ObjectUtils.newStringBuilder()
                  .append("ValueReturned: ")
                  .append(this.mPairToReturn.wasValueReturned())
                .toString()
      );
    }
    if (params.Source) {
      memorySnapshotParams.add(
          ObjectUtils.appendToString(
            this.mPairToReturn.getSource(),
              ObjectUtils.newStringBuilder()
                  .append("Source: ")
              
          )
      );
    }
    if (params.Sessionless) {
      memorySnapshotParams.add(
          ObjectUtils.newStringBuilder()
                  .append("Sessionless: ")
                  .append(this.mSessionless)
                .toString()
      );
    }
    if (params.LoggingId) {
      memorySnapshotParams.add(
          ObjectUtils.concat(
              "LoggingId: ",
              this.mPairToReturn.getLoggingId(),
              ObjectUtils.newStringBuilder()
          )
      );
    }
    if (params.ServerEvalTimestamp) {
      memorySnapshotParams.add(
          ObjectUtils.newStringBuilder()
                  .append("ServerEvalTimestamp: ")
                  .append(this.mPairToReturn.getServerEvalTimestamp())
                .toString()
      );
    }
    if (params.MobileConfigValueSource) {
      memorySnapshotParams.add(
          ObjectUtils.appendToString(
            this.mPairToReturn.getMobileConfigValueSource(),
              ObjectUtils.newStringBuilder()
                  .append("MobileConfigValueSource: ")
          )
      );
    }
    return String.join(" - ", memorySnapshotParams);
  }

  /**
   * Example: a Boolean value with logging id "abc" costs 25 in each pair (see
   * ValueLoggingIdPair.getApprxSize), so the total is 25 + 25 + 2 = 52.
   */
  public int getApprxSize() {
    return this.mPairToReturn.getApprxSize()
        + this.mPairForSerialization.getApprxSize()
        // 1B for each of the two boolean flags
        + 1
        + 1;
  }

  public String getLoggingId() {
    return this.mPairToReturn.getLoggingId();
  }

  public String getLoggingIdForSerialization() {
    return this.mPairForSerialization.getLoggingId();
  }

  public ValueLoggingIdPair getPairToReturn() {
    return this.mPairToReturn;
  }

  public long getServerEvalTimestamp() {
    return this.mPairToReturn.getServerEvalTimestamp();
  }

  public long getServerEvalTimestampForSerialization() {
    return this.mPairForSerialization.getServerEvalTimestamp();
  }

  /**
   * Returns the name string of the reader pair's Source. The source checks below also look only at
   * the reader pair.
   */
  public String getSource() {
    return this.mPairToReturn.getSource().name();
  }

  /**
   * The read is recorded in the reader pair's flag, and the next update clears that flag again.
   */
  public Object getValueAndSetReturned() {
    this.mPairToReturn.setAsReturned();
    return this.mPairToReturn.getValue();
  }

  public Object getValueForSerialization() {
    return this.mPairForSerialization.getValue();
  }

  public Object getValueOnly() {
    return this.mPairToReturn.getValue();
  }

  public ValuePropagationMechanism getValuePropagationMechanism() {
    return this.mPairToReturn.getValuePropagationMechanism();
  }

  public ValuePropagationMechanism getValuePropagationMechanismForSerialization() {
    return this.mPairForSerialization.getValuePropagationMechanism();
  }

  public MobileConfigValueSource getValueSource() {
    return this.mPairToReturn.getMobileConfigValueSource();
  }

  public MobileConfigValueSource getValueSourceForSerialization() {
    return this.mPairForSerialization.getMobileConfigValueSource();
  }

  public boolean hasValueSetFromService() {
    return this.mPairToReturn.getSource() == Source.SERVICE_GET;
  }

  public boolean isDefaultValue() {
    return this.mPairToReturn.getSource() == Source.DEFAULT_VALUE;
  }

  public boolean isSessionless() {
    return this.mSessionless;
  }

  public boolean isValueFromOnTheFlyUpdate() {
    return this.mValueFromOnTheFlyUpdate;
  }

  /**
   * Marks the value as coming from an on-the-fly update.
   */
  public void setAsOnTheFlyValue() {
    this.mValueFromOnTheFlyUpdate = true;
  }

  public void setAsReturned() {
    this.mPairToReturn.setAsReturned();
  }

  /**
   * Updates the value to return and, if it differs, the value for serialization.
   *
   * Returns true if the value for serialization was changed and false otherwise.
   */
  public boolean update(
      Object newValue,
      String newLoggingId,
      long newServerEvalTimestamp,
      Source newSource,
      MobileConfigValueSource newMobileConfigValueSource,
      ValuePropagationMechanism valuePropagationMechanism) {

    // setValues clears the returned flag, so a value read before this update counts as unread
    // afterwards.
    this.mPairToReturn
        .setValues(
            newValue,
            newLoggingId,
            newServerEvalTimestamp,
            newSource,
            newMobileConfigValueSource,
            valuePropagationMechanism);

    return updateSerializationValues(
        newValue,
        newLoggingId,
        newServerEvalTimestamp,
        newSource,
        newMobileConfigValueSource,
        valuePropagationMechanism);

  }

    /**
     * Public, so the serialization pair can be refreshed without touching the reader pair or its
     * returned flag.
     */
    public boolean updateSerializationValues(
        Object newValue,
        String newLoggingId,
        long newServerEvalTimestamp,
        Source newSource,
        MobileConfigValueSource newMobileConfigValueSource,
        ValuePropagationMechanism valuePropagationMechanism) {
      // All six fields must match for the write to be skipped. Value and logging id go through
      // ValueEquality.equal; the other fields are compared with ==.
      boolean valueConsistent = this.mPairForSerialization.isEqual(
          newValue,
          newLoggingId,
          newServerEvalTimestamp,
          newSource,
          newMobileConfigValueSource,
          valuePropagationMechanism);
      boolean valueInconsistent = !valueConsistent;
      // Only updates the serialization value if it differs.
      if (valueInconsistent) {
        this.mPairForSerialization
        .setValues(
            newValue,
            newLoggingId,
            newServerEvalTimestamp,
            newSource,
            newMobileConfigValueSource,
            valuePropagationMechanism);
      }
      // True exactly when the serialization pair was rewritten. For example, a new server
      // timestamp with everything else unchanged is enough to return true.
      return valueInconsistent;
    }

  public boolean wasValueReturned() {
    return this.mPairToReturn.wasValueReturned();
  }
}
