package common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Decides whether a receiver handles an intent it got. Each IntentScope is one: the receiver
 * handles what the scope's validateReceiverIntent lets through.
 */
public interface ReceiverGuard {
    boolean shouldHandle(Context context, Intent intent, BroadcastReceiver receiver);
}
