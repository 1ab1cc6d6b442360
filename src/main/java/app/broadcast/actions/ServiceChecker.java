package app.broadcast.actions;

import android.content.IntentFilter;

import java.util.List;
import java.util.Set;

/**
 * The launcher of the internal scope. Callers that start a service take its steps by hand, with
 * scope.validateServiceIntent.
 */
public final class ServiceChecker extends IntentChecker {
    public ServiceChecker(ServiceInterceptor scope, List<IntentFilter> filters, Set<String> packages) {
        super(scope, filters, packages);
    }
}
