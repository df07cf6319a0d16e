/*
 * Shows the gradient drawables in ResourceLists.gradientBackgroundIds as a horizontal list and
 * applies a tapped one to the FreeStyleView at once. attach() shows the panel through the
 * ThreeLevelManager, snapshots the view's background object, image path, blur progress and
 * gradient id, and marks the gradient whose id equals the snapshot. onBackPressed() compares that
 * snapshot with the view's current background object and puts the old state back when they differ.
 * OK refreshes the snapshot before calling the activity's onBackPressed. The holder and adapter
 * share mCurrentIndex as their only selection state, and each attach resets it.
 */
package com.prisario.photoeditor.ui.freestyle;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import editor.base.ui.panel.control.BackHandler;
import decoration.SpacingItemDecoration;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.utils.ResourceLists;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.lb.library.DensityUtils;

import photo.selfie.beauty.candy.camera.R;

/**
 * Panel for choosing a gradient as the freestyle background. Back puts back the background the
 * panel opened with unless OK kept the new one.
 */
public class GradientBackgroundView implements View.OnClickListener, BackHandler {
    private final FreestyleActivity mActivity;
    private final FreeStyleView mFreeStyleView;
    private final BackgroundView mBackgroundView;
    /**
     * Position in the parent background panel. It is passed to
     * BackgroundView.setCurrentSelectIndex on OK and read nowhere else.
     */
    private final int openIndex;
    private final View mView;
    private final GradientAdapter mAdapter;
    /**
     * -1 means no gradient is marked.
     */
    private int mCurrentIndex = -1;
    /**
     * Snapshot fields filled by attach(). resetBackground is also overwritten on OK, so the
     * comparison in onBackPressed then finds no difference.
     */
    private Object resetBackground;
    private String resetBackgroundPath;
    private int resetBackgroundBlurProgress;
    /**
     * A value of 0 sends onBackPressed to the branch that restores the saved object and path
     * instead of a gradient id.
     */
    private int resetGradientId;

    public GradientBackgroundView(FreestyleActivity activity, FreeStyleView freeStyleView, BackgroundView backgroundView, int index) {
        mActivity = activity;
        mFreeStyleView = freeStyleView;
        mBackgroundView = backgroundView;
        openIndex = index;
        mView = activity.getLayoutInflater().inflate(R.layout.collage_bg_gradient_layout, null);
        // Taps on the panel must not reach the collage below it.
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mView.findViewById(R.id.cancel_btn).setOnClickListener(this);
        mView.findViewById(R.id.ok_btn).setOnClickListener(this);
        RecyclerView recyclerView = mView.findViewById(R.id.gradient_recyclerView);
        // A 4 dp gap between items, converted to pixels.
        recyclerView.addItemDecoration(new SpacingItemDecoration(DensityUtils.dp2px(activity, 4.0f), true, false));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new GradientAdapter();
        recyclerView.setAdapter(mAdapter);
    }

    public void attach(ThreeLevelManager manager) {
        manager.showViewWithCallback(this, mView);
        // The snapshot is read after the panel is shown, from the view's state at that moment.
        resetBackground = mFreeStyleView.getBgObject();
        resetBackgroundPath = mFreeStyleView.getBackgroundImagePath();
        resetBackgroundBlurProgress = mFreeStyleView.getBackgroundBlurProgress();
        resetGradientId = mFreeStyleView.getGradientDrawableId();
        // Reset first so that an id absent from the list leaves nothing marked. The loop has no
        // break, so if the array repeats an id, the last index wins.
        mCurrentIndex = -1;
        for (int i = 0; i < ResourceLists.gradientBackgroundIds.length; i++) {
            if (ResourceLists.gradientBackgroundIds[i] == resetGradientId) {
                mCurrentIndex = i;
            }
        }
        // Rebinds every item so that the border follows the new mCurrentIndex.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // A reference comparison: after OK the snapshot is the shown background, so nothing is put
        // back.
        if (resetBackground != mFreeStyleView.getBgObject()) {
            // A gradient snapshot is reapplied through its drawable id. Otherwise the saved
            // background object and its image path go back as they were.
            if (resetGradientId != 0) {
                mFreeStyleView.setGradientBg(resetGradientId);
            } else {
                mFreeStyleView.setBackgroundObj(resetBackground);
                mFreeStyleView.setImagePath(resetBackgroundPath);
            }
            // Restored in both branches, because a gradient tap overwrites the blur progress.
            mFreeStyleView.setBackgroundBlurProgress(resetBackgroundBlurProgress);
        }
    }

    @Override
    public void onClick(View v) {
        // OK falls through to the same activity back call as cancel. Any other id returns without
        // going back.
        if (v.getId() == R.id.ok_btn) {
            resetBackground = mFreeStyleView.getBgObject();
            mBackgroundView.setCurrentSelectIndex(openIndex);
        } else if (v.getId() != R.id.cancel_btn) {
            return;
        }
        mActivity.onBackPressed();
    }

    private class GradientHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView imageView;

        GradientHolder(View view) {
            super(view);
            imageView = (ImageView) view;
            view.setOnClickListener(this);
        }

        void bind(int position) {
            imageView.setBackgroundResource(ResourceLists.gradientBackgroundIds[position]);
            // The border image sits over the gradient background only on the marked item. Passing
            // 0 clears it when a recycled holder is rebound to another position.
            imageView.setImageResource(mCurrentIndex == position ? R.drawable.selector_border : 0);
        }

        @Override
        public void onClick(View v) {
            // The previously marked item is redrawn without its border and the new one with it.
            // The guard skips the -1 state where nothing was marked.
            if (mCurrentIndex >= 0) {
                mAdapter.notifyItemChanged(mCurrentIndex);
            }
            mCurrentIndex = getAdapterPosition();
            mAdapter.notifyItemChanged(mCurrentIndex);
            // The blur progress is set to a fixed value before the gradient is applied.
            // onBackPressed puts the saved value back.
            mFreeStyleView.setBackgroundBlurProgress(125);
            mFreeStyleView.setGradientBg(ResourceLists.gradientBackgroundIds[mCurrentIndex]);
        }
    }

    private class GradientAdapter extends RecyclerView.Adapter<GradientHolder> {
        @Override
        public GradientHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GradientHolder(mActivity.getLayoutInflater().inflate(R.layout.gradient_background_item, parent, false));
        }

        @Override
        public void onBindViewHolder(GradientHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            // Counts from the same array that bind and attach index, so adapter positions and
            // gradient indices match.
            return ResourceLists.gradientBackgroundIds.length;
        }
    }
}
