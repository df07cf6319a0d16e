/*
 * The bubble is a child TextView added in the constructor. setChildView hooks a scroll listener,
 * refreshData supplies the section table, and each vertical scroll looks up the section of the
 * first visible row. The bubble hides one second after scrolling stops, or at once through
 * regainView or when the bubble is disabled. Nothing shows until refreshData has given at least
 * one header.
 */
package com.prisario.photoeditor.gallery.view.refreshview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the photo timeline and, while the list is scrolled, shows a bubble with the date section
 * being passed and the number of photos in it. The bubble sits at the top, or at the bottom when
 * the timeline runs oldest first and opens at its end.
 */
public class ExpainLayout extends FrameLayout {

    /**
     * The bubble's text is the section title followed by its count in parentheses.
     */
    private final TextView mBubble;
    private final List<String> mHeaders = new ArrayList<>();
    /**
     * Holds one entry per header, in the same order; updateBubble reads one count for each header.
     */
    private final List<Integer> mCounts = new ArrayList<>();
    private RecyclerView mChildView;
    private boolean mEnabled = true;

    /**
     * Posted on this view, so removeCallbacks can cancel it when scrolling resumes.
     */
    private final Runnable mHideBubble = new Runnable() {
        @Override
        public void run() {
            mBubble.setVisibility(GONE);
        }
    };

    public ExpainLayout(Context context) {
        this(context, null);
    }

    public ExpainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        mBubble = new TextView(context);
        mBubble.setTextColor(Color.WHITE);
        mBubble.setPadding(pad * 2, pad, pad * 2, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xB3000000);
        bg.setCornerRadius(pad * 2);
        mBubble.setBackground(bg);
        mBubble.setVisibility(GONE);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // Both margins are set, so the spacing holds whether the bubble sits at the top or the
        // bottom.
        lp.topMargin = lp.bottomMargin = pad * 2;
        addView(mBubble, lp);
    }

    /** The list whose scrolling the bubble follows. */
    public void setChildView(RecyclerView recyclerView) {
        mChildView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                // Only vertical scrolling updates the bubble.
                if (dy != 0) {
                    updateBubble();
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The next updateBubble cancels a pending hide, so the bubble stays up while
                    // scrolling goes on.
                    postDelayed(mHideBubble, 1000);
                }
            }
        });
    }

    /** Section titles and the number of items in each, in list order. */
    public void refreshData(List<String> headers, List<Integer> counts) {
        mHeaders.clear();
        // Copies the elements, so later changes to the caller's lists do not affect the bubble.
        mHeaders.addAll(headers);
        mCounts.clear();
        mCounts.addAll(counts);
    }

    public void showBottom(boolean bottom) {
        LayoutParams lp = (LayoutParams) mBubble.getLayoutParams();
        // Replaces the whole gravity and keeps the horizontal centring.
        lp.gravity = (bottom ? Gravity.BOTTOM : Gravity.TOP) | Gravity.CENTER_HORIZONTAL;
        mBubble.setLayoutParams(lp);
    }

    /** Hides the bubble again, e.g. after the screen configuration changed. */
    public void regainView() {
        removeCallbacks(mHideBubble);
        mBubble.setVisibility(GONE);
    }

    /** The bubble is off while photos are being selected. */
    public void setExpainEnabled(boolean enabled) {
        mEnabled = enabled;
        if (!enabled) {
            regainView();
        }
    }

    private void updateBubble() {
        // Only linear layout managers, grids included, can report the first visible row.
        if (!mEnabled || mHeaders.isEmpty() || !(mChildView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int first = ((LinearLayoutManager) mChildView.getLayoutManager()).findFirstVisibleItemPosition();
        // Negative when no row is visible.
        if (first < 0) {
            return;
        }
        // Each section takes its header row plus its items.
        int end = 0;
        for (int i = 0; i < mHeaders.size(); i++) {
            // With counts 3 and 5, section 0 covers rows 0 to 3 and section 1 covers rows 4 to 9,
            // so a first visible row of 6 shows section 1.
            end += mCounts.get(i) + 1;
            // If the first row lies past every section, the text from the previous update stays.
            if (first < end) {
                mBubble.setText(mHeaders.get(i) + "  (" + mCounts.get(i) + ")");
                break;
            }
        }
        removeCallbacks(mHideBubble);
        mBubble.setVisibility(VISIBLE);
        // Keeps the bubble drawn above the list, which may have been added after it.
        mBubble.bringToFront();
    }
}
