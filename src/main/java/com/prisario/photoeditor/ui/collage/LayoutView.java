/*
 * Builds a horizontal strip of collage layout thumbnails for the current photo count and
 * highlights the one the model area is using. The constructor inflates the panel and wires a
 * RecyclerView to an inner adapter. attachTo and bringToFront then call refresh(true), which loads
 * the layouts matching modelLayout's item count and finds the current template's index among them.
 * Tapping a thumbnail sets that template on modelLayout, asks the activity to redraw at the
 * model's current size, and moves the highlight. selectedIndex is read by refresh, the binder and
 * the click handler, and must match a position in the list the adapter holds.
 */
package com.prisario.photoeditor.ui.collage;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import decoration.SpacingItemDecoration;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.myview.collage.widget.JigsawModelLayout;
import com.prisario.photoeditor.myview.layout.bean.LayoutCount;
import com.prisario.photoeditor.myview.layout.bean.LayoutItem;
import com.prisario.photoeditor.myview.layout.util.LayoutProvider;
import com.prisario.photoeditor.myview.layout.util.LayoutUtils;
import com.lb.library.DensityUtils;

import java.util.List;

import photo.selfie.beauty.candy.camera.R;

public class LayoutView {

    private GridCollageActivity activity;
    private LayoutAdapter adapter;
    /**
     * Position of the highlighted thumbnail; starts at 0 and is overwritten only by refresh and by
     * thumbnail clicks.
     */
    private int selectedIndex;
    private JigsawModelLayout modelLayout;
    private View rootView;

    public LayoutView(GridCollageActivity activity, JigsawModelLayout modelLayout) {
        this.activity = activity;
        this.modelLayout = modelLayout;
        // Inflated without a parent; attachTo adds it to a container later.
        rootView = activity.getLayoutInflater().inflate(R.layout.collage_layout_layout, null);
        // consume touches so they don't reach the views underneath
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        RecyclerView recyclerView = rootView.findViewById(R.id.layout_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        // The 6 dp gap between items converted to pixels, e.g. 18 px on a screen with density 3.
        int space = DensityUtils.dp2px(activity, 6);
        recyclerView.addItemDecoration(new SpacingItemDecoration(space, true, false));
        adapter = new LayoutAdapter();
        recyclerView.setAdapter(adapter);
    }

    public void attachTo(FrameLayout parent) {
        parent.addView(rootView);
        // The adapter has no list until this first refresh(true) supplies one.
        refresh(true);
    }

    public void bringToFront(FrameLayout parent) {
        parent.bringChildToFront(rootView);
        refresh(true);
    }

    /**
     * With allChanged true the whole list is reloaded; with false only the old and new highlighted
     * rows are rebound, which assumes the adapter already holds the list computed here.
     */
    public void refresh(boolean allChanged) {
        LayoutCount layoutCount = LayoutUtils.getLayoutCount(modelLayout.getItemCount());
        List<LayoutItem> layoutItems = LayoutProvider.getInstance(activity).getLayoutItems(layoutCount);
        int newIndex = layoutItems.indexOf(modelLayout.getTemplateEntity());
        // When the current template is not in this list, the highlight falls back to the first
        // layout.
        if (newIndex < 0) {
            newIndex = 0;
        }
        if (!allChanged) {
            // Notified before selectedIndex is overwritten so the previously highlighted row loses
            // its tint.
            adapter.notifyItemChanged(selectedIndex);
        }
        selectedIndex = newIndex;
        if (allChanged) {
            // selectedIndex is assigned first because notifyDataSetChanged inside setTemplates
            // rebinds every row against it.
            adapter.setTemplates(layoutItems);
        } else {
            adapter.notifyItemChanged(selectedIndex);
        }
    }

    private class LayoutAdapter extends RecyclerView.Adapter<LayoutHolder> {

        List<LayoutItem> templates;

        @Override
        public int getItemCount() {
            return templates.size();
        }

        public LayoutItem getTemplate(int position) {
            return templates.get(position);
        }

        @Override
        public void onBindViewHolder(LayoutHolder holder, int position) {
            LayoutItem layoutItem = getTemplate(position);
            // The icon skips Glide's memory cache but is kept in the disk cache in both source and
            // transformed form.
            Glide.with(activity)
                    .load(layoutItem.getIcon())
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.mLayoutThumb);
            bindSelection(holder, position);
        }

        private void bindSelection(LayoutHolder holder, int position) {
            int color;
            // -1 as an ARGB int is opaque white, so unselected thumbnails get a white tint and the
            // selected one the theme blue.
            if (position == selectedIndex)
                color = activity.getResources().getColor(R.color.this_blue);
            else
                color = -1;
            holder.mLayoutThumb.setColorFilter(color);
        }

        @Override
        public void onBindViewHolder(LayoutHolder holder, int position, List<Object> payloads) {
            // Clicks notify with payload 0, so only the tint is re-applied and the Glide load is
            // skipped; an empty payload takes the full bind path.
            if (payloads.isEmpty())
                super.onBindViewHolder(holder, position, payloads);
            else
                bindSelection(holder, position);
        }

        @Override
        public LayoutHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LayoutHolder(activity.getLayoutInflater().inflate(R.layout.collage_layout_item, parent, false));
        }

        public void setTemplates(List<LayoutItem> templates) {
            this.templates = templates;
            notifyDataSetChanged();
        }
    }

    private class LayoutHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private AppCompatImageView mLayoutThumb;

        LayoutHolder(View itemView) {
            super(itemView);
            mLayoutThumb = itemView.findViewById(R.id.layout_thumb);
            mLayoutThumb.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            LayoutItem layoutEntity = adapter.getTemplate(getAdapterPosition());
            modelLayout.setTemplateEntity(layoutEntity);
            // The model's current width and height are passed back, so its size stays the same and
            // only the layout changes.
            activity.reDrawModelArea(modelLayout.getWidth(), modelLayout.getHeight(), false);
            // The old row is notified before selectedIndex moves; payload 0 routes both updates to
            // the tint-only bind.
            adapter.notifyItemChanged(selectedIndex, 0);
            selectedIndex = getAdapterPosition();
            adapter.notifyItemChanged(selectedIndex, 0);
        }
    }
}
