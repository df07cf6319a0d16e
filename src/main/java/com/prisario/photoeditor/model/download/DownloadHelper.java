/*
 * Static entry point for downloads: it builds BatchDownloadTask objects for a single url, for a
 * url with a fixed target path, or for a named batch, and submits them to DownloadManager on the
 * download executor. Each download style pairs with a state check that uses the same kind of
 * NameGenerator, so a check looks at the files the matching download wrote. It also holds the
 * shared download folder and update url, and can show a dialog that leads to the app's store page.
 */
package com.prisario.photoeditor.model.download;

import com.prisario.photoeditor.utils.AppUtils;
import android.app.Activity;
import android.content.DialogInterface;

import lib.base.download.BatchDownloadTask;
import lib.base.download.NameGenerator;

import com.prisario.photoeditor.utils.PhotoUtils;
import com.prisario.photoeditor.utils.StoragePaths;
import com.lb.library.MarketUtil;
import com.lb.library.dialog.CommenBaseDialog;
import com.lb.library.dialog.CommenMaterialDialog;
import com.prisario.photoeditor.utils.BackgroundExecutor;

import java.util.List;

import photo.selfie.beauty.candy.camera.R;

public class DownloadHelper {
    /**
     * Root folder for downloads; DefaultHashNameGenerator and the folder constants of DownloadUrls
     * build on it.
     */
    public static String downloadDir = StoragePaths.getAppStoragePath("Download");
    private static NameGenerator sharedNameGenerator;
    /**
     * Passed to every task's update check; setUpdateUrl affects only tasks created afterwards.
     */
    private static String updateUrl = "https://updates.example/photoeditor/app_update.xml";

    /**
     * parentDir must match the parent given to downloadFiles, since both name files as parent +
     * "/" + url hashCode.
     */
    public static int checkBatchState(String batchName, String parentDir, List<String> urls) {
        return DownloadManager.getBatchState(batchName, urls, new PrefixedHashNameGenerator(parentDir));
    }

    /**
     * Pairs with downloadFileWithName: filePath must equal the fileName used there.
     */
    public static int checkFileState(String url, String filePath) {
        return DownloadManager.getState(url, new FixedNameGenerator(filePath));
    }

    /**
     * Pairs with downloadFile, since both use the shared default generator.
     */
    public static int checkFileStateDefault(String url) {
        return DownloadManager.getState(url, getNameGenerator());
    }

    public static void downloadFile(String url, DownloadListener listener) {
        BatchDownloadTask obj = new BatchDownloadTask();
        obj.setUrl(url);
        obj.setNameGenerator(getNameGenerator());
        obj.setListener(listener);
        obj.setUpdateCheck(330, updateUrl);
        obj.setExecutor(BackgroundExecutor.getDownloadExecutor());
        DownloadManager.submit(obj);
    }

    public static void downloadFileWithName(String url, String fileName, boolean resumable, DownloadListener listener) {
        BatchDownloadTask obj = new BatchDownloadTask();
        obj.setUrl(url);
        // Only this variant sets resumable; the other two leave the task's own default.
        obj.setResumable(resumable);
        obj.setNameGenerator(new FixedNameGenerator(fileName));
        obj.setListener(listener);
        obj.setUpdateCheck(330, updateUrl);
        obj.setExecutor(BackgroundExecutor.getDownloadExecutor());
        DownloadManager.submit(obj);
    }

    public static void downloadFiles(String batchName, List<String> urls, long total, String parent, DownloadListener listener) {
        BatchDownloadTask obj = new BatchDownloadTask();
        obj.setName(batchName);
        obj.setUrls(urls);
        obj.setNameGenerator(new PrefixedHashNameGenerator(parent));
        obj.setTotalSize(total);
        obj.setListener(listener);
        obj.setUpdateCheck(330, updateUrl);
        obj.setExecutor(BackgroundExecutor.getDownloadExecutor());
        DownloadManager.submit(obj);
    }

    /**
     * Returns the path downloadFile writes for this url, without checking that the file exists.
     */
    public static String getFilePath(String url) {
        return getNameGenerator().generateName(url);
    }

    /**
     * Created on the first call and then reused by every default-named download and lookup.
     */
    public static NameGenerator getNameGenerator() {
        if (sharedNameGenerator == null) {
            sharedNameGenerator = new DefaultHashNameGenerator();
        }
        return sharedNameGenerator;
    }

    public static void setUpdateUrl(String url) {
        updateUrl = url;
    }

    public static void showUpdateDialog(final Activity activity) {
        CommenMaterialDialog.DialogParams dialogBuilder = AppUtils.createDialogBuilder(activity);
        dialogBuilder.tag = "UpdateVersion";
        dialogBuilder.title = activity.getString(R.string.update_for_resource);
        dialogBuilder.message = activity.getString(R.string.update_for_resource_msg);
        dialogBuilder.positiveButtonText = activity.getString(R.string.update_now);
        dialogBuilder.negativeButtonText = activity.getString(R.string.cancel);
        // Confirming closes all open dialogs and opens the store listing for this app's own
        // package; the cancel button has no listener.
        dialogBuilder.positiveButtonListener = new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CommenBaseDialog.dismissAll();
                MarketUtil.open(activity, MarketUtil.buildLink(activity.getPackageName()));
            }
        };
        CommenMaterialDialog.showCommenDialog(activity, dialogBuilder);
    }

    /**
     * Cancellation is keyed by url and listener, which are passed to DownloadManager unchanged.
     */
    public static void cancelDownload(String url, DownloadListener listener) {
        DownloadManager.cancel(url, listener);
    }
}
