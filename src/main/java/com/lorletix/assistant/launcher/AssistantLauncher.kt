/*
 * Builds an explicit broadcast intent that asks the Assistant package to activate, and sends it by
 * one of three routes. Each public method starts from createActivationIntent. That method picks
 * the new or legacy action from an OS version check and adds the source, a boot-relative start
 * time and, for mapped sources, a JSON payload of event timestamps. activate and activateInternal
 * hand the intent to the registry's enforcer or policy launcher. activateAsCurrentUser resolves
 * the targets itself and broadcasts each one to a reflectively cached current-user handle. All
 * three catch exceptions and log them instead of propagating.
 */
package com.lorletix.assistant.launcher

import android.content.Context
import android.content.Intent
import android.os.DeadObjectException
import android.os.StrictMode
import android.os.SystemClock
import android.os.UserHandle
import app.broadcast.actions.BroadcastRegistry
import app.broadcast.actions.HzOsVersionChecker
import app.broadcast.actions.IntentChecker
import app.broadcast.actions.Logger
import app.broadcast.actions.ObjectUtils
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/** Utility for activating the Assistant. */
object AssistantLauncher {
    const val TAG = "AssistantLauncher"

    /**
     * Set as the intent's package, so the broadcast is explicit to this one app.
     */
    const val ASSISTANT_PACKAGE = "com.lorletix.assistant"
    const val ACTION_ACTIVATE_ASSISTANT = "horizonos.content.action.ACTIVATE_ASSISTANT"
    const val ACTION_ACTIVATE_ASSISTANT_LEGACY = "com.lorletix.assistant.ACTIVATE_ASSISTANT"
    const val EXTRA_SOURCE = "source"
    const val EXTRA_START_TIME = "start_time"
    const val EXTRA_INTENT_DATA = "intent_data"

    // UserHandle.CURRENT, looked up once via reflection and cached; used by activateAsCurrentUser().
    private val CURRENT_USER_HANDLE: UserHandle? by lazy(LazyThreadSafetyMode.NONE) {
        // Any failure reading the field is logged and yields null, which makes
        // activateAsCurrentUser return early. With LazyThreadSafetyMode.NONE the lookup is
        // unsynchronized.
        try {
            UserHandle::class.java.getDeclaredField("CURRENT").get(null) as UserHandle
        } catch (e: Exception) {
            Logger.logWithCause(TAG, "Failed to access UserHandle.CURRENT via reflection", e)
            null
        }
    }

    private fun createActivationIntent(source: ActivationSource): Intent {
        val intentAction =
            if (HzOsVersionChecker.isAtLeast(85)) {
                ACTION_ACTIVATE_ASSISTANT
            } else {
                ACTION_ACTIVATE_ASSISTANT_LEGACY
            }
        return Intent().apply {
            action = intentAction
            setPackage(ASSISTANT_PACKAGE)
            putExtra(EXTRA_SOURCE, source.value)
            // The start time uses elapsedRealtime, a boot-relative clock, whereas the JSON event
            // below uses wall-clock millis.
            putExtra(EXTRA_START_TIME, SystemClock.elapsedRealtime())
            // Generate intent data if source has event type mapping
            generateIntentData(source)?.let { putExtra(EXTRA_INTENT_DATA, it) }
        }
    }

    private fun generateIntentData(source: ActivationSource): String? {
        // Unmapped sources (NUX) get no payload, so the extra is omitted. WAKEWORD yields
        // {"event_timestamps":[{"type":2,"timestamp":<now millis>}]}.
        val eventType = getEventType(source) ?: return null
        return EventTimestamps(
                eventTimestamps =
                    listOf(ActivationEvent(type = eventType, timestamp = System.currentTimeMillis()))
            )
            .let { Json.encodeToString(it) }
    }

