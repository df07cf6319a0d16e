/*
 * Builds one flat list for a RecyclerView in which each photo count from 1 to 18 adds an Integer
 * title entry followed by the LayoutItems that LayoutProvider returns for it. A second list, kept
 * the same length, records the group number of every position, so callers can map a scroll
 * position to its group and a group back to its first position. View type 0 draws a 40dp white
 * TextView title and type 1 a full-width ImageView that Glide fills from the layout's icon file.
 * Both lists are filled once in the constructor and never change afterwards.
 */
package com.prisario.photoeditor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prisario.photoeditor.myview.layout.bean.LayoutItem;
import com.prisario.photoeditor.myview.layout.util.LayoutProvider;
import com.prisario.photoeditor.myview.layout.util.LayoutUtils;
import com.lb.library.DensityUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.res.StringRes;

/**
 * The layout shop's grid: for each photo count from 1 to 18 a full-width title, then the collage
 * layouts for that many photos. Group g holds the layouts for g photos.
 */
public class ShopLayoutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int MAX_PHOTOS = 18;

    private final Context context;
    /** One entry per position: the group number (an Integer) for a title, else the layout. */
    private final List<Object> items = new ArrayList<>();
    /**
     * Parallel to items, index for index, so both lists always have the same size. For example, if
     * group 1 has two layouts, positions 0 to 2 hold group 1 and position 3 is the title of group
     * 2.
     */
    private final List<Integer> groups = new ArrayList<>();

    public ShopLayoutAdapter(Context context) {
        this.context = context;
        for (int count = 1; count <= MAX_PHOTOS; count++) {
            items.add(count);
            groups.add(count);
            // The provider is asked for the layouts of LayoutUtils.getLayoutCount(count), while
            // the title entry and the group number still use count itself.
            for (LayoutItem item : LayoutProvider.getInstance(context).getLayoutItems(LayoutUtils.getLayoutCount(count))) {
                items.add(item);
                groups.add(count);
            }
        }
    }

    public boolean isGroupTitle(int position) {
        // Titles are the only Integer entries and every other entry is a LayoutItem, so an
        // instanceof test is enough to tell them apart.
        return items.get(position) instanceof Integer;
    }

    /** The group of the item at position (0 for no position). */
    public int getGroupIndex(int position) {
        // Out-of-range positions, such as RecyclerView.NO_POSITION (-1), give 0, which no real
        // group uses because groups start at 1.
        return position >= 0 && position < groups.size() ? groups.get(position) : 0;
    }

    /** The position of the group's title; groups below 1 start at 0. */
    public int getGroupStartPosition(int group) {
        // indexOf finds the first position of the group, which is its title because the
        // constructor adds each title before that group's layouts. An unknown group gives -1,
        // which is clamped to 0.
        int position = groups.indexOf(group);
        return Math.max(position, 0);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // onCreateViewHolder and onBindViewHolder depend on these two values: 0 for a title, 1 for
        // a layout.
        return isGroupTitle(position) ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            TextView title = new TextView(context);
            title.setTextColor(Color.WHITE);
            title.setGravity(Gravity.CENTER_VERTICAL);
            title.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context, 40)));
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the view.
            return new RecyclerView.ViewHolder(title) {
            };
        }
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // With adjustViewBounds on and a WRAP_CONTENT height, the row's height follows the icon's
        // aspect ratio at full width.
        image.setAdjustViewBounds(true);
        image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(image) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        if (item instanceof Integer) {
            ((TextView) holder.itemView).setText(context.getString(StringRes.layoutIndex, String.valueOf(item)));
        } else {
            // The icon is a local file path. Because Glide is bound to the item view, a recycled
            // row's earlier load is replaced by this one.
            Glide.with(holder.itemView).load(new File(((LayoutItem) item).getIcon())).into((ImageView) holder.itemView);
        }
    }
}
