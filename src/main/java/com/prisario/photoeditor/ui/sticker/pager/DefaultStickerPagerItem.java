/*
 * Shows the built-in stickers in a seven-column grid with full-width title rows. loadStickers
 * builds the list from the recently used stickers stored as JSON in CameraPrefs, led by a "Recent"
 * title, followed by the bundled asset sticker/default_sticker.json. Tapping a sticker adds it to
 * the shared StickerView through Glide unless seven are already present, then saveRecentlySticker
 * updates the stored recent list and rebuilds the whole grid from loadStickers. Entries of type 0
 * are titles; every other type is a sticker.
 */
package com.prisario.photoeditor.ui.sticker.pager;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.entity.DefaultSticker;
import com.prisario.photoeditor.myview.sticker.DrawableSticker;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.prisario.photoeditor.utils.CameraPrefs;
import com.prisario.photoeditor.utils.FilterNames;
import com.prisario.photoeditor.utils.ImageLoadUtils;
import com.prisario.photoeditor.utils.PhotoUtils;
import com.lb.library.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;

public class DefaultStickerPagerItem extends PagerItem {

    private DefaultStickerAdapter adapter;
    private RecyclerView recyclerView;
    private StickerView stickerView;

    public DefaultStickerPagerItem(BaseActivity activity, StickerView stickerView) {
        super(activity);
        this.stickerView = stickerView;
        initView();
    }

    private void initView() {
        mContentView = mActivity.getLayoutInflater().inflate(R.layout.sticker_default_pager_item, null);
        recyclerView = (RecyclerView) mContentView.findViewById(R.id.rv_default_sticker);
        GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 7);
        // Title rows span the whole width.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The lookup reads the adapter, which is assigned after it; it only runs at layout
                // time, once the adapter is set, and gives title rows all seven spans.
                return adapter.getItemViewType(position) == 0 ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DefaultStickerAdapter();
        recyclerView.setAdapter(adapter);
        // The list is loaded once here and only rebuilt after a sticker is tapped.
        adapter.setStickers(loadStickers());
    }

    @Override
    public void attachToParent(ViewGroup parent) {
        super.attachToParent(parent);
    }

    @Override
    public View getContentView() {

        return super.getContentView();
    }

    public List<DefaultSticker> loadStickers() {
        List<DefaultSticker> result = new ArrayList<>();
        Type type = new TypeToken<ArrayList<DefaultSticker>>() {
        }.getType();
        // "0" means no recently used stickers have been stored.
        String json = CameraPrefs.getInstance().getRecentlyStickerJson();
        // When a recent list exists it is placed first, so the recent section always sits above
        // the bundled stickers.
        if (!json.equals("0")) {
            List<DefaultSticker> stickers = new Gson().fromJson(json, type);
            // A type-0 entry becomes the full-width "Recent" title row.
            DefaultSticker sticker = new DefaultSticker();
            sticker.setType(0);
            sticker.setTitle("Recent");
            stickers.add(0, sticker);
            result.addAll(stickers);
        }
        // If the asset cannot be read, the error is printed and the grid holds only the recent
        // section, or nothing at all.
        try {
            InputStream is = mActivity.getResources().getAssets().open("sticker/default_sticker.json");
            json = StreamUtil.readString(is);
            List<DefaultSticker> stickers = new Gson().fromJson(json, type);
            result.addAll(stickers);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void detachFromParent() {
        super.detachFromParent();
    }

    private class DefaultStickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<DefaultSticker> stickers;

        @Override
        public int getItemCount() {
            return stickers == null ? 0 : stickers.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 marks a title row; every other type is shown as a sticker cell.
            return stickers.get(position).getType() == 0 ? 0 : 1;
        }

        public void setStickers(List<DefaultSticker> stickers) {
            this.stickers = stickers;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == 0)
                ((StickerTitleHolder) holder).bind(stickers.get(position).getTitle());
            else
                ((DefaultStickerHolder) holder).bind(stickers.get(position).getPath());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType is the 0 or 1 from getItemViewType, so titles get the title layout and
            // everything else the preview layout.
            if (viewType == 0) {
                return new StickerTitleHolder(LayoutInflater.from(mActivity).inflate(R.layout.sticker_title, parent, false));
            } else {
                return new DefaultStickerHolder(LayoutInflater.from(mActivity).inflate(R.layout.sticker_default_preview_item, parent, false));
            }
        }
    }

    private class DefaultStickerHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private String path;
        private AppCompatImageView stickerThumb;

        public DefaultStickerHolder(View itemView) {
            super(itemView);
            stickerThumb = (AppCompatImageView) itemView.findViewById(R.id.sticker_item_thumb);
            itemView.setOnClickListener(this);
        }

        /**
         * The path is kept so onClick can load the same sticker later.
         */
        void bind(String path) {
            this.path = path;
            ImageLoadUtils.loadImageWithError(mActivity, path, stickerThumb);
        }

        @Override
        public void onClick(View v) {
            // Stickers are capped at seven; at seven or more only the tip is shown.
            if (stickerView.getStickerCount() >= 7)
                PhotoUtils.showStickerTips(mActivity);
            else
                Glide.with(mActivity).asDrawable().load(path).dontAnimate().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                                stickerView.addSticker(new DrawableSticker(drawable));
                                // The recent list is updated only after the image has been loaded
                                // and added.
                                saveRecentlySticker(path);
                            }
                        });

        }

        /**
         * Rewrites the stored recent list with this path at its head, then rebuilds the adapter's
         * entire list.
         */
        public void saveRecentlySticker(String path) {
            List<DefaultSticker> result = new ArrayList<>();
            String json = CameraPrefs.getInstance().getRecentlyStickerJson();
            if (!json.equals("0")) {
                Type type = new TypeToken<ArrayList<DefaultSticker>>() {
                }.getType();
                result.addAll(new Gson().fromJson(json, type));
            }
            DefaultSticker sticker = new DefaultSticker();
            sticker.setType(1);
            sticker.setPath(path);
            // Move the sticker to the front and keep at most seven recent entries.
            int index = result.lastIndexOf(sticker);
            if (index >= 0)
                result.remove(index);
            // Finding the old entry depends on DefaultSticker's equals; with recent [A, B, C],
            // tapping B first removes it and then gives [B, A, C].
            result.add(0, sticker);
            // Only one entry can be over the limit, because at most one is added per call: seven
            // entries plus a new one make eight, and index 7, the oldest, is dropped.
            if (result.size() > 7)
                result.remove(7);
            CameraPrefs.getInstance().setRecentlyStickerJson(new Gson().toJson(result));
            // Reloading puts the tapped sticker at the head of the recent section on the next
            // layout.
            adapter.setStickers(loadStickers());
        }
    }

    private class StickerTitleHolder extends RecyclerView.ViewHolder {

        public StickerTitleHolder(View itemView) {
            super(itemView);
        }

        /**
         * The stored title, such as "Recent", is passed through FilterNames for its localized
         * text.
         */
        void bind(String title) {
            ((TextView) itemView).setText(FilterNames.getLocalizedFilterName(mActivity, title));
        }

    }
}
