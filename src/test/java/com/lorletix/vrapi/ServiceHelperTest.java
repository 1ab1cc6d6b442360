/*
 * Installs a package at versionCode 12 in the shadow package manager and checks
 * isServiceAvailable. Without a version the package only needs to be installed; with a minimum
 * version, the installed versionCode must be at least that value.
 */
package com.lorletix.vrapi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void anInstalledPackageIsAvailableUpToItsVersionAndAMissingOneIsNot() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.meta.ar.captureservice";
        info.versionCode = 12;
        shadowOf(context.getPackageManager()).installPackage(info);

        assertTrue(ServiceHelper.isServiceAvailable(context, info.packageName));
        assertTrue(ServiceHelper.isServiceAvailable(context, info.packageName, 11));
        assertTrue(ServiceHelper.isServiceAvailable(context, info.packageName, 12));
        // 13 is one above the installed 12, the first minimum that fails.
        assertFalse(ServiceHelper.isServiceAvailable(context, info.packageName, 13));
        // A package that was never installed is unavailable.
        assertFalse(ServiceHelper.isServiceAvailable(context, "com.meta.ar.bugreporter"));
    }
}
