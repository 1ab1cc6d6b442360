package app.broadcast.actions;

import android.content.Context;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.lorletix.deviceconfigclient.shared.logging.DeviceConfigClientEvent;
import com.lorletix.deviceconfigclient.shared.logging.DeviceConfigClientSubEvent;
import com.lorletix.deviceconfigclient.shared.logging.DeviceConfigServiceSubEvent;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import util.UniverseType;

/**
 * Small static helpers shared by the whole tree. Several names do the same thing; each name is
 * kept because callers use it, and one body serves each group.
 */
public abstract class ObjectUtils {

    // String building. The prefix builder is appended to and returned as a string.

    public static StringBuilder newStringBuilder() {
        return new StringBuilder();
    }

    public static StringBuilder newStringBuilder(String init) {
        return new StringBuilder(init);
    }

    /** Appends a then b to sb and returns the whole text. */
    public static String concat(String a, String b, StringBuilder sb) {
        return sb.append(a).append(b).toString();
    }

    public static String appendToString(Object value, StringBuilder sb) {
        return sb.append(value).toString();
    }

    public static String concatWithInt(String a, StringBuilder sb, int n) {
        return sb.append(a).append(n).toString();
    }

    public static String closeWith(StringBuilder sb, char c) {
        return sb.append(c).toString();
    }

    /** Appends the value and a closing parenthesis. */
    public static String toStringWithValue(Object value, StringBuilder sb) {
        return closeWith(sb.append(value), ')');
    }

    // Argument arrays for format calls: the first slots are filled, the rest left to the caller.

    public static Object[] newArgs(Object a, int size) {
        Object[] args = new Object[size];
        args[0] = a;
        return args;
    }

    public static Object[] objectArrayOf(Object a, int size) {
        return newArgs(a, size);
    }

    public static Object[] newIntArgs(int size, int v) {
        return newArgs(Integer.valueOf(v), size);
    }

    public static Object[] arrayOf(Object a, Object b, int size) {
        Object[] args = newArgs(a, size);
        args[1] = b;
        return args;
    }

    public static Object[] argsOf(Object a, Object b, int size) {
        return arrayOf(a, b, size);
    }

    public static void putIntPair(int a, Object[] arr, int i, int b, int j) {
        arr[i] = Integer.valueOf(a);
        arr[j] = Integer.valueOf(b);
    }

    /** Puts type at params[index] and looks up the public method name with those parameters. */
    public static Method findMethod(Class cls, Class type, String name, Class[] params, int index) throws NoSuchMethodException {
        params[index] = type;
        return cls.getMethod(name, params);
    }

    // Collections.

    public static <T> ArrayList<T> newArrayList() {
        return new ArrayList<>();
    }

    public static <T> ArrayList<T> createArrayList() {
        return newArrayList();
    }

    public static <T> List<T> newList() {
        return newArrayList();
    }

    public static <K, V> HashMap<K, V> newHashMap() {
        return new HashMap<>();
    }

    public static <K, V> Iterator<Map.Entry<K, V>> entryIterator(Map<K, V> map) {
        return map.entrySet().iterator();
    }

    public static <K, V> Map.Entry<K, V> nextEntry(Iterator<?> it) {
        return (Map.Entry<K, V>) it.next();
    }

    public static String nextString(Iterator<?> it) {
        return (String) it.next();
    }

    public static Bundle newBundle() {
        return new Bundle();
    }

    public static JSONObject newJsonObject() {
        return new JSONObject();
    }

    public static JSONObject newJSONObject() {
        return newJsonObject();
    }

    // Predicates and unboxing.

    public static boolean booleanValue(Boolean value) {
        return value.booleanValue();
    }

    public static int unboxInt(Object value) {
        return ((Integer) value).intValue();
    }

    public static boolean isZero(int value) {
        return value == 0;
    }

    public static boolean isNonZero(int value) {
        return value != 0;
    }

