package util;

import java.io.FileOutputStream;
import java.io.IOException;

/** Checks of file streams before they are written. */
public abstract class FileStreams {
    /** Throws IOException when the stream has no valid file descriptor. */
    public static void checkWritable(FileOutputStream stream) throws IOException {
        if (!stream.getFD().valid()) {
            throw new IOException("File stream is not open");
        }
    }
}
