/*
 * Progress dialog for one font download: it shows the font's cover and, as a DownloadListener,
 * updates its text and bar from download events. Events for any URL may arrive, and each handler
 * acts only when the URL equals the font's download path. On success it shows the done text and
 * closes itself after 4 seconds; on failure it closes at once, and the close button closes it at
 * any time.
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
import com.prisario.photoeditor.entity.FontEntity;
import com.prisario.photoeditor.model.download.DownloadUrls;
import com.prisario.photoeditor.utils.GlideImageLoader;
import com.lb.library.DensityUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.StringUtils;

import com.prisario.photoeditor.model.download.DownloadListener;

import app.res.LayoutIds;
import app.res.StringRes;
import app.res.ViewIds;

public class DialogFontDownload extends BDialog<BaseActivity> implements View.OnClickListener, DownloadListener {
    private static final String KEY_FONT = "KEY_FONT";


    private FontEntity fontEntity;
    private ProgressBar mProgressBar;

    private TextView tvDownloadText;

    public static DialogFontDownload create(FontEntity fontEntity) {
        Bundle bundle = new Bundle();
        // The font travels as a Parcelable argument and is read back in onCreateView.
        bundle.putParcelable(KEY_FONT, fontEntity);
        DialogFontDownload fragment = new DialogFontDownload();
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
            fontEntity = getArguments().getParcelable(KEY_FONT);
        }
        View view = LayoutInflater.from(getContext()).inflate(LayoutIds.dialogDownload, null);
        view.findViewById(ViewIds.downloadClose).setOnClickListener(this);
        ImageView ivCover = view.findViewById(ViewIds.downloadCover);
        // The cover URL is the resource base URL plus the font's thumb path, drawn with a radius
        // argument of 8.
        GlideImageLoader.loadUrlWithRadius(mActivity, DownloadUrls.resourceBaseUrl + fontEntity.getThumbPath(), ivCover, 8);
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
        // Posted on the progress bar's handler after a successful download.
        // dismissAllowingStateLoss lets it close even if the activity has already saved its state.
        @Override
        public void run() {
            dismissAllowingStateLoss();
        }
    };

    @Override
    public void onDestroyView() {
        // Drops a pending auto-dismiss so it cannot run after the view is gone.
        mProgressBar.removeCallbacks(mAutoDismissTask);
        super.onDestroyView();
    }


    @Override
    public void onClick(View view) {
        dismissAllowingStateLoss();
    }


    @Override
    public void onDownloadStart(String url) {
        if (fontEntity != null && StringUtils.equals(url, fontEntity.getDownloadPath())) {
            tvDownloadText.setText(StringRes.downloading);
            mProgressBar.setProgress(0);
        }
    }

    @Override
    public void onDownloadProgress(String url, long progress, long total) {
        if (fontEntity != null && StringUtils.equals(url, fontEntity.getDownloadPath())) {
            // Scales the amount done to the bar's max: 512 of 2048 with a max of 100 gives (int)
            // (0.25 × 100) = 25.
            mProgressBar.setProgress((int) (1F * progress / total * mProgressBar.getMax()));
        }
    }

    @Override
    public void onDownloadEnd(String url, int ret) {
        if (fontEntity != null && StringUtils.equals(url, fontEntity.getDownloadPath())) {
            if (ret == 0) {
                tvDownloadText.setText(StringRes.downloadSuccess);
                mProgressBar.setProgress(100);
                // Any pending auto-dismiss is removed first, so a repeated end event restarts the
                // 4000 ms delay instead of queueing a second close.
                mProgressBar.removeCallbacks(mAutoDismissTask);
                mProgressBar.postDelayed(mAutoDismissTask, 4000);
            } else {
                // A non-zero result counts as failure and closes the dialog at once.
                dismissAllowingStateLoss();
            }
        }
    }

}
