/*
 * Each ratio item is a 60dp-wide vertical column built in code, a 32dp icon over a centred 11sp
 * white label, filled from the RatioEntity's icon and label. The listener's isSelected decides
 * which ratio is current, so the adapter keeps no selection state. The selected item is marked
 * selected at full opacity and the rest are dimmed to 0.6. A tap reports the ratio and rebinds
 * every item.
 */
package com.prisario.photoeditor.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.prisario.photoeditor.entity.RatioEntity;

import java.util.List;

/**
 * The row of aspect ratios in the ratio menus: icon over label, the current ratio shown selected.
 */
public class RatioAdapter extends RecyclerView.Adapter<RatioAdapter.RatioHolder> {

    private final Activity activity;
    private final List<RatioEntity> ratios;
    private final OnRatioSelectListener listener;

    public RatioAdapter(Activity activity, List<RatioEntity> ratios, OnRatioSelectListener listener) {
        this.activity = activity;
        this.ratios = ratios;
        this.listener = listener;
    }

    public interface OnRatioSelectListener {

        boolean isSelected(RatioEntity ratioEntity);

        void onRatioSelected(RatioEntity ratioEntity);
    }

    @NonNull
    @Override
    public RatioHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int width = DensityUtils.dp2px(activity, 60);
        // Fixed width; the height follows the list's own height.
        layout.setLayoutParams(new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView icon = new ImageView(activity);
        int size = DensityUtils.dp2px(activity, 32);
        layout.addView(icon, new LinearLayout.LayoutParams(size, size));
        TextView label = new TextView(activity);
        label.setGravity(Gravity.CENTER);
        label.setTextSize(11);
        label.setTextColor(Color.WHITE);
        layout.addView(label);
        return new RatioHolder(layout, icon, label);
    }

    @Override
    public void onBindViewHolder(@NonNull RatioHolder holder, int position) {
        RatioEntity ratio = ratios.get(position);
        holder.icon.setImageResource(ratio.getIcon());
        holder.label.setText(ratio.getLabel());
        // isSelected is asked once per item, so any number of ratios, including none, may show as
        // selected depending on the listener.
        boolean selected = listener.isSelected(ratio);
        holder.itemView.setSelected(selected);
        // Alpha and selected state are reset on every bind because recycled items keep their last
        // values.
        holder.itemView.setAlpha(selected ? 1f : 0.6f);
    }

    @Override
    public int getItemCount() {
        return ratios.size();
    }

    class RatioHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView icon;
        private final TextView label;

        RatioHolder(View view, ImageView icon, TextView label) {
            super(view);
            this.icon = icon;
            this.label = label;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            listener.onRatioSelected(ratios.get(getAdapterPosition()));
            // A full rebind, since only the listener knows the previous selection; it runs after
            // onRatioSelected so isSelected already answers for the new ratio.
            notifyDataSetChanged();
        }
    }
}
