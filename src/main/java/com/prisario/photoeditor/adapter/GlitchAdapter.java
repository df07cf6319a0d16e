/*
 * Inflates one item per filter with a thumbnail, a name and a selection frame view. Index 0 shows
 * fixed "none" art and text instead of its filter's thumbnail and name, yet its filter still takes
 * part in the selection match. The frame shows on the item whose filter equals the listener's
 * current filter. It is transparent with a "none selected" icon at index 0, and the accent colour
 * with the selected icon elsewhere. Taps report index and filter, then every item is rebound.
 */
package com.prisario.photoeditor.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.res.ColorRes;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringRes;
import app.res.ViewIds;
import filter.GpuFilter;

/**
 * The row of glitch effects: entry 0 is "none", then each effect's thumbnail and name. The entry
 * equal to the listener's current filter is framed.
 */
public class GlitchAdapter extends RecyclerView.Adapter<GlitchAdapter.GlitchHolder> {

    private final Activity activity;
    private final List<GpuFilter> filters;
    private final OnGlitchSelectListener listener;

    public GlitchAdapter(Activity activity, List<GpuFilter> filters, OnGlitchSelectListener listener) {
        this.activity = activity;
        this.filters = filters;
        this.listener = listener;
    }

    public interface OnGlitchSelectListener {

        void onGlitchSelected(int position, GpuFilter glitchFilter);

        GpuFilter getCurrentFilter();
    }

    /** Redraws the frame after the current filter changed. */
    public void notifyFilterChanged() {
        notifyItemRangeChanged(0, getItemCount());
    }

    @NonNull
    @Override
    public GlitchHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GlitchHolder(LayoutInflater.from(activity).inflate(LayoutIds.item_template_glitch, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GlitchHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    class GlitchHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView ivThumb;
        private final ImageView ivSelectFrame;
        private final TextView tvName;

        GlitchHolder(View itemView) {
            super(itemView);
            ivThumb = itemView.findViewById(ViewIds.iv_glitch_thumb);
            tvName = itemView.findViewById(ViewIds.tv_glitch_name);
            ivSelectFrame = itemView.findViewById(ViewIds.iv_select_frame);
            itemView.setOnClickListener(this);
        }

        void bind(int position) {
            // Read at index 0 too, because the selection test below needs it; the list must
            // therefore hold an entry at index 0 as well.
            GpuFilter filter = filters.get(position);
            if (position == 0) {
                ivThumb.setImageResource(ResourceIds.ic_glitch_none);
                tvName.setText(StringRes.glitch_none);
            } else {
                ivThumb.setImageResource(filter.getThumbResId());
                tvName.setText(filter.getName());
            }
            // equals is called on the list's filter, so a null current filter frames nothing and
            // the match follows GpuFilter.equals.
            if (filter.equals(listener.getCurrentFilter())) {
                ivSelectFrame.setVisibility(View.VISIBLE);
                ivSelectFrame.setBackgroundColor(position == 0 ? Color.TRANSPARENT : ContextCompat.getColor(activity, ColorRes.color_accent));
                ivSelectFrame.setImageResource(position == 0 ? ResourceIds.ic_glitch_none_selected : ResourceIds.ic_glitch_selected);
            } else {
                // GONE resets recycled items that were framed at their previous position.
                ivSelectFrame.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            listener.onGlitchSelected(position, filters.get(position));
            // Rebinds all items because the previously framed index is not kept here.
            notifyFilterChanged();
        }
    }
}
