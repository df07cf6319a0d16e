/*
 * Builds a horizontal list of colour filters and applies a tapped one to the sticker view's
 * current bitmap sticker. The list holds the none filter first, then the catalog's category 6
 * without duplicates. The selection lives in currentFilter, which the adapter reads back through
 * getCurrentFilter. show(true) reloads the selection from the sticker, so the mark matches what
 * the sticker carries.
 */
package com.prisario.photoeditor.ui.editor.overlay;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.prisario.photoeditor.adapter.GlitchAdapter;
import com.prisario.photoeditor.view.sticker.BitmapSticker;
import com.prisario.photoeditor.view.sticker.StickerView;

import java.util.ArrayList;
import java.util.List;

import app.filter.catalog.FilterCatalog;
import decoration.SpacingItemDecoration;
import filter.GpuFilter;
import photo.selfie.beauty.candy.camera.R;

/**
 * Colour filters for the overlay sticker of the overlay editor; entry 0 takes the filter off.
 */
public class FilterMenu implements View.OnClickListener {
    private final Activity activity;
    private final StickerView stickerView;
    private final View layoutFilterMenu;
    private final List<GpuFilter> filters = new ArrayList<>();
    private final GlitchAdapter filterAdapter;
    private GpuFilter currentFilter;

    public FilterMenu(final Activity activity, View rootView, final StickerView stickerView) {
        this.activity = activity;
        this.stickerView = stickerView;
        FilterCatalog catalog = new FilterCatalog(activity);
        // Added first so that position 0 always removes the filter.
        filters.add(catalog.getNoneFilter());
        for (GpuFilter filter : catalog.getFilterListByCategory(6)) {
            // Skips entries already present, so neither the none filter nor a repeated catalog
            // entry is listed twice.
            if (!filters.contains(filter)) {
                filters.add(filter);
            }
        }
        currentFilter = filters.get(0);
        layoutFilterMenu = rootView.findViewById(R.id.layout_overlay_filter_menu);
        layoutFilterMenu.findViewById(R.id.overlay_filter_close).setOnClickListener(this);
        int space = DensityUtils.dp2px(activity, 2f);
        RecyclerView rvFilter = layoutFilterMenu.findViewById(R.id.rv_overlay_filter);
        rvFilter.addItemDecoration(new SpacingItemDecoration(space, true, false, space, space));
        rvFilter.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        filterAdapter = new GlitchAdapter(activity, filters, new GlitchAdapter.OnGlitchSelectListener() {
            @Override
            public void onGlitchSelected(int position, GpuFilter filter) {
                // Stored before the filter is applied, so the adapter's next read of
                // getCurrentFilter marks the tapped entry.
                currentFilter = filter;
                stickerView.setGlitchFilter(activity, stickerView.getCurrentBitmapSticker(), filter);
            }

            @Override
            public GpuFilter getCurrentFilter() {
                return currentFilter;
            }
        });
        rvFilter.setAdapter(filterAdapter);
    }

    public boolean isShow() {
        return layoutFilterMenu.isShown();
    }

    /** Nothing inside the panel takes the back key. */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // The close button goes through the activity's back handling instead of hiding the panel
        // itself.
        activity.onBackPressed();
    }

    public void show(boolean show) {
        layoutFilterMenu.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            BitmapSticker sticker = stickerView.getCurrentBitmapSticker();
            GpuFilter filter = sticker == null ? null : sticker.getGlitchFilter();
            // The sticker's filter slot is the same one GlitchMenu sets. A filter that is not in
            // this list, or no sticker at all, leaves entry 0 marked.
            currentFilter = filter != null && filters.contains(filter) ? filter : filters.get(0);
            // Lets the adapter redraw its marks from the reloaded selection.
            filterAdapter.notifyFilterChanged();
        }
    }
}
