/*
 * Lists matte effects through BgMatteAdapter and applies a tapped effect id as a shader background
 * on MultiFitConfigure, refreshing the activity background at once. attach() shows the panel in
 * the BeautyModule, snapshots BgParams, arms needReset and marks the entry whose
 * EditorConfigs.effectIds value equals the current shader drawable id. onBackPressed restores the
 * snapshot while needReset holds. Apply clears needReset and, when an entry is selected, marks the
 * matte button in MultiFitBgView.
 */
package com.prisario.photoeditor.ui.multifit;

import android.graphics.Shader;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.adapter.BgMatteAdapter;
import com.prisario.photoeditor.entity.BgParams;
import com.prisario.photoeditor.utils.EditorConfigs;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;
import com.lb.library.DensityUtils;

import decoration.SpacingItemDecoration;
import menu.MenuPage;
import app.res.ViewIds;
import res.Layouts;

/**
 * Matte (shader) background panel: choosing an item previews it at once. Back restores the
 * background captured in attach() unless apply was pressed.
 */
public class MultiFitBgMatteView implements View.OnClickListener, MenuPage {
    /**
     * An index into EditorConfigs.effectIds, or -1 when none is chosen. The adapter reads it
     * through getSelectedPosition.
     */
    private int selectPosition = -1;
    private BgMatteAdapter bgMatteAdapter;
    private MultiFitActivity mActivity;
    private View mView;
    private MultiFitConfigure mMultiFitConfigure;
    private BgParams resetBgParams;
    /**
     * Set on every attach and cleared only by apply.
     */
    private boolean needReset;
    private MultiFitBgView bgView;

    public MultiFitBgMatteView(MultiFitActivity activity, MultiFitConfigure configure, MultiFitBgView bgView) {
        mActivity = activity;
        mMultiFitConfigure = configure;
        this.bgView = bgView;
        mView = activity.getLayoutInflater().inflate(Layouts.layout_freestyle_bg_matte, null);
        // consume touches so they do not reach the views underneath
        mView.setOnTouchListener((v, event) -> true);
        mView.findViewById(ViewIds.btn_back).setOnClickListener(this);
        mView.findViewById(ViewIds.btn_apply).setOnClickListener(this);
        RecyclerView rvMatte = mView.findViewById(ViewIds.rv_bg_matte);
        // A 4 dp gap between matte items, converted to pixels.
        int size = DensityUtils.dp2px(activity, 4.0F);
        rvMatte.addItemDecoration(new SpacingItemDecoration(size, true, false));
        rvMatte.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        bgMatteAdapter = new BgMatteAdapter(activity, new BgMatteAdapter.SelectListener() {
            @Override
            public int getSelectedPosition() {
                return selectPosition;
            }

            @Override
            public void onItemSelected(int position, int effectId) {
                // The shader is applied and the background refreshed before selectPosition is
                // stored.
                configure.setShaderBg(effectId);
                mActivity.refreshBackground();
                selectPosition = position;
            }
        });
        rvMatte.setAdapter(bgMatteAdapter);
    }

    public void attach(BeautyModule module) {
        module.attach(this, mView);
        // A fresh snapshot is taken and needReset re-armed on every attach, so back returns to the
        // state at the moment the panel opened.
        resetBgParams = mMultiFitConfigure.getBgParams();
        needReset = true;
        // Only a shader background can map to a matte entry. If no effect id matches,
        // selectPosition is left as it was.
        if (mMultiFitConfigure.getBgObject() instanceof Shader) {
            // The loop has no break, so if effectIds holds a duplicate, the last matching index
            // wins.
            for (int i = 0; i < EditorConfigs.effectIds.length; i++) {
                if (mMultiFitConfigure.getShaderDrawableId() == EditorConfigs.effectIds[i]) {
                    selectPosition = i;
                }
            }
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
            // This is cleared before the back call, so this page's onBackPressed keeps the preview
            // instead of restoring the snapshot.
            needReset = false;
            if (selectPosition >= 0) {
                bgView.selectMatteBg();
            }
            mActivity.onBackPressed();
        }
    }
}
