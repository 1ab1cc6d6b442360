package com.lorletix.deviceconfigservice;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.facebook.mobileconfigservice.service.IMobileConfig;
import com.facebook.mobileconfigservice.service.ParamsMapWrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the device's config service (another program, not available here): its bound
 * binder answers the IMobileConfig subscribe transactions the client sends, reading the parcel
 * as IMobileConfig.Stub.Proxy writes it, and hands each subscribe to the ConfigStore that its
 * provider holds. The host hands this binder to the client's bindService.
 */
public class DeviceConfigService extends Service {
    public static final int TRANSACTION_SUBSCRIBE_WITH_BOTH_PARAMS = 14;
    public static final int TRANSACTION_SUBSCRIBE = 16;

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(DeviceConfigProvider.storeOf(this));
    }

    /** The binder of IMobileConfig's subscribe (16) and subscribeWithBothParams (14). */
    public static class ServiceBinder extends Binder {
        public final ConfigStore mStore;

        public ServiceBinder(ConfigStore store) {
            mStore = store;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_SUBSCRIBE && code != TRANSACTION_SUBSCRIBE_WITH_BOTH_PARAMS) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(IMobileConfig.DESCRIPTOR);
            byte[] paramsMap = readParamsMap(data);
            byte[] addedParamsMap = code == TRANSACTION_SUBSCRIBE_WITH_BOTH_PARAMS ? readParamsMap(data) : null;
            Map<String, String> sessionInfo = null;
            int size = data.readInt();
            if (size >= 0) {
                sessionInfo = new HashMap<>();
                for (int i = 0; i < size; i++) {
                    sessionInfo.put(data.readString(), data.readString());
                }
            }
            IBinder callback = data.readStrongBinder();
            reply.writeNoException();
            mStore.subscribe(callback, paramsMap, addedParamsMap, sessionInfo);
            return true;
        }

        /** A wrapper's params map text: a presence flag, then the wrapper when present. */
        private static byte[] readParamsMap(Parcel data) {
            return data.readInt() == 0 ? null : ((ParamsMapWrapper) ParamsMapWrapper.CREATOR.createFromParcel(data)).first;
        }
    }
}
