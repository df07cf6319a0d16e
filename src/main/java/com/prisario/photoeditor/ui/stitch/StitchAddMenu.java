package com.prisario.photoeditor.ui.stitch;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.PictureSelectActivity;
import com.prisario.photoeditor.activity.StitchActivity;
import com.prisario.photoeditor.entity.StitchPhoto;
import com.prisario.photoeditor.manager.PhotoSelectListener;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.utils.GlideImageLoader;
import com.prisario.photoeditor.view.stitch.StitchView;
import com.lb.library.DensityUtils;
import com.lb.library.ToastUtils;

import app.res.ColorRes;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.res.StringRes;

import java.util.Collections;
import java.util.List;

import drag.ItemMoveListener;
import com.prisario.photoeditor.myview.recycler.reorder.DraggableItem;
import com.prisario.photoeditor.utils.ItemDragCallback;

import menu.MenuView;

public class StitchAddMenu implements MenuView {
    private View menuView;
    private RecyclerView recyclerView;
    private PhotoAdapter photoAdapter;
    private StitchActivity activity;
    private StitchView stitchView;

    public StitchAddMenu(final StitchActivity stitchActivity, final StitchView stitchView) {
        this.activity = stitchActivity;
        this.stitchView = stitchView;
        this.menuView = activity.getLayoutInflater().inflate(LayoutIds.layout_stitch_add_menu, null);
        menuView.findViewById(ResourceIds2.btn_close_menu).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                activity.hideMenu();
            }
        });
        recyclerView = menuView.findViewById(ResourceIds2.photo_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        photoAdapter = new PhotoAdapter(activity);
        recyclerView.setAdapter(photoAdapter);
        // Position 0 is the "add photo" item, so photo indices are shifted by one
        ItemDragCallback itemTouchCallback = new ItemDragCallback(new ItemMoveListener() {
            @Override
            public boolean onItemMove(int fromPosition, int toPosition) {
                // Moves to or from the add tile are refused. Otherwise the photo is carried one
                // step at a time. For example, moving from 1 to 3 swaps list indices 0↔1 and then
                // 1↔2, so the first photo ends at index 2. Moving from 3 to 1 swaps 2↔1 and then
                // 1↔0.
                if (fromPosition == 0 || toPosition == 0) {
                    return false;
                }
                if (fromPosition < toPosition) {
                    for (int i = fromPosition - 1; i < toPosition - 1; i++) {
                        Collections.swap(photoAdapter.photos, i, i + 1);
                    }
                } else {
                    for (int i = fromPosition - 1; i > toPosition - 1; i--) {
                        Collections.swap(photoAdapter.photos, i, i - 1);
                    }
                }
                // Runs after the list order has changed, so the stitch view sees the new order.
                stitchView.swapPhoto();
                return true;
            }

            @Override
            public boolean canDrag(int position) {
                // The add tile at position 0 can never be picked up.
                return position != 0;
            }

        });
        new ItemTouchHelper(itemTouchCallback).attachToRecyclerView(recyclerView);
    }

    @Override
    public int getMenuHeight() {
        // 152 dp in pixels; MenuContainer uses it for both the frame height and the slide
        // distance.
        return DensityUtils.dp2px(activity, 152.0F);
    }

    @Override
    public View getMenuView() {
        return menuView;
    }

    @Override
    public boolean onBackPressed() {
        // Returning false lets MenuContainer hide this menu on back.
        return false;
    }

    @Override
    public void show() {
        // The list is reloaded on each show, so changes made while the menu was hidden appear.
        photoAdapter.setPhotos(stitchView.getPhotos());
    }

    @Override
    public void hide() {
    }

    @Override
    public boolean isOverlay() {
        return false;
    }

    public boolean isHideActionBar() {
        // MenuContainer hides the action bar while this menu shows and restores it on hide.
        return true;
    }

    private class PhotoAdapter extends RecyclerView.Adapter<PhotoHolder> {

        private LayoutInflater inflater;
        private List<StitchPhoto> photos;

        public PhotoAdapter(Activity activity) {
            this.inflater = activity.getLayoutInflater();
        }

        @Override
        public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PhotoHolder(inflater.inflate(LayoutIds.item_stitch_photo, parent, false));
        }

        @Override
        public void onBindViewHolder(PhotoHolder holder, int position, List<Object> payloads) {
            // Any payload only updates the delete icon; an empty payload list falls through to the
            // full bind below.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.refreshCheck();
            }
        }

        @Override
        public void onBindViewHolder(PhotoHolder holder, int position) {
            // Position 0 binds null, the add tile; position n binds photo n - 1.
            holder.bind(position == 0 ? null : photos.get(position - 1));
        }

        @Override
        public int getItemCount() {
            // The add tile is always counted, so an absent list still gives one item.
            return photos != null ? photos.size() + 1 : 1;
        }

        public void setPhotos(List<StitchPhoto> photos) {
            this.photos = photos;
            notifyDataSetChanged();
        }
    }

    class PhotoHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DraggableItem {

        private ImageView imageThumb;
        private ImageView ivDelete;
        private StitchPhoto photo;

        public PhotoHolder(View view) {
            super(view);
            imageThumb = view.findViewById(ResourceIds2.image_thumb);
            ivDelete = view.findViewById(ResourceIds2.iv_delete);
            ivDelete.setOnClickListener(this);
            view.setOnClickListener(this);
        }

        public void bind(StitchPhoto stitchPhoto) {
            photo = stitchPhoto;
            // Holders are reused between the add tile and photo tiles, so each branch sets
            // padding, scale type and background again. The add tile uses 13 dp of padding on
            // every side and a solid colour. Its view is cleared through GlideImageLoader before
            // the add icon is set.
            if (stitchPhoto == null) {
                int dp13 = DensityUtils.dp2px(activity, 13);
                imageThumb.setPadding(dp13, dp13, dp13, dp13);
                imageThumb.setScaleType(ImageView.ScaleType.FIT_XY);
                imageThumb.setBackgroundColor(activity.getResources().getColor(ColorRes.add_photo_background));
                GlideImageLoader.clearImage(activity, imageThumb);
                imageThumb.setImageResource(ResourceIds.ic_add_photo);
            } else {
                imageThumb.setPadding(0, 0, 0, 0);
                imageThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageThumb.setBackground(null);
                GlideImageLoader.loadThumbnail(activity, stitchPhoto.getPhoto().getPath(), imageThumb);
            }
            refreshCheck();
        }

        public void onClick(View view) {
            // Any click on position 0 counts as "add", whichever view was tapped.
            if (getAdapterPosition() == 0) {
                int sizeLimit = 9;
                // The limit checks the activity's selected photos, not this strip's list; the
                // picker is asked for one photo.
                if (activity.getSelectPhotos().size() >= sizeLimit) {
                    ToastUtils.show(activity, String.format(activity.getString(StringRes.select_max_photos), sizeLimit));
                    return;
                }
                PictureSelectActivity.openActivity(activity, 49, new PhotoSelectParams().setMaxCount(1).setType(6).setPhotoSelectListener(new PhotoSelectListener()));
            } else if (view.getId() == ResourceIds2.iv_delete) {
                // With a single photo left, deleting is refused and a toast tells the user to keep
                // one.
                if (photoAdapter.photos.size() == 1) {
                    ToastUtils.show(activity, StringRes.keep_one_photo);
                    return;
                }
                stitchView.deletePhoto(photo);
                // The whole strip is redrawn because deleting shifts the positions of every later
                // tile.
                photoAdapter.notifyDataSetChanged();
            }
        }

        public void onItemDragStart() {
            AnimationSet animationSet = new AnimationSet(true);
            // Scales to 110% around the view's centre. Fill-after
            // keeps the view enlarged and faded until onItemDragEnd clears it.
            animationSet.addAnimation(new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
            animationSet.addAnimation(new AlphaAnimation(1.0f, 0.8f));
            // Both effects last 200 ms; the alpha part fades the tile to 80%.
            animationSet.setDuration(200L);
            animationSet.setFillAfter(true);
            itemView.startAnimation(animationSet);
        }

        public void onItemDragEnd() {
            // Clearing drops the fill-after state, so the tile returns to its normal size and full
            // opacity.
            itemView.clearAnimation();
        }

        public void refreshCheck() {
            // The tile at position 0 has no delete icon; the position is read when this runs, so
            // moved tiles update correctly.
            ivDelete.setVisibility(getAdapterPosition() == 0 ? View.GONE : View.VISIBLE);
        }
    }
}
