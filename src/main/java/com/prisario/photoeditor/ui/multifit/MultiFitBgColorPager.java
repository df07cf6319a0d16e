/*
 * Shows five background choices (white, black, solid color, gradient and matte) and marks the
 * chosen one with an accent-colored rounded outline. Taps on white and black are passed to
 * MultiFitBgView. The other three each create a new secondary view attached to the BeautyModule
 * menu. The public setSelect methods move the outline; the white and black variants also write the
 * color into MultiFitConfigure and refresh the activity background. White is outlined at start,
 * but that step changes only the outline, not the configure.
 */
package com.prisario.photoeditor.ui.multifit;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.base.BasePager;
import com.prisario.photoeditor.utils.GlideImageLoader;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;
import com.lb.library.DensityUtils;

import app.res.ColorRes;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;

public class MultiFitBgColorPager extends BasePager implements View.OnClickListener {

    private MultiFitActivity mActivity;
    /**
     * Container that the solid, gradient and matte views attach to when their buttons are tapped.
     */
    private BeautyModule bgTwoLevelMenu;
    private ViewGroup rootView;
    private FrameLayout btnWhiteColor;
    private FrameLayout btnBlackColor;
    private FrameLayout btnColor;
    private FrameLayout btnGradientColor;
    private FrameLayout btnMatteColor;
    private ImageView ivWhiteColor;
    private ImageView ivBlackColor;
    private ImageView ivColor;
    private ImageView ivGradientColor;
    private ImageView ivMatteColor;
    private MultiFitConfigure multiFitConfigure;
    private MultiFitBgView multiFitBgView;
    /**
     * Shared by all buttons; setSelectView gives it to one button's foreground and clears the
     * rest.
     */
    private GradientDrawable selectDrawable;

    public MultiFitBgColorPager(MultiFitActivity mActivity, MultiFitConfigure multiFitConfigure, MultiFitBgView multiFitBgView, BeautyModule bgTwoLevelMenu) {
        super(mActivity);
        this.mActivity = mActivity;
        this.multiFitConfigure = multiFitConfigure;
        this.multiFitBgView = multiFitBgView;
        this.bgTwoLevelMenu = bgTwoLevelMenu;
        this.initView();
    }

    @Override
    public void attachToParent(ViewGroup viewGroup) {
        super.attachToParent(viewGroup);
    }

    @Override
    public void detachFromParent() {
        super.detachFromParent();
    }

    /**
     * 初始化Pager布局
     */
    public void initView() {
        mContentView = mActivity.getLayoutInflater().inflate(LayoutIds.bg_color_pager_layout, null);
        rootView = mContentView.findViewById(ResourceIds2.color_root_view);
        // This pager hides the extra area of the shared color layout.
        mContentView.findViewById(ResourceIds2.bg_color_extra_view).setVisibility(View.GONE);
        btnWhiteColor = mContentView.findViewById(ResourceIds2.btn_white_color);
        btnBlackColor = mContentView.findViewById(ResourceIds2.btn_black_color);
        btnColor = mContentView.findViewById(ResourceIds2.btn_color);
        btnGradientColor = mContentView.findViewById(ResourceIds2.btn_gradient_color);
        btnMatteColor = mContentView.findViewById(ResourceIds2.btn_matte_color);
        btnWhiteColor.setOnClickListener(this);
        btnBlackColor.setOnClickListener(this);
        btnColor.setOnClickListener(this);
        btnGradientColor.setOnClickListener(this);
        btnMatteColor.setOnClickListener(this);
        ivWhiteColor = mContentView.findViewById(ResourceIds2.iv_white_color);
        ivBlackColor = mContentView.findViewById(ResourceIds2.iv_black_color);
        ivColor = mContentView.findViewById(ResourceIds2.iv_color);
        ivGradientColor = mContentView.findViewById(ResourceIds2.iv_gradient_color);
        ivMatteColor = mContentView.findViewById(ResourceIds2.iv_matte_color);

        // 加载各按钮的缩略图
        int corner = DensityUtils.dp2px(mActivity, 4.0f);
        GlideImageLoader.loadResourceRounded(mActivity, ResourceIds.thumb_white_color, ivWhiteColor, 5);
        GlideImageLoader.loadResourceRounded(mActivity, ResourceIds.thumb_black_color, ivBlackColor, 5);
        GlideImageLoader.loadResourceRounded(mActivity, ResourceIds.thumb_color, ivColor, 5);
        GlideImageLoader.loadResourceRounded(mActivity, ResourceIds.thumb_gradient_color, ivGradientColor, 5);
        GlideImageLoader.loadResourceRounded(mActivity, ResourceIds.thumb_matte_color, ivMatteColor, 5);
        selectDrawable = new GradientDrawable();
        selectDrawable.setStroke(DensityUtils.dp2px(mActivity, 2.0f), ContextCompat.getColor(mActivity, ColorRes.accent));
        selectDrawable.setCornerRadius(corner);
        // Marks white as chosen at start without touching the configure or the background.
        setSelectView(btnWhiteColor);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds2.btn_white_color) {
            multiFitBgView.selectWhiteColor();
        } else if (id == ResourceIds2.btn_black_color) {
            multiFitBgView.selectBlackColor();
        } else if (id == ResourceIds2.btn_color) {
            // A new view is built on each tap and attached to the secondary menu, so no view state
            // is kept between taps.
            new MultiFitBgColorView(mActivity, multiFitConfigure, multiFitBgView).attach(bgTwoLevelMenu);
        } else if (id == ResourceIds2.btn_gradient_color) {
            new MultiFitBgGradientView(mActivity, multiFitConfigure, multiFitBgView).attach(bgTwoLevelMenu);
        } else if (id == ResourceIds2.btn_matte_color) {
            new MultiFitBgMatteView(mActivity, multiFitConfigure, multiFitBgView).attach(bgTwoLevelMenu);
        }
    }

    @Override
    public void refreshData() {

    }

    /**
     * 选择黑色背景
     */
    public void setSelectBlackColor() {
        // Writes black into the configure before refreshing, so the redraw uses the new color.
        multiFitConfigure.setColorBg(Color.BLACK, false);
        mActivity.refreshBackground();
        setSelectView(btnBlackColor);
    }

    /**
     * 选中纯色按钮
     */
    public void setSelectColor() {
        setSelectView(btnColor);
    }

    /**
     * 选中渐变色按钮
     */
    public void setSelectGradientColor() {
        setSelectView(btnGradientColor);
    }

    /**
     * 选中哑光色按钮
     */
    public void setSelectMatteColor() {
        setSelectView(btnMatteColor);
    }

    /**
     * 设置选择状态
     */
    public void setSelectView(FrameLayout selectView) {
        // Every child of rootView is cast to FrameLayout, so the layout must hold only
        // FrameLayouts there; the outline goes on the match and is removed from all others.
        for (int i = 0; i < rootView.getChildCount(); i++) {
            FrameLayout child = (FrameLayout) rootView.getChildAt(i);
            child.setForeground(child == selectView ? selectDrawable : null);
        }
    }

    // 选择白色背景
    public void setSelectWhiteColor() {
        multiFitConfigure.setColorBg(Color.WHITE, false);
        mActivity.refreshBackground();
        setSelectView(btnWhiteColor);
    }
}
