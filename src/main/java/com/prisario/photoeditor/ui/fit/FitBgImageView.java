/*
 * Shows a horizontal list of background images and previews whichever one is tapped as the FitView
 * background. The adapter reads selectPosition to mark the checked item, and a tap loads that
 * image onto the canvas and records its position. attach shows the panel, snapshots the current
 * background parameters and sets needReset, so a later onBackPressed restores that snapshot.
 * Cancel leaves needReset set and calls the activity's onBackPressed. Confirm clears needReset,
 * calls applyImageBg with openIndex if an item was chosen, then also calls the activity's
 * onBackPressed.
 */
package com.prisario.photoeditor.ui.fit;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.adapter.BgImageAdapter;
import com.prisario.photoeditor.entity.BgParams;
import com.prisario.photoeditor.utils.GlideImageLoader;
import com.prisario.photoeditor.myview.editor.fit.FitView;
import com.lb.library.DensityUtils;

import app.res.LayoutIds;
import app.res.ViewIds;

import java.util.List;

import decoration.SpacingItemDecoration;
import com.prisario.photoeditor.utils.image.BackgroundBitmapTarget;
import editor.base.ui.panel.control.BackHandler;

public class FitBgImageView implements View.OnClickListener, BackHandler {
    private PhotoEditorActivity mActivity;
    private View mView;
    private FitView fitView;
    private FitBackgroundView fitBgView;
    private int openIndex;
    private List<String> mFilePaths;
    private boolean needReset;
    private BgParams resetBgParams;
    /**
     * A value of -1 means no list item is checked; attach recomputes it each time the panel opens.
     */
    private int selectPosition = -1;
    private BgImageAdapter bgImageAdapter;

    public FitBgImageView(PhotoEditorActivity photoEditorActivity, FitView editCanvas, FitBackgroundView fitBgView, int i, List<String> list, String str) {
        this.mActivity = photoEditorActivity;
        this.fitView = editCanvas;
        this.fitBgView = fitBgView;
        this.openIndex = i;
        this.mFilePaths = list;
        this.mView = photoEditorActivity.getLayoutInflater().inflate(LayoutIds.layoutFitBgImage, null);
        // Returning true consumes every touch that lands on the panel, so the touch is not passed
        // on to its parent.
        mView.setOnTouchListener((view, motionEvent) -> true);
        // Colour 0 is fully transparent ARGB, so the menu container shows what lies behind it.
        mView.findViewById(ViewIds.menuContainer).setBackgroundColor(0);
        this.mView.findViewById(ViewIds.btnCancel).setOnClickListener(this);
        this.mView.findViewById(ViewIds.btnConfirm).setOnClickListener(this);
        ((TextView) this.mView.findViewById(ViewIds.tvTitle)).setText(str);
        RecyclerView recyclerView = (RecyclerView) this.mView.findViewById(ViewIds.rvBgImage);
        recyclerView.addItemDecoration(new SpacingItemDecoration(DensityUtils.dp2px(this.mActivity, 4.0f), true, false));
        recyclerView.setLayoutManager(new LinearLayoutManager(this.mActivity, LinearLayoutManager.HORIZONTAL, false));
        this.bgImageAdapter = new BgImageAdapter(this.mActivity, this.mFilePaths, new BgImageAdapter.ImageSelectListener() {
            @Override
            public int getSelectedPosition() {
                return FitBgImageView.this.selectPosition;
            }

            @Override
            public void onItemSelected(int position, String imagePath) {
                // Glide loads the bitmap asynchronously into a target that wraps the canvas, while
                // the path is stored on the canvas at once.
                GlideImageLoader.loadBitmap(FitBgImageView.this.mActivity, imagePath, new BackgroundBitmapTarget(editCanvas));
                editCanvas.setImagePath(imagePath);
                FitBgImageView.this.selectPosition = position;
            }
        });
        recyclerView.setAdapter(this.bgImageAdapter);
    }

    public void attach(FitTwoLevelView twoLevelMenuView) {
        twoLevelMenuView.show(this, this.mView);
        // This snapshot is taken before any tap can change the background, so onBackPressed can
        // restore the state from when the panel opened.
        this.resetBgParams = this.fitView.getBgParams();
        this.needReset = true;
        // An item is checked only when the current background is a Bitmap; indexOf gives -1 if
        // that path is not in the list, so nothing is checked.
        if (this.fitView.getBackgroundObj() instanceof Bitmap) {
            this.selectPosition = this.mFilePaths.indexOf(this.fitView.getImagePath());
        } else {
            this.selectPosition = -1;
        }
    }

    @Override
    public void onBackPressed() {
        if (this.needReset) {
            this.fitView.setBgParams(this.resetBgParams);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Cancel falls through to the back call with needReset still true; any other id returns
        // without doing anything.
        if (id != ViewIds.btnCancel) {
            if (id == ViewIds.btnConfirm) {
                this.needReset = false;
                if (this.selectPosition >= 0) {
                    this.fitBgView.applyImageBg(this.openIndex);
                }
            } else {
                return;
            }
        }
        this.mActivity.onBackPressed();
    }
}
