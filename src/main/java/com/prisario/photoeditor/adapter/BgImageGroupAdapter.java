/*
 * Builds each tile in code, a 64dp square frame with a cropped preview and a single-line name
 * strip along the bottom. Index 0 gets the "more" icon and no name. Other indices load the group's
 * preview from the resource base URL followed by the group's preview path, and show the name
 * through FrameTypeNameUtils. Selection lives in the listener; notifySelectionChanged rebinds all
 * tiles so the foreground frame moves. Taps hand the index and group to the listener, and long
 * presses on any group but index 0 ask for its details.
 */
package com.prisario.photoeditor.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.prisario.photoeditor.entity.DownloadBean;
import com.prisario.photoeditor.model.download.DownloadUrls;
import com.prisario.photoeditor.utils.FrameTypeNameUtils;
import com.prisario.photoeditor.utils.ImageLoadUtils;

import java.util.List;

import photo.selfie.beauty.candy.camera.R;

/**
 * The row of background image groups: position 0 is the shop entry, then each group's preview
 * with its name. A tap opens the group, a long press its shop details; the selected group is
 * framed.
 */
public class BgImageGroupAdapter extends RecyclerView.Adapter<BgImageGroupAdapter.GroupHolder> {

    private final Activity activity;
    private final BgImageGroupListener listener;
    /**
     * Null until setGroups; getItemCount reports 0 meanwhile.
     */
    private List<DownloadBean.GroupBean> groups;

    public BgImageGroupAdapter(Activity activity, BgImageGroupListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public interface BgImageGroupListener {

        int getSelectedIndex();

        void onGroupClick(int position, DownloadBean.GroupBean group);

        void onGroupDetails(DownloadBean.GroupBean group);
    }

    /** The list's first entry stands for the shop. */
    public void setGroups(List<DownloadBean.GroupBean> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    public void notifySelectionChanged() {
        // Rebinds every tile because the adapter does not keep the previously selected index to
        // refresh just that one.
        notifyItemRangeChanged(0, getItemCount());
    }

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    @NonNull
    @Override
    public GroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The 64dp size is converted to pixels once and used for both the tile and its preview,
        // keeping each tile square.
        int size = DensityUtils.dp2px(activity, 64);
        FrameLayout layout = new FrameLayout(activity);
        layout.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        ImageView preview = new ImageView(activity);
        preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        layout.addView(preview, new FrameLayout.LayoutParams(size, size));
        TextView name = new TextView(activity);
        name.setTextColor(Color.WHITE);
        name.setTextSize(10);
        name.setGravity(Gravity.CENTER);
        name.setSingleLine();
        // Black with alpha 0x66 (about 40%), so the preview shows through behind the name.
        name.setBackgroundColor(0x66000000);
        layout.addView(name, new FrameLayout.LayoutParams(size, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return new GroupHolder(layout, preview, name);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupHolder holder, int position) {
        if (position == 0) {
            // Scale type and name visibility are set in both branches because holders are
            // recycled; a tile last bound at index 0 would otherwise keep CENTER and a hidden
            // name.
            holder.preview.setScaleType(ImageView.ScaleType.CENTER);
            holder.preview.setImageResource(R.drawable.editor_sticker_more);
            holder.name.setVisibility(View.GONE);
        } else {
            DownloadBean.GroupBean group = groups.get(position);
            holder.preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoadUtils.loadImage(activity, DownloadUrls.resourceBaseUrl + group.getPreview_bg_url(), holder.preview);
            holder.name.setVisibility(View.VISIBLE);
            holder.name.setText(FrameTypeNameUtils.getTypeName(activity, group.getGroup_name()));
        }
        // A null foreground on unselected tiles clears a frame left over from recycling.
        holder.itemView.setForeground(position == listener.getSelectedIndex()
                ? activity.getDrawable(R.drawable.editor_selected_frame) : null);
    }

    class GroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private final ImageView preview;
        private final TextView name;

        GroupHolder(View view, ImageView preview, TextView name) {
            super(view);
            this.preview = preview;
            this.name = name;
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Index 0 also passes groups.get(0), the list's first entry that stands for the shop.
            listener.onGroupClick(position, groups.get(position));
        }

        @Override
        public boolean onLongClick(View v) {
            int position = getAdapterPosition();
            // Returning false leaves the long press on the shop tile unconsumed, so no details are
            // asked for it.
            if (position == 0) {
                return false;
            }
            listener.onGroupDetails(groups.get(position));
            return true;
        }
    }
}
