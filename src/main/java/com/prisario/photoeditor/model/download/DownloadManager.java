/*
 * Keeps at most one running Job per key, the task name, in sJobs, and the listeners per key in
 * sListeners; both maps are shared across threads and touched only under their own lock. submit
 * registers the task's listener and starts a Job on the task's executor or on a pool of three
 * threads, unless a job for the key already runs. A Job saves each url through a ".tmp" file and
 * then renames it, posting start, progress and end to the main thread, where listeners are looked
 * up at delivery. getState and getBatchState answer from a running job first, and otherwise from
 * whether the files exist.
 */
package com.prisario.photoeditor.model.download;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import lib.base.download.BatchDownloadTask;
import lib.base.download.NameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import photo.selfie.beauty.candy.camera.R;

/**
 * Runs resource downloads over HTTP and tells the listeners registered for a url (or batch name)
 * how they go. States: 0 not downloaded, 1 waiting, 2 downloading, 3 downloaded.
 */
public class DownloadManager {
    /**
     * Listeners stay registered after a download ends, and only cancel and release remove them, so
     * a listener added for a key also hears later downloads of that key.
     */
    private static final Map<String, List<DownloadListener>> sListeners = new HashMap<>();
    /**
     * A job sits here from submit until its run ends; that makes states 1 and 2 visible and keeps
     * a second submit of the same key from starting another job.
     */
    private static final Map<String, Job> sJobs = new HashMap<>();
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    /**
     * At most three downloads run at once here; the rest wait in the pool's queue, keeping state
     * 1.
     */
    private static final Executor sExecutor = Executors.newFixedThreadPool(3);
    /**
     * Set by checkUpdate and copied into each task that download(...) builds.
     */
    private static int sVersionCode;
    private static String sUpdateUrl;

    private static class Job implements Runnable {
        final BatchDownloadTask task;
        /**
         * The result of a failure that needs no update: 2 for a download(...), whose callers read 2
         * as "failed"; 1 for a submitted task, whose callers keep 2 for "update needed".
         */
        final int failed;
        /**
         * 1 from submit until a thread starts the job. 3 is never set here: the finished job
         * leaves sJobs, and getState then checks the files.
         */
        volatile int state = 1;
        /**
         * Set by cancel on another thread; fetch checks it after each read, and run reads it to
         * report result 1.
         */
        volatile boolean cancelled;

        Job(BatchDownloadTask task, int failed) {
            this.task = task;
            this.failed = failed;
        }

        @Override
        public void run() {
            String key = task.getName();
            state = 2;
            postStart(key);
            int result = 0;
            long done = 0;
            long total = task.getTotalSize();
            try {
                // Files that already exist are skipped, so a batch that failed part way fetches
                // only what is missing on the next submit.
                for (String url : task.getUrls()) {
                    File file = new File(task.getNameGenerator().generateName(url));
                    if (file.exists()) {
                        continue;
                    }
                    // done carries across the urls, so progress counts the bytes of the whole
                    // batch.
                    done = fetch(url, file, done, total);
                }
            } catch (IOException e) {
                // A cancel always ends as 1. Otherwise the update file decides: a newer version
                // there gives 2, and anything else gives the job's failed value. The check makes
                // its own network request here on the download thread.
                result = cancelled ? 1 : updateRequired(task.getVersionCode(), task.getUpdateUrl()) ? 2 : failed;
            }
            // The job is removed before the end is posted, so a listener that calls getState in
            // onDownloadEnd already sees the file state, 3 or 0, not 2.
            synchronized (sJobs) {
                sJobs.remove(key);
            }
            postEnd(key, result);
        }

