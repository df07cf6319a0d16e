/*
 * Shows a horizontal list of layout thumbnails for the current number of freestyle photos and
 * applies the tapped layout to FreeStyleView. The list is reloaded from FreestyleLayoutHelper only
 * when the photo count in the view differs from the cached count. Each holder tints its thumbnail
 * to show whether its layout is the one the view now uses, and a tap re-tints every item through a
 * "check" payload instead of rebinding it.
 */
package com.prisario.photoeditor.ui.freestyle;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.base.BasePager;
import com.prisario.photoeditor.utils.GlideImageLoader;
import com.prisario.photoeditor.utils.ResourcePaths;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.view.freestyle.layout.FreestyleLayout;
import com.prisario.photoeditor.view.freestyle.layout.FreestyleLayoutHelper;
import com.lb.library.DensityUtils;

import app.res.ColorRes;
import app.res.LayoutIds;
import app.res.ViewIds;

import java.util.List;

import decoration.SpacingItemDecoration;

public class FreestyleLayoutPager extends BasePager {

    private FreestyleActivity activity;
    private FreeStyleView freeStyleView;
    private List<FreestyleLayout> layouts;
    private LayoutAdapter layoutAdapter;
    private RecyclerView recyclerView;
    /**
     * Photo count the list was last built for; starts at 0, so the first refreshData loads layouts
     * unless the view also has 0 photos, in which case layouts stays null and the list is empty.
     */
    private int freestyleCount;

    public FreestyleLayoutPager(FreestyleActivity activity, FreeStyleView freeStyleView) {
        super(activity);
        this.activity = activity;
        this.freeStyleView = freeStyleView;
        // initView must run first: refreshData calls layoutAdapter, which initView creates.
        initView();
        refreshData();
    }

    private void initView() {
        mContentView = activity.getLayoutInflater().inflate(LayoutIds.layout_layout_pager, null);
        recyclerView = mContentView.findViewById(ViewIds.rv_layout);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        int space = DensityUtils.dp2px(activity, 8);
        recyclerView.addItemDecoration(new SpacingItemDecoration(space, true, false, space, space));
        layoutAdapter = new LayoutAdapter();
        recyclerView.setAdapter(layoutAdapter);
    }

    @Override
    public void refreshData() {
        // Example: the view goes from 3 to 4 photos, so layouts for 4 are fetched and the whole
        // list rebinds; a second call with 4 photos does nothing.
        if (freestyleCount != freeStyleView.getFreestyleCount()) {
            freestyleCount = freeStyleView.getFreestyleCount();
            layouts = FreestyleLayoutHelper.get().getLayouts(freestyleCount);
            layoutAdapter.notifyDataSetChanged();
        }
    }

    class LayoutAdapter extends RecyclerView.Adapter<LayoutHolder> {

        @Override
        public LayoutHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LayoutHolder(LayoutInflater.from(activity).inflate(LayoutIds.layout_layout_item, parent, false));
        }

        @Override
        public void onBindViewHolder(LayoutHolder holder, int position, List<Object> payloads) {
            // No payload means a full bind (thumbnail and tint); the "check" payload only redoes
            // the tint.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.onRefresh();
            }
        }

        private void refreshCheckState() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            return layouts == null ? 0 : layouts.size();
        }

        @Override
        public void onBindViewHolder(LayoutHolder holder, int position) {
            holder.onBind(position);
        }
    }

    class LayoutHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Layout bound to this row, kept so onClick and onRefresh don't need the position again.
         */
        private FreestyleLayout freestyleLayout;

        public LayoutHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        public void onBind(int position) {
            freestyleLayout = layouts.get(position);
            // The item layout's root is itself the ImageView; the thumbnail path is appended to
            // ResourcePaths.BASE_PATH and loaded with Glide's cache skipped.
            GlideImageLoader.loadUrlNoCache(activity, ResourcePaths.BASE_PATH.concat(freestyleLayout.getThumb()), (ImageView) itemView);
            onRefresh();
        }

        @Override
        public void onClick(View v) {
            freeStyleView.setFreestyleLayout(freestyleLayout);
            // Every item is re-tinted, which unmarks the previous choice and marks this one.
            layoutAdapter.refreshCheckState();
        }

        public void onRefresh() {
            ImageView imageView = (ImageView) itemView;
            // Selected layout gets the colorSelected tint; every other item gets a fixed color
            // constant, both with SRC_IN so only the icon shape is colored.
            if (freestyleLayout.equals(freeStyleView.getFreestyleLayout())) {
                imageView.setColorFilter(activity.getResources().getColor(ColorRes.colorSelected), PorterDuff.Mode.SRC_IN);
            } else {
                imageView.setColorFilter(-7434610, PorterDuff.Mode.SRC_IN);
            }
        }
    }
}
