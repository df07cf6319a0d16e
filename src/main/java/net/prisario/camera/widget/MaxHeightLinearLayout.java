/*
 * Caps its measured height at 72% of the screen height. This applies only on Xiaomi devices
 * running Android P or later, and only when the global setting force_fsg_nav_bar is nonzero.
 * Otherwise it measures like a plain LinearLayout.
 */
package net.prisario.camera.widget;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.lb.library.ScreenUtil;

public class MaxHeightLinearLayout extends LinearLayout {

	public MaxHeightLinearLayout(Context context) {
		super(context);
	}

	public MaxHeightLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MaxHeightLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			if (Settings.Global.getInt(getContext().getContentResolver(), "force_fsg_nav_bar", 0) != 0) {
				// With a screen height of 2000 px the cap is 1440. An incoming size of 1600
				// becomes 1440, while 1200 stays unchanged.
				float maxHeight = (float) ScreenUtil.getScreenHeight(getContext()) * 0.72f;
				int heightMode = MeasureSpec.getMode(heightMeasureSpec);
				int heightSize = MeasureSpec.getSize(heightMeasureSpec);
				int height = 0;
				// All three measure modes apply the same cap. The original mode is kept, so
				// EXACTLY stays exact at the capped size.
				if (heightMode == MeasureSpec.EXACTLY) {
					if (heightSize > maxHeight) {
						height = (int) maxHeight;
					} else {
						height = heightSize;
					}
				}
				if (heightMode == MeasureSpec.UNSPECIFIED) {
					if (heightSize > maxHeight) {
						height = (int) maxHeight;
					} else {
						height = heightSize;
					}
				}
				if (heightMode == MeasureSpec.AT_MOST) {
					if (heightSize > maxHeight) {
						height = (int) maxHeight;
					} else {
						height = heightSize;
					}
				}
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, heightMode);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
