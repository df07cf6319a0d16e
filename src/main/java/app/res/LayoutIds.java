/*
 * Gives int names to Android layout resource IDs in two groups. The first group is literal
 * constants whose decimal value equals the hexadecimal suffix of the field name. The second group
 * copies values from the generated R.layout class. Every field is a public static final int, and
 * the class has no state and a private constructor, so callers only read its fields. Names in the
 * second group mix upper-case, camelCase and snake_case styles, and a field's name does not always
 * mirror the resource it points to. Two names can resolve to the same layout, as the item_adjust
 * pair shows.
 */
package app.res;

import photo.selfie.beauty.candy.camera.R;

/**
 * Android resource ID constants, named after their raw values.
 */
public final class LayoutIds {
	  /**
	   * Each literal uses the Android 0xPPTTEEEE form with package byte 0x7f and type byte 0x0c,
	   * so the base 0x7f0c0000 is 2131492864. Entry 0x1f is 31, giving 2131492864 + 31 =
	   * 2131492895. The suffix and the value must be changed together, because no code here checks
	   * that they agree.
	   */
	  public static final int layout_7f0c001f = 2131492895;
	  /**
	   * The declarations interleave three ascending runs of entries: a low run starting at 0x1f, a
	   * middle run starting at 0xd1, and a high run starting at 0x121. Entry 0xd1 is 209, so the
	   * value is 2131492864 + 209 = 2131493073.
	   */
	  public static final int layout_7f0c00d1 = 2131493073;
	  /**
	   * The high run begins here. Entry 0x121 is 289, giving 2131492864 + 289 = 2131493153.
	   * Because the fields are not sorted, a value must be found by its name and not by its
	   * position.
	   */
	  public static final int layout_7f0c0121 = 2131493153;
	  public static final int layout_7f0c0022 = 2131492898;
	  public static final int layout_7f0c00d2 = 2131493074;
	  public static final int layout_7f0c0122 = 2131493154;
	  public static final int layout_7f0c0023 = 2131492899;
	  public static final int layout_7f0c00d3 = 2131493075;
	  /**
	   * The high run skips entry 0x123. Entry 0x124 is 292, giving 2131493156, and no literal in
	   * this class holds 2131493155.
	   */
	  public static final int layout_7f0c0124 = 2131493156;
	  public static final int layout_7f0c0024 = 2131492900;
	  public static final int layout_7f0c00d4 = 2131493076;
	  public static final int layout_7f0c0125 = 2131493157;
	  public static final int layout_7f0c0028 = 2131492904;
	  public static final int layout_7f0c00d5 = 2131493077;
	  public static final int layout_7f0c0126 = 2131493158;
	  public static final int layout_7f0c002a = 2131492906;
	  public static final int layout_7f0c00d6 = 2131493078;
	  public static final int layout_7f0c0127 = 2131493159;
	  /**
	   * The low run jumps from 0x2a to 0x34. Entry 0x34 is 52, giving 2131492864 + 52 =
	   * 2131492916, so indices 0x2b through 0x33 are not declared.
	   */
	  public static final int layout_7f0c0034 = 2131492916;
	  public static final int layout_7f0c00d7 = 2131493079;
	  public static final int layout_7f0c0129 = 2131493161;
	  public static final int layout_7f0c0036 = 2131492918;
	  public static final int layout_7f0c00d8 = 2131493080;
	  public static final int layout_7f0c012c = 2131493164;
	  public static final int layout_7f0c0038 = 2131492920;
	  public static final int layout_7f0c00d9 = 2131493081;
	  public static final int layout_7f0c012d = 2131493165;
	  public static final int layout_7f0c0039 = 2131492921;
	  public static final int layout_7f0c00db = 2131493083;
	  public static final int layout_7f0c012e = 2131493166;
	  public static final int layout_7f0c0045 = 2131492933;
	  public static final int layout_7f0c00dc = 2131493084;
	  public static final int layout_7f0c0131 = 2131493169;
	  public static final int layout_7f0c0046 = 2131492934;
	  public static final int layout_7f0c00dd = 2131493085;
	  public static final int layout_7f0c0133 = 2131493171;
	  public static final int layout_7f0c0048 = 2131492936;
	  public static final int layout_7f0c00de = 2131493086;
	  public static final int layout_7f0c0134 = 2131493172;
	  public static final int layout_7f0c004a = 2131492938;
	  public static final int layout_7f0c00e0 = 2131493088;
	  public static final int layout_7f0c0135 = 2131493173;
	  public static final int layout_7f0c004b = 2131492939;
	  public static final int layout_7f0c00e1 = 2131493089;
	  public static final int layout_7f0c0136 = 2131493174;
	  /**
	   * The low run has one of its widest jumps here, from 0x4b on the triple above to 0x7c. Entry
	   * 0x7c is 124, giving 2131492988.
	   */
	  public static final int layout_7f0c007c = 2131492988;
	  public static final int layout_7f0c00e2 = 2131493090;
	  public static final int layout_7f0c0137 = 2131493175;
	  public static final int layout_7f0c0084 = 2131492996;
	  public static final int layout_7f0c00e3 = 2131493091;
	  public static final int layout_7f0c0138 = 2131493176;
	  public static final int layout_7f0c0089 = 2131493001;
	  public static final int layout_7f0c00e5 = 2131493093;
	  public static final int layout_7f0c0139 = 2131493177;
	  /**
	   * Entry 0x9b is 155, so the value is 2131492864 + 155 = 2131493019. From here the low run is
	   * close to contiguous up to 0xb4, skipping only 0xa5.
	   */
	  public static final int layout_7f0c009b = 2131493019;
	  public static final int layout_7f0c00e6 = 2131493094;
	  public static final int layout_7f0c013a = 2131493178;
	  public static final int layout_7f0c009c = 2131493020;
	  public static final int layout_7f0c00e7 = 2131493095;
	  public static final int layout_7f0c013b = 2131493179;
	  public static final int layout_7f0c009d = 2131493021;
	  public static final int layout_7f0c00e8 = 2131493096;
	  public static final int layout_7f0c013c = 2131493180;
	  public static final int layout_7f0c009e = 2131493022;
	  /**
	   * The middle run skips from 0xe8 to 0xf1. Entry 0xf1 is 241, giving 2131493105, and 0xe9
	   * through 0xf0 have no literal here.
	   */
	  public static final int layout_7f0c00f1 = 2131493105;
	  public static final int layout_7f0c013d = 2131493181;
	  public static final int layout_7f0c009f = 2131493023;
	  public static final int layout_7f0c00f2 = 2131493106;
	  public static final int layout_7f0c013e = 2131493182;
	  public static final int layout_7f0c00a0 = 2131493024;
	  public static final int layout_7f0c00f6 = 2131493110;
	  public static final int layout_7f0c013f = 2131493183;
	  public static final int layout_7f0c00a1 = 2131493025;
	  public static final int layout_7f0c00f7 = 2131493111;
	  public static final int layout_7f0c0142 = 2131493186;
	  public static final int layout_7f0c00a2 = 2131493026;
	  public static final int layout_7f0c00f8 = 2131493112;
	  public static final int layout_7f0c0145 = 2131493189;
	  public static final int layout_7f0c00a3 = 2131493027;
	  public static final int layout_7f0c00f9 = 2131493113;
	  public static final int layout_7f0c0146 = 2131493190;
	  public static final int layout_7f0c00a4 = 2131493028;
	  public static final int layout_7f0c00fa = 2131493114;
	  public static final int layout_7f0c014d = 2131493197;
	  public static final int layout_7f0c00a6 = 2131493030;
	  public static final int layout_7f0c00fb = 2131493115;
	  public static final int layout_7f0c014e = 2131493198;
	  public static final int layout_7f0c00a7 = 2131493031;
	  public static final int layout_7f0c00fd = 2131493117;
	  public static final int layout_7f0c014f = 2131493199;
	  public static final int layout_7f0c00a8 = 2131493032;
	  public static final int layout_7f0c00fe = 2131493118;
	  public static final int layout_7f0c0151 = 2131493201;
	  public static final int layout_7f0c00a9 = 2131493033;
	  public static final int layout_7f0c00ff = 2131493119;
	  /**
	   * The high run jumps from 0x151 to 0x158. Entry 0x158 is 344, giving 2131492864 + 344 =
	   * 2131493208.
	   */
	  public static final int layout_7f0c0158 = 2131493208;
	  public static final int layout_7f0c00aa = 2131493034;
	  public static final int layout_7f0c0100 = 2131493120;
	  public static final int layout_7f0c0165 = 2131493221;
	  public static final int layout_7f0c00ab = 2131493035;
	  public static final int layout_7f0c0101 = 2131493121;
	  public static final int layout_7f0c0166 = 2131493222;
	  public static final int layout_7f0c00ac = 2131493036;
	  public static final int layout_7f0c0102 = 2131493122;
	  public static final int layout_7f0c0167 = 2131493223;
	  public static final int layout_7f0c00ad = 2131493037;
	  public static final int layout_7f0c0103 = 2131493123;
	  public static final int layout_7f0c0168 = 2131493224;
	  public static final int layout_7f0c00ae = 2131493038;
	  public static final int layout_7f0c0104 = 2131493124;
	  public static final int layout_7f0c0169 = 2131493225;
	  public static final int layout_7f0c00af = 2131493039;
	  public static final int layout_7f0c0105 = 2131493125;
	  public static final int layout_7f0c016a = 2131493226;
	  public static final int layout_7f0c00b0 = 2131493040;
	  public static final int layout_7f0c0106 = 2131493126;
	  public static final int layout_7f0c016b = 2131493227;
	  public static final int layout_7f0c00b1 = 2131493041;
	  public static final int layout_7f0c0107 = 2131493127;
	  public static final int layout_7f0c016c = 2131493228;
	  public static final int layout_7f0c00b2 = 2131493042;
	  public static final int layout_7f0c0108 = 2131493128;
	  public static final int layout_7f0c016d = 2131493229;
	  public static final int layout_7f0c00b3 = 2131493043;
	  public static final int layout_7f0c010a = 2131493130;
	  public static final int layout_7f0c016e = 2131493230;
	  public static final int layout_7f0c00b4 = 2131493044;
	  public static final int layout_7f0c010f = 2131493135;
	  public static final int layout_7f0c016f = 2131493231;
	  /**
	   * The low run resumes at 0xbe after 0xb4. Entry 0xbe is 190, giving 2131493054.
	   */
	  public static final int layout_7f0c00be = 2131493054;
	  public static final int layout_7f0c0110 = 2131493136;
	  /**
	   * Entry 0x17b is 379, so the value is 2131492864 + 379 = 2131493243. The high run then
	   * passes over 0x17c and 0x17d.
	   */
	  public static final int layout_7f0c017b = 2131493243;
	  public static final int layout_7f0c00c6 = 2131493062;
	  public static final int layout_7f0c0116 = 2131493142;
	  public static final int layout_7f0c017e = 2131493246;
	  public static final int layout_7f0c00c7 = 2131493063;
	  public static final int layout_7f0c0117 = 2131493143;
	  /**
	   * The high run jumps from 0x17e to 0x1c8. Entry 0x1c8 is 456, giving 2131492864 + 456 =
	   * 2131493320.
	   */
	  public static final int layout_7f0c01c8 = 2131493320;
	  public static final int layout_7f0c00c8 = 2131493064;
	  public static final int layout_7f0c0118 = 2131493144;
	  public static final int layout_7f0c01cb = 2131493323;
	  public static final int layout_7f0c00c9 = 2131493065;
	  public static final int layout_7f0c0119 = 2131493145;
	  /**
	   * Entry 0x1de is 478, giving 2131493342. The high run ends two lines below at 0x1e0, which
	   * is 480 and gives 2131493344, the largest literal in this class.
	   */
	  public static final int layout_7f0c01de = 2131493342;
	  public static final int layout_7f0c00ca = 2131493066;
	  public static final int layout_7f0c011a = 2131493146;
	  public static final int layout_7f0c01df = 2131493343;
	  public static final int layout_7f0c00cd = 2131493069;
	  public static final int layout_7f0c011b = 2131493147;
	  public static final int layout_7f0c01e0 = 2131493344;
	  /**
	   * After the high run ends, the fields come in pairs from the low and middle runs. Entry 0xcf
	   * is 207, giving 2131493071, and 0xce is not declared.
	   */
	  public static final int layout_7f0c00cf = 2131493071;
	  public static final int layout_7f0c011c = 2131493148;
	  public static final int layout_7f0c00d0 = 2131493072;
	  /**
	   * This is the last literal. Entry 0x11d is 285, giving 2131493149, which closes the middle
	   * run that began at 0xd1.
	   */
	  public static final int layout_7f0c011d = 2131493149;