    /**
     * The when is exhaustive over the enum, so adding a source forces a mapping here. Several
     * sources share one code.
     */
    private fun getEventType(source: ActivationSource): Int? =
        when (source) {
            ActivationSource.WAKEWORD -> 2
            ActivationSource.CONTROLLER_GESTURE_IN_SHELL,
            ActivationSource.CONTROLLER_GESTURE_IN_GAME -> 3
            ActivationSource.AUI_QUICK_SETTINGS,
            ActivationSource.NAVIGATOR_SYSTEM_BAR -> 4
            ActivationSource.QUICK_ACTION_MENU -> 5
            ActivationSource.ACTION_BUTTON -> 13
            ActivationSource.NUX -> null
        }

    /** Activates the Assistant with the specified [source]. */
    fun activate(context: Context, source: ActivationSource) {
        // Failures from intent creation or launch are logged with the source and a family-scope
        // suffix.
        try {
            createActivationIntent(source)
                .also { BroadcastRegistry.getInstance().enforcer.launch(context, it) }
        } catch (e: Exception) {
            Logger.logError(
                TAG,
                ObjectUtils.appendToString(
                    " (family scope)",
                    ObjectUtils.newStringBuilder()
                        .append("Failed to activate Assistant with source: ")
                        .append(source)
                ),
                e
            )
        }
    }

    /**
     * Activates the Assistant as the current user.
     *
     * The broadcast is sent only to [UserHandle.CURRENT].
     */
    fun activateAsCurrentUser(context: Context, source: ActivationSource) {
        val currentUserHandle = CURRENT_USER_HANDLE
        if (currentUserHandle == null) {
            Logger.log(TAG, "UserHandle.CURRENT not available, cannot activate as current user")
            return
        }
        try {
            val intent = createActivationIntent(source)
            val enforcer = BroadcastRegistry.getInstance().enforcer
            if (intent.`package` == null && intent.component == null && intent.selector == null) {
                StrictMode.noteSlowCall("Implicit intents using ScopedIntentLauncher queries all packages.")
            }
            // The launch context is built once and reused to prepare every target in the loop.
            val launchContext = IntentChecker.createLaunchContext(context, intent, enforcer)
            val targets = enforcer.scope.validateBroadcastIntent(context, intent, null)
            if (targets.isNotEmpty()) {
                for (targetIntent in targets) {
                    IntentChecker.prepareTargetIntent(intent, targetIntent, enforcer, launchContext)
                    try {
                        // A null receiver permission places no permission requirement on the
                        // receivers.
                        context.sendBroadcastAsUser(targetIntent, currentUserHandle, null)
                    } catch (e: RuntimeException) {
                        // A receiver process that has died is skipped
                        if (e.cause !is DeadObjectException) {
                            // Any other runtime failure reaches the outer catch, which logs it and
                            // skips the remaining targets.
                            throw e
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Logger.logError(
                TAG,
                ObjectUtils.appendToString(
                    " (family scope)",
                    ObjectUtils.newStringBuilder()
                        .append("Failed to activate Assistant with source: ")
                        .append(source)
                ),
                e
            )
        }
    }

    /** Same as [activate] but uses the internal-scope launcher. */
    fun activateInternal(context: Context, source: ActivationSource) {
        try {
            // Same flow as activate, but routed through the registry's policy launcher, and
            // failures are tagged internal scope.
            createActivationIntent(source)
                .also { BroadcastRegistry.getInstance().policy.launch(context, it) }
        } catch (e: Exception) {
            Logger.logError(
                TAG,
                ObjectUtils.appendToString(
                    " (internal scope)",
                    ObjectUtils.newStringBuilder()
                        .append("Failed to activate Assistant with source: ")
                        .append(source)
                ),
                e
            )
        }
    }

    /**
     * Serialized keys are the property names, "type" and "timestamp".
     */
    @Serializable
    private data class ActivationEvent(val type: Int, val timestamp: Long)

    /**
     * SerialName maps the list to the snake_case key event_timestamps in the JSON.
     */
    @Serializable
    private data class EventTimestamps(
        @SerialName("event_timestamps") val eventTimestamps: List<ActivationEvent>
    )
}
