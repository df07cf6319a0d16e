/*
 * Lists every album group and lets the user mark each one as excluded. Groups are loaded off the
 * UI thread through this activity's own run method, then copied into mTotalList on the UI thread
 * for the adapter; a DataChangeEvent2 repeats the load. Tapping a row's switch flips the entity's
 * excluded flag, saves it to the media database on a background thread and sets hasChange.
 * hasChange makes onPause post an ImageDataChangeEvent.
 */
package com.prisario.photoeditor.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import skin.ThemeManager;
import app.gallery.group.GroupHelper;
import app.gallery.db.MediaDbManager;
import app.gallery.event.DataChangeEvent2;
import org.greenrobot.eventbus.EventBus;
import app.gallery.event.ImageDataChangeEvent;
import app.media.gallery.core.data.image.ImageLoader;
import org.greenrobot.eventbus.Subscribe;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.photoeditor.gallery.adapter.HeaderAdapter;
import com.prisario.photoeditor.gallery.base.BaseActivity;
import com.prisario.photoeditor.gallery.entity.GroupEntity;
import com.prisario.photoeditor.gallery.module.theme.view.ColorImageView;
import com.prisario.photoeditor.gallery.util.FileNameUtils;
import com.prisario.photoeditor.gallery.util.GalleryConfig;
import com.prisario.photoeditor.gallery.view.CustomToolbarLayout;
import com.prisario.photoeditor.gallery.view.recyclerview.GalleryRecyclerView;
import com.lb.library.DensityUtils;
import com.lb.library.FileUtil;
import com.prisario.photoeditor.utils.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;

public class ExcludeAlbumActivity extends BaseActivity implements Runnable {
    /**
     * Backing list for the adapter; it is changed only on the UI thread in onLoadEnded.
     */
    private final List<GroupEntity> mTotalList = new ArrayList<GroupEntity>();
    private ExcludeAlbumAdapter mAlbumAdapter;
    private GalleryRecyclerView mRecyclerView;
    private LottieAnimationView mAnimationView;
    private View mEmptyView;

