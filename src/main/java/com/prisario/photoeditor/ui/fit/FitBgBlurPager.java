/*
 * Offers, in a horizontal list, either the colour picker or one of the fragment's pictures as a
 * blurred background for the fit view, with a seek bar for the blur strength. Each choice is first
 * stored on the fit view as a path and a blur progress; then the blurred bitmap is loaded
 * asynchronously into the fit view through a BackgroundBitmapTarget. Which cell is marked depends
 * on pickerEnabled and on the fit view's state, so every change ends with notifyDataSetChanged.
 * refreshData pulls the seek bar and the marks back from the fit view after it was changed
 * elsewhere.
 */
package com.prisario.photoeditor.ui.fit;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.base.BasePager;
import com.prisario.photoeditor.fragment.FitFragment;
import com.prisario.photoeditor.myview.editor.fit.FitView;
import com.prisario.photoeditor.utils.ImageLoadUtils;
import com.prisario.photoeditor.utils.image.BackgroundBitmapTarget;
import com.prisario.photoeditor.utils.image.BlurParams;

import java.util.List;

import photo.selfie.beauty.candy.camera.R;

/**
 * Blur tab of the fit background: the first cell turns the colour picker on (picked colours become
 * the background), the others are the pictures of the fragment's blur list, shown blurred behind
 * the photo. The seek bar sets the blur, in tenths of a pixel radius.
 */
public class FitBgBlurPager extends BasePager implements SeekBar.OnSeekBarChangeListener {

    private final PhotoEditorActivity activity;
    private final FitFragment fragment;
    private final FitView fitView;
    private final BlurAdapter adapter;
    private final AppCompatSeekBar seekBar;
    /**
     * True while cell 0 is marked; while it is true, no picture cell is marked.
     */
    private boolean pickerEnabled;

    public FitBgBlurPager(PhotoEditorActivity activity, FitFragment fragment, FitView fitView, FitBackgroundView bgView) {
        super(activity);
        this.activity = activity;
        this.fragment = fragment;
        this.fitView = fitView;
        mContentView = activity.getLayoutInflater().inflate(R.layout.fit_bg_blur_pager, null);
        RecyclerView recyclerView = mContentView.findViewById(R.id.fit_blur_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        adapter = new BlurAdapter();
        recyclerView.setAdapter(adapter);
        seekBar = mContentView.findViewById(R.id.fit_blur_seek_bar);
        // Starts at the fit view's stored blur, so reopening the tab shows the level in use.
        seekBar.setProgress(fitView.getBackgroundBlurProgress());
        seekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Turns the background colour picker on or off.
     */
    public void setPickerEnabled(boolean enabled) {
        pickerEnabled = enabled;
        // Both fit view flags always take the same value.
        fitView.setPickerBgColor(enabled);
        fitView.setColorPickerEnabled(enabled);
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows this picture, blurred at the current level, as the background.
     */
    public void setBlurPath(String path) {
        // The picker is turned off first, so cell 0 loses its mark when the picture takes over.
        setPickerEnabled(false);
        fitView.setBackgroundImagePath(path);
        // The path and the level are stored before the load, so the fit view already holds them
        // while the bitmap is still loading.
        fitView.setBackgroundBlurProgress(seekBar.getProgress());
        loadBlur(path, seekBar.getProgress());
        adapter.notifyDataSetChanged();
    }

    private void loadBlur(String path, int progress) {
        // Progress is in tenths of a pixel: 250 becomes a radius of 25.0. The activity's blur
        // helper does the blurring, and the target hands the result to the fit view.
        ImageLoadUtils.loadIntoTarget(activity, new BlurParams(progress / 10f, activity.getRsBlur()), path, new BackgroundBitmapTarget(fitView));
    }

    @Override
    public void refreshData() {
        seekBar.setProgress(fitView.getBackgroundBlurProgress());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        String path = fitView.getBackgroundImagePath();
        // An empty path means a colour background, which is what the colour tab sets, so there is
        // no picture to blur again.
        if (!path.isEmpty()) {
            fitView.setBackgroundBlurProgress(seekBar.getProgress());
            loadBlur(path, seekBar.getProgress());
        }
    }

    /**
     * The fragment's list may be null; the adapter counts that as no pictures.
     */
    private List<String> pictures() {
        return fragment.getBackgroundBlurPictures();
    }

    private class BlurAdapter extends RecyclerView.Adapter<BlurHolder> {
        @Override
        public int getItemCount() {
            // Cell 0 is the picker, so the pictures shift by one: 3 pictures give 4 cells.
            return 1 + (pictures() == null ? 0 : pictures().size());
        }

        @Override
        public BlurHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BlurHolder(LayoutInflater.from(activity).inflate(R.layout.fit_bg_blur_item, parent, false));
        }

        @Override
        public void onBindViewHolder(BlurHolder holder, int position) {
            holder.bind(position);
        }
    }

    private class BlurHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final FrameLayout frame;
        private final ImageView thumb;

        BlurHolder(View itemView) {
            super(itemView);
            frame = itemView.findViewById(R.id.fit_blur_frame);
            thumb = itemView.findViewById(R.id.fit_blur_thumb);
            itemView.setOnClickListener(this);
        }

        void bind(int position) {
            boolean selected;
            if (position == 0) {
                thumb.setImageResource(R.drawable.editor_color_picker);
                selected = pickerEnabled;
            } else {
                String path = pictures().get(position - 1);
                ImageLoadUtils.loadImage(activity, path, thumb);
                // A picture cell is marked only when the picker is off, its path is the stored
                // one, and the fit view's background is a Bitmap rather than a colour or a
                // drawable.
                selected = !pickerEnabled && path.equals(fitView.getBackgroundImagePath()) && fitView.getBackgroundObj() instanceof android.graphics.Bitmap;
            }
            frame.setSelected(selected);
        }

        @Override
        public void onClick(View v) {
            // A position of -1 (no position, for example while the list is updating) matches
            // neither branch, so the tap is ignored.
            int position = getAdapterPosition();
            if (position == 0) {
                // A tap on the picker cell toggles it.
                setPickerEnabled(!pickerEnabled);
            } else if (position > 0) {
                setBlurPath(pictures().get(position - 1));
            }
        }
    }
}
