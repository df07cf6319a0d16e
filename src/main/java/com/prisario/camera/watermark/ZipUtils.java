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
     * synchronized, so extractions from several UnzipTasks run one at a time. Returns true only
     * when every entry was extracted. Empty paths, a missing zip file or any exception, which is
     * printed and swallowed, return false.
     */
    static synchronized boolean unzip(String zipFilePath, String unZipDir) {
        if (TextUtils.isEmpty(zipFilePath) || TextUtils.isEmpty(unZipDir)) {
            return false;
        }
        try {
            File file = new File(unZipDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            File unZipFile = new File(zipFilePath);
            if (!unZipFile.exists()) {
                return false;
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
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The listener is called only when the unzip succeeded, never with an empty path or when the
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
            // The callback goes to the main thread, and only after a successful unzip. The listener
            // must therefore be non-null and safe to touch UI from.
            if (ZipUtils.unzip(path, destDir)) {
                MainHandler.getInstance().post(new UnzipCallbackTask(this));
            }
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
