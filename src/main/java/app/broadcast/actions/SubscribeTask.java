package app.broadcast.actions;

import com.facebook.mobileconfigservice.client.base.MobileConfigBaseClient$4$1;

/** Tells the subscriber that the service accepted its subscribe. */
public class SubscribeTask implements Runnable {
    public final MobileConfigBaseClient$4$1 callback;

    public SubscribeTask(MobileConfigBaseClient$4$1 callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.owner.listener.onMobileConfigSubscribeSuccess();
    }
}
