/*
 * Builds the bottom menu that sets a StitchView's border color and ratio. The constructor inflates
 * the layout and fills a horizontal list with a "no border" item followed by one swatch per color
 * from a resource array. It checks the swatch that matches the view's current color and hooks up
 * the activity's seek bar. Tapping a swatch writes that color to the StitchView, enables the seek
 * bar only for a real color, and redraws just the check marks through a payload. show and hide
 * only toggle the seek bar's visibility, and the close button asks the activity to hide the menu.
 */
package com.prisario.photoeditor.ui.stitch;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ArrayRes;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;

import com.prisario.photoeditor.activity.StitchActivity;
import com.prisario.photoeditor.myview.CenterLinearLayoutManager;
import com.prisario.photoeditor.view.seekbar.CustomSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarChangeListener;
import com.prisario.photoeditor.view.stitch.StitchView;
import com.lb.library.DensityUtils;

import decoration.SpacingItemDecoration;
import menu.MenuView;

import java.util.List;

public class StitchBorderMenu implements MenuView, View.OnClickListener, SeekBarChangeListener {

    private View view;
    private StitchActivity mActivity;
    private StitchView stitchView;
    private RecyclerView mColorRecyclerView;
    private CenterLinearLayoutManager centerLayoutManager;
    private BorderColorAdapter mColorAdapter;
    private int[] colors;
    private CustomSeekBar seekBar;
    /**
     * Adapter position of the checked item, where 0 is the no-border item; if no color matches in
     * the constructor it stays 0, so the no-border item starts checked.
     */
    private int currentColorIndex;

    public StitchBorderMenu(StitchActivity activity, StitchView stitchView) {
        this.mActivity = activity;
        this.stitchView = stitchView;
        this.view = activity.getLayoutInflater().inflate(LayoutIds.layoutStitchBorderMenu, null);
        // This view's click goes to onClick below, which closes the whole menu.
        view.findViewById(ResourceIds2.resourceIdLowerM).setOnClickListener(this);
        mColorRecyclerView = (RecyclerView) view.findViewById(ResourceIds2.resourceIdLowerC1);

        colors = mActivity.getResources().getIntArray(ArrayRes.borderColors);
        int padding = DensityUtils.dp2px(mActivity, 16.0F);
        mColorRecyclerView.setHasFixedSize(true);
        // Adds 16 dp of spacing, converted to pixels, at both ends of the color strip.
        mColorRecyclerView.addItemDecoration(new SpacingItemDecoration(0, true, false, padding, padding));
        centerLayoutManager = new CenterLinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
        mColorRecyclerView.setLayoutManager(centerLayoutManager);
        mColorAdapter = new BorderColorAdapter();
        mColorRecyclerView.setAdapter(mColorAdapter);
        // Position 0 is the "no border" item, so color i sits at position i + 1.
        for (int i = 0; i < colors.length; i++) {
            // Every color is compared without breaking out of the loop, so if the array holds the
            // same value twice, the later position wins.
            if (stitchView.getBorderColor() == colors[i]) {
                currentColorIndex = i + 1;
            }
        }
        // Runs with the "check" payload so bound items only update their check mark.
        mColorAdapter.notifyCheckChanged();

        // The seek bar is looked up in the activity layout, not in this menu's view, so its
        // visibility is switched by show and hide instead of moving with the menu.
        seekBar = (CustomSeekBar) mActivity.findViewById(ResourceIds2.resourceIdUpperY5);
        seekBar.setOnSeekBarChangeListener(this);
        // Sets the bar to the view's current ratio; any progress callback this fires only writes
        // that same ratio back.
        seekBar.setProgress(stitchView.getBorderRatio());
        // The seek bar starts locked and is unlocked only when a color swatch is tapped.
        seekBar.setEnabled(false);
    }

    @Override
    public int getMenuHeight() {
        return DensityUtils.dp2px(mActivity, 152F);
    }

    @Override
    public View getMenuView() {
        return view;
    }


    @Override
    public void hide() {
        seekBar.setVisibility(View.GONE);
    }

    @Override
    public boolean isHideActionBar() {
        return true;
    }

    @Override
    public boolean isOverlay() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onClick(View v) {
        mActivity.hideMenu();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Every progress change, whether from a drag or from setProgress, goes straight to the
        // view, with no check on fromUser.
        stitchView.setBorderRatio(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void show() {
        seekBar.setVisibility(View.VISIBLE);
    }

    private class BorderColorAdapter extends RecyclerView.Adapter<ColorHolder> {

        public BorderColorAdapter() {
        }

        private void notifyCheckChanged() {
            // The "check" payload sends each item to the three-argument onBindViewHolder, which
            // refreshes only the check mark and leaves the background alone.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            // One extra slot for the no-border item; for example, 8 colors give 9 items, at
            // positions 0 to 8.
            return colors.length + 1;
        }

        @Override
        public void onBindViewHolder(@NonNull ColorHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public void onBindViewHolder(@NonNull ColorHolder holder, int position, @NonNull List<Object> payloads) {
            if (payloads.isEmpty()) {
                // With no payload, the base implementation performs a full bind through the
                // two-argument onBindViewHolder.
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.refreshCheckState(position);
            }
        }

        @NonNull
        @Override
        public ColorHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ColorHolder(LayoutInflater.from(mActivity).inflate(LayoutIds.layoutBorderColorItem, parent, false));
        }
    }

    private class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView ivSelect;

        public ColorHolder(View itemView) {
            super(itemView);
            ivSelect = itemView.findViewById(ResourceIds2.resourceIdLowerJ3);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            if (position == 0) {
                itemView.setBackgroundResource(ResourceIds.lowerS6);
            } else {
                // Shifts by one past the no-border item; for example, position 3 shows colors[2].
                itemView.setBackgroundColor(colors[position - 1]);
            }
            refreshCheckState(position);
        }

        @Override
        public void onClick(View v) {
            int index = getAdapterPosition();
            if (index == 0) {
                // Border color 0 marks the no-border choice, and the ratio bar is locked while it
                // is selected.
                stitchView.setBorderColor(0);
                seekBar.setEnabled(false);
            } else {
                stitchView.setBorderColor(colors[index - 1]);
                seekBar.setEnabled(true);
            }
            // The index must be stored before the refresh, because refreshCheckState compares each
            // position against it; redrawing the full range also clears the old check mark.
            currentColorIndex = index;
            mColorAdapter.notifyCheckChanged();

        }

        public void refreshCheckState(int position) {
            boolean isCheck = currentColorIndex == position;
            ivSelect.setVisibility(isCheck ? View.VISIBLE : View.GONE);
        }
    }
}
