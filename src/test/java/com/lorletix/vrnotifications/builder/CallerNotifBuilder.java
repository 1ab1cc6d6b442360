package com.lorletix.vrnotifications.builder;

import android.app.Notification;
import android.content.Context;

import java.util.function.Consumer;

/** A caller's builder, as an app using the library writes it: it hands the builder on to post. */
public class CallerNotifBuilder extends AbstractVrNotifBuilder<CallerNotifBuilder> {
  public CallerNotifBuilder(Context context) {
    super(context);
  }

  @Override
  public CallerNotifBuilder getThis() {
    return this;
  }

  @Override
  public void toBuilderImpl(Notification.Builder builder, Consumer<Notification.Builder> replacer) {
    replacer.accept(builder);
  }
}
