/*
 * Hosts one MenuView at a time in a bottom frame and slides it in or out by animating the frame's
 * bottom margin between minus the menu height and zero. switchMenu puts a menu's view in the
 * frame, sizes the frame to that menu's height and starts the show animation, while hideMenu runs
 * the reverse. Both animators report to onAnimationUpdate, which writes each value into the cached
 * layoutParams, so switchMenu must run before any animation. The frame turns visible when showing
 * starts and gone when hiding ends, and the action bar follows the menu's isHideActionBar flag.
 */
package com.prisario.photoeditor.ui.stitch;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.prisario.photoeditor.activity.StitchActivity;
import com.lb.library.SimpleAnimatorListener;

import app.res.ResourceIds2;

import menu.MenuView;

public class MenuContainer implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Both animators are created without values; showMenu and hideMenu set start and end from the
     * current menu's height before each start.
     */
    protected ValueAnimator showAnimator;
    protected ValueAnimator hideAnimator;
    private final StitchActivity activity;
    private final FrameLayout container;
    private MenuView menu;

    /**
     * Taken from the frame on the first switchMenu and reused for height and bottomMargin;
     * onAnimationUpdate needs it to be non-null.
     */
    private FrameLayout.LayoutParams layoutParams;

    public MenuContainer(StitchActivity stitchActivity) {
        this.activity = stitchActivity;
        container = stitchActivity.findViewById(ResourceIds2.menu_container);
        // Consume touches so they do not reach the views below the menu
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        showAnimator = ObjectAnimator.ofInt();
        showAnimator.addUpdateListener(this);
        showAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                container.setVisibility(View.VISIBLE);
            }
        });
        hideAnimator = ObjectAnimator.ofInt();
        hideAnimator.addUpdateListener(this);
        hideAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                container.setVisibility(View.GONE);
            }
        });
    }

    private void showMenu() {
        if (menu == null) {
            return;
        }
        // For a menu 400 px tall, the margin goes from -400 to 0, so the frame rises from just
        // below the bottom edge into place.
        showAnimator.setIntValues(-menu.getMenuHeight(), 0);
        showAnimator.start();
        if (menu.isHideActionBar()) {
            activity.hideActionBar();
        } else {
            activity.showActionBar();
        }
    }

    public void hideMenu() {
        if (menu == null) {
            return;
        }
        menu.hide();
        hideAnimator.setIntValues(0, -menu.getMenuHeight());
        hideAnimator.start();
        // The action bar is shown again only when this menu had hidden it.
        if (menu.isHideActionBar()) {
            activity.showActionBar();
        }
    }

    public boolean isMenuShowing(MenuView view) {
        if (view == null) {
            return false;
        }
        return container.isShown() && menu == view;
    }

    public boolean onBackPressed() {
        if (container.getVisibility() == View.VISIBLE) {
            // While hiding is under way, back presses are consumed without hiding again; the
            // menu's own onBackPressed gets the first chance to consume them.
            if (!hideAnimator.isStarted() && !hideAnimator.isRunning()) {
                if (menu != null && menu.onBackPressed()) {
                    return true;
                }
                hideMenu();
            }
            return true;
        }
        return false;
    }

    public void switchMenu(MenuView view) {
        if (menu != view) {
            // Menus are compared by identity, and the old menu gets hide only if it is on screen
            // now.
            if (menu != null && isMenuShowing(menu)) {
                menu.hide();
            }
            menu = view;
            container.removeAllViews();
            container.addView(view.getMenuView());
            if (layoutParams == null) {
                this.layoutParams = (FrameLayout.LayoutParams) container.getLayoutParams();
            }
            // The height is set before showMenu so the slide distance matches the new menu.
            this.layoutParams.height = menu.getMenuHeight();
            container.setLayoutParams(layoutParams);
            showMenu();
        } else if (!isMenuShowing(view)) {
            showMenu();
        }
        // Called on every path, so a menu that is already showing still refreshes its content.
        menu.show();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        layoutParams.bottomMargin = (int) valueAnimator.getAnimatedValue();
        container.setLayoutParams(layoutParams);
    }
}
