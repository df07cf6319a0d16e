/*
 * Progress dialog for downloading one frame: it shows the frame's preview and follows download
 * events as a DownloadListener, acting only on events whose URL equals the frame's download path.
 * Start resets the bar and progress moves it. A zero result marks success and schedules a close 4
 * seconds later, while any other result closes the dialog right away. The close button dismisses
 * it at any point.
 */
package com.prisario.photoeditor.dialog;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.base.activity.BDialog;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.model.download.DownloadUrls;
import com.prisario.photoeditor.utils.GlideImageLoader;
import com.lb.library.DensityUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.StringUtils;

import com.prisario.photoeditor.model.download.DownloadListener;

import app.res.LayoutIds;
import app.res.StringRes;
import app.res.ViewIds;

public class DialogFrameDownload extends BDialog<BaseActivity> implements View.OnClickListener, DownloadListener {
    private static final String KEY_FRAME = "KEY_FRAME";


    private FrameBean.Frame frame;
    private ProgressBar mProgressBar;

    private TextView tvDownloadText;

    public static DialogFrameDownload create(FrameBean.Frame frame) {
        Bundle bundle = new Bundle();
        // The frame is stored as a Parcelable argument and read back in onCreateView, so it is
        // there before the view is built.
        bundle.putParcelable(KEY_FRAME, frame);
        DialogFrameDownload fragment = new DialogFrameDownload();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected Drawable createBackgroundDrawable() {
        return DrawableUtils.createRoundRect(DensityUtils.dp2px(mActivity, 14f), Color.WHITE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            frame = getArguments().getParcelable(KEY_FRAME);
        }
        View view = LayoutInflater.from(getContext()).inflate(LayoutIds.dialogDownload, null);
        view.findViewById(ViewIds.downloadClose).setOnClickListener(this);
        ImageView ivCover = view.findViewById(ViewIds.downloadCover);
        // The preview URL is the resource base URL followed by the frame's preview path, drawn
        // with a radius argument of 8.
        GlideImageLoader.loadUrlWithRadius(mActivity, DownloadUrls.resourceBaseUrl + frame.getPreview(), ivCover, 8);
        tvDownloadText = view.findViewById(ViewIds.downloadText);
        mProgressBar = view.findViewById(ViewIds.downloadProgress);
        return view;
    }

    @Override
    protected void resetWindowLayoutParams(WindowManager.LayoutParams layoutParams) {
        super.resetWindowLayoutParams(layoutParams);
        layoutParams.y = -DensityUtils.dp2px(mActivity, 32f);
    }

    private final Runnable mAutoDismissTask = new Runnable() {
        // Closes with state loss allowed, since it fires after a delay and may run after the
        // activity has saved its state.
        @Override
        public void run() {
            dismissAllowingStateLoss();
        }
    };

    @Override
    public void onDestroyView() {
        // Cancels a queued auto-close before the view is torn down.
        mProgressBar.removeCallbacks(mAutoDismissTask);
        super.onDestroyView();
    }


    @Override
    public void onClick(View view) {
        dismissAllowingStateLoss();
    }


    @Override
    public void onDownloadStart(String url) {
        // Other downloads may report through this listener; matching on the URL keeps them from
        // moving this bar.
        if (frame != null && StringUtils.equals(url, frame.getDownloadPath())) {
            tvDownloadText.setText(StringRes.downloading);
            mProgressBar.setProgress(0);
        }
    }

    @Override
    public void onDownloadProgress(String url, long progress, long total) {
        if (frame != null && StringUtils.equals(url, frame.getDownloadPath())) {
            // The bar value is the fraction done times the bar's max, for example 3 of 4 with a
            // max of 100 gives 75.
            mProgressBar.setProgress((int) (1F * progress / total * mProgressBar.getMax()));
        }
    }

    @Override
    public void onDownloadEnd(String url, int ret) {
        if (frame != null && StringUtils.equals(url, frame.getDownloadPath())) {
            if (ret == 0) {
                tvDownloadText.setText(StringRes.downloadSuccess);
                mProgressBar.setProgress(100);
                // Removing first keeps only one close queued if the end event repeats, and the
                // 4000 ms delay starts over.
                mProgressBar.removeCallbacks(mAutoDismissTask);
                mProgressBar.postDelayed(mAutoDismissTask, 4000);
            } else {
                dismissAllowingStateLoss();
            }
        }
    }

}