        /**
         * Saves url to file through a ".tmp" file; a resumable task goes on from a partial file.
         * Returns the byte count of the task so far.
         */
        private long fetch(String url, File file, long done, long total) throws IOException {
            File tmp = new File(file.getPath() + ".tmp");
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            // Only a resumable task continues a partial ".tmp"; otherwise the file is written
            // again from the start.
            long offset = task.isResumable() && tmp.exists() ? tmp.length() : 0;
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (offset > 0) {
                // Asks for the bytes after those already saved, e.g. "bytes=400-" for a 400-byte
                // partial file.
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            try {
                int code = connection.getResponseCode();
                // Any other status fails the whole job through the IOException caught in run.
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IOException("HTTP " + code + " for " + url);
                }
                // A 206 means the server honoured the range, so the bytes are appended; a 200
                // sends the whole file, and the ".tmp" is overwritten from its start.
                boolean append = code == HttpURLConnection.HTTP_PARTIAL;
                long length = connection.getContentLength();
                // With no total from the task and a single url, the total comes from the response:
                // a 206 of 600 bytes on top of a 400-byte partial file gives total 1000, with done
                // starting at 400. getContentLength is -1 when the size is unknown, and total then
                // stays as given.
                if (total <= 0 && task.getUrls().size() == 1 && length > 0) {
                    total = length + (append ? offset : 0);
                }
                if (append) {
                    done += offset;
                }
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(tmp, append);
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        // Checked once per 8 KB chunk, so a cancel takes effect at the next read;
                        // the partial ".tmp" stays for a resumable retry.
                        if (cancelled) {
                            throw new IOException("cancelled");
                        }
                        out.write(buffer, 0, read);
                        done += read;
                        // Posts one main-thread message per chunk read.
                        postProgress(task.getName(), done, total);
                    }
                } finally {
                    out.close();
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
            // The target name appears only once the whole file is written, so an existing file
            // means a finished download, which getState and the skip in run rely on.
            if (!tmp.renameTo(file)) {
                throw new IOException("cannot save " + file);
            }
            return done;
        }
    }

    /**
     * Reads the version code from the update file; true when it is above the given code.
     */
    private static boolean updateRequired(int versionCode, String updateUrl) {
        // With no update url there is no check, and the failure keeps the job's failed value.
        if (updateUrl == null) {
            return false;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(DownloadUrls.resolve(updateUrl)).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // The \A delimiter makes next() return the whole body as one token; an empty body
            // gives "".
            Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
            String content = scanner.hasNext() ? scanner.next() : "";
            scanner.close();
            connection.disconnect();
            Matcher matcher = Pattern.compile("<versionCode>\\s*(\\d+)\\s*</versionCode>").matcher(content);
            // Only the first versionCode element counts: "<versionCode> 57 </versionCode>" against
            // code 56 gives true. A number too large for int throws, and like any read error it
            // counts as no update.
            return matcher.find() && Integer.parseInt(matcher.group(1)) > versionCode;
        } catch (IOException | NumberFormatException e) {
            return false;
        }
    }

    public static void submit(BatchDownloadTask task) {
        // Submitted tasks fail with 1, keeping 2 for "update needed".
        submit(task, 1);
    }

    private static void submit(BatchDownloadTask task, int failed) {
        String key = task.getName();
        // The listener is added even when a job for the key already runs, so a second caller joins
        // that job's events instead of starting another.
        addListener(key, task.getListener());
        Job job;
        // The check and the put share one lock, so two threads submitting the same key start only
        // one job.
        synchronized (sJobs) {
            if (sJobs.containsKey(key)) {
                return;
            }
            job = new Job(task, failed);
            sJobs.put(key, job);
        }
        // Started outside the lock; a task may bring its own executor instead of the shared pool.
        Executor executor = task.getExecutor() != null ? task.getExecutor() : sExecutor;
        executor.execute(job);
    }

    /**
     * Downloads url to the default path (see getFilePath).
     */
    public static void download(String url, DownloadListener listener) {
        BatchDownloadTask task = new BatchDownloadTask();
        task.setUrl(url);
        task.setNameGenerator(DownloadHelper.getNameGenerator());
        task.setListener(listener);
        task.setUpdateCheck(sVersionCode, sUpdateUrl);
        // download(...) jobs fail with 2, as Job.failed describes.
        submit(task, 2);
    }

    public static void download(String url, final String savePath, boolean resumable, DownloadListener listener) {
        BatchDownloadTask task = new BatchDownloadTask();
        task.setUrl(url);
        task.setResumable(resumable);
        task.setNameGenerator(new FixedNameGenerator(savePath));
        task.setListener(listener);
        task.setUpdateCheck(sVersionCode, sUpdateUrl);
        submit(task, 2);
    }

