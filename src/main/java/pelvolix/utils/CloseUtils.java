package pelvolix.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * Helpers for closing streams and archives.
 */
public final class CloseUtils {

    private CloseUtils() {
    }

    /** Closes the object, doing nothing for null and ignoring an IOException. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {

        }
    }
}
