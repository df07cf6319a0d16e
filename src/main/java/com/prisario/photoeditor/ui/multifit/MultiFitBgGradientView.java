/*
 * Lists the gradient presets through BgGradientAdapter and applies a tapped drawable id to
 * MultiFitConfigure at once, then refreshes the activity background. attach() shows the panel in
 * the BeautyModule, snapshots BgParams, arms needReset and marks the current gradient by matching
 * its drawable id against EditorConfigs.presetIds. onBackPressed restores the snapshot unless
 * confirm cleared needReset first. Confirm also marks the gradient button in MultiFitBgView when a
 * preset is selected. The adapter reads selectPosition back through getSelectedPosition.
 */
package com.prisario.photoeditor.ui.multifit;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.adapter.BgGradientAdapter;
import com.prisario.photoeditor.entity.BgParams;
import com.prisario.photoeditor.utils.EditorConfigs;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;
import com.lb.library.DensityUtils;

import app.res.LayoutIds;
import app.res.ResourceIds2;

import decoration.SpacingItemDecoration;

import menu.MenuPage;

/**
 * Gradient panel of the multi-fit background, opened in the second-level menu.
 */
public class MultiFitBgGradientView implements View.OnClickListener, MenuPage {

    /**
     * Gradient preset panel. Choices apply live and are undone on back unless confirmed.
     */
    private MultiFitActivity mActivity;
    private View mView;
    private BgGradientAdapter bgGradientAdapter;
    private MultiFitBgView bgView;
    private MultiFitConfigure mMultiFitConfigure;
    /**
     * -1 means no gradient is selected.
     */
    private int selectPosition = -1;
    /**
     * Set on every attach and cleared only by confirm.
     */
    private boolean needReset;
    /**
     * BgParams captured in attach, passed back to setBgParams unchanged.
     */
    private BgParams resetBgParams;

    public MultiFitBgGradientView(MultiFitActivity activity, MultiFitConfigure configure, MultiFitBgView bgView) {
        this.mActivity = activity;
        this.mMultiFitConfigure = configure;
        this.bgView = bgView;
        mView = mActivity.getLayoutInflater().inflate(LayoutIds.freestyleBgGradientView, null);
        // Consumes every touch so none reach the views under the panel.
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        mView.findViewById(ResourceIds2.btnClose).setOnClickListener(this);
        mView.findViewById(ResourceIds2.btnConfirm).setOnClickListener(this);
        RecyclerView recyclerView = (RecyclerView) mView.findViewById(ResourceIds2.rvGradient);
        // A 4 dp gap between gradient items, converted to pixels.
        int spacing = DensityUtils.dp2px(activity, 4.0f);
        recyclerView.addItemDecoration(new SpacingItemDecoration(spacing, true, false));
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(bgGradientAdapter = new BgGradientAdapter(activity, new BgGradientAdapter.GradientSelectListener() {
            @Override
            public int getSelectedPosition() {
                return selectPosition;
            }

            @Override
            public void onGradientSelected(int pos, int drawableId) {
                // The gradient is applied and the background refreshed before selectPosition
                // changes. No adapter notification is made here.
                mMultiFitConfigure.setGradientBg(drawableId);
                mActivity.refreshBackground();
                selectPosition = pos;
            }
        }));
    }

    public void attach(BeautyModule container) {
        container.attach(this, mView);
        // Snapshot taken on attach and restored on back while needReset stays true.
        this.resetBgParams = mMultiFitConfigure.getBgParams();
        this.needReset = true;
        // Matches the current gradient by drawable id, so selectPosition is an index into
        // EditorConfigs.presetIds. Any non-Drawable background leaves it at -1.
        if (mMultiFitConfigure.getBgObject() instanceof Drawable) {
            // The loop has no break, so if presetIds repeats an id, the last index wins. An id not
            // found in presetIds leaves selectPosition at its previous value.
            for (int i = 0; i < EditorConfigs.presetIds.length; i++) {
                if (EditorConfigs.presetIds[i] == mMultiFitConfigure.getGradientDrawableId()) {
                    selectPosition = i;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (needReset) {
            // The snapshot goes back first, then the refresh redraws it.
            mMultiFitConfigure.setBgParams(resetBgParams);
            mActivity.refreshBackground();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds2.btnClose) {
            // Close leaves needReset set, so the following back restores the snapshot.
            mActivity.onBackPressed();
        } else if (id == ResourceIds2.btnConfirm) {
            // Clearing needReset first keeps the live gradient. The gradient button in the menu is
            // marked only when a preset was chosen.
            needReset = false;
            if (selectPosition >= 0) {
                bgView.selectGradientBg();
            }
            mActivity.onBackPressed();
        }
    }
}
