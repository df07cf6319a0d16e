/*
 * Keeps the list of GroupBeans passed to setResources and shows one row per group. Each row is
 * built in code as a vertical LinearLayout with a preview ImageView above a padded name TextView.
 * Binding sizes the preview from the screen width and the group's preview ratio, loads it from
 * DownloadUrls.resourceBaseUrl plus the group's path, and labels the row with the localized name
 * and the item count. The row's holder handles taps and passes the tapped group to
 * MoreDetailsActivity. The type given to the constructor picks both the count string and the
 * details module.
 */
package com.prisario.photoeditor.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtil;
import com.prisario.photoeditor.activity.MoreDetailsActivity;
import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.entity.DownloadBean;
import com.prisario.photoeditor.model.download.DownloadUrls;
import com.prisario.photoeditor.utils.FilterNames;
import com.prisario.photoeditor.utils.ImageLoadUtils;

import java.util.List;

import photo.selfie.beauty.candy.camera.R;

/**
 * The resource groups of a shop page (type 0 backgrounds, 2 stickers): each group's preview,
 * name and size. A tap opens the group's details from the page's fragment under request 37,
 * where it is downloaded and picked for use.
 */
public class ShopResourcesAdapter extends RecyclerView.Adapter<ShopResourcesAdapter.GroupHolder> {

    private final ShopActivity activity;
    private final Fragment fragment;
    private final int type;
    /**
     * Null until setResources is first called, so the row count stays 0 until then. The caller's
     * list is kept by reference.
     */
    private List<DownloadBean.GroupBean> resources;

    public ShopResourcesAdapter(ShopActivity activity, Fragment fragment, int type) {
        this.activity = activity;
        this.fragment = fragment;
        this.type = type;
    }

    public void setResources(List<DownloadBean.GroupBean> resources) {
        this.resources = resources;
        notifyDataSetChanged();
    }

    /** Redraws the rows, e.g. after a group was downloaded from its details. */
    public void refresh() {
        // Rebinds the rows already shown without replacing the data set. With no resources the
        // range is empty and nothing is redrawn.
        notifyItemRangeChanged(0, getItemCount());
    }

    @Override
    public int getItemCount() {
        return resources == null ? 0 : resources.size();
    }

    @NonNull
    @Override
    public GroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView preview = new ImageView(activity);
        preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Starts at height 0; onBindViewHolder sets the real height for each group.
        layout.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        TextView name = new TextView(activity);
        int padding = DensityUtils.dp2px(activity, 8);
        name.setPadding(padding, padding, padding, padding);
        layout.addView(name);
        return new GroupHolder(layout, preview, name);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupHolder holder, int position) {
        DownloadBean.GroupBean group = resources.get(position);
        int width = ScreenUtil.getScreenWidth(activity);
        // A ratio of 0 or less falls back to 0.5. For example, a 1080 px wide screen with no ratio
        // gives a 540 px high preview.
        float ratio = group.getPreviewRatio() > 0 ? group.getPreviewRatio() : 0.5f;
        // Changes the existing params object in place; the new height applies when the row is next
        // laid out after binding. Without this step the preview would keep the height of 0 it was
        // created with.
        holder.preview.getLayoutParams().height = (int) (width * ratio);
        ImageLoadUtils.loadImage(activity, DownloadUrls.resourceBaseUrl + group.getPreview_bg_url(), holder.preview);
        // Type 0 uses the backgrounds string and every other type the stickers string. Both are
        // formatted with the number of items in the group.
        String size = activity.getString(type == 0 ? R.string.backgrounds : R.string.stickers, group.getDataList().size());
        holder.name.setText(FilterNames.getLocalizedFilterName(activity, group.getGroup_name()) + "  " + size);
    }

    class GroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView preview;
        private final TextView name;

        GroupHolder(View view, ImageView preview, TextView name) {
            super(view);
            this.preview = preview;
            this.name = name;
            // The whole row, preview and name together, is the click target.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The details screen knows module 0 as backgrounds and 1 as stickers.
            MoreDetailsActivity.openActivity(fragment, type == 0 ? 0 : 1, resources.get(getAdapterPosition()), 37);
        }
    }
}
