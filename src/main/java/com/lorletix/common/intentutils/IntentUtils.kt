package com.lorletix.common.intentutils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import horizonos.app.ActivityExt

@Suppress("BooleanLiteralArgument")
object IntentUtils {
  const val TAG = "IntentUtils"
  const val PKG_SETTINGS = "com.lorletix.panelapp.settings"
  const val PKG_BROWSER = "com.lorletix.browser"

  const val ACTION_QUICK_SETTINGS = "com.lorletix.action.QUICK_SETTINGS"
  const val ACTION_SETTINGS = "com.lorletix.action.SETTINGS"
  const val ACTION_WIFI_SETTINGS = "com.lorletix.action.WIFI_SETTINGS"
  const val ACTION_BLUETOOTH_SETTINGS = "com.lorletix.action.BLUETOOTH_SETTINGS"
  const val ACTION_STORAGE_SETTINGS = "com.lorletix.action.STORAGE_SETTINGS"
  const val ACTION_BUG_REPORT = "com.lorletix.action.BUG_REPORT"
  const val ACTION_WEB_PWA = "com.lorletix.action.LAUNCH_PWA"
  const val ACTION_WEB_TASK = "com.lorletix.action.WEBTASK"
  const val ACTION_AVATAR_EDITOR = "com.lorletix.avatareditor.action.ACTION_AVATAR_EDITOR"

  /**
   * getStoreIntent writes the same key as a literal "uri", so renaming this constant alone splits
   * the two.
   */
  const val EXTRA_URI = "uri"

  const val URI_SCHEME_OVRWEB = "ovrweb"
  /**
   * isWebTaskUri requires this parameter and getBrowserWebTaskIntent(Uri) reads it. A Uri without
   * it yields an intent with no data.
   */
  const val URI_QUERY_PARAM_WEBTASK_URI = "uri"
  const val URI_PREFIX_MEDIA_PREVIEW = "file"
  /**
   * Must equal URI_SCHEME_OVRWEB + "://" + URI_HOST_PWA so that strings built from it pass
   * isPwaUri.
   */
  const val URI_PREFIX_WEB_PWA = "ovrweb://pwa"
  const val URI_PREFIX_WEB_TASK = "ovrweb://webtask?uri="
  const val URI_HOST_PWA = "pwa"
  const val URI_HOST_WEBTASK = "webtask"

  /** Returns an [Intent] for the Quick Settings activity */
  @JvmStatic
  fun getQuickSettingsIntent(uri: String? = null): Intent =
      Intent(ACTION_QUICK_SETTINGS).apply {
        // Setting the package limits resolution to the settings app, so another app declaring the
        // same action is never chosen.
        `package` = PKG_SETTINGS
        uri?.let { putExtra(EXTRA_URI, it) }
      }

  /** Returns an [Intent] for the Settings activity */
  @JvmStatic
  fun getSettingsIntent(uri: String? = null): Intent =
      Intent(ACTION_SETTINGS).apply {
        `package` = PKG_SETTINGS
        uri?.let { putExtra(EXTRA_URI, it) }
      }

  /** Returns an [Intent] for the Wifi Settings activity */
  fun getWifiSettingsIntent(): Intent =
      Intent(ACTION_WIFI_SETTINGS).apply { `package` = PKG_SETTINGS }

  /** Returns an [Intent] for the Bluetooth Settings activity */
  fun getBluetoothSettingsIntent(): Intent =
      Intent(ACTION_BLUETOOTH_SETTINGS).apply { `package` = PKG_SETTINGS }

  /** Returns an [Intent] for the Storage Settings activity */
  fun getStorageSettingsIntent() =
      Intent(ACTION_STORAGE_SETTINGS).apply { `package` = PKG_SETTINGS }

  fun getPeopleBlendedIntent(uri: String? = null) =
      Intent().apply {
        // Explicit component with no action. The class name must match the target's manifest
        // exactly or the launch does not resolve.
        setClassName(
            "com.lorletix.socialplatform",
            "com.lorletix.panelapp.people.BlendedPeopleActivity")
        uri?.let { putExtra(EXTRA_URI, it) }
      }

