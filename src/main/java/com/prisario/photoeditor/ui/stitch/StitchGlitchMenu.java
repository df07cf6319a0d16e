/*
 * Shows a horizontal row of glitch filters for the stitch and applies the tapped one to the
 * StitchView. The adapter reports taps through its listener, which records the choice in
 * currentFilter and passes it to setFilter. The adapter also asks back through getCurrentFilter
 * which entry to mark as chosen. show() must run each time the menu opens, so the marked entry
 * follows the photo now selected, or the whole stitch when none is. The close button is the only
 * view wired to onClick, and it just asks the activity to hide the menu.
 */
package com.prisario.photoeditor.ui.stitch;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.prisario.photoeditor.activity.StitchActivity;
import com.prisario.photoeditor.adapter.GlitchAdapter;
import com.prisario.photoeditor.entity.StitchPhoto;
import com.prisario.photoeditor.utils.EditorConfigs;
import com.prisario.photoeditor.view.stitch.StitchView;

import java.util.List;

import app.res.LayoutIds;
import app.res.ViewIds;
import decoration.SpacingItemDecoration;
import filter.GpuFilter;
import menu.MenuView;

/**
 * Menu of glitch effects for the stitch. An effect takes the filter place of the selected photo,
 * or of every photo when none is selected; entry 0 removes it.
 */
public class StitchGlitchMenu implements MenuView, View.OnClickListener {

    private final StitchActivity mActivity;
    private final StitchView stitchView;
    private final View view;
    private final List<GpuFilter> glitchFilters;
    private final GlitchAdapter glitchAdapter;
    /**
     * The entry the adapter marks as chosen. It is written by taps and by show(), and read back
     * through the listener's getCurrentFilter.
     */
    private GpuFilter currentFilter;

    public StitchGlitchMenu(StitchActivity activity, StitchView stitchView) {
        mActivity = activity;
        this.stitchView = stitchView;
        view = activity.getLayoutInflater().inflate(LayoutIds.layout_template_glitch_menu, null);
        view.findViewById(ViewIds.btn_glitch_close).setOnClickListener(this);
        glitchFilters = EditorConfigs.createAdjustFunctions(activity);
        // Entry 0 stands for no effect and is the fallback whenever the shown filter is not in the
        // list.
        currentFilter = glitchFilters.get(0);
        int space = DensityUtils.dp2px(activity, 2);
        RecyclerView rvGlitch = view.findViewById(ViewIds.rv_glitch);
        // The same 2 dp value is passed for every gap the decoration takes.
        rvGlitch.addItemDecoration(new SpacingItemDecoration(space, true, false, space, space));
        rvGlitch.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        glitchAdapter = new GlitchAdapter(activity, glitchFilters, new GlitchAdapter.OnGlitchSelectListener() {
            @Override
            public void onGlitchSelected(int position, GpuFilter glitchFilter) {
                currentFilter = glitchFilter;
                // Position 0 clears the effect by passing null instead of the entry's own filter,
                // while currentFilter still holds entry 0 so that entry stays marked.
                StitchGlitchMenu.this.stitchView.setFilter(position == 0 ? null : glitchFilter, -1);
            }

            @Override
            public GpuFilter getCurrentFilter() {
                return currentFilter;
            }
        });
        rvGlitch.setAdapter(glitchAdapter);
    }

    @Override
    public View getMenuView() {
        return view;
    }

    @Override
    public int getMenuHeight() {
        return DensityUtils.dp2px(mActivity, 152);
    }

    @Override
    public boolean isOverlay() {
        return false;
    }

    @Override
    public boolean isHideActionBar() {
        return true;
    }

    @Override
    public void show() {
        StitchPhoto photo = stitchView.getCurrentPhoto();
        GpuFilter filter = photo == null ? stitchView.getFilter() : photo.getFilter();
        // contains compares by equals, so a filter set by another menu, or no filter at all, falls
        // back to marking entry 0.
        currentFilter = glitchFilters.contains(filter) ? filter : glitchFilters.get(0);
        glitchAdapter.notifyFilterChanged();
    }

    @Override
    public void hide() {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onClick(View v) {
        mActivity.hideMenu();
    }
}
