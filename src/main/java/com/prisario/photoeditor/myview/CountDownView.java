/*
 * A text view that counts down seconds on a Handler, showing each number with an exit animation
 * and a beep. startCountDown reads the starting count from CameraPrefs and calls countDownChanged,
 * which reposts message 1 every second until the count reaches zero. At zero it cancels, plays a
 * higher beep and reports finish. In the last two seconds, messages 2 and 3 add repeating beeps,
 * and each tick first removes the previous ones. Because finishing goes through cancelCountDown,
 * listeners get onCountDownCancel just before onCountDownFinish.
 */
package com.prisario.photoeditor.myview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.prisario.photoeditor.utils.CameraPrefs;
import com.prisario.photoeditor.utils.SoundPlayer;

import photo.selfie.beauty.candy.camera.R;

public class CountDownView extends TextView {
	/**
	 * Created with no Looper argument, so it binds to the Looper of the thread that constructs the
	 * view.
	 */
	private Handler mainHandler = new CountDownHandler();
	private Animation mCountDownAnim;
	private boolean isDelaying;
	private CountDownListener countDownListener;
	/**
	 * Message ids; handleMessage switches on the matching literals 1, 2 and 3.
	 */
	private final int UPDATE_COUNT_DOWN_TEXT = 1;
	private final int COUNT_DOWN_2s = 2;
	private final int COUNT_DOWN_1s = 3;
	/**
	 * Holds the number shown on the next tick; countDownChanged decrements it only after
	 * displaying and scheduling.
	 */
	private int mRemainingSecs = 0;

	public interface CountDownListener {
		void onCountDownCancel();

		void onCountDownFinish();
	}

	private class CountDownHandler extends Handler {
		private CountDownHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					CountDownView.this.countDownChanged();
					return;
				case 2:
					// keeps beeping every 260 ms until removed
					SoundPlayer.getInstance().playSound(R.raw.beep);
					CountDownView.this.mainHandler.sendEmptyMessageDelayed(2, 260);
					return;
				case 3:
					// keeps beeping every 160 ms until removed
					SoundPlayer.getInstance().playSound(R.raw.beep);
					CountDownView.this.mainHandler.sendEmptyMessageDelayed(3, 160);
					return;
				default:
					return;
			}
		}
	}

	public CountDownView(Context context) {
		super(context);
		this.mCountDownAnim = AnimationUtils.loadAnimation(context, R.anim.count_down_exit);
	}

	public CountDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mCountDownAnim = AnimationUtils.loadAnimation(context, R.anim.count_down_exit);
	}

	public CountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.mCountDownAnim = AnimationUtils.loadAnimation(context, R.anim.count_down_exit);
	}

	/**
	 * Trace for a start of 3: shows "3"; one second later shows "2" and starts 260 ms beeps; then
	 * shows "1" with 160 ms beeps. The next tick finds 0 and finishes, about three seconds after
	 * the start.
	 */
	private void countDownChanged() {
		// Stops the extra beeps from the previous second, so only the current second's rate plays.
		this.mainHandler.removeMessages(2);
		this.mainHandler.removeMessages(3);
		if (this.mRemainingSecs == 0) {
			cancelCountDown();
			SoundPlayer.getInstance().playSound(R.raw.beep_hi);
			if (this.countDownListener != null) {
				this.countDownListener.onCountDownFinish();
				return;
			}
			return;
		}
		SoundPlayer.getInstance().playSound(R.raw.beep);
		setText("" + this.mRemainingSecs);
		clearAnimation();
		startAnimation(this.mCountDownAnim);
		if (this.mRemainingSecs == 2) {
			this.mainHandler.sendEmptyMessageDelayed(2, 260);
		} else if (this.mRemainingSecs == 1) {
			this.mainHandler.sendEmptyMessageDelayed(3, 160);
		}
		this.mainHandler.sendEmptyMessageDelayed(1, 1000);
		this.mRemainingSecs--;
	}

	public void cancelCountDown() {
		this.mRemainingSecs = 0;
		// Visibility 4 is INVISIBLE, which keeps the view's layout space.
		setVisibility(4);
		this.mainHandler.removeMessages(1);
		this.mainHandler.removeMessages(2);
		this.mainHandler.removeMessages(3);
		// Cleared before the listener runs, so isDelaying() already reports false inside
		// onCountDownCancel.
		this.isDelaying = false;
		if (this.countDownListener != null) {
			this.countDownListener.onCountDownCancel();
		}
	}

	public void startCountDown() {
		this.isDelaying = true;
		this.mRemainingSecs = CameraPrefs.getInstance().getCountDownTime();
		// Visibility 0 is VISIBLE; the first number appears immediately, without waiting a second.
		setVisibility(0);
		countDownChanged();
	}

	public void setCountDownListener(CountDownListener countDownListener) {
		this.countDownListener = countDownListener;
	}

	public boolean isDelaying() {
		return this.isDelaying;
	}
}
