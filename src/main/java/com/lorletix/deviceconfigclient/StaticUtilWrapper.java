/*
 * Puts platform and JDK calls (clock, build type, sleeping, randomness, main-thread posting,
 * stream writers) and object creation behind static methods. The executor and client creators take
 * their result from the given Callable and ignore their other arguments.
 */
package com.lorletix.deviceconfigclient;

import common.ArgumentChecks;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lorletix.deviceconfigclient.ota.IDeviceConfigOtaHelper;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Wraps static utility calls behind overridable helper functions.
 */
public class StaticUtilWrapper {

  public static final String TAG = "StaticUtilWrapper";

  public static long getNanoTime() {
    return System.nanoTime();
  }

  public static boolean isUserBuild() {
    return "user".equals(Build.TYPE);
  }

  public static long getSystemUptimeMillis() {
    return SystemClock.uptimeMillis();
  }

  public static void shutdownExecutor(
      ScheduledExecutorService serialExecutor, Runnable fallback) {
    // Only the fallback runs; the given executor is not touched here.
    fallback.run();
  }

  public static APIPicker createAPIPicker(
      Context context, String servicePackage, Callable fallback) {
    return new APIPicker(context, servicePackage, fallback);
  }

  public static void postRunnableToMainThread(Context context, Runnable r) {
    Looper mainLooper = context.getMainLooper();
    // A new Handler on the main looper queues r, so it runs later on the main thread, not before
    // this returns.
    new Handler(mainLooper).post(r);
  }

  public static ScheduledExecutorService createThreadExecutor(
      String threadNamePattern,
      Callable fallback) {
    ScheduledExecutorService executor;
    try {
      // Any exception from the callable, the cast or the check comes out wrapped in a
      // RuntimeException.
      executor = (ScheduledExecutorService) fallback.call();
      ArgumentChecks.checkNotNull(executor);
      return executor;
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public static void sleep(long millis) {
    try {
      // An interrupt ends the sleep early and is swallowed; Thread.sleep clears the interrupted
      // status when it throws, so callers cannot see it.
      Thread.sleep(millis);
    } catch (InterruptedException e) {
    }
  }

  public static ThreadLocalRandom getThreadLocalRandomCurrent() {
    return ThreadLocalRandom.current();
  }

  public static OutputStreamWriter getStreamWriter(FileOutputStream outputStream) {
    return new OutputStreamWriter(outputStream);
  }

  public static DeviceConfigClient getNewDeviceConfigClient(
      Context context,
      IDeviceConfigOtaHelper deviceConfigOtaHelper,
      Set configBlocklist,
      Callable fallback) {
    DeviceConfigClient instance;
    try {
      instance =
          (DeviceConfigClient)
              fallback.call();
      ArgumentChecks.checkNotNull(instance);
      return instance;
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
}
