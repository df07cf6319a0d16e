/*
 * Lists one tile per preset drawable id, painting the drawable as the tile's background and a
 * check icon over it when its index matches the listener's selection. A tap first reports the
 * index and its drawable id to the listener. It then marks every item changed with a payload, so
 * each visible tile only re-reads the selection instead of re-setting its background.
 */
package com.prisario.photoeditor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.utils.EditorConfigs;

import java.util.List;

import app.res.LayoutIds;
import app.res.ResourceIds;

/**
 * Shows each gradient of EditorConfigs.presetIds as a tile (the same tile as the matte list). The
 * selected index is held by the listener.
 */
public class BgGradientAdapter extends RecyclerView.Adapter<BgGradientAdapter.GradientHolder> {

    private final AppCompatActivity activity;
    /**
     * Owns the selected index; onClick rebinds right after calling onGradientSelected, so
     * getSelectedPosition must already return the new index by then.
     */
    private final GradientSelectListener listener;

    public BgGradientAdapter(AppCompatActivity activity, GradientSelectListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public interface GradientSelectListener {
        int getSelectedPosition();

        void onGradientSelected(int pos, int drawableId);
    }

    @Override
    public GradientHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GradientHolder(LayoutInflater.from(activity).inflate(LayoutIds.ITEM_BG_MATTE, parent, false));
    }

    @Override
    public int getItemCount() {
        return EditorConfigs.presetIds.length;
    }

    @Override
    public void onBindViewHolder(GradientHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public void onBindViewHolder(GradientHolder holder, int position, List<Object> payloads) {
        // An empty payload list is a full bind, which the base class routes to the two-argument
        // onBindViewHolder; any payload, such as the "check" sent from onClick, only swaps the
        // check icon.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.refreshCheckState(position);
        }
    }

    class GradientHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView imageView;

        GradientHolder(View view) {
            super(view);
            imageView = (ImageView) view;
            view.setOnClickListener(this);
        }

        void bind(int position) {
            // The preset goes into the background so the image slot stays free for the check icon.
            imageView.setBackgroundResource(EditorConfigs.presetIds[position]);
            refreshCheckState(position);
        }

        void refreshCheckState(int position) {
            if (listener.getSelectedPosition() == position) {
                imageView.setImageResource(ResourceIds.ICON_SELECTED);
            } else {
                // Clearing the image removes a check left on this recycled tile from its previous
                // position.
                imageView.setImageDrawable(null);
            }
        }

        @Override
        public void onClick(View view) {
            int pos = getAdapterPosition();
            // The listener is told first so that the payload rebind below reads the new selection.
            listener.onGradientSelected(pos, EditorConfigs.presetIds[pos]);
            // All items are marked because the previously checked tile's index is not kept here.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }
    }
}
