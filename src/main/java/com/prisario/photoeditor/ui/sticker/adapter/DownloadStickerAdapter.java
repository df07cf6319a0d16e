/*
 * Shows a list of sticker image URLs in a RecyclerView and reports the URL of a tapped row to the
 * OnStickerClickListener given at construction. The list and the loading mode arrive together
 * through setData, which rebinds every row. Each holder remembers the URL it last bound so that
 * its click handler reports that one. thumbMode picks which GlideImageLoader call loads each
 * image.
 */
package com.prisario.photoeditor.ui.sticker.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.utils.GlideImageLoader;
import com.prisario.photoeditor.myview.SquareImageView;

import app.res.LayoutIds;
import app.res.ResourceIds2;

import java.util.List;

public class DownloadStickerAdapter extends RecyclerView.Adapter<DownloadStickerAdapter.DownloadStickerHolder> {

    private List<String> items;
    private AppCompatActivity activity;
    private OnStickerClickListener listener;
    /**
     * Read at bind time, so a change only shows once rows are rebound, which setData triggers.
     */
    private boolean thumbMode ;

    public DownloadStickerAdapter(AppCompatActivity activity, OnStickerClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Zero until setData is first called, since items starts null.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(DownloadStickerHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public DownloadStickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DownloadStickerHolder(LayoutInflater.from(activity).inflate(LayoutIds.download_sticker_item, parent, false));
    }


    /**
     * Stores the given list reference and notifies a full data change, so every visible row
     * rebinds with the new mode.
     */
    public void setData(List<String> items, boolean thumbMode) {
        this.items = items;
        this.thumbMode = thumbMode;
        notifyDataSetChanged();
    }


    class DownloadStickerHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private SquareImageView stickerThumb;
        /**
         * URL from the latest bind; a recycled holder overwrites it, keeping clicks in step with
         * the image shown.
         */
        private String path;

        public DownloadStickerHolder(View itemView) {
            super(itemView);
            stickerThumb = itemView.findViewById(ResourceIds2.download_sticker_thumb);
            itemView.setOnClickListener(this);
        }

        public void bind(String url) {
            path = url;
            if(thumbMode){
                GlideImageLoader.loadUrlDefault(activity, url, stickerThumb);
            }else{
                GlideImageLoader.loadUrlSimple(activity, url, stickerThumb);
            }
        }

        @Override
        public void onClick(View v) {
            listener.onStickerClick(path);
        }
    }

    public interface OnStickerClickListener {
        void onStickerClick(String stickerPath);
    }
}
