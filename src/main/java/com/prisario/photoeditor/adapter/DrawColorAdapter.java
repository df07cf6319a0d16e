/*
 * Each swatch is a plain 28dp view whose background is an oval GradientDrawable owned by its
 * holder and refilled with the colour on bind. The ring is a 2dp stroke, white when the colour
 * equals the listener's selected colour and transparent otherwise, so the swatch's drawn size
 * never changes. A tap reports the colour, then rebinds all swatches.
 */
package com.prisario.photoeditor.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;

/**
 * The colour row of the draw menus: one round swatch per colour, the selected one ringed.
 */
public class DrawColorAdapter extends RecyclerView.Adapter<DrawColorAdapter.ColorHolder> {

    private final Activity activity;
    private final int[] colors;
    private final ColorSelectListener listener;

    public DrawColorAdapter(Activity activity, int[] colors, ColorSelectListener listener) {
        this.activity = activity;
        this.colors = colors;
        this.listener = listener;
    }

    public interface ColorSelectListener {

        int getSelectedColor();

        void onColorSelected(int color);
    }

    @NonNull
    @Override
    public ColorHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = new View(activity);
        int size = DensityUtils.dp2px(activity, 28);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return new ColorHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ColorHolder holder, int position) {
        holder.bind(colors[position]);
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * One drawable per holder; bind mutates it in place, so each swatch needs its own
         * instance.
         */
        private final GradientDrawable drawable = new GradientDrawable();

        ColorHolder(View view) {
            super(view);
            drawable.setShape(GradientDrawable.OVAL);
            view.setBackground(drawable);
            view.setOnClickListener(this);
        }

        void bind(int color) {
            drawable.setColor(color);
            // Selection is compared by colour value, so if the array holds the same colour twice
            // both swatches are ringed.
            drawable.setStroke(DensityUtils.dp2px(activity, 2),
                    listener.getSelectedColor() == color ? Color.WHITE : Color.TRANSPARENT);
        }

        @Override
        public void onClick(View v) {
            listener.onColorSelected(colors[getAdapterPosition()]);
            // A full rebind repaints both the old and the new ring, since the selected colour is
            // kept only by the listener.
            notifyDataSetChanged();
        }
    }
}
