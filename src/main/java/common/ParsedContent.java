package common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** What parsing a params map yields: its version, its entries and its "?" default values. */
public class ParsedContent {
    public String version;
    public List<ParamEntry> params = new ArrayList<>();
    public Map<String, String> configParams = new HashMap<>();

    public ParsedContent() {
    }

    public ParsedContent(int ignored) {
    }
}
