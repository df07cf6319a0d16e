/*
 * Drawer layout that uses key release to stop a running gallery slideshow while the drawer is
 * open. In that case it consumes the event, and otherwise it defers to DrawerLayout.
 */
package net.prisario.camera.widget;

import android.content.Context;
import androidx.drawerlayout.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.KeyEvent;

import net.prisario.camera.GalleryFragment;
import net.prisario.camera.activity.CameraActivity;

public class MyDrawerLayout extends DrawerLayout {

	public MyDrawerLayout(Context context) {
		super(context);
	}

	public MyDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The view's context must be a CameraActivity, or this cast throws.
		CameraActivity activity = (CameraActivity) getContext();
		if (activity.isDrawerOpen()) {
			GalleryFragment f = activity.getGalleryFragment();
			if (f.isSlide) {
				f.stopSlide();
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

}
