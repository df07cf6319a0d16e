/*
 * Shows the search conditions as tappable chips and passes a tapped chip's condition to the
 * listener. setData copies the conditions and redraws every chip. A clickable flag, read at tap
 * time, lets the screen switch all chips off at once, for example while photos are being selected,
 * without rebinding them.
 */
package com.prisario.photoeditor.gallery.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.gallery.entity.SearchCondition;

import java.util.ArrayList;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;

/**
 * The chips above the search results: albums, places and months found among the results. A tap
 * narrows the search by that condition; while photos are being selected the chips do nothing.
 */
public class SearchRecommendAdapter extends RecyclerView.Adapter<SearchRecommendAdapter.Holder> {

    /** Told when a chip is tapped. */
    public interface OnRecommendClickListener {
        void onRecommendClick(SearchCondition condition);
    }

    private final Activity activity;
    private final OnRecommendClickListener listener;
    private final List<SearchCondition> conditions = new ArrayList<>();
    /**
     * Chips start out clickable. Changing the flag does not redraw anything, because it is only
     * read inside onClick.
     */
    private boolean clickable = true;

    public SearchRecommendAdapter(Activity activity, OnRecommendClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * The list is copied, so later edits to the caller's list are not shown until the next call.
     */
    public void setData(List<SearchCondition> data) {
        conditions.clear();
        conditions.addAll(data);
        notifyDataSetChanged();
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(activity.getLayoutInflater().inflate(R.layout.item_search_recommend, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The condition is stored on the holder so that a tap reports the one currently shown,
        // even after recycling.
        holder.condition = conditions.get(position);
        holder.text.setText(holder.condition.getKeyword());
    }

    @Override
    public int getItemCount() {
        return conditions.size();
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView text;
        SearchCondition condition;

        Holder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.recommend_text);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A tap while clickable is false is simply dropped; the tap is not queued for later.
            if (clickable) {
                listener.onRecommendClick(condition);
            }
        }
    }
}
