/*
 * Lets the user tune a list of GPU adjustment filters with one shared seek bar and a horizontal
 * list of adjustment items. The constructor builds the filter list, wraps it in an
 * AdjustFilterGroup, builds the views, and then syncs the seek bar to the selected item (index 0
 * at first). While the user drags, progress is written into the selected filter and the row and
 * value label are updated. Only when the drag ends, or the reset control is tapped, is the group
 * handed to the MultiFitConfigure and the activity asked to redraw. The seek bar row belongs to
 * the activity layout, not to this pager's content view.
 */
package com.prisario.photoeditor.ui.multifit;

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

import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.base.BasePager;
import com.prisario.photoeditor.utils.EditorConfigs;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarChangeListener;

import app.res.ColorRes;
import app.res.LayoutIds;
import app.res.ResourceIds2;

import java.util.List;

import adjust.ColorTemperatureFilter;
import adjust.HueFilter;
import core.lib.editor.gpu.filter.base.AdjustFilterGroup;
import filter.GpuFilter;
import adjust.AdjustValues;

public class MultiFitAdjustPager extends BasePager implements SeekBarChangeListener {
    private MultiFitActivity activity;
    private TextView valueText;
    private SeekBar seekBar;
    private LinearLayout seekBarLayout;
    private RecyclerView recyclerView;
    private AdjustAdapter adapter;
    /**
     * Index into adjustItems, the icon list and the name list alike; it starts at 0, so the first
     * adjustment is selected at first.
     */
    private int selectedIndex;
    private MultiFitConfigure configure;
    private List<GpuFilter> adjustItems;
    /**
     * Built from adjustItems, whose filters the seek bar edits; this group is what gets passed to
     * configure.setAdjustFilter.
     */
    private AdjustFilterGroup adjustFilter;

    public MultiFitAdjustPager(MultiFitActivity activity, MultiFitConfigure configure) {
        super(activity);
        this.activity = activity;
        this.configure = configure;
        this.adjustItems = EditorConfigs.createEditFunctions(activity);
        this.adjustFilter = new AdjustFilterGroup(adjustItems);
        // initView must run before refreshData, because refreshData writes to valueText and
        // seekBar, which initView assigns.
        this.initView();
        this.refreshData();
    }

