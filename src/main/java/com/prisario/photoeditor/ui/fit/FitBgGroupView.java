/*
 * Shows a horizontal list of background images for a FitView and lets the user preview each one by
 * tapping it. attach records the FitView's current background object, image path and blur progress
 * so that onBackPressed can put them back. The OK button updates the recorded path to the current
 * one before closing, so the previewed background stays. Cancel closes without doing that. The
 * adapter and holders share mCurrentBackgroundIndex, which decides the single item that shows the
 * selection mark.
 */
package com.prisario.photoeditor.ui.fit;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import editor.base.ui.panel.control.BackHandler;

import com.bumptech.glide.Glide;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.myview.editor.fit.FitView;
import com.prisario.photoeditor.utils.ImageLoadUtils;
import com.prisario.photoeditor.utils.image.BackgroundBitmapTarget;
import decoration.SpacingItemDecoration;

import java.util.List;

import photo.selfie.beauty.candy.camera.R;

public class FitBgGroupView implements View.OnClickListener, BackHandler {
    private PhotoEditorActivity mActivity;
    private FitView fitView;
    private FitBgView fitBgView;
    private List<String> mFilePaths;
    private BackgroundAdapter mAdapter;
    private int openIndex;
    private View mView;
    /**
     * -1 means no item is marked. attach sets it only when the current background is a Bitmap, and
     * indexOf gives -1 again when that path is not in mFilePaths.
     */
    private int mCurrentBackgroundIndex = -1;
    /**
     * Snapshot of the FitView background taken in attach. Both onBackPressed and the OK button
     * read these fields, so attach must run before either of them.
     */
    private Object resetBackground;
    private String resetBackgroundPath;
    private int resetBackgroundBlurProgress;

    public FitBgGroupView(PhotoEditorActivity activity, FitView fitView, FitBgView fitBgView, int openIndex, List<String> filePaths, String group) {
        mActivity = activity;
        this.fitView = fitView;
        this.fitBgView = fitBgView;
        this.openIndex = openIndex;
        mFilePaths = filePaths;
        mView = mActivity.getLayoutInflater().inflate(R.layout.background_group, null);
        // Consume touches so they don't reach the views underneath
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        TextView textView = (TextView) mView.findViewById(R.id.group_name);
        textView.setText(group);

        RecyclerView mBackgroundRecyclerview = (RecyclerView) mView.findViewById(R.id.background_recyclerview);
        int horizontalSpace = mActivity.getResources().getDimensionPixelSize(R.dimen.recycler_view_item_space);
        mBackgroundRecyclerview.addItemDecoration(new SpacingItemDecoration(horizontalSpace, true, false));
        mBackgroundRecyclerview.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        mAdapter = new BackgroundAdapter();
        mBackgroundRecyclerview.setAdapter(mAdapter);

        mView.findViewById(R.id.bottom_bar).setBackgroundColor(Color.TRANSPARENT);
        mView.findViewById(R.id.cancel_btn).setOnClickListener(this);
        mView.findViewById(R.id.ok_btn).setOnClickListener(this);
    }

    public void attach(FitTwoLevelView fitTwoLevelView) {
        fitTwoLevelView.show(this, mView);
        resetBackground = fitView.getBackgroundObj();
        resetBackgroundPath = fitView.getBackgroundImagePath();
        resetBackgroundBlurProgress = fitView.getBackgroundBlurProgress();
        if (resetBackground instanceof Bitmap) {
            Bitmap bitmap = (Bitmap) resetBackground;
            // The snapshot keeps the Bitmap returned by Bitmap.createBitmap rather than the object
            // the FitView holds.
            resetBackground = Bitmap.createBitmap(bitmap);
            mCurrentBackgroundIndex = mFilePaths.indexOf(resetBackgroundPath);
        }
    }

    @Override
    public void onBackPressed() {
        // Only the path is compared. Tapping the item that was already active sets blur to 125 but
        // leaves the path equal, so nothing is restored in that case.
        if (!resetBackgroundPath.equals(fitView.getBackgroundImagePath())) {
            fitView.setBackgroundObj(resetBackground);
            fitView.setBackgroundImagePath(resetBackgroundPath);
            fitView.setBackgroundBlurProgress(resetBackgroundBlurProgress);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_btn:
                // Making the saved path equal the current one stops onBackPressed from rolling
                // back the chosen background.
                resetBackgroundPath = fitView.getBackgroundImagePath();
                fitBgView.setSelectedIndex(openIndex);
            // OK has no break, so it falls through and both buttons close the panel through the
            // activity's onBackPressed.
            case R.id.cancel_btn:
                mActivity.onBackPressed();
                break;
        }
    }

    private class BackgroundAdapter extends RecyclerView.Adapter<BackgroundHolder> {
        @Override
        public BackgroundHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row is inflated with the parent but not attached, so RecyclerView can add it
            // itself.
            return new BackgroundHolder(LayoutInflater.from(mActivity).inflate(R.layout.background_item, parent, false));
        }

        @Override
        public void onBindViewHolder(BackgroundHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            // The count follows the list passed to the constructor, so that list must not change
            // while the panel is shown.
            return mFilePaths.size();
        }
    }

    private class BackgroundHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageIcon;
        private AppCompatImageView imageSelect;

        public BackgroundHolder(View view) {
            super(view);
            imageIcon = (ImageView) view.findViewById(R.id.image_icon);
            imageSelect = (AppCompatImageView) view.findViewById(R.id.image_select);
            view.setOnClickListener(this);
        }

        public void bind(int position) {
            ImageLoadUtils.loadImageWithError(mActivity, mFilePaths.get(position), imageIcon);
            // This compares against getAdapterPosition() rather than the position argument to
            // decide whether the check mark is visible.
            imageSelect.setVisibility(mCurrentBackgroundIndex == getAdapterPosition() ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            // The old item is redrawn before the index moves, so only one check mark stays
            // visible. For example, with item 2 marked and item 5 tapped, item 2 rebinds with its
            // mark gone and item 5 rebinds with its mark shown.
            if (mCurrentBackgroundIndex >= 0) {
                mAdapter.notifyItemChanged(mCurrentBackgroundIndex);
            }
            mCurrentBackgroundIndex = getAdapterPosition();
            mAdapter.notifyItemChanged(mCurrentBackgroundIndex);
            // Glide decodes the file asynchronously and delivers the bitmap to a
            // BackgroundBitmapTarget built on fitView. The path and blur below are set at once,
            // before that load completes.
            Glide.with(mActivity)
                    .asBitmap()
                    .dontAnimate()
                    .load(mFilePaths.get(getAdapterPosition()))
                    .into(new BackgroundBitmapTarget(fitView));
            fitView.setBackgroundImagePath(mFilePaths.get(getAdapterPosition()));
            fitView.setBackgroundBlurProgress(125);

        }
    }
}
