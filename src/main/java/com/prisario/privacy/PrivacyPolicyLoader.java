/*
 * load registers the callback in a shared static list, reads the address on a new thread and posts
 * the text to the main looper. The text is delivered only if the callback is still in the list, so
 * removeCallback cancels a pending result without stopping the download. The list has its own lock
 * because the caller's thread and the main thread both change it.
 */
package com.prisario.privacy;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.prisario.photoeditor.model.download.DownloadUrls;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the privacy policy text off the main thread and hands it to the callbacks still
 * registered, on the main thread. With the system property "resource.server" set, the text is read
 * from that server (see DownloadUrls.resolve) instead of the policy host.
 */
public class PrivacyPolicyLoader {
    private static final String DEFAULT_HOST = "https://privacy.example/";
    /**
     * Holds one entry per pending load; the same callback loaded twice is in the list twice, and
     * each delivery removes one entry.
     */
    private static final List<PrivacyPolicyCallback> sCallbacks = new ArrayList<>();
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public interface PrivacyPolicyCallback {
        /**
         * text is null when the load failed.
         */
        void onPrivacyLoaded(String text);
    }

    /**
     * Without a url, the file fileName is read from the policy host.
     */
    public static void load(String url, String fileName, final PrivacyPolicyCallback callback) {
        // A null or empty url falls back to the default host with fileName appended; either form
        // then goes through DownloadUrls.resolve.
        final String address = DownloadUrls.resolve(TextUtils.isEmpty(url) ? DEFAULT_HOST + fileName : url);
        synchronized (sCallbacks) {
            // Registered before the thread starts, so a removeCallback made any time before
            // delivery suppresses it.
            sCallbacks.add(callback);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String text = read(address);
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean registered;
                        synchronized (sCallbacks) {
                            // remove reports whether an entry was still there; if a callback has
                            // two pending loads and is removed once, one of the two is still
                            // delivered.
                            registered = sCallbacks.remove(callback);
                        }
                        if (registered) {
                            callback.onPrivacyLoaded(text);
                        }
                    }
                });
            }
        }, "privacy-policy").start();
    }

    /**
     * Removes one entry only; the download goes on and its result is discarded.
     */
    public static void removeCallback(PrivacyPolicyCallback callback) {
        synchronized (sCallbacks) {
            sCallbacks.remove(callback);
        }
    }

    private static String read(String address) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try {
                // Any final status other than 200 yields null.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                in.close();
                // An empty body gives an empty string, not null.
                return out.toString("UTF-8");
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // Timeouts, malformed addresses and read errors all end here as null.
            return null;
        }
    }
}
