/*
 * Hosts one MenuView at a time, in either the bottom container or the overlay container, chosen by
 * the menu's isOverlay. It slides the menu in and out by animating that container's bottom margin.
 * setMenu swaps menus: it empties and resets the old container, sizes the target container to the
 * new menu's height, and starts the show animation. hideMenu starts the hide animation. Containers
 * become visible when showing starts and gone when hiding ends. Both animators share
 * onAnimationUpdate, which writes each value into the layout params of the current menu's
 * container. The action bar is hidden or shown alongside menus that ask for it.
 */
package com.prisario.photoeditor.ui.collage;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.prisario.photoeditor.activity.CollageActivity;
import com.lb.library.SimpleAnimatorListener;

import menu.MenuView;
import app.res.ViewIds;

public class MenuContainer implements ValueAnimator.AnimatorUpdateListener {
    private final CollageActivity activity;
    private final FrameLayout fl_bottom_menu_container;
    private final FrameLayout fl_overlay;
    /**
     * The layout params are read once and then changed in place for every height and margin
     * update.
     */
    private final FrameLayout.LayoutParams mFrameLayoutParams;
    private final FrameLayout.LayoutParams mOverlayLayoutParams;
    /**
     * Both animators are created with no values; showMenu and hideMenu set the range before each
     * start.
     */
    protected ValueAnimator mShowAnimator;
    protected ValueAnimator mHideAnimator;
    private MenuView menu;

    public MenuContainer(CollageActivity activity) {
        this.activity = activity;
        fl_bottom_menu_container = activity.findViewById(ViewIds.bottomMenuContainer);
        mFrameLayoutParams = (FrameLayout.LayoutParams) fl_bottom_menu_container.getLayoutParams();
        // Consume touches so they don't reach the views below the menu
        fl_bottom_menu_container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        fl_overlay = activity.findViewById(ViewIds.overlayMenuContainer);
        mOverlayLayoutParams = (FrameLayout.LayoutParams) fl_overlay.getLayoutParams();
        fl_overlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mShowAnimator = ObjectAnimator.ofInt();
        mShowAnimator.addUpdateListener(this);
        mShowAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Visibility is turned on at the first frame so the slide is seen from its offset
                // start.
                if (menu.isOverlay()) {
                    fl_overlay.setVisibility(View.VISIBLE);
                } else {
                    fl_bottom_menu_container.setVisibility(View.VISIBLE);
                }
            }
        });
        mHideAnimator = ObjectAnimator.ofInt();
        mHideAnimator.addUpdateListener(this);
        mHideAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The container is set to gone only once the slide-out has finished.
                if (menu.isOverlay()) {
                    fl_overlay.setVisibility(View.GONE);
                } else {
                    fl_bottom_menu_container.setVisibility(View.GONE);
                }
            }
        });
    }

    private void showMenu() {
        if (menu == null) {
            return;
        }
        // A cancelled Animator still calls onAnimationEnd, which sets the container to gone; the
        // show animator's start listener then makes it visible again.
        mHideAnimator.cancel();
        // The margin runs from minus the menu height up to 0; for example, a 300px menu slides
        // from -300 to 0.
        mShowAnimator.setIntValues(-menu.getMenuHeight(), 0);
        mShowAnimator.start();
        if (menu.isHideActionBar()) {
            // An overlay menu tells the activity so it can hide the action bar in the way that
            // suits an overlay.
            activity.hideActionBar(menu.isOverlay());
        } else {
            activity.showActionBar();
        }
    }

    public void hideMenu() {
        if (menu == null) {
            return;
        }
        // The menu is told it is hiding before the slide-out starts, not when it ends.
        menu.hide();
        mHideAnimator.setIntValues(0, -menu.getMenuHeight());
        mHideAnimator.start();
        if (menu.isHideActionBar()) {
            activity.showActionBar();
        }
    }

    /**
     * Returns true only when this exact instance is the current menu and its container is shown;
     * isShown also checks that every ancestor is visible.
     */
    public boolean isMenuShowing(MenuView newMenu) {
        if (newMenu == null) {
            return false;
        }
        if (newMenu.isOverlay()) {
            return fl_overlay.isShown() && menu == newMenu;
        }
        return fl_bottom_menu_container.isShown() && menu == newMenu;
    }

    /**
     * Back is consumed whenever either container is visible. During a running hide it does nothing
     * more; otherwise the menu gets the first chance to handle it, and hideMenu runs only if the
     * menu declines.
     */
    public boolean handleBackPress() {
        if (fl_bottom_menu_container.getVisibility() == View.VISIBLE
                || fl_overlay.getVisibility() == View.VISIBLE) {
            if (!mHideAnimator.isStarted() && !mHideAnimator.isRunning()) {
                if (menu == null || !menu.onBackPressed()) {
                    hideMenu();
                }
            }
            return true;
        }
        return false;
    }

    public void setMenu(MenuView newMenu) {
        // For a different menu, the old container is cleared and its height and margin are reset
        // to 0, so no offset from the previous slide remains.
        if (menu != newMenu) {
            if (menu != null) {
                if (isMenuShowing(menu)) {
                    menu.hide();
                }
                if (menu.isOverlay()) {
                    fl_overlay.removeAllViews();
                    mOverlayLayoutParams.height = 0;
                    mOverlayLayoutParams.bottomMargin = 0;
                    fl_overlay.setLayoutParams(mOverlayLayoutParams);
                    fl_overlay.setVisibility(View.GONE);
                } else {
                    fl_bottom_menu_container.removeAllViews();
                    mFrameLayoutParams.height = 0;
                    mFrameLayoutParams.bottomMargin = 0;
                    fl_bottom_menu_container.setLayoutParams(mFrameLayoutParams);
                    fl_bottom_menu_container.setVisibility(View.GONE);
                }
            }
            menu = newMenu;
            // The target container is sized to the new menu's height so the show range of -height
            // to 0 matches it.
            if (menu.isOverlay()) {
                fl_overlay.addView(menu.getMenuView());
                mOverlayLayoutParams.height = menu.getMenuHeight();
                fl_overlay.setLayoutParams(mOverlayLayoutParams);
            } else {
                fl_bottom_menu_container.addView(menu.getMenuView());
                mFrameLayoutParams.height = menu.getMenuHeight();
                fl_bottom_menu_container.setLayoutParams(mFrameLayoutParams);
            }
            showMenu();
        } else if (!isMenuShowing(menu) || mHideAnimator.isStarted()) {
            showMenu();
        }
        // show is called in every path, including when the same menu is already fully visible.
        menu.show();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Slide the menu in or out by animating its bottom margin
        if (menu.isOverlay()) {
            // The animator was built with ofInt, so each animated value is an Integer margin in
            // pixels.
            mOverlayLayoutParams.bottomMargin = (Integer) animation.getAnimatedValue();
            fl_overlay.setLayoutParams(mOverlayLayoutParams);
        } else {
            mFrameLayoutParams.bottomMargin = (Integer) animation.getAnimatedValue();
            fl_bottom_menu_container.setLayoutParams(mFrameLayoutParams);
        }
    }
}
