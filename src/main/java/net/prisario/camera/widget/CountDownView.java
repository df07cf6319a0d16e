/*
 * Shows a seconds countdown as text and fires a callback when it reaches zero. startCountDown
 * reads the start value from CameraPreference, shows the view and runs the first tick. Each tick
 * schedules the next one a second later through the shared handler. At 2 and 1 seconds, extra
 * beeps repeat faster until the next tick removes them. cancelCountDown clears every pending
 * message and hides the view, either when stopped early or when the count hits zero.
 */
package net.prisario.camera.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import net.prisario.camera.common.utils.CameraPreference;
import net.prisario.camera.common.utils.SoundPlayer;

import photo.selfie.beauty.candy.camera.R;

public class CountDownView extends TextView {

	private CountDownListener countDownListener;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the view, so ticks run
	 * on that thread.
	 */
	private CountDownHandler mainHandler = new CountDownHandler();
	private final int UPDATE_COUNT_DOWN_TEXT = 0x0001;
	private final int COUNT_DOWN_2s = 0x0002;
	private final int COUNT_DOWN_1s = 0x0003;

	private boolean isDelaying;
	private int mRemainingSecs = 0;

	public CountDownView(Context context) {
		super(context);
	}

	public CountDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CountDownView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public void cancelCountDown() {
		mRemainingSecs = 0;
		setVisibility(View.INVISIBLE);
		mainHandler.removeMessages(UPDATE_COUNT_DOWN_TEXT);
		mainHandler.removeMessages(COUNT_DOWN_2s);
		mainHandler.removeMessages(COUNT_DOWN_1s);
		isDelaying = false;
	}

	public void setCountDownListener(CountDownListener countDownListener) {
		this.countDownListener = countDownListener;
	}

	/**
	 * isDelaying stays true until cancelCountDown runs, including the automatic cancel at zero.
	 */
	public void startCountDown() {
		isDelaying = true;
		mRemainingSecs = CameraPreference.getInstance().getCountDownSeconds();
		setVisibility(View.VISIBLE);
		countDownChanged();
	}

	/**
	 * One tick: shows the current number, beeps and schedules the next tick, then decrements.
	 * Starting from 3, it shows "3" with one beep, then "2" with a beep every 260 ms, then "1"
	 * with a beep every 160 ms, then "0", which plays the high beep and finishes.
	 */
	private void countDownChanged() {
		setText(mRemainingSecs + "");
		// Stops the fast beeps of the previous second so that only the current second's rate runs.
		mainHandler.removeMessages(COUNT_DOWN_2s);
		mainHandler.removeMessages(COUNT_DOWN_1s);
		switch (mRemainingSecs) {
		case 0:
			cancelCountDown();
			SoundPlayer.getInstance().play(R.raw.beep_hi);
			// The listener is called without a null check, so it must be set before the count
			// reaches zero.
			countDownListener.onCountDownFinished();
			return;
		default:
			SoundPlayer.getInstance().play(R.raw.beep);
			break;
		case 2:
			SoundPlayer.getInstance().play(R.raw.beep);
			mainHandler.sendEmptyMessageDelayed(COUNT_DOWN_2s, 260);
			break;
		case 1:
			SoundPlayer.getInstance().play(R.raw.beep);
			mainHandler.sendEmptyMessageDelayed(COUNT_DOWN_1s, 160);
			break;
		}
		// The display shows the value before the decrement, so mRemainingSecs always holds the
		// next number to show.
		mainHandler.sendEmptyMessageDelayed(UPDATE_COUNT_DOWN_TEXT, 1000L);
		mRemainingSecs--;
	}

	private class CountDownHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COUNT_DOWN_2s:
			case COUNT_DOWN_1s:
				// Repeat the beep until the next second removes these messages
				SoundPlayer.getInstance().play(R.raw.beep);
				sendEmptyMessageDelayed(msg.what, msg.what == COUNT_DOWN_2s ? 260 : 160);
				return;
			case UPDATE_COUNT_DOWN_TEXT:
				countDownChanged();
				return;
			}
		}
	}

	public interface CountDownListener {

		void onCountDownFinished();
	}

	public boolean isDelaying() {
		return isDelaying;
	}

}
