/*
 * Presents the glitch GPU filters from EditorConfigs.createAdjustFunctions in a horizontal list
 * and applies the tapped one to the collage. currentFilter is shared with the adapter: the
 * listener writes it on each tap. show recomputes it from the selected photo's filter, or the
 * collage-wide filter when no photo is selected, and then asks the adapter to redraw. show also
 * turns off photo swapping; hide turns it back on and clears the current layout.
 */
package com.prisario.photoeditor.ui.collage;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.adapter.GlitchAdapter;
import com.prisario.photoeditor.entity.CollagePhoto;
import com.prisario.photoeditor.utils.EditorConfigs;
import com.prisario.photoeditor.view.collage.CollageView;

import java.util.List;

import app.res.LayoutIds;
import app.res.ViewIds;
import decoration.SpacingItemDecoration;
import filter.GpuFilter;
import menu.MenuView;

/**
 * Menu of glitch effects for the collage. An effect takes the filter place of the selected
 * photo, or of every photo when none is selected; entry 0 removes it.
 */
public class CollageGlitchMenu implements MenuView, View.OnClickListener {
    private final CollageActivity mActivity;
    private final CollageView collageView;
    private final View view;
    private final List<GpuFilter> glitchFilters;
    private final GlitchAdapter glitchAdapter;
    /**
     * Starts at entry 0, the "no effect" item, so the adapter always has a non-null filter to
     * highlight.
     */
    private GpuFilter currentFilter;

    public CollageGlitchMenu(CollageActivity activity, CollageView collageView) {
        mActivity = activity;
        this.collageView = collageView;
        view = activity.getLayoutInflater().inflate(LayoutIds.layout_template_glitch_menu, null);
        view.findViewById(ViewIds.btn_glitch_close).setOnClickListener(this);
        glitchFilters = EditorConfigs.createAdjustFunctions(activity);
        currentFilter = glitchFilters.get(0);
        int space = DensityUtils.dp2px(activity, 2);
        RecyclerView rvGlitch = view.findViewById(ViewIds.rv_glitch);
        rvGlitch.addItemDecoration(new SpacingItemDecoration(space, true, false, space, space));
        rvGlitch.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        glitchAdapter = new GlitchAdapter(activity, glitchFilters, new GlitchAdapter.OnGlitchSelectListener() {
            @Override
            public void onGlitchSelected(int position, GpuFilter glitchFilter) {
                currentFilter = glitchFilter;
                // Position 0 sends null, so the collage drops its filter, while currentFilter
                // still holds entry 0 for the highlight.
                CollageGlitchMenu.this.collageView.setFilter(position == 0 ? null : glitchFilter, -1);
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
        collageView.setSwapEnabled(false);
        CollagePhoto photo = collageView.getCurrentPhoto();
        GpuFilter filter = photo == null ? collageView.getFilter() : photo.getFilter();
        // A filter that is not in this list, including null, is shown as entry 0.
        currentFilter = glitchFilters.contains(filter) ? filter : glitchFilters.get(0);
        glitchAdapter.notifyFilterChanged();
    }

    @Override
    public void hide() {
        collageView.setSwapEnabled(true);
        collageView.setCurrentLayoutNull();
    }

    @Override
    public boolean onBackPressed() {
        // Returns false so the back key is never consumed by this menu.
        return false;
    }

    @Override
    public void onClick(View v) {
        // The close button is the only view with this listener, and it hides the whole menu
        // through the activity.
        mActivity.hideMenu();
    }
}
