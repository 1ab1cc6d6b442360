package app.broadcast.actions;

import com.facebook.mobileconfigservice.client.base.SubscribeCallbackBinder;

/** Tells the subscriber that the service refused its subscribe, with the service's message. */
public class SubscribeKeyTask implements Runnable {
    public final SubscribeCallbackBinder callback;
    public final String errorMessage;

    public SubscribeKeyTask(SubscribeCallbackBinder callback, String errorMessage) {
        this.callback = callback;
        this.errorMessage = errorMessage;
    }

    @Override
    public void run() {
        callback.owner.listener.onMobileConfigSubscribeFailure(errorMessage);
    }
}
