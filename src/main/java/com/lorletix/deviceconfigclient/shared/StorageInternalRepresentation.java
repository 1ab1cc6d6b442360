package com.lorletix.deviceconfigclient.shared;

import app.broadcast.actions.ObjectUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable intermediate form of the Storage contents.
 */
public class StorageInternalRepresentation implements Serializable {

  /** Required by Serializable */
  public static final long serialVersionUID = 1l;

  /**
   * Holds the stored Parameters.
   */
  public final List<StorageParam> Params = ObjectUtils.newArrayList();

  /** holds the Params Map Version. */
  public String ParamsMapVersion;
}
