/*
 * Shows the collage background colour options. These are a colour picker tile, fixed white and
 * black tiles, and tiles that open colour, gradient and matte sub-views in the two-level menu.
 * Selection is shown by putting a stroked rounded drawable in the foreground of one child of
 * rootView, and the picker tile at index 0 also takes the picked colour as its background.
 * initView marks the tile matching the parent view's current background object, and the setSelect
 * methods let the background menu move the mark when the background changes elsewhere.
 */
package com.prisario.photoeditor.ui.collage;

import android.graphics.LightingColorFilter;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import app.res.ColorRes;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ViewIds;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.base.BasePager;
import com.prisario.photoeditor.utils.GlideImageLoader;
import com.prisario.photoeditor.view.collage.CollageParentView;
import com.lb.library.DensityUtils;

public class CollageBgColorPager extends BasePager implements View.OnClickListener {
    private CollageActivity mActivity;
    private CollageParentView collageParentView;
    private CollageBgMenu collageBgMenu;
    private MenuHolder bgTwoLevelMenu;
    private FrameLayout btnPickerColor;
    private FrameLayout btnWhiteColor;
    private FrameLayout btnBlackColor;
    private FrameLayout btnColor;
    private FrameLayout btnGradientColor;
    private FrameLayout btnMatteColor;
    private ImageView ivPickerColor;
    private ImageView ivWhiteColor;
    private ImageView ivBlackColor;
    private ImageView ivColor;
    private ImageView ivGradientColor;
    private ImageView ivMatteColor;
    private ViewGroup rootView;
    private GradientDrawable pickerColorDefaultDrawable;
    private GradientDrawable pickerColorDrawable;

    public CollageBgColorPager(CollageActivity collageActivity, CollageParentView collageParentView, CollageBgMenu collageBgMenu, MenuHolder bgTwoLevelMenu) {
        super(collageActivity);
        mActivity = collageActivity;
        this.collageParentView = collageParentView;
        this.collageBgMenu = collageBgMenu;
        this.bgTwoLevelMenu = bgTwoLevelMenu;
        initView();
    }

    /**
     * Only delegates to BasePager.
     */
    @Override
    public void attachToParent(ViewGroup parent) {
        super.attachToParent(parent);
    }

    @Override
    public void detachFromParent() {
        super.detachFromParent();
    }

    public void initView() {
        mContentView = mActivity.getLayoutInflater().inflate(LayoutIds.i_background_more_size, null);
        rootView = mContentView.findViewById(ViewIds.background_more_two_level_size_menu);
        btnPickerColor = mContentView.findViewById(ViewIds.background_more_color_picker);
        btnWhiteColor = mContentView.findViewById(ViewIds.background_more_color_white);
        btnBlackColor = mContentView.findViewById(ViewIds.background_more_color_black);
        btnColor = mContentView.findViewById(ViewIds.background_more_color_color);
        btnGradientColor = mContentView.findViewById(ViewIds.background_more_color_gradient);
        btnMatteColor = mContentView.findViewById(ViewIds.background_more_color_matte);
        btnPickerColor.setOnClickListener(this);
        btnWhiteColor.setOnClickListener(this);
        btnBlackColor.setOnClickListener(this);
        btnColor.setOnClickListener(this);
        btnGradientColor.setOnClickListener(this);
        btnMatteColor.setOnClickListener(this);

        ivPickerColor = mContentView.findViewById(ViewIds.background_more_color_picker_icon);
        ivWhiteColor = mContentView.findViewById(ViewIds.background_more_color_white_icon);
        ivBlackColor = mContentView.findViewById(ViewIds.background_more_color_black_icon);
        ivColor = mContentView.findViewById(ViewIds.background_more_color_color_icon);
        ivGradientColor = mContentView.findViewById(ViewIds.background_more_color_gradient_icon);
        ivMatteColor = mContentView.findViewById(ViewIds.background_more_color_matte_icon);

        // Both picker backgrounds and the selection stroke share a 5 dp corner radius, so the
        // outline lines up with the tile.
        int radius = DensityUtils.dp2px(mActivity, 5.0F);
        pickerColorDefaultDrawable = new GradientDrawable();
        pickerColorDefaultDrawable.setColor(0xff3b3b3b);
        pickerColorDefaultDrawable.setCornerRadius(radius);

        // Tinted with the picked colour in setSelectView whenever the picker tile is selected.
        pickerColorDrawable = new GradientDrawable();
        pickerColorDrawable.setColor(0xffffffff);
        pickerColorDrawable.setCornerRadius(radius);

        btnPickerColor.setBackground(pickerColorDefaultDrawable);
        ivPickerColor.setImageResource(DrawableIds.lib_more_color_picker);
        GlideImageLoader.loadResourceRounded(mActivity, DrawableIds.lib_more_color_white, ivWhiteColor, 5);
        GlideImageLoader.loadResourceRounded(mActivity, DrawableIds.lib_more_color_black, ivBlackColor, 5);
        GlideImageLoader.loadResourceRounded(mActivity, DrawableIds.lib_more_color_color, ivColor, 5);
        GlideImageLoader.loadResourceRounded(mActivity, DrawableIds.lib_more_color_gradient, ivGradientColor, 5);
        GlideImageLoader.loadResourceRounded(mActivity, DrawableIds.lib_more_color_matte, ivMatteColor, 5);

        // Must exist before setSelectView runs at the end of this method, because it is the
        // foreground placed on the selected tile.
        selectDrawable = new GradientDrawable();
        selectDrawable.setStroke(DensityUtils.dp2px(mActivity, 2.0F), ContextCompat.getColor(mActivity, ColorRes.common_colorAccent));
        selectDrawable.setCornerRadius(radius);
        // The background object's type picks the tile. An Integer means the picker when
        // isPickerColor is set, otherwise white, black or the general colour tile by value. A
        // Drawable means gradient and a Shader means matte. Any other object returns with no tile
        // marked.
        Object obj = collageParentView.getBgObject();
        FrameLayout btn = null;
        if (obj instanceof Integer) {
            int color = (int) obj;
            if (collageParentView.isPickerColor()) {
                btn = btnPickerColor;
            } else if (color == 0xffffffff) {
                btn = btnWhiteColor;
            } else if (color == 0xff000000) {
                btn = btnBlackColor;
            } else {
                btn = btnColor;
            }
        } else if (obj instanceof Drawable) {
            btn = btnGradientColor;
        } else if (obj instanceof Shader) {
            btn = btnMatteColor;
        } else {
            return;
        }
        setSelectView(btn);
    }

