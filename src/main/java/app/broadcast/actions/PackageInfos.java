/*
 * Fetches a package's PackageInfo and wraps it in PackageInfoCompat. It adjusts the flags and
 * picks the PackageManager call that suits the API level, and it turns a null result into
 * NameNotFoundException.
 */
package app.broadcast.actions;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public abstract class PackageInfos {
    public static final PackageInfoCompat getPackageInfoCompat(Context context, String packageName, int flags) throws PackageManager.NameNotFoundException {
        int effectiveFlags = flags;
        // On API 28+ a signatures request is replaced by a signing-certificates request
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && (flags & PackageManager.GET_SIGNATURES) == PackageManager.GET_SIGNATURES) {
            effectiveFlags = PackageManager.GET_SIGNING_CERTIFICATES;
        }
        PackageManager pm = context.getPackageManager();
        // API 33 and above use the PackageInfoFlags overload. Older levels pass the int flags
        // directly.
        PackageInfo packageInfo = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? pm.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(effectiveFlags))
                : pm.getPackageInfo(packageName, effectiveFlags);
        if (packageInfo != null) {
            return new PackageInfoCompat(packageInfo);
        }
        throw new PackageManager.NameNotFoundException(
                ObjectUtils.concat(
                        "PackageManager returned null PackageInfo for ",
                        packageName,
                        ObjectUtils.newStringBuilder()
                )
        );
    }
}
