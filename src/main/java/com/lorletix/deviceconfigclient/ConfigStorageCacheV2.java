/*
 * Stores a device-config snapshot as comma-separated text in the app's files directory and reads
 * it back. The first line holds the params map version and an optional format code; a missing code
 * means V1. Each later line is one param, and its value is escaped so that embedded newlines
 * cannot split a record. Reading skips bad lines and reports them together in one telemetry event.
 * Writing builds the whole text in the current V2 format, then replaces the file under a shared
 * lock; a static flag lets one kind of write suppress another until it is reset.
 */
package com.lorletix.deviceconfigclient;

import util.FileStreams;
import app.broadcast.actions.Logger;
import app.broadcast.actions.ObjectUtils;

import android.content.Context;
import android.util.AtomicFile;

import com.facebook.mobileconfig.factory.MobileConfigValueSource;
import com.lorletix.deviceconfigclient.shared.StorageInternalRepresentation;
import com.lorletix.deviceconfigclient.shared.StorageParam;
import com.lorletix.deviceconfigclient.shared.ValuePropagationMechanism;
import com.lorletix.deviceconfigclient.shared.logging.DeviceConfigTelemetryLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class ConfigStorageCacheV2 {
  public static final String TAG = "ConfigStorageCacheV2";

  public static final SerializationVersion CACHE_VERSION = SerializationVersion.V2;

  /**
   * V1 format: {@code name,loggingId,serverEvalTimestamp,mobileConfigValueSource,value}
   *
   * <p>V2 format: {@code name,loggingId,serverEvalTimestamp,mobileConfigValueSource,
   * valuePropagationMechanism,value}
   */
  public enum SerializationVersion {
    /**
     * With no mechanism field, the value is the fifth field, at index 4.
     */
    V1("v1", /* expectedNumFields */ 5, /* hasValuePropagationMechanism */ false),
    /**
     * V2 puts the mechanism at index 4, which moves the value to index 5.
     */
    V2("v2", /* expectedNumFields */ 6, true);

    public static final Map<String, SerializationVersion> sCodeToVersion =
        ObjectUtils.newHashMap();

    static {
      // The static block runs after both constants are built, so the map holds "v1" and "v2", and
      // fromString returns null for any other code.
      for (SerializationVersion version : SerializationVersion.values()) {
        sCodeToVersion.put(version.mCode, version);
      }
    }

    public final String mCode;

    public final int mExpectedNumFields;
    public final int mValueIndex;
    public final Integer mValuePropagationMechanismIndex;

    SerializationVersion(String code, int expectedNumFields, boolean hasValuePropagationMechanism) {
      mCode = code;
      mExpectedNumFields = expectedNumFields;
      // The value is always the last field, so splitting with a limit equal to the field count
      // keeps commas inside it: the V2 line "a,,5,1,0,x,y" gives the value "x,y".
      mValueIndex = expectedNumFields - 1;
      mValuePropagationMechanismIndex = hasValuePropagationMechanism ? 4 : null;
    }

    public static SerializationVersion fromString(String code) {
      return sCodeToVersion.get(code);
    }

    public String getCode() {
      return mCode;
    }

    public int getExpectedNumFields() {
      return mExpectedNumFields;
    }

    public int getValueIndex() {
      return mValueIndex;
    }

    public Integer getValuePropagationMechanismIndex() {
      return mValuePropagationMechanismIndex;
    }
  }

  public static final String CACHE_FILE_NAME = "deviceconfig_cache_v2.txt";

  // Set by writeCacheFile; while true, writes of type 1 are skipped.
  public static volatile boolean sBlockCacheWrites;

  public static final Object sDiskWriteLock = new Object();

  /**
   * Returns null only when the file is absent or cannot be located; once parsing starts, a
   * representation is always returned, even if it is empty or partial.
   */
  public static StorageInternalRepresentation readRepresentationFromStorageCache(
      Context context) {
    StorageInternalRepresentation config = new StorageInternalRepresentation();
    File cacheFile;
    try {
      File deviceConfigCacheDir = context.getFilesDir();
      cacheFile = new File(deviceConfigCacheDir, CACHE_FILE_NAME);

      if (!cacheFile.exists()) {
        // No cache on disk
        return null;
      }
    } catch (Exception e) {
      Logger.error(TAG, "Failure to read disk cache", e);
      DeviceConfigTelemetryLogger.logFailureToReadCache(context, e);
      return null;
    }
    try {
      StringBuilder invalidLines = ObjectUtils.newStringBuilder();
      try (BufferedReader reader = new BufferedReader(new FileReader(cacheFile))) {
        String line = reader.readLine();
        // The throw is caught by the outer handler, so an empty file yields an empty
        // representation rather than null.
        if (line == null) {
          throw new IllegalArgumentException("Empty cache file.");
        }
        // "42,v2" gives map version "42" and format V2, and "42" alone means V1; a line such as
        // "42," also counts as V1, because split drops trailing empty strings.
        String[] fields = line.split(",");
        int numberOfFieldsInVersionLine = fields.length;
        if (numberOfFieldsInVersionLine > 2) {
          throw new IllegalArgumentException(
              "Expected 1 or 2 fields in first line of file. Number of fields: "
                  + numberOfFieldsInVersionLine);
        }
        config.ParamsMapVersion = fields[0];
        SerializationVersion version = SerializationVersion.V1;
        if (fields.length == 2) {
          version = SerializationVersion.fromString(fields[1]);
          if (version == null) {
            throw new IllegalArgumentException(
                "Unexpected version code when reading disk cache. Version code: "
                    + fields[1]);
          }
        }

        int expectedNumberFields = version.getExpectedNumFields();
        while ((line = reader.readLine()) != null) {
          // Lines that fail to parse are skipped and collected so they can be reported.
          try {
            // The limit means the array never has more than the expected count, so only short
            // lines are rejected.
            fields = line.split(",", expectedNumberFields);
            int numberOfFields = fields.length;
            if (numberOfFields < expectedNumberFields) {
              throw new IllegalArgumentException(
                  "Expected "
                      + expectedNumberFields
                      + " fields. Number of fields: "
                      + numberOfFields
                      + "Line: "
                      + line);
            }
            String name = fields[0];
            // An empty field becomes null, matching the writer, which writes "" for a null id.
            String loggingId = fields[1].isEmpty() ? null : fields[1];
            // The writer stores a zero timestamp as -1, and it is read back as -1.
            long serverEvalTimestamp = Long.parseLong(fields[2]);
            MobileConfigValueSource source =
                MobileConfigValueSource.fromInt(Integer.parseInt(fields[3]));
            // The value and the mechanism are parsed before the name check, so a bad number on a
            // nameless line is caught by the exception path; either way the line is collected.
            String value = unescape(fields[version.getValueIndex()]);
            ValuePropagationMechanism valuePropagationMechanism = ValuePropagationMechanism.UNKNOWN;
            Integer valueMechanismIndex = version.getValuePropagationMechanismIndex();
            if (valueMechanismIndex != null) {
              valuePropagationMechanism =
                  ValuePropagationMechanism.fromInt(Integer.parseInt(fields[valueMechanismIndex]));
            }
            if (name.isEmpty()) {
              Logger.warn(TAG, "Param name missing in cached Config Param");
              invalidLines.append(line + "\n");
              continue;
            }
            StorageParam storageParam =
                new StorageParam(
                    name, value, loggingId, serverEvalTimestamp, source, valuePropagationMechanism);
            config.Params.add(storageParam);
          } catch (Exception e) {
            invalidLines.append(line + "\n");
            Logger.warnFormat(TAG, "Failed to parse line: %s, Exception: %s", line, e);
          }
        }
        // All bad lines go out in one telemetry event instead of one event per line.
        if (invalidLines.length() > 0) {
          DeviceConfigTelemetryLogger.logInternalError(
              context, "Failed to parse these lines from V2 storage cache: \n" + invalidLines);
        }
      }
    } catch (Exception e) {
      // Params parsed before the failure stay in the returned config.
      Logger.error(TAG, "Failure to parse disk cache", e);
      DeviceConfigTelemetryLogger.logFailureToReadCache(context, e);
    }
    return config;
  }

  /**
   * Reverses escape by walking code points: a backslash followed by n, r or another backslash
   * becomes a newline, a carriage return or one backslash. Any other pair is kept as written, so
   * the four characters a, backslash, t, b come back unchanged.
   */
  public static String unescape(String in) {
    int len = in != null ? in.length() : 0;
    StringBuilder out = new StringBuilder(in.length());
    // Unescape '\n', '\r' and '\\' character.
    for (int i = 0; i < len; i++) {
      int cp = in.codePointAt(i);
      if (!Character.isSupplementaryCodePoint(cp)) {
        char c = (char) cp;
        if (c == '\\' && i + 1 < len) {
          // The pre-increment consumes the character after the backslash; the else branch below
          // steps back so that character is handled on the next pass.
          int next = in.codePointAt(++i);
          if (!Character.isSupplementaryCodePoint(next)) {
            char lit = (char) next;
            if (lit == '\\') {
              out.append('\\');
              continue;
            } else if (lit == 'n') {
              out.append('\n');
              continue;
            } else if (lit == 'r') {
              out.append('\r');
              continue;
            } else {
              // fall through add backslash and move i back.
              i = i - 1;
            }
          } else {
            // Keep the backslash and the surrogate pair, skipping its low surrogate.
            out.appendCodePoint(cp);
            out.appendCodePoint(next);
            i++;
            continue;
          }
        }
        // Reached for ordinary characters, for a trailing backslash at the end of the string, and
        // for a backslash before an unknown escape.
        out.append(c);
      } else {
        // A supplementary code point takes two chars, so the index moves past both.
        out.appendCodePoint(cp);
        // Skip the low surrogate.
        i++;
      }
    }
    return out.toString();
  }

  /**
   * True when the file is already absent or delete succeeds, false when delete fails or an
   * exception is thrown.
   */
  public static boolean deleteStorageCache(final Context context) {
    try {
      File deviceConfigCacheDir = context.getFilesDir();
      File cacheFile = new File(deviceConfigCacheDir, CACHE_FILE_NAME);
      if (!cacheFile.exists()) {
        Logger.info(TAG, "No V2 cache file when deleting");
        return true;
      } else {
        return cacheFile.delete();
      }
    } catch (Exception e) {
      Logger.errorFormat(TAG, "Failed to delete V2 cache from disk: %s", e);
    }
    return false;
  }

  public static boolean fileExists(final File file) {
    return file.exists();
  }

  public static void writeRepresentationToStorageCache(
      final Context context,
      final StorageInternalRepresentation config,
      int writeType) {
    writeRepresentationToStorageCache(context, config, writeType, false);
  }

  public static void writeRepresentationToStorageCache(
      final Context context,
      final StorageInternalRepresentation config,
      int writeType,
      boolean shouldCacheWriteBeBlocked) {
    StringBuilder builder = ObjectUtils.newStringBuilder();
    // The header writes the V2 code, so the reader applies the six-field layout to every line that
    // follows.
    builder.append(config.ParamsMapVersion).append(",").append(CACHE_VERSION.getCode());

    // A param that throws before its append, for example while escaping its value, is logged and
    // left out; the remaining params are still written.
    for (StorageParam param : config.Params) {
      try {
        String value = param.mValue;
        String escapedValue = escape(value);
        // Zero is written as -1, and reading does not map it back to zero.
        long serverEvalTimestamp = (param.mServerEvalTimestamp != 0) ? param.mServerEvalTimestamp : -1;
        // The field order must match the V2 layout the reader expects; the value goes last so that
        // commas inside it survive a split with a limit.
        builder.append("\n")
            .append(param.mName)
            .append(",")
            .append(param.mLoggingId != null ? param.mLoggingId : "")
            .append(",")
            .append(serverEvalTimestamp)
            .append(",")
            .append(
                param.mMobileConfigValueSource == null
                    ? MobileConfigValueSource.UNKNOWN.getSource()
                    : param.mMobileConfigValueSource.getSource())
            .append(",")
            .append(
                param.mValuePropagationMechanism == null
                    ? ValuePropagationMechanism.UNKNOWN.getCode()
                    : param.mValuePropagationMechanism.getCode())
            .append(",")
            .append(escapedValue);
      } catch (Exception e) {
        Logger.errorFormatWithCause(TAG, "Failure to add line for config param '%s'", e, param.mName);
      }
    }

    String content = builder.toString();

    try {
      File deviceConfigCacheDir = context.getFilesDir();
      File cacheFile = new File(deviceConfigCacheDir, CACHE_FILE_NAME);
      writeCacheFile(context, cacheFile, content, writeType, shouldCacheWriteBeBlocked);
    } catch (Exception e) {
      Logger.error(TAG, "Failed to write config values to disk", e);
      DeviceConfigTelemetryLogger.logFailureToWriteCache(context, e);
    }
  }

  // A write of type 1 is skipped while writes are blocked; a successful write of type 0
  // blocks later writes when shouldCacheWriteBeBlocked is set.
  public static void writeCacheFile(
      Context context,
      File cacheFile,
      String content,
      int writeType,
      boolean shouldCacheWriteBeBlocked) {
    // AtomicFile replaces the file as a whole on finishWrite, and failWrite restores the previous
    // contents, so readers never see a half-written file.
    AtomicFile file = new AtomicFile(cacheFile);
    // The lock serializes all writers in the process, so checking and setting the block flag
    // cannot interleave with another write.
    synchronized (sDiskWriteLock) {
      FileOutputStream stream = null;
      try {
        // Only type 1 checks the flag; any type other than 0 or 1 always writes and never sets the
        // flag.
        if (writeType == 1 && sBlockCacheWrites) {
          Logger.info(TAG, "Cache writes disabled, skipping");
        } else {
          stream = file.startWrite();
          FileStreams.checkWritable(stream);
          stream.write(content.getBytes(StandardCharsets.UTF_8));
          file.finishWrite(stream);
          // The flag is set only after finishWrite succeeds, so a failed write does not block
          // later writes.
          if (writeType == 0 && shouldCacheWriteBeBlocked) {
            Logger.info(TAG, "Blocking future cache writes");
            sBlockCacheWrites = true;
          }
        }
      } catch (Exception e) {
        // The stream is null when startWrite itself threw, and then there is nothing to roll back.
        if (stream != null) {
          file.failWrite(stream);
        }
        Logger.error(TAG, "Failed to write to StorageCache asynchronously", e);
        DeviceConfigTelemetryLogger.logFailureToWriteCache(context, e);
      }
    }
  }

  /** Escapes backslashes, newlines and carriage returns so that a value fits on one line. */
  public static String escape(String str) {
    // Backslashes are replaced first; otherwise the backslashes added for newlines would be
    // doubled. For example, "a" + newline + "b" becomes a, backslash, n, b, and unescape turns it
    // back into the original.
    return str.replace("\\", "\\\\") // Escape backslash itself first
        .replace("\n", "\\n") // Then escape newline
        .replace("\r", "\\r"); // Then escape carriage return
  }

  // For test sake only.
  public static void resetBlockCacheWriteFlag_FOR_TESTS() {
    // Clears the static flag so that type-1 writes go through again.
    sBlockCacheWrites = false;
  }
}
