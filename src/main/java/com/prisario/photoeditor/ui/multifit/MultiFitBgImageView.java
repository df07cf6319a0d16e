/*
 * Lists the image files in mFilePaths and previews a tapped one as the multi-fit background. A tap
 * stores the path in MultiFitConfigure and starts a Glide bitmap load. The bitmap becomes the
 * image background, and the activity is refreshed, only when that load finishes. attach() shows
 * the panel in the BeautyModule, snapshots BgParams, arms needReset and marks the current image by
 * its path. onBackPressed restores the snapshot while needReset holds; apply clears it and marks
 * this panel's group in MultiFitBgView.
 */
package com.prisario.photoeditor.ui.multifit;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.adapter.BgImageAdapter;
import com.prisario.photoeditor.entity.BgParams;
import com.prisario.photoeditor.utils.GlideImageLoader;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;
import com.lb.library.DensityUtils;

import decoration.SpacingItemDecoration;
import menu.MenuPage;
import app.res.ViewIds;
import res.Layouts;

import java.util.List;

/**
 * Image background panel: choosing an item previews it on the view at once. Back restores the
 * background captured in attach() unless apply was pressed first.
 */
public class MultiFitBgImageView implements View.OnClickListener, MenuPage {
    /**
     * An index into mFilePaths, or -1 when none is chosen. The adapter reads it through
     * getSelectedPosition.
     */
    private int selectPosition = -1;
    private BgImageAdapter bgImageAdapter;
    private MultiFitActivity mActivity;
    private View mView;
    private MultiFitConfigure mMultiFitConfigure;
    private BgParams resetBgParams;
    private boolean needReset;
    /**
     * The same list is given to the adapter, so adapter positions and the indexOf result in attach
     * refer to the same entries.
     */
    private List<String> mFilePaths;
    /**
     * Position of this panel's group in the image tab. It is only passed to selectImageBgAt on
     * apply.
     */
    private int openIndex;
    private MultiFitBgView bgView;

    public MultiFitBgImageView(MultiFitActivity activity, MultiFitConfigure configure, MultiFitBgView bgView, int openIndex, List<String> listPath, String secondName) {
        mActivity = activity;
        mMultiFitConfigure = configure;
        this.bgView = bgView;
        this.openIndex = openIndex;
        this.mFilePaths = listPath;
        mView = activity.getLayoutInflater().inflate(Layouts.layout_freestyle_bg_image, null);
        // consume touches so they do not reach the views underneath
        mView.setOnTouchListener((v, event) -> true);
        mView.findViewById(ViewIds.btn_back).setOnClickListener(this);
        mView.findViewById(ViewIds.btn_apply).setOnClickListener(this);
        ((TextView) mView.findViewById(ViewIds.tv_second_name)).setText(secondName);
        RecyclerView rvSelect = mView.findViewById(ViewIds.rv_media);
        // A 4 dp gap between items, converted to pixels.
        int size = DensityUtils.dp2px(mActivity, 4.0F);
        rvSelect.addItemDecoration(new SpacingItemDecoration(size, true, false));
        rvSelect.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        bgImageAdapter = new BgImageAdapter(mActivity, mFilePaths, new BgImageAdapter.ImageSelectListener() {
            @Override
            public int getSelectedPosition() {
                return selectPosition;
            }

            @Override
            public void onItemSelected(int position, String path) {
                // The preview is applied before selectPosition is stored, so the view already
                // shows the image when the adapter next reads the selection.
                GlideImageLoader.loadBitmap(mActivity, path, new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // Uses the captured configure parameter, which is the same object stored
                        // in mMultiFitConfigure.
                        configure.setImageBg(resource);
                        mActivity.refreshBackground();
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
                // The path is stored synchronously, while the bitmap arrives later. Until the load
                // completes, the stored path can be newer than the image shown.
                configure.setImagePath(path);
                selectPosition = position;
            }
        });
        rvSelect.setAdapter(bgImageAdapter);
    }

    public void attach(BeautyModule module) {
        module.attach(this, mView);
        // A fresh snapshot is taken and needReset re-armed on every attach, so back always returns
        // to the state at the moment this panel opened.
        resetBgParams = mMultiFitConfigure.getBgParams();
        needReset = true;
        // When the background is not a bitmap, selectPosition keeps the value it held before.
        if (mMultiFitConfigure.getBgObject() instanceof Bitmap) {
            // Only a bitmap background can match a list entry; indexOf gives -1 when the current
            // path is not in mFilePaths, which keeps apply from marking a group.
            selectPosition = mFilePaths.indexOf(mMultiFitConfigure.getImagePath());
        }
    }

    @Override
    public void onBackPressed() {
        // restore the background that was active when the panel was opened
        if (needReset) {
            // The snapshot goes back first, then the refresh redraws the background from it.
            mMultiFitConfigure.setBgParams(resetBgParams);
            mActivity.refreshBackground();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.btn_back) {
            // The back button leaves needReset set, so the snapshot is restored.
            mActivity.onBackPressed();
        } else if (id == ViewIds.btn_apply) {
            // This is cleared before the back call, so if this page's onBackPressed runs it keeps
            // the preview instead of restoring the snapshot.
            needReset = false;
            if (selectPosition >= 0) {
                // This passes openIndex rather than selectPosition, so the menu marks the group
                // that opened this panel, not the item within it.
                bgView.selectImageBgAt(openIndex);
            }
            mActivity.onBackPressed();
        }
    }
}
