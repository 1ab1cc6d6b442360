package app.broadcast.actions;

import common.FetchedValue;

import java.util.Map;

/**
 * Reads values from the config service. Each query is "config:param" or "config:param:default";
 * the result is keyed by the bare "config:param".
 */
public interface ServiceReader {
    Map<String, FetchedValue> getMultiple(String[] queries, Map<String, String> sessionInfo);
}
