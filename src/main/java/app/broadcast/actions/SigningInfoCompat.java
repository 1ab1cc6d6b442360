/*
 * Immutable value holding signing certificates and two signer flags, with equality and hashing
 * over all three fields. For a list hash h with multiple signers true and past certificates false,
 * hashCode gives (h*31+1231)*31+1237.
 */
package app.broadcast.actions;

import android.content.pm.Signature;

import java.util.List;

public final class SigningInfoCompat {
    public final List<Signature> signatures;
    public final boolean hasMultipleSigners;
    public final boolean hasPastSigningCertificates;

    public SigningInfoCompat(List<Signature> signatures, boolean hasMultipleSigners, boolean hasPastSigningCertificates) {
        this.signatures = signatures;
        this.hasMultipleSigners = hasMultipleSigners;
        this.hasPastSigningCertificates = hasPastSigningCertificates;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SigningInfoCompat)) {
            return false;
        }
        SigningInfoCompat other = (SigningInfoCompat) o;
        // Two instances are equal only when the signature lists match under Checks.areEqual and
        // both flags match.
        return Checks.areEqual(this.signatures, other.signatures) && this.hasMultipleSigners == other.hasMultipleSigners && this.hasPastSigningCertificates == other.hasPastSigningCertificates;
    }

    @Override
    public int hashCode() {
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false, and each field
        // is folded in with the usual multiplier of 31.
        return (((this.signatures.hashCode() * 31) + (this.hasMultipleSigners ? 1231 : 1237)) * 31) + (this.hasPastSigningCertificates ? 1231 : 1237);
    }

    @Override
    public String toString() {
        // The builder ends with the last field value and closeWith adds the closing parenthesis,
        // giving SigningInfoCompat(signatures=[...], hasMultipleSigners=...,
        // hasPastSigningCertificates=...).
        return ObjectUtils.closeWith(
                ObjectUtils.newStringBuilder()
                        .append("SigningInfoCompat(signatures=")
                        .append(this.signatures)
                        .append(", hasMultipleSigners=")
                        .append(this.hasMultipleSigners)
                        .append(", hasPastSigningCertificates=")
                        .append(this.hasPastSigningCertificates),
                ')'
        );
    }
}
