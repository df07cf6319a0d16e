/*
 * Image button that opens the app wall on click and plays a scale animation when its window
 * becomes visible. The animation is skipped if it is still running or if less than 500 ms have
 * passed since the last start. The click listener is attached in one constructor only.
 */
package net.prisario.camera.widget;

import android.content.Context;
import android.os.SystemClock;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.prisario.appwall.AppWallManager;

import photo.selfie.beauty.candy.camera.R;

public class GiftWallImageView extends AppCompatImageView implements View.OnClickListener {

	/**
	 * Starts as GONE so that the first VISIBLE report counts as a change and can trigger the
	 * animation.
	 */
	private int mVisiblityState = View.GONE;
	private Animation mAnimation;
	private long mAnimationStartTime;
	
	public GiftWallImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only this constructor sets the click listener.
		mAnimation = AnimationUtils.loadAnimation(context, R.anim.appwall_ainm_scale);
		setOnClickListener(this);
	}

	public GiftWallImageView(Context context) {
		super(context);
		mAnimation = AnimationUtils.loadAnimation(context, R.anim.appwall_ainm_scale);
	}

	public GiftWallImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mAnimation = AnimationUtils.loadAnimation(context, R.anim.appwall_ainm_scale);
	}

	@Override
	public void onClick(View v) {
		AppWallManager.getInstance().openAppWall(getContext());
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Repeated reports of the same visibility are ignored, so only real transitions can
		// animate.
		if (mVisiblityState != visibility) {
			mVisiblityState = visibility;
			if (mVisiblityState == View.VISIBLE) {
				if (!mAnimation.hasStarted() || mAnimation.hasEnded()) {
					long time = SystemClock.elapsedRealtime();
					// elapsedRealtime counts from boot, so the initial zero start time lets the
					// first show pass this check.
					if (time - mAnimationStartTime > 500) {
						mAnimationStartTime = time;
						startAnimation();
					}
				}
			}
		}
	}

	public void startAnimation() {
		startAnimation(mAnimation);
	}

}
