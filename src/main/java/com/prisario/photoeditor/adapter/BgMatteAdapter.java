/*
 * Shows one tile per entry of EditorConfigs.effectIds, using each resource as the tile's
 * background. It marks the tile whose position equals the listener's getSelectedPosition() with
 * the ICON_SELECTED image. The listener owns the selection state, and the adapter only reads it. A
 * click reports the position and resource to the listener, then asks every row to redraw only its
 * check mark through the "check" payload, so backgrounds are not reset.
 */
package com.prisario.photoeditor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.utils.EditorConfigs;

import app.res.LayoutIds;
import app.res.ResourceIds;

import java.util.List;

public class BgMatteAdapter extends RecyclerView.Adapter<BgMatteAdapter.BgMatteHolder> {

    private AppCompatActivity activity;
    private SelectListener listener;

    public BgMatteAdapter(AppCompatActivity activity, SelectListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * The "check" payload sends every row through the three-argument onBindViewHolder, which
     * refreshes only the check mark instead of rebinding the background.
     */
    public void notifyCheckChanged() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public BgMatteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BgMatteHolder(LayoutInflater.from(activity).inflate(LayoutIds.ITEM_BG_MATTE, parent, false));
    }

    @Override
    public int getItemCount() {
        return EditorConfigs.effectIds.length;
    }

    @Override
    public void onBindViewHolder(BgMatteHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public void onBindViewHolder(BgMatteHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full bind, which the base class routes to the two-argument
        // onBindViewHolder and so to bind().
        if (payloads.isEmpty())
            super.onBindViewHolder(holder, position, payloads);
        else
            holder.refreshCheckState(position);
    }

    public interface SelectListener {
        void onItemSelected(int position, int resId);

        int getSelectedPosition();
    }

    class BgMatteHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView imageView;

        public BgMatteHolder(View view) {
            super(view);
            // The inflated item root itself is cast to ImageView, so the layout's root must be an
            // ImageView or this cast fails.
            imageView = (ImageView) view;
            view.setOnClickListener(this);
        }

        public void bind(int position) {
            imageView.setBackgroundResource(EditorConfigs.effectIds[position]);
            refreshCheckState(position);
        }

        @Override
        public void onClick(View view) {
            int pos = getAdapterPosition();
            listener.onItemSelected(pos, EditorConfigs.effectIds[pos]);
            // Runs after the listener call so the refresh reads the newly stored selected
            // position.
            notifyCheckChanged();
        }

        public void refreshCheckState(int position) {
            if (listener.getSelectedPosition() == position) {
                imageView.setImageResource(ResourceIds.ICON_SELECTED);
            } else {
                // Clearing the foreground image leaves only the background effect visible.
                imageView.setImageDrawable(null);
            }
        }
    }
}
