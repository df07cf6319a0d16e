/*
 * unzip hands the work to BackgroundExecutor's general pool, while ensureUnzipped does it on the
 * calling thread and reports whether the folder is there. The method is synchronized on the class,
 * so only one unpack runs at a time. A second call for the same folder then finds it already in
 * place. Files are first written into a sibling folder ending in .tmp.
 */
package com.prisario.photoeditor.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks downloaded resource zips (brush styles, frames) into their folders. A resource counts
 * as installed when its folder exists.
 */
public class BrushStore {

    /** Unpacks the zip into the folder in the background, unless the folder is already there. */
    public static void unzip(final String zipPath, final String dirPath) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ensureUnzipped(zipPath, dirPath);
            }
        });
    }

    /** Unpacks the zip now when its folder is missing; true when the folder is in place. */
    public static synchronized boolean ensureUnzipped(String zipPath, String dirPath) {
        File dir = new File(dirPath);
        if (dir.isDirectory()) {
            return true;
        }
        File tmp = new File(dirPath + ".tmp");
        try (ZipFile zipFile = new ZipFile(zipPath)) {
            // The trailing separator keeps out a sibling whose name merely starts with the same
            // text, such as the folder name plus a suffix, so it cannot pass the prefix test.
            String canonicalDir = tmp.getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(tmp, entry.getName());
                // Entries resolving outside the folder, such as "../x", are skipped.
                if (!out.getCanonicalPath().startsWith(canonicalDir)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (InputStream in = zipFile.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        os.write(buffer, 0, read);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure returns false and leaves the .tmp folder as it is, without creating the
            // real folder. The final renameTo also returns false when no .tmp folder exists, as
            // happens for a zip without entries.
            return false;
        }
        // Renamed only when complete, so a half-written folder never counts as installed.
        return tmp.renameTo(dir);
    }
}
