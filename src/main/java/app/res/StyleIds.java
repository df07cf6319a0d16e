/*
 * Names three style resource ids as Java constants; the fields hold ids, not styles, and the
 * private constructor keeps the class from being instantiated.
 */
package app.res;

import photo.selfie.beauty.candy.camera.R;

/**
 * Style resources, read by name.
 */
public final class StyleIds {
	public static final int dialogAnimation = R.style.dialog_animation;
	public static final int dialog_anim_scale_style = R.style.dialog_anim_scale_style;
	public static final int popupAnimation = R.style.popup_animation;

	private StyleIds() {}
}
