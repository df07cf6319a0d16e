/*
 * Both public check paths go through checkUpdate(activity, listener), which reads the update file
 * and the installed version code on one background thread. It then posts an UpdateCheckResult back
 * through the activity. The start-up path stays silent unless there is a new version, while the
 * settings path also shows a toast when there is none. The reminder switch lives in a lazily
 * created PreferenceStore and affects only the start-up path.
 */
package com.prisario.update;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.lb.library.MarketUtil;
import com.lb.library.ToastUtils;
import com.prisario.photoeditor.model.download.DownloadUrls;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import photo.selfie.beauty.candy.camera.R;
import preference.PreferenceStore;

/**
 * The camera's update reminder: reads the published version code from the update file and, when
 * it is above the installed one, offers to open the app's store page.
 */
public class UpdateManager {
    private static final String UPDATE_URL = "https://updates.example/cameraselfie/app_update.xml";
    private static UpdateManager instance;
    /**
     * One worker thread, so overlapping checks run one after another.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private PreferenceStore store;

    /** Receives a check's result on the main thread. */
    public interface UpdateListener {
        void onResult(UpdateCheckResult result);
    }

    public static synchronized UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    private PreferenceStore store() {
        if (store == null) {
            store = new PreferenceStore("update_manager");
        }
        return store;
    }

    public boolean isHideUpdateReminder() {
        return store().getBoolean("hide_reminder", false);
    }

    public void setHideUpdateReminder(boolean hide) {
        store().putBoolean("hide_reminder", hide);
    }

    /** Checks in the background and reports to the listener on the activity's thread. */
    public void checkUpdate(final Activity activity, final UpdateListener listener) {
        // The worker only needs the package manager, so it gets the application context; the
        // activity is kept just to post the result back.
        final Context context = activity.getApplicationContext();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A file code of 42 against an installed 40 gives true. A failed read (-1) or an
                // unknown package (Integer.MAX_VALUE) always gives false.
                final UpdateCheckResult result = new UpdateCheckResult(readVersionCode() > installedVersionCode(context));
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(result);
                    }
                });
            }
        });
    }

    /** The reminder at a screen's first start: shown when a newer version exists and reminders are wanted. */
    public void checkUpdate(final Activity activity, Bundle savedInstanceState) {
        // A non-null bundle means the screen is being recreated, so the reminder comes only at
        // first creation. A hidden reminder skips the network read entirely.
        if (savedInstanceState != null || isHideUpdateReminder()) {
            return;
        }
        checkUpdate(activity, new UpdateListener() {
            @Override
            public void onResult(UpdateCheckResult result) {
                // The result may arrive after the screen began closing, so the dialog is skipped
                // when the activity is finishing.
                if (result.hasNewVersion() && !activity.isFinishing()) {
                    showUpdateDialog(activity);
                }
            }
        });
    }

    /** The settings' "new version" item: offers the update, or says there is none. */
    public void checkForUpdate(final Activity activity) {
        checkUpdate(activity, new UpdateListener() {
            @Override
            public void onResult(UpdateCheckResult result) {
                if (activity.isFinishing()) return;
                if (result.hasNewVersion()) {
                    showUpdateDialog(activity);
                } else {
                    ToastUtils.show(activity, R.string.update_latest_version);
                }
            }
        });
    }

    private void showUpdateDialog(final Activity activity) {
        // The later button has no listener and only closes the dialog. The update button hands
        // MarketUtil the link it builds from this app's package name.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.update_new_version_title)
                .setMessage(R.string.update_new_version_msg)
                .setNegativeButton(R.string.update_later, null)
                .setPositiveButton(R.string.update_now, (dialog, which) -> MarketUtil.open(activity, MarketUtil.buildLink(activity.getPackageName())))
                .show();
    }

    private static int installedVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return Integer.MAX_VALUE;
        }
    }

    /** The version code in the update file, or -1 when it cannot be read. */
    private static int readVersionCode() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(DownloadUrls.resolve(UPDATE_URL)).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // The \A delimiter makes the whole body one token; an empty body gives an empty string
            // and so -1.
            Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
            String content = scanner.hasNext() ? scanner.next() : "";
            scanner.close();
            connection.disconnect();
            // The first versionCode element holding only digits counts, so <versionCode> 42
            // </versionCode> gives 42. Digits too large for an int throw NumberFormatException,
            // which is caught below.
            Matcher matcher = Pattern.compile("<versionCode>\\s*(\\d+)\\s*</versionCode>").matcher(content);
            return matcher.find() ? Integer.parseInt(matcher.group(1)) : -1;
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }
}
