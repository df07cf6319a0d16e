/*
 * Lays out a color-picker button at position 0, followed by one ColorButton per entry of the
 * COLORS integer array resource, so positions are shifted by one against the array. Both holder
 * kinds read selection from the listener. The picker button shows the selected color only while
 * isPickerActive() is true, and a preset button is selected only while the picker is inactive and
 * its color equals getSelectedColor(). Clicks forward the position and color to onColorSelected.
 * Redraws go through notifyCheckChanged with the "check" payload, which updates only selection
 * state.
 */
package com.prisario.photoeditor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.view.ColorButton;
import com.prisario.photoeditor.view.ColorPickerButton;

import app.res.ArrayRes;
import app.res.LayoutIds;
import app.res.ResourceIds2;

import java.util.List;

public class ColorButtonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private AppCompatActivity activity;
    private int[] colors;
    private ColorButtonListener listener;

    public ColorButtonAdapter(AppCompatActivity activity, ColorButtonListener listener) {
        this.activity = activity;
        this.listener = listener;
        // The palette is read once here and never replaced, so the item count stays fixed for this
        // adapter's life.
        colors = activity.getResources().getIntArray(ArrayRes.COLORS);
    }

    // position 0 is the color picker, the rest are preset colors
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    public void notifyCheckChanged() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public int getItemCount() {
        // Adds one slot for the picker: a 12-entry palette gives 13 items, with colors[0] at
        // position 1.
        return colors.length + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each cast matches the holder kind built in onCreateViewHolder, since both methods branch
        // on the same getItemViewType result.
        if (getItemViewType(position) == 0) {
            ((ColorPickerButtonHolder) holder).bind(position);
        } else {
            ((ColorButtonHolder) holder).bind(position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // A non-empty payload list only refreshes selection; an empty one lets the base class call
        // the two-argument onBindViewHolder for a full bind.
        if (payloads.isEmpty())
            super.onBindViewHolder(holder, position, payloads);
        else if (getItemViewType(position) == 0)
            ((ColorPickerButtonHolder) holder).refreshCheckState();
        else
            ((ColorButtonHolder) holder).refreshCheckState();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0)
            return new ColorPickerButtonHolder(LayoutInflater.from(activity).inflate(LayoutIds.ITEM_COLOR_PICKER_BUTTON, parent, false));
        else
            return new ColorButtonHolder(LayoutInflater.from(activity).inflate(LayoutIds.ITEM_COLOR_BUTTON, parent, false));
    }

    public interface ColorButtonListener {
        int getSelectedColor();

        void onColorSelected(int position, int color);

        boolean isPickerActive();
    }

    class ColorPickerButtonHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ColorPickerButton colorPickerButton;

        public ColorPickerButtonHolder(View view) {
            super(view);
            colorPickerButton = (ColorPickerButton) view.findViewById(ResourceIds2.COLOR_PICKER_BUTTON);
            view.setOnClickListener(this);
        }

        public void bind(int position) {
            refreshCheckState();
        }

        public void refreshCheckState() {
            // When the picker is inactive the button gets color 0 instead of the last chosen
            // color.
            colorPickerButton.setPickerColor(listener.isPickerActive() ? listener.getSelectedColor() : 0);
        }

        @Override
        public void onClick(View view) {
            int pos = getAdapterPosition();
            // The picker always reports color 0, so its position is what identifies it as the
            // picker.
            listener.onColorSelected(pos, 0);
        }
    }

    class ColorButtonHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ColorButton colorButton;

        public ColorButtonHolder(View view) {
            super(view);
            colorButton = (ColorButton) view.findViewById(ResourceIds2.COLOR_BUTTON);
            view.setOnClickListener(this);
        }

        public void bind(int position) {
            // The index is position minus one because position 0 holds the picker: position 3
            // shows colors[2].
            colorButton.setColor(colors[position - 1]);
            refreshCheckState();
        }

        public void refreshCheckState() {
            // Matching is by color value, not position, so two palette entries with the same color
            // would both show as selected.
            colorButton.setSelected(!listener.isPickerActive() && listener.getSelectedColor() == colorButton.getColor());
        }

        @Override
        public void onClick(View view) {
            int pos = getAdapterPosition();
            listener.onColorSelected(pos, colors[pos - 1]);
        }
    }
}
