/*
 * Checked exception for a notification action that fails validation, tagged with one of six Reason
 * values. The constructor builds its detail message through ObjectUtils from a fixed prefix, the
 * reason and the caller's message.
 */
package com.lorletix.vrnotifications.actions;

import app.broadcast.actions.ObjectUtils;

public class NotificationActionInvalidException extends Exception {
  public enum Reason {
    INVALID_ICON("invalid_icon"),
    MISSING_TITLE("missing_title"),
    MISSING_ACTION_HANDLER_FIELDS("missing_action_handler_fields"),
    PACKAGE_VERSION_CHECK_FAILED("package_version_check_failed"),
    UNHANDLED_ACTION_TYPE("unhandled_action_type"),
    JSON_PARSE_FAILURE("json_parse_failure");

    /**
     * The message is built from reason.toString(), which gives the constant name such as
     * INVALID_ICON, not this lowercase code.
     */
    public final String reason;
    Reason(final String reason) {
      this.reason = reason;
    }
  }

  public NotificationActionInvalidException(
    final Reason reason,
    final String message) {
    super(
      ObjectUtils.concat(
        ", message: ",
        message,
        ObjectUtils.newStringBuilder()
          .append("Action is invalid, reason: ")
          .append(reason.toString())
      )
    );
  }
}
