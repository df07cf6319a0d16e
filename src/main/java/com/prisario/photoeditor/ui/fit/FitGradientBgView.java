/*
 * Lets the user pick a gradient background for the fit view from a horizontal list of drawable
 * resources, with OK and cancel. attach snapshots the fit view's background, image path and blur
 * progress and finds which gradient, if any, is current. A tap applies that gradient at once and
 * moves the selection border to it. onBackPressed restores the snapshot when the background object
 * differs; OK first replaces the snapshot with the current background and records this panel's
 * index on the background menu.
 */
package com.prisario.photoeditor.ui.fit;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import editor.base.ui.panel.control.BackHandler;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.myview.editor.fit.FitView;
import decoration.SpacingItemDecoration;
import com.prisario.photoeditor.utils.ResourceLists;
import com.lb.library.DensityUtils;

import photo.selfie.beauty.candy.camera.R;

public class FitGradientBgView implements View.OnClickListener, BackHandler {
    private PhotoEditorActivity mActivity;
    private View mView;
    private FitView fitView;
    private FitBgView fitBgView;
    private int openIndex;
    private GradientAdapter mAdapter;
    /**
     * Position of the bordered gradient, or -1 when none is selected; attach only changes it when
     * it finds a match.
     */
    private int mCurrentBackgroundIndex = -1;

    private Object resetBackground;
    private String resetBackgroundPath;
    private int resetBackgroundBlurProgress;

    public FitGradientBgView(PhotoEditorActivity activity, FitView fitView, FitBgView fitBgView, int openIndex) {
        mActivity = activity;
        this.fitView = fitView;
        this.fitBgView = fitBgView;
        this.openIndex = openIndex;

        mView = activity.getLayoutInflater().inflate(R.layout.collage_bg_gradient_layout, null);
        // Consume touches so they don't reach the views below this panel
        mView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mView.findViewById(R.id.bottom_bar).setBackgroundColor(Color.TRANSPARENT);
        mView.findViewById(R.id.cancel_btn).setOnClickListener(this);
        mView.findViewById(R.id.ok_btn).setOnClickListener(this);

        RecyclerView mRecyclerView = mView.findViewById(R.id.gradient_recyclerView);
        // 4dp of spacing between items.
        int padding = DensityUtils.dp2px(activity, 4.0F);
        mRecyclerView.addItemDecoration(new SpacingItemDecoration(padding, true, false));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new GradientAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onBackPressed() {
        // Identity comparison: each tap loads a new Drawable, so any tap counts as a change and
        // the snapshot is restored.
        if (resetBackground != fitView.getBackgroundObj()) {
            fitView.setBackgroundObj(resetBackground);
            fitView.setBackgroundImagePath(resetBackgroundPath);
            fitView.setBackgroundBlurProgress(resetBackgroundBlurProgress);
        }
    }

    public void attach(FitTwoLevelView twoLevelView) {
        twoLevelView.show(this, mView);
        resetBackground = fitView.getBackgroundObj();
        resetBackgroundPath = fitView.getBackgroundImagePath();
        resetBackgroundBlurProgress = fitView.getBackgroundBlurProgress();
        // Gradients are matched by ConstantState, which drawables loaded from the same resource
        // share; the last match wins.
        if (resetBackground instanceof Drawable) {
            for (int i = 0; i < ResourceLists.gradientBackgroundIds.length; i++) {
                if (mActivity.getResources().getDrawable(ResourceLists.gradientBackgroundIds[i])
                        .getCurrent().getConstantState().equals(((Drawable) resetBackground).getConstantState())) {
                    mCurrentBackgroundIndex = i;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_btn:
                // Makes the snapshot equal the current background, so the identity check in
                // onBackPressed restores nothing and the choice is kept.
                resetBackground = fitView.getBackgroundObj();
                fitBgView.setSelectedIndex(openIndex);
            // OK falls through here, so both buttons close the panel through the activity's back
            // handling.
            case R.id.cancel_btn:
                mActivity.onBackPressed();
                break;
            default:
                break;
        }
    }

    class GradientAdapter extends RecyclerView.Adapter<GradientHolder> {

        @NonNull
        @Override
        public GradientHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new GradientHolder(mActivity.getLayoutInflater().inflate(R.layout.gradient_background_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull GradientHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return ResourceLists.gradientBackgroundIds.length;
        }
    }

    class GradientHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;

        public GradientHolder(@NonNull View itemView) {
            super(itemView);
            imageView = (ImageView) itemView;
            imageView.setOnClickListener(this);
        }

        public void bind(int position) {
            imageView.setBackgroundResource(ResourceLists.gradientBackgroundIds[position]);
            // The border image is drawn on top of the gradient to mark the selected item.
            if (mCurrentBackgroundIndex == getAdapterPosition()) {
                imageView.setImageResource(R.drawable.selector_border);
            } else {
                imageView.setImageDrawable(null);
            }
        }

        @Override
        public void onClick(View v) {
            // The old item is rebound first so that it loses its border; then the tapped item is
            // rebound to gain it.
            if (mCurrentBackgroundIndex >= 0) {
                mAdapter.notifyItemChanged(mCurrentBackgroundIndex);
            }
            mCurrentBackgroundIndex = getAdapterPosition();
            mAdapter.notifyItemChanged(mCurrentBackgroundIndex);
            // Clears the image path and sets blur progress to 125 before applying the gradient, so
            // that no image background is left in place.
            fitView.setBackgroundImagePath("");
            fitView.setBackgroundBlurProgress(125);
            fitView.setBackground(mActivity.getResources().getDrawable(ResourceLists.gradientBackgroundIds[getAdapterPosition()]));
        }
    }
}
