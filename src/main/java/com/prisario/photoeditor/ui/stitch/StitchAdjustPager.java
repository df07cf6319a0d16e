/*
 * Lets the user tune one adjustment filter at a time. A horizontal list shows one item per filter,
 * and a shared row holds a seek bar and its value text. refreshData picks the filter group to
 * edit: the current photo's group, or the stitch view's group when no photo is current, or a new
 * default group from EditorConfigs when the chosen source has none. It then sets the seek bar to
 * the selected filter. Moving the seek bar writes progress into the selected filter and relabels
 * its item. The group goes to stitchView only when a drag ends or reset is pressed. Tapping an
 * item changes selectedIndex and sets the seek bar's range style and gradient.
 */
package com.prisario.photoeditor.ui.stitch;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.StitchActivity;
import com.prisario.photoeditor.base.BasePager;
import com.prisario.photoeditor.entity.StitchPhoto;
import com.prisario.photoeditor.utils.EditorConfigs;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarChangeListener;
import com.prisario.photoeditor.view.stitch.StitchView;

import app.res.ColorRes;
import app.res.LayoutIds;
import app.res.ResourceIds2;

import java.util.List;

import adjust.ColorTemperatureFilter;
import adjust.HueFilter;
import core.lib.editor.gpu.filter.base.AdjustFilterGroup;
import filter.GpuFilter;
import adjust.AdjustValues;

public class StitchAdjustPager extends BasePager implements SeekBarChangeListener {

    private StitchView stitchView;
    private SeekBar seekBar;
    private TextView valueText;
    private LinearLayout seekBarLayout;
    private StitchActivity activity;
    /**
     * Kept across refreshData, so the same adjustment stays selected when the photo changes; it
     * must be a valid index into every list refreshData can load.
     */
    private int selectedIndex;
    private AdjustAdapter adapter;
    private RecyclerView recyclerView;
    private List<GpuFilter> adjustFilters;
    /**
     * The group whose filters are edited here, and the object handed to
     * stitchView.setAdjustFilter.
     */
    private AdjustFilterGroup adjustFilter;

    public StitchAdjustPager(StitchActivity stitchActivity, StitchView stitchView) {
        super(stitchActivity);
        this.activity = stitchActivity;
        this.stitchView = stitchView;
        initView();
        // Must follow initView, because refreshData uses the adapter, seek bar and value text.
        refreshData();
    }

