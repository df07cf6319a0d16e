/*
 * Offers six background choices for the freestyle canvas: a color from the activity's color
 * picker, white, black, and three buttons that open second-level lists of colors, drawables and
 * shaders in a PanelContainer. Clicks go through the activity's color picker mode and
 * FreestyleBgMenu. The setSelect methods only move the highlight border, except that selecting the
 * picker button also recolors its fill and icon. On creation, the highlighted button is derived
 * from the type of the view's current background object. Back presses first close an open
 * second-level list.
 */
package com.prisario.photoeditor.ui.freestyle;

import android.graphics.Color;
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

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.base.BasePager;
import com.prisario.photoeditor.utils.GlideImageLoader;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.lb.library.DensityUtils;

import app.res.ColorRes;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.res.LayoutIds;

public class FreestyleBgColorPager extends BasePager implements View.OnClickListener {

    private FreestyleActivity mActivity;
    private FreeStyleView mFreeStyleView;
    private FreestyleBgMenu freestyleBgMenu;
    private PanelContainer bgTwoLevelMenu;
    private ViewGroup rootView;
    /**
     * setSelectView assumes every child of rootView is one of these FrameLayouts and that the
     * picker button is child 0.
     */
    private FrameLayout btnPickerColor, btnWhiteColor, btnBlackColor, btnColor, btnGradientColor, btnMatteColor;
    private ImageView ivPickerColor, ivWhiteColor, ivBlackColor, ivColor, ivGradientColor, ivMatteColor;

    /**
     * Fill for the picker button while it is not selected.
     */
    private GradientDrawable pickerColorDefaultDrawable;
    /**
     * Fill for the picker button while it is selected; it starts white and is recolored to the
     * picked color by a color filter.
     */
    private GradientDrawable pickerColorDrawable;
    /**
     * Border-only drawable, shared by all buttons, used as the foreground of whichever button is
     * selected.
     */
    private GradientDrawable selectDrawable;

    public FreestyleBgColorPager(FreestyleActivity activity, FreeStyleView freeStyleView, FreestyleBgMenu freestyleBgMenu, PanelContainer bgTwoLevelMenu) {
        super(activity);
        this.mActivity = activity;
        this.mFreeStyleView = freeStyleView;
        this.freestyleBgMenu = freestyleBgMenu;
        this.bgTwoLevelMenu = bgTwoLevelMenu;
        initView();
    }

    @Override
    public void attachToParent(ViewGroup viewGroup) {
        super.attachToParent(viewGroup);
    }

    @Override
    public void detachFromParent() {
        super.detachFromParent();
    }

    public void initView() {
        mContentView = mActivity.getLayoutInflater().inflate(LayoutIds.freestyleBgColorPager, null);
        rootView = (ViewGroup) mContentView.findViewById(ResourceIds2.colorButtonContainer);
        btnPickerColor = (FrameLayout) mContentView.findViewById(ResourceIds2.btnPickerColor);
        btnWhiteColor = (FrameLayout) mContentView.findViewById(ResourceIds2.btnWhiteColor);
        btnBlackColor = (FrameLayout) mContentView.findViewById(ResourceIds2.btnBlackColor);
        btnColor = (FrameLayout) mContentView.findViewById(ResourceIds2.btnColor);
        btnGradientColor = (FrameLayout) mContentView.findViewById(ResourceIds2.btnGradientColor);
        btnMatteColor = (FrameLayout) mContentView.findViewById(ResourceIds2.btnMatteColor);

        btnPickerColor.setOnClickListener(this);
        btnWhiteColor.setOnClickListener(this);
        btnBlackColor.setOnClickListener(this);
        btnColor.setOnClickListener(this);
        btnGradientColor.setOnClickListener(this);
        btnMatteColor.setOnClickListener(this);

        ivPickerColor = (ImageView) mContentView.findViewById(ResourceIds2.ivPickerColor);
        ivWhiteColor = (ImageView) mContentView.findViewById(ResourceIds2.ivWhiteColor);
        ivBlackColor = (ImageView) mContentView.findViewById(ResourceIds2.ivBlackColor);
        ivColor = (ImageView) mContentView.findViewById(ResourceIds2.ivColor);
        ivGradientColor = (ImageView) mContentView.findViewById(ResourceIds2.ivGradientColor);
        ivMatteColor = (ImageView) mContentView.findViewById(ResourceIds2.ivMatteColor);

        int radius = DensityUtils.dp2px(mActivity, 5.0f);

        pickerColorDefaultDrawable = new GradientDrawable();
        pickerColorDefaultDrawable.setColor(0xFF3B3B3B);
        pickerColorDefaultDrawable.setCornerRadius(radius);

        pickerColorDrawable = new GradientDrawable();
        pickerColorDrawable.setColor(Color.WHITE);
        pickerColorDrawable.setCornerRadius(radius);

        btnPickerColor.setBackground(pickerColorDefaultDrawable);
        ivPickerColor.setImageResource(ResourceIds.iconColorPicker);
        GlideImageLoader.loadResourceRounded(mActivity, ResourceIds.bgWhiteThumb, ivWhiteColor, 5);
        GlideImageLoader.loadResourceRounded(mActivity, ResourceIds.bgBlackThumb, ivBlackColor, 5);
        GlideImageLoader.loadResourceRounded(mActivity, ResourceIds.bgColorThumb, ivColor, 5);
        GlideImageLoader.loadResourceRounded(mActivity, ResourceIds.bgGradientThumb, ivGradientColor, 5);
        GlideImageLoader.loadResourceRounded(mActivity, ResourceIds.bgMatteThumb, ivMatteColor, 5);

        selectDrawable = new GradientDrawable();
        selectDrawable.setStroke(DensityUtils.dp2px(mActivity, 2.0f), ContextCompat.getColor(mActivity, ColorRes.selectBorder));
        selectDrawable.setCornerRadius(radius);

        // An Integer background selects the picker button when the view flags it as a picked
        // color. Otherwise it selects white, black, or the color list button for any other value.
        // A Drawable selects the gradient button and a Shader selects the matte button. Any other
        // type, such as a bitmap, leaves no button highlighted.
        Object object = mFreeStyleView.getBgObject();
        if (object instanceof Integer) {
            int color = (int) object;
            if (mFreeStyleView.isPickerColor()) {
                setSelectView(btnPickerColor);
            } else {
                if (color == Color.WHITE) {
                    setSelectView(btnWhiteColor);
                } else if (color == Color.BLACK) {
                    setSelectView(btnBlackColor);
                } else {
                    setSelectView(btnColor);
                }
            }
        } else if (object instanceof Drawable) {
            setSelectView(btnGradientColor);
        } else if (object instanceof Shader) {
            setSelectView(btnMatteColor);
        }
    }

