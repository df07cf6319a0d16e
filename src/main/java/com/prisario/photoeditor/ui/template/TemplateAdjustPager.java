/*
 * Shows the adjustment panel for a template: a horizontal list of adjustment filters plus a shared
 * seek bar that edits whichever item is selected. refreshData picks the filter group from the
 * current template photo, then from the template group, and otherwise builds a new one from
 * EditorConfigs. Because adjustItems is that group's own filter list, seek bar moves change the
 * filters inside adjustFilter directly. The group is pushed back to the TemplateViewGroup only
 * when tracking stops or when the reset control is clicked. selectedIndex ties the list highlight,
 * the seek bar and the value text to the same filter.
 */
package com.prisario.photoeditor.ui.template;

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

import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.base.BasePager;
import com.prisario.photoeditor.entity.TemplatePhoto;
import com.prisario.photoeditor.utils.EditorConfigs;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarChangeListener;
import com.prisario.photoeditor.view.template.TemplateViewGroup;

import app.res.ColorRes;
import app.res.LayoutIds;
import app.res.ResourceIds2;

import java.util.ArrayList;
import java.util.List;

import adjust.ColorTemperatureFilter;
import adjust.HueFilter;

import core.lib.editor.gpu.filter.base.AdjustFilterGroup;
import filter.GpuFilter;

import adjust.AdjustValues;

public class TemplateAdjustPager extends BasePager implements SeekBarChangeListener {

    private SeekBar seekBar;
    private TextView valueText;
    private LinearLayout seekBarLayout;

    private RecyclerView adjustList;
    private AdjustAdapter adapter;
    private List<GpuFilter> adjustItems;
    /**
     * Index into adjustItems and into the adapter's resource-id lists; refreshData does not reset
     * it, so the same adjustment stays selected after the photo changes.
     */
    private int selectedIndex;

    private AdjustFilterGroup adjustFilter;
    private TemplateViewGroup templateViewGroup;

    public TemplateAdjustPager(TemplateActivity app, TemplateViewGroup viewGroup) {
        super(app);
        this.templateViewGroup = viewGroup;
        initView();
        refreshData();
    }