    /**
     * 对应seekbarLayout布局
     */
    private void initView() {
        mContentView = mActivity.getLayoutInflater().inflate(LayoutIds.adjust_pager_layout, null);
        // Looked up on the activity rather than in mContentView, so these controls sit outside the
        // pager's inflated layout.
        seekBarLayout = mActivity.findViewById(ResourceIds2.seek_bar_layout);
        // The first child works as a reset: it moves the seek bar back to the selected filter's
        // default progress and applies the group at once.
        seekBarLayout.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GpuFilter item = adjustItems.get(selectedIndex);
                seekBar.setProgress(AdjustValues.getDefaultProgress(item));
                /**
                 * 设置调节操作
                 */
                configure.setAdjustFilter(adjustFilter);
                activity.refreshBitmap();
            }
        });
        // Children are read by position: 0 is the reset control, 1 the seek bar and 2 the value
        // label, so reordering the layout breaks these casts.
        valueText = (TextView) seekBarLayout.getChildAt(2);
        seekBar = (SeekBar) seekBarLayout.getChildAt(1);
        seekBar.setOnSeekBarChangeListener(this);

        // 底部调节项列表
        recyclerView = mContentView.findViewById(ResourceIds2.adjust_recycler);
        recyclerView.setHasFixedSize(true);
        // 横向列表布局
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // 调节项适配器
        adapter = new AdjustAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * 滑动条监听
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // The pager itself is the lock, so progress writes and label updates for one change are
        // done as a unit.
        synchronized (this) {
            GpuFilter item = adjustItems.get(selectedIndex);
            AdjustValues.setProgress(item, i);
            // A notify without a payload rebinds the whole row through onBind, so its value text
            // shows the new progress.
            adapter.notifyItemChanged(selectedIndex);
            boolean isDouble = AdjustValues.isDoubleOri(item);
            String value = AdjustValues.formatProgress(i, isDouble);
            valueText.setText(value);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * 停止拖动后应用调节
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Intermediate progress only changes filter values and labels; the bitmap is re-rendered
        // once, here, when the touch ends.
        configure.setAdjustFilter(adjustFilter);
        activity.refreshBitmap();
    }

    /**
     * 设置滑动条
     */
    @Override
    public void refreshData() {
        // Reads the selected filter's current progress and whether its range is double-sided, then
        // sets the label, mode and position of the seek bar from them.
        GpuFilter item = adjustItems.get(selectedIndex);
        int progress = AdjustValues.getProgress(item);
        boolean isDouble = AdjustValues.isDoubleOri(item);
        String value = AdjustValues.formatProgress(progress, isDouble);
        valueText.setText(value);
        seekBar.setDoubleOri(isDouble);
        seekBar.setProgress(progress);
    }

    public void showSeekBarLayout(boolean show) {
        seekBarLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * 调节项列表的item
     */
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

        /**
         * The same position indexes iconResIds, nameResIds and adjustItems, so the three lists
         * must have the same order and length.
         */
        private void onBind(int position) {
            ivAdjustThumb.setImageResource(adapter.iconResIds.get(position));
            tvAdjustName.setText(adapter.nameResIds.get(position));
            onRefresh(position);
        }

        /**
         * The selected row is tinted with the accent color and the others with the normal color.
         * The value label is made INVISIBLE, keeping its space, only when the row is not selected
         * and its filter is at its default. For example, with selectedIndex 2, a default filter at
         * position 3 hides its value, while position 2 always shows its value.
         */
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

            GpuFilter item = adjustItems.get(position);
            boolean longNone = AdjustValues.isDefault(item);
            boolean isChange = selectedIndex != position && longNone;
            tvAdjustValue.setVisibility(isChange ? View.INVISIBLE : View.VISIBLE);
            if (!isChange) {
                int progress = AdjustValues.getProgress(item);
                boolean isDouble = AdjustValues.isDoubleOri(item);
                String value = AdjustValues.formatProgress(progress, isDouble);
                tvAdjustValue.setText(value);
            }
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            selectedIndex = position;
            // Sends the "check" payload to every row, so each runs onRefresh and updates only its
            // tint and value, not its icon and name.
            adapter.refreshCheckState();
            GpuFilter item = adjustItems.get(position);
            int progress = AdjustValues.getProgress(item);
            boolean isDouble = AdjustValues.isDoubleOri(item);
            String value = AdjustValues.formatProgress(progress, isDouble);
            tvAdjustValue.setText(value);
            // Double-sided mode is set before the progress so the new value is placed on the right
            // kind of scale.
            seekBar.setDoubleOri(isDouble);
            seekBar.setProgress(progress);
            // Hue and color temperature get a gradient track and type 1; every other filter uses
            // type 0.
            if (item instanceof HueFilter) {
                seekBar.setGradientColor(seekBar.getHueColors());
                seekBar.setType(1);
            } else if (item instanceof ColorTemperatureFilter) {
                seekBar.setGradientColor(seekBar.getColorTemperatureColors());
                seekBar.setType(1);
            } else {
                seekBar.setType(0);
            }
        }
    }

    /**
     * 调节项列表适配器
     */
    class AdjustAdapter extends RecyclerView.Adapter<AdjustHolder> {
        private int selectedColor;
        private int normalColor;
        private List<Integer> iconResIds;
        private List<Integer> nameResIds;

        public AdjustAdapter() {
            this.iconResIds = EditorConfigs.getSecondaryToolIds(false);
            this.nameResIds = EditorConfigs.getToolbarIds(false);
            this.selectedColor = ContextCompat.getColor(mActivity, ColorRes.accent);
            this.normalColor = ContextCompat.getColor(mActivity, ColorRes.normal);
        }

        private void refreshCheckState() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            // Reports no rows when the filter list is null.
            return adjustItems == null ? 0 : adjustItems.size();
        }

        @Override
        public void onBindViewHolder(AdjustHolder holder, int position) {
            holder.onBind(position);
        }

        @Override
        public void onBindViewHolder(AdjustHolder holder, int position, List<Object> payloads) {
            // With no payload, super routes to the two-argument onBindViewHolder for a full bind;
            // with the "check" payload, only colors and value are refreshed.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.onRefresh(position);
            }

        }

        @Override
        public AdjustHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AdjustHolder(LayoutInflater.from(mActivity).inflate(LayoutIds.adjust_item_layout, parent, false));
        }
    }
}
