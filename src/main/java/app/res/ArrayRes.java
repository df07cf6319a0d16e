/*
 * Gives array resource ids Java constant names. The fields hold ids to resolve through Resources,
 * not the arrays themselves. COLORS and colors name the same resource.
 */
package app.res;

import photo.selfie.beauty.candy.camera.R;

/**
 * Array resources, read by name.
 */
public final class ArrayRes {
	public static final int COLORS = R.array.colors;
	public static final int bgColors = R.array.bg_colors;
	public static final int borderColors = R.array.border_colors;
	public static final int colorPalette = R.array.color_palette;
	public static final int colors = R.array.colors;
	public static final int draw_colors = R.array.draw_colors;
	public static final int photoeditor_color_picker_colors = R.array.photoeditor_color_picker_colors;
	public static final int shadowColors = R.array.shadow_colors;

	private ArrayRes() {}
}
