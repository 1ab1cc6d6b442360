package app.broadcast.actions;

import android.content.pm.Signature;

import java.util.Set;

/**
 * The package that sent a broadcast: its name, version and signing certificates.
 */
public final class SenderInfo {
    public final PackageInfoCompat packageInfo;
    public final SigningInfoCompat signingInfo;
    /** The certificates as hex strings; empty when the signing info was not read. */
    public final Set<String> certificates;

    private SenderInfo(PackageInfoCompat packageInfo, SigningInfoCompat signingInfo, Set<String> certificates) {
        this.packageInfo = packageInfo;
        this.signingInfo = signingInfo;
        this.certificates = certificates;
    }

    /**
     * Builds the sender's record; with readSigningInfo, each certificate of the package is added
     * to certificates, which the record keeps.
     */
    public static SenderInfo of(PackageInfoCompat packageInfo, Set<String> certificates, boolean readSigningInfo) {
        SigningInfoCompat signingInfo = readSigningInfo ? packageInfo.getSigningInfo() : null;
        if (signingInfo != null) {
            for (Signature signature : signingInfo.signatures) {
                certificates.add(signature.toCharsString());
            }
        }
        return new SenderInfo(packageInfo, signingInfo, certificates);
    }
}
