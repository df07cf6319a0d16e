/*
 * Checks each resource download path of DownloadHelper, DownloadManager and ResourceVersionChecker
 * against a local ResourceServer that serves files from src/test/resources/server. The server
 * starts once for the class and stops after it; the version check test stops it and starts it
 * again midway. Downloads report through DownloadListener callbacks on the main thread, so
 * Recorder polls while idling the main looper. An end result of 0 means success here, and the
 * state checks expect 3 after a complete download and 0 when nothing was kept.
 */
package com.prisario.photoeditor.model.download;

import android.app.Application;
import android.os.Looper;

import com.google.gson.Gson;
import com.prisario.photoeditor.entity.DownloadBean;
import com.prisario.photoeditor.utils.CameraPrefs;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import photo.selfie.beauty.candy.camera.R;
import resourceserver.ResourceServer;
import resourceserver.Served;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Resource downloads against the stand-in server: one test per download path.
 * DownloadUrls fixes its urls when it loads, so this class asks for a sandbox of its own (its own
 * instrumentedPackages) where DownloadUrls loads only after resource.server is set here. Tests run
 * in name order: the version check test stops the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "resourceserver")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DownloadHelperTest {

    /**
     * Relative to the working directory; served() reads the expected bytes from the same tree, so
     * downloads are compared against exactly what the server sends.
     */
    private static final File ROOT = new File("src/test/resources/server");
    /**
     * Shared by all tests; versionCheckKeepsSkipsOrFails stops and restarts it, which is why name
     * order puts that test last.
     */
    private static ResourceServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Served.start(ROOT);
    }

    @AfterClass
    public static void stopServer() {
        Served.stop(server);
    }

    @Before
    public void setUp() {
        // CameraPrefs is initialized again with each test's application so its reads and writes
        // land in the current sandbox.
        CameraPrefs.getInstance().init(RuntimeEnvironment.getApplication());
    }

    /** Filters LUT: saved under its url's hash; a stopped server fails it and saves nothing. */
    @Test
    public void filterLutDownloadsToItsHashNameOrFails() throws Exception {
        String url = DownloadUrls.filterUrls[0];
        // Removes any copy under the url's hash name so the test starts with no saved file.
        new File(DownloadHelper.getFilePath(url)).delete();
        Recorder recorder = new Recorder();
        DownloadHelper.downloadFile(url, recorder);
        assertEquals(0, recorder.await());
        assertArrayEquals(served("content.example/filters/lut_adore"), Files.readAllBytes(new File(DownloadHelper.getFilePath(url)).toPath()));
        assertEquals(3, DownloadHelper.checkFileStateDefault(url));

        // A second server is started only to learn a base url and then stopped, so the url points
        // where nothing listens; that download ends with 1 and leaves state 0.
        ResourceServer stopped = new ResourceServer(ROOT);
        stopped.start();
        String dead = stopped.getBaseUrl() + "content.example/filters/lut_adore";
        stopped.stop();
        recorder = new Recorder();
        DownloadHelper.downloadFile(dead, recorder);
        assertEquals(1, recorder.await());
        assertEquals(0, DownloadHelper.checkFileStateDefault(dead));
    }

    /** Font (old text screen, NEW pagers): a file the server lacks ends as failed (2, the result these callers show an error for), and nothing is kept. */
    @Test
    public void fontMissingOnServerEndsAsFailed() throws Exception {
        Recorder recorder = new Recorder();
        DownloadManager.download(DownloadUrls.font1Url, recorder);
        assertEquals(2, recorder.await());
        assertEquals(0, DownloadManager.getState(DownloadUrls.font1Url));
    }

    /** Frame (borders, frames): a resumable download goes on from its partial file. */
    @Test
    public void frameDownloadResumesFromItsPartialFile() throws Exception {
        String url = DownloadUrls.resourceBaseUrl + "sticker/s1.png";
        // The local file is named by the url's String.hashCode under frameDir, the same path
        // checkFileState is given below.
        String local = DownloadUrls.frameDir + url.hashCode();
        byte[] whole = served("assets.example/sticker/s1.png");
        new File(local).delete();
        new File(local).getParentFile().mkdirs();
        // A .tmp file of 100 zero bytes is the partial download the resumable request continues
        // from.
        FileOutputStream partial = new FileOutputStream(local + ".tmp");
        partial.write(new byte[100]);
        partial.close();
        Recorder recorder = new Recorder();
        DownloadHelper.downloadFileWithName(url, local, true, recorder);
        assertEquals(0, recorder.await());
        byte[] expected = new byte[whole.length];
        // Expected bytes keep the first 100 as zeros from the partial file and take the rest from
        // the server from offset 100; a 1000-byte file would give zeros at 0 to 99 and served
        // bytes at 100 to 999, showing only the remainder was fetched.
        System.arraycopy(whole, 100, expected, 100, whole.length - 100);
        assertArrayEquals(expected, Files.readAllBytes(new File(local).toPath()));
        // Progress reaches whole/whole, so the total counts the partial part as well.
        assertEquals(Arrays.asList("start", whole.length + "/" + whole.length, "end 0"), recorder.events);
        assertEquals(3, DownloadHelper.checkFileState(url, local));
    }

    /** The version check stores the list, and a background group downloads into its folder. */
    @Test
    public void groupFromStoredListDownloadsIntoItsFolder() throws Exception {
        CameraPrefs prefs = CameraPrefs.getInstance();
        // An empty stored version makes the check fetch the list and store it.
        prefs.setDataVersionCode("");
        assertEquals("succeed", check(true));
        // The stored JSON is exactly the text of the served list file.
        assertEquals(new String(served("assets.example/list_4.json"), "UTF-8"), prefs.getDataJson());
        assertEquals("1", prefs.getDataVersionCode());

        DownloadBean.GroupBean group = new Gson().fromJson(prefs.getDataJson(), DownloadBean.class).getBackgrounds().get(0);
        // A group's files land in Background/ plus the group name under downloadDir, each named by
        // its url's hashCode.
        String savePath = DownloadHelper.downloadDir + "/Background/" + group.getGroup_name();
        List<String> urls = new ArrayList<>();
        for (DownloadBean.GroupBean.DataListBean bean : group.getDataList()) {
            urls.add(DownloadUrls.resourceBaseUrl + bean.getUrl());
        }
        // 0 before downloading: none of the group's files exist yet.
        assertEquals(0, DownloadHelper.checkBatchState(group.getGroup_name(), savePath, urls));
        Recorder recorder = new Recorder();
        // TotalSize is held as a string; trim allows spaces around the number before parsing.
        long total = Long.parseLong(group.getTotalSize().trim());
        DownloadHelper.downloadFiles(group.getGroup_name(), urls, total, savePath, recorder);
        assertEquals(0, recorder.await());
        // Progress ends at the total passed in, so it reads total/total.
        assertEquals(Arrays.asList("start", total + "/" + total, "end 0"), recorder.events);
        for (int i = 0; i < urls.size(); i++) {
            assertArrayEquals(served("assets.example/" + group.getDataList().get(i).getUrl()),
                    Files.readAllBytes(new File(savePath + "/" + urls.get(i).hashCode()).toPath()));
        }
        assertEquals(3, DownloadHelper.checkBatchState(group.getGroup_name(), savePath, urls));
    }

    /** The version check's rules: same code keeps the list, a recent check of this path skips, a stopped server fails. */
    @Test
    public void versionCheckKeepsSkipsOrFails() throws Exception {
        CameraPrefs prefs = CameraPrefs.getInstance();
        // Stored code 1 matches the version the earlier test stored from the server, so the list
        // is kept and "kept" survives.
        prefs.setDataVersionCode("1");
        prefs.setDataJson("kept");
        assertEquals("succeed", check(true));
        assertEquals("kept", prefs.getDataJson());

        server.stop();
        // With the server stopped, a fresh request time and the same version path, the check
        // succeeds without reaching the server.
        prefs.updateLastRequestTime();
        prefs.setVersionPath(DownloadUrls.versionJsonUrl);
        assertEquals("succeed", check(true));
        // A different path is not covered by the recent check, so the request goes out and fails
        // with the sync-failed message id.
        prefs.setVersionPath("https://assets.example/version_3.json");
        assertEquals("failed " + R.string.resource_synchronization_failed, check(true));
        // With notifyError false no callback arrives within the one second waited, so check
        // returns null.
        assertNull(check(false));
        // Started again so stopServer finds it running after this test.
        server.start();
    }

    /** Runs the check as MoreActivity does and returns what its callback heard, null for nothing in a second. */
    private static String check(boolean notifyError) throws Exception {
        // A one-slot array lets the anonymous callback hand its result back to this method.
        final String[] heard = new String[1];
        final CountDownLatch latch = new CountDownLatch(1);
        ResourceVersionChecker.checkInBackground(RuntimeEnvironment.getApplication(), new ResourceVersionChecker.ResourceCheckCallback() {
            @Override
            public void onFailed(int message) {
                heard[0] = "failed " + message;
                latch.countDown();
            }

            @Override
            public void onSucceed() {
                heard[0] = "succeed";
                latch.countDown();
            }
        }, notifyError);
        // Waits 20 s when a callback is expected and 1 s when silence is; on timeout heard[0]
        // stays null.
        latch.await(notifyError ? 20 : 1, TimeUnit.SECONDS);
        return heard[0];
    }

    private static byte[] served(String path) throws Exception {
        return Files.readAllBytes(new File(ROOT, path).toPath());
    }

    /** Records start, the last progress and the end, as delivered on the main thread. */
    private static class Recorder implements DownloadListener {
        final List<String> events = new ArrayList<>();
        /**
         * Only the latest progress is kept and recorded at the end, so the event list does not
         * depend on how many progress calls arrive.
         */
        private String progress;
        private Integer result;

        @Override
        public void onDownloadStart(String url) {
            events.add("start");
        }

        @Override
        public void onDownloadProgress(String url, long current, long total) {
            progress = current + "/" + total;
        }

        @Override
        public void onDownloadEnd(String url, int result) {
            if (progress != null) {
                events.add(progress);
            }
            events.add("end " + result);
            this.result = result;
        }

        /**
         * Polls up to 400 times at 25 ms, about 10 s, idling the main looper each time so posted
         * callbacks run; if no end arrives, unboxing the null result throws NullPointerException.
         */
        int await() throws InterruptedException {
            for (int i = 0; i < 400 && result == null; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return result;
        }
    }
}
