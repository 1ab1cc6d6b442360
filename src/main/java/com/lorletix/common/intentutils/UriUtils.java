/*
 * String helpers for route URIs: reading the once-decoded `uri` query parameter, rebuilding the
 * still-encoded path plus query, and trimming a leading slash.
 */
package com.lorletix.common.intentutils;

import app.broadcast.actions.Checks;
import app.broadcast.actions.ObjectUtils;
import util.StringUtils;

import android.net.Uri;

import java.io.UnsupportedEncodingException;

public final class UriUtils {
  /**
   * Shared instance through which route code calls these helpers.
   */
  public static final UriUtils INSTANCE = new UriUtils(0);

  /**
   * Returns "" when uri is null or has no "uri" parameter. getQueryParameter decodes the value
   * once, turning '+' into a space.
   */
  public final String getDecodedUriParam(Uri uri) throws UnsupportedEncodingException {
    String queryParameter;
    if (uri == null || (queryParameter = uri.getQueryParameter("uri")) == null) {
      return "";
    }
    return queryParameter;
  }

  public final String getUriPathAndParams(Uri uri) {
    StringBuilder sb = ObjectUtils.newStringBuilder();
    String path = "";
    // A null URI or an absent path both contribute "", so a null URI gives an empty result.
    String encodedPath = uri != null ? uri.getEncodedPath() : path;
    if (encodedPath != null) {
      path = encodedPath;
    }
    sb.append(path);
    if (uri != null) {
      String encodedQuery = uri.getEncodedQuery();
      if (encodedQuery != null) {
        // The '?' is added only when a query exists, and the query keeps its percent-encoding so
        // that downstream builders see it unchanged.
        sb.append('?');
        sb.append(encodedQuery);
      }
    }
    return sb.toString();
  }

  public final String removeLeadingSlash(String str) {
    Checks.validate(str, 0);
    return StringUtils.stripPrefix("/", str);
  }

  public UriUtils() {
  }

  public UriUtils(int unused) {
  }
}
