package common;

import com.facebook.mobileconfig.factory.MobileConfigValueSource;

/**
 * One value read from the config service. configName echoes the query it answers; type is 1
 * boolean, 2 long, 3 string, other double; loggingId is the logging id sent with the value.
 */
public class FetchedValue {
    public String configName;
    public Object value;
    public String loggingId;
    public boolean sessionless;
    public int type;
    public Metadata metadata = new Metadata();

    /** Where the value came from and when the server evaluated it. */
    public static class Metadata {
        public MobileConfigValueSource valueSource;
        public long lastUpdated;
    }
}
