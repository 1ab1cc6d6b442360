package com.lorletix.vrruntimeservice.accessibility.telemetry;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Holds no state; every constructor is empty.
 */
public final class LyingDownModePostureDetectionLogger$Companion {
    public LyingDownModePostureDetectionLogger$Companion(DefaultConstructorMarker defaultConstructorMarker) {
    }

    public LyingDownModePostureDetectionLogger$Companion() {
    }

    public LyingDownModePostureDetectionLogger$Companion(int i) {
    }
}
