/*
 * Hosts one menu at a time in either a bottom container or an overlay container, chosen by the
 * menu's isOverlay, and slides it in and out by animating that container's bottom margin.
 * switchMenu places the menu view in the right container and starts the show animation, while
 * hideMenu and handleBackPressed run the hide animation. Both animators share one update listener
 * that writes to the current menu's container, and their start and end listeners switch that
 * container's visibility. The action bar is hidden or shown to match the menu's isHideActionBar
 * flag.
 */
package com.prisario.photoeditor.ui.freestyle;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.lb.library.SimpleAnimatorListener;

import app.res.ResourceIds2;

import menu.MenuView;

public class MenuContainer implements ValueAnimator.AnimatorUpdateListener {

    private final FreestyleActivity activity;
    private final FrameLayout bottomContainer;
    /**
     * These params objects are changed in place, and each change to height or bottomMargin takes
     * effect only when the object is passed back to setLayoutParams.
     */
    private final FrameLayout.LayoutParams bottomParams;
    private final FrameLayout overlayContainer;

    private final FrameLayout.LayoutParams overlayParams;
    /**
     * Null until the first switchMenu; every animation callback reads it at the moment the
     * callback fires.
     */
    private MenuView menu;
    protected ValueAnimator showAnimator;
    protected ValueAnimator hideAnimator;

    public MenuContainer(FreestyleActivity activity) {
        this.activity = activity;

        bottomContainer = activity.findViewById(ResourceIds2.bottomMenuContainer);
        bottomParams = (FrameLayout.LayoutParams) bottomContainer.getLayoutParams();
        // Consume touches so they don't reach the views below the menu
        bottomContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        overlayContainer = activity.findViewById(ResourceIds2.overlayMenuContainer);
        overlayParams = (FrameLayout.LayoutParams) overlayContainer.getLayoutParams();

        overlayContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Values are set before each start, from minus the menu height to 0 on show and the
        // reverse on hide; the start callback makes the container visible before the first frame
        // moves it.
        showAnimator = ObjectAnimator.ofInt();
        showAnimator.addUpdateListener(this);
        showAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                FrameLayout viewGroup = menu.isOverlay() ? overlayContainer : bottomContainer;
                viewGroup.setVisibility(View.VISIBLE);
            }
        });
        hideAnimator = ObjectAnimator.ofInt();
        hideAnimator.addUpdateListener(this);
        hideAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // ValueAnimator also calls onAnimationEnd after a cancel, so switchMenu's cancel
                // hides the container of whichever menu is current at that moment.
                FrameLayout viewGroup = menu.isOverlay() ? overlayContainer : bottomContainer;
                viewGroup.setVisibility(View.GONE);
            }
        });
    }

    private void showMenu() {
        if (menu == null) {
            return;
        }
        // Example: a menu of height 300 animates the bottom margin from -300 to 0.
        showAnimator.setIntValues(-menu.getMenuHeight(), 0);
        showAnimator.start();
        if (menu.isHideActionBar()) {
            activity.hideActionBar(menu.isOverlay());
        } else {
            activity.showActionBar();
        }
    }

    public void hideMenu() {
        if (menu == null) {
            return;
        }
        // The menu is told it is hiding right away, while its container stays visible until the
        // animation ends.
        menu.hide();
        hideAnimator.setIntValues(0, -menu.getMenuHeight());
        hideAnimator.start();
        // The action bar is restored only when this menu is one that hid it in showMenu.
        if (menu.isHideActionBar()) {
            activity.showActionBar();
        }
    }

    public boolean isMenuShowing(MenuView menu) {
        if (menu == null) {
            return false;
        }
        if (menu.isOverlay()) {
            // isShown also requires every ancestor to be visible, and the identity check stops a
            // different menu in the same container from counting.
            return overlayContainer.isShown() && this.menu == menu;
        } else {
            return bottomContainer.isShown() && this.menu == menu;
        }
    }


    public boolean handleBackPressed() {
        // With both containers gone there is nothing to close, so the press is left to the caller.
        if (bottomContainer.getVisibility() != View.VISIBLE &&
                overlayContainer.getVisibility() != View.VISIBLE) {
            return false;
        }
        // While a hide is under way, further presses are consumed without restarting it.
        if (hideAnimator.isStarted() || hideAnimator.isRunning()) {
            return true;
        }
        // The menu gets the first chance to handle back, and only if it declines is the whole menu
        // hidden.
        if (menu != null && menu.onBackPressed()) {
            return true;
        }
        hideMenu();
        return true;
    }

    public void switchMenu(MenuView newMenu) {
        if (this.menu != newMenu) {
            // Cancelled while this.menu still holds the old menu, so the end callback hides the
            // old container and not the new one.
            hideAnimator.cancel();
            if (menu != null) {
                if (isMenuShowing(menu)) {
                    menu.hide();
                }
                // The old container is emptied and its height and margin reset to 0, because the
                // new menu may go into the other container.
                View container;
                if (menu.isOverlay()) {
                    container = overlayContainer;
                    overlayContainer.removeAllViews();
                    overlayParams.height = 0;
                    overlayParams.bottomMargin = 0;
                    overlayContainer.setLayoutParams(overlayParams);
                } else {
                    container = bottomContainer;
                    bottomContainer.removeAllViews();
                    bottomParams.height = 0;
                    bottomParams.bottomMargin = 0;
                    bottomContainer.setLayoutParams(bottomParams);
                }
                container.setVisibility(View.GONE);
            }
            this.menu = newMenu;
            if (newMenu.isOverlay()) {
                overlayContainer.addView(newMenu.getMenuView());
                // menu already refers to newMenu here, so the height comes from the new menu.
                overlayParams.height = menu.getMenuHeight();
                overlayContainer.setLayoutParams(overlayParams);
            } else {
                bottomContainer.addView(newMenu.getMenuView());
                bottomParams.height = menu.getMenuHeight();
                bottomContainer.setLayoutParams(bottomParams);
            }
            showMenu();
        } else if (!isMenuShowing(menu)) {
            showMenu();
        }
        // Runs on every call, including when the same menu is already showing.
        menu.show();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        View container;
        FrameLayout.LayoutParams params;
        // The animated value goes to whichever container the current menu uses, so one listener
        // serves both animators.
        if (menu.isOverlay()) {
            container = overlayContainer;
            params = overlayParams;
            overlayParams.bottomMargin = (Integer) animator.getAnimatedValue();
        } else {
            container = bottomContainer;
            params = bottomParams;
            bottomParams.bottomMargin = (Integer) animator.getAnimatedValue();
        }
        container.setLayoutParams(params);
    }
}
