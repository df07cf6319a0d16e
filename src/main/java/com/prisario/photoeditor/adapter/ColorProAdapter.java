/*
 * Shows a color strip made of a "no color" tile, a color-picker tile and then one tile per entry
 * of a caller-supplied array, so array indices lag positions by two. The listener holds all
 * selection state. getSelectedColor() drives each tile's highlight, isPickerActive() decides
 * whether the picker or a preset is marked, and color 0 doubles as the "no color" choice. Clicking
 * the null tile or a preset sends a color to onColorSelected and then redraws every tile with the
 * "check" payload. Clicking the picker only calls onPickerClick. Highlights use GradientDrawable
 * outlines set as a FrameLayout foreground, or an IV_SELECT marker on preset tiles.
 */
package com.prisario.photoeditor.adapter;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;

import app.res.ColorRes;
import app.res.LayoutIds;
import app.res.ResourceIds2;

import java.util.List;

public class ColorProAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private AppCompatActivity activity;
    private int[] colors;
    private ColorProListener listener;

    public ColorProAdapter(AppCompatActivity activity, int[] colors, ColorProListener listener) {
        this.activity = activity;
        this.colors = colors;
        this.listener = listener;
    }

    // position 0 is "no color", position 1 the color picker, the rest are preset colors
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : (position == 1 ? 1 : 2);
    }

    public void notifyCheckChanged() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public int getItemCount() {
        // Two fixed slots come before the colors: a 6-color array gives 8 items, with colors[0] at
        // position 2.
        return colors.length + 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each branch casts to the holder kind created for the same view type in
        // onCreateViewHolder.
        if (getItemViewType(position) == 0) {
            ((ColorNullHolder) holder).bind(position);
        } else if (getItemViewType(position) == 1) {
            ((ColorPickerHolder) holder).bind(position);
        } else {
            ((ColorHolder) holder).bind(position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Non-empty payloads only refresh highlights; an empty list makes the base class call the
        // two-argument onBindViewHolder.
        if (payloads.isEmpty())
            super.onBindViewHolder(holder, position, payloads);
        else if (getItemViewType(position) == 0)
            ((ColorNullHolder) holder).refreshCheckState();
        else if (getItemViewType(position) == 1)
            ((ColorPickerHolder) holder).refreshCheckState();
        else
            ((ColorHolder) holder).refreshCheckState(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0)
            return new ColorNullHolder(LayoutInflater.from(activity).inflate(LayoutIds.ITEM_COLOR_NULL, parent, false));
        else if (viewType == 1)
            return new ColorPickerHolder(LayoutInflater.from(activity).inflate(LayoutIds.ITEM_COLOR_PICKER, parent, false));
        else
            return new ColorHolder(LayoutInflater.from(activity).inflate(LayoutIds.ITEM_COLOR, parent, false));
    }

    public interface ColorProListener {
        int getSelectedColor();

        void onColorSelected(int color);

        boolean isPickerActive();

        void onPickerClick();
    }

    private class ColorNullHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private FrameLayout frameNull;
        private ImageView ivNull;
        private GradientDrawable bgDrawable;
        private GradientDrawable selectDrawable;

        public ColorNullHolder(View view) {
            super(view);
            frameNull = (FrameLayout) view.findViewById(ResourceIds2.FRAME_NULL);
            ivNull = (ImageView) view.findViewById(ResourceIds2.IV_NULL);
            view.setOnClickListener(this);
            // Each holder builds its own pair of drawables with dp sizes converted to pixels: a
            // filled background with 5dp corners and a 4dp-cornered outline with a 2dp
            // SELECT_BORDER stroke.
            bgDrawable = new GradientDrawable();
            bgDrawable.setCornerRadius(DensityUtils.dp2px(activity, 5.0F));
            bgDrawable.setColor(0xFF3B3B3B);

            selectDrawable = new GradientDrawable();
            selectDrawable.setCornerRadius(DensityUtils.dp2px(activity, 4.0F));
            selectDrawable.setStroke(DensityUtils.dp2px(activity, 2.0F), ContextCompat.getColor(activity, ColorRes.SELECT_BORDER));

        }

        public void bind(int position) {
            frameNull.setBackground(bgDrawable);
            refreshCheckState();
        }

        public void refreshCheckState() {
            // The null tile counts as selected whenever the selected color is 0, whatever
            // isPickerActive() returns.
            frameNull.setForeground(listener.getSelectedColor() == 0 ? selectDrawable : null);
        }

        @Override
        public void onClick(View view) {
            // Color 0 stands for "no color"; notifyCheckChanged runs afterwards so every tile
            // reads the new selection.
            listener.onColorSelected(0);
            notifyCheckChanged();
        }
    }

    private class ColorPickerHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private FrameLayout framePicker;
        private ImageView ivColorPicker;
        private GradientDrawable bgDrawable;
        private GradientDrawable selectDrawable;

        public ColorPickerHolder(View view) {
            super(view);
            framePicker = (FrameLayout) view.findViewById(ResourceIds2.FRAME_PICKER);
            ivColorPicker = (ImageView) view.findViewById(ResourceIds2.IV_COLOR_PICKER);
            // Only the picker frame listens for clicks, so taps on the item outside framePicker do
            // nothing.
            framePicker.setOnClickListener(this);
            bgDrawable = new GradientDrawable();
            bgDrawable.setCornerRadius(DensityUtils.dp2px(activity, 5.0F));
            bgDrawable.setColor(0xFF3B3B3B);
            selectDrawable = new GradientDrawable();
            selectDrawable.setCornerRadius(DensityUtils.dp2px(activity, 4.0F));
            selectDrawable.setStroke(DensityUtils.dp2px(activity, 2.0F), ContextCompat.getColor(activity, ColorRes.SELECT_BORDER));
        }

        public void bind(int position) {
            refreshCheckState();
        }

        public void refreshCheckState() {
            if (listener.isPickerActive()) {
                framePicker.setForeground(selectDrawable);
                // The tile takes the listener's selected color as its fill. Because the filter's
                // multiply value of 1 all but zeroes the icon's own channels, the added black or
                // white sets the tint; a luminance of 0.7, for example, yields black.
                int color = listener.getSelectedColor();
                bgDrawable.setColor(color);
                // bgDrawable belongs to this holder and is recolored in place, then set again as
                // the background so the new fill is drawn.
                framePicker.setBackground(bgDrawable);
                // dark icon on light colors, light icon on dark colors
                ivColorPicker.setColorFilter(new LightingColorFilter(1, ColorUtils.calculateLuminance(color) >= 0.5 ? 0xFF000000 : 0xFFFFFFFF));
            } else {
                framePicker.setForeground(null);
                // Restores the default fill, since an earlier active-picker refresh may have
                // recolored this same drawable.
                bgDrawable.setColor(0xFF3B3B3B);
                framePicker.setBackground(bgDrawable);
                ivColorPicker.setColorFilter(null);
            }
        }

        @Override
        public void onClick(View view) {
            // No redraw happens here; the picker tile changes only on a later notifyCheckChanged
            // or rebind.
            listener.onPickerClick();
        }
    }

    private class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView ivSelect;

        public ColorHolder(View view) {
            super(view);
            ivSelect = (ImageView) view.findViewById(ResourceIds2.IV_SELECT);
            view.setOnClickListener(this);
        }

        public void bind(int position) {
            // Position minus two skips the null and picker tiles: position 4 shows colors[2].
            itemView.setBackgroundColor(colors[position - 2]);
            refreshCheckState(position);
        }

        public void refreshCheckState(int position) {
            // Preset marks are hidden while the picker is active, even if its color equals a
            // preset. Matching is by color value, so duplicate colors would both show the mark.
            ivSelect.setVisibility(!listener.isPickerActive() && listener.getSelectedColor() == colors[position - 2] ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View view) {
            int pos = getAdapterPosition();
            listener.onColorSelected(colors[pos - 2]);
            notifyCheckChanged();
        }
    }
}
