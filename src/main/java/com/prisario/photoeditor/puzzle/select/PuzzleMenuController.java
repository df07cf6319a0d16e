/*
 * Builds the album list for the drawer: one background MediaStore query groups images by bucket,
 * and the result is headed by an all-images album from PuzzleAlbum.createAllAlbum. Each row shows
 * a cover, name and image count. Tapping a row hands its album to the activity only when
 * getDrawerState() returns 0. loadAlbums runs the query on a new cached thread pool and replaces
 * the adapter data when it finishes.
 */
package com.prisario.photoeditor.puzzle.select;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Media;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import photo.selfie.beauty.candy.camera.R;
import photo.editor.core.util.decoration.LineItemDecoration;
import lib.editor.core.util.image.ImageDisplayHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class PuzzleMenuController {
    private PuzzleSelectActivity activity;
    private PuzzleMenuAdapter adapter;
    private ContentResolver contentResolver;

    public PuzzleMenuController(PuzzleSelectActivity activity, View view) {
        this.activity = activity;
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.puzzle_menu_recycler);
        adapter=new PuzzleMenuAdapter(activity.getLayoutInflater());
        contentResolver=activity.getContentResolver();
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new LineItemDecoration(-13619152, 1 , 1));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Each call starts a separate load; the last one to finish sets the list.
     */
    public void loadAlbums(){
        new PuzzleAlbumLoader().executeOnExecutor(Executors.newCachedThreadPool());
    }

    private class PuzzleMenuAdapter extends RecyclerView.Adapter<PuzzleMenuHolder>{
        private LayoutInflater inflater;
        private List<PuzzleAlbum> albums;
        PuzzleMenuAdapter(LayoutInflater inflater){
            this.inflater=inflater;
        }
        @Override
        public int getItemCount() {
            // The list stays null until the first load delivers it.
            return albums!=null ? albums.size():0;
        }

        @Override
        public void onBindViewHolder(PuzzleMenuHolder puzzleMenuHolder, int i) {
            puzzleMenuHolder.bindData(albums.get(i));
        }

        void setAlbums(List<PuzzleAlbum> albums){
            this.albums=albums;
            notifyDataSetChanged();
        }

        @Override
        public PuzzleMenuHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new PuzzleMenuHolder(inflater.inflate(R.layout.item_puzzle_select_menu,viewGroup,false));
        }
    }

    private class PuzzleMenuHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private PuzzleAlbum mPuzzleAlbum;
        private ImageView mAlbumImage;
        private TextView mAlbumName;
        private TextView mAlbumCount;
        PuzzleMenuHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mAlbumImage=(ImageView) itemView.findViewById(R.id.item_puzzle_menu_image);
            mAlbumName=(TextView) itemView.findViewById(R.id.item_puzzle_menu_name);
            mAlbumCount=(TextView) itemView.findViewById(R.id.item_puzzle_menu_count);
        }

        void bindData(PuzzleAlbum album){
            mPuzzleAlbum=album;
            ImageDisplayHelper.display(mAlbumImage,album.coverPath);
            mAlbumName.setText(album.name);
            mAlbumCount.setText(" ("+album.count+")");
        }

        @Override
        public void onClick(View v) {
            // Taps are ignored unless the drawer state is 0.
            if(activity.getDrawerState() == 0){
                activity.setPuzzleAlbum(mPuzzleAlbum);
            }
        }
    }

    private class PuzzleAlbumLoader extends AsyncTask<Void,Void,List<PuzzleAlbum>>{
        PuzzleAlbumLoader(){}
        @Override
        protected List<PuzzleAlbum> doInBackground(Void... params) {
            List<PuzzleAlbum> list = new ArrayList<>();
            Uri uri = Images.Media.EXTERNAL_CONTENT_URI;
            // count(_id) is the per-bucket image count; DATA is taken from the row kept by the
            // HAVING clause and serves as cover.
            String[] projection = new String[]{"count(_id)", Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME, Media.DATA};
            // One row per bucket, carrying the most recently taken image as cover
            String selection = "[" + Media.SIZE + "] > -1 ) GROUP BY [" + Media.BUCKET_ID + "] HAVING ([" + Media.DATE_TAKEN + "] = max([" + Media.DATE_TAKEN + "])";
            // The unbalanced parentheses in the selection rely on the provider wrapping it as a
            // WHERE clause in parentheses, which lets GROUP BY and HAVING be appended. Albums are
            // sorted by name, A to Z, ignoring case.
            Cursor cursor = contentResolver.query(uri, projection, selection, null, "[" + Media.BUCKET_DISPLAY_NAME + "] COLLATE NOCASE ASC");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    PuzzleAlbum album = new PuzzleAlbum();
                    // Column indexes follow the projection order above.
                    album.count = cursor.getInt(0);
                    album.bucketId = cursor.getInt(1);
                    album.name = cursor.getString(2);
                    album.coverPath = cursor.getString(3);
                    list.add(album);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<PuzzleAlbum> result) {
            // The synthetic album's count is the sum of the bucket counts, for example 12 and 30
            // give 42. Its cover is taken from the first bucket in name order, not from the newest
            // image.
            PuzzleAlbum allAlbum = PuzzleAlbum.createAllAlbum(activity);
            // With no buckets the synthetic album keeps whatever cover createAllAlbum gave it, and
            // its count is 0.
            if (!result.isEmpty()) {
                allAlbum.coverPath = result.get(0).coverPath;
            }
            int count = 0;
            for (PuzzleAlbum album : result) {
                count += album.count;
            }
            allAlbum.count = count;
            // Inserted at index 0 so it is always the first row; the ArrayList from doInBackground
            // allows this insert.
            result.add(0, allAlbum);
            adapter.setAlbums(result);
        }
    }
}
