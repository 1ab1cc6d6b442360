package com.facebook.mobileconfigservice.service;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

public interface IMobileConfig extends IInterface {
    /**
     * The proxy writes this string as the interface token on each call, so the service's
     * descriptor must match it exactly.
     */
    String DESCRIPTOR = "com.facebook.mobileconfigservice.service.IMobileConfig";

    void fetchConfigs(ParamsMapWrapper configsParams, ParamsMapWrapper addConfigParams, Map paramValueOverrides) throws RemoteException;

    void fetchRaw(Map paramValueClassMap, byte[] bloks_params, byte[] bloks_features, byte[] previous_schema) throws RemoteException;

    void subscribe(IMobileConfigSubscribeCallback callback, ParamsMapWrapper configsParams, Map paramValueOverrides) throws RemoteException;

    void subscribeRaw(IMobileConfigSubscribeCallback callback, Map paramValueClassMap, byte[] bloks_params, byte[] bloks_features, byte[] previous_schema) throws RemoteException;

    void subscribeWithBothParams(IMobileConfigSubscribeCallback callback, ParamsMapWrapper configsParams, ParamsMapWrapper addConfigParams, Map paramValueOverrides) throws RemoteException;
}
