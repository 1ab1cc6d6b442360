package app.broadcast.actions;

import android.content.Context;

/**
 * The internal scope: intents go only to, and are taken only from, this app's own package.
 * Resolving and reporting are the family scope's.
 */
public final class ServiceInterceptor extends Interceptor {
    public ServiceInterceptor(Enforcement enforcement, ViolationLogger violationLogger) {
        super(enforcement, violationLogger);
    }

    @Override
    protected boolean allows(Context context, String packageName) {
        return context.getPackageName().equals(packageName);
    }

    @Override
    public ScopeType getScopeType() {
        return ScopeType.INTERNAL;
    }
}
