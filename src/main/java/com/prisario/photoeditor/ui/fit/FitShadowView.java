/*
 * Builds the shadow panel: a two-tab pager, with one page of seek bars for shadow size and opacity
 * and one strip of shadow colours from a resource array. Each control writes straight to the fit
 * view: seek bar progress goes to setShadowSize or setShadowOpacity and is echoed in a label, and
 * a colour tap calls setShadowColor. The colour strip keeps its choice in selectedIndex and, when
 * that changes, redraws only the check marks through a payload refresh. Touches that reach the
 * root view are consumed there.
 */
package com.prisario.photoeditor.ui.fit;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.adapter.ViewListPagerAdapter;
import com.prisario.photoeditor.fragment.FitFragment;
import com.prisario.photoeditor.utils.MenuItemBinder;
import com.prisario.photoeditor.myview.editor.fit.FitView;
import com.prisario.photoeditor.view.seekbar.CustomSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarChangeListener;
import com.prisario.photoeditor.myview.viewpager.NoScrollViewPager;
import com.prisario.photoeditor.view.viewpager.RoundRectDrawable;
import com.lb.library.DensityUtils;

import app.res.ArrayRes;
import app.res.LayoutIds;
import app.res.ResourceIds2;
import app.res.StringRes;

import java.util.ArrayList;
import java.util.List;

import decoration.SpacingItemDecoration;

public class FitShadowView {

    private PhotoEditorActivity activity;
    private FitView fitView;
    private View rootView;
    private CustomSeekBar shadowSizeSeekBar;
    private CustomSeekBar shadowOpacitySeekBar;
    private TextView shadowSizeText;
    private TextView shadowOpacityText;
    private RecyclerView colorRecyclerView;
    private ShadowColorAdapter colorAdapter;
    /**
     * Loaded in the constructor before the adapter is set, because getItemCount and bind both read
     * it.
     */
    private int[] shadowColors;
    /**
     * Starts at 1, so the second colour shows the check mark before any tap. This starting value
     * is not sent to the fit view here.
     */
    private int selectedIndex = 1;

    public FitShadowView(PhotoEditorActivity activity, FitFragment fragment, FitView fitView, FitThreeLevelView threeLevelView) {
        this.activity = activity;
        this.fitView = fitView;
        rootView = activity.getLayoutInflater().inflate(LayoutIds.fitShadowLayout, null);
        // Consume touches so they do not reach the views underneath
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        TabLayout tabLayout = (TabLayout) rootView.findViewById(ResourceIds2.tabLayout);
        // Swiping between the two tabs is turned off.
        NoScrollViewPager viewPager = (NoScrollViewPager) rootView.findViewById(ResourceIds2.viewPager);
        viewPager.setScrollable(false);
        viewPager.setAnimation(false);

        // The two pages are plain views passed to ViewListPagerAdapter with their titles in the
        // same order: shadow first, colour second.
        View shadowView = LayoutInflater.from(activity).inflate(LayoutIds.fitShadowSizeLayout, null);
        View colorView = LayoutInflater.from(activity).inflate(LayoutIds.fitShadowColorLayout, null);
        List<View> viewList = new ArrayList<>();
        viewList.add(shadowView);
        viewList.add(colorView);
        List<String> titleList = new ArrayList<>();
        titleList.add(activity.getString(StringRes.shadowTitle));
        titleList.add(activity.getString(StringRes.colorTitle));
        viewPager.setAdapter(new ViewListPagerAdapter(viewList, titleList));
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicator(new RoundRectDrawable(activity, DensityUtils.dp2px(activity, 60.0F), DensityUtils.dp2px(activity, 2.0F)));
        MenuItemBinder.styleTabLayout(tabLayout);

        // The seek bars and labels belong to the first page's view, so they are looked up there.
        shadowSizeSeekBar = (CustomSeekBar) shadowView.findViewById(ResourceIds2.shadowSizeSeekBar);
        shadowOpacitySeekBar = (CustomSeekBar) shadowView.findViewById(ResourceIds2.shadowOpacitySeekBar);
        shadowSizeText = (TextView) shadowView.findViewById(ResourceIds2.shadowSizeText);
        shadowOpacityText = (TextView) shadowView.findViewById(ResourceIds2.shadowOpacityText);
        shadowSizeSeekBar.setOnSeekBarChangeListener(new SeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                shadowSizeText.setText(String.valueOf(progress));
                fitView.setShadowSize(progress);
            }
        });
        shadowOpacitySeekBar.setOnSeekBarChangeListener(new SeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                shadowOpacityText.setText(String.valueOf(progress));
                fitView.setShadowOpacity(progress);
            }
        });

        shadowColors = activity.getResources().getIntArray(ArrayRes.shadowColors);
        int dp16 = DensityUtils.dp2px(activity, 16.0F);
        colorRecyclerView = (RecyclerView) colorView.findViewById(ResourceIds2.shadowColorRecyclerView);
        colorRecyclerView.setHasFixedSize(true);
        // 16dp converted to pixels is used for both spacing arguments of the decoration.
        colorRecyclerView.addItemDecoration(new SpacingItemDecoration(0, true, false, dp16, dp16));
        colorRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        colorAdapter = new ShadowColorAdapter();
        colorRecyclerView.setAdapter(colorAdapter);
    }

    public void attachTo(FrameLayout parent) {
        parent.addView(rootView);
    }

    public void bringToFront(FrameLayout parent) {
        parent.bringChildToFront(rootView);
    }

    /**
     * One colour swatch: the item background shows the colour, and ivSelect is the check mark.
     */
    private class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView ivSelect;

        public ColorHolder(View itemView) {
            super(itemView);
            ivSelect = (ImageView) itemView.findViewById(ResourceIds2.selectIcon);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            // A full rebind paints the swatch and sets its check mark.
            itemView.setBackgroundColor(shadowColors[position]);
            refreshCheckState(position);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, so it matches the list as it is now.
            int adapterPosition = getAdapterPosition();
            fitView.setShadowColor(shadowColors[adapterPosition]);
            // The new index is stored before the refresh, so refreshCheckState in each rebound
            // item compares against it.
            selectedIndex = adapterPosition;
            // Every item is refreshed, so the old mark is hidden and the new one shown in one
            // pass. For example, moving from colour 1 to colour 3 hides item 1's mark and shows
            // item 3's.
            colorAdapter.refreshCheckStates();
        }

        public void refreshCheckState(int position) {
            // Exactly one item is checked while selectedIndex is inside the array.
            boolean checked = selectedIndex == position;
            ivSelect.setVisibility(checked ? View.VISIBLE : View.GONE);
        }
    }

    private class ShadowColorAdapter extends RecyclerView.Adapter<ColorHolder> {

        public ShadowColorAdapter() {
        }

        // Partial rebind that only updates the check marks
        private void refreshCheckStates() {
            // The "check" payload sends each item through the payload branch of onBindViewHolder,
            // which only updates ivSelect and does not repaint backgrounds.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            return shadowColors.length;
        }

        @Override
        public void onBindViewHolder(ColorHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public void onBindViewHolder(ColorHolder holder, int position, List<Object> payloads) {
            // An empty payload list means a full bind: the base RecyclerView.Adapter passes it to
            // the two-argument onBindViewHolder, which calls bind. Any non-empty payload, not just
            // "check", only refreshes the check mark.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.refreshCheckState(position);
            }
        }

        @Override
        public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with the parent but with attachToRoot false, so the item gets the parent's
            // layout params and RecyclerView adds it itself.
            return new ColorHolder(LayoutInflater.from(activity).inflate(LayoutIds.shadowColorItem, parent, false));
        }
    }
}
