package app.broadcast.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class ReceiverPackageUtilsTest {
    private static final Signature CERT_A = new Signature("0a0b");
    private static final Signature CERT_B = new Signature("0c0d");
    private final Context context = RuntimeEnvironment.getApplication();

    private static BroadcastReceiver receiverFrom(String sender) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };
        receiver.setPendingResult(new BroadcastReceiver.PendingResult(
                0, null, null, 0, false, false, false, null, 0, 0, 1000, sender));
        return receiver;
    }

    private void install(String name, PackageInfo info) {
        info.packageName = name;
        info.versionName = "2.1";
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    @Test
    public void senderSignedThroughSigningInfoIsIdentified() {
        PackageInfo info = new PackageInfo();
        // One signer whose key was rotated: the answer is the certificate history.
        info.signingInfo = new SigningInfo();
        shadowOf(info.signingInfo).setSignatures(new Signature[] {CERT_A});
        shadowOf(info.signingInfo).setPastSigningCertificates(new Signature[] {CERT_B, CERT_A});
        install("com.example.sender", info);

        SenderInfo sender = ReceiverPackageUtils.getSenderPackageInfo(receiverFrom("com.example.sender"), context);

        assertEquals("com.example.sender", sender.packageInfo.packageName);
        assertEquals("2.1", sender.packageInfo.versionName);
        assertEquals(new SigningInfoCompat(Arrays.asList(CERT_B, CERT_A), false, true), sender.signingInfo);
        assertEquals(new HashSet<>(Arrays.asList("0a0b", "0c0d")), sender.certificates);
    }

    @Test
    public void legacySignaturesAreReadWhenSigningInfoIsMissing() {
        PackageInfo info = new PackageInfo();
        info.signatures = new Signature[] {CERT_A, null, CERT_B};
        install("com.example.legacy", info);

        SenderInfo sender = ReceiverPackageUtils.getSenderPackageInfo(receiverFrom("com.example.legacy"), context);

        assertEquals(new SigningInfoCompat(Arrays.asList(CERT_A, CERT_B), true, false), sender.signingInfo);
        assertEquals(new HashSet<>(Arrays.asList("0a0b", "0c0d")), sender.certificates);
    }

    @Test
    public void unknownSenderThrowsAndAnonymousSenderGivesNull() {
        try {
            ReceiverPackageUtils.getSenderPackageInfo(receiverFrom("com.example.gone"), context);
            throw new AssertionError("expected PackageLookupException");
        } catch (PackageLookupException e) {
            assertEquals("Unable to get packageInfo for package com.example.gone", e.getMessage());
            assertTrue(e.getCause() instanceof android.content.pm.PackageManager.NameNotFoundException);
        }
        assertNull(ReceiverPackageUtils.getSenderPackageInfo(receiverFrom(null), context));
    }
}
