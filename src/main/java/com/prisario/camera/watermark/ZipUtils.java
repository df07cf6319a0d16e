package com.prisario.camera.watermark;

import android.text.TextUtils;

import app.camera.ThreadPools;

import com.lb.library.MainHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Helpers for extracting zip archives into a directory.
 */
public class ZipUtils {
    public interface OnUnzipListener {
        void unziped(String zipFilePath, int id);
    }

    /**
     * synchronized, so extractions from several UnzipTasks run one at a time. Empty paths or a
     * missing zip file return silently. Every exception is printed and swallowed, so callers
     * cannot tell success from failure.
     */
    static synchronized void unzip(String zipFilePath, String unZipDir) {
        if (TextUtils.isEmpty(zipFilePath) || TextUtils.isEmpty(unZipDir)) {
            return;
        }
        try {
            File file = new File(unZipDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            File unZipFile = new File(zipFilePath);
            if (!unZipFile.exists()) {
                return;
            }
            // Entries must resolve to a path inside the target directory.
            String canonicalDir = file.getCanonicalPath() + File.separator;
            ZipFile zipFile = new ZipFile(unZipFile);
            // The stream only walks the entry list. Contents are read by entry from zipFile.
            ZipInputStream zipFileinput = new ZipInputStream(new FileInputStream(unZipFile));
            while (true) {
                ZipEntry zipEntry = zipFileinput.getNextEntry();
                if (zipEntry != null) {
                    String name = zipEntry.getName();
                    File entryFile = new File(unZipDir, name);


                    // Entries resolving outside the target, such as "../x", are skipped without
                    // error.
                    if (entryFile.getCanonicalPath().startsWith(canonicalDir)) {
                        if (zipEntry.isDirectory()) {
                            entryFile.mkdirs();
                        } else {
                            byte[] buffer = new byte[1024];
                            entryFile.getParentFile().mkdirs();
                            OutputStream outputStream = new FileOutputStream(entryFile);
                            InputStream input = zipFile.getInputStream(zipEntry);
                            while (true) {
                                int read = input.read(buffer);
                                if (read == -1) {
                                    break;
                                } else {
                                    outputStream.write(buffer, 0, read);
                                }
                            }
                            outputStream.close();
                            input.close();
                        }
                    }
                } else {
                    zipFileinput.close();
                    zipFile.close();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With an empty path the listener is never called. Otherwise it is always called, even if
     * unzip failed.
     */
    public static void unzipAsync(String zipFilePath, String unZipDir, OnUnzipListener listener, int id) {
        if (TextUtils.isEmpty(zipFilePath) || TextUtils.isEmpty(unZipDir)) {
            return;
        }
        ThreadPools.executeIo(new UnzipTask(zipFilePath, unZipDir, listener, id));
    }

    static class UnzipTask implements Runnable {
        private final String path;
        private final String destDir;
        private final OnUnzipListener listener;
        private final int id;

        UnzipTask(String path, String destDir, OnUnzipListener listener, int id) {
            this.path = path;
            this.destDir = destDir;
            this.listener = listener;
            this.id = id;
        }

        @Override
        public void run() {
            ZipUtils.unzip(path, destDir);
            // The callback goes to the main thread. The listener must therefore be non-null and
            // safe to touch UI from.
            MainHandler.getInstance().post(new UnzipCallbackTask(this));
        }

        static class UnzipCallbackTask implements Runnable {
            private final UnzipTask task;

            UnzipCallbackTask(UnzipTask UnzipTask) {
                this.task = UnzipTask;
            }

            @Override
            public void run() {
                UnzipTask task = this.task;
                task.listener.unziped(task.path, task.id);
            }
        }
    }
}
