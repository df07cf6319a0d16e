/*
 * Shows a horizontal picker of glitch effects for a template collage, with a shared seek bar that
 * tunes the strength of the selected effect. The filter list comes from
 * EditorConfigs.createAdjustFunctions, and entry 0 is drawn as the "none" choice. currentFilter is
 * the state shared by the menu, the seek bar listener and the list holders: show picks it, a tap
 * on an item replaces it, and dragging the bar edits its value. The chosen filter reaches the
 * TemplateViewGroup through setGlitchFilter, both on item taps and when a drag ends.
 */
package com.prisario.photoeditor.ui.template;

import android.graphics.Color;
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

import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.entity.TemplatePhoto;
import com.prisario.photoeditor.utils.EditorConfigs;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarChangeListener;
import com.prisario.photoeditor.view.template.TemplateViewGroup;
import com.lb.library.DensityUtils;

import app.res.ColorRes;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringRes;
import app.res.ViewIds;

import filter.GpuFilter;
import decoration.SpacingItemDecoration;
import glitch.ProgressGlitchFilter;
import menu.MenuView;

import java.util.List;

public class TemplateGlitchMenu implements MenuView, View.OnClickListener {

    private TemplateActivity mActivity;
    private View view;
    private TemplateViewGroup templateViewGroup;
    /**
     * Candidates for the picker, indexed the same as adapter positions; index 0 is the no-glitch
     * entry.
     */
    private List<GpuFilter> gpuGlitchFilters;
    /**
     * Filter currently selected; null until show first runs, and compared by equals against list
     * entries to mark the selection.
     */
    private GpuFilter currentFilter;

    private LinearLayout layoutSeekBar;
    private TextView tvProgress;
    private SeekBar seekBarFilter;
    private RecyclerView rvGlitch;
    private GlitchFilterAdapter glitchAdapter;

