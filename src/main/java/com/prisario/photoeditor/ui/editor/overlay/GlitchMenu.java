/*
 * Lists the glitch effects from EditorConfigs and applies a tapped one to the sticker view's
 * current bitmap sticker. The choice is kept in currentFilter, which the adapter reads back. Only
 * effects that are a ProgressGlitchFilter get the slider: showProgress loads the effect's stored
 * value into it and shows it, and hides it for any other effect. Dragging changes the effect's
 * value and the label at once, but the sticker is rendered again only when the drag ends.
 * show(true) reloads the selection from the sticker before it syncs the slider.
 */
package com.prisario.photoeditor.ui.editor.overlay;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.prisario.photoeditor.adapter.GlitchAdapter;
import com.prisario.photoeditor.utils.EditorConfigs;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarChangeListener;
import com.prisario.photoeditor.view.sticker.BitmapSticker;
import com.prisario.photoeditor.view.sticker.StickerView;

import java.util.List;

import decoration.SpacingItemDecoration;
import filter.GpuFilter;
import glitch.ProgressGlitchFilter;
import photo.selfie.beauty.candy.camera.R;

/**
 * Glitch effects for the overlay sticker of the overlay editor, with an intensity slider for the
 * effects that have one; entry 0 takes the effect off.
 */
public class GlitchMenu implements View.OnClickListener {
    private final Activity activity;
    private final StickerView stickerView;
    private final View layoutGlitchMenu;
    private final LinearLayout layoutSeekBar;
    private final TextView tvProgress;
    private final SeekBar seekBar;
    private final List<GpuFilter> glitchFilters;
    private final GlitchAdapter glitchAdapter;
    private GpuFilter currentFilter;

    public GlitchMenu(final Activity activity, View rootView, final StickerView stickerView) {
        this.activity = activity;
        this.stickerView = stickerView;
        glitchFilters = EditorConfigs.createAdjustFunctions(activity);
        // Entry 0 is the default selection and the one that takes the effect off.
        currentFilter = glitchFilters.get(0);
        layoutGlitchMenu = rootView.findViewById(R.id.layout_glitch_menu);
        layoutGlitchMenu.findViewById(R.id.glitch_close).setOnClickListener(this);
        // Child 0 is the slider and child 1 its value.
        layoutSeekBar = rootView.findViewById(R.id.layout_glitch_seek_bar);
        seekBar = (SeekBar) layoutSeekBar.getChildAt(0);
        tvProgress = (TextView) layoutSeekBar.getChildAt(1);
        seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Other effects have no value, so slider moves are ignored for them.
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
                // The sticker is rendered once per drag, with the final value, instead of once for
                // every step.
                stickerView.setGlitchFilter(activity, stickerView.getCurrentBitmapSticker(), currentFilter);
            }
        });
        int space = DensityUtils.dp2px(activity, 2f);
        RecyclerView rvGlitch = layoutGlitchMenu.findViewById(R.id.rv_glitch);
        rvGlitch.addItemDecoration(new SpacingItemDecoration(space, true, false, space, space));
        rvGlitch.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        glitchAdapter = new GlitchAdapter(activity, glitchFilters, new GlitchAdapter.OnGlitchSelectListener() {
            @Override
            public void onGlitchSelected(int position, GpuFilter filter) {
                currentFilter = filter;
                // Moves the slider to the new effect's own stored value before the effect is
                // applied.
                showProgress();
                stickerView.setGlitchFilter(activity, stickerView.getCurrentBitmapSticker(), filter);
            }

            @Override
            public GpuFilter getCurrentFilter() {
                return currentFilter;
            }
        });
        rvGlitch.setAdapter(glitchAdapter);
    }

    public boolean isShow() {
        return layoutGlitchMenu.isShown();
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }

    public void show(boolean show) {
        layoutGlitchMenu.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            BitmapSticker sticker = stickerView.getCurrentBitmapSticker();
            GpuFilter filter = sticker == null ? null : sticker.getGlitchFilter();
            // An effect that is not in this list, such as a colour filter set by FilterMenu, or no
            // sticker at all, falls back to entry 0.
            currentFilter = filter != null && glitchFilters.contains(filter) ? filter : glitchFilters.get(0);
            glitchAdapter.notifyFilterChanged();
            showProgress();
        } else {
            // The slider is looked up from the root view and not inside the panel, so it has to be
            // hidden on its own.
            layoutSeekBar.setVisibility(View.INVISIBLE);
        }
    }

    private void showProgress() {
        if (currentFilter instanceof ProgressGlitchFilter) {
            int value = ((ProgressGlitchFilter) currentFilter).getValue();
            seekBar.setProgress(value);
            tvProgress.setText(String.valueOf(value));
            layoutSeekBar.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so the slider keeps its space and the layout around it
            // does not shift.
            layoutSeekBar.setVisibility(View.INVISIBLE);
        }
    }
}
