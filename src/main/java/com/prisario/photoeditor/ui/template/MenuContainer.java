/*
 * Slides one menu view at a time in and out of a bottom FrameLayout by animating the container's
 * bottom margin between minus the menu height and zero. setMenu swaps the container's single
 * child, sizes the container to the menu height, captures its layout params and then calls
 * showMenu, while hideMenu runs the reverse animation. Both animators report to onAnimationUpdate,
 * which writes into those shared params. Their listeners make the container visible when a show
 * starts and gone when a hide ends.
 */
package com.prisario.photoeditor.ui.template;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.prisario.photoeditor.activity.TemplateActivity;
import com.lb.library.SimpleAnimatorListener;

import app.res.ResourceIds2;

import menu.MenuView;

public class MenuContainer implements ValueAnimator.AnimatorUpdateListener {
	protected ValueAnimator showAnimator;
	protected ValueAnimator hideAnimator;
	private final TemplateActivity activity;
	private final FrameLayout container;
	private MenuView currentMenu;
	private FrameLayout.LayoutParams layoutParams;

	public MenuContainer(TemplateActivity activity) {
		super();
		this.activity = activity;
		container = (FrameLayout) activity.findViewById(ResourceIds2.menuContainer);
		// Returning true consumes every touch on the container, so touches do not fall through to
		// views beneath the menu.
		container.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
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
		if (currentMenu == null) {
			return;
		}
		// Cancelling a running hide also fires its end callback, which sets the container gone
		// before the show's start callback makes it visible again.
		hideAnimator.cancel();
		// With a menu height of 600, the margin runs from -600 to 0.
		showAnimator.setIntValues(-currentMenu.getMenuHeight(), 0);
		showAnimator.start();
		if (currentMenu.isHideActionBar()) {
			activity.hideActionBar();
		} else {
			activity.showActionBar();
		}
	}

	public void hideMenu() {
		if (currentMenu == null) {
			return;
		}
		currentMenu.hide();
		hideAnimator.setIntValues(0, -currentMenu.getMenuHeight());
		hideAnimator.start();
		if (currentMenu.isHideActionBar()) {
			activity.showActionBar();
		}
	}

	public boolean isShowing(MenuView menuView) {
		if (menuView == null) {
			return false;
		}
		// A menu whose hide animation has started already counts as not showing.
		return container.isShown() && currentMenu == menuView && !hideAnimator.isStarted();
	}

	/**
	 * Returns true while the container is visible, even if a hide is running, so back presses are
	 * consumed until it is gone. The menu itself gets the first chance through onBackPressed.
	 */
	public boolean handleBackPress() {
		if (container.getVisibility() == View.VISIBLE) {
			if (!hideAnimator.isStarted() && !hideAnimator.isRunning()) {
				if (currentMenu != null && currentMenu.onBackPressed()) {
					return true;
				}
				hideMenu();
			}
			return true;
		}
		return false;
	}

	public void setMenu(MenuView menu) {
		if (currentMenu != menu) {
			// The outgoing menu's hide callback runs only if it was actually on screen.
			if (currentMenu != null && isShowing(currentMenu)) {
				currentMenu.hide();
			}
			currentMenu = menu;
			container.removeAllViews();
			container.addView(currentMenu.getMenuView());
			// The params are captured once and then reused for every later height and margin
			// change.
			if (layoutParams == null) {
				layoutParams = (FrameLayout.LayoutParams) container.getLayoutParams();
			}
			layoutParams.height = currentMenu.getMenuHeight();
			container.setLayoutParams(layoutParams);
			showMenu();
		} else if (!isShowing(currentMenu)) {
			showMenu();
		}
		currentMenu.show();
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		layoutParams.bottomMargin = (int) animation.getAnimatedValue();
		container.setLayoutParams(layoutParams);
	}
}
