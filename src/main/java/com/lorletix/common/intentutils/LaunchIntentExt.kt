package com.lorletix.common.intentutils

import android.app.ActivityOptions
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import app.broadcast.actions.BroadcastRegistry

/** Sends the [intent] as a broadcast with the given [context]. */
@Suppress("DeprecationMigration")
fun broadcast(
    intent: Intent,
    context: Context,
): Unit = context.sendBroadcast(intent)

/**
 * Starts the activity for the [intent] with the given [context], passing [options] if given.
 * Returns false if the launch throws.
 */
fun startActivity(
    intent: Intent,
    context: Context,
    options: ActivityOptions? = null,
): Boolean =
    try {
      // context.startActivity returns Unit, so the let result is non-null whenever options is set.
      // The elvis branch runs only when options is null.
      options?.let { context.startActivity(intent, it.toBundle()) } ?: context.startActivity(intent)
      true
    } catch (e: Exception) {
      // Every exception, including an intent that does not resolve, maps to false and is dropped
      // without logging.
      false
    }

/**
 * Launches the [intent] with the given [context] through the family launcher, passing [options] if
 * given. Returns false if the launch throws.
 */
fun launchFamily(
    intent: Intent,
    context: Context,
    options: ActivityOptions? = null,
): Boolean =
    try {
      if (options != null) {
        BroadcastRegistry.getInstance()
            .getEnforcer()
            .launchWithOptions(context, intent, options.toBundle())
      } else {
        BroadcastRegistry.getInstance().getEnforcer().launch(context, intent)
      }
      true
    } catch (e: Exception) {
      // As in startActivity, any failure from the registry or the launch becomes false.
      false
    }

/** Starts the service described by the [intent] with the given [context]. */
fun startService(intent: Intent, context: Context): ComponentName? = context.startService(intent)
