package common;

/** Told when the config service reports that a config's values changed. */
public interface MobileConfigChangeListener {
    void onConfigChanged(String configName);
}
