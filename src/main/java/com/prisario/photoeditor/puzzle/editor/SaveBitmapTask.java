/*
 * Saves the puzzle bitmap as a uniquely named JPEG on a background thread and registers it with
 * the gallery. It reports to its SaveListener around the save, and setListener must be called
 * before execute() for onSaveStart to arrive.
 */
package com.prisario.photoeditor.puzzle.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.prisario.photoeditor.utils.BitmapSaver;
import com.prisario.photoeditor.utils.ImageSaver;
import com.prisario.photoeditor.utils.StoragePaths;

import java.io.File;

/**
 * Writes the finished puzzle to a JPEG in the save folder (the caller's, else the app's "Puzzle"
 * folder) and enters it into the media store. The listener receives the path, or null on failure.
 */
class SaveBitmapTask extends AsyncTask<Void, Void, String> {

    private final Context mContext;
    private final Bitmap mBitmap;
    private final String mSaveDir;
    private SaveListener mListener;

    SaveBitmapTask(Context context, Bitmap bitmap, String saveDir) {
        mContext = context;
        mBitmap = bitmap;
        mSaveDir = saveDir;
    }

    void setListener(SaveListener listener) {
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground.
        if (mListener != null) {
            mListener.onSaveStart();
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        // A null or empty save directory falls back to the app's "Puzzle" folder.
        File dir = new File(TextUtils.isEmpty(mSaveDir) ? StoragePaths.getAppStoragePath("Puzzle") : mSaveDir);
        dir.mkdirs();
        // The time in milliseconds keeps names unique between saves, for example
        // Puzzle_<millis>.jpg.
        File file = new File(dir, "Puzzle_" + System.currentTimeMillis() + ".jpg");
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();
        if (!BitmapSaver.saveBitmap(mBitmap, file, Bitmap.CompressFormat.JPEG, true)) {
            // A failed write gives null, and the file is then not added to the gallery.
            return null;
        }
        // The gallery entry is given the bitmap's pixel size along with the path.
        ImageSaver.addImageToGallery(mContext, file.getAbsolutePath(), width, height);
        return file.getAbsolutePath();
    }

    @Override
    protected void onPostExecute(String path) {
        // Runs on the UI thread with the result of doInBackground.
        if (mListener != null) {
            mListener.onSaveEnd(path);
        }
    }
}