    /**
     * The update check given to downloads started here without one of their own.
     */
    public static void checkUpdate(int versionCode, String updateUrl) {
        // Only tasks built after this call use the new values.
        sVersionCode = versionCode;
        sUpdateUrl = updateUrl;
    }

    public static int getState(String url) {
        return getState(url, DownloadHelper.getNameGenerator());
    }

    public static int getState(String url, String savePath) {
        return getState(url, new FixedNameGenerator(savePath));
    }

    public static int getState(String url, NameGenerator nameGenerator) {
        // A job under this key, waiting (1) or running (2), wins over the file check.
        Job job = getJob(url);
        if (job != null) {
            return job.state;
        }
        // 3 when a file exists at the generator's path, else 0.
        return new File(nameGenerator.generateName(url)).exists() ? 3 : 0;
    }

    public static int getBatchState(String batchName, List<String> urls, NameGenerator nameGenerator) {
        Job job = getJob(batchName);
        if (job != null) {
            return job.state;
        }
        // An empty url list gives 3.
        for (String url : urls) {
            if (!new File(nameGenerator.generateName(url)).exists()) {
                return 0;
            }
        }
        return 3;
    }

    private static Job getJob(String key) {
        synchronized (sJobs) {
            return sJobs.get(key);
        }
    }

    public static String getFilePath(String url) {
        return DownloadHelper.getFilePath(url);
    }

    public static Uri getUri(String url) {
        return Uri.fromFile(new File(DownloadHelper.getFilePath(url)));
    }

    /**
     * The name a group download (PrefixedHashNameGenerator) saves url under in its folder: url.hashCode().
     */
    public static String getFileNameFromUrl(String url) {
        // String.hashCode can be negative, so the name may start with "-".
        return String.valueOf(url.hashCode());
    }

    public static void addListener(String key, DownloadListener listener) {
        if (key == null || listener == null) {
            return;
        }
        synchronized (sListeners) {
            List<DownloadListener> list = sListeners.get(key);
            if (list == null) {
                list = new ArrayList<>();
                sListeners.put(key, list);
            }
            // The same listener, by equals, is kept once per key, so repeated addListener calls do
            // not double its callbacks.
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    /**
     * Removes the listener; a running download of url stops and ends as failed.
     */
    public static void cancel(String url, DownloadListener listener) {
        synchronized (sListeners) {
            List<DownloadListener> list = sListeners.get(url);
            if (list != null) {
                list.remove(listener);
            }
        }
        Job job = getJob(url);
        if (job != null) {
            // This stops the job for every listener, not only the one removed: those still
            // registered get onDownloadEnd with 1, while the removed one hears nothing more. A
            // cancel that arrives after the last chunk was read no longer stops the job.
            job.cancelled = true;
        }
    }

    /**
     * Drops every listener; downloads go on without them.
     */
    public static void release() {
        synchronized (sListeners) {
            // Running jobs keep posting, but with no listeners left their messages reach no one.
            sListeners.clear();
        }
    }

    public static void showDownloadError(Activity activity) {
        Toast.makeText(activity, R.string.download_failed, Toast.LENGTH_SHORT).show();
    }

    private static List<DownloadListener> listenersOf(String key) {
        synchronized (sListeners) {
            List<DownloadListener> list = sListeners.get(key);
            // A copy is taken under the lock, so callbacks run without the lock and may add or
            // remove listeners while the loop goes on.
            return list == null ? new ArrayList<DownloadListener>() : new ArrayList<>(list);
        }
    }

    private static void postStart(final String key) {
        // Listeners are looked up when the message runs on the main thread, not when it is posted,
        // so one added in between still hears it.
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listenersOf(key)) {
                    listener.onDownloadStart(key);
                }
            }
        });
    }

    private static void postProgress(final String key, final long current, final long total) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listenersOf(key)) {
                    listener.onDownloadProgress(key, current, total);
                }
            }
        });
    }

    private static void postEnd(final String key, final int result) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listenersOf(key)) {
                    listener.onDownloadEnd(key, result);
                }
            }
        });
    }
}
