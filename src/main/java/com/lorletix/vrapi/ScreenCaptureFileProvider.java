/*
 * Subclasses AndroidX FileProvider without adding behavior, passing 0 upward.
 */
package com.lorletix.vrapi;

import androidx.core.content.FileProvider;

public class ScreenCaptureFileProvider extends FileProvider {
  public ScreenCaptureFileProvider() {
    super(0);
  }
}
