/*
 * Downloads every file of one resource group into its local folder while a progress dialog is
 * shown. The constructor pairs each file's full URL with its target path by index. show() opens
 * the dialog and starts one download per file, with this object as listener. Each end callback is
 * moved to the UI thread, where it either advances a counter or, on the first failure, closes the
 * dialog and reports the error. Every close of the dialog calls onOpenGroup, and onDownloadSuccess
 * comes only before a close that follows a full success.
 */
package com.prisario.photoeditor.ui.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ProgressBar;

import com.prisario.photoeditor.entity.DownloadBean;
import com.prisario.photoeditor.model.download.DownloadHelper;
import com.prisario.photoeditor.model.download.DownloadListener;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadUrls;
import com.prisario.photoeditor.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;

/**
 * Downloads one resource group (type 0: a background group, 1: a sticker group) of the resource
 * list, file by file into its local folder, with a progress dialog. When every file is there the
 * listener is told so; whenever the dialog closes it is told to open the group.
 */
public class SingleDownloadDialog implements DownloadListener {

    /**
     * Callbacks for the caller; both run on the UI thread, and on success onDownloadSuccess always
     * comes before onOpenGroup.
     */
    public interface DownloadDialogListener {
        void onDownloadSuccess();

        /** The dialog was closed (after the download, or cancelled). */
        void onOpenGroup();
    }

    private final Activity activity;
    /**
     * Full URLs in the group's data order; entry i belongs with paths.get(i).
     */
    private final List<String> urls = new ArrayList<>();
    private final List<String> paths;
    private final DownloadDialogListener listener;
    private final ProgressBar progressBar;
    private AlertDialog dialog;
    /**
     * Count of files that ended with result 0; it is only changed on the UI thread.
     */
    private int finished;
    /**
     * Set by the first failure, so later failures neither dismiss again nor show a second error.
     */
    private boolean failed;

    public SingleDownloadDialog(Activity activity, int type, DownloadBean downloadBean, int index, DownloadDialogListener listener) {
        this.activity = activity;
        this.listener = listener;
        DownloadBean.GroupBean group = (type == 0 ? downloadBean.getBackgrounds() : downloadBean.getStickers()).get(index);
        for (DownloadBean.GroupBean.DataListBean bean : group.getDataList()) {
            urls.add(DownloadUrls.resourceBaseUrl + bean.getUrl());
        }
        paths = FileUtils.buildDownloadPaths(group.getDataList(), group.getGroup_name(), type);
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        // One step per file: a group of 5 files fills the bar at 5. With an empty group no
        // download starts, and the dialog stays open until it is cancelled.
        progressBar.setMax(urls.size());
    }

    public void show() {
        // The cancel button has no handler of its own; it only closes the dialog, which goes
        // through the same dismiss listener as every other close.
        dialog = new AlertDialog.Builder(activity).setTitle(R.string.downloading).setView(progressBar)
                .setNegativeButton(R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        listener.onOpenGroup();
                    }
                }).show();
        for (int i = 0; i < urls.size(); i++) {
            // The dialog is shown before the downloads start, so dialog is already set when an end
            // callback reads it.
            DownloadHelper.downloadFileWithName(urls.get(i), paths.get(i), false, this);
        }
    }

    @Override
    public void onDownloadStart(String url) {
    }

    @Override
    public void onDownloadProgress(String url, long current, long total) {
    }

    @Override
    public void onDownloadEnd(String url, final int result) {
        // Download callbacks may arrive on other threads, so the bar, counter and flag are touched
        // only inside this runnable on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any result other than 0 counts as a failure.
                if (result != 0) {
                    if (!failed) {
                        failed = true;
                        dialog.dismiss();
                        DownloadManager.showDownloadError(activity);
                    }
                    return;
                }
                // Successes keep advancing the bar even after the dialog was cancelled.
                progressBar.setProgress(++finished);
                // Success needs every file done, no earlier failure and a dialog still open, so a
                // group cancelled part-way is never reported as downloaded.
                if (finished == urls.size() && !failed && dialog.isShowing()) {
                    // Called before dismiss so the caller hears of the success before onOpenGroup.
                    listener.onDownloadSuccess();
                    dialog.dismiss();
                }
            }
        });
    }
}
