/*
 * Tracks one subscription's lifecycle through three states, UNSUBSCRIBED, SUBSCRIBING and
 * SUCCEEDED, and forwards its outcome to registered DeviceConfigCallback listeners.
 * setSubscribeCalled registers a listener and moves UNSUBSCRIBED to SUBSCRIBING, while
 * setResubscribeStarted can also restart from SUCCEEDED. The MainDeviceConfigCallback then
 * receives each event and forwards it to a snapshot of the listeners. Status, counters and both
 * lists are guarded by the instance monitor; dispatch runs under a separate removal lock, and when
 * both are held that lock is taken first. After a re-subscribe succeeds, success and failure
 * events are only logged, but Runnables queued before success run on the next onSuccess.
 */
package com.lorletix.deviceconfigclient;

import app.broadcast.actions.Logger;
import app.broadcast.actions.ObjectUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SubscribeState {
  private static final String TAG = "SubscribeState";
  /**
   * Registered listeners. setSubscribeCalled adds only non-null ones that are not already present,
   * so each listener is notified once per event.
   */
  private final ArrayList mCallbacks = ObjectUtils.newArrayList(); // @GuardedBy("this")
  /**
   * Held for the whole of each dispatch and each removal. A removeSubscribeCallback call therefore
   * waits for a dispatch in progress to finish, and later dispatches take a snapshot without the
   * removed listener.
   */
  private final Object removeCallbackLock = new Object();

  /**
   * Reset to 0 whenever a subscribe starts from UNSUBSCRIBED or SUCCEEDED, and raised by
   * incrementFailedCount.
   */
  int mSubscribeFailedCount = 0;
  /**
   * Exposed through getMainCallback; it routes each event into this instance's dispatch methods.
   */
  final SubscribeState.MainDeviceConfigCallback mMainCallback = new SubscribeState.MainDeviceConfigCallback(this);
  /**
   * Runnables queued by registerTemporaryCallbackWhileSubscribing; the whole queue is taken and
   * cleared on each onSuccess.
   */
  private final ArrayList mTemporaryCallbacksOnSuccess = ObjectUtils.newArrayList(); // @GuardedBy(SubscribeState.this)
  /**
   * Counts only SUBSCRIBING-to-SUCCEEDED transitions. A value above 1 means a re-subscribe
   * succeeded, which makes the main callback stop forwarding.
   */
  int mSubscribeSucceededCount = 0;
  private SubscribeStatus mSubscribeStatus;

  public SubscribeState() {
    this.mSubscribeStatus = SubscribeStatus.UNSUBSCRIBED;
  }

  private void executeOnFailureCallbacksUnderRemovalLock(String message) {
    synchronized (removeCallbackLock) {
      ArrayList callbacks;
      synchronized (this) {
        // Copying under the monitor lets listeners run without holding it, and keeps concurrent
        // setSubscribeCalled additions from disturbing the iteration.
        callbacks = new ArrayList<>(mCallbacks);
      }
      Iterator iterator = callbacks.iterator();
      while (iterator.hasNext()) {
        ((DeviceConfigCallback)iterator.next()).onFailure(message);
      }
    }
  }

  private DeviceConfigCallback.ParamChangedResult executeOnParamChangedCallbacksUnderRemovalLock(String paramName, Object newValue, Object oldValue) {
    synchronized (removeCallbackLock) {
      ArrayList callbacks;
      synchronized (this) {
        callbacks = new ArrayList<>(mCallbacks);
      }
      // Starting value for the fold, and the result when there are no listeners. Each listener's
      // answer is merged with getHigherPriorityResult, so the highest-priority answer wins.
      DeviceConfigCallback.ParamChangedResult paramChangedResult = DeviceConfigCallback.ParamChangedResult.UpdateAtNextStart;
      Iterator iterator = callbacks.iterator();
      while (iterator.hasNext()) {
        paramChangedResult = DeviceConfigCallback.ParamChangedResult.getHigherPriorityResult(paramChangedResult, ((DeviceConfigCallback)iterator.next()).onParamChanged(paramName, newValue, oldValue));
      }
      return paramChangedResult;
    }
  }

  private void executeOnSuccessCallbacksUnderRemovalLock() {
    synchronized (removeCallbackLock) {
      ArrayList callbacks;
      synchronized (this) {
        callbacks = new ArrayList<>(mCallbacks);
      }
      Iterator iterator = callbacks.iterator();
      while (iterator.hasNext()) {
        ((DeviceConfigCallback)iterator.next()).onSuccess();
      }
    }
  }

  private void executeSingleArgOnParamChangedCallbacksUnderRemovalLock(String param) {
    synchronized (removeCallbackLock) {
      ArrayList callbacks;
      synchronized (this) {
        // mCallbacks.iterator() function should be synchronized.
        callbacks = new ArrayList<>(mCallbacks);
      }
      Iterator iterator = callbacks.iterator();
      while (iterator.hasNext()) {
        ((DeviceConfigCallback)iterator.next()).onParamChanged(param);
      }
    }
  }

  private synchronized List getAndClearTemporaryCallbacksOnSuccess() {
    // Copying and clearing happen in one synchronized step, so each queued Runnable is handed out
    // once even if onSuccess runs concurrently. The caller runs them after the monitor is
    // released.
    List callbacks = new ArrayList<>(mTemporaryCallbacksOnSuccess);
    mTemporaryCallbacksOnSuccess.clear();
    return callbacks;
  }

  // @GuardedBy("this")
  private List getRegisteredCallbacksLocked() {
    return new ArrayList<>(mCallbacks);
  }

  // @GuardedBy("this")
  private boolean removeCallbackLocked(DeviceConfigCallback callback) {
    boolean removed = mCallbacks.remove(callback);
    // The result is inverted: true means the listener was not registered, and the caller turns
    // that into a warning.
    if (!removed) {
      return true;
    }
    return false;
  }

  private void removeSubscribeCallbackUnderRemovalLock(DeviceConfigCallback subscribeCallback) {
    // removeCallbackLock --->  this
    synchronized (removeCallbackLock) {
      boolean shouldWarn;
      synchronized (this) {
        shouldWarn = removeCallbackLocked(subscribeCallback);
      }
      if (shouldWarn) {
        Logger.warn(TAG, "Attempting to remove a callback that is not registered.");
      }
    }
  }

  /**
   * Only SUBSCRIBING moves to SUCCEEDED and counts a success. A late or repeated success arriving
   * in UNSUBSCRIBED or SUCCEEDED returns false, so listeners are not told again.
   */
  private synchronized boolean setSuccessSubscribeStatus() {
    switch (mSubscribeStatus) {
      case UNSUBSCRIBED: {
        Logger.debug(TAG, "Skip subscribe success if not subscribing.");
        return false;
      }

      case SUBSCRIBING: {
        mSubscribeStatus = SubscribeStatus.SUCCEEDED;
        mSubscribeSucceededCount++;
        return true;
      }

      case SUCCEEDED:
        Logger.debug(TAG, "Skip subscribe success because already successfully subscribed.");
        return false;
      default:
        throw new AssertionError("Unrecognized SubscribeStatus");
    }
  }

  public int getFailedCount() {
    return mSubscribeFailedCount;
  }

  public MainDeviceConfigCallback getMainCallback() {
    return mMainCallback;
  }

  public synchronized SubscribeStatus getSubscribeStatus() {
    return mSubscribeStatus;
  }

  public int getSucceededCount() {
    return mSubscribeSucceededCount;
  }

  public synchronized int incrementFailedCount() {
    return ++mSubscribeFailedCount;
  }

  /** Registers a temporary callback to be fired exactly once on the next successful subscribe.*/
  public synchronized SubscribeStatus registerTemporaryCallbackWhileSubscribing(final Runnable runnable) {
    // Once the status is SUCCEEDED the runnable is not stored; the returned status lets the caller
    // tell whether it was queued.
    if (mSubscribeStatus != SubscribeStatus.SUCCEEDED) {
      mTemporaryCallbacksOnSuccess.add(runnable);
    }
    return mSubscribeStatus;
  }

  public void removeSubscribeCallback(DeviceConfigCallback callback) {
    removeSubscribeCallbackUnderRemovalLock(callback);
  }

  /**
   * Resets the failure and success counts, the registered callbacks and the subscribe status.
   */
  public synchronized void reset() {
    // Only the monitor is taken here, not the removal lock, so a dispatch that already holds its
    // snapshot still calls the listeners cleared below.
    mSubscribeFailedCount = 0;
    mSubscribeSucceededCount = 0;
    mCallbacks.clear();
    mTemporaryCallbacksOnSuccess.clear();
    mSubscribeStatus = SubscribeStatus.UNSUBSCRIBED;
  }

  public synchronized SubscribeCallStatus setResubscribeStarted() {
    switch (mSubscribeStatus) {
      case UNSUBSCRIBED:
      case SUCCEEDED:
        // Example: after a success, resubscribing zeroes the failure count and moves to
        // SUBSCRIBING. The next onSuccess raises the succeeded count to 2, so listeners are not
        // notified again.
        mSubscribeFailedCount = 0;
        mSubscribeStatus = SubscribeStatus.SUBSCRIBING;
        return SubscribeCallStatus.JustSubscribing;
      case SUBSCRIBING:
        return SubscribeCallStatus.AlreadySubscribing;
      default:
        throw new AssertionError("Unrecognized SubscribeState");
    }
  }

  public synchronized SubscribeCallStatus setSubscribeCalled(DeviceConfigCallback callback) {
    if (callback != null && !mCallbacks.contains(callback)) {
      mCallbacks.add(callback);
    }

    switch (mSubscribeStatus) {
      case UNSUBSCRIBED:
        mSubscribeFailedCount = 0;
        mSubscribeStatus = SubscribeStatus.SUBSCRIBING;
        return SubscribeCallStatus.JustSubscribing;
      case SUBSCRIBING:
        return SubscribeCallStatus.AlreadySubscribing;
      case SUCCEEDED:
        return SubscribeCallStatus.Succeeded;
      default:
        throw new AssertionError("Unrecognized SubscribeStatus");
    }
  }

  /** The outcome of a subscribe call: it started one, one was running, or one had succeeded. */
  public enum SubscribeCallStatus {
    JustSubscribing,
    AlreadySubscribing,
    Succeeded
  }

  public final static class MainDeviceConfigCallback extends DeviceConfigCallback {

    private final SubscribeState subscribeState;

    public MainDeviceConfigCallback(final SubscribeState subscribeState) {
      super(0);
      this.subscribeState = subscribeState;
    }

    @Override
    public void onFailure(String message) {
      // Once the succeeded count reaches 2 or more, failures are only logged. Before that,
      // listeners get onFailure, including when nothing has succeeded yet.
      if (subscribeState.getSucceededCount() > 1) {
        Logger.info(TAG, "Suppressing subscribe failure callback after a re-subscribe.");
      } else {
        subscribeState.executeOnFailureCallbacksUnderRemovalLock(message);
      }
    }

    @Override
    public void onParamChanged(String param) {
      subscribeState.executeSingleArgOnParamChangedCallbacksUnderRemovalLock(param);
    }

    @Override
    public void onSuccess() {
      final boolean setStatusSuccess = subscribeState.setSuccessSubscribeStatus();
      if (setStatusSuccess) {
        // Only execute main callbacks if the status was changed to success.
        if (subscribeState.getSucceededCount() > 1) {
          Logger.info(TAG, "Suppressing subscribe success callback after a re-subscribe.");
        } else {
          subscribeState.executeOnSuccessCallbacksUnderRemovalLock();
        }
      }

      // Temporary callbacks run whether or not the status was changed to success.
      List<Runnable> temporaryCallbacks = subscribeState.getAndClearTemporaryCallbacksOnSuccess();
      for (Runnable callback: temporaryCallbacks) {
        callback.run();
      }
    }

    @Override
    public ParamChangedResult onParamChanged(String paramName, Object newValue, Object oldValue) {
      return subscribeState.executeOnParamChangedCallbacksUnderRemovalLock(paramName, newValue, oldValue);
    }
  }

}
