package app.broadcast.actions;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The family scope. An intent may go to, and a received intent may come from, this app's own
 * package, a package signed with the same certificates as this app, or one of DefaultPackages.
 * Outgoing intents are resolved through the PackageManager and each allowed target gets an
 * explicit copy. A received intent passes only when its sender shared its identity and is
 * allowed. Each refusal is reported; while the enforcement holds, the refused intent is dropped.
 */
public class Interceptor extends IntentScope {
    private static final String TAG = "Interceptor";

    /** The scope built last in this process (this class or the internal scope), held weakly. */
    public static WeakReference<Interceptor> instanceRef;

    public Interceptor(Enforcement enforcement, ViolationLogger violationLogger) {
        super(enforcement, violationLogger);
        instanceRef = new WeakReference<>(this);
    }

    /** Whether intents may go to, or come from, the package. */
    protected boolean allows(Context context, String packageName) {
        String own = context.getPackageName();
        if (own.equals(packageName) || DefaultPackages.packages.contains(packageName)) {
            return true;
        }
        try {
            SigningInfoCompat ownSigning = PackageInfos.getPackageInfoCompat(context, own, PackageManager.GET_SIGNATURES).getSigningInfo();
            return ownSigning != null && ownSigning.equals(
                    PackageInfos.getPackageInfoCompat(context, packageName, PackageManager.GET_SIGNATURES).getSigningInfo());
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Reports the refusal; true when the intent must be dropped. */
    private boolean refuse(Intent intent, String packageName) {
        violationLogger.log(TAG, getScopeType() + " scope refused " + describeIntent(intent) + " for package " + packageName, null);
        return isEnforced();
    }

    /** The explicit copy of intent for the resolved component, or null when none or refused. */
    private Intent target(Context context, Intent intent, ComponentInfo info) {
        if (info == null) {
            return null;
        }
        Intent target = new Intent(intent).setComponent(new ComponentName(info.packageName, info.name));
        return allows(context, info.packageName) || !refuse(intent, info.packageName) ? target : null;
    }

    @Override
    public Intent validateActivityIntent(Context context, Intent intent, String action) {
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        return target(context, intent, info == null ? null : info.activityInfo);
    }

    @Override
    public Intent validateReceiverIntent(BroadcastReceiver receiver, Context context, Intent intent) {
        String sender = null;
        try {
            SenderInfo info = ReceiverPackageUtils.getSenderPackageInfo(receiver, context);
            sender = info == null ? null : info.packageInfo.packageName;
        } catch (PackageLookupException e) {
            // a sender that can't be looked up is refused like an unknown one
        }
        return (sender != null && allows(context, sender)) || !refuse(intent, sender) ? intent : null;
    }

    @Override
    public Intent validateServiceIntent(Context context, Intent intent, String action) {
        ResolveInfo info = context.getPackageManager().resolveService(intent, 0);
        return target(context, intent, info == null ? null : info.serviceInfo);
    }

    @Override
    public List<Intent> validateBroadcastIntent(Context context, Intent intent, String action) {
        List<Intent> targets = new ArrayList<>();
        for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            Intent target = target(context, intent, info.activityInfo);
            if (target != null) {
                targets.add(target);
            }
        }
        return targets;
    }

    @Override
    public ScopeType getScopeType() {
        return ScopeType.FAMILY;
    }

    @Override
    public boolean isEnforced() {
        return enforcement.enforced;
    }
}
