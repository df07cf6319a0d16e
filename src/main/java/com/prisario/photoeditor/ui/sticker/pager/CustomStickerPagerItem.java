/*
 * Shows the stickers saved in the app storage folder "CustomSticker" as a four-column grid led by
 * an add button. Tapping a sticker loads its file with Glide and adds it to the shared
 * StickerView, and dragging one into the delete bar deletes its file. refreshData rereads the
 * folder at construction, after each drag-delete, and whenever a ConfigHolder event is posted on
 * the default EventBus while the page is attached. The page registers for those events in
 * attachToParent and unregisters in detachFromParent.
 */
package com.prisario.photoeditor.ui.sticker.pager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import common.app.editor.resource.sticker.event.ConfigHolder;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.myview.recycler.CanScrollGridLayoutManager;
import com.prisario.photoeditor.myview.recycler.decoration.ItemSpaceDecoration;
import com.prisario.photoeditor.myview.recycler.drag.DeletableDraggableItem;
import com.prisario.photoeditor.myview.recycler.drag.DeleteDragCallback;
import com.prisario.photoeditor.myview.recycler.drag.DragEventListener;
import com.prisario.photoeditor.myview.sticker.DrawableSticker;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.prisario.photoeditor.utils.FileUtils;
import com.prisario.photoeditor.utils.FileUtils2;
import com.prisario.photoeditor.utils.ImageLoadUtils;
import com.prisario.photoeditor.utils.IntentUtils;
import com.prisario.photoeditor.utils.PhotoUtils;
import com.prisario.photoeditor.utils.StoragePaths;
import com.lb.library.FileUtil;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;

public class CustomStickerPagerItem extends PagerItem {

    private CustomStickerAdapter adapter;
    private LinearLayout deleteLayout;
    private CanScrollGridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private TextView tipsText;
    private ImageView deleteIcon;

    private StickerView stickerView;

    public CustomStickerPagerItem(BaseActivity activity, StickerView stickerView) {
        super(activity);
        this.stickerView = stickerView;
        initView();
    }

    private void initView() {
        mContentView = mActivity.getLayoutInflater().inflate(R.layout.sticker_custom_pager_item, null);
        recyclerView = (RecyclerView) mContentView.findViewById(R.id.recyclerView);
        deleteLayout = (LinearLayout) mContentView.findViewById(R.id.layout_delete);
        deleteIcon = (ImageView) mContentView.findViewById(R.id.iv_delete);
        tipsText = (TextView) mContentView.findViewById(R.id.tv_tips);
        // The callback reads layoutManager, which is assigned further down; this works because
        // setDragging only runs once a drag starts, after initView has finished.
        DeleteDragCallback deleteDragCallback = new DeleteDragCallback(new DragEventListener() {
            @Override
            public boolean onItemMove(int srcPosition, int dstPosition) {
                return false;
            }

            @Override
            public void onEnterDeleteZone() {
                // Gives a 100 ms vibration as the dragged item enters the delete zone.
                Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(100);
            }

            @Override
            public void setDragging(boolean isDragging) {
                // Switches the bottom bar between its idle hint and its delete state: icon shown,
                // drag-to-delete text and a preset colour.
                deleteIcon.setVisibility(isDragging ? View.VISIBLE : View.GONE);
                tipsText.setText(mActivity.getString(isDragging ? R.string.photoeditor_drag_to_delete : R.string.photoeditor_hold_to_delete));
                deleteLayout.setBackgroundColor(ContextCompat.getColor(mActivity, isDragging ? R.color.color_picker_preset_color7 : R.color.bar_background_color));
                // The grid must not scroll while an item is being dragged.
                layoutManager.setScrollEnabled(!isDragging);
            }
        });
        // ItemTouchHelper feeds the drag gestures to DeleteDragCallback, which reports them
        // through the listener above and the holder's DeletableDraggableItem methods.
        ItemTouchHelper touchHelper = new ItemTouchHelper(deleteDragCallback);
        touchHelper.attachToRecyclerView(recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new ItemSpaceDecoration());
        layoutManager = new CanScrollGridLayoutManager(mActivity, 4);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CustomStickerAdapter();
        recyclerView.setAdapter(adapter);
        // Must come after the adapter is set, because refreshData hands the file list to it.
        refreshData();
    }

    @Override
    public void attachToParent(ViewGroup parent) {
        // Registering here and unregistering in detachFromParent keeps event delivery limited to
        // the time the page is attached.
        EventBus.getDefault().register(this);
        super.attachToParent(parent);
    }

