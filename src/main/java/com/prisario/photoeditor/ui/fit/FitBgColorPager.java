/*
 * Builds one row of square cells, first the provider's plain colours and then its gradients. Each
 * cell's tag holds the value it paints, either an Integer colour or a GradientDrawable. A tap
 * turns the fit view's colour picker off, clears the background path and sets that value as the
 * background, then marks the cell with a white ring drawn as its foreground. The other public
 * methods set or clear the mark when the background changes elsewhere; only the white and black
 * ones also set the colour.
 */
package com.prisario.photoeditor.ui.fit;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.base.BasePager;
import com.prisario.photoeditor.fragment.FitFragment;
import com.prisario.photoeditor.myview.editor.fit.FitView;

import java.util.ArrayList;
import java.util.List;

import color.ColorEntity;
import color.ColorProvider;
import color.ColorType;
import photo.selfie.beauty.candy.camera.R;

/**
 * Colour tab of the fit background: a row of plain colours (white and black first) and gradients;
 * a tap makes one the background and marks it.
 */
public class FitBgColorPager extends BasePager implements View.OnClickListener {

    private final FitView fitView;
    private final LinearLayout colorRoot;
    private final List<FrameLayout> cells = new ArrayList<>();
    /**
     * One ring shared by all cells; at most one cell shows it at a time.
     */
    private final GradientDrawable selectDrawable = new GradientDrawable();
    private FrameLayout whiteCell;
    private FrameLayout blackCell;

    public FitBgColorPager(PhotoEditorActivity activity, FitFragment fragment, FitView fitView, FitBackgroundView bgView, FitTwoLevelView twoLevelView) {
        super(activity);
        this.fitView = fitView;
        mContentView = activity.getLayoutInflater().inflate(R.layout.fit_bg_color_pager, null);
        colorRoot = mContentView.findViewById(R.id.fit_bg_color_root);
        // Sizes are given in dp and scaled by density: at density 3 a cell is 108 px, with a 6 px
        // ring and 12 px margins.
        float density = activity.getResources().getDisplayMetrics().density;
        selectDrawable.setStroke((int) (2 * density), Color.WHITE);
        int size = (int) (36 * density);
        int margin = (int) (4 * density);
        List<Object> backgrounds = new ArrayList<>();
        for (ColorEntity color : ColorProvider.getInstance(activity).getColors(ColorType.COLOR)) {
            backgrounds.add(color.getStartColor());
        }
        for (ColorEntity color : ColorProvider.getInstance(activity).getColors(ColorType.GRADIENT_COLOR)) {
            // Runs from top-left to bottom-right, from the entry's start colour to its end colour.
            backgrounds.add(new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{color.getStartColor(), color.getEndColor()}));
        }
        for (Object background : backgrounds) {
            FrameLayout cell = new FrameLayout(activity);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(margin, margin, margin, margin);
            if (background instanceof Integer) {
                cell.setBackgroundColor((Integer) background);
            } else {
                cell.setBackground((GradientDrawable) background);
            }
            // The tag lets onClick tell a colour from a gradient without another lookup.
            cell.setTag(background);
            cell.setOnClickListener(this);
            colorRoot.addView(cell, lp);
            cells.add(cell);
        }
        // the plain colour list starts with white then black
        whiteCell = cells.get(0);
        blackCell = cells.get(1);
    }

    @Override
    public void onClick(View v) {
        Object background = v.getTag();
        fitView.setColorPickerEnabled(false);
        // An empty path tells the blur tab that there is no picture to blur again.
        fitView.setBackgroundImagePath("");
        if (background instanceof Integer) {
            fitView.setBackgroundColor((Integer) background);
        } else {
            // The cell keeps its own drawable; the fit view gets a new one built from the same
            // constant state.
            fitView.setBackground(((GradientDrawable) background).getConstantState().newDrawable());
        }
        setSelectView((FrameLayout) v);
    }

    /**
     * A colour picked from the picture: it becomes the background and no cell is marked.
     */
    public void setPickerColor(int color) {
        // A picked colour matches no cell, so every mark is cleared.
        fitView.setBackgroundColor(color);
        setSelectView(null);
    }

    public void setSelectWhiteColor() {
        fitView.setBackgroundColor(Color.WHITE);
        setSelectView(whiteCell);
    }

    public void setSelectBlackColor() {
        fitView.setBackgroundColor(Color.BLACK);
        setSelectView(blackCell);
    }

    /**
     * The background was set from another panel; the mark is cleared.
     */
    public void setSelectColor() {
        setSelectView(null);
    }

    public void setSelectGradientColor() {
        setSelectView(null);
    }

    public void setSelectMatteColor() {
        setSelectView(null);
    }

    /**
     * Marks the cell; null clears the mark.
     */
    public void setSelectView(FrameLayout selectView) {
        for (FrameLayout cell : cells) {
            // Every cell is reset on each call, so an earlier mark never lingers.
            cell.setForeground(cell == selectView ? selectDrawable : null);
        }
    }
}
