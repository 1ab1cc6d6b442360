package com.lorletix.vrnotifications.util;

/**
 * How a notification's sound repeats. Notifications carry the constant's name under "sound_loop".
 */
public enum NotificationsSoundLoop {
  /** Plays once. */
  DEFAULT(0),
  /** Loops until stopped, like a ringtone. */
  CALLING(-1);

  private final int mLoop;

  NotificationsSoundLoop(int loop) {
    mLoop = loop;
  }

  /** The loop argument for the sound player: 0 plays once, -1 loops until stopped. */
  public int getLoop() {
    return mLoop;
  }
}
