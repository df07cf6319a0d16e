/*
 * Shows a horizontal list of image adjustment filters and a shared seek bar that edits the
 * selected one. When a photo is current, the filters edited are that photo's; when none is, they
 * are the whole collage's. refreshData picks the AdjustFilterGroup to edit: it reuses the photo's
 * or the collage view's existing group, or builds a fresh one from EditorConfigs. The list and the
 * seek bar both index into that group's filters through selectedIndex. Dragging writes progress
 * into the filter and refreshes its row, but the group is only handed to CollageView on touch
 * release or on the reset control.
 */
package com.prisario.photoeditor.ui.collage;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorRes;
import app.res.LayoutIds;
import app.res.ViewIds;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.base.BasePager;
import com.prisario.photoeditor.entity.CollagePhoto;
import com.prisario.photoeditor.utils.EditorConfigs;
import com.prisario.photoeditor.view.collage.CollageView;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarChangeListener;

import adjust.ColorTemperatureFilter;
import adjust.HueFilter;
import core.lib.editor.gpu.filter.base.AdjustFilterGroup;
import filter.GpuFilter;
import adjust.AdjustValues;

import java.util.ArrayList;
import java.util.List;

public class CollageAdjustPager extends BasePager implements SeekBarChangeListener {
    private LinearLayout seekBarLayout;
    private SeekBar seekBar;
    private TextView valueText;
    private RecyclerView adjustList;
    private AdjustAdapter adapter;
    /**
     * The filter list of adjustFilter; rows, seek bar and reset control all use
     * filters.get(selectedIndex), so it must hold more than selectedIndex entries.
     */
    private List<GpuFilter> filters;
    private CollageView collageView;
    private AdjustFilterGroup adjustFilter;
    /**
     * Index of the highlighted row, starting at 0; refreshData does not reset it, so a reload
     * keeps showing the same adjustment for the newly loaded group.
     */
    private int selectedIndex;

    public CollageAdjustPager(CollageActivity context, CollageView collageView) {
        super(context);
        this.collageView = collageView;
        initView();
        refreshData();
    }

