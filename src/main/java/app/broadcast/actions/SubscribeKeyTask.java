package app.broadcast.actions;

import com.facebook.mobileconfigservice.client.base.MobileConfigBaseClient$4$1;

/** Tells the subscriber that the service refused its subscribe, with the service's message. */
public class SubscribeKeyTask implements Runnable {
    public final MobileConfigBaseClient$4$1 callback;
    public final String errorMessage;

    public SubscribeKeyTask(MobileConfigBaseClient$4$1 callback, String errorMessage) {
        this.callback = callback;
        this.errorMessage = errorMessage;
    }

    @Override
    public void run() {
        callback.owner.listener.onMobileConfigSubscribeFailure(errorMessage);
    }
}