    public TemplateGlitchMenu(TemplateActivity activity, TemplateViewGroup templateViewGroup) {
        mActivity = activity;
        this.templateViewGroup = templateViewGroup;
        view = activity.getLayoutInflater().inflate(LayoutIds.layout_template_glitch_menu, null);
        view.findViewById(ViewIds.btn_glitch_close).setOnClickListener(this);
        gpuGlitchFilters = EditorConfigs.createAdjustFunctions(mActivity);
        // The bar layout is looked up in the activity. Its child 0 must be the SeekBar and
        // child 1 the progress label, or the casts below fail.
        layoutSeekBar = (LinearLayout) mActivity.findViewById(ViewIds.layout_seek_bar);
        tvProgress = (TextView) layoutSeekBar.getChildAt(1);
        seekBarFilter = (SeekBar) layoutSeekBar.getChildAt(0);
        // A drag updates the filter value and the label on every step, but hands the filter to the
        // template group only when the touch ends.
        seekBarFilter.setOnSeekBarChangeListener(new SeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int pos, boolean fromUser) {
                // Filters that are not progress-based ignore bar movement, and the label is left
                // as it was.
                if (currentFilter instanceof ProgressGlitchFilter) {
                    ProgressGlitchFilter filter = (ProgressGlitchFilter) currentFilter;
                    filter.setValue(pos);
                    tvProgress.setText(String.valueOf(pos));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                templateViewGroup.setGlitchFilter(currentFilter);
            }
        });
        int itemSpace = DensityUtils.dp2px(mActivity, 2);
        rvGlitch = (RecyclerView) view.findViewById(ViewIds.rv_glitch);
        rvGlitch.addItemDecoration(new SpacingItemDecoration(itemSpace, true, false, itemSpace, itemSpace));
        rvGlitch.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        glitchAdapter = new GlitchFilterAdapter();
        rvGlitch.setAdapter(glitchAdapter);
    }

    @Override
    public int getMenuHeight() {
        // Fixed height of 152 dp, turned into pixels for the device.
        return DensityUtils.dp2px(mActivity, 152);
    }

    @Override
    public View getMenuView() {
        return view;
    }

    @Override
    public void hide() {
        templateViewGroup.setSwapEnabled(true);
        mActivity.showActionBar();
        showSeekBarLayout(false);
        templateViewGroup.setCurrentTemplateViewNull();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void show() {
        templateViewGroup.setSwapEnabled(false);
        TemplatePhoto currentPhoto = templateViewGroup.getCurrentPhoto();
        // With no selected photo, the group-wide filter is shown; otherwise the photo's own filter
        // is shown. Either falls back to entry 0 when unset, so a photo with no glitch yet opens
        // with the "none" entry highlighted.
        if (currentPhoto == null) {
            currentFilter = templateViewGroup.getGlitchFilter() != null
                    ? templateViewGroup.getGlitchFilter() : gpuGlitchFilters.get(0);
        } else {
            currentFilter = currentPhoto.getGlitchFilter() != null
                    ? currentPhoto.getGlitchFilter() : gpuGlitchFilters.get(0);
        }
        // Runs after currentFilter is set, because onRefresh compares every entry against it.
        glitchAdapter.refreshSelection();
        // The label and bar are synced to the stored value, so reopening the menu shows the last
        // strength rather than the default.
        if (currentFilter instanceof ProgressGlitchFilter) {
            tvProgress.setText(String.valueOf(((ProgressGlitchFilter) currentFilter).getValue()));
            seekBarFilter.setProgress(((ProgressGlitchFilter) currentFilter).getValue());
        }
        showSeekBarLayout(true);
    }

    public void showSeekBarLayout(boolean show) {
        // INVISIBLE rather than GONE keeps the bar's space in the layout; the bar appears only
        // when asked and the current filter is progress-based.
        layoutSeekBar.setVisibility(show && currentFilter instanceof ProgressGlitchFilter ? View.VISIBLE : View.INVISIBLE);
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
    public void onClick(View v) {
        mActivity.hideMenu();
    }

    class GlitchFilterAdapter extends RecyclerView.Adapter<GlitchHolder> {

        @NonNull
        @Override
        public GlitchHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new GlitchHolder(LayoutInflater.from(mActivity).
                    inflate(LayoutIds.item_template_glitch, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull GlitchHolder holder, int position) {
            holder.onBind(position);
        }

        /**
         * A "check" payload from refreshSelection only redraws the selection frame; an empty
         * payload list falls through to the full bind through the two-argument overload.
         */
        @Override
        public void onBindViewHolder(@NonNull GlitchHolder holder, int position, @NonNull List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.onRefresh(position);
            }
        }

        @Override
        public int getItemCount() {
            return gpuGlitchFilters == null ? 0 : gpuGlitchFilters.size();
        }

        private void refreshSelection() {
            // Notifies every item with a payload, so holders take the light onRefresh path instead
            // of reloading thumbnails and names.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }
    }

    class GlitchHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView ivGlitchThumb;
        private ImageView ivSelectFrame;
        private TextView tvGlitchName;

        public GlitchHolder(@NonNull View itemView) {
            super(itemView);
            ivGlitchThumb = (ImageView) itemView.findViewById(ViewIds.iv_glitch_thumb);
            tvGlitchName = (TextView) itemView.findViewById(ViewIds.tv_glitch_name);
            ivSelectFrame = (ImageView) itemView.findViewById(ViewIds.iv_select_frame);
            itemView.setOnClickListener(this);
        }

        public void onBind(int position) {
            // Position 0 uses fixed "none" artwork and label instead of the filter's own thumbnail
            // and name.
            if (position == 0) {
                ivGlitchThumb.setImageResource(ResourceIds.ic_glitch_none);
                tvGlitchName.setText(StringRes.glitch_none);
            } else {
                GpuFilter gpuFilter = gpuGlitchFilters.get(position);
                ivGlitchThumb.setImageResource(gpuFilter.getThumbResId());
                tvGlitchName.setText(gpuFilter.getName());
            }
            onRefresh(position);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Tapping the entry that is already selected does nothing, so its tuned value is not
            // reset to the default.
            if (currentFilter.equals(gpuGlitchFilters.get(position))) {
                return;
            }
            currentFilter = gpuGlitchFilters.get(position);
            glitchAdapter.refreshSelection();
            // Every entry past 0 must be a ProgressGlitchFilter for these casts. Switching to one
            // resets its value to its default and syncs the bar and the label, so a filter left at
            // another strength earlier starts again from its default.
            if (position != 0) {
                ((ProgressGlitchFilter) currentFilter).setValue((((ProgressGlitchFilter) currentFilter).getDefaultValue()));
                seekBarFilter.setProgress(((ProgressGlitchFilter) currentFilter).getDefaultValue());
                tvProgress.setText(String.valueOf(((ProgressGlitchFilter) currentFilter).getDefaultValue()));
            }
            // Applied at once on a tap, unlike bar drags, which apply on release.
            templateViewGroup.setGlitchFilter(currentFilter);
            showSeekBarLayout(true);
        }

        public void onRefresh(int position) {
            // Position 0 gets a transparent frame with its own selected icon; other positions get
            // an accent-coloured background behind the selected overlay.
            if (currentFilter.equals(gpuGlitchFilters.get(position))) {
                ivSelectFrame.setVisibility(View.VISIBLE);
                if (position == 0) {
                    ivSelectFrame.setBackgroundColor(Color.TRANSPARENT);
                    ivSelectFrame.setImageResource(ResourceIds.ic_glitch_none_selected);
                } else {
                    ivSelectFrame.setBackgroundColor(ContextCompat.getColor(mActivity, ColorRes.color_accent));
                    ivSelectFrame.setImageResource(ResourceIds.ic_glitch_selected);
                }
            } else {
                ivSelectFrame.setVisibility(View.GONE);
            }
        }
    }
}
