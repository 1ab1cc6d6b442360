/*
 * Tells whether a package is installed with a versionCode at least as high as a required minimum.
 */
package com.lorletix.vrapi;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class ServiceHelper {
  public static final String TAG = "ServiceHelper";
  public static boolean isServiceAvailable(Context context, String packageName) {
    // A minimum of 0 accepts any installed package.
    return isServiceAvailable(context, packageName, 0 );
  }

  public static boolean isServiceAvailable(
      Context context, String packageName, int minimumRequiredVersion) {
    // If the lookup fails, -1 is kept. For example, a missing package with minimum 0 gives -1 >=
    // 0, which is false.
    int packageVersion = -1;

    try {
      PackageInfo packageInfo =
          context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);

      if (packageInfo != null) {
        packageVersion = packageInfo.versionCode;
      }
    } catch (PackageManager.NameNotFoundException e) {
      Log.e(TAG, "Service package not found: " + packageName, e);
    }
    return (packageVersion >= minimumRequiredVersion );
  }
}
