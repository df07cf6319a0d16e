/*
 * Copies each animation frame's integer value into DrawView's focusRadius and asks the view to
 * redraw.
 */
package net.prisario.camera.widget;

import android.animation.ValueAnimator;

/**
 * Feeds the shrinking focus ring radius to DrawView on each animation frame.
 */
class FocusUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	private final DrawView mView;

	FocusUpdateListener(DrawView view) {
		mView = view;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		// The cast needs an animator that produces Integer values, such as one made with ofInt.
		mView.focusRadius = (Integer) animation.getAnimatedValue();
		mView.invalidate();
	}
}
