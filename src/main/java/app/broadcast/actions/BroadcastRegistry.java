/*
 * Holds one process-wide registry that shares the default intent filters and safe package set with
 * two lazily built checkers, one for intents and one for services. Each checker is created on
 * first request from an interceptor that is itself created on demand. Both use the class-level
 * default enforcement and violation reporter. Both getters are synchronized on the registry, so
 * each registry builds at most one checker of each kind.
 */
package app.broadcast.actions;

import android.content.Context;
import android.content.IntentFilter;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class BroadcastRegistry {
    public static BroadcastRegistry instance;
    /**
     * Shared by both interceptors, so every violation from either checker goes to this one
     * reporter.
     */
    public static final ViolationReporter defaultHandler = new ViolationReporter(0);
    public static final Enforcement defaultEnforcement = new Enforcement(0);

    public final List<IntentFilter> defaultFilters;
    public Interceptor interceptor;
    public IntentChecker intentChecker;
    public Map filterCache;
    public Map receiverCache;
    /**
     * Taken by reference from DefaultPackages at construction and handed to both checkers.
     */
    public final Set<String> safePackages;

    public ServiceInterceptor serviceInterceptor;
    public ServiceChecker serviceChecker;

    public Map pendingMap;
    public final Map registeredMap;

    /**
     * Each config block runs under the RegistryDefaults class lock, so constructors running at the
     * same time create the shared config only once. A block whose config already exists leaves it
     * alone.
     */
    public BroadcastRegistry(int unused) {
        // make sure the shared defaults exist
        synchronized (RegistryDefaults.class) {
            if (RegistryDefaults.config == null) {
                RegistryDefaults.config = new RegistryConfig(0);
            }
        }
        safePackages = DefaultPackages.packages;
        synchronized (RegistryDefaults.class) {
            if (RegistryDefaults.config == null) {
                RegistryDefaults.config = new RegistryConfig(0);
            }
        }
        // Wrapped as read-only so the checkers and callers cannot add or remove filters through
        // this list.
        defaultFilters = Collections.unmodifiableList(DefaultFilters.filters);
        // lazy
        serviceInterceptor = null;
        serviceChecker = null;

        pendingMap = ObjectUtils.newHashMap();
        registeredMap = ObjectUtils.newHashMap();
    }

    public BroadcastRegistry() {
        // Runs the int constructor first for the shared fields, then resets the intent-side
        // checker state and creates both caches.
        this(0);
        // lazy
        interceptor = null;
        intentChecker = null;
        filterCache = ObjectUtils.newHashMap();
        receiverCache = ObjectUtils.newHashMap();
    }

    /**
     * Synchronized on the class so concurrent first calls create a single registry.
     */
    public static synchronized BroadcastRegistry getInstance() {
        if(instance == null) {
            instance = new BroadcastRegistry();
        }
        return instance;
    }

    /**
     * Registers the same receiver once for each filter in its list, so a list of three filters
     * makes three registrations and an empty list makes none.
     */
    public static final void registerIntentFilters(Context context, DynamicReceiver receiver) {
        Iterator<IntentFilter> iterator = receiver.intentFilterList.iterator();
        while (iterator.hasNext()) {
            context.registerReceiver(receiver, iterator.next());
        }
    }

    public final synchronized IntentChecker getEnforcer() {
        if(intentChecker == null) {
            if(interceptor == null) {
                interceptor = new Interceptor(defaultEnforcement, defaultHandler);
            }
            // The interceptor is reused if it already exists, so resetting only intentChecker
            // rebuilds the checker around the same interceptor.
            intentChecker = new IntentChecker(interceptor, defaultFilters, safePackages);
        }

        return intentChecker;
    }

    public final synchronized ServiceChecker getPolicy() {
        if(serviceChecker == null) {
            if(serviceInterceptor == null) {
                serviceInterceptor = new ServiceInterceptor(defaultEnforcement, defaultHandler);
            }
            // Mirrors getEnforcer for services, with its own interceptor and checker fields.
            serviceChecker = new ServiceChecker(serviceInterceptor, defaultFilters, safePackages);
        }

        return serviceChecker;
    }
}
