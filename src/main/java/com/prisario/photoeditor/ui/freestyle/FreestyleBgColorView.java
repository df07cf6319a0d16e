/*
 * Second-level panel listing preset colors from a resource array for the freestyle background.
 * Tapping a color applies it to the view at once as a preview. attach() snapshots the view's
 * background parameters, and onBackPressed restores that snapshot unless Confirm cleared needReset
 * first. Confirm also tells FreestyleBgMenu about the choice when one was made, and both buttons
 * leave through the activity's back handling.
 */
package com.prisario.photoeditor.ui.freestyle;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.adapter.ColorAdapter;
import com.prisario.photoeditor.entity.BgParams;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.myview.CenterLinearLayoutManager;
import com.lb.library.DensityUtils;

import app.res.ArrayRes;
import app.res.LayoutIds;
import app.res.ResourceIds2;

import decoration.SpacingItemDecoration;

import menu.MenuPage;

/**
 * 背景颜色菜单
 */
public class FreestyleBgColorView implements View.OnClickListener, MenuPage {

    private FreestyleActivity mActivity;
    private View mBgColorLayout;
    private FreeStyleView mFreeStyleView;
    private RecyclerView rvColor;
    private FreestyleBgMenu freestyleBgMenu;
    private int[] colors;
    /**
     * Index into colors of the highlighted swatch, or -1 when none matches; the adapter reads it
     * through the listener.
     */
    private int selectPosition = -1;
    /**
     * True from attach() until Confirm, while the previewed color still has to be undone on
     * leaving.
     */
    private boolean needReset;
    private BgParams resetBgParams;
    private CenterLinearLayoutManager centerLayoutManager;
    private ColorAdapter colorAdapter;

    public FreestyleBgColorView(FreestyleActivity activity, FreeStyleView freeStyleView, FreestyleBgMenu freestyleBgMenu) {
        this.mActivity = activity;
        this.mFreeStyleView = freeStyleView;
        this.freestyleBgMenu = freestyleBgMenu;
        mBgColorLayout = mActivity.getLayoutInflater().inflate(LayoutIds.freestyleBgColorView, null);
        // Consumes every touch on the panel so it does not fall through to the views beneath it.
        mBgColorLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        mBgColorLayout.findViewById(ResourceIds2.btnClose).setOnClickListener(this);
        mBgColorLayout.findViewById(ResourceIds2.btnConfirm).setOnClickListener(this);
        rvColor = (RecyclerView) mBgColorLayout.findViewById(ResourceIds2.rvColor);
        colors = mActivity.getResources().getIntArray(ArrayRes.bgColors);
        int spacing = DensityUtils.dp2px(activity, 16.0f);
        rvColor.setHasFixedSize(true);
        rvColor.addItemDecoration(new SpacingItemDecoration(0, true, false, spacing, spacing));
        rvColor.setLayoutManager(centerLayoutManager = new CenterLinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        rvColor.setAdapter(colorAdapter = new ColorAdapter(mActivity, colors, new ColorAdapter.ColorSelectListener() {
            @Override
            public int getSelectedColor() {
                return selectPosition;
            }

            @Override
            public void onColorSelected(int pos, int color) {
                mFreeStyleView.setColorBg(color, false);
                selectPosition = pos;
                colorAdapter.notifyCheckChanged();
            }
        }));
    }

    /**
     * Each call takes a fresh snapshot of the background to restore and recomputes the highlighted
     * swatch from the current background.
     */
    public void attach(PanelContainer container) {
        container.attach(this, mBgColorLayout);
        this.resetBgParams = mFreeStyleView.getBgParams();
        this.needReset = true;
        selectPosition = -1;
        if (mFreeStyleView.getBgObject() instanceof Integer && !mFreeStyleView.isPickerColor()) {
            // The loop does not stop on a match, so if the array holds the same color twice the
            // later index wins. A picked color or a non-Integer background leaves -1.
            for (int i = 0; i < colors.length; i++) {
                int color = (Integer) mFreeStyleView.getBgObject();
                if (color == colors[i]) {
                    selectPosition = i;
                }
            }
        }
        colorAdapter.notifyCheckChanged();
        // Scrolling is posted so it runs after the list has been laid out; nothing scrolls when no
        // swatch matched.
        rvColor.post(new Runnable() {
            @Override
            public void run() {
                if (selectPosition != -1) {
                    centerLayoutManager.smoothScrollToPosition(rvColor, new RecyclerView.State(), selectPosition);
                }
            }
        });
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
            // Cleared before going back, so this page's onBackPressed keeps the previewed color
            // instead of restoring the snapshot.
            needReset = false;
            // With no swatch chosen, the menu is not told, so its selection stays as before.
            if (selectPosition >= 0) {
                freestyleBgMenu.selectColorBg();
            }
            mActivity.onBackPressed();
        }
    }
}
