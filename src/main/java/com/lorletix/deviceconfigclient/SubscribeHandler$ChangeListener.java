package com.lorletix.deviceconfigclient;

import common.MobileConfigChangeListener;

import java.util.Collections;
import java.util.Set;

/**
 * Per-config listener registered by addChangeListeners. It forwards each changed config that is
 * not blocklisted to an async fetch tagged CONTENT_OBSERVER.
 */
public class SubscribeHandler$ChangeListener implements MobileConfigChangeListener {
    public final SubscribeHandler subscribeHandler;

    public SubscribeHandler$ChangeListener(final SubscribeHandler subscribeHandler) {
        this.subscribeHandler = subscribeHandler;
    }

    @Override
    public void onConfigChanged(String configName) {
        Set configBlocklist = subscribeHandler.mConfigBlocklist;
        // A null blocklist blocks nothing.
        if ((configBlocklist == null || !configBlocklist.contains(configName))) {
            subscribeHandler.mAsyncWorkManager.getParamsFetcher().fetchConfigsAsync(
                    Collections.singleton(configName),
                    DeviceConfigClient.ChangeNotificationSource.CONTENT_OBSERVER);
        }
    }
}
