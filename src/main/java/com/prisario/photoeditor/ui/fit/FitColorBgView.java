/*
 * Lets the user pick a solid background colour for the fit view from a horizontal list and then
 * keep or undo it. attach snapshots the fit view's current background, blur progress, image path
 * and picker flag, then marks and scrolls to the matching swatch. Tapping a swatch applies that
 * colour to the fit view at once. onBackPressed puts the snapshot back only if the background
 * object has changed. OK replaces the snapshot with the current background and records this
 * panel's index on the background menu; cancel does not.
 */
package com.prisario.photoeditor.ui.fit;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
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
import com.prisario.photoeditor.myview.CenterLinearLayoutManager;
import decoration.SpacingItemDecoration;
import com.lb.library.DensityUtils;

import java.util.List;

import photo.selfie.beauty.candy.camera.R;

public class FitColorBgView implements BackHandler, View.OnClickListener {
    private PhotoEditorActivity mActivity;
    private View mBgColorLayout;
    private RecyclerView mColorRecyclerView;
    private int[] colors;
    private ColorAdapter mColorAdapter;
    private CenterLinearLayoutManager centerLayoutManager;

    /**
     * Index into colors of the swatch shown as checked; -1 means none is checked.
     */
    private int currentColorIndex;
    private FitView fitView;
    private FitBgView fitBgView;
    private int openIndex;

    /**
     * Snapshot taken in attach and restored by onBackPressed; compared by identity, not equals.
     */
    private Object resetBackground;
    private String resetBackgroundPath;
    private int resetBackgroundBlurProgress;
    private boolean resetColorType;

    public FitColorBgView(PhotoEditorActivity activity, FitView fitView, FitBgView fitBgView, int openIndex) {
        mActivity = activity;
        this.fitView = fitView;
        this.fitBgView = fitBgView;
        this.openIndex = openIndex;

        // Root view of the panel; it is built once here and shown again by each attach call.
        mBgColorLayout = activity.getLayoutInflater().inflate(R.layout.collage_bg_color_layout, null);
        // Consume touches so they don't reach the views below this panel
        mBgColorLayout.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mBgColorLayout.findViewById(R.id.bottom_bar).setBackgroundColor(Color.TRANSPARENT);
        mBgColorLayout.findViewById(R.id.cancel_btn).setOnClickListener(this);
        mBgColorLayout.findViewById(R.id.ok_btn).setOnClickListener(this);

        mColorRecyclerView = mBgColorLayout.findViewById(R.id.color_recyclerView);
        // Swatch colours are read from a shared colour array; position 0 is drawn with a
        // transparent pattern in bind.
        colors = activity.getResources().getIntArray(R.array.photoeditor_text_sticker_color_picker_colors);
        int padding = DensityUtils.dp2px(activity, 16.0F);
        mColorRecyclerView.setHasFixedSize(true);
        // 16dp of spacing between swatches.
        mColorRecyclerView.addItemDecoration(new SpacingItemDecoration(0, true, false, padding, padding));
        centerLayoutManager = new CenterLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        mColorRecyclerView.setLayoutManager(centerLayoutManager);
        mColorAdapter = new ColorAdapter();
        mColorRecyclerView.setAdapter(mColorAdapter);
    }

    @Override
    public void onBackPressed() {
        // Reference comparison: a tap on any swatch stores a new Integer, so the background counts
        // as changed and the snapshot is restored.
        if (resetBackground != fitView.getBackgroundObj()) {
            fitView.setBackgroundObj(resetBackground);
            fitView.setBackgroundImagePath(resetBackgroundPath);
            fitView.setBackgroundBlurProgress(resetBackgroundBlurProgress);
            fitView.setPickerBgColor(resetColorType);
        }
    }

    public void attach(FitTwoLevelView twoLevelView) {
        twoLevelView.show(this, mBgColorLayout);
        // Snapshot is taken after the panel is shown, so back handling can later restore the exact
        // state the panel opened with.
        resetBackground = fitView.getBackgroundObj();
        resetBackgroundPath = fitView.getBackgroundImagePath();
        resetBackgroundBlurProgress = fitView.getBackgroundBlurProgress();
        resetColorType = fitView.isPickerBgColor();

        currentColorIndex = -1;
        // A colour counts as a preset only when the picker flag is off; a colour chosen with the
        // picker leaves nothing checked even if its value matches. If several entries match, the
        // last one wins.
        if (resetBackground instanceof Integer && !fitView.isPickerBgColor()) {
            for (int i = 0; i < colors.length; i++) {
                if ((int) resetBackground == colors[i]) {
                    currentColorIndex = i;
                }
            }
        }
        mColorAdapter.refreshChecks();
        // Posted so the scroll runs after the RecyclerView has laid out its items.
        mColorRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (currentColorIndex != -1) {
                    centerLayoutManager.smoothScrollToPosition(mColorRecyclerView, new RecyclerView.State(), currentColorIndex);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_btn:
                // With the snapshot set to the current background, the identity check in
                // onBackPressed finds no change, so the new colour is kept when back handling
                // reaches this panel.
                resetBackground = fitView.getBackgroundObj();
                fitBgView.setSelectedIndex(openIndex);
            // OK falls through to here, so both buttons close the panel through the activity's
            // back handling.
            case R.id.cancel_btn:
                mActivity.onBackPressed();
                break;
            default:
                break;
        }
    }

    private class ColorAdapter extends RecyclerView.Adapter<ColorHolder> {

        @NonNull
        @Override
        public ColorHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ColorHolder(LayoutInflater.from(mActivity).inflate(R.layout.color_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ColorHolder holder, int position, @NonNull List<Object> payloads) {
            // An empty payload list means a full bind; the "check" payload sent by refreshChecks
            // only toggles the check mark.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.refreshCheckState(position);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ColorHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return colors.length;
        }

        // Partial rebind that only updates the selection marks
        private void refreshChecks() {
            // Sends the "check" payload to every item, so only the check mark changes and
            // backgrounds are not redrawn.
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
            View itemView = this.itemView;
            // Item 0 shows a transparent pattern instead of its colour value, but tapping it still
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
            int position = getAdapterPosition();
            // Clears the image path and sets blur progress to 125 before the colour, so that no
            // image background is left in place.
            fitView.setBackgroundImagePath("");
            fitView.setBackgroundBlurProgress(125);
            fitView.setBackgroundColor(colors[position]);
            // Marks the colour as a preset, so attach can match it on the next opening.
            fitView.setPickerBgColor(false);
            currentColorIndex = position;
            mColorAdapter.refreshChecks();
        }

        public void refreshCheckState(int position) {
            boolean selected = currentColorIndex == position;
            ivSelect.setVisibility(selected ? View.VISIBLE : View.GONE);
        }
    }
}
