/*
 * Shows a replaceable array of colors as tiles filled with each color, with an IV_SELECT marker
 * shown or hidden per row. The listener keeps the selection: clicks pass the position and color to
 * onColorSelected, and refreshCheckState compares the listener's getSelectedColor() with the row
 * position. onClick here does not call notifyCheckChanged itself, so markers change only when
 * notifyCheckChanged or setColors is called.
 */
package com.prisario.photoeditor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.res.LayoutIds;
import app.res.ResourceIds2;

import java.util.List;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorHolder> {

    private AppCompatActivity activity;
    private int[] colors;
    private ColorSelectListener listener;

    public ColorAdapter(AppCompatActivity activity, int[] colors, ColorSelectListener listener) {
        this.activity = activity;
        this.colors = colors;
        this.listener = listener;
    }

    /**
     * Replaces the whole array and rebinds every row, so the item count follows the new array's
     * length.
     */
    public void setColors(int[] colors) {
        this.colors = colors;
        notifyDataSetChanged();
    }

    @Override
    public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ColorHolder(LayoutInflater.from(activity).inflate(LayoutIds.ITEM_COLOR, parent, false));
    }

    /**
     * The "check" payload makes rows refresh only their marker, leaving the background color
     * untouched.
     */
    public void notifyCheckChanged() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    @Override
    public void onBindViewHolder(ColorHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public void onBindViewHolder(ColorHolder holder, int position, List<Object> payloads) {
        // With no payload the base class falls back to the two-argument onBindViewHolder, which
        // repaints the background as well.
        if (payloads.isEmpty())
            super.onBindViewHolder(holder, position, payloads);
        else
            holder.refreshCheckState(position);
    }

    public interface ColorSelectListener {
        void onColorSelected(int position, int color);

        int getSelectedColor();
    }

    class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView ivSelect;

        public ColorHolder(View view) {
            super(view);
            ivSelect = (ImageView) view.findViewById(ResourceIds2.IV_SELECT);
            view.setOnClickListener(this);
        }

        public void bind(int position) {
            itemView.setBackgroundColor(colors[position]);
            refreshCheckState(position);
        }

        public void refreshCheckState(int position) {
            // The value from getSelectedColor() is compared with the row position, not with
            // colors[position], so a value of 2 marks the third tile whatever its color.
            ivSelect.setVisibility(listener.getSelectedColor() == position ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View view) {
            int pos = getAdapterPosition();
            listener.onColorSelected(pos, colors[pos]);
        }
    }
}
