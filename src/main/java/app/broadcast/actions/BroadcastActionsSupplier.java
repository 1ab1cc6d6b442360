package app.broadcast.actions;

public final class BroadcastActionsSupplier extends LambdaBase implements Invokable {
    public static final BroadcastActionsSupplier INSTANCE = new BroadcastActionsSupplier();

    public BroadcastActionsSupplier() {
        super(0);
    }

    @Override
    public final Object invoke() {
        // Every call returns the same shared set instance.
        return BroadcastActions.ALLOWED_ACTIONS;
    }
}
