/*
 * Resolves the package that sent the broadcast a receiver is currently handling, and returns it as
 * SenderInfo built from that package's signing data. It returns null when the platform is below
 * API 34 or no sender package is reported. A failed package lookup is rethrown as
 * PackageLookupException with the package name in the message.
 */
package app.broadcast.actions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.HashSet;

/**
 * Looks up the package that sent the broadcast currently handled by a
 * {@link BroadcastReceiver} (API 34 and above).
 */
public abstract class ReceiverPackageUtils {

    public static SenderInfo getSenderPackageInfo(BroadcastReceiver receiver, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Can be null even on API 34 and above, in which case the method falls through to
            // return null.
            String packageName = receiver.getSentFromPackage();
            if (packageName != null) {
                try {
                    // On API 28 and above, PackageInfos turns GET_SIGNATURES into a
                    // signing-certificates request.
                    PackageInfoCompat packageInfo = PackageInfos.getPackageInfoCompat(
                            context,
                            packageName,
                            PackageManager.GET_SIGNATURES);
                    return SenderInfo.of(packageInfo, new HashSet<>(), true);
                } catch (PackageManager.NameNotFoundException e) {
                    // Keeps the original NameNotFoundException as the cause.
                    throw new PackageLookupException(
                            ObjectUtils.concat(
                                    "Unable to get packageInfo for package ",
                                    packageName,
                                    ObjectUtils.newStringBuilder()
                            ),
                            e
                    );
                }
            }
        }
        return null;
    }
}
