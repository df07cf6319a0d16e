/*
 * Builds the border panel for the multi-fit screen and writes the user's choices into the shared
 * MultiFitConfigure, asking the activity to redraw the background after each change. A seek bar
 * sets the border width ratio, and a horizontal list of color swatches, read from a resource
 * array, sets the border color. Tapping a swatch records the tapped index and asks the adapter to
 * rebind every item with a payload, so only the check marks change. The panel swallows all touches
 * and is shown only after addToLayout places it in a container.
 */
package com.prisario.photoeditor.ui.multifit;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;
import com.prisario.photoeditor.view.seekbar.CustomSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarChangeListener;
import com.lb.library.DensityUtils;

import app.res.ArrayRes;
import app.res.LayoutIds;
import app.res.ResourceIds2;

import java.util.List;

import decoration.SpacingItemDecoration;

public class MultiFitBorderView {
    private int[] colors;
    private RecyclerView recyclerView;
    private BorderColorAdapter adapter;
    /**
     * Position whose check mark is visible. It starts at 1, so the second swatch is marked before
     * any tap, whatever color configure holds.
     */
    private int selectedIndex = 1;
    private MultiFitActivity activity;
    private View view;
    private CustomSeekBar seekBar;
    private TextView valueText;

    private MultiFitConfigure configure;

    public MultiFitBorderView(MultiFitActivity activity, MultiFitConfigure configure) {
        this.activity = activity;
        this.configure = configure;
        // Inflated without a parent, so the view stays detached until addToLayout adds it to a
        // container.
        this.view = activity.getLayoutInflater().inflate(LayoutIds.multiFitBorder, null);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consume touches so they do not reach the views underneath
                return true;
            }
        });
        this.seekBar = (CustomSeekBar) this.view.findViewById(ResourceIds2.seekBar);
        this.valueText = (TextView) this.view.findViewById(ResourceIds2.seekBarValue);

        seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int percentage, boolean fromUser) {
                // Every progress change, including ones not made by the user, updates the label,
                // writes the raw percentage as the width ratio and redraws. For example, 25 shows
                // "25" and sets the ratio to 25.
                valueText.setText(String.valueOf(percentage));
                configure.setBorderWidthRatio(percentage);
                activity.refreshBackground();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        this.colors = activity.getResources().getIntArray(ArrayRes.borderColors);
        // Converts 16dp to pixels; the same value goes to both spacing arguments of the
        // decoration.
        int p = DensityUtils.dp2px(activity, 16.0F);
        this.recyclerView = (RecyclerView) view.findViewById(ResourceIds2.recyclerView);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.addItemDecoration(new SpacingItemDecoration(0, true, false, p, p));
        this.recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        this.adapter = new BorderColorAdapter();
        this.recyclerView.setAdapter(this.adapter);
    }

    public void addToLayout(FrameLayout container) {
        container.addView(view);
    }

    public void bringToFront(FrameLayout container) {
        // Has an effect only after addToLayout has made the view a child of the same container.
        container.bringChildToFront(view);
    }

    private class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView ivSelect;

        public ColorHolder(View itemView) {
            super(itemView);
            this.ivSelect = (ImageView) itemView.findViewById(ResourceIds2.ivSelect);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            // The position indexes colors directly, which stays in range because getItemCount
            // returns colors.length.
            this.itemView.setBackgroundColor(MultiFitBorderView.this.colors[position]);
            refreshCheckState(position);
        }

        @Override
        public void onClick(View v) {
            // The color is written and redrawn first, then selectedIndex is updated before the
            // refresh, so the rebind reads the new index and moves the mark.
            int position = getAdapterPosition();
            configure.setBorderColor(MultiFitBorderView.this.colors[position]);
            activity.refreshBackground();
            selectedIndex = position;
            adapter.refreshAllCheckStates();
        }

        public void refreshCheckState(int position) {
            boolean selected = MultiFitBorderView.this.selectedIndex == position;
            this.ivSelect.setVisibility(selected ? View.VISIBLE : View.GONE);
        }
    }

    private class BorderColorAdapter extends RecyclerView.Adapter<ColorHolder> {

        @Override
        public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ColorHolder(LayoutInflater.from(activity).inflate(LayoutIds.colorItem, parent, false));
        }

        @Override
        public void onBindViewHolder(ColorHolder holder, int position, List<Object> payloads) {
            // An empty payload list means a full bind. The base class routes this to the
            // two-argument onBindViewHolder, which sets the background and the mark.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                // A payload only asks for the selection mark to be updated
                holder.refreshCheckState(position);
            }
        }

        private void refreshAllCheckStates() {
            // The "check" payload sends every item through the payload branch above, so only the
            // mark's visibility is updated and the backgrounds are left as they are.
            this.notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public void onBindViewHolder(ColorHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return colors.length;
        }
    }
}
