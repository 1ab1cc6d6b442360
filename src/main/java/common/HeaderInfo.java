package common;

/** The header of an added params map: its format version and whether a config line follows. */
public class HeaderInfo {
    public int version;
    public boolean hasStarredConfig;
}
