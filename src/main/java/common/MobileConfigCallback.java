package common;

import app.broadcast.actions.ConfigListener;

/** The subscriber's view of the config service: the events of ConfigListener, under this name. */
public interface MobileConfigCallback extends ConfigListener {
}
