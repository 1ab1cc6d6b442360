package app.broadcast.actions;

/** The client a subscribe callback binder belongs to, and the listener it reports to. */
public class ClientHolder {
    public final BackgroundExecutor executor;
    public final ConfigListener listener;

    public ClientHolder(BackgroundExecutor executor, ConfigListener listener) {
        this.executor = executor;
        this.listener = listener;
    }
}
