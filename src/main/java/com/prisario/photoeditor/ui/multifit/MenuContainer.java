/*
 * Hosts the current menu in one of two bottom containers and slides it in or out by animating the
 * container's bottom margin. setMenu puts the menu's view into the normal or overlay container,
 * chosen by isOverlay, sizes it to getMenuHeight and calls showMenu; hideMenu runs the reverse
 * animation. Both animators use this class as their update listener and act on whichever container
 * currentMenu selects, so currentMenu must be set before either one runs. The activity's action
 * bar is hidden or restored along with the menu.
 */
package com.prisario.photoeditor.ui.multifit;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.prisario.photoeditor.activity.MultiFitActivity;
import com.lb.library.SimpleAnimatorListener;

import app.res.ResourceIds2;

import menu.MenuView;

/**
 * 菜单容器
 */
public class MenuContainer implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Two containers: the normal one, and the overlay one used by menus whose isOverlay returns
     * true.
     */
    private final FrameLayout normalMenuView;
    private final FrameLayout overlayMenuView;
    /**
     * The params objects are kept and changed in place, and each change is pushed back with
     * setLayoutParams so the layout updates.
     */
    private final FrameLayout.LayoutParams normalMenuParams;
    private final FrameLayout.LayoutParams overlayMenuParams;
    private final MultiFitActivity activity;
    private MenuView currentMenu;
    protected ValueAnimator showAnimator;
    protected ValueAnimator hideAnimator;

    public MenuContainer(final MultiFitActivity activity) {
        this.activity = activity;
        normalMenuView = activity.findViewById(ResourceIds2.menu_container_normal);
        normalMenuParams = (FrameLayout.LayoutParams) normalMenuView.getLayoutParams();
        // Consumes every touch so that taps on the menu area never reach the views underneath.
        normalMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        overlayMenuView = activity.findViewById(ResourceIds2.menu_container_overlay);
        overlayMenuParams = (FrameLayout.LayoutParams) overlayMenuView.getLayoutParams();
        overlayMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // 显示动画
        showAnimator = ObjectAnimator.ofInt();
        // Made visible when the animation starts, so the whole slide-in is seen.
        showAnimator.addUpdateListener(this);
        showAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                (currentMenu.isOverlay() ? overlayMenuView : normalMenuView).setVisibility(View.VISIBLE);
            }
        });
        // 隐藏动画
        hideAnimator = ObjectAnimator.ofInt();
        // The container becomes GONE only when the animation ends, so during the slide-out it
        // still counts as VISIBLE.
        hideAnimator.addUpdateListener(this);
        hideAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                (currentMenu.isOverlay() ? overlayMenuView : normalMenuView).setVisibility(View.GONE);
            }
        });
    }

    private void showMenu() {
        if (currentMenu == null)
            return;
        // The container slides up from fully below its slot: a 400 px menu animates bottomMargin
        // from -400 to 0.
        showAnimator.setIntValues(-currentMenu.getMenuHeight(), 0);
        showAnimator.start();
        // A menu that hides the action bar passes its overlay flag on, so the activity can treat
        // the two containers differently.
        if (currentMenu.isHideActionBar()) {
            activity.hideActionBar(currentMenu.isOverlay());
        } else {
            activity.showActionBar();
        }
    }

    public void hideMenu() {
        if (currentMenu == null)
            return;
        // The menu is told first, then slides out, and the action bar is restored only if showing
        // this menu hid it.
        currentMenu.hide();
        hideAnimator.setIntValues(0, -currentMenu.getMenuHeight());
        hideAnimator.start();
        if (currentMenu.isHideActionBar())
            activity.showActionBar();
    }

    /**
     * isShown also requires every ancestor to be visible, and the identity check rejects a
     * different menu that uses the same container.
     */
    public boolean isMenuShown(MenuView menuView) {
        if (menuView == null)
            return false;
        if (menuView.isOverlay()) {
            return overlayMenuView.isShown() && currentMenu == menuView;
        } else {
            return normalMenuView.isShown() && currentMenu == menuView;
        }
    }

    public boolean handleBackPressed() {
        if (normalMenuView.getVisibility() == View.VISIBLE || overlayMenuView.getVisibility() == View.VISIBLE) {
            // Back is always consumed while a container is visible, but it is ignored while a hide
            // is in progress. Otherwise the menu gets the first chance to handle it, and if it
            // declines the menu is hidden.
            if ((!hideAnimator.isStarted() && !hideAnimator.isRunning())) {
                if (currentMenu == null || !currentMenu.onBackPressed()) {
                    hideMenu();
                }
            }
            return true;
        }
        return false;
    }

    public void setMenu(MenuView menuView) {
        if (currentMenu != menuView) {
            // Cancelling also fires the hide animator's end listener, which sets the old container
            // to GONE; this works only because currentMenu still points at the old menu here.
            hideAnimator.cancel();
            if (currentMenu != null) {
                // 隐藏菜单
                if (isMenuShown(currentMenu)) {
                    currentMenu.hide();
                }
                // 移除之前的视图
                if (currentMenu.isOverlay()) {
                    overlayMenuView.removeAllViews();
                    // The old container is cleared, collapsed to zero height and zero margin, and
                    // hidden, so a later menu starts from a clean state.
                    overlayMenuParams.height = 0;
                    overlayMenuParams.bottomMargin = 0;
                    overlayMenuView.setLayoutParams(overlayMenuParams);
                    overlayMenuView.setVisibility(View.GONE);
                } else {
                    normalMenuView.removeAllViews();
                    normalMenuParams.height = 0;
                    normalMenuParams.bottomMargin = 0;
                    normalMenuView.setLayoutParams(normalMenuParams);
                    normalMenuView.setVisibility(View.GONE);
                }
            }
            currentMenu = menuView;
            if (currentMenu.isOverlay()) {
                // 重新设置视图参数
                overlayMenuView.addView(menuView.getMenuView());
                // The height must be set before showMenu, because the animation starts the margin
                // at minus this height.
                overlayMenuParams.height = currentMenu.getMenuHeight();
                overlayMenuView.setLayoutParams(overlayMenuParams);
            } else {
                // 重新设置视图参数
                normalMenuView.addView(menuView.getMenuView());
                normalMenuParams.height = currentMenu.getMenuHeight();
                normalMenuView.setLayoutParams(normalMenuParams);
            }
            // 展示菜单
            showMenu();
        } else if (!isMenuShown(menuView)) {
            // 展示菜单
            showMenu();
        }
        // Runs on every call, including when the same menu is already shown, so the menu can
        // refresh its content.
        currentMenu.show();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The value is applied to the container of the current menu, whether showing or hiding.
        if (currentMenu.isOverlay()) {
            overlayMenuParams.bottomMargin = (Integer) animation.getAnimatedValue();
            overlayMenuView.setLayoutParams(overlayMenuParams);
        } else {
            normalMenuParams.bottomMargin = (Integer) animation.getAnimatedValue();
            normalMenuView.setLayoutParams(normalMenuParams);
        }
    }

}
