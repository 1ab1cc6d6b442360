package com.lorletix.vrnotifications.properties;

import android.content.Intent;
import android.net.Uri;

import com.lorletix.common.intentutils.IntentType;
import com.lorletix.common.intentutils.RouteUriExtKt;
import com.lorletix.common.intentutils.TypedIntent;

import java.io.UnsupportedEncodingException;

/**
 * Turns a deeplink action's URI into the intent its PendingIntent launches.
 */
public final class NotificationDeeplinkLauncher {
  private NotificationDeeplinkLauncher() {
  }

  /**
   * A systemux route URI gives its route's activity intent; any other URI gives an ACTION_VIEW
   * activity intent on the URI. Never null.
   */
  public static TypedIntent getDeeplinkLaunchIntent(Uri uri) throws UnsupportedEncodingException {
    TypedIntent routeIntent = RouteUriExtKt.toRouteIntent(uri);
    if (routeIntent != null) {
      return routeIntent;
    }
    return new TypedIntent(new Intent(Intent.ACTION_VIEW, uri), IntentType.ACTIVITY);
  }
}
