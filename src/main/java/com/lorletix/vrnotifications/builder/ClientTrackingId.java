package com.lorletix.vrnotifications.builder;

/**
 * First-party clients that post notifications through the builder. isFirstParty(id) writes the
 * constant's name as "first_party_tracking_id", telling the shell which client posted.
 */
public enum ClientTrackingId {
  VR_RUNTIME_SERVICE,
}
