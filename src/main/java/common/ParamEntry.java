package common;

/**
 * One entry of the params map. Note the names: name holds the config and configName the param,
 * so the entry's key is "name:configName". type is 1 boolean, 2 long, 3 string, 4 double;
 * sessionType is 1 for a sessionless param and 2 for a session-based one; index is the entry's
 * config index. The map's other fields (ids, flags) are parsed but not kept: nothing reads them.
 */
public class ParamEntry {
    public final String name;
    public final String configName;
    public final int index;
    public final int type;
    public final int sessionType;

    public ParamEntry(String name, String configName, int id, int index, int paramId, int typeIndex,
            int type, int sessionType, int configId, boolean lowestBitSet, boolean isProperty,
            boolean hasOverrideKey) {
        this.name = name;
        this.configName = configName;
        this.index = index;
        this.type = type;
        this.sessionType = sessionType;
    }
}