    @Override
    public void detachFromParent() {
        EventBus.getDefault().unregister(this);
        super.detachFromParent();
    }

    @Subscribe
    public void onCustomSticker(ConfigHolder create) {
        // The event's contents are ignored; any ConfigHolder event just reloads the folder.
        refreshData();
    }

    @Override
    protected void refreshData() {
        File file = new File(StoragePaths.getAppStoragePath("CustomSticker"));
        // A missing folder leaves the adapter with a null list, so the grid shows only the add
        // button.
        if (!file.exists()) {
            adapter.setFiles(null);
            return;
        }
        List<File> files = FileUtils.listFiles(file, false);
        // File names are timestamps; newest first.
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                // Each name is parsed as a long, so a file whose name is not a decimal number
                // makes parseLong throw NumberFormatException; names 1700 and 1800 sort as 1800
                // then 1700.
                return Long.parseLong(o1.getName()) > Long.parseLong(o2.getName()) ? -1 : 1;
            }
        });
        adapter.setFiles(files);
    }

    private class CustomStickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<File> files;

        // The first item is the "add" button, the stickers follow.
        @Override
        public int getItemCount() {
            // With three files this gives four items, and item p shows files[p - 1].
            return files == null ? 1 : files.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Only position 0 is the add button; every other position is a sticker.
            return position == 0 ? 0 : 1;
        }

        public void setFiles(List<File> files) {
            this.files = files;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == 0)
                ((CustomAddHolder) holder).bind(position);
            else
                ((CustomStickerHolder) holder).bind(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The view type is passed in as a position; position 0 maps to type 0 and position 1
            // to type 1, so the result equals viewType for both types.
            if (getItemViewType(viewType) == 0)
                return new CustomAddHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_custom_sticker_add, parent, false));
            else
                return new CustomStickerHolder(LayoutInflater.from(mActivity).inflate(R.layout.sticker_preview_item, parent, false));
        }
    }

    private class CustomAddHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public CustomAddHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        /**
         * The add button has no per-position content to bind.
         */
        void bind(int position) {
        }

        @Override
        public void onClick(View v) {
            // The pick request code depends on the hosting activity, 18 for the photo editor and 8
            // for the two collage activities; any other activity gets no picker.
            if (mActivity instanceof PhotoEditorActivity)
                IntentUtils.pickImage(mActivity, 18);
            else if (mActivity instanceof GridCollageActivity || mActivity instanceof FreestyleActivity)
                IntentUtils.pickImage(mActivity, 8);
        }
    }

    private class CustomStickerHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, DeletableDraggableItem {

        public CustomStickerHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        void bind(int position) {
            // Subtracts one to skip the add button at position 0.
            ImageLoadUtils.loadImageWithError(mActivity, adapter.files.get(position - 1).getPath(), (ImageView) itemView);
        }

        @Override
        public void onClick(View v) {
            // At seven or more stickers on the view the tip is shown and nothing is loaded.
            if (stickerView.getStickerCount() >= 7)
                PhotoUtils.showStickerTips(mActivity);
            else
                Glide.with(mActivity).asDrawable().load(adapter.files.get(getAdapterPosition() - 1)).dontAnimate().skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.ALL).override(300, 300)
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                                // The sticker is added only when Glide delivers the image, which
                                // is decoded at 300x300, kept out of the memory cache and stored
                                // in the disk cache.
                                stickerView.addSticker(new DrawableSticker(drawable));
                            }
                        });

        }

        @Override
        public boolean onLongClick(View v) {
            // Consumes the long press so it triggers no further click handling.
            return true;
        }

        @Override
        public void onItemDragStart() {
            // Marks the dragged cell with a faint translucent grey.
            itemView.setBackgroundColor(0x1aa1a1a1);
        }

        @Override
        public void onItemDragDelete() {
            itemView.setBackgroundColor(0);
            itemView.setVisibility(View.INVISIBLE);
            // Deletes the file at the holder's current adapter position, again offset by one for
            // the add button.
            FileUtil.delete(adapter.files.get(getAdapterPosition() - 1));
            itemView.setVisibility(View.VISIBLE);
            // Rereading the folder drops the deleted file and rebinds the grid.
            refreshData();
        }

        @Override
        public void onItemDragEnd() {
            itemView.setBackgroundColor(0);
        }
    }
}