    public static boolean isFlagSet(int value) {
        return isNonZero(value);
    }

    public static boolean isNotNull(Object value) {
        return value != null;
    }

    public static int hashOf(Object value) {
        return value != null ? value.hashCode() : 0;
    }

    /** Whether error lines are written to logcat. */
    public static boolean isLoggingEnabled() {
        return Logger.logger.isLoggable(Log.ERROR);
    }

    // Exceptions, returned for the caller to throw.

    public static UnsupportedOperationException unsupported() {
        return new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    public static IllegalArgumentException illegalArgument(String message) {
        return new IllegalArgumentException(message);
    }

    public static BadParcelableException createParcelableException(String message) {
        return new BadParcelableException(message);
    }

    // Parcels and binders: a parcelable body is prefixed with its size in bytes.

    /** Writes a size placeholder and returns where the body starts. */
    public static int beginHeader(Parcel parcel) {
        int start = parcel.dataPosition();
        parcel.writeInt(0);
        return start;
    }

    /** Writes the size of everything since start into the placeholder. */
    public static void finishHeader(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    /** Bytes read since start, compared by readers with the declared size. */
    public static int bytesSince(Parcel parcel, int start) {
        return parcel.dataPosition() - start;
    }

    /** Sends the call and reads the reply's exception, which is rethrown here. */
    public static void transact(IBinder binder, Parcel data, Parcel reply, int code) throws RemoteException {
        binder.transact(code, data, reply, 0);
        reply.readException();
    }

    /** Writes the config service's interface token, then the three arrays of a raw call. */
    public static void writeByteArrays(Parcel data, byte[] first, byte[] second, byte[] third) {
        data.writeInterfaceToken("com.facebook.mobileconfigservice.service.IMobileConfig");
        data.writeByteArray(first);
        data.writeByteArray(second);
        data.writeByteArray(third);
    }

    // Device-config telemetry: build an event with its sampling checked, and fill or send it.

    public static DeviceConfigClientEvent newClientEvent(Context context, DeviceConfigClientSubEvent subEvent, float loggingRate) {
        DeviceConfigClientEvent event = new DeviceConfigClientEvent(context, loggingRate, subEvent);
        event.mShouldLogCalled = true;
        return event;
    }

    public static DeviceConfigClientEvent newServiceEvent(Context context, DeviceConfigServiceSubEvent subEvent, float loggingRate) {
        DeviceConfigClientEvent event = new DeviceConfigClientEvent(context, loggingRate, subEvent);
        event.mShouldLogCalled = true;
        return event;
    }

    public static void logEvent(DeviceConfigClientEvent event) {
        event.log();
    }

    public static void logWithUniverse(UniverseType universeType, DeviceConfigClientEvent event, JSONObject debugJson) {
        event.setUniverseType(universeType);
        event.setDebugOnlyJson(debugJson);
        event.log();
    }

    /** Writes the message to logcat whether or not the event is sampled in. */
    public static void setLoggingMessage(DeviceConfigClientEvent event, String message) {
        Logger.warn(DeviceConfigClientEvent.TAG, event.mSubEvent + ": " + message);
        event.mShouldLogCalled = true;
    }

    /** Writes both values to logcat; a sampled-in event gets the second as its param name. */
    public static void setParamNames(DeviceConfigClientEvent event, Object first, String second) {
        Logger.warn(DeviceConfigClientEvent.TAG, event.mSubEvent + ": " + first + ": " + second);
        event.mShouldLogCalled = true;
        if (event.mShouldLog) {
            event.setParamName(second);
        }
    }

    /** Sends a sampled-in event with its error message and param name. */
    public static void setValues(DeviceConfigClientEvent event, String errorMessage, String paramName) {
        if (event.mShouldLog) {
            event.setErrorMessage(errorMessage);
            event.setParamName(paramName);
            event.log();
        }
    }
}
