/*
 * A plain set of public switches, one per snapshot field; each starts false, so a caller sets only
 * the fields it wants.
 */
package com.lorletix.deviceconfigclient;

/** Which fields ValueInfo.debugOnlyMemorySnapshot includes. */
public class SnapshotQuery {
    public boolean ValueToReturn;
    public boolean ValueForSerialization;
    public boolean ValueReturned;
    public boolean Source;
    public boolean Sessionless;
    public boolean LoggingId;
    public boolean ServerEvalTimestamp;
    public boolean MobileConfigValueSource;
}
