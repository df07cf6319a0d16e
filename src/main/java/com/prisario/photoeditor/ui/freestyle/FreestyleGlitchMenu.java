/*
 * Builds the glitch-effect menu for the freestyle editor: a horizontal list of glitch filters plus
 * a shared seek bar that tunes the chosen filter's strength. show() picks the current filter from
 * the selected photo or the view, marks it in the list and syncs the seek bar. Tapping a list item
 * swaps the filter, resets it to its default value and hands it to FreeStyleView. Dragging the
 * seek bar changes the filter's value live, and the filter is handed back to the view when the
 * drag ends. currentFilter is the state that the menu, the adapter and the seek bar listener all
 * read and write.
 */
package com.prisario.photoeditor.ui.freestyle;

import android.graphics.Color;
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
import com.prisario.photoeditor.utils.EditorConfigs;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.view.freestyle.FreestyleItem;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarChangeListener;
import com.lb.library.DensityUtils;

import app.res.ColorRes;
import res.DrawableRes;
import app.res.LayoutIds;
import app.res.StringRes;
import app.res.ViewIds;

import java.util.List;

import filter.GpuFilter;
import decoration.SpacingItemDecoration;
import glitch.ProgressGlitchFilter;
import menu.MenuView;

/**
 * The menu is closed only by the close button, which asks the activity to hide it; the activity
 * then calls hide().
 */
public class FreestyleGlitchMenu implements MenuView, View.OnClickListener {

    private FreestyleActivity mActivity;
    private View view;
    private LinearLayout layoutSeekBar;
    private TextView tvProgress;
    private SeekBar seekBarFilter;
    /**
     * Index 0 is the "none" entry; the holder code casts every later entry to
     * ProgressGlitchFilter, so the list must keep that shape.
     */
    private List<GpuFilter> gpuGlitchFilters;
    private GlitchFilterAdapter glitchAdapter;
    private RecyclerView rvGlitch;
    private FreeStyleView freeStyleView;
    /**
     * Shared selection read by the seek bar listener, the list holders and showSeekBarLayout; set
     * first in show().
     */
    private GpuFilter currentFilter;

    public FreestyleGlitchMenu(final FreestyleActivity activity, final FreeStyleView freeStyleView) {
        mActivity = activity;
        this.freeStyleView = freeStyleView;
        view = activity.getLayoutInflater().inflate(LayoutIds.layout_glitch_menu, null);
        view.findViewById(ViewIds.glitch_close).setOnClickListener(this);
        gpuGlitchFilters = EditorConfigs.createAdjustFunctions(mActivity);

        // The seek bar layout belongs to the activity, not to this menu's view, so this menu must
        // show and hide it itself. Child 0 must be the SeekBar and child 1 the progress
        // label, or the casts below fail.
        layoutSeekBar = mActivity.findViewById(ViewIds.layout_seek_bar);
        tvProgress = (TextView) layoutSeekBar.getChildAt(1);
        seekBarFilter = (SeekBar) layoutSeekBar.getChildAt(0);
        seekBarFilter.setOnSeekBarChangeListener(new SeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The "none" filter has no strength, so progress is ignored unless the selected
                // filter can take a value.
                if (currentFilter instanceof ProgressGlitchFilter) {
                    ((ProgressGlitchFilter) currentFilter).setValue(progress);
                    tvProgress.setText(String.valueOf(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The filter's value was already changed during the drag; this hands the filter to
                // the view once, when the finger lifts.
                freeStyleView.setGlitchFilter(currentFilter);
            }
        });

        int space = DensityUtils.dp2px(mActivity, 2);
        rvGlitch = view.findViewById(ViewIds.rv_glitch);
        // 2 dp gaps between items and at both ends of the horizontal list.
        rvGlitch.addItemDecoration(new SpacingItemDecoration(space, true, false, space, space));
        rvGlitch.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        glitchAdapter = new GlitchFilterAdapter();
        rvGlitch.setAdapter(glitchAdapter);
    }

    @Override
    public int getMenuHeight() {
        return DensityUtils.dp2px(mActivity, 152);
    }

    @Override
    public View getMenuView() {
        return view;
    }

    @Override
    public void hide() {
        mActivity.showActionBar();
        showSeekBarLayout(false);
        // Clears the photo selection so the next glitch change applies to the view as a whole, not
        // to one photo.
        freeStyleView.setCurrentPhoto(null);
    }

    @Override
    public boolean isHideActionBar() {
        return true;
    }

    @Override
    public boolean isOverlay() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onClick(View v) {
        mActivity.hideMenu();
    }

    @Override
    public void show() {
        FreestyleItem currentPhoto = freeStyleView.getCurrentPhoto();
        if (currentPhoto == null) {
            // With no photo selected the view's own glitch filter is used; if it has none, the
            // "none" entry at index 0 is marked.
            currentFilter = freeStyleView.getGlitchFilter() != null ? freeStyleView.getGlitchFilter() : gpuGlitchFilters.get(0);
        } else {
            // With a photo selected, that photo's filter is used, again falling back to index 0
            // when it has none.
            currentFilter = currentPhoto.getSharpenFilter() != null ? currentPhoto.getSharpenFilter() : gpuGlitchFilters.get(0);
        }
        // Repaints only the selection frames through the "check" payload, so thumbnails are not
        // reloaded.
        glitchAdapter.refreshCheckState();

        if (currentFilter instanceof ProgressGlitchFilter) {
            tvProgress.setText(String.valueOf(((ProgressGlitchFilter) currentFilter).getValue()));
            seekBarFilter.setProgress(((ProgressGlitchFilter) currentFilter).getValue());
        }

        showSeekBarLayout(true);
    }

    public void showSeekBarLayout(boolean show) {
        // INVISIBLE rather than GONE keeps the bar's space in the activity layout, so the layout
        // doesn't jump; the bar shows only for filters that take a value.
        layoutSeekBar.setVisibility(show && currentFilter instanceof ProgressGlitchFilter ? View.VISIBLE : View.INVISIBLE);
    }

    class GlitchFilterAdapter extends RecyclerView.Adapter<GlitchHolder> {

        @Override
        public GlitchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GlitchHolder(LayoutInflater.from(mActivity).inflate(LayoutIds.layout_glitch_item, parent, false));
        }

        @Override
        public void onBindViewHolder(GlitchHolder holder, int position, List<Object> payloads) {
            // A full bind sets thumbnail, name and frame; a bind with the "check" payload only
            // redraws the selection frame.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.onRefresh(position);
            }
        }

