/*
 * Shows a horizontal row of preset colors for the freestyle canvas background and previews each
 * tapped color on the FreeStyleView right away. attach saves the canvas's background object, image
 * path, blur progress and picker-color flag, then checks the preset that matches the current
 * background. onBackPressed restores those four values unless getBgObject still returns the saved
 * object. OK copies the current background into the saved object and then closes the panel the
 * same way cancel does, so nothing is undone. The adapter and holders share currentColorIndex,
 * which decides which swatch shows its check mark.
 */
package com.prisario.photoeditor.ui.freestyle;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.myview.CenterLinearLayoutManager;
import com.lb.library.DensityUtils;

import java.util.List;

import editor.base.ui.panel.control.BackHandler;
import decoration.SpacingItemDecoration;
import photo.selfie.beauty.candy.camera.R;

/**
 * Passed to ThreeLevelManager as the callback in attach, together with the inflated panel layout.
 */
public class ColorBackgroundView implements View.OnClickListener, BackHandler {
    private FreestyleActivity mActivity;
    private View mBgColorLayout;
    private RecyclerView mColorRecyclerView;
    private FreeStyleView mFreeStyleView;
    private ColorAdapter mColorAdapter;
    private int[] colors;
    private BackgroundView mBackgroundView;
    /**
     * Index into colors of the checked swatch, or -1 when the background matches no preset or came
     * from the color picker.
     */
    private int currentColorIndex;
    /**
     * The saved background object is compared by reference in onBackPressed; OK overwrites only
     * this field of the saved state.
     */
    private Object resetBackground;
    private String resetBackgroundPath;
    private int resetBackgroundBlurProgress;
    private boolean resetColorType;
    private CenterLinearLayoutManager centerLayoutManager;
    /**
     * Handed to BackgroundView.setCurrentSelectIndex when OK is pressed.
     */
    private int openIndex;

    public ColorBackgroundView(FreestyleActivity activity, FreeStyleView freeStyleView, BackgroundView backgroundView, int openIndex) {
        mActivity = activity;
        mFreeStyleView = freeStyleView;
        mBackgroundView = backgroundView;
        this.openIndex = openIndex;
        mBgColorLayout = mActivity.getLayoutInflater().inflate(R.layout.collage_bg_color_layout, null);
        // Consume touches so they do not reach the views below the panel
        mBgColorLayout.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mBgColorLayout.findViewById(R.id.cancel_btn).setOnClickListener(this);
        mBgColorLayout.findViewById(R.id.ok_btn).setOnClickListener(this);
        mColorRecyclerView = mBgColorLayout.findViewById(R.id.color_recyclerView);
        // This single array sets the adapter's item count and is searched in attach; position 0 is
        // drawn with a transparency pattern instead of its own color value.
        colors = mActivity.getResources().getIntArray(R.array.photoeditor_text_sticker_color_picker_colors);
        int space = DensityUtils.dp2px(mActivity, 16);
        mColorRecyclerView.setHasFixedSize(true);
        mColorRecyclerView.addItemDecoration(new SpacingItemDecoration(0, true, false, space, space));
        centerLayoutManager = new CenterLinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false);
        mColorRecyclerView.setLayoutManager(centerLayoutManager);
        mColorAdapter = new ColorAdapter();
        mColorRecyclerView.setAdapter(mColorAdapter);
    }

    /**
     * Shows the panel, saves the canvas background state for later restoring, and works out which
     * preset is checked; call it each time the panel opens, because it resets currentColorIndex.
     */
    public void attach(ThreeLevelManager levelManager) {
        levelManager.showViewWithCallback(this, mBgColorLayout);
        resetBackground = mFreeStyleView.getBgObject();
        resetBackgroundPath = mFreeStyleView.getBackgroundImagePath();
        resetBackgroundBlurProgress = mFreeStyleView.getBackgroundBlurProgress();
        resetColorType = mFreeStyleView.isPickerColor();

        currentColorIndex = -1;
        // Only an Integer background that was not set through the color picker can match a preset.
        // The loop does not stop at the first match, so with a color at indices 3 and 7, index 7
        // ends up checked.
        if (resetBackground instanceof Integer && !mFreeStyleView.isPickerColor()) {
            for (int i = 0; i < colors.length; i++) {
                if (((int) resetBackground) == colors[i]) {
                    currentColorIndex = i;
                }
            }
        }
        // Sends the "check" payload, so bound items update only their check marks and keep their
        // swatch backgrounds.
        mColorAdapter.refreshChecks();
        // Posted so that the scroll runs after the list has been laid out; with no match (-1) the
        // list is left where it is.
        mColorRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (currentColorIndex != -1) {
                    RecyclerView.State smoothScroller = new RecyclerView.State();
                    centerLayoutManager.smoothScrollToPosition(mColorRecyclerView, smoothScroller, currentColorIndex);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Reference comparison: if getBgObject still returns the saved object nothing is restored;
        // otherwise the saved background, image path, blur progress and picker flag are all
        // written back.
        if (resetBackground != mFreeStyleView.getBgObject()) {
            mFreeStyleView.setBackgroundObj(resetBackground);
            mFreeStyleView.setImagePath(resetBackgroundPath);
            mFreeStyleView.setBackgroundBlurProgress(resetBackgroundBlurProgress);
            mFreeStyleView.setPickerColor(resetColorType);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // There is no break, so OK falls through to cancel. Both close through the activity's
            // back press, but OK first makes the saved object equal the current one, so the
            // restore check finds nothing to undo.
            case R.id.ok_btn:
                resetBackground = mFreeStyleView.getBgObject();
                mBackgroundView.setCurrentSelectIndex(openIndex);
            case R.id.cancel_btn:
                mActivity.onBackPressed();
                break;
        }
    }

    private class ColorAdapter extends RecyclerView.Adapter<ColorHolder> {
        @Override
        public int getItemCount() {
            return colors.length;
        }

        @Override
        public void onBindViewHolder(@NonNull ColorHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public void onBindViewHolder(@NonNull ColorHolder holder, int position, @NonNull List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.refreshCheckState(position);
            }
        }

        @NonNull
        @Override
        public ColorHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ColorHolder(LayoutInflater.from(mActivity).inflate(R.layout.color_item, parent, false));
        }

        /**
         * The non-empty payload sends every item through the payload overload, which only
         * refreshes its check mark.
         */
        private void refreshChecks() {
            notifyItemRangeChanged(0, getItemCount(), "check");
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
            // Position 0 gets the transparency drawable instead of a solid fill; tapping it still
            // applies colors[0].
            if (position == 0) {
                itemView.setBackgroundResource(R.drawable.vector_color_transparent);
            } else {
                itemView.setBackgroundColor(colors[position]);
            }
            refreshCheckState(position);
        }

        @Override
        public void onClick(View v) {
            // Clears any background image, sets blur progress to 125 and applies the color as a
            // non-picker color, so the canvas preview changes at once; the change is only kept if
            // OK is pressed.
            int position = getAdapterPosition();
            mFreeStyleView.setImagePath("");
            mFreeStyleView.setBackgroundBlurProgress(125);
            mFreeStyleView.setColorBg(colors[position], false);
            mFreeStyleView.setPickerColor(false);
            currentColorIndex = position;
            mColorAdapter.refreshChecks();
        }

        public void refreshCheckState(int position) {
            boolean checked = currentColorIndex == position;
            ivSelect.setVisibility(checked ? View.VISIBLE : View.GONE);
        }
    }
}
