/*
 * Shows a horizontal list of glitch effects for the selected overlay sticker in a collage and
 * applies the chosen one to that sticker. Picking an item sets currentFilter, syncs the intensity
 * slider and its label, and hands the filter to StickerView.setGlitchFilter. Dragging the slider
 * changes the filter's value live but re-applies it to the sticker only when the drag stops.
 * currentFilter is the state shared by the adapter callback, the slider listener and show(), and
 * show(true) reloads it from the sticker each time the panel opens.
 */
package com.prisario.photoeditor.ui.collage;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.adapter.GlitchAdapter;
import com.prisario.photoeditor.utils.EditorConfigs;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarChangeListener;
import com.prisario.photoeditor.view.sticker.BitmapSticker;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.lb.library.DensityUtils;

import app.res.ResourceIds2;
import filter.GpuFilter;
import decoration.SpacingItemDecoration;
import glitch.ProgressGlitchFilter;

import java.util.List;

//拼图叠加层效果处理
public class CollageOverlayGlitchMenu implements View.OnClickListener {
    private CollageActivity mActivity;
    private StickerView stickerView;
    private ViewGroup layoutGlitchMenu;//滤镜菜单布局
    /**
     * Built once in the constructor. Entry 0 is the fallback when a sticker has no glitch filter,
     * and the selection callback skips slider syncing for it.
     */
    private List<GpuFilter> gpuGlitchFilters;//滤镜效果列表
    private GpuFilter currentFilter;//当前滤镜效果
    private SeekBar seekBarFilter;//滤镜进度控制条
    private TextView tvProgress;//进度值文本
    private GlitchAdapter glitchAdapter;//滤镜适配器
    private LinearLayout layoutSeekBar;//进度控制条父布局
    private RecyclerView rvGlitch;

    public CollageOverlayGlitchMenu(final CollageActivity activity, final StickerView stickerView) {
        this.mActivity = activity;
        this.stickerView = stickerView;
        gpuGlitchFilters = EditorConfigs.createAdjustFunctions(activity);
        // Starting on entry 0 means the list must not be empty; show(true) later replaces this
        // with the sticker's own filter.
        currentFilter = gpuGlitchFilters.get(0);
        layoutGlitchMenu = activity.findViewById(ResourceIds2.layoutGlitchMenu);
        // Returning true consumes every touch on the panel, so taps on its empty areas do not fall
        // through to views underneath.
        layoutGlitchMenu.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        layoutGlitchMenu.findViewById(ResourceIds2.glitchClose).setOnClickListener(this);
        layoutSeekBar = activity.findViewById(ResourceIds2.layoutGlitchSeekBar);
        // The row must hold the slider at child 0 and the label at child 1, or these casts fail.
        tvProgress = (TextView) layoutSeekBar.getChildAt(1);
        seekBarFilter = (SeekBar) layoutSeekBar.getChildAt(0);
        seekBarFilter.setOnSeekBarChangeListener(new SeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Filters without an intensity ignore the slider. The value changes the filter in
                // place, but the sticker is redrawn only in onStopTrackingTouch, so a drag does
                // not re-render on every step.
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
                stickerView.setGlitchFilter(activity, stickerView.getCurrentBitmapSticker(), currentFilter);
            }
        });
        int padding = DensityUtils.dp2px(activity, 2f);//每个滤镜的偏移量
        rvGlitch = activity.findViewById(ResourceIds2.rvGlitch);
        rvGlitch.addItemDecoration(new SpacingItemDecoration(padding, true, false, padding, padding));
        rvGlitch.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        glitchAdapter = new GlitchAdapter(activity, gpuGlitchFilters, new GlitchAdapter.OnGlitchSelectListener() {
            @Override
            public void onGlitchSelected(int position, GpuFilter glitchFilter) {
                currentFilter = glitchFilter;
                // Every entry past position 0 is cast to ProgressGlitchFilter, so the list from
                // createAdjustFunctions must hold only that type after index 0.
                if (position != 0) {
                    ((ProgressGlitchFilter) currentFilter).setValue(((ProgressGlitchFilter) currentFilter).getValue());
                    seekBarFilter.setProgress(((ProgressGlitchFilter) currentFilter).getValue());
                    tvProgress.setText(String.valueOf(((ProgressGlitchFilter) currentFilter).getValue()));
                }
                stickerView.setGlitchFilter(activity, stickerView.getCurrentBitmapSticker(), currentFilter);
                // showSeekBarLayout hides the slider row again when the chosen filter has no
                // intensity.
                showSeekBarLayout(true);
            }

            @Override
            public GpuFilter getCurrentFilter() {
                return currentFilter;
            }
        });
        rvGlitch.setAdapter(glitchAdapter);
    }

    public boolean isShow() {
        return layoutGlitchMenu != null && layoutGlitchMenu.isShown();
    }

    @Override
    public void onClick(View v) {
        // Closing goes through the activity's back handling instead of hiding the panel directly.
        mActivity.onBackPressed();
    }

    public void show(boolean show) {
        if (show) {
            layoutGlitchMenu.setVisibility(View.VISIBLE);
            BitmapSticker currentSticker = stickerView.getCurrentBitmapSticker();
            // A current bitmap sticker is required here; one with no filter yet gets entry 0 as
            // its selection.
            this.currentFilter = currentSticker.getGlitchFilter() == null ? gpuGlitchFilters.get(0) : currentSticker.getGlitchFilter();
            glitchAdapter.notifyFilterChanged();
            if (currentFilter instanceof ProgressGlitchFilter) {
                // The slider and label start at the filter's current intensity.
                tvProgress.setText(String.valueOf(((ProgressGlitchFilter) currentFilter).getValue()));
                seekBarFilter.setProgress(((ProgressGlitchFilter) currentFilter).getValue());
            }
        } else {
            layoutGlitchMenu.setVisibility(View.GONE);
        }
        showSeekBarLayout(show);
    }

    public void showSeekBarLayout(boolean canShow) {
        // INVISIBLE rather than GONE keeps the row's space, so the surrounding layout keeps its
        // size when the slider toggles.
        layoutSeekBar.setVisibility((canShow && (currentFilter instanceof ProgressGlitchFilter)) ? View.VISIBLE : View.INVISIBLE);
    }
}
