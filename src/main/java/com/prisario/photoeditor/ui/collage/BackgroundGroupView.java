/*
 * Shows one group of background images as a horizontal list and applies a tapped image to the
 * collage at once. attach snapshots the collage's current background object, path and blur
 * progress. onBackPressed restores that snapshot when the path has changed. OK first copies the
 * current path into the snapshot, so the later back press keeps the choice. It also reports
 * openIndex to BackgroundView, while cancel just goes back and the change is undone.
 */
package com.prisario.photoeditor.ui.collage;

import android.graphics.Bitmap;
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
import decoration.SpacingItemDecoration;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.myview.collage.widget.JigsawModelLayout;
import com.prisario.photoeditor.utils.ImageLoadUtils;
import com.prisario.photoeditor.utils.image.BackgroundBitmapTarget;

import java.util.List;

import photo.selfie.beauty.candy.camera.R;

public class BackgroundGroupView implements View.OnClickListener, BackHandler {
    private GridCollageActivity mActivity;
    private JigsawModelLayout mCollageView;
    private BackgroundView mBackgroundView;
    private BackgroundAdapter mAdapter;
    private List<String> mFilePaths;
    private View mView;
    /**
     * Adapter position of the checked image; -1 means no image of this group is the current
     * background.
     */
    private int mCurrentBackgroundIndex = -1;
    /**
     * Group index passed in by the creator and reported to BackgroundView when OK is pressed.
     */
    private int openIndex;

    /**
     * State captured in attach and used by onBackPressed to undo a preview.
     */
    private Object resetBackground;
    private String resetBackgroundPath;
    private int resetBackgroundBlurProgress;

    public BackgroundGroupView(GridCollageActivity activity, JigsawModelLayout collageView,
                               BackgroundView backgroundView, int groupIndex, List<String> filePaths
            , String groupName) {
        mActivity = activity;
        mCollageView = collageView;
        mBackgroundView = backgroundView;
        openIndex = groupIndex;
        mFilePaths = filePaths;
        mView = activity.getLayoutInflater().inflate(R.layout.background_group, null);
        // Consumes touches so they do not reach views beneath the panel.
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        TextView groupNameText = (TextView) mView.findViewById(R.id.group_name);
        groupNameText.setText(groupName);
        RecyclerView backgroundList = (RecyclerView) mView.findViewById(R.id.background_recyclerview);
        int space = mActivity.getResources().getDimensionPixelSize(R.dimen.recycler_view_item_space);
        backgroundList.addItemDecoration(new SpacingItemDecoration(space, true, false));
        LinearLayoutManager manager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
        backgroundList.setLayoutManager(manager);
        mAdapter = new BackgroundAdapter();
        backgroundList.setAdapter(mAdapter);

        mView.findViewById(R.id.cancel_btn).setOnClickListener(this);
        mView.findViewById(R.id.ok_btn).setOnClickListener(this);
    }

    /**
     * Registers this object as the back handler while showing the panel, then records what the
     * collage shows now.
     */
    public void attach(ThreeLevelCollageView threeLevelCollageView) {
        threeLevelCollageView.showViewWithCallback(this, mView);
        resetBackground = mCollageView.getBackgroundObj();
        resetBackgroundPath = mCollageView.getBackgroundImagePath();
        resetBackgroundBlurProgress = mCollageView.getBackgroundBlurProgress();
        // Only a Bitmap background gets a check mark; indexOf gives -1 when the current path is
        // not in this group's list.
        if (resetBackground instanceof Bitmap) {
            Bitmap src = (Bitmap) resetBackground;
            resetBackground = Bitmap.createBitmap(src);
            mCurrentBackgroundIndex = mFilePaths.indexOf(resetBackgroundPath);
        }

    }

    @Override
    public void onBackPressed() {
        // Restores only when the path differs from the snapshot, so after OK or with no tap this
        // leaves the collage alone.
        if (!resetBackgroundPath.equals(mCollageView.getBackgroundImagePath())) {
            mCollageView.setBackgroundObj(resetBackground);
            mCollageView.setBackgroundImagePath(resetBackgroundPath);
            mCollageView.setBackgroundBlurProgress(resetBackgroundBlurProgress);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ok_btn) {
            // Making the snapshot equal the current path stops onBackPressed from reverting the
            // new background.
            resetBackgroundPath = mCollageView.getBackgroundImagePath();
            mBackgroundView.setCurrentSelectIndex(openIndex);
        } else if (id == R.id.cancel_btn) {
        } else {
            return;
        }
        mActivity.onBackPressed();
    }


    private class BackgroundAdapter extends RecyclerView.Adapter<BackgroundHolder> {

        @Override
        public int getItemCount() {
            return mFilePaths.size();
        }

        @Override
        public void onBindViewHolder(BackgroundHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public BackgroundHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.background_item, parent, false);
            return new BackgroundHolder(view);
        }
    }

    private class BackgroundHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageIcon;
        private AppCompatImageView imageSelect;

        BackgroundHolder(View v) {
            super(v);
            imageIcon = (ImageView) v.findViewById(R.id.image_icon);
            imageSelect = (AppCompatImageView) v.findViewById(R.id.image_select);
            v.setOnClickListener(this);
        }

        void bind(int index) {
            ImageLoadUtils.loadImageWithError(mActivity, mFilePaths.get(index), imageIcon);
            // Shows the check mark only on the row whose position equals mCurrentBackgroundIndex.
            imageSelect.setVisibility(mCurrentBackgroundIndex == getAdapterPosition() ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            // Rebinds the old row to clear its mark, then the tapped row to show it.
            if (mCurrentBackgroundIndex >= 0) {
                mAdapter.notifyItemChanged(mCurrentBackgroundIndex);
            }
            mCurrentBackgroundIndex = getAdapterPosition();
            mAdapter.notifyItemChanged(mCurrentBackgroundIndex);
            ((RequestBuilder) Glide.with(mActivity).asBitmap().dontAnimate()).
                    load(mFilePaths.get(getAdapterPosition())).
                    into(new BackgroundBitmapTarget(mCollageView));
            mCollageView.setBackgroundImagePath(mFilePaths.get(getAdapterPosition()));
            mCollageView.setBackgroundBlurProgress(125);
        }
    }

}
