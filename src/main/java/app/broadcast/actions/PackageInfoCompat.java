/*
 * Wraps a PackageInfo so that its name and version are never null and its signing certificates
 * come back in one form on every API level. On API 28 and above it reads SigningInfo. When that
 * object is missing, or on older platforms, it uses the legacy signatures array instead. Null
 * entries are removed, and when no signature remains the result is null.
 */
package app.broadcast.actions;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PackageInfoCompat {
    public final PackageInfo packageInfo;
    public final String packageName;
    public final String versionName;
    public final ApplicationInfo applicationInfo;

    public PackageInfoCompat(PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
        // A null package name or version name is stored as an empty string, so readers need no
        // null checks.
        String packageName = packageInfo.packageName;
        if (packageName == null) {
            packageName = "";
        }
        this.packageName = packageName;
        String versionName = packageInfo.versionName;
        this.versionName = versionName == null ? "" : versionName;
        this.applicationInfo = packageInfo.applicationInfo;
    }

    public final SigningInfoCompat getSigningInfo() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            SigningInfo signingInfo = this.packageInfo.signingInfo;
            if (signingInfo != null) {
                boolean multipleSigners = signingInfo.hasMultipleSigners();
                boolean pastSigningCertificates = signingInfo.hasPastSigningCertificates();
                Signature[] signers;
                // With several signers the current content signers are used. With one signer its
                // certificate history is used instead, which can include rotated past
                // certificates.
                if (multipleSigners) {
                    signers = signingInfo.getApkContentsSigners();
                } else {
                    signers = signingInfo.getSigningCertificateHistory();
                }
                if (signers != null) {
                    List safeList = toSafeList(Arrays.asList(signers));
                    if (!safeList.isEmpty()) {
                        return new SigningInfoCompat(safeList, multipleSigners, pastSigningCertificates);
                    }
                }
                // Once SigningInfo exists, an empty or null signer list returns null here. It
                // never falls through to the legacy field below.
                return null;
            }
        }
        // Falls back to the legacy signatures field
        Signature[] legacySignatures = this.packageInfo.signatures;
        if (legacySignatures != null) {
            List signatures = toSafeList(Arrays.asList(legacySignatures));
            if (!signatures.isEmpty()) {
                // The legacy field has no rotation data, so past certificates are reported as
                // false. Multiple signers are inferred from the count: [sigA, null] filters to
                // [sigA], giving false, and [sigA, sigB] gives true.
                return new SigningInfoCompat(signatures, signatures.size() > 1, false);
            }
        }
        return null;
    }

    /**
     * Copies the non-null entries into a new list, so the arrays read above are never modified.
     */
    private static List toSafeList(List signatures) {
        ArrayList result = ObjectUtils.newArrayList();
        for (Object signature : signatures) {
            if (signature != null) {
                result.add(signature);
            }
        }
        return result;
    }
}