    private void initView() {
        mContentView = activity.getLayoutInflater().inflate(LayoutIds.layout_stitch_adjust, null);
        // The seek bar row is looked up in the activity, not in this pager's content view. Its
        // children are used by index: 0 is the reset button, 1 the SeekBar and 2 the value
        // text. Reordering the layout breaks these casts.
        seekBarLayout = activity.findViewById(ResourceIds2.seek_bar_layout);
        // First child resets the selected adjustment to its default value
        seekBarLayout.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                seekBar.setProgress(AdjustValues.getDefaultProgress(adjustFilters.get(selectedIndex)));
                // After the reset, the group is applied at once rather than waiting for a drag to
                // end.
                stitchView.setAdjustFilter(adjustFilter);
            }
        });
        valueText = (TextView) seekBarLayout.getChildAt(2);
        seekBar = (SeekBar) seekBarLayout.getChildAt(1);
        seekBar.setOnSeekBarChangeListener(this);
        recyclerView = mContentView.findViewById(ResourceIds2.adjust_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        adapter = new AdjustAdapter();
        recyclerView.setAdapter(adapter);
    }

    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Locks on the pager instance while it updates the filter, the item and the text.
        synchronized (this) {
            GpuFilter gpuFilter = adjustFilters.get(selectedIndex);
            AdjustValues.setProgress(gpuFilter, progress);
            // Only the selected item is redrawn, with no payload, so it is fully rebound with its
            // new value.
            adapter.notifyItemChanged(selectedIndex);
            valueText.setText(AdjustValues.formatProgress(progress, AdjustValues.isDoubleOri(gpuFilter)));
        }
    }

    public void onStartTrackingTouch(SeekBar bar) {
    }

    public void onStopTrackingTouch(SeekBar bar) {
        // The view gets the group only when a drag ends, not on each progress step.
        stitchView.setAdjustFilter(adjustFilter);
    }

    public void refreshData() {
        StitchPhoto currentPhoto = stitchView.getCurrentPhoto();
        if (currentPhoto == null) {
            // With no current photo, the stitch view's own group is edited, or a new one is made
            // when it has none.
            if (stitchView.getAdjustFilter() != null) {
                adjustFilter = stitchView.getAdjustFilter();
                adjustFilters = adjustFilter.getFilters();
            } else {
                adjustFilters = EditorConfigs.createEditFunctions(activity);
                adjustFilter = new AdjustFilterGroup(adjustFilters);
            }
        } else if (currentPhoto.getAdjustFilter() != null) {
            // The photo's filter is cast, so it must be an AdjustFilterGroup.
            adjustFilter = (AdjustFilterGroup) currentPhoto.getAdjustFilter();
            adjustFilters = adjustFilter.getFilters();
        } else {
            // A new group is only kept here; it reaches stitchView only when a drag ends or reset
            // is pressed.
            adjustFilters = EditorConfigs.createEditFunctions(activity);
            adjustFilter = new AdjustFilterGroup(adjustFilters);
        }
        adapter.notifyDataSetChanged();
        // The previous selectedIndex is reused to set the seek bar's range style, progress and
        // value text.
        GpuFilter gpuFilter = adjustFilters.get(selectedIndex);
        int progress = AdjustValues.getProgress(gpuFilter);
        boolean doubleOri = AdjustValues.isDoubleOri(gpuFilter);
        valueText.setText(AdjustValues.formatProgress(progress, doubleOri));
        seekBar.setDoubleOri(doubleOri);
        seekBar.setProgress(progress);
    }

    public void showSeekBarLayout(boolean show) {
        seekBarLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    class AdjustAdapter extends RecyclerView.Adapter<AdjustHolder> {

        /**
         * Icons and names are indexed by the same position as adjustFilters, so both must be at
         * least as long as that list.
         */
        private List<Integer> iconIds = EditorConfigs.getSecondaryToolIds(false);
        private List<Integer> nameIds = EditorConfigs.getToolbarIds(false);
        private int selectedColor = ContextCompat.getColor(activity, ColorRes.selected_color);
        private int unselectedColor = ContextCompat.getColor(activity, ColorRes.unselected_color);

        public AdjustAdapter() {
        }

        private void refreshChecks() {
            // The "check" payload sends every item down the refresh path, which updates colours
            // and values without reloading icons or names.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public AdjustHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AdjustHolder(LayoutInflater.from(activity).inflate(LayoutIds.item_adjust, parent, false));
        }

        @Override
        public void onBindViewHolder(AdjustHolder adjustHolder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(adjustHolder, position, payloads);
            } else {
                adjustHolder.onRefresh(position);
            }
        }

        @Override
        public void onBindViewHolder(AdjustHolder adjustHolder, int position) {
            adjustHolder.onBind(position);
        }

        @Override
        public int getItemCount() {
            // Zero before refreshData has loaded any filters.
            return adjustFilters == null ? 0 : adjustFilters.size();
        }
    }

    class AdjustHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView ivAdjustThumb;
        private TextView tvAdjustName;
        private TextView tvAdjustValue;

        public AdjustHolder(View view) {
            super(view);
            ivAdjustThumb = view.findViewById(ResourceIds2.iv_adjust_thumb);
            tvAdjustName = view.findViewById(ResourceIds2.tv_adjust_name);
            tvAdjustValue = view.findViewById(ResourceIds2.tv_adjust_value);
            view.setOnClickListener(this);
        }

        private void onBind(int position) {
            ivAdjustThumb.setImageResource(adapter.iconIds.get(position));
            tvAdjustName.setText(adapter.nameIds.get(position));
            onRefresh(position);
        }

        private void onRefresh(int position) {
            if (selectedIndex == position) {
                // SRC_IN tints the icon's visible pixels with the selected or unselected colour.
                ivAdjustThumb.setColorFilter(adapter.selectedColor, PorterDuff.Mode.SRC_IN);
                tvAdjustName.setTextColor(adapter.selectedColor);
                tvAdjustValue.setTextColor(adapter.selectedColor);
            } else {
                ivAdjustThumb.setColorFilter(adapter.unselectedColor, PorterDuff.Mode.SRC_IN);
                tvAdjustName.setTextColor(adapter.unselectedColor);
                tvAdjustValue.setTextColor(adapter.unselectedColor);
            }
            GpuFilter gpuFilter = adjustFilters.get(position);
            boolean isDefault = AdjustValues.isDefault(gpuFilter);
            // The value is hidden only for unselected items that are at their default
            tvAdjustValue.setVisibility((selectedIndex == position || !isDefault) ? View.VISIBLE : View.INVISIBLE);
            // The text is updated only when it is visible.
            if (selectedIndex == position || !isDefault) {
                tvAdjustValue.setText(AdjustValues.formatProgress(AdjustValues.getProgress(gpuFilter), AdjustValues.isDoubleOri(gpuFilter)));
            }
        }

        public void onClick(View view) {
            int adapterPosition = getAdapterPosition();
            selectedIndex = adapterPosition;
            adapter.refreshChecks();
            GpuFilter gpuFilter = adjustFilters.get(adapterPosition);
            int progress = AdjustValues.getProgress(gpuFilter);
            boolean doubleOri = AdjustValues.isDoubleOri(gpuFilter);
            // Sets the clicked item's value directly; the payload refresh from refreshChecks also
            // covers it.
            tvAdjustValue.setText(AdjustValues.formatProgress(progress, doubleOri));
            seekBar.setDoubleOri(doubleOri);
            seekBar.setProgress(progress);
            // Hue and colour temperature use type 1 with their own gradient. Every other filter
            // uses type 0 and returns before that.
            if (gpuFilter instanceof HueFilter) {
                seekBar.setGradientColor(seekBar.getHueColors());
            } else if (!(gpuFilter instanceof ColorTemperatureFilter)) {
                seekBar.setType(0);
                return;
            } else {
                seekBar.setGradientColor(seekBar.getColorTemperatureColors());
            }
            seekBar.setType(1);
        }
    }

}
