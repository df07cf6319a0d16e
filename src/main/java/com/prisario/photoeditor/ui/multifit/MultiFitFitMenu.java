/*
 * Builds the fit menu of the multi-fit screen: four tab buttons above a shared one-level
 * container, plus a second-level layout handled by a BeautyModule. Each tab's panel is created on
 * its first selection and added to the container, and later selections bring that panel to the
 * front. currentSelectView tracks which tab is highlighted. The constructor selects the background
 * tab, so the background panel exists before any other is opened. Switching to another tab closes
 * that panel's second-level menu, and image callbacks from the activity are forwarded to it.
 */
package com.prisario.photoeditor.ui.multifit;

import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.res.ColorRes;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringRes;
import app.res.ViewIds;

import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;
import com.lb.library.DensityUtils;

import menu.MenuView;

public class MultiFitFitMenu implements MenuView, View.OnClickListener {
    private View view;
    private MultiFitActivity mActivity;
    private LinearLayout btnBg, btnBorder, btnShadow, btnSize;
    private FrameLayout fitOneLevelView;
    private BeautyModule bgTwoLevelMenu;
    private View currentSelectView;
    private MultiFitBgView multiFitBgView;
    private MultiFitBorderView multiFitBorderView;
    private MultiFitShadowView multiFitShadowView;
    private MultiFitSizeView multiFitSizeView;
    private MultiFitConfigure multiFitConfigure;

    public MultiFitFitMenu(MultiFitActivity activity, MultiFitConfigure multiFitConfigure) {
        mActivity = activity;
        this.multiFitConfigure = multiFitConfigure;
        view = activity.getLayoutInflater().inflate(LayoutIds.layout_multi_fit_fit_menu, null);
        view.findViewById(ViewIds.fit_back).setOnClickListener(this);

        fitOneLevelView = view.findViewById(ViewIds.fit_one_level_layout);
        // The second-level layout is handed to the background panel when it is created, and back
        // presses are routed through it.
        bgTwoLevelMenu = new BeautyModule((ViewGroup) view.findViewById(ViewIds.fit_two_level_layout));

        // 背景菜单按钮
        btnBg = view.findViewById(ViewIds.btn_bg);
        btnBg.setOnClickListener(this);
        ((ImageView) btnBg.findViewById(ViewIds.menu_item_icon)).setImageResource(ResourceIds.ic_menu_bg);
        ((TextView) btnBg.findViewById(ViewIds.menu_item_text)).setText(StringRes.menu_bg);
        // 边框菜单按钮
        btnBorder = view.findViewById(ViewIds.btn_border);
        btnBorder.setOnClickListener(this);
        ((ImageView) btnBorder.findViewById(ViewIds.menu_item_icon)).setImageResource(ResourceIds.ic_menu_border);
        ((TextView) btnBorder.findViewById(ViewIds.menu_item_text)).setText(StringRes.menu_border);
        // 阴影菜单按钮
        btnShadow = view.findViewById(ViewIds.btn_shadow);
        btnShadow.setOnClickListener(this);
        ((ImageView) btnShadow.findViewById(ViewIds.menu_item_icon)).setImageResource(ResourceIds.ic_menu_shadow);
        ((TextView) btnShadow.findViewById(ViewIds.menu_item_text)).setText(StringRes.menu_shadow);
        // 大小菜单按钮
        btnSize = view.findViewById(ViewIds.btn_size);
        btnSize.setOnClickListener(this);
        ((ImageView) btnSize.findViewById(ViewIds.menu_item_icon)).setImageResource(ResourceIds.ic_menu_size);
        ((TextView) btnSize.findViewById(ViewIds.menu_item_text)).setText(StringRes.menu_size);

        // Selecting the background tab here creates multiFitBgView. hide, the other tabs and the
        // forwarding methods call it without a null check, so this call must stay in the
        // constructor.
        onClick(btnBg);
    }