  /**
   * Returns an [Intent] for Sharing Panel
   *
   * [uri] is passed to the panel as the `uri` extra.
   */
  fun getSharingIntent(uri: String? = null): Intent =
      Intent().apply {
        setClassName(
            "com.lorletix.metacam",
            "com.lorletix.panelapp.sharing.SharingPanelActivity")
        uri?.let { putExtra(EXTRA_URI, it) }
      }

  fun getProfileIntent(uri: String? = null): Intent =
      Intent().apply {
        setClassName("com.lorletix.socialplatform", "com.lorletix.panelapp.profile.ProfileActivity")
        uri?.let { putExtra(EXTRA_URI, it) }
      }

  /** Returns an [Intent] for the Bug Report broadcast receiver; [uri] is optional. */
  fun getBugReportIntent(uri: String? = null): Intent =
      Intent(ACTION_BUG_REPORT).apply {
        // This names a broadcast receiver, so the intent must be sent with broadcast(), not
        // startActivity.
        setClassName("com.lorletix.vrshell", "com.lorletix.vrshell.BugReportBroadcastReceiver")
        uri?.let { putExtra(EXTRA_URI, it) }
      }

  /** Returns an [Intent] for Hz OS File manager */
  fun getFileManagerIntent(uri: String? = null): Intent =
      Intent().apply {
        setClassName("com.lorletix.systemutilities", "com.lorletix.systemutilities.FileManagerActivity")
        uri?.let { putExtra(EXTRA_URI, it) }
      }

  /** Returns an [Intent] for HzOS Gallery intent Pass in the uri to the media */
  fun getHzOsGalleryIntent(uri: String? = null): Intent =
      Intent().apply {
        setClassName("com.lorletix.hzosgallery", "com.lorletix.hzosgallery.HzOSGalleryActivity")
        uri?.let { putExtra(EXTRA_URI, it) }
      }

  /** Returns an [Intent] for browser app that has planed as [PKG_BROWSER]. */
  fun getBrowserIntent(uri: String? = null): Intent =
      Intent(Intent.ACTION_VIEW).apply {
        `package` = PKG_BROWSER
        // The browser gets the uri as intent data, not as the "uri" extra used by the other
        // builders. Uri.parse does not validate, so any string is accepted.
        uri?.let { setData(Uri.parse(it)) }
      }

  /** Returns an [Intent] to launch the Horizon media player with the given uri */
  fun getMediaPreviewIntent(uri: String? = null): Intent =
      Intent().apply {
        setClassName(
            "com.lorletix.horizonmediaplayer",
            "com.lorletix.horizonmediaplayer.HorizonMediaPlayerActivity")
        uri?.let { putExtra(EXTRA_URI, it) }
      }

  /** Returns an [Intent] for the Browser PWA activity launch. */
  fun getBrowserPwaIntent(uri: String? = null): Intent =
      Intent(ACTION_WEB_PWA).apply {
        `package` = PKG_BROWSER
        uri?.let { data = Uri.parse(it) }
      }

  /**
   * Returns an un-versioned [Intent] for the browser's legacy WebTask launcher. The source panel
   * token is only attached when the [parentActivity] has one.
   */
  fun getLegacyWebTaskLauncherIntent(uri: String? = null, parentActivity: Activity? = null): Intent =
      Intent().apply {
        setClassName(
            PKG_BROWSER,
            "com.lorletix.browser.LegacyWebtaskLauncher")
        if (uri != null) {
          // Data becomes URI_PREFIX_WEB_TASK + uri. With a null uri the data stays unset instead
          // of becoming a bare prefix.
          setData(Uri.parse(URI_PREFIX_WEB_TASK + uri))
        }

        if (parentActivity != null) {
          // The extra is added only when the activity returns a token, so receivers must allow for
          // the key being absent.
          ActivityExt.getVolumetricWindowToken(parentActivity)?.let {
            putExtra("source_panel_token", it)
          }
        }
      }

