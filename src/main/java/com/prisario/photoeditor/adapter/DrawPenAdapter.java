/*
 * Each pen is a 40dp square icon view built in code. The selected pen is the very object the
 * listener returns as current; it is drawn selected at full opacity, the others at half. A tap
 * hands the pen to the listener and rebinds every icon, and notifyCheckChanged does the same when
 * the pen changed from outside the row.
 */
package com.prisario.photoeditor.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;

import java.util.List;

import pen.DrawPen;

/**
 * The pen row of the draw menus: each pen's icon, the current pen shown selected.
 */
public class DrawPenAdapter extends RecyclerView.Adapter<DrawPenAdapter.PenHolder> {

    private final Activity activity;
    private final List<DrawPen> pens;
    private final OnPenSelectListener listener;

    public DrawPenAdapter(Activity activity, List<DrawPen> pens, OnPenSelectListener listener) {
        this.activity = activity;
        this.pens = pens;
        this.listener = listener;
    }

    public interface OnPenSelectListener {

        void onPenSelected(DrawPen pen);

        DrawPen getSelectedPen();
    }

    /** Redraws which pen is selected, after the current pen changed elsewhere. */
    public void notifyCheckChanged() {
        notifyItemRangeChanged(0, getItemCount());
    }

    @NonNull
    @Override
    public PenHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView view = new ImageView(activity);
        int size = DensityUtils.dp2px(activity, 40);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        return new PenHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PenHolder holder, int position) {
        DrawPen pen = pens.get(position);
        holder.icon.setImageResource(pen.getIconRes());
        // Compared with ==, so the listener must return one of the instances held in pens; an
        // equal but distinct object matches none and no icon looks selected.
        boolean selected = pen == listener.getSelectedPen();
        holder.icon.setSelected(selected);
        // Both selected state and alpha are reset on every bind, as recycled views keep their last
        // values.
        holder.icon.setAlpha(selected ? 1f : 0.5f);
    }

    @Override
    public int getItemCount() {
        return pens.size();
    }

    class PenHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView icon;

        PenHolder(ImageView view) {
            super(view);
            icon = view;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            listener.onPenSelected(pens.get(getAdapterPosition()));
            // Runs after onPenSelected so the rebind sees the new pen.
            notifyCheckChanged();
        }
    }
}
