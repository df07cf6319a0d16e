/*
 * Lets the user pick a gradient drawable as the collage background from a horizontal strip of
 * swatches. attach() shows the panel and takes a snapshot of the collage's background object,
 * image path and blur progress. It also finds which gradient matches the current background, so
 * that swatch gets a border. Tapping a swatch applies that gradient to the collage at once. OK
 * keeps the change and passes openIndex to the BackgroundView. Back restores the snapshot if the
 * background object has changed. Both buttons finish through the activity's back handling.
 */
package com.prisario.photoeditor.ui.collage;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import editor.base.ui.panel.control.BackHandler;
import decoration.SpacingItemDecoration;

import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.myview.collage.widget.JigsawModelLayout;
import com.prisario.photoeditor.utils.ResourceLists;
import com.lb.library.DensityUtils;

import photo.selfie.beauty.candy.camera.R;

public class GradientBackgroundView implements OnClickListener, BackHandler {
    private final GridCollageActivity mActivity;
    private final JigsawModelLayout mCollageView;
    private final View mView;
    private GradientAdapter mAdapter;
    private BackgroundView mBackgroundView;
    /**
     * Position of the bordered swatch, or -1 when none is marked. It is set by attach() when the
     * current background matches a gradient, and by each swatch tap.
     */
    private int mCurrentBackgroundIndex = -1;
    /**
     * Snapshot taken in attach() and restored by onBackPressed(). OK overwrites it with the
     * current object, so the later back step finds nothing to undo.
     */
    private Object resetBackground;
    private String resetBackgroundPath;
    private int resetBackgroundBlurProgress;
    /**
     * Index handed to BackgroundView.setCurrentSelectIndex when OK is pressed.
     */
    private int openIndex;

    public GradientBackgroundView(GridCollageActivity activity, JigsawModelLayout collageView, BackgroundView backgroundView, int index) {
        this.mActivity = activity;
        this.mCollageView = collageView;
        this.mBackgroundView = backgroundView;
        openIndex = index;

        this.mView = activity.getLayoutInflater().inflate(R.layout.collage_bg_gradient_layout, null);
        // Returning true consumes every touch on the panel, so touches don't fall through to views
        // beneath it.
        this.mView.setOnTouchListener(new OnTouchListener() {
            @Override // android.view.View.OnTouchListener
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        this.mView.findViewById(R.id.cancel_btn).setOnClickListener(this);
        this.mView.findViewById(R.id.ok_btn).setOnClickListener(this);
        RecyclerView recyclerView = (RecyclerView) this.mView.findViewById(R.id.gradient_recyclerView);
        int spacing = DensityUtils.dp2px(activity, 4.0f);
        recyclerView.addItemDecoration(new SpacingItemDecoration(spacing, true, false));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, 0, false));
        this.mAdapter = new GradientAdapter();
        recyclerView.setAdapter(this.mAdapter);
    }

    /**
     * Must run before onBackPressed(), which relies on the snapshot taken here.
     */
    public void attach(ThreeLevelCollageView collageView) {
        collageView.showViewWithCallback(this, this.mView);
        this.resetBackground = this.mCollageView.getBackgroundObj();
        this.resetBackgroundPath = this.mCollageView.getBackgroundImagePath();
        this.resetBackgroundBlurProgress = this.mCollageView.getBackgroundBlurProgress();
        if (this.resetBackground instanceof Drawable) {
            for (int i = 0; i < ResourceLists.gradientBackgroundIds.length; i++) {
                // Compares constant states rather than instances, so a freshly loaded copy of the
                // same gradient resource still matches. The loop never breaks, so if several ids
                // match, the last one wins.
                if (this.mActivity.getResources().getDrawable(ResourceLists.gradientBackgroundIds[i]).getCurrent().getConstantState().equals(((Drawable) this.resetBackground).getConstantState())) {
                    this.mCurrentBackgroundIndex = i;
                }
            }
        }
    }

    @Override // editor.base.ui.panel.control.BackHandler
    public void onBackPressed() {
        // This is a reference comparison. After OK, resetBackground is the current object, so
        // nothing is restored; after cancel, the swatch-applied drawable differs, so the snapshot
        // comes back.
        if (this.resetBackground != this.mCollageView.getBackgroundObj()) {
            this.mCollageView.setBackgroundObj(this.resetBackground);
            this.mCollageView.setBackgroundImagePath(this.resetBackgroundPath);
            this.mCollageView.setBackgroundBlurProgress(this.resetBackgroundBlurProgress);
        }
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // OK commits and cancel falls through to the shared back call; clicks on any other view
        // return without closing.
        if (view.getId() == R.id.ok_btn) {
            resetBackground = mCollageView.getBackgroundObj();
            mBackgroundView.setCurrentSelectIndex(openIndex);
        } else if (view.getId() != R.id.cancel_btn) {
            return;
        }
        mActivity.onBackPressed();
    }

    class GradientHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;

        public GradientHolder(View view) {
            super(view);
            this.imageView = (ImageView) view;
            view.setOnClickListener(this);
        }

        public void bind(int i) {
            this.imageView.setBackgroundResource(ResourceLists.gradientBackgroundIds[i]);
            // Compares against the adapter position rather than the bound index i.
            if (GradientBackgroundView.this.mCurrentBackgroundIndex == getAdapterPosition()) {
                this.imageView.setImageResource(R.drawable.selector_border);
            } else {
                this.imageView.setImageDrawable(null);
            }
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
            // Rebinds the previously marked swatch to drop its border, then rebinds the tapped one
            // to add it. The first check skips the rebind while nothing is marked (-1).
            if (GradientBackgroundView.this.mCurrentBackgroundIndex >= 0) {
                GradientBackgroundView.this.mAdapter.notifyItemChanged(GradientBackgroundView.this.mCurrentBackgroundIndex);
            }
            GradientBackgroundView.this.mCurrentBackgroundIndex = getAdapterPosition();
            GradientBackgroundView.this.mAdapter.notifyItemChanged(GradientBackgroundView.this.mCurrentBackgroundIndex);
            // Clears any image path and sets blur progress to 125 before the gradient is applied.
            GradientBackgroundView.this.mCollageView.setBackgroundImagePath("");
            GradientBackgroundView.this.mCollageView.setBackgroundBlurProgress(125);
            Drawable drawable = GradientBackgroundView.this.mActivity.getResources().getDrawable(ResourceLists.gradientBackgroundIds[getAdapterPosition()]);
            GradientBackgroundView.this.mCollageView.setBackground(drawable);
        }
    }

    class GradientAdapter extends RecyclerView.Adapter<GradientHolder> {
        GradientAdapter() {
        }

        @Override
        public GradientHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new GradientHolder(GradientBackgroundView.this.mActivity.getLayoutInflater().inflate(R.layout.gradient_background_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(GradientHolder gradientHolder, int i) {
            gradientHolder.bind(i);
        }

        @Override
        public int getItemCount() {
            return ResourceLists.gradientBackgroundIds.length;
        }
    }
}