    private GradientDrawable selectDrawable;

    @Override
    public boolean onBackPressed() {
        // An open sub-view in the two-level menu is closed first and consumes the back press.
        if (bgTwoLevelMenu.dismissTop()) {
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.background_more_color_picker) {
            // Picker mode is started only here; every other button ends it before acting.
            mActivity.onColorPickerStart();
        } else if (id == ViewIds.background_more_color_white) {
            mActivity.onColorPickerEnd();
            collageBgMenu.onWhiteColorSelected();
        } else if (id == ViewIds.background_more_color_black) {
            mActivity.onColorPickerEnd();
            collageBgMenu.onBlackColorSelected();
        } else if (id == ViewIds.background_more_color_color) {
            mActivity.onColorPickerEnd();
            // Each of these creates a new sub-view and attaches it to the two-level menu, where
            // the background is then chosen.
            new CollageBgColorView(mActivity, collageParentView, collageBgMenu).attach(bgTwoLevelMenu);
        } else if (id == ViewIds.background_more_color_gradient) {
            mActivity.onColorPickerEnd();
            new CollageBgGradientView(mActivity, collageParentView, collageBgMenu).attach(bgTwoLevelMenu);
        } else if (id == ViewIds.background_more_color_matte) {
            mActivity.onColorPickerEnd();
            new CollageBgMatteView(mActivity, collageParentView, collageBgMenu).attach(bgTwoLevelMenu);
        }
    }

    @Override
    public void refreshData() {

    }

    public void setPickerColor(int color) {
        // The picker passes true as setColorBg's second argument, while the white and black
        // setters pass false.
        collageParentView.setColorBg(color, true);
        setSelectView(btnPickerColor);
    }

    public void setSelectBlackColor() {
        collageParentView.setColorBg(0xff000000, false);
        setSelectView(btnBlackColor);
    }

    public void setSelectColor() {
        // These three only move the mark; the background itself is set by the caller.
        setSelectView(btnColor);
    }

    public void setSelectGradientColor() {
        setSelectView(btnGradientColor);
    }

    public void setSelectMatteColor() {
        setSelectView(btnMatteColor);
    }

    public void setSelectView(FrameLayout select) {
        // Casts every child of rootView to FrameLayout and treats index 0 as the picker tile.
        int count = rootView.getChildCount();
        FrameLayout layout;
        for (int i = 0; i < count; i++) {
            layout = (FrameLayout) rootView.getChildAt(i);
            if (layout == select) {
                layout.setForeground(selectDrawable);
                if (i == 0) {
                    // Reads the background as an int, so the picker tile must only be selected
                    // once an Integer colour is set, as setPickerColor does first.
                    int color = (int) collageParentView.getBgObject();
                    // A multiply of 1 zeroes red and green and scales blue by 1/255, so the white
                    // drawable ends up as the add colour with blue raised by 1 (255 × 1/255),
                    // capped at 255.
                    pickerColorDrawable.setColorFilter(new LightingColorFilter(1, color));
                    // Keeps the icon readable: a light colour such as white (luminance 1.0) gets a
                    // black icon, a dark one such as black (0.0) a white icon.
                    ivPickerColor.setColorFilter(new LightingColorFilter(1, ColorUtils.calculateLuminance(color) >= 0.5 ? 0xff000000 : 0xffffffff));
                    layout.setBackground(pickerColorDrawable);
                }
            } else {
                layout.setForeground(null);
                if (i == 0) {
                    // A deselected picker tile returns to its default grey background and untinted
                    // icon.
                    layout.setBackground(pickerColorDefaultDrawable);
                    ivPickerColor.setColorFilter(null);
                }
            }
        }
    }

    public void setSelectWhiteColor() {
        // Passes false to setColorBg, as setSelectBlackColor does, then marks the white tile.
        collageParentView.setColorBg(0xffffffff, false);
        setSelectView(btnWhiteColor);
    }
}
