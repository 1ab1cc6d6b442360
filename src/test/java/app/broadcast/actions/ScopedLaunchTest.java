/*
 * Robolectric tests of how broadcasts are scoped by package signature. installReceiver places fake
 * packages, signed with OURS or THEIRS, in the shadow package manager and gives each one a
 * receiver with an intent filter. The tests then launch through the registry's enforcer or policy,
 * or feed intents to a guard. They check which components the shadow application recorded as
 * broadcast targets and what the "Interceptor" log tag got. installReceiver, components and both
 * signatures are public statics that other test classes reuse to set up their own receivers.
 */
package app.broadcast.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScopedLaunchTest {
    /**
     * Signature of this app and of same-family packages; installReceiver always stamps it on this
     * app.
     */
    public static final Signature OURS = new Signature("0a0b");
    /**
     * A second signature that differs from OURS; in these tests a package signed with it is
     * reached only when it is listed in DefaultPackages.
     */
    public static final Signature THEIRS = new Signature("0c0d");
    private final Context context = RuntimeEnvironment.getApplication();

    /** Signs this app with OURS; installs pkg signed with cert, with a receiver for the actions. */
    public static ComponentName installReceiver(String pkg, Signature cert, String... actions) {
        Context app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // This runs on every call, so this app is signed with OURS whatever the order in which
        // tests install packages.
        pm.getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {OURS};
        // This app's own package is already installed, so for it only the receiver and filter are
        // added.
        if (!pkg.equals(app.getPackageName())) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.signatures = new Signature[] {cert};
            pm.installPackage(info);
        }
        // The receiver class is always named after the package, for example
        // com.example.family.Receiver.
        ComponentName receiver = new ComponentName(pkg, pkg + ".Receiver");
        // With IfNotPresent, installing the same package twice does not create a second receiver.
        pm.addReceiverIfNotPresent(receiver);
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        // With no actions the filter matches nothing, so the package exists only to be found with
        // its signature.
        pm.addIntentFilterForReceiver(receiver, filter);
        return receiver;
    }

    /**
     * Maps each sent intent to its explicit component, in order; an implicit intent contributes
     * null.
     */
    public static List<ComponentName> components(List<Intent> intents) {
        List<ComponentName> result = new ArrayList<>();
        for (Intent intent : intents) {
            result.add(intent.getComponent());
        }
        return result;
    }

    @Test
    public void familyEnforcerSendsOnlyWhereTheFamilyScopeAllows() {
        ComponentName family = installReceiver("com.example.family", OURS, "test.PING");
        installReceiver("com.example.stranger", THEIRS, "test.PING");
        ComponentName partner = installReceiver("com.example.partner", THEIRS, "test.PING");
        // DefaultPackages.packages is static and shared, so the finally block takes partner out
        // again even if launch throws.
        DefaultPackages.packages.add("com.example.partner");
        try {
            // The enforcer is expected to send one explicit intent per allowed receiver, not one
            // implicit broadcast.
            BroadcastRegistry.getInstance().getEnforcer().launch(context, new Intent("test.PING").putExtra("n", 1));
        } finally {
            DefaultPackages.packages.remove("com.example.partner");
        }

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Compared as sets because the order of the fanned-out intents is not part of the
        // contract; stranger must be missing.
        assertEquals(new HashSet<>(Arrays.asList(family, partner)), new HashSet<>(components(sent)));
        // The extra set on the source intent must survive onto the copies that were sent.
        assertEquals(1, sent.get(0).getIntExtra("n", 0));
        String violation = ShadowLog.getLogsForTag("Interceptor").get(0).msg;
        // The refusal message starts with the scope name and the intent's string form and ends
        // with the refused package.
        assertTrue(violation, violation.startsWith("FAMILY scope refused Intent { act=test.PING"));
        assertTrue(violation, violation.endsWith("for package com.example.stranger"));
    }

    @Test
    public void internalPolicyKeepsToThisApp() {
        ComponentName own = installReceiver(context.getPackageName(), OURS, "test.PING");
        // The family package shares OURS, yet the internal policy must still leave it out.
        installReceiver("com.example.family", OURS, "test.PING");
        ServiceChecker policy = BroadcastRegistry.getInstance().getPolicy();

        policy.launch(context, new Intent("test.PING"));

        assertEquals(Collections.singletonList(own), components(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()));
        // a service start takes the launcher's steps, as the lying-down receiver does
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        ComponentName ownService = new ComponentName(context.getPackageName(), "test.Service");
        ComponentName familyService = new ComponentName("com.example.family", "test.Service");
        pm.addServiceIfNotPresent(ownService);
        pm.addServiceIfNotPresent(familyService);
        Intent start = new Intent("test.UPDATE").setComponent(ownService);
        // These four steps repeat the launcher's path: make a dispatch record, resolve the intent
        // through the policy's scope, prepare the target, then start it.
        DispatchRecord record = ServiceChecker.createLaunchContext(context, start, policy);
        Intent resolved = policy.scope.validateServiceIntent(context, start, null);
        ServiceChecker.prepareTargetIntent(start, resolved, policy, record);
        context.startService(resolved);
        // filterEquals compares action, data, type, component and categories, not extras, so this
        // checks only the routing.
        assertTrue(start.filterEquals(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()));
        // prepareTargetIntent stores the resolved intent as the record's single target.
        assertEquals(Collections.singletonList(resolved), record.targets);
        // A service in another package is refused with null even though that package is signed
        // with OURS.
        assertNull(policy.scope.validateServiceIntent(context, new Intent().setComponent(familyService), null));
    }

    @Test
    public void registerIntentFiltersRegistersTheReceiverForEachFilter() {
        List<String> got = new ArrayList<>();
        // Each filter handed to the constructor must end up registered; test.C matches neither
        // filter.
        DynamicReceiver receiver = new DynamicReceiver(Arrays.asList(new IntentFilter("test.A"), new IntentFilter("test.B"))) {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent.getAction());
            }
        };

        // registerIntentFilters registers the receiver for each of its filters.
        BroadcastRegistry.registerIntentFilters(context, receiver);
        for (String action : new String[] {"test.A", "test.B", "test.C"}) {
            context.sendBroadcast(new Intent(action));
        }
        // Broadcasts are queued on the main looper, so nothing is delivered until it is idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("test.A", "test.B"), got);
    }

    /**
     * Test subclass of ScopedIntentGuard that records the action of each intent doReceive is
     * handed.
     */
    static class Guard extends ScopedIntentGuard {
        final List<String> got = new ArrayList<>();

        @Override
        protected void doReceive(Context context, Intent intent, IntentGuard guard) {
            got.add(intent.getAction());
        }

        void receiveFrom(String sender, String action) {
            // The PendingResult's last argument is the sending package, which the guard's scope
            // checks; null means an unknown sender.
            setPendingResult(new BroadcastReceiver.PendingResult(0, null, null, 0, false, false, false, null, 0, 0, 1000, sender));
            onReceive(RuntimeEnvironment.getApplication(), new Intent(action));
        }
    }

    @Test
    public void scopedGuardReceivesWhatItsScopeLetsThrough() {
        Guard guard = new Guard();
        // No scope has been assigned yet, so the guard lets the ordinary registered broadcast
        // through.
        context.registerReceiver(guard, new IntentFilter("test.ANY"));
        context.sendBroadcast(new Intent("test.ANY"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("test.ANY"), guard.got);

        // the family scope takes intents only from senders it can name and allows
        installReceiver("com.example.family", OURS);
        installReceiver("com.example.stranger", THEIRS);
        // From here on the guard uses the enforcer's family scope.
        guard.scope = BroadcastRegistry.getInstance().getEnforcer().scope;
        guard.receiveFrom("com.example.family", "test.FAMILY");
        guard.receiveFrom("com.example.stranger", "test.STRANGER");
        guard.receiveFrom(null, "test.ANONYMOUS");
        guard.receiveFrom("com.example.gone", "test.GONE");
        // Only the family sender passes; the stranger (THEIRS), the null sender and the
        // uninstalled com.example.gone are all dropped.
        assertEquals(Arrays.asList("test.ANY", "test.FAMILY"), guard.got);
    }
}