    private void initView() {
        mContentView = mActivity.getLayoutInflater().inflate(LayoutIds.i_common_adjust_content, null);
        // The seek bar strip is looked up in the activity layout, not in this pager's content
        // view, and its children are taken by position: 0 is the reset control, 1 the seek bar, 2
        // the value label.
        seekBarLayout = mActivity.findViewById(ViewIds.upper_beauty_around);
        seekBarLayout.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GpuFilter gpuFilter = filters.get(selectedIndex);
                // Moves the slider to the value AdjustValues gives for the selected filter, then
                // passes the group to the collage view so the reset is applied.
                seekBar.setProgress(AdjustValues.resetProgress(gpuFilter));
                collageView.setAdjustFilter(adjustFilter);
            }
        });
        valueText = (TextView) seekBarLayout.getChildAt(2);
        seekBar = (SeekBar) seekBarLayout.getChildAt(1);
        seekBar.setOnSeekBarChangeListener(this);

        adjustList = mContentView.findViewById(ViewIds.lower_adjust_list);
        adjustList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        adjustList.setLayoutManager(linearLayoutManager);
        adapter = new AdjustAdapter();
        adjustList.setAdapter(adapter);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean bool) {
        synchronized (this) {
            // Progress is stored into the filter object itself, so the shared group changes at
            // once; the row is rebound without a payload so its value text updates, and the label
            // gets the same formatted number.
            GpuFilter gpuFilter = filters.get(selectedIndex);
            AdjustValues.setProgress(gpuFilter, progress);
            adapter.notifyItemChanged(selectedIndex);
            boolean isDoubleValue = AdjustValues.isDoubleOri(gpuFilter);
            String text = AdjustValues.formatProgress(progress, isDoubleValue);
            valueText.setText(text);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Only on release is the edited group pushed to the collage view, so rendering follows the
        // slider's final position rather than every step of the drag.
        collageView.setAdjustFilter(adjustFilter);
    }

    @Override
    public void refreshData() {
        // With no current photo the collage-level group is edited, otherwise the photo's own
        // group. When neither exists, a new group is built over fresh filters; it is not stored on
        // the view or photo here, only passed on later by onStopTrackingTouch or the reset click.
        CollagePhoto currentPhoto = collageView.getCurrentPhoto();
        if (currentPhoto == null) {
            if (collageView.getAdjustFilter() != null) {
                adjustFilter = collageView.getAdjustFilter();
                filters = adjustFilter.getFilters();
            } else {
                filters = EditorConfigs.createEditFunctions(mActivity);
                adjustFilter = new AdjustFilterGroup((ArrayList<GpuFilter>) filters);
            }

        } else {
            if (currentPhoto.getAdjustFilter() != null) {
                adjustFilter = (AdjustFilterGroup) currentPhoto.getAdjustFilter();
                filters = adjustFilter.getFilters();
            } else {
                filters = EditorConfigs.createEditFunctions(mActivity);
                adjustFilter = new AdjustFilterGroup((ArrayList<GpuFilter>) filters);
            }
        }
        // 刷新效果列表
        adapter.notifyDataSetChanged();

        // 刷新选中的项
        GpuFilter gpuFilter = filters.get(selectedIndex);
        // Syncs the label and seek bar to the selected filter of the group just loaded, passing
        // the same isDoubleOri flag to the formatter and the seek bar.
        int value = AdjustValues.getProgress(gpuFilter);
        boolean isDoubleValue = AdjustValues.isDoubleOri(gpuFilter);
        valueText.setText(AdjustValues.formatProgress(value, isDoubleValue));
        seekBar.setDoubleOri(isDoubleValue);
        seekBar.setProgress(value);
    }

    public void showSeekBarLayout(boolean bool) {
        seekBarLayout.setVisibility(bool ? View.VISIBLE : View.GONE);
    }

    class AdjustAdapter extends RecyclerView.Adapter<AdjustHolder> {
        private List<Integer> nameIds;
        private List<Integer> iconIds;
        private int selectedColor, unselectedColor;

        public AdjustAdapter() {
            // Icons and names are indexed by the same position as filters, so these lists need at
            // least as many entries as filters.
            iconIds = EditorConfigs.getSecondaryToolIds(false);
            nameIds = EditorConfigs.getToolbarIds(false);
            selectedColor = ContextCompat.getColor(mActivity, ColorRes.common_colorAccent);
            unselectedColor = ContextCompat.getColor(mActivity, ColorRes.adjust_item_unselected);
        }

        @Override
        public int getItemCount() {
            // Zero rows until refreshData has assigned filters.
            return filters == null ? 0 : filters.size();
        }

        @Override
        public void onBindViewHolder(@NonNull AdjustHolder holder, int position) {
            holder.onBind(position);
        }

        @Override
        public void onBindViewHolder(@NonNull AdjustHolder adjustHolder, int position, @NonNull List<Object> payloads) {
            // An empty payload list does a full bind through the two-argument method; any payload,
            // such as "check" from notifyCheckChanged, only recolours the row and refreshes its
            // value text.
            if (payloads.isEmpty())
                super.onBindViewHolder(adjustHolder, position, payloads);
            else
                adjustHolder.onRefresh(position);
        }

        @NonNull
        @Override
        public AdjustHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new AdjustHolder(LayoutInflater.from(mActivity).inflate(LayoutIds.i_adjust_item_view, parent, false));
        }

        private void notifyCheckChanged() {
            // Rebinds every row with the "check" payload so both the old and new selection repaint
            // without reloading icons and names.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }
    }

    class AdjustHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView ivAdjustThumb;
        private TextView tvAdjustName, tvAdjustValue;

        public AdjustHolder(View itemView) {
            super(itemView);
            ivAdjustThumb = itemView.findViewById(ViewIds.adjust_item_icon);
            tvAdjustName = itemView.findViewById(ViewIds.adjust_item_name);
            tvAdjustValue = itemView.findViewById(ViewIds.adjust_item_value);
            itemView.setOnClickListener(this);
        }

        private void onBind(int position) {
            ivAdjustThumb.setImageResource(adapter.iconIds.get(position));
            tvAdjustName.setText(adapter.nameIds.get(position));
            onRefresh(position);
        }

        private void onRefresh(int position) {
            // The selected row is tinted with the accent colour and all others with the unselected
            // colour; SRC_IN recolours only the icon's opaque pixels.
            if (selectedIndex == position) {
                ivAdjustThumb.setColorFilter(adapter.selectedColor, PorterDuff.Mode.SRC_IN);
                tvAdjustName.setTextColor(adapter.selectedColor);
                tvAdjustValue.setTextColor(adapter.selectedColor);
            } else {
                ivAdjustThumb.setColorFilter(adapter.unselectedColor, PorterDuff.Mode.SRC_IN);
                tvAdjustName.setTextColor(adapter.unselectedColor);
                tvAdjustValue.setTextColor(adapter.unselectedColor);
            }
            GpuFilter gpuFilter = filters.get(position);
            boolean isDefaultValue = AdjustValues.isDefault(gpuFilter);
            // The value is hidden, keeping its space, only for unselected rows whose filter is at
            // its default; the selected row shows its value even at default.
            boolean invisible = selectedIndex != position && isDefaultValue;
            tvAdjustValue.setVisibility(invisible ? View.INVISIBLE : View.VISIBLE);
            if (!invisible) {
                int value = AdjustValues.getProgress(gpuFilter);
                boolean isDoubleValue = AdjustValues.isDoubleOri(gpuFilter);
                String text = AdjustValues.formatProgress(value, isDoubleValue);
                tvAdjustValue.setText(text);
            }
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Selecting a row repaints every row, then loads that filter's progress and
            // isDoubleOri flag into the seek bar.
            selectedIndex = position;
            adapter.notifyCheckChanged();
            GpuFilter gpuFilter = filters.get(position);
            int value = AdjustValues.getProgress(gpuFilter);
            boolean isDoubleValue = AdjustValues.isDoubleOri(gpuFilter);
            tvAdjustValue.setText(AdjustValues.formatProgress(value, isDoubleValue));
            seekBar.setDoubleOri(isDoubleValue);
            seekBar.setProgress(value);
            // Hue and colour temperature get a gradient track and type 1; every other filter uses
            // type 0 and returns before reaching the type 1 line.
            if (gpuFilter instanceof HueFilter) {
                seekBar.setGradientColor(seekBar.getHueColors());
            } else if (gpuFilter instanceof ColorTemperatureFilter) {
                seekBar.setGradientColor(seekBar.getColorTemperatureColors());
            } else {
                seekBar.setType(0);
                return;
            }
            seekBar.setType(1);
        }
    }
}
