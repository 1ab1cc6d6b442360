package app.broadcast.actions;

import com.facebook.mobileconfig.factory.MobileConfigValueSource;

/** Where a param's value came from and when the server evaluated it (-1 when unknown). */
public class ValueWithSource {
    public final MobileConfigValueSource source;
    public final long serverEvalTimestamp;

    public ValueWithSource(MobileConfigValueSource source, long serverEvalTimestamp) {
        this.source = source;
        this.serverEvalTimestamp = serverEvalTimestamp;
    }
}