  /** Returns an [Intent] for the Browser WebTask activity launch. */
  fun getBrowserWebTaskIntent(uri: String? = null, parentActivity: Activity? = null): Intent =
      Intent(ACTION_WEB_TASK).apply {
        `package` = PKG_BROWSER
        uri?.let { data = Uri.parse(URI_PREFIX_WEB_TASK + it) }
        if (parentActivity != null) {
          putExtra("source_panel_token", ActivityExt.getVolumetricWindowToken(parentActivity))
        }
      }

  /**
   * Returns an [Intent] for the Browser WebTask activity launch for the target held in the `uri`
   * query parameter of [uri].
   */
  fun getBrowserWebTaskIntent(uri: Uri, activity: Activity? = null): Intent =
      getBrowserWebTaskIntent(uri.getQueryParameter(URI_QUERY_PARAM_WEBTASK_URI), activity)

  /** Checks if [uri] has the ovrweb scheme and the pwa host. */
  fun isPwaUri(uri: Uri): Boolean = uri.scheme == URI_SCHEME_OVRWEB && uri.host == URI_HOST_PWA

  /**
   * Checks if [uri] is a webtask method call: ovrweb scheme, webtask host and a `uri` query
   * parameter.
   */
  fun isWebTaskUri(uri: Uri): Boolean =
      uri.scheme == URI_SCHEME_OVRWEB &&
          uri.host == URI_HOST_WEBTASK &&
          uri.queryParameterNames.contains(URI_QUERY_PARAM_WEBTASK_URI)

  /** Returns an [Intent] for the living room activity */
  fun getLivingRoomIntent(uri: String? = null): Intent =
      Intent().apply {
        setClassName("com.lorletix.tv", "com.lorletix.tv.LivingRoomActivity")
        uri?.let { putExtra(EXTRA_URI, it) }
      }

  /** Returns an [Intent] for launching IMS (Identity Management Service) */
  fun getImsIntent(uri: String? = null): Intent =
      Intent().apply {
        setClassName(
            "com.lorletix.identitymanagement.service",
            "com.lorletix.identitymanagement.service.IMSActivity")
        uri?.let { putExtra(EXTRA_URI, it) }
      }

  /** Returns an [Intent] for showing in-app purchases. */
  @JvmStatic
  fun getLaunchIapIntent(uri: String? = null): Intent =
      Intent().apply {
        setClassName("com.lorletix.store", "com.lorletix.store.IAPActivity")
        uri?.let { putExtra(EXTRA_URI, it) }
      }

  /** Returns an [Intent] for showing the store activity */
  fun getStoreIntent(uri: String? = null, storeBasePath: String = "/store"): Intent =
      Intent().apply {
        setClassName(
            "com.lorletix.store", "com.lorletix.store.StoreActivity")
        if (uri != null) {
          // With the default base, uri "abc" and uri "/abc" both give "/store/abc".
          putExtra(
              "uri",
              "$storeBasePath/" + uri.removePrefix("/"))
        }
      }

  /** Returns an [Intent] for the Explore (home) activity. */
  fun getHomeIntent(uri: String? = null): Intent =
      Intent().apply {
        setClassName(
            "com.lorletix.explore", "com.lorletix.explore.ExploreActivity")
        if (uri != null) {
          // uri "abc" gives "/prime/abc".
          putExtra(
              EXTRA_URI,
              "/prime/" + uri)
        }
      }

  /** Returns an [Intent] for launching the avatar editor */
  fun getAvatarEditorIntent(uri: String? = null): Intent =
      Intent(ACTION_AVATAR_EDITOR).apply {
        `package` = "com.lorletix.avatareditor"
        uri?.let { putExtra(EXTRA_URI, it) }
      }

  /** Returns an [Intent] for launching the integrity manager activity. */
  fun getIntegrityIntent(uri: String? = null): Intent =
      Intent().apply {
        setClassName(
            "com.lorletix.integrity",
            "com.lorletix.integrity.IntegrityActivity")
        uri?.let { putExtra(EXTRA_URI, it) }
      }
}
