/*
 * Shows a row of preset colors over the collage and applies a tapped color straight to the collage
 * background as a live preview. attach records the collage's background object, image path, blur
 * progress and picker flag so that onBackPressed can restore them. The ok button replaces the
 * recorded object with the current one, so a following onBackPressed finds nothing to undo; cancel
 * leaves the record as it is, so the preview is reverted. Both buttons finish by calling the
 * activity's back handling. The adapter and its holders share currentColorIndex to draw a single
 * check mark.
 */
package com.prisario.photoeditor.ui.collage;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.myview.collage.widget.JigsawModelLayout;
import com.prisario.photoeditor.myview.CenterLinearLayoutManager;
import com.lb.library.DensityUtils;
import editor.base.ui.panel.control.BackHandler;
import decoration.SpacingItemDecoration;

import java.util.List;

import photo.selfie.beauty.candy.camera.R;

public class ColorBackgroundView implements View.OnClickListener, BackHandler {

    private GridCollageActivity mActivity;
    private JigsawModelLayout mCollageView;
    private BackgroundView mBackgroundView;
    private View mBgColorLayout;
    private RecyclerView mColorRecyclerView;
    private ColorAdapter mColorAdapter;

    /**
     * Background recorded in attach (and replaced on ok), compared by reference in onBackPressed.
     */
    private Object resetBackground;
    private int[] colors;
    private boolean resetColorType;
    private String resetBackgroundPath;
    private int resetBackgroundBlurProgress;
    /**
     * Palette position that shows the check mark; -1 means no palette entry matches the collage
     * background.
     */
    private int currentColorIndex;
    /**
     * Index handed to BackgroundView as its selection when the user confirms with ok.
     */
    private int openIndex;
    private CenterLinearLayoutManager centerLayoutManager;

    public ColorBackgroundView(GridCollageActivity activity, JigsawModelLayout collageView, BackgroundView backgroundView, int openIndex) {
        this.mActivity = activity;
        this.mCollageView = collageView;
        this.mBackgroundView = backgroundView;
        this.openIndex = openIndex;
        mBgColorLayout = activity.getLayoutInflater().inflate(R.layout.collage_bg_color_layout, null);
        // Consuming every touch keeps touches on this panel from reaching the views beneath it.
        mBgColorLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mBgColorLayout.findViewById(R.id.cancel_btn).setOnClickListener(this);
        mBgColorLayout.findViewById(R.id.ok_btn).setOnClickListener(this);
        mColorRecyclerView = mBgColorLayout.findViewById(R.id.color_recyclerView);
        // This one array drives both the item count and the color a tap applies; position 0 is
        // drawn with a transparent pattern in bind, but a tap there still applies colors[0].
        colors = activity.getResources().getIntArray(R.array.photoeditor_text_sticker_color_picker_colors);
        int margin = DensityUtils.dp2px(mActivity, 16.0f);
        mColorRecyclerView.setHasFixedSize(true);
        mColorRecyclerView.addItemDecoration(new SpacingItemDecoration(0, true, false, margin, margin));
        centerLayoutManager = new CenterLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        mColorRecyclerView.setLayoutManager(centerLayoutManager);
        mColorAdapter = new ColorAdapter();
        mColorRecyclerView.setAdapter(mColorAdapter);
    }

    @Override
    public void onBackPressed() {
        // Restores only when the collage holds a different background instance than the recorded
        // one; all four values are restored together so the image path, blur and picker flag match
        // the restored object.
        if (!(resetBackground == mCollageView.getBackgroundObj())) {
            mCollageView.setBackgroundObj(resetBackground);
            mCollageView.setBackgroundImagePath(resetBackgroundPath);
            mCollageView.setBackgroundBlurProgress(resetBackgroundBlurProgress);
            mCollageView.setPickerBgColor(resetColorType);
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel and ok both fall through to the activity back call below; any other view id
        // returns without it.
        switch (v.getId()) {
            case R.id.cancel_btn:
                break;
            case R.id.ok_btn:
                // After this the recorded and current objects are the same, so the back handling
                // that follows keeps the chosen color instead of restoring the old one.
                resetBackground = mCollageView.getBackgroundObj();
                mBackgroundView.setCurrentSelectIndex(openIndex);
                break;
            default:
                return;
        }

        mActivity.onBackPressed();
    }

    public void attach(ThreeLevelCollageView threeLevelCollageView) {
        threeLevelCollageView.showViewWithCallback(this, mBgColorLayout);
        resetBackground = mCollageView.getBackgroundObj();
        resetBackgroundPath = mCollageView.getBackgroundImagePath();
        resetBackgroundBlurProgress = mCollageView.getBackgroundBlurProgress();
        resetColorType = mCollageView.isPickerBgColor();
        // Stays -1 unless the background is an Integer that came from the palette rather than the
        // picker; if the same color appears twice in the array, the loop keeps going and the last
        // matching index wins.
        currentColorIndex = -1;
        if (resetBackground instanceof Integer && !mCollageView.isPickerBgColor()) {
            for (int i = 0; i < colors.length; i++) {
                if (((Integer) resetBackground) == colors[i]) {
                    currentColorIndex = i;
                }
            }
        }
        mColorAdapter.refreshAll();
        // Posting defers the scroll to a later message, after the refresh above has been queued;
        // no scroll happens when nothing matched.
        mColorRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (currentColorIndex != -1) {
                    centerLayoutManager.smoothScrollToPosition(mColorRecyclerView, new RecyclerView.State(), currentColorIndex);
                }
            }
        });
    }

    private class ColorAdapter extends RecyclerView.Adapter<ColorHolder> {

        /**
         * The "check" payload sends every item down the partial bind path, which only toggles its
         * check mark and leaves the background alone.
         */
        private void refreshAll() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @NonNull
        @Override
        public ColorHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new ColorHolder(LayoutInflater.from(mActivity).inflate(R.layout.color_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ColorHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public void onBindViewHolder(@NonNull ColorHolder holder, int position, @NonNull List<Object> payloads) {
            // With no payload, the base method runs the full two-argument bind that sets the
            // item's color.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
                return;
            }
            holder.refreshCheckState(position);
        }

        @Override
        public int getItemCount() {
            return colors.length;
        }

    }

    private class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView ivSelect;

        public ColorHolder(@NonNull View itemView) {
            super(itemView);
            ivSelect = itemView.findViewById(R.id.iv_select);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            if (position == 0) {
                itemView.setBackgroundResource(R.drawable.vector_color_transparent);
            } else {
                itemView.setBackgroundColor(colors[position]);
            }
            refreshCheckState(position);
        }

        @Override
        public void onClick(View v) {
            // Clears any background image, sets blur to 125, applies the color and clears the
            // picker flag; for example, tapping position 3 sets currentColorIndex to 3, so after
            // refreshAll only holder 3 shows its check.
            int position = getAdapterPosition();
            mCollageView.setBackgroundImagePath("");
            mCollageView.setBackgroundBlurProgress(125);
            mCollageView.setBackgroundColor(colors[position]);
            mCollageView.setPickerBgColor(false);
            currentColorIndex = position;
            mColorAdapter.refreshAll();
        }

        public void refreshCheckState(int position) {
            boolean select = currentColorIndex == position;
            ivSelect.setVisibility(select ? View.VISIBLE : View.GONE);
        }
    }
}
