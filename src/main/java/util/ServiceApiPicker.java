package util;

/** Chooses how to call the config service from the installed service package. */
public interface ServiceApiPicker {
    ServiceApi pickServiceAPI(String packageName);

    boolean useAIDLSubscribeCallback(String packageName);
}
