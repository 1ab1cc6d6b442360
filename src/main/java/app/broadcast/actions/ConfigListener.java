package app.broadcast.actions;

import java.util.List;

/** Events of the config service for one subscriber: connection, subscribe outcome, changes. */
public interface ConfigListener {
    void onMobileConfigServiceConnected();

    void onMobileConfigServiceDied();

    void onMobileConfigSubscribeSuccess();

    void onMobileConfigSubscribeFailure(String errorMessage);

    void onConfigsChanged(List configNames);
}
