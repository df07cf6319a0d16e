/*
 * Lets the user pick a photo background for the freestyle canvas from a horizontal list of file
 * paths. Tapping an item loads that bitmap into the view at once as a preview and records the
 * tapped position, which the adapter reads back through the listener to draw its highlight. attach
 * snapshots the view's current background params and arms needReset, so leaving with back restores
 * the snapshot. Apply clears needReset, reports openIndex to the owning background menu when
 * something is selected, and then closes through the activity's back handling.
 */
package com.prisario.photoeditor.ui.freestyle;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.adapter.BgImageAdapter;
import com.prisario.photoeditor.entity.BgParams;
import com.prisario.photoeditor.utils.GlideImageLoader;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.lb.library.DensityUtils;

import com.prisario.photoeditor.utils.image.BackgroundBitmapTarget;
import decoration.SpacingItemDecoration;
import menu.MenuPage;
import app.res.ViewIds;
import res.Layouts;

import java.util.List;

public class FreestyleBgImageView implements View.OnClickListener, MenuPage {
    /**
     * Highlighted list position; -1 means no item is highlighted, and it is set both by attach and
     * by item taps.
     */
    private int selectPosition = -1;
    private BgImageAdapter bgImageAdapter;
    private FreestyleActivity mActivity;
    private View mView;
    private FreeStyleView mFreeStyleView;
    /**
     * Snapshot taken on every attach; needReset stays true until apply is pressed, so
     * onBackPressed either reverts to it or keeps the preview.
     */
    private BgParams resetBgParams;
    private boolean needReset;
    private List<String> mFilePaths;
    /**
     * Index passed to freestyleBgMenu.selectImageBgAt on apply; it is not the list position of the
     * tapped item.
     */
    private int openIndex;
    private FreestyleBgMenu freestyleBgMenu;

    public FreestyleBgImageView(FreestyleActivity activity, FreeStyleView freeStyleView, FreestyleBgMenu freestyleBgMenu, int openIndex, List<String> listPath, String secondName) {
        mActivity = activity;
        mFreeStyleView = freeStyleView;
        this.freestyleBgMenu = freestyleBgMenu;
        this.openIndex = openIndex;
        this.mFilePaths = listPath;
        // Inflated without a parent; the view is placed on screen only when attach hands it to a
        // PanelContainer.
        mView = activity.getLayoutInflater().inflate(Layouts.layout_freestyle_bg_image, null);
        // consume touches so they do not reach the views underneath
        mView.setOnTouchListener((v, event) -> true);
        mView.findViewById(ViewIds.btn_back).setOnClickListener(this);
        mView.findViewById(ViewIds.btn_apply).setOnClickListener(this);
        ((TextView) mView.findViewById(ViewIds.tv_second_name)).setText(secondName);
        RecyclerView rvSelect = mView.findViewById(ViewIds.rv_media);
        // 4dp gap between list items, converted to pixels for the current screen density.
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
                // The bitmap loads asynchronously, while the path is recorded right away so a
                // later attach can find this item again with indexOf.
                GlideImageLoader.loadBitmap(mActivity, path, new BackgroundBitmapTarget(freeStyleView));
                freeStyleView.setImagePath(path);
                selectPosition = position;
            }
        });
        rvSelect.setAdapter(bgImageAdapter);
    }

    public void attach(PanelContainer panelContainer) {
        panelContainer.attach(this, mView);
        // Taken before any preview in this session alters the view, so back returns to the
        // background the panel was opened on.
        resetBgParams = mFreeStyleView.getBgParams();
        needReset = true;
        if (mFreeStyleView.getBgObject() instanceof Bitmap) {
            // indexOf gives -1 when the current path is not in this list, leaving nothing
            // highlighted.
            selectPosition = mFilePaths.indexOf(mFreeStyleView.getImagePath());
        } else {
            selectPosition = -1;
        }
        // Redraws every item so the highlight matches the newly computed position.
        bgImageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // restore the background that was active when the panel was opened
        if (needReset) {
            mFreeStyleView.setBgParams(resetBgParams);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.btn_back) {
            mActivity.onBackPressed();
        } else if (id == ViewIds.btn_apply) {
            // Cleared before closing so the previewed background is kept instead of reverted.
            needReset = false;
            // Apply with nothing selected only closes the panel and does not update the menu's
            // selection.
            if (selectPosition >= 0) {
                freestyleBgMenu.selectImageBgAt(openIndex);
            }
            mActivity.onBackPressed();
        }
    }
}