    private void initView() {
        mContentView = mActivity.getLayoutInflater().inflate(LayoutIds.templateAdjustPager, null);
        // The seek bar row comes from the activity's layout, not from this pager's content view.
        // Child 0 is the reset control, child 1 the seek bar and child 2 the value text.
        seekBarLayout = (LinearLayout) mActivity.findViewById(ResourceIds2.seekBarLayout);
        seekBarLayout.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset restores the selected filter's default progress and immediately applies
                // the whole group to the template.
                GpuFilter filter = adjustItems.get(selectedIndex);
                seekBar.setProgress(AdjustValues.getDefaultProgress(filter));
                templateViewGroup.setAdjustFilter(adjustFilter);
            }
        });
        valueText = (TextView) seekBarLayout.getChildAt(2);
        seekBar = (SeekBar) seekBarLayout.getChildAt(1);
        seekBar.setOnSeekBarChangeListener(this);

        adjustList = (RecyclerView) mContentView.findViewById(ResourceIds2.rvAdjust);
        adjustList.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL,
                false);
        adjustList.setLayoutManager(mLayoutManager);
        adapter = new AdjustAdapter();
        adjustList.setAdapter(adapter);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is written into the filter itself, then the list item is rebound in full (no
        // payload) so its value text follows.
        synchronized (this) {
            GpuFilter filter = adjustItems.get(selectedIndex);
            AdjustValues.setProgress(filter, progress);
            adapter.notifyItemChanged(selectedIndex);
            boolean doubleOri = AdjustValues.isDoubleOri(filter);
            valueText.setText(AdjustValues.formatProgress(progress, doubleOri));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Applying the group only on release keeps dragging from pushing the filter to the
        // template on every progress change.
        templateViewGroup.setAdjustFilter(adjustFilter);
    }

    @Override
    public void refreshData() {
        TemplatePhoto templatePhoto = templateViewGroup.getCurrentPhoto();
        if (templatePhoto == null) {
            // With no current photo, the group stored on the TemplateViewGroup is used, or a new
            // one is built.
            if (templateViewGroup.getAdjustFilter() != null) {
                adjustFilter = (AdjustFilterGroup) templateViewGroup.getAdjustFilter();
                adjustItems = adjustFilter.getFilters();
            } else {
                adjustItems = EditorConfigs.createEditFunctions(mActivity);
                // The cast requires createEditFunctions to return an ArrayList.
                adjustFilter = new AdjustFilterGroup((ArrayList<GpuFilter>) adjustItems);
            }
        } else {
            if (templatePhoto.getAdjustFilter() != null) {
                adjustFilter = (AdjustFilterGroup) templatePhoto.getAdjustFilter();
                adjustItems = adjustFilter.getFilters();
            } else {
                adjustItems = EditorConfigs.createEditFunctions(mActivity);
                adjustFilter = new AdjustFilterGroup((ArrayList<GpuFilter>) adjustItems);
            }
        }
        adapter.notifyDataSetChanged();
        // The seek bar and value text are resynced to the selected filter of the newly chosen
        // group.
        GpuFilter filter = adjustItems.get(selectedIndex);
        int value = AdjustValues.getProgress(filter);
        boolean doubleOri = AdjustValues.isDoubleOri(filter);
        valueText.setText(AdjustValues.formatProgress(value, doubleOri));
        // The double-origin flag is set before the progress so the bar interprets the value in the
        // right mode.
        seekBar.setDoubleOri(doubleOri);
        seekBar.setProgress(value);
    }

    public void showSeekBarLayout(boolean show) {
        seekBarLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    class AdjustAdapter extends RecyclerView.Adapter<AdjustHolder> {
        /**
         * Thumbnails and names are looked up by the same position as adjustItems, so these lists
         * must follow the same order and be at least as long.
         */
        private List<Integer> thumbResIds = EditorConfigs.getSecondaryToolIds(false);
        private List<Integer> nameResIds = EditorConfigs.getToolbarIds(false);
        private int selectedColor, normalColor;

        public AdjustAdapter() {
            selectedColor = ContextCompat.getColor(mActivity, ColorRes.colorSelected);
            normalColor = ContextCompat.getColor(mActivity, ColorRes.colorNormal);
        }

        @Override
        public AdjustHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AdjustHolder(LayoutInflater.from(mActivity).inflate(LayoutIds.itemAdjust, parent, false));
        }

        @Override
        public void onBindViewHolder(AdjustHolder holder, int position) {
            holder.onBind(position);
        }

        @Override
        public void onBindViewHolder(AdjustHolder holder, int position, List<Object> payloads) {
            // An empty payload list means a full bind with thumbnail and name; the "check" payload
            // only recolors and refreshes the value.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.onRefresh(position);
            }
        }

        @Override
        public int getItemCount() {
            return adjustItems == null ? 0 : adjustItems.size();
        }

        private void notifyCheckChanged() {
            // Every item gets the "check" payload so the old and new selection are both recolored
            // without rebinding images.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }
    }

    class AdjustHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView ivAdjustThumb;
        private TextView tvAdjustName, tvAdjustValue;

        public AdjustHolder(View view) {
            super(view);
            ivAdjustThumb = (ImageView) view.findViewById(ResourceIds2.ivAdjustThumb);
            tvAdjustName = (TextView) view.findViewById(ResourceIds2.tvAdjustName);
            tvAdjustValue = (TextView) view.findViewById(ResourceIds2.tvAdjustValue);
            view.setOnClickListener(this);
        }

        private void onBind(int position) {
            ivAdjustThumb.setImageResource(adapter.thumbResIds.get(position));
            tvAdjustName.setText(adapter.nameResIds.get(position));
            onRefresh(position);
        }

        private void onRefresh(int position) {
            if (selectedIndex == position) {
                ivAdjustThumb.setColorFilter(adapter.selectedColor, PorterDuff.Mode.SRC_IN);
                tvAdjustName.setTextColor(adapter.selectedColor);
                tvAdjustValue.setTextColor(adapter.selectedColor);
            } else {
                ivAdjustThumb.setColorFilter(adapter.normalColor, PorterDuff.Mode.SRC_IN);
                tvAdjustName.setTextColor(adapter.normalColor);
                tvAdjustValue.setTextColor(adapter.normalColor);
            }

            GpuFilter filter = adjustItems.get(position);
            boolean hideValue = AdjustValues.shouldHideValue(filter);
            // The selected item always shows its value; other items follow shouldHideValue, and
            // INVISIBLE keeps their layout space.
            hideValue = selectedIndex == position ? false : hideValue;
            tvAdjustValue.setVisibility(hideValue ? View.INVISIBLE : View.VISIBLE);
            if (!hideValue) {
                int progress = AdjustValues.getProgress(filter);
                boolean doubleOri = AdjustValues.isDoubleOri(filter);
                tvAdjustValue.setText(AdjustValues.formatProgress(progress, doubleOri));
            }
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // selectedIndex changes before the refresh so onRefresh colors the new item as
            // selected and the old one as normal.
            selectedIndex = position;
            adapter.notifyCheckChanged();
            GpuFilter filter = adjustItems.get(position);
            int progress = AdjustValues.getProgress(filter);
            boolean doubleOri = AdjustValues.isDoubleOri(filter);
            tvAdjustValue.setText(AdjustValues.formatProgress(progress, doubleOri));
            seekBar.setDoubleOri(doubleOri);
            seekBar.setProgress(progress);

            // type 1 draws a gradient track, type 0 a plain one
            if (filter instanceof HueFilter) {
                // Hue and color temperature get their own gradient colors on the track; every
                // other filter uses the plain track.
                seekBar.setGradientColor(seekBar.getHueColors());
                seekBar.setType(1);
            } else if (filter instanceof ColorTemperatureFilter) {
                seekBar.setGradientColor(seekBar.getColorTemperatureColors());
                seekBar.setType(1);
            } else {
                seekBar.setType(0);
            }
        }
    }
}
