/*
 * Lets the user choose a target album for a list of images to move or copy. openMoveActivity
 * stores the list in DataHolder and starts this screen with the copy flag;
 * interceptBeforeSetContentView reads both and finishes when the list is gone. loadListData
 * queries the albums and finds the album that already holds all the selected items. MoveAdapter
 * then shows a new-folder header above one row per album. Picking a row, or naming a new album,
 * calls OperationUtils to copy or move with this activity as the listener, and onComplete sets
 * RESULT_OK and finishes.
 */
package com.prisario.photoeditor.gallery.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.media.gallery.core.data.image.ImageLoader;
import app.gallery.db.MediaDbManager;
import app.gallery.group.GroupHelper;

import com.prisario.photoeditor.gallery.adapter.HeaderAdapter;
import com.prisario.photoeditor.gallery.base.BaseGalleryActivity;
import com.prisario.photoeditor.gallery.dialog.NewAlbumDialog;
import com.prisario.photoeditor.gallery.entity.GroupEntity;
import com.prisario.photoeditor.gallery.entity.ImageEntity;
import com.prisario.photoeditor.gallery.util.FileUtils;
import com.prisario.photoeditor.gallery.util.GalleryConfig;
import com.prisario.photoeditor.gallery.util.OperationUtils;
import com.prisario.photoeditor.utils.PhotoUtils;
import com.lb.library.DataHolder;
import com.lb.library.KeyboardUtils;
import com.lb.library.FileUtil;
import com.lb.library.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;

public class MoveToAlbumActivity extends BaseGalleryActivity implements OperationUtils.OnOperationCompleteListener {
    /**
     * DataHolder key under which the list is passed; openMoveActivity and
     * interceptBeforeSetContentView must use this same constant.
     */
    private static final String           MOVE_OR_COPY_LIST    = "move_or_cpoy_list";
    private static final String           IS_COPY                 = "is_copy";
    private boolean                         isCopy;
    private MoveAdapter                     mAdapter;
    private List<GroupEntity>               mAlbumList      = new ArrayList();
    private List<ImageEntity>               mImageList  = new ArrayList();
    /**
     * Row index in mAlbumList of the album holding every selected item, or -1 when none matches; a
     * tap on that row does nothing.
     */
    private int                             itemUnenable    = -1;
    /**
     * Stays true only when no entry isImage, and it is passed to isPathAllowed for both dimming
     * and click checks.
     */
    private boolean                         onlyVideo       = true;
    /**
     * Bucket id shared by all selected items, left at 0 when they span several buckets; album rows
     * with this id are dimmed.
     */
    private int                             selectBucketID;