    public static void open(Context context) {
        context.startActivity(new Intent(context, ExcludeAlbumActivity.class));
    }


    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        super.bindView(rootView, savedInstanceState);
        ((CustomToolbarLayout) findViewById(R.id.custom_toolbar_layout)).attachToActivity(this, R.string.exclude_album);
        mAnimationView = (LottieAnimationView) mContentView.findViewById(R.id.load_anim_view);
        mAnimationView.setVisibility(View.VISIBLE);
        // The loading animation plays until onLoadEnded hides it.
        mAnimationView.playAnimation();
        mRecyclerView = (GalleryRecyclerView) findViewById(R.id.recyclerview);
        mRecyclerView.setFastScrollVisibility(false);
        mEmptyView = findViewById(R.id.empty_view);
        mRecyclerView.setHasFixedSize(false);
        int p = DensityUtils.dp2px(this, 2);
        mRecyclerView.setPadding(p, p, p, p);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mAlbumAdapter = new ExcludeAlbumAdapter();
        // Stable ids are off, so notifyDataSetChanged rebinds every row.
        mAlbumAdapter.setHasStableIds(false);
        mRecyclerView.setAdapter(mAlbumAdapter);
        // Starts the first load, with this activity as the Runnable.
        BackgroundExecutor.getExecutor().execute(this);
        onThemeChanged(ThemeManager.getInstance().getTheme());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recyclerview;
    }

    @Override
    public void run() {
        // Runs on the executor; the result is handed to the UI thread because views and mTotalList
        // are touched only there.
        List<GroupEntity> sortedGroups = GroupHelper.getSortedGroups(this);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onLoadEnded(sortedGroups);
            }
        });
    }

    private void onLoadEnded(List<GroupEntity> objects) {
        mTotalList.clear();
        mTotalList.addAll(objects);
        mAlbumAdapter.notifyDataSetChanged();
        // The empty view is attached only after the first load, so it does not appear while
        // loading.
        mRecyclerView.setEmptyView(mEmptyView);
        mAnimationView.setVisibility(View.GONE);
    }

    @Subscribe
    public void onDataChange(DataChangeEvent2 event) {
        // Any data change reloads the whole list the same way as the first load.
        BackgroundExecutor.getExecutor().execute(this);
    }

    @Override
    protected boolean needRegisterAppBus() {
        // Returns true; onDataChange receives events only while the activity is registered on the
        // bus.
        return true;
    }

    /**
     * Set by any switch tap and not cleared here, so every pause after the first toggle posts the
     * event.
     */
    private boolean hasChange = false;

    @Override
    protected void onPause() {
        if (hasChange) {
            // Posted before super.onPause, so listeners learn of changed exclusions when this
            // screen is left.
            EventBus.getDefault().post(ImageDataChangeEvent.create(0));
        }
        super.onPause();
    }

    class ExcludeAlbumAdapter extends HeaderAdapter {
        @Override
        protected int getContentItemCount() {
            return mTotalList.size();
        }

        @Override
        public void onBindContentViewHolder(HeaderViewHolder viewHolder, int position, List<Object> payLoads) {
            ItemHolder mHolder = (ItemHolder) viewHolder;
            // A full bind happens without payloads; with any payload only the switch state is
            // refreshed.
            if (payLoads == null || payLoads.isEmpty()) {
                mHolder.bind(mTotalList.get(position));
            } else {
                mHolder.refreshCheckState();
            }
        }

        @Override
        public HeaderViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
            return new ItemHolder(getLayoutInflater().inflate(R.layout.item_exclude_album_layout, null));
        }
    }

    class ItemHolder extends HeaderAdapter.HeaderViewHolder implements View.OnClickListener {
        ImageView album;
        ImageView sdCard;
        TextView title, count;
        ColorImageView excludeSwitch;
        GroupEntity groupEntity;

        ItemHolder(View view) {
            super(view);
            album = (ImageView) view.findViewById(R.id.album_item_image);
            sdCard = (ImageView) view.findViewById(R.id.album_item_sdcard);
            title = (TextView) view.findViewById(R.id.album_item_title);
            count = (TextView) view.findViewById(R.id.album_item_count);
            excludeSwitch = (ColorImageView) view.findViewById(R.id.exclude_switch);
            excludeSwitch.setOnClickListener(this);
        }

        public void bind(GroupEntity entity) {
            ImageLoader.loadAlbumCover(ExcludeAlbumActivity.this, entity, album);
            // The SD card icon needs SD support enabled in GalleryConfig, a non-virtual group and
            // a path on the card.
            boolean showSdCardIcon = GalleryConfig.sdCardEnabled && !GroupHelper.isVirtualGroup(entity)
                    && FileUtil.isOnSdCard(ExcludeAlbumActivity.this, entity.getPath());
            sdCard.setVisibility(showSdCardIcon ? View.VISIBLE : View.GONE);
            int photoCount = entity.getImageCount(), videoCount = entity.getVideoCount();
            String photo = "", video = "";
            StringBuilder sb = new StringBuilder();
            // Singular and plural formats are chosen per count. 3 photos and 1 video give the
            // photos format and the video format joined by ", ", and zero of both leaves the count
            // empty.
            if (photoCount > 1) {
                photo = getString(R.string.photos_format, FileNameUtils.formatCount(photoCount));
            } else if (photoCount == 1) {
                photo = getString(R.string.photo_format, FileNameUtils.formatCount(photoCount));
            }
            if (!TextUtils.isEmpty(photo)) {
                sb.append(photo);
            }
            if (videoCount > 1) {
                video = getString(R.string.videos_format, FileNameUtils.formatCount(videoCount));
            } else if (videoCount == 1) {
                video = getString(R.string.video_format, FileNameUtils.formatCount(videoCount));
            }
            if (!TextUtils.isEmpty(video)) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(video);
            }
            count.setText(sb.toString());
            title.setText(entity.getName());
            // Stored before refreshCheckState, which reads it.
            groupEntity = entity;
            refreshCheckState();
        }

        @Override
        public void onClick(View v) {
            // v is the switch, so the new state is the inverse of its current selection.
            boolean has = !v.isSelected();
            excludeSwitch.setSelected(has);
            excludeSwitch.setColorEnabled(has);
            groupEntity.setExcluded(has);
            hasChange = true;
            // The database write runs off the UI thread and reads groupEntity when it runs.
            BackgroundExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    MediaDbManager.getInstance().updateGroup(groupEntity);
                }
            });
        }

        void refreshCheckState() {
            // Both the selection and the colour mirror the entity's excluded flag, matching what
            // onClick sets.
            excludeSwitch.setSelected(groupEntity.isExcluded());
            excludeSwitch.setColorEnabled(excludeSwitch.isSelected());
        }
    }
}
