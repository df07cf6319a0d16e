/*
 * Builds the adjustment pager for the freestyle editor: a horizontal list of GPU adjustment
 * filters plus one shared seek bar that edits the selected filter. refreshData picks the
 * AdjustFilterGroup to edit (the current canvas photo's color filter, else the view's own adjust
 * filter, else a new group) and syncs the seek bar to the selected filter. Dragging writes
 * progress into the filter and refreshes that list cell at once, but the group is sent to
 * FreeStyleView only when the drag stops or the reset control is tapped. selectedIndex is shared
 * by the adapter, holders and seek bar handlers.
 */
package com.prisario.photoeditor.ui.freestyle;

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

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.base.BasePager;
import com.prisario.photoeditor.utils.EditorConfigs;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.view.freestyle.FreestyleItem;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarChangeListener;

import app.res.ColorRes;
import app.res.LayoutIds;
import app.res.ResourceIds2;

import adjust.ColorTemperatureFilter;
import adjust.HueFilter;
import core.lib.editor.gpu.filter.base.AdjustFilterGroup;
import filter.GpuFilter;
import adjust.AdjustValues;

import java.util.ArrayList;
import java.util.List;

public class FreestyleAdjustPager extends BasePager implements SeekBarChangeListener {

    private LinearLayout seekBarLayout;
    private SeekBar seekBar;
    private TextView seekBarValue;
    private List<GpuFilter> adjustItems;
    private AdjustAdapter adjustAdapter;
    private RecyclerView rvAdjust;
    /**
     * Index into adjustItems of the filter the seek bar edits; refreshData does not reset it, so
     * each list it loads must have more than selectedIndex items.
     */
    private int selectedIndex;
    /**
     * The group that owns adjustItems; this same instance is what gets passed to setAdjustFilter.
     */
    private AdjustFilterGroup adjustFilter;
    private FreeStyleView freeStyleView;

    public FreestyleAdjustPager(FreestyleActivity activity, FreeStyleView freeStyleView) {
        super(activity);
        this.freeStyleView = freeStyleView;
        initView();
        refreshData();
    }