        private void refreshCheckState() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            return gpuGlitchFilters == null ? 0 : gpuGlitchFilters.size();
        }

        @Override
        public void onBindViewHolder(GlitchHolder holder, int position) {
            holder.onBind(position);
        }
    }

    class GlitchHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView ivGlitchThumb;
        private TextView tvGlitchName;
        private ImageView ivSelectFrame;

        public GlitchHolder(View itemView) {
            super(itemView);
            ivGlitchThumb = itemView.findViewById(ViewIds.iv_glitch_thumb);
            tvGlitchName = itemView.findViewById(ViewIds.tv_glitch_name);
            ivSelectFrame = itemView.findViewById(ViewIds.iv_select_frame);
            itemView.setOnClickListener(this);
        }

        public void onBind(int position) {
            // Position 0 is drawn from fixed "none" resources instead of from the filter entry.
            if (position == 0) {
                ivGlitchThumb.setImageResource(DrawableRes.ic_glitch_none);
                tvGlitchName.setText(StringRes.stringNone);
            } else {
                GpuFilter filter = gpuGlitchFilters.get(position);
                ivGlitchThumb.setImageResource(filter.getThumbResId());
                tvGlitchName.setText(filter.getName());
            }
            onRefresh(position);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Tapping the already selected item does nothing, so its current value is not reset to
            // the default.
            if (currentFilter.equals(gpuGlitchFilters.get(position))) {
                return;
            }
            currentFilter = gpuGlitchFilters.get(position);
            glitchAdapter.refreshCheckState();
            if (position != 0) {
                ((ProgressGlitchFilter) currentFilter).setValue(((ProgressGlitchFilter) currentFilter).getDefaultValue());
                seekBarFilter.setProgress(((ProgressGlitchFilter) currentFilter).getDefaultValue());
                tvProgress.setText(String.valueOf(((ProgressGlitchFilter) currentFilter).getDefaultValue()));
            }
            // Unlike a drag, a tap applies the filter at once; showSeekBarLayout then hides the
            // bar for "none" and shows it for others.
            freeStyleView.setGlitchFilter(currentFilter);
            showSeekBarLayout(true);
        }

        public void onRefresh(int position) {
            if (currentFilter.equals(gpuGlitchFilters.get(position))) {
                // The selected "none" item gets a frame with a transparent background, other
                // selected items a frame over the accent color.
                if (position == 0) {
                    ivSelectFrame.setBackgroundColor(Color.TRANSPARENT);
                    ivSelectFrame.setImageResource(DrawableRes.frame_select_none);
                } else {
                    ivSelectFrame.setBackgroundColor(ContextCompat.getColor(mActivity, ColorRes.colorAccent));
                    ivSelectFrame.setImageResource(DrawableRes.frame_select);
                }
                ivSelectFrame.setVisibility(View.VISIBLE);
            } else {
                // GONE hides the frame on every item that isn't the current filter.
                ivSelectFrame.setVisibility(View.GONE);
            }
        }
    }
}
