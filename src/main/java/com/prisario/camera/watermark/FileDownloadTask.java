/*
 * Downloads one URL to a local file through a temp file that sits next to the target, resuming a
 * partial download when the temp file already has bytes. The HTTP caller uses configureConnection
 * to set timeouts and a Range header from the temp file's length, then handleResponse appends the
 * body at that same offset. Once the stream ends, a non-empty temp file is renamed over the target
 * and the result is true.
 */
package com.prisario.camera.watermark;

import com.lb.library.FileUtil;
import com.lb.library.LogUtil;
import com.lb.library.StreamUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

import network.HttpRequestHandler;

class FileDownloadTask implements HttpRequestHandler<Boolean> {
    private final String url;
    private final String targetPath;
    private final String fileName;
    private final File tempFile;

    FileDownloadTask(String url, String targetPath, String fileName) {
        this.url = url;
        this.targetPath = targetPath;
        this.fileName = fileName;
        // The temp path is built from both arguments, e.g. "/d/a.png" and "x" give
        // "/d/a.png-x.tmp", in the same directory as the target.
        this.tempFile = new File(targetPath + "-" + fileName + ".tmp");
    }

    @Override
    public void onStart() {
    }

    @Override
    public void configureConnection(HttpURLConnection connection) {
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        // Resume from the bytes already in the temp file.
        long startPos = tempFile.length();
        if (startPos > 0L) {
            // With 4096 bytes already on disk the header is "bytes=4096-", asking only for the
            // rest.
            connection.setRequestProperty("range", "bytes=" + startPos + "-");
        }
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void onFinish() {
    }

    @Override
    public boolean isCanceled() {
        // Never cancels, so the download always runs to completion or error.
        return false;
    }

    @Override
    public Boolean handleResponse(String url, HttpURLConnection connection) {
        FileUtil.createFile(tempFile.getAbsolutePath(), false);
        InputStream is = null;
        RandomAccessFile raf = null;
        try {
            is = connection.getInputStream();
            raf = new RandomAccessFile(tempFile, "rw");
            // Seeking to the current length appends after the bytes already resumed.
            raf.seek(tempFile.length());
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                raf.write(buffer, 0, len);
            }
        } catch (IOException e) {
            LogUtil.e(FileDownloadTask.class.getSimpleName(), e);
            return false;
        } finally {
            StreamUtil.closeQuietly(is);
            StreamUtil.closeQuietly(raf);
        }
        File target = new File(targetPath);
        // An IOException above returns false and keeps the temp file. Otherwise the result depends
        // only on the temp file being non-empty and the rename succeeding.
        if (tempFile.length() > 0) {
            if (target.exists()) {
                // Removes the old target so the rename can take its place.
                target.delete();
            }
            return tempFile.renameTo(target);
        }
        return false;
    }

    @Override
    public Boolean onError(Exception e) {
        // Errors give null, which differs from the false of a failed write or rename.
        return null;
    }

    @Override
    public Boolean onCanceled() {
        return null;
    }
}
