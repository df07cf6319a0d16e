/*
 * Lets the user pick a matte (shader) background, following the same preview, apply and revert
 * pattern as the photo background panel. Tapping an effect applies it to the view as a shader
 * background immediately and stores the tapped position for the adapter's highlight. attach
 * snapshots the view's background params and, when the current background is a Shader, finds the
 * list position whose effect id matches the view's shader drawable id. Apply keeps the preview and
 * tells the background menu that a matte is the active kind, while back restores the snapshot.
 */
package com.prisario.photoeditor.ui.freestyle;

import android.graphics.Shader;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.adapter.BgMatteAdapter;
import com.prisario.photoeditor.entity.BgParams;
import com.prisario.photoeditor.utils.EditorConfigs;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.lb.library.DensityUtils;

import decoration.SpacingItemDecoration;
import menu.MenuPage;
import app.res.ViewIds;
import res.Layouts;

public class FreestyleBgMatteView implements View.OnClickListener, MenuPage {
    /**
     * Highlighted position in the effect list; -1 means none.
     */
    private int selectPosition = -1;
    private BgMatteAdapter bgMatteAdapter;
    private FreestyleActivity mActivity;
    private View mView;
    private FreeStyleView mFreeStyleView;
    private BgParams resetBgParams;
    private boolean needReset;
    private FreestyleBgMenu freestyleBgMenu;

    public FreestyleBgMatteView(FreestyleActivity activity, FreeStyleView freeStyleView, FreestyleBgMenu freestyleBgMenu) {
        mActivity = activity;
        mFreeStyleView = freeStyleView;
        this.freestyleBgMenu = freestyleBgMenu;
        mView = activity.getLayoutInflater().inflate(Layouts.layout_freestyle_bg_matte, null);
        // consume touches so they do not reach the views underneath
        mView.setOnTouchListener((v, event) -> true);
        mView.findViewById(ViewIds.btn_back).setOnClickListener(this);
        mView.findViewById(ViewIds.btn_apply).setOnClickListener(this);
        RecyclerView rvMatte = mView.findViewById(ViewIds.rv_bg_matte);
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
                // Previews the effect on the canvas right away; the change is undone on back
                // unless apply cleared needReset.
                freeStyleView.setShaderBg(effectId);
                selectPosition = position;
            }
        });
        rvMatte.setAdapter(bgMatteAdapter);
    }

    public void attach(PanelContainer panelContainer) {
        panelContainer.attach(this, mView);
        // Snapshot of the background the panel was opened on, restored by onBackPressed while
        // needReset is true.
        resetBgParams = mFreeStyleView.getBgParams();
        needReset = true;
        // The position is only searched for when the current background is a shader, such as one
        // set through setShaderBg.
        if (mFreeStyleView.getBgObject() instanceof Shader) {
            // The loop does not stop at the first hit, so if an id occurs twice the later index
            // wins; for example, when the view's id equals effectIds[2], selectPosition becomes 2.
            for (int i = 0; i < EditorConfigs.effectIds.length; i++) {
                if (mFreeStyleView.getShaderDrawableId() == EditorConfigs.effectIds[i]) {
                    selectPosition = i;
                }
            }
        }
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
            // Cleared first so the closing back press keeps the chosen matte.
            needReset = false;
            if (selectPosition >= 0) {
                // Only updates the menu when an effect was actually picked during this visit.
                freestyleBgMenu.selectMatteBg();
            }
            mActivity.onBackPressed();
        }
    }
}
