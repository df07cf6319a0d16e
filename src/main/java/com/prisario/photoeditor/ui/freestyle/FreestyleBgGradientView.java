/*
 * Second-level panel listing preset gradient drawables for the freestyle background. A tap
 * previews the gradient on the view. attach() snapshots the background parameters and looks up the
 * current gradient among EditorConfigs.presetIds. onBackPressed restores the snapshot unless
 * Confirm ran first, and Confirm reports the choice to FreestyleBgMenu only when a gradient was
 * picked.
 */
package com.prisario.photoeditor.ui.freestyle;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.adapter.BgGradientAdapter;
import com.prisario.photoeditor.entity.BgParams;
import com.prisario.photoeditor.utils.EditorConfigs;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.lb.library.DensityUtils;

import app.res.LayoutIds;
import app.res.ResourceIds2;

import decoration.SpacingItemDecoration;

import menu.MenuPage;

/**
 * 背景渐变选择列表
 */
public class FreestyleBgGradientView implements View.OnClickListener, MenuPage {

    private FreestyleActivity mActivity;
    private View mView;
    private BgGradientAdapter bgGradientAdapter;
    private FreestyleBgMenu freestyleBgMenu;
    private FreeStyleView mFreeStyleView;
    /**
     * Position of the highlighted gradient, used both as an adapter position and as an index into
     * EditorConfigs.presetIds; -1 means none.
     */
    private int selectPosition = -1;
    private boolean needReset;
    /**
     * Background parameters taken in attach(), put back on leaving unless the choice was
     * confirmed.
     */
    private BgParams resetBgParams;

    public FreestyleBgGradientView(FreestyleActivity activity, FreeStyleView freeStyleView, FreestyleBgMenu freestyleBgMenu) {
        this.mActivity = activity;
        this.mFreeStyleView = freeStyleView;
        this.freestyleBgMenu = freestyleBgMenu;
        mView = mActivity.getLayoutInflater().inflate(LayoutIds.freestyleBgGradientView, null);
        // Swallows every touch so it does not reach views under the panel.
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        mView.findViewById(ResourceIds2.btnClose).setOnClickListener(this);
        mView.findViewById(ResourceIds2.btnConfirm).setOnClickListener(this);
        RecyclerView recyclerView = (RecyclerView) mView.findViewById(ResourceIds2.rvGradient);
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
                mFreeStyleView.setGradientBg(drawableId);
                selectPosition = pos;
            }
        }));
    }

    public void attach(PanelContainer container) {
        container.attach(this, mView);
        this.resetBgParams = mFreeStyleView.getBgParams();
        this.needReset = true;
        selectPosition = -1;
        // Only a Drawable background is searched, matching by drawable id; if the ids repeat, the
        // last index wins.
        if (mFreeStyleView.getBgObject() instanceof Drawable) {
            for (int i = 0; i < EditorConfigs.presetIds.length; i++) {
                if (EditorConfigs.presetIds[i] == mFreeStyleView.getGradientDrawableId()) {
                    selectPosition = i;
                }
            }
        }
        // Full refresh so every row redraws its highlight from the new selectPosition.
        bgGradientAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        if (needReset) {
            mFreeStyleView.setBgParams(resetBgParams);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds2.btnClose) {
            mActivity.onBackPressed();
        } else if (id == ResourceIds2.btnConfirm) {
            // Cleared first so this page's onBackPressed leaves the previewed gradient in place.
            needReset = false;
            // Without a picked gradient, the menu's selection is left unchanged.
            if (selectPosition >= 0) {
                freestyleBgMenu.selectGradientBg();
            }
            mActivity.onBackPressed();
        }
    }
}