    /**
     * Returns the common bucket id, or 0 when the list is null, empty or mixed. For example,
     * buckets [5, 5] give 5, [5, 9] give 0, and a single item gives its own id.
     */
    private int checkSelectdBucketIsOnlyOne() {
        if (!(this.mImageList == null || this.mImageList.size() != 1)) {
            return this.mImageList.get(0).getBucketId();
        }
        if (!(this.mImageList == null || this.mImageList.isEmpty())) {
            int bucketId = this.mImageList.get(0).getBucketId();
            for (ImageEntity image : this.mImageList) {
                if (bucketId != image.getBucketId()) {
                    return 0;
                }
            }
            return bucketId;
        }
        return 0;
    }


    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        super.bindView(view, savedInstanceState);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MoveToAlbumActivity.this.finish();
            }
        });
        TextView tv = findViewById(R.id.title_name);

        if (tv != null) {
            // The title is copy-to or move-to depending on isCopy.
            tv.setText(isCopy?R.string.copy_to:R.string.move_to);
        }

        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        this.mAdapter = new MoveAdapter();
        recyclerView.setAdapter(this.mAdapter);

        // This must follow the adapter's creation, because loadListData calls notifyDataSetChanged
        // on it.
        loadListData();
    }

    @Override
    public void onComplete() {
        setResult(RESULT_OK);
        finish();
    }

    private void handleNewAlbumClicked() {
        Dialog newAlbumDialog = new NewAlbumDialog(this, new NewAlbumDialog.NewAlbumCompleteListener() {
            public void onEditComplete(Dialog dialog, String fileName) {
                dialog.dismiss();
                // The entered string becomes both the album path and, through its file-name part,
                // the album name.
                GroupEntity group = new GroupEntity();
                group.setName(FileUtils.getFileName(fileName));
                group.setPath(fileName);
                if (MoveToAlbumActivity.this.isCopy) {
                    OperationUtils.copyToAlbum(MoveToAlbumActivity.this, MoveToAlbumActivity.this.mImageList, group, MoveToAlbumActivity.this);
                } else {
                    OperationUtils.moveToAlbum(MoveToAlbumActivity.this, MoveToAlbumActivity.this.mImageList, group, MoveToAlbumActivity.this);
                }
            }

            public void onEditorReady(EditText editText) {
                // The field is prefilled with a generated album name and selects it all on focus,
                // so typing replaces it.
                editText.setText(FileUtils.newAlbumName(MoveToAlbumActivity.this));
                editText.setSelectAllOnFocus(true);
                editText.setHighlightColor(MoveToAlbumActivity.this.getResources().getColor(R.color.app_click_color));
                KeyboardUtils.showSoftInput(editText, MoveToAlbumActivity.this);
            }
        });

        // If showing the dialog throws, the stack trace is printed and no dialog appears.
        try {
            newAlbumDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadListData() {
        this.mAlbumList.clear();
        FileUtils.deleteAlbumDirectories();
        // The list is replaced by the query result, so the adapter always reads this new list.
        this.mAlbumList = MediaDbManager.getInstance().queryAlbumList();
        int selectedBucketId = checkSelectdBucketIsOnlyOne();
        // A mixed selection (0) leaves selectBucketID at its earlier value.
        if (selectedBucketId != 0) {
            this.selectBucketID = selectedBucketId;
        }
        // Finds the first row whose album id equals the common bucket; itemUnenable stays -1 when
        // none matches.
        for (int i = 0; i < this.mAlbumList.size(); i++) {
            if (this.mAlbumList.get(i).getId() == selectedBucketId) {
                this.itemUnenable = i;
                break;
            }
        }

        this.mAdapter.notifyDataSetChanged();
    }

    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        this.isCopy = getIntent().getBooleanExtra(IS_COPY, false);
        // The list left by openMoveActivity. If it is null, a toast is shown and the activity
        // finishes, returning true to stop the normal setup.
        this.mImageList = (List<ImageEntity>) DataHolder.get(MOVE_OR_COPY_LIST, true);
        if (this.mImageList == null) {
            ToastUtils.show(this, R.string.toast_change_setting_reoperation);
            finish();
            return true;
        }
        // The first real image clears onlyVideo, and the loop stops there.
        for (ImageEntity image : this.mImageList) {
            if (image.isImage()) {
                this.onlyVideo = false;
                break;
            }
        }
        return super.interceptBeforeSetContentView(savedInstanceState);
    }

    protected int getLayoutId() {
        return R.layout.activity_common;
    }

    /**
     * Setting isCopy to true means copy and false means move. The list goes through DataCache under the
     * shared key.
     */
    public static void openMoveActivity(Context context, List<ImageEntity> images, boolean isCopy) {
        Intent intent = new Intent(context, MoveToAlbumActivity.class);
        intent.putExtra(IS_COPY, isCopy);
        DataHolder.put(MOVE_OR_COPY_LIST, images);
        context.startActivity(intent);
    }

    class MoveAdapter extends HeaderAdapter {
        MoveAdapter() {
        }

        public int getItemViewType(int position) {
            // Position 0 is the new-folder header; every other position is an album row.
            return position == 0 ? 0 : 1;
        }

        @Override
        protected int getContentItemCount() {
            // One extra slot for the header; with a null album list only the header remains.
            return MoveToAlbumActivity.this.mAlbumList != null ? MoveToAlbumActivity.this.mAlbumList.size() + 1 : 1;
        }

        @Override
        public void onBindContentViewHolder(HeaderViewHolder holder, int position, List<Object> payloads) {
            // The header has nothing to bind, and an album row at position p shows mAlbumList
            // entry p - 1.
            if (position > 0) {
                ItemHolder itemHolder = (ItemHolder) holder;
                GroupEntity group = MoveToAlbumActivity.this.mAlbumList.get(position - 1);
                int showSdCard = 0;
                // Full opacity only when the path is allowed and the album is not the selection's
                // own bucket, otherwise 0.3. For example, with selectBucketID 5, album id 5 is
                // dimmed, and with 0 no row is dimmed for this reason.
                itemHolder.itemView.setAlpha(PhotoUtils.isPathAllowed(MoveToAlbumActivity.this, group.getPath(), MoveToAlbumActivity.this.onlyVideo) && (MoveToAlbumActivity.this.selectBucketID == 0 || MoveToAlbumActivity.this.selectBucketID != group.getId()) ? 1.0f : 0.3f);
                // The SD badge appears only when SD support is on, GroupHelper does not support
                // the group type, and the cover is on the SD card.
                if (!(!GalleryConfig.sdCardEnabled || GroupHelper.isVirtualGroup(group) || !FileUtil.isOnSdCard(MoveToAlbumActivity.this, group.getCoverPath()))) {
                    showSdCard = 1;
                }
                itemHolder.sdCard.setVisibility(showSdCard != 0 ? View.VISIBLE : View.GONE);
                itemHolder.name.setText(group.getName());
                ImageLoader.loadAlbumCover(MoveToAlbumActivity.this, group, itemHolder.image);
                // The album's item count is shown through the integer_format string.
                itemHolder.size.setText(MoveToAlbumActivity.this.getString(R.string.integer_format, Integer.valueOf(group.getCount())));
            }
        }

        @Override
        public HeaderViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new HeaderHolder(LayoutInflater.from(MoveToAlbumActivity.this).inflate(R.layout.item_new_album, parent, false));
            }
            return new ItemHolder(LayoutInflater.from(MoveToAlbumActivity.this).inflate(R.layout.item_album_list, parent, false));
        }

        public long getItemId(int position) {
            // The stable id is the position itself, header included.
            return position;
        }

        class HeaderHolder extends HeaderViewHolder implements View.OnClickListener {
            HeaderHolder(View itemView) {
                super(itemView);
                // A tap on the header opens the new-album dialog.
                itemView.setOnClickListener(this);
                ((TextView) itemView.findViewById(R.id.move_item_name)).setText(R.string.new_folder);
            }

            public void onClick(View view) {
                MoveToAlbumActivity.this.handleNewAlbumClicked();
            }
        }

        class ItemHolder extends HeaderViewHolder implements View.OnClickListener {
            ImageView image;
            public TextView name;
            public TextView size;
            ImageView sdCard;

            ItemHolder(View view) {
                super(view);
                this.image = view.findViewById(R.id.album_item_image);
                this.name = view.findViewById(R.id.album_item_title);
                this.size = view.findViewById(R.id.album_item_count);
                this.sdCard = view.findViewById(R.id.album_item_sdcard);
                view.setOnClickListener(this);
            }

            public void onClick(View view) {
                // Subtracts the header slot. A tap runs the copy or move only when the path is
                // allowed and the row is not itemUnenable; other taps are ignored.
                int albumIndex = getAdapterPosition() - 1;
                if (PhotoUtils.isPathAllowed(MoveToAlbumActivity.this, MoveToAlbumActivity.this.mAlbumList.get(albumIndex).getPath(), MoveToAlbumActivity.this.onlyVideo) && albumIndex != MoveToAlbumActivity.this.itemUnenable) {
                    if (MoveToAlbumActivity.this.isCopy) {
                        OperationUtils.copyToAlbum(MoveToAlbumActivity.this, MoveToAlbumActivity.this.mImageList, MoveToAlbumActivity.this.mAlbumList.get(albumIndex), MoveToAlbumActivity.this);
                    } else {
                        OperationUtils.moveToAlbum(MoveToAlbumActivity.this, MoveToAlbumActivity.this.mImageList, MoveToAlbumActivity.this.mAlbumList.get(albumIndex), MoveToAlbumActivity.this);
                    }
                }
            }
        }
    }
}
