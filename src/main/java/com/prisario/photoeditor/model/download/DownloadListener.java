/*
 * Each download makes one start call, any number of progress calls, then one end call with the
 * result code.
 */
package com.prisario.photoeditor.model.download;

/**
 * Download callbacks, delivered on the main thread. The key is the url, or the batch name for a
 * batch. End results: 0 done, 1 failed, 2 the app must be updated to get the file.
 */
public interface DownloadListener {
    void onDownloadStart(String url);

    /**
     * total is 0 or less when the size is unknown.
     */
    void onDownloadProgress(String url, long current, long total);

    void onDownloadEnd(String url, int result);
}