    /**
     * The previous tab is tinted white and the new one in the theme colour. A LightingColorFilter
     * with multiply 0 replaces the icon's colour with the add colour while keeping its alpha.
     * Either argument may be null.
     */
    public void changeSelectView(View tmpSelectView, View selectView) {
        if (tmpSelectView != null) {
            ((ImageView) tmpSelectView.findViewById(ViewIds.menu_item_icon)).setColorFilter(new LightingColorFilter(0, Color.WHITE));
            ((TextView) tmpSelectView.findViewById(ViewIds.menu_item_text)).setTextColor(Color.WHITE);
        }
        if (selectView != null) {
            ((ImageView) selectView.findViewById(ViewIds.menu_item_icon)).setColorFilter(new LightingColorFilter(0, ContextCompat.getColor(mActivity, ColorRes.theme_color)));
            ((TextView) selectView.findViewById(ViewIds.menu_item_text)).setTextColor(ContextCompat.getColor(mActivity, ColorRes.theme_color));
        }
        currentSelectView = selectView;
    }

    @Override
    public int getMenuHeight() {
        // Fixed 258dp, converted to pixels for the current screen density.
        return DensityUtils.dp2px(mActivity, 258);
    }

    @Override
    public View getMenuView() {
        return view;
    }

    @Override
    public void hide() {
        // Hiding the menu only closes the background panel's second-level menu; the selected tab
        // and panels stay as they are.
        multiFitBgView.hideTwoLevelMenu();
    }

    @Override
    public void show() {

    }

    @Override
    public boolean isOverlay() {
        return false;
    }

    @Override
    public boolean isHideActionBar() {
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only when the second-level layout handles it. Otherwise false lets the
        // activity handle it.
        if (bgTwoLevelMenu.onBackPressed()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.fit_back) {
            // The menu's own back button goes through the activity, so it follows the same path as
            // the system back key.
            mActivity.onBackPressed();
        } else if (id == ViewIds.btn_bg) {
            // Re-tapping the selected tab returns early, so its panel is neither re-added nor
            // re-fronted.
            if (currentSelectView == btnBg) {
                return;
            }
            changeSelectView(currentSelectView, btnBg);

            // Panels are created lazily and reused, so each one's state is kept while other tabs
            // are shown.
            if (multiFitBgView == null) {
                multiFitBgView = new MultiFitBgView(mActivity, multiFitConfigure, bgTwoLevelMenu);
                multiFitBgView.addToLayout(fitOneLevelView);
            } else {
                multiFitBgView.bringToFront(fitOneLevelView);
            }
        } else if (id == ViewIds.btn_border) {
            if (currentSelectView == btnBorder) {
                return;
            }
            changeSelectView(currentSelectView, btnBorder);

            if (multiFitBorderView == null) {
                multiFitBorderView = new MultiFitBorderView(mActivity, multiFitConfigure);
                multiFitBorderView.addToLayout(fitOneLevelView);
            } else {
                multiFitBorderView.bringToFront(fitOneLevelView);
            }
            // Leaving the background tab closes its second-level menu, which would otherwise stay
            // open over the new panel.
            multiFitBgView.hideTwoLevelMenu();
        } else if (id == ViewIds.btn_shadow) {
            if (currentSelectView == btnShadow) {
                return;
            }
            changeSelectView(currentSelectView, btnShadow);

            if (multiFitShadowView == null) {
                multiFitShadowView = new MultiFitShadowView(mActivity, multiFitConfigure);
                multiFitShadowView.addToLayout(fitOneLevelView);
            } else {
                multiFitShadowView.bringToFront(fitOneLevelView);
            }
            multiFitBgView.hideTwoLevelMenu();
        } else if (id == ViewIds.btn_size) {
            if (currentSelectView == btnSize) {
                return;
            }
            changeSelectView(currentSelectView, btnSize);

            if (multiFitSizeView == null) {
                multiFitSizeView = new MultiFitSizeView(mActivity, multiFitConfigure);
                multiFitSizeView.addToLayout(fitOneLevelView);
            } else {
                multiFitSizeView.bringToFront(fitOneLevelView);
            }
            multiFitBgView.hideTwoLevelMenu();
        }
    }

    /**
     * Forwards a picked image path to the background panel, which exists from the constructor on.
     */
    public void onImageBlurPickBack(String filePath) {
        multiFitBgView.onImageBlurPickBack(filePath);
    }

    public void refreshImageData() {
        multiFitBgView.refreshImageData();
    }

    public void openGroup(String filePath) {
        multiFitBgView.openGroup(filePath);
    }
}
