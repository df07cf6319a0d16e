/*
 * Reads a whole stream into a String and closes Closeables without throwing. readString always
 * closes the stream it was given, on success and on failure, through closeQuietly.
 */
package com.lb.library;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reading streams to text, and closing streams and cursors (both Closeable) without errors.
 */
public class StreamUtil {

    /**
     * Reads the whole stream as UTF-8 and closes it; null when reading fails.
     */
    public static String readString(InputStream is) {
        return readString(is, "UTF-8");
    }

    public static String readString(InputStream is, String charset) {
        if (is == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // A null charset falls back to UTF-8. An unknown name throws
            // UnsupportedEncodingException, which is an IOException, so the result is null.
            return out.toString(charset != null ? charset : "UTF-8");
        } catch (IOException e) {
            LogUtil.e("StreamUtil", e);
            return null;
        } finally {
            // Runs on every path, so the caller must not use the stream after this call.
            closeQuietly(is);
        }
    }

    /**
     * Null is ignored and close errors are swallowed, so this is usable in finally blocks.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing left to do with a stream that fails to close
            }
        }
    }
}