    /**
     * When dismiss() reports that a second-level list was closed, the back press stops here; only
     * when none was showing does the pager's default handling run.
     */
    @Override
    public boolean onBackPressed() {
        if (bgTwoLevelMenu.dismiss()) {
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds2.btnPickerColor) {
            mActivity.onColorPickerStart(); //启动取色器
        } else if (id == ResourceIds2.btnWhiteColor) {
            mActivity.onColorPickerEnd(); //结束取色器
            freestyleBgMenu.selectWhiteBg(); //选择白色背景
        } else if (id == ResourceIds2.btnBlackColor) {
            mActivity.onColorPickerEnd(); //结束取色器
            freestyleBgMenu.selectBlackBg(); //选择黑色背景
        } else if (id == ResourceIds2.btnColor) {
            mActivity.onColorPickerEnd(); //结束取色器
            // Each tap builds a fresh list view and attaches it to the shared two-level container.
            // The list applies colors itself and reports back through freestyleBgMenu.
            new FreestyleBgColorView(mActivity, mFreeStyleView, freestyleBgMenu).attach(bgTwoLevelMenu); //展开颜色背景列表
        } else if (id == ResourceIds2.btnGradientColor) {
            mActivity.onColorPickerEnd(); //结束取色器
            new FreestyleBgGradientView(mActivity, mFreeStyleView, freestyleBgMenu).attach(bgTwoLevelMenu); //展开渐变背景列表
        } else if (id == ResourceIds2.btnMatteColor) {
            mActivity.onColorPickerEnd(); //结束取色器
            new FreestyleBgMatteView(mActivity, mFreeStyleView, freestyleBgMenu).attach(bgTwoLevelMenu); //展开质感背景列表
        }
    }

    @Override
    public void refreshData() {

    }

    /**
     * The background is set first because setSelectView reads the color back from the view to tint
     * the picker button. This call passes true where white and black pass false, and initView
     * tells picked colors apart through isPickerColor().
     */
    public void setPickerColor(int color) {
        mFreeStyleView.setColorBg(color, true);
        setSelectView(btnPickerColor);
    }

    public void setSelectWhiteColor() {
        mFreeStyleView.setColorBg(Color.WHITE, false);
        setSelectView(btnWhiteColor);
    }

    public void setSelectBlackColor() {
        mFreeStyleView.setColorBg(Color.BLACK, false);
        setSelectView(btnBlackColor);
    }

    /**
     * Only moves the highlight; the caller must already have applied the matching background to
     * the view.
     */
    public void setSelectColor() {
        setSelectView(btnColor);
    }

    public void setSelectGradientColor() {
        setSelectView(btnGradientColor);
    }

    public void setSelectMatteColor() {
        setSelectView(btnMatteColor);
    }

    /**
     * Walks every child of rootView, giving the matching button the border and clearing it from
     * the rest. Child 0 is treated as the picker button. When it is selected, its fill is tinted
     * to the current background, which must be an Integer at that point. When it is not selected,
     * it returns to the default fill and an untinted icon.
     */
    public void setSelectView(FrameLayout view) {
        int count = rootView.getChildCount();
        for (int i = 0; i < count; i++) {
            FrameLayout frameLayout = (FrameLayout) rootView.getChildAt(i);
            if (frameLayout == view) {
                frameLayout.setForeground(selectDrawable);
                if (i == 0) {
                    int color = (int) mFreeStyleView.getBgObject();
                    // LightingColorFilter(1, color) scales red and green by zero and blue by
                    // 1/255, then adds the color. The white fill therefore shows the picked color
                    // itself, with blue off by at most one.
                    pickerColorDrawable.setColorFilter(new LightingColorFilter(1, color));
                    // The icon is black on light colors and white on dark ones. For example,
                    // yellow 0xFFFFFF00 has a luminance of about 0.93 and gets a black icon, while
                    // navy 0xFF000080 has about 0.02 and gets a white one.
                    ivPickerColor.setColorFilter(new LightingColorFilter(1, ColorUtils.calculateLuminance(color) >= 0.5 ? Color.BLACK : Color.WHITE));
                    frameLayout.setBackground(pickerColorDrawable);
                }
            } else {
                frameLayout.setForeground(null);
                if (i == 0) {
                    frameLayout.setBackground(pickerColorDefaultDrawable);
                    ivPickerColor.setColorFilter(null);
                }
            }
        }
    }
}
