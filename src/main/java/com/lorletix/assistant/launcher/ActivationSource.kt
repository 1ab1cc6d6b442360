package com.lorletix.assistant.launcher

/** Where an activation of the Assistant comes from; [value] is sent as the `source` extra. */
enum class ActivationSource(val value: String) {
    WAKEWORD("wakeword"),
    CONTROLLER_GESTURE_IN_SHELL("controller_gesture_in_shell"),
    CONTROLLER_GESTURE_IN_GAME("controller_gesture_in_game"),
    AUI_QUICK_SETTINGS("aui_quick_settings"),
    NAVIGATOR_SYSTEM_BAR("navigator_system_bar"),
    QUICK_ACTION_MENU("quick_action_menu"),
    ACTION_BUTTON("action_button"),
    NUX("nux"),
}
