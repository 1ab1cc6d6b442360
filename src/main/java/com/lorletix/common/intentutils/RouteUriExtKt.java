/*
 * Turns a route URI into an activity intent, or null when the URI matches no known route.
 * `toRouteIntent` stringifies the URI and tests it against the route prefixes in a fixed order,
 * and the first match picks the `IntentUtils` builder. Most builders get the URI's raw path and
 * query from `UriUtils.getUriPathAndParams`. Media preview, gallery and home reshape that string
 * first. Browser instead reads the decoded `uri` query parameter and dispatches again on its
 * scheme prefix.
 */
package com.lorletix.common.intentutils;

import app.broadcast.actions.Checks;
import app.broadcast.actions.ObjectUtils;
import util.UriEncoder;

import android.content.Intent;
import android.net.Uri;

import java.io.UnsupportedEncodingException;

public abstract class RouteUriExtKt {
  public static final String ROUTE_AVATAR_EDITOR = "systemux://avatareditor";
  public static final String ROUTE_BROWSER = "systemux://browser";
  public static final String ROUTE_FILE_MANAGER = "systemux://file-manager";
  public static final String ROUTE_HOME = "systemux://home";
  public static final String ROUTE_HZ_OS_GALLERY = "systemux://horizon-os-gallery";
  public static final String ROUTE_IMS = "systemux://identity-management-panel-service";
  public static final String ROUTE_MEDIA_PREVIEW = "systemux://media_preview";
  public static final String ROUTE_PEOPLE_BLENDED = "systemux://aui-people-blended";
  public static final String ROUTE_PROFILE = "systemux://aui-profile";
  public static final String ROUTE_SETTINGS = "systemux://settings";
  public static final String ROUTE_STORE = "systemux://store";
  public static final String ROUTE_TV = "systemux://tv";

  /** @Nullable */
  public static final TypedIntent toRouteIntent(Uri uri) throws UnsupportedEncodingException {
    // A null URI becomes the empty string, which matches no prefix, so the method falls through to
    // the final null return instead of throwing.
    String uriStr;
    if (uri != null) {
      uriStr = uri.toString();
      if (uriStr == null) {
        uriStr = "";
      }
    } else {
      uriStr = "";
    }
    Intent intent;
    String uriPathAndParams = UriUtils.INSTANCE.getUriPathAndParams(uri);
    // These are plain prefix tests and the first match wins. Anything after the route text, such
    // as a path or query, does not stop a match.
    if (uriStr.startsWith("systemux://identity-management-panel-service")) {
      intent = IntentUtils.INSTANCE.getImsIntent(uriPathAndParams);
    } else if (uriStr.startsWith("systemux://settings")) {
      intent = IntentUtils.getSettingsIntent(uriPathAndParams);
    } else if (uriStr.startsWith(ROUTE_FILE_MANAGER)) {
      intent = IntentUtils.INSTANCE.getFileManagerIntent(uriPathAndParams);
    } else if (uriStr.startsWith(ROUTE_TV)) {
      intent = IntentUtils.INSTANCE.getLivingRoomIntent(uriPathAndParams);
    } else if (uriStr.startsWith(ROUTE_STORE)) {
      intent = IntentUtils.INSTANCE.getStoreIntent(uriPathAndParams, "/store");
    } else if (uriStr.startsWith(ROUTE_PROFILE)) {
      intent = IntentUtils.INSTANCE.getProfileIntent(uriPathAndParams);
    } else if (uriStr.startsWith(ROUTE_AVATAR_EDITOR)) {
      intent = IntentUtils.INSTANCE.getAvatarEditorIntent(uriPathAndParams);
    } else if (uriStr.startsWith(ROUTE_PEOPLE_BLENDED)) {
      intent = IntentUtils.INSTANCE.getPeopleBlendedIntent(uriPathAndParams);
    } else if (uriStr.startsWith(ROUTE_MEDIA_PREVIEW)) {
      // The builder starts with "file", and the path-and-query is URI-encoded before
      // `appendToString` combines the two for the media preview intent.
      StringBuilder builder = ObjectUtils.newStringBuilder().append("file");
      intent = IntentUtils.INSTANCE.getMediaPreviewIntent(ObjectUtils.appendToString(UriEncoder.encode(uriPathAndParams), builder));
    } else if (uriStr.startsWith(ROUTE_HZ_OS_GALLERY)) {
      intent = IntentUtils.INSTANCE.getHzOsGalleryIntent(UriUtils.INSTANCE.removeLeadingSlash(uriPathAndParams));
    } else if (uriStr.startsWith(ROUTE_HOME)) {
      intent = IntentUtils.INSTANCE.getHomeIntent(UriUtils.INSTANCE.removeLeadingSlash(uriPathAndParams));
    } else if (uriStr.startsWith(ROUTE_BROWSER)) {
      // The target is the decoded `uri` parameter, not the path, so the order of the checks below
      // decides which browser intent is built.
      String decodedUriParam = UriUtils.INSTANCE.getDecodedUriParam(uri);
      Checks.validate(decodedUriParam, 0);
      if (decodedUriParam.startsWith("ovrweb://pwa")) {
        intent = IntentUtils.INSTANCE.getBrowserPwaIntent(decodedUriParam);
      } else if (decodedUriParam.startsWith("ovrweb://webtask?uri=")) {
        intent = IntentUtils.INSTANCE.getBrowserWebTaskIntent(Uri.parse(decodedUriParam), null);
      } else if (decodedUriParam.length() > 0) {
        intent = IntentUtils.INSTANCE.getBrowserIntent(decodedUriParam);
      } else {
        return null;
      }
    } else {
      return null;
    }
    // Every route that builds an intent is typed as `ACTIVITY`.
    return new TypedIntent(intent, IntentType.ACTIVITY);
  }
}
