package app.broadcast.actions;

import com.facebook.mobileconfigservice.client.base.SubscribeCallbackBinder;

/** Tells the subscriber that the service accepted its subscribe. */
public class SubscribeTask implements Runnable {
    public final SubscribeCallbackBinder callback;

    public SubscribeTask(SubscribeCallbackBinder callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.owner.listener.onMobileConfigSubscribeSuccess();
    }
}
