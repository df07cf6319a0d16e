/*
 * Maps colour resource ids to Java constants. Each field is an R id, so callers still resolve the
 * colour through Resources before drawing with it. Several names point to one resource, and
 * changing that resource affects every alias.
 */
package app.res;

import photo.selfie.beauty.candy.camera.R;

/**
 * Colour resources, read by name.
 */
public final class ColorRes {
	/**
	 * SELECT_BORDER and selectBorder hold the same id.
	 */
	public static final int SELECT_BORDER = R.color.select_border;
	/**
	 * accent and accentColor are separate resources.
	 */
	public static final int accent = R.color.accent;
	public static final int accentColor = R.color.accent_color;
	public static final int addItemBackground = R.color.add_item_background;
	public static final int add_photo_background = R.color.add_photo_background;
	public static final int adjust_item_unselected = R.color.adjust_item_unselected;
	public static final int appwall_color_blue = R.color.appwall_color_blue;
	public static final int bubble_bg_first = R.color.bubble_bg_first;
	public static final int bubble_bg_fourth = R.color.bubble_bg_fourth;
	public static final int bubble_bg_second = R.color.bubble_bg_second;
	public static final int bubble_bg_third = R.color.bubble_bg_third;
	/**
	 * colorAccent and color_accent hold the same id; common_colorAccent names a different
	 * resource.
	 */
	public static final int colorAccent = R.color.color_accent;
	public static final int colorNormal = R.color.color_normal;
	/**
	 * colorSelected and color_selected hold the same id, unlike selected_color and selectColor,
	 * which are two other resources.
	 */
	public static final int colorSelected = R.color.color_selected;
	public static final int color_accent = R.color.color_accent;
	public static final int color_selected = R.color.color_selected;
	public static final int color_unselected = R.color.color_unselected;
	public static final int common_colorAccent = R.color.common_color_accent;
	public static final int content_background_color = R.color.content_background_color;
	public static final int defaultBackground = R.color.default_background;
	public static final int dialogMessageText = R.color.dialog_message_text;
	public static final int filter_name_normal = R.color.filter_name_normal;
	public static final int filter_name_selected = R.color.filter_name_selected;
	public static final int font_icon_tint = R.color.font_icon_tint;
	public static final int glBackground = R.color.gl_background;
	public static final int indicatorColor = R.color.indicator_color;
	public static final int lib_light_black = R.color.lib_light_black;
	public static final int navigation = R.color.navigation;
	public static final int normal = R.color.normal;
	public static final int selectBorder = R.color.select_border;
	public static final int selectColor = R.color.select_color;
	public static final int selected_color = R.color.selected_color;
	public static final int textNormal = R.color.text_normal;
	public static final int textSelected = R.color.text_selected;
	public static final int text_normal_color = R.color.text_normal_color;
	public static final int theme_color = R.color.theme_color;
	public static final int this_blue = R.color.this_blue;
	public static final int tile_background = R.color.tile_background;
	public static final int unselected_color = R.color.unselected_color;

	/**
	 * With a private constructor and no instances, only the static fields are ever used.
	 */
	private ColorRes() {}
}
