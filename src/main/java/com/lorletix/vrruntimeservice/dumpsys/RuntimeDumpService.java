/*
 * Supplies dump output: the form with arguments delegates to VrRuntimeService.nativeDumpsys, while
 * the form without arguments returns an empty string.
 */
package com.lorletix.vrruntimeservice.dumpsys;

import common.BaseDumpService;

import com.lorletix.vrruntimeservice.VrRuntimeService;

public class RuntimeDumpService extends BaseDumpService {
  @Override
  public String dumpState(String[] args) {
    return VrRuntimeService.nativeDumpsys(args);
  }

  @Override
  public String dumpState() {
    return "";
  }
}
