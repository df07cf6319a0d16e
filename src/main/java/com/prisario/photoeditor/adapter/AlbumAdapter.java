/*
 * The constructor used decides the mode: the first leaves callback null, and the second leaves
 * activity null. bind and onClick test callback, so each mode only touches the field it set.
 * setAlbums replaces the list and redraws every row.
 */
package com.prisario.photoeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prisario.photoeditor.activity.PictureSelectActivity;
import com.prisario.photoeditor.entity.Album;
import com.prisario.photoeditor.entity.Photo;

import java.util.List;

import photo.selfie.beauty.candy.camera.R;

/**
 * Lists the albums; a tap passes the album to activity.show, or to the callback of an editor's add
 * menu. A null list shows no items.
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumHolder> {
    /**
     * Null when the callback constructor is used.
     */
    private PictureSelectActivity activity;
    private Context context;
    private AlbumCallback callback;
    private List<Album> albums;

    public AlbumAdapter(PictureSelectActivity activity) {
        this.activity = activity;
        this.context = activity;
    }

    public AlbumAdapter(Context context, AlbumCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * What an editor's add menu supplies: the count and first photo shown for its all-photos entry
     * (bucket -100), and album taps.
     */
    public interface AlbumCallback {

        int getAllPhotoCount();

        Photo getFirstPhoto();

        void onAlbumClick(int index, Album album);
    }

    class AlbumHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView mAlbumThumb;
        private final TextView mAlumName;
        private final TextView mAlbumCount;

        public AlbumHolder(View view) {
            super(view);
            mAlbumThumb = view.findViewById(R.id.album_thumb);
            mAlumName = view.findViewById(R.id.album_name);
            mAlbumCount = view.findViewById(R.id.album_count);
            view.setOnClickListener(this);
        }

        public void bind(Album album) {
            String image = album.getImage();
            int count = album.getCount();
            // The stored count and image of the all-photos entry are replaced only in callback
            // mode. With a count of 0, no first photo is requested and the thumbnail source is
            // null.
            if (callback != null && album.getBucketId() == -100) {
                count = callback.getAllPhotoCount();
                image = count > 0 ? callback.getFirstPhoto().getPath() : null;
            }
            Glide.with(context).
                    load(image).into(mAlbumThumb);
            mAlumName.setText(album.getName());
            // The count is turned into a string because setText with an int would treat it as a
            // string resource id.
            mAlbumCount.setText(count + "");
        }

        @Override
        public void onClick(View v) {
            // Callback mode returns early, so activity, which is null in that mode, is never
            // touched.
            if (callback != null) {
                callback.onAlbumClick(getAdapterPosition(), albums.get(getAdapterPosition()));
                return;
            }
            activity.show(albums.get(getAdapterPosition()), true, false);
        }
    }

    @Override
    public int getItemCount() {
        return albums == null ? 0 : albums.size();
    }

    @Override
    public void onBindViewHolder(AlbumHolder holder, int position) {
        holder.bind(albums.get(position));
    }

    @Override
    public AlbumHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlbumHolder(LayoutInflater.from(context).inflate(R.layout.album_item, parent, false));
    }

    public void setAlbums(List<Album> albums) {
        // The list is kept as given, not copied, and every row is rebound.
        this.albums = albums;
        notifyDataSetChanged();
    }
}
