/*
 * Border colour picker for the picsew screen, built on PicsewFunctionPanel. It inflates its own
 * layout and fills a horizontal list with colours from a resource array. The colour matching the
 * activity's current border is preselected. Tapping a colour calls the activity's setBorder,
 * records the index and refreshes only the check marks through a payload bind. The back button
 * hands off to the activity's back handling. show(isFirst) adds the layout on the first call and
 * afterwards only brings it to the front.
 */
package com.prisario.photoeditor.ui.picsew;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import decoration.SpacingItemDecoration;

import com.prisario.photoeditor.activity.PicsewActivity;
import com.prisario.photoeditor.myview.CenterLinearLayoutManager;
import com.lb.library.DensityUtils;

import java.util.List;

import photo.selfie.beauty.candy.camera.R;

public class BorderView extends PicsewFunctionPanel implements View.OnClickListener {
    private CenterLinearLayoutManager centerLayoutManager;
    private View mBorderLayout;
    private RecyclerView mColorRecyclerView;
    private int[] colors;
    private int currentColorIndex;
    private ColorAdapter mColorAdapter;

    public BorderView(PicsewActivity activity) {
        super(activity);
        mBorderLayout = activity.getLayoutInflater().inflate(R.layout.freestyle_border_layout, null);
        // Consuming every touch keeps taps on empty areas of the panel from reaching views
        // underneath.
        mBorderLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mBorderLayout.findViewById(R.id.back_btn).setOnClickListener(this);

        mColorRecyclerView = (RecyclerView) mBorderLayout.findViewById(R.id.color_recyclerView);
        colors = activity.getResources().getIntArray(R.array.photoeditor_text_sticker_color_picker_colors);
        int padding = DensityUtils.dp2px(activity, 16.0F);
        mColorRecyclerView.setHasFixedSize(true);
        mColorRecyclerView.addItemDecoration(new SpacingItemDecoration(0, true, false, padding, padding));
        centerLayoutManager = new CenterLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        mColorRecyclerView.setLayoutManager(centerLayoutManager);
        mColorAdapter = new ColorAdapter();
        mColorRecyclerView.setAdapter(mColorAdapter);

        // A value of -1 leaves every check mark hidden when the current border colour is not in
        // the array. The loop has no break, so if a colour appears twice the last matching index
        // wins.
        currentColorIndex = -1;
        for (int i = 0; i < colors.length; i++) {
            if (activity.getBorderColor() == colors[i]) {
                currentColorIndex = i;
            }
        }
        // The "check" payload makes bound holders update only their check mark rather than
        // rebinding fully.
        mColorAdapter.notifyCheckChanged();
    }

    @Override
    public void onClick(View v) {
        mActivity.onBackPressed();
    }

    public void show(boolean isFirst) {
        super.show();
        if (isFirst) {
            // The layout is added only once. Adding it again while it already has a parent would
            // throw, so later calls reorder it instead.
            mFunctionViewGroup.addView(mBorderLayout);
        } else {
            mFunctionViewGroup.bringChildToFront(mBorderLayout);
        }
    }

    private class ColorAdapter extends RecyclerView.Adapter<ColorHolder> {

        @Override
        public int getItemCount() {
            return colors.length;
        }

        @Override
        public void onBindViewHolder(ColorHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public void onBindViewHolder(ColorHolder holder, int position, List<Object> payloads) {
            // An empty payload list means a full bind, covering background and check mark. Any
            // payload, such as "check", updates just the check mark.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.refreshCheckState(position);
            }
        }

        @Override
        public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ColorHolder(LayoutInflater.from(mActivity).inflate(R.layout.color_item, parent, false));
        }

        private void notifyCheckChanged() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }
    }

    private class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView ivSelect;

        public ColorHolder(View itemView) {
            super(itemView);
            ivSelect = itemView.findViewById(R.id.iv_select);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            // Position 0 draws a transparent pattern instead of its colour, but a tap still passes
            // colors[0] to setBorder.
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
            mActivity.setBorder(colors[position]);
            // currentColorIndex is the outer panel's field, so every holder compares against the
            // same selection.
            currentColorIndex = position;
            mColorAdapter.notifyCheckChanged();
        }

        public void refreshCheckState(int position) {
            // Exactly one item shows the mark when the index is in range; none shows it when the
            // index is -1.
            boolean isChecked = currentColorIndex == position;
            ivSelect.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        }
    }
}
