package com.lorletix.vrruntimeservice.accessibility;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Holds no state; all three constructors are empty, so each one yields an equivalent instance.
 */
public final class LyingDownModeActivityTransitionReceiver$Companion {
    public LyingDownModeActivityTransitionReceiver$Companion(DefaultConstructorMarker defaultConstructorMarker) {
    }

    public LyingDownModeActivityTransitionReceiver$Companion() {
    }

    public LyingDownModeActivityTransitionReceiver$Companion(int i) {
    }
}
