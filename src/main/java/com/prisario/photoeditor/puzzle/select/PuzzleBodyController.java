/*
 * Drives the photo grid of the selection screen: a background task reads image paths for the
 * current album from MediaStore and shows them in a four-column grid. setPuzzleAlbum has to run
 * before reloadAlbumImages, because the loader reads the album's bucket id. In pick mode a tap
 * returns that single path to the activity and the selection tray is hidden; otherwise a tap adds
 * the path to the PuzzleSelectController tray, and the preview icon opens the activity's photo
 * pager on the same list. The loader shows the activity's progress controller before querying and
 * hides it when the list arrives.
 */
package com.prisario.photoeditor.puzzle.select;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Media;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lb.library.DensityUtils;
import com.lb.library.FileUtil;
import com.lb.library.ToastUtils;

import photo.selfie.beauty.candy.camera.R;
import photo.editor.core.util.SelectHelper;
import lib.editor.core.util.decoration.SpaceItemDecoration;
import lib.editor.core.util.image.ImageDisplayHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class PuzzleBodyController implements View.OnClickListener {
    private PuzzleBodyAdapter mAdapter;
    private PuzzleSelectActivity mActivity;
    private ContentResolver mContentResolver;
    private PuzzleAlbum mPuzzleAlbum;
    /**
     * True when a single image is to be returned: the tray is hidden and the preview icons are
     * removed.
     */
    private boolean mPickImageAction;
    private PuzzleSelectController mPuzzleSelectController;

    private TextView mTitleView;

    public PuzzleBodyController(PuzzleSelectActivity activity, View view, boolean pickImageAction) {
        mActivity = activity;
        mPickImageAction = pickImageAction;

        mPuzzleSelectController = new PuzzleSelectController(activity, view);
        if (pickImageAction) {
            mPuzzleSelectController.hide();
        }

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.puzzle_body_recycler);
        recyclerView.setHasFixedSize(true);
        // The adapter starts with no data and shows zero items until the first load finishes.
        mAdapter = new PuzzleBodyAdapter(mActivity.getLayoutInflater());
        mContentResolver = activity.getContentResolver();
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 4));
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(mActivity, 2), 0));
        recyclerView.setAdapter(mAdapter);

        view.findViewById(R.id.puzzle_back).setOnClickListener(this);
        view.findViewById(R.id.puzzle_menu).setOnClickListener(this);
        mTitleView = (TextView) view.findViewById(R.id.puzzle_title);
    }

    public PuzzleSelectController getPuzzleSelectController() {
        return mPuzzleSelectController;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.puzzle_back) {
            mActivity.onBackPressed();
        } else if (v.getId() == R.id.puzzle_menu) {
            mActivity.openDrawer();
        }
    }

    public void reloadAlbumImages() {
        // mPuzzleAlbum must already be set, since the loader reads its bucket id. Each call uses a
        // new cached thread pool, so loads can overlap and whichever posts last fills the grid.
        new PuzzleBodyLoader().executeOnExecutor(Executors.newCachedThreadPool());
    }

    public void setPuzzleAlbum(PuzzleAlbum puzzleAlbum) {
        mPuzzleAlbum = puzzleAlbum;
        mTitleView.setText(puzzleAlbum.name);
        // Setting an album both retitles the screen and starts a fresh load for it.
        new PuzzleBodyLoader().executeOnExecutor(Executors.newCachedThreadPool());
    }

    private class PuzzleBodyAdapter extends RecyclerView.Adapter<PuzzleBodyHolder> {
        private List<String> imagePaths;
        private LayoutInflater inflater;

        PuzzleBodyAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getItemCount() {
            // The list stays null until a load has delivered its result.
            return imagePaths != null ? imagePaths.size() : 0;
        }

        @Override
        public void onBindViewHolder(PuzzleBodyHolder puzzleBodyHolder, int position) {
            puzzleBodyHolder.bindData(imagePaths.get(position));
        }

        void setImages(List<String> imagePaths) {
            // The list is kept by reference; the pager is handed this same list from the preview
            // click.
            this.imagePaths = imagePaths;
            notifyDataSetChanged();
        }

        @Override
        public PuzzleBodyHolder onCreateViewHolder(ViewGroup group, int i) {
            return new PuzzleBodyHolder(inflater.inflate(R.layout.item_puzzle_select_body, group, false));
        }
    }

    private class PuzzleBodyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView mImage;
        private String mImagePath;
        private ImageView mPreview;

        PuzzleBodyHolder(View itemView) {
            super(itemView);

            mImage = (ImageView) itemView.findViewById(R.id.item_puzzle_body_image);
            mPreview = (ImageView) itemView.findViewById(R.id.item_puzzle_body_preview);
            itemView.setOnClickListener(this);
            // In pick mode the preview icon is gone, so the whole cell is the only tap target.
            if (mPickImageAction) {
                mPreview.setVisibility(View.GONE);
            } else {
                mPreview.setOnClickListener(this);
            }
        }

        void bindData(String imagePath) {
            mImagePath = imagePath;
            ImageDisplayHelper.display(mImage, imagePath);
        }

        @Override
        public void onClick(View v) {
            // Order matters: the preview icon wins, then pick mode returns at once, and only then
            // is the tray's capacity checked.
            if (v == mPreview) {
                mActivity.openPhotoPager(mAdapter.imagePaths, getAdapterPosition());
            } else if (mPickImageAction) {
                mActivity.handleResult(mImagePath);
            } else if (mPuzzleSelectController.getSelectImageHolder().isFull()) {
                // A full tray shows a tip and the image is not added.
                ToastUtils.show(mActivity, R.string.puzzle_select_overstep_tip);
            } else {
                SelectHelper.onImageSelected();
                mPuzzleSelectController.addSelectImage(mImagePath);
            }
        }
    }

    private class PuzzleBodyLoader extends AsyncTask<Void, Void, List<String>> {
        @Override
        protected List<String> doInBackground(Void... params) {
            List<String> list = new ArrayList<>();
            Uri uri = Images.Media.EXTERNAL_CONTENT_URI;
            String[] projection = new String[]{Media.DATA, Media.DISPLAY_NAME};
            String whereClause = null;
            String[] whereArgs = null;
            // A bucket id of 0 leaves the query unfiltered, so every external image is listed.
            if (mPuzzleAlbum.bucketId != 0) {
                // Column names are bracket-quoted as SQLite identifiers; the bucket id goes in as
                // a bound argument.
                whereClause = "[" + Media.BUCKET_ID + "] = ?";
                whereArgs = new String[]{String.valueOf(mPuzzleAlbum.bucketId)};
            }
            // Rows come newest first by DATE_TAKEN, which sets the grid order.
            Cursor cursor = mContentResolver.query(uri, projection, whereClause,
                    whereArgs, "[" + Media.DATE_TAKEN + "] DESC");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String path = cursor.getString(0);
                    // A path that exists on disk is used as it stands.
                    if (FileUtil.exists(path)) {
                        list.add(path);
                    } else {
                        // Look for an image file in the same folder whose name contains the display name
                        try {
                            // Fallback when the stored path is missing: scan its folder for a file
                            // whose full path contains the display name without its extension.
                            // Example: display name "a.jpg" gives "a", which matches
                            // "/x/a(1).jpg". A path with no slash, a name with no dot or an
                            // unreadable folder throws, and the catch skips that row.
                            String dir = path.substring(0, path.lastIndexOf("/"));
                            File[] files = new File(dir).listFiles();
                            String name = cursor.getString(1);
                            name = name.substring(0, name.lastIndexOf("."));
                            for (File file : files) {
                                if (file.isFile() && file.exists()) {
                                    String spath = file.getAbsolutePath();
                                    if (spath.contains(name)) {
                                        // The first match that is not listed yet and has an image
                                        // MIME type is added, and the scan stops.
                                        if (!list.contains(spath) && FileUtil.getMimeType(spath).contains("image")) {
                                            list.add(spath);
                                            break;
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<String> result) {
            // Progress is hidden before the new list replaces the old one.
            mActivity.getPuzzleProgressController().hide();
            mAdapter.setImages(result);
        }

        @Override
        protected void onPreExecute() {
            mActivity.getPuzzleProgressController().show();
        }
    }
}