	  /**
	   * These fields take their values from the generated R.layout class, so they follow whatever
	   * IDs the build assigns to the named layouts, and their numbers are not visible in this
	   * file. Each reference must name an existing layout resource, so renaming or deleting a
	   * layout breaks compilation here until the matching line is changed.
	   */
	  public static final int ITEM_BG_MATTE = R.layout.item_bg_matte;
	  public static final int ITEM_COLOR = R.layout.item_color;
	  public static final int ITEM_COLOR_BUTTON = R.layout.item_color_button;
	  public static final int ITEM_COLOR_NULL = R.layout.item_color_null;
	  public static final int ITEM_COLOR_PICKER = R.layout.item_color_picker;
	  public static final int ITEM_COLOR_PICKER_BUTTON = R.layout.item_color_picker_button;
	  public static final int ITEM_DRAW_BITMAP = R.layout.item_draw_bitmap;
	  /**
	   * The camelCase names in this group do not always match their resource names word for word,
	   * but each field still maps to exactly the R.layout field named on its right. That
	   * right-hand name is the one to search for when tracing a field back to its layout.
	   */
	  public static final int activityCollage = R.layout.activity_collage;
	  public static final int activityStitch = R.layout.activity_stitch;
	  public static final int activity_freestyle = R.layout.activity_freestyle;
	  public static final int adjust_item_layout = R.layout.adjust_item_layout;
	  public static final int adjust_pager_layout = R.layout.adjust_pager_layout;
	  public static final int bg_blur_item_layout = R.layout.bg_blur_item_layout;
	  public static final int bg_blur_pager_layout = R.layout.bg_blur_pager_layout;
	  public static final int bg_color_pager_layout = R.layout.bg_color_pager_layout;
	  public static final int borderColorLayout = R.layout.border_color_layout;
	  public static final int borderSizeLayout = R.layout.border_size_layout;
	  public static final int collageAddMenu = R.layout.collage_add_menu;
	  public static final int collageBgLayout = R.layout.collage_bg_layout;
	  public static final int colorItem = R.layout.color_item;
	  public static final int colorNullItem = R.layout.color_null_item;
	  public static final int cropSizeDialog = R.layout.crop_size_dialog;
	  public static final int dialogDownload = R.layout.dialog_download;
	  public static final int dialogExit = R.layout.dialog_exit;
	  public static final int doodleAdjustType = R.layout.doodle_adjust_type;
	  public static final int download_sticker_item = R.layout.download_sticker_item;
	  public static final int filterItem = R.layout.filter_item;
	  public static final int filterPager = R.layout.filter_pager;
	  public static final int filterSetItem = R.layout.filter_set_item;
	  public static final int fitBackgroundLayout = R.layout.fit_background_layout;
	  public static final int fitBgImageLayout = R.layout.fit_bg_image_layout;
	  public static final int fitRatioLayout = R.layout.fit_ratio_layout;
	  public static final int fitShadowColorLayout = R.layout.fit_shadow_color_layout;
	  public static final int fitShadowLayout = R.layout.fit_shadow_layout;
	  public static final int fitShadowSizeLayout = R.layout.fit_shadow_size_layout;
	  public static final int fragmentHdr = R.layout.fragment_hdr;
	  public static final int fragmentMirror = R.layout.fragment_mirror;
	  public static final int fragment_freestyle_filter = R.layout.fragment_freestyle_filter;
	  public static final int freestyleBackgroundMenu = R.layout.freestyle_background_menu;
	  public static final int freestyleBgBlurPager = R.layout.freestyle_bg_blur_pager;
	  public static final int freestyleBgColorPager = R.layout.freestyle_bg_color_pager;
	  public static final int freestyleBgColorView = R.layout.freestyle_bg_color_view;
	  public static final int freestyleBgGradientView = R.layout.freestyle_bg_gradient_view;
	  public static final int freestyleBorderMenu = R.layout.freestyle_border_menu;
	  public static final int freestyleRatioMenu = R.layout.freestyle_ratio_menu;
	  public static final int freestyle_add_menu = R.layout.freestyle_add_menu;
	  public static final int freestyle_adjust_pager = R.layout.freestyle_adjust_pager;
	  /**
	   * Fields with the i_ prefix keep that prefix exactly as the R.layout names do, so the left
	   * and right names stay identical for this group.
	   */
	  public static final int i_adjust_item_view = R.layout.i_adjust_item_view;
	  public static final int i_background_more_blur = R.layout.i_background_more_blur;
	  public static final int i_background_more_blur_item = R.layout.i_background_more_blur_item;
	  public static final int i_background_more_size = R.layout.i_background_more_size;
	  public static final int i_common_adjust_content = R.layout.i_common_adjust_content;
	  /**
	   * This field and item_adjust below both read R.layout.item_adjust, so they always hold the
	   * same value. Code comparing IDs treats the two names as equal, and a layout change affects
	   * users of both.
	   */
	  public static final int itemAdjust = R.layout.item_adjust;
	  public static final int itemBgBlur = R.layout.item_bg_blur;
	  public static final int itemMirror = R.layout.item_mirror;
	  /**
	   * This is the snake_case alias of itemAdjust above. Removing either name does not affect the
	   * other's value, but any code that uses the removed name stops compiling.
	   */
	  public static final int item_adjust = R.layout.item_adjust;
	  public static final int item_filter = R.layout.item_filter;
	  public static final int item_filter_set = R.layout.item_filter_set;
	  public static final int item_font = R.layout.item_font;
	  public static final int item_frame_tab = R.layout.item_frame_tab;
	  public static final int item_stitch_photo = R.layout.item_stitch_photo;
	  public static final int item_template_glitch = R.layout.item_template_glitch;
	  public static final int item_text_config = R.layout.item_text_config;
	  public static final int layoutBorderColorItem = R.layout.layout_border_color_item;
	  public static final int layoutCollageSingleEdit = R.layout.layout_collage_single_edit;
	  public static final int layoutCollageSingleRotate = R.layout.layout_collage_single_rotate;
	  public static final int layoutDrawMenu = R.layout.layout_draw_menu;
	  public static final int layoutFilterMenu = R.layout.layout_filter_menu;
	  public static final int layoutFitBgImage = R.layout.layout_fit_bg_image;
	  public static final int layoutFitBgMatte = R.layout.layout_fit_bg_matte;
	  public static final int layoutFitBorderColor = R.layout.layout_fit_border_color;
	  public static final int layoutOverlay = R.layout.layout_overlay;
	  public static final int layoutPoster = R.layout.layout_poster;
	  public static final int layoutStitchBorderMenu = R.layout.layout_stitch_border_menu;
	  public static final int layoutStitchFilterMenu = R.layout.layout_stitch_filter_menu;
	  public static final int layoutTabItem = R.layout.layout_tab_item;
	  public static final int layout_collage_draw_menu = R.layout.layout_collage_draw_menu;
	  public static final int layout_collage_filter_menu = R.layout.layout_collage_filter_menu;
	  public static final int layout_freestyle_draw_menu = R.layout.layout_freestyle_draw_menu;
	  public static final int layout_freestyle_filter_menu = R.layout.layout_freestyle_filter_menu;
	  public static final int layout_freestyle_frame_menu = R.layout.layout_freestyle_frame_menu;
	  public static final int layout_freestyle_menu = R.layout.layout_freestyle_menu;
	  public static final int layout_glitch_item = R.layout.layout_glitch_item;
	  public static final int layout_glitch_menu = R.layout.layout_glitch_menu;
	  /**
	   * The doubled prefix in layout_layout_item and layout_layout_pager mirrors the resource
	   * names exactly. Each field still points to a single layout.
	   */
	  public static final int layout_layout_item = R.layout.layout_layout_item;
	  public static final int layout_layout_pager = R.layout.layout_layout_pager;
	  public static final int layout_multi_fit_filter_pager = R.layout.layout_multi_fit_filter_pager;
	  public static final int layout_multi_fit_fit_menu = R.layout.layout_multi_fit_fit_menu;
	  public static final int layout_single_edit = R.layout.layout_single_edit;
	  public static final int layout_stitch_add_menu = R.layout.layout_stitch_add_menu;
	  public static final int layout_stitch_adjust = R.layout.layout_stitch_adjust;
	  public static final int layout_template_glitch_menu = R.layout.layout_template_glitch_menu;
	  public static final int layout_template_single_edit_menu = R.layout.layout_template_single_edit_menu;
	  public static final int layout_template_single_rotate_menu = R.layout.layout_template_single_rotate_menu;
	  public static final int layout_text_font_pager = R.layout.layout_text_font_pager;
	  public static final int menu_multi_fit_add = R.layout.menu_multi_fit_add;
	  public static final int multiFitBorder = R.layout.multi_fit_border;
	  public static final int multiFitFilterMenu = R.layout.multi_fit_filter_menu;
	  public static final int multifit_bg_list_layout = R.layout.multifit_bg_list_layout;
	  public static final int pager_stitch_filter = R.layout.pager_stitch_filter;
	  public static final int ratioLayout = R.layout.ratio_layout;
	  public static final int shadowColorItem = R.layout.shadow_color_item;
	  public static final int sticker_menu_layout = R.layout.sticker_menu_layout;
	  public static final int sticker_tab_item_layout = R.layout.sticker_tab_item_layout;
	  public static final int sticker_text_menu_layout = R.layout.sticker_text_menu_layout;
	  public static final int templateAddMenu = R.layout.template_add_menu;
	  public static final int templateAdjustPager = R.layout.template_adjust_pager;
	  public static final int textColorPager = R.layout.text_color_pager;
	  public static final int text_bubble_item = R.layout.text_bubble_item;
	  /**
	   * This is the last R-backed field. Like every field in this group, it has no literal value
	   * to check, so the ID it holds is whatever the build gives text_menu_bubble_page.
	   */
	  public static final int text_menu_bubble_page = R.layout.text_menu_bubble_page;

      /**
       * The private constructor prevents instantiation, so LayoutIds is only a namespace for its
       * static int fields.
       */
      private LayoutIds(){}
}
