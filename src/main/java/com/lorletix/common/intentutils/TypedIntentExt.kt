/*
 * Turns a TypedIntent into an action that matches its type: launch starts an activity, starts a
 * service or sends a broadcast right away, and toPendingIntent wraps it in the matching kind of
 * PendingIntent for later use. Any other type throws IllegalArgumentException.
 */
package com.lorletix.common.intentutils

import android.app.PendingIntent
import android.content.Context

/** Launches the [intent] such that it respects the [type]. */
@Throws(IllegalArgumentException::class)
fun launch(intent: TypedIntent, context: Context) {
  // Errors from the platform calls reach the caller, unlike the try/catch wrappers in
  // LaunchIntentExt.
  when (intent.type) {
    IntentType.ACTIVITY -> context.startActivity(intent.intent)
    IntentType.SERVICE -> context.startService(intent.intent)
    @Suppress("DeprecationMigration") IntentType.BROADCAST -> context.sendBroadcast(intent.intent)
    else ->
        throw IllegalArgumentException(
            "Unsupported IntentType: ${intent.type}",
        )
  }
}

/**
 * Returns a [PendingIntent] capable of launching the [intent], with the given [requestCode] and
 * [flags] that respects the type.
 */
@Throws(IllegalArgumentException::class)
fun toPendingIntent(
    intent: TypedIntent,
    context: Context,
    requestCode: Int,
    flags: Int = PendingIntent.FLAG_UPDATE_CURRENT,
): PendingIntent =
    when (intent.type) {
      // The same requestCode and flags go to each kind. With the default FLAG_UPDATE_CURRENT, a
      // matching existing PendingIntent keeps its identity but has its extras replaced.
      IntentType.ACTIVITY ->
          PendingIntent.getActivity(
              context,
              requestCode,
              intent.intent,
              flags,
          )
      IntentType.SERVICE ->
          PendingIntent.getService(
              context,
              requestCode,
              intent.intent,
              flags,
          )
      IntentType.BROADCAST ->
          PendingIntent.getBroadcast(
              context,
              requestCode,
              intent.intent,
              flags,
          )

      else ->
          throw IllegalArgumentException(
              "Unsupported IntentType: ${intent.type}",
          )
    }
