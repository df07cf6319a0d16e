/*
 * Shows a horizontal list of matte (shader) backgrounds and previews whichever one is tapped on
 * the FitView. The adapter reads selectPosition to draw its check mark, and a tap sets the shader
 * drawable on the canvas and records its position. attach shows the panel, snapshots the
 * background parameters, sets needReset and works out which item to check from the canvas's
 * current shader. onBackPressed restores the snapshot while needReset is set. Confirm clears
 * needReset, calls applyMatteBg only if an item was chosen, then calls the activity's
 * onBackPressed, which is also what cancel calls.
 */
package com.prisario.photoeditor.ui.fit;

import android.graphics.Shader;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.adapter.BgMatteAdapter;
import com.prisario.photoeditor.entity.BgParams;
import com.prisario.photoeditor.utils.EditorConfigs;
import com.prisario.photoeditor.myview.editor.fit.FitView;
import com.lb.library.DensityUtils;

import app.res.LayoutIds;
import app.res.ViewIds;

import decoration.SpacingItemDecoration;
import editor.base.ui.panel.control.BackHandler;

public class FitBgMatteView implements View.OnClickListener, BackHandler {
    private PhotoEditorActivity mActivity;
    private View mView;
    private FitView fitView;
    private FitBackgroundView fitBgView;
    private boolean needReset;
    private BgParams resetBgParams;
    /**
     * A value of -1 means no matte is checked; the adapter reads it through getSelectedPosition.
     */
    private int selectPosition = -1;
    private BgMatteAdapter bgMatteAdapter;

    public FitBgMatteView(PhotoEditorActivity photoEditorActivity, FitView editCanvas, FitBackgroundView fitBgView) {
        this.mActivity = photoEditorActivity;
        this.fitView = editCanvas;
        this.fitBgView = fitBgView;
        this.mView = photoEditorActivity.getLayoutInflater().inflate(LayoutIds.layoutFitBgMatte, null);
        // Returning true consumes every touch on the panel, so no touch is passed on to its
        // parent.
        mView.setOnTouchListener((view, motionEvent) -> true);
        this.mView.findViewById(ViewIds.menuContainer).setBackgroundColor(0);
        this.mView.findViewById(ViewIds.btnCancel).setOnClickListener(this);
        this.mView.findViewById(ViewIds.btnConfirm).setOnClickListener(this);
        RecyclerView recyclerView = (RecyclerView) this.mView.findViewById(ViewIds.rvBgMatte);
        recyclerView.addItemDecoration(new SpacingItemDecoration(DensityUtils.dp2px(photoEditorActivity, 4.0f), true, false));
        recyclerView.setLayoutManager(new LinearLayoutManager(photoEditorActivity, LinearLayoutManager.HORIZONTAL, false));
        this.bgMatteAdapter = new BgMatteAdapter(photoEditorActivity, new BgMatteAdapter.SelectListener() {
            @Override
            public int getSelectedPosition() {
                return FitBgMatteView.this.selectPosition;
            }

            @Override
            public void onItemSelected(int position, int shaderDrawableId) {
                // The shader is applied at once as a preview; it stays only if the user confirms,
                // because cancel or back restores resetBgParams.
                editCanvas.setShaderBg(shaderDrawableId);
                FitBgMatteView.this.selectPosition = position;
            }
        });
        recyclerView.setAdapter(this.bgMatteAdapter);
    }

    public void attach(FitTwoLevelView twoLevelMenuView) {
        twoLevelMenuView.show(this, this.mView);
        // The snapshot is taken before any tap, so restoring it undoes every preview made while
        // the panel is open.
        this.resetBgParams = this.fitView.getBgParams();
        this.needReset = true;
        // The position is reset first, so a non-Shader background leaves nothing checked.
        this.selectPosition = -1;
        if (this.fitView.getBackgroundObj() instanceof Shader) {
            // The position is the index in EditorConfigs.effectIds. There is no break, so with
            // duplicate ids the last match wins. With no match, selectPosition stays -1.
            for (int i = 0; i < EditorConfigs.effectIds.length; i++) {
                if (this.fitView.getShaderDrawableId() == EditorConfigs.effectIds[i]) {
                    this.selectPosition = i;
                }
            }
        }
        // The adapter is refreshed because the selection was just recomputed and may differ from
        // the last time the panel was open.
        this.bgMatteAdapter.notifyDataSetChanged();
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
        // Cancel skips the confirm block and goes straight to the back call; ids other than cancel
        // and confirm return early.
        if (id != ViewIds.btnCancel) {
            if (id == ViewIds.btnConfirm) {
                this.needReset = false;
                if (this.selectPosition >= 0) {
                    this.fitBgView.applyMatteBg();
                }
            } else {
                return;
            }
        }
        this.mActivity.onBackPressed();
    }
}
