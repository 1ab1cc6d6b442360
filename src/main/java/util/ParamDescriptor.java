package util;

/** Where the config service keeps one param, as reported in its consistency events. */
public class ParamDescriptor {
    public int paramType;
    public int unitType;
    public int slotId;
    public int paramIndex;
    public int configIndex;
    public long paramKey;
    public long configKey;
    public String stdDefaultValue;
    public boolean requireCallsiteDefault;
    public boolean isRnParam;
}