    private void initView() {
        mContentView = mActivity.getLayoutInflater().inflate(LayoutIds.freestyle_adjust_pager, null);

        // Looked up in the activity's view tree, not in mContentView; its children are used by
        // position: 0 resets, 1 is the seek bar and 2 the value text.
        seekBarLayout = mActivity.findViewById(ResourceIds2.seek_bar_layout);
        // the first child resets the selected filter to its default value
        seekBarLayout.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GpuFilter filter = adjustItems.get(selectedIndex);
                seekBar.setProgress(AdjustValues.getDefaultProgress(filter));
                // The whole group is handed to the view after the reset, the same way a finished
                // drag applies it.
                freeStyleView.setAdjustFilter(adjustFilter);
            }
        });

        seekBarValue = (TextView) seekBarLayout.getChildAt(2);
        seekBar = (SeekBar) seekBarLayout.getChildAt(1);
        seekBar.setOnSeekBarChangeListener(this);

        rvAdjust = mContentView.findViewById(ResourceIds2.adjust_list);
        rvAdjust.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false);
        rvAdjust.setLayoutManager(manager);
        adjustAdapter = new AdjustAdapter();
        rvAdjust.setAdapter(adjustAdapter);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Locks on the pager while the filter value and label are updated together.
        synchronized (this) {
            GpuFilter filter = adjustItems.get(selectedIndex);
            AdjustValues.setProgress(filter, progress);
            // Redraws the selected cell so its value text follows the drag.
            adjustAdapter.notifyItemChanged(selectedIndex);
            boolean isDoubleOri = AdjustValues.isDoubleOri(filter);
            seekBarValue.setText(AdjustValues.formatProgress(progress, isDoubleOri));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The view gets the group only once the finger lifts, not on every progress step.
        freeStyleView.setAdjustFilter(adjustFilter);
    }

    public void showSeekBarLayout(boolean visible) {
        seekBarLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void refreshData() {
        // Source of the group: the current photo's own filter, else the view's global one, else a
        // new group built from createEditFunctions.
        FreestyleItem item = freeStyleView.getCurrentPhoto();
        if (item == null) {
            if (freeStyleView.getAdjustFilter() != null) {
                adjustFilter = freeStyleView.getAdjustFilter();
                adjustItems = adjustFilter.getFilters();
            } else {
                adjustItems = EditorConfigs.createEditFunctions(mActivity);
                // The cast requires createEditFunctions to return an ArrayList.
                adjustFilter = new AdjustFilterGroup((ArrayList<GpuFilter>) adjustItems);
            }
        } else if (item.getColorFilter() != null) {
            adjustFilter = (AdjustFilterGroup) item.getColorFilter();
            adjustItems = adjustFilter.getFilters();
        } else {
            adjustItems = EditorConfigs.createEditFunctions(mActivity);
            adjustFilter = new AdjustFilterGroup((ArrayList<GpuFilter>) adjustItems);
        }
        adjustAdapter.notifyDataSetChanged();
        // Syncs the bar to the filter at the kept selectedIndex, so the selection survives a data
        // refresh.
        GpuFilter filter = adjustItems.get(selectedIndex);
        int progress = AdjustValues.getProgress(filter);
        boolean isDoubleOri = AdjustValues.isDoubleOri(filter);
        seekBarValue.setText(AdjustValues.formatProgress(progress, isDoubleOri));
        seekBar.setDoubleOri(isDoubleOri);
        seekBar.setProgress(progress);
    }

    class AdjustHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView ivAdjustThumb;
        private TextView tvAdjustName;
        private TextView tvAdjustValue;

        public AdjustHolder(View itemView) {
            super(itemView);
            ivAdjustThumb = itemView.findViewById(ResourceIds2.iv_adjust_thumb);
            tvAdjustName = itemView.findViewById(ResourceIds2.tv_adjust_name);
            tvAdjustValue = itemView.findViewById(ResourceIds2.tv_adjust_value);
            itemView.setOnClickListener(this);
        }

        private void onBind(int position) {
            ivAdjustThumb.setImageResource(adjustAdapter.thumbResIds.get(position));
            tvAdjustName.setText(adjustAdapter.nameResIds.get(position));
            onRefresh(position);
        }

        /**
         * Used for full binds and for the "check" payload: it tints the thumbnail and both texts
         * with the selected or unselected color, then shows or hides the value.
         */
        private void onRefresh(int position) {
            if (selectedIndex == position) {
                ivAdjustThumb.setColorFilter(adjustAdapter.selectedColor, PorterDuff.Mode.SRC_IN);
                tvAdjustName.setTextColor(adjustAdapter.selectedColor);
                tvAdjustValue.setTextColor(adjustAdapter.selectedColor);
            } else {
                ivAdjustThumb.setColorFilter(adjustAdapter.unselectedColor, PorterDuff.Mode.SRC_IN);
                tvAdjustName.setTextColor(adjustAdapter.unselectedColor);
                tvAdjustValue.setTextColor(adjustAdapter.unselectedColor);
            }
            GpuFilter filter = adjustItems.get(position);
            boolean empty = AdjustValues.isDefault(filter);
            // unselected items at their default value hide the value text
            boolean invisible = selectedIndex != position && empty;
            tvAdjustValue.setVisibility(invisible ? View.INVISIBLE : View.VISIBLE);
            if (!invisible) {
                int value = AdjustValues.getProgress(filter);
                boolean isDoubleOri = AdjustValues.isDoubleOri(filter);
                tvAdjustValue.setText(AdjustValues.formatProgress(value, isDoubleOri));
            }
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            selectedIndex = position;
            // Every item is rebound with a payload, so only tints and value text redraw.
            adjustAdapter.refreshCheckedState();
            GpuFilter filter = adjustItems.get(position);
            int progress = AdjustValues.getProgress(filter);
            boolean isDoubleOri = AdjustValues.isDoubleOri(filter);
            // Writes to this holder's value text, which is the newly selected cell.
            tvAdjustValue.setText(AdjustValues.formatProgress(progress, isDoubleOri));
            seekBar.setDoubleOri(isDoubleOri);
            seekBar.setProgress(progress);
            // Hue and color temperature get a gradient track with type 1; every other filter uses
            // type 0.
            if (filter instanceof HueFilter) {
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

    class AdjustAdapter extends RecyclerView.Adapter<AdjustHolder> {
        /**
         * Thumbnails and names are matched to adjustItems by position, so both lists must follow
         * the same order and be at least as long.
         */
        private List<Integer> thumbResIds = EditorConfigs.getSecondaryToolIds(false);
        private List<Integer> nameResIds = EditorConfigs.getToolbarIds(false);
        private int selectedColor = ContextCompat.getColor(mActivity, ColorRes.color_selected);
        private int unselectedColor = ContextCompat.getColor(mActivity, ColorRes.color_unselected);

        public AdjustAdapter() {
        }

        private void refreshCheckedState() {
            // The "check" payload sends each item through onRefresh instead of a full onBind.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            // Returns 0 while adjustItems is still null, as it is when the adapter is set before
            // the first refreshData.
            return adjustItems == null ? 0 : adjustItems.size();
        }

        @Override
        public void onBindViewHolder(AdjustHolder holder, int position) {
            holder.onBind(position);
        }

        @Override
        public void onBindViewHolder(AdjustHolder holder, int position, List<Object> payloads) {
            // With no payloads, super routes to the two-argument onBindViewHolder and so to a full
            // onBind.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
                return;
            }
            holder.onRefresh(position);
        }

        @Override
        public AdjustHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AdjustHolder(LayoutInflater.from(mActivity).inflate(LayoutIds.item_adjust, parent, false));
        }
    }

}
