package com.prisario.photoeditor.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * Asks the system media scanner to index a newly written file, and tells the listener (if any)
 * the content uri it got.
 */
public class MediaScanner {

    public interface ScanListener {
        void onScanned(String path, Uri uri);
    }

    public MediaScanner(Context context, File file, String mimeType, final ScanListener listener) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{file.getAbsolutePath()}, new String[]{mimeType},
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        if (listener != null) {
                            listener.onScanned(path, uri);
                        }
                    }
                });
    }
}
