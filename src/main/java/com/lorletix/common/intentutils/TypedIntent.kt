package com.lorletix.common.intentutils

import android.content.ComponentName
import android.content.Intent
import android.net.Uri

/**
 * Represents an [intent] that is also annotated with an [IntentType] [type] that specifies whether
 * the wrapped intent is an [IntentType.BROADCAST], [IntentType.ACTIVITY], or [IntentType.SERVICE].
 *
 * Passing the [TypedIntent] abstraction around (instead of the raw Intent) allows you to not have
 * to guess how the intent should be launched.
 */
data class TypedIntent(@JvmField val intent: Intent, @JvmField val type: IntentType) {
  /**
   * Replaces all existing flags, while addFlags ORs into them. Every mutator changes the wrapped
   * Intent in place and returns this, and copy() shares that same Intent.
   */
  fun setFlags(flags: Int): TypedIntent {
    intent.flags = flags
    return this
  }

  fun addFlags(flags: Int): TypedIntent {
    intent.addFlags(flags)
    return this
  }

  fun putExtra(
      key: String,
      value: String,
  ): TypedIntent {
    intent.putExtra(key, value)
    return this
  }

  fun putExtra(
      key: String,
      value: Uri,
  ): TypedIntent {
    // The Uri is stored as a parcelable extra, not as a string.
    intent.putExtra(key, value)
    return this
  }

  fun setComponent(component: ComponentName): TypedIntent {
    intent.component = component
    return this
  }

  /** Sets the built-in packaged associated with the [Intent]. */
  fun setPackage(packageName: String): TypedIntent {
    intent.`package` = packageName
    return this
  }
}
