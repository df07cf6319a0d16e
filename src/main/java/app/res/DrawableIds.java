/*
 * Gives int names to Android resource IDs in two groups. The first group is literal constants
 * whose decimal value equals the hexadecimal suffix of the field name. The second group copies
 * values from the generated R.drawable class. Every field is a public static final int, so each
 * literal is a compile-time constant that callers can use in switch labels or annotation
 * arguments. The class keeps no state and cannot be instantiated, so the only way to use it is to
 * read its fields. The two groups do not refer to each other, and their order of declaration never
 * changes a value.
 */
package app.res;

import photo.selfie.beauty.candy.camera.R;

/**
 * Android resource ID constants, named after their raw values.
 */
public final class DrawableIds {
	  /**
	   * Each literal follows the well-known 0xPPTTEEEE layout of Android resource IDs: package
	   * byte 0x7f, type byte 0x10, and an entry index in the low 16 bits. The base 0x7f100000 is
	   * 2131755008 (see the entry-0x00 field below). Entry 0x44 is 68, so 2131755008 + 68 =
	   * 2131755076. Anyone editing a literal must keep the name's suffix and the value in step,
	   * because no code here compares them.
	   */
	  public static final int drawable_7f100044 = 2131755076;
	  /**
	   * The fields are interleaved from three ascending runs of entries rather than sorted into
	   * one list, so a value must be found by its name and not by its position. Entry 0x7e is 126,
	   * giving 2131755008 + 126 = 2131755134.
	   */
	  public static final int drawable_7f10007e = 2131755134;
	  /**
	   * This third run starts at entry 0xb3, which is 179, so the value is 2131755008 + 179 =
	   * 2131755187. The run goes on to 0xb4 and then 0xb6, so no literal in this class holds
	   * 2131755189 for entry 0xb5.
	   */
	  public static final int drawable_7f1000b3 = 2131755187;
	  public static final int drawable_7f100045 = 2131755077;
	  public static final int drawable_7f10007f = 2131755135;
	  public static final int drawable_7f1000b4 = 2131755188;
	  public static final int drawable_7f100046 = 2131755078;
	  public static final int drawable_7f100080 = 2131755136;
	  public static final int drawable_7f1000b6 = 2131755190;
	  public static final int drawable_7f100047 = 2131755079;
	  public static final int drawable_7f100081 = 2131755137;
	  public static final int drawable_7f1000b7 = 2131755191;
	  public static final int drawable_7f100048 = 2131755080;
	  public static final int drawable_7f100082 = 2131755138;
	  public static final int drawable_7f1000b8 = 2131755192;
	  public static final int drawable_7f100049 = 2131755081;
	  public static final int drawable_7f100083 = 2131755139;
	  public static final int drawable_7f1000b9 = 2131755193;
	  public static final int drawable_7f10004a = 2131755082;
	  public static final int drawable_7f100084 = 2131755140;
	  /**
	   * The suffix jumps from 0xb9 to 0xbd. Entry 0xbd is 189, so the value is 2131755008 + 189 =
	   * 2131755197, and indices 0xba through 0xbc have no literal here.
	   */
	  public static final int drawable_7f1000bd = 2131755197;
	  public static final int drawable_7f10004b = 2131755083;
	  public static final int drawable_7f100085 = 2131755141;
	  public static final int drawable_7f1000be = 2131755198;
	  public static final int drawable_7f10004c = 2131755084;
	  public static final int drawable_7f100086 = 2131755142;
	  public static final int drawable_7f1000bf = 2131755199;
	  public static final int drawable_7f10004d = 2131755085;
	  public static final int drawable_7f100087 = 2131755143;
	  public static final int drawable_7f1000c0 = 2131755200;
	  public static final int drawable_7f10004e = 2131755086;
	  public static final int drawable_7f100088 = 2131755144;
	  public static final int drawable_7f1000c1 = 2131755201;
	  public static final int drawable_7f10004f = 2131755087;
	  public static final int drawable_7f100089 = 2131755145;
	  public static final int drawable_7f1000c2 = 2131755202;
	  /**
	   * The first run skips from 0x4f to 0x52. Entry 0x52 is 82, giving 2131755090, and 0x50, 0x51
	   * and 0x53 have no field in this class.
	   */
	  public static final int drawable_7f100052 = 2131755090;
	  public static final int drawable_7f10008a = 2131755146;
	  public static final int drawable_7f1000c3 = 2131755203;
	  public static final int drawable_7f100054 = 2131755092;
	  public static final int drawable_7f10008b = 2131755147;
	  public static final int drawable_7f1000c4 = 2131755204;
	  public static final int drawable_7f100055 = 2131755093;
	  public static final int drawable_7f10008c = 2131755148;
	  public static final int drawable_7f1000c5 = 2131755205;
	  public static final int drawable_7f100056 = 2131755094;
	  public static final int drawable_7f10008d = 2131755149;
	  public static final int drawable_7f1000c6 = 2131755206;
	  public static final int drawable_7f100057 = 2131755095;
	  public static final int drawable_7f10008e = 2131755150;
	  /**
	   * Entry 0xc9 is 201, so the value is 2131755008 + 201 = 2131755209. Indices 0xc7 and 0xc8
	   * are not declared.
	   */
	  public static final int drawable_7f1000c9 = 2131755209;
	  public static final int drawable_7f100058 = 2131755096;
	  public static final int drawable_7f10008f = 2131755151;
	  public static final int drawable_7f1000ca = 2131755210;
	  public static final int drawable_7f100059 = 2131755097;
	  public static final int drawable_7f100090 = 2131755152;
	  public static final int drawable_7f1000cb = 2131755211;
	  public static final int drawable_7f10005a = 2131755098;
	  public static final int drawable_7f100091 = 2131755153;
	  public static final int drawable_7f1000cc = 2131755212;
	  public static final int drawable_7f10005b = 2131755099;
	  public static final int drawable_7f100092 = 2131755154;
	  /**
	   * The third run ends at entry 0xcc on the line above, so from here the fields come in pairs
	   * from the first two runs only. Entry 0x5c is 92, giving 2131755100.
	   */
	  public static final int drawable_7f10005c = 2131755100;
	  public static final int drawable_7f100093 = 2131755155;
	  public static final int drawable_7f10005e = 2131755102;
	  public static final int drawable_7f100094 = 2131755156;
	  public static final int drawable_7f100060 = 2131755104;
	  public static final int drawable_7f100095 = 2131755157;
	  public static final int drawable_7f100061 = 2131755105;
	  public static final int drawable_7f100096 = 2131755158;
	  public static final int drawable_7f100062 = 2131755106;
	  public static final int drawable_7f100097 = 2131755159;
	  public static final int drawable_7f100063 = 2131755107;
	  public static final int drawable_7f100098 = 2131755160;
	  public static final int drawable_7f100064 = 2131755108;
	  public static final int drawable_7f100099 = 2131755161;
	  public static final int drawable_7f100065 = 2131755109;
	  public static final int drawable_7f10009a = 2131755162;
	  public static final int drawable_7f100066 = 2131755110;
	  public static final int drawable_7f10009b = 2131755163;
	  public static final int drawable_7f100067 = 2131755111;
	  public static final int drawable_7f10009c = 2131755164;
	  public static final int drawable_7f100068 = 2131755112;
	  public static final int drawable_7f10009d = 2131755165;
	  public static final int drawable_7f100069 = 2131755113;
	  public static final int drawable_7f10009e = 2131755166;
	  public static final int drawable_7f10006a = 2131755114;
	  public static final int drawable_7f10009f = 2131755167;
	  public static final int drawable_7f10006b = 2131755115;
	  public static final int drawable_7f1000a0 = 2131755168;
	  public static final int drawable_7f10006c = 2131755116;
	  public static final int drawable_7f1000a2 = 2131755170;
	  public static final int drawable_7f10006d = 2131755117;
	  public static final int drawable_7f1000a3 = 2131755171;
	  public static final int drawable_7f10006e = 2131755118;
	  public static final int drawable_7f1000a4 = 2131755172;
	  public static final int drawable_7f10006f = 2131755119;
	  public static final int drawable_7f1000a5 = 2131755173;
	  public static final int drawable_7f100070 = 2131755120;
	  public static final int drawable_7f1000a6 = 2131755174;
	  public static final int drawable_7f100071 = 2131755121;
	  public static final int drawable_7f1000a7 = 2131755175;
	  public static final int drawable_7f100072 = 2131755122;
	  public static final int drawable_7f1000a8 = 2131755176;
	  public static final int drawable_7f100074 = 2131755124;
	  public static final int drawable_7f1000a9 = 2131755177;
	  public static final int drawable_7f100075 = 2131755125;
	  public static final int drawable_7f1000aa = 2131755178;
	  public static final int drawable_7f100076 = 2131755126;
	  public static final int drawable_7f1000ab = 2131755179;
	  public static final int drawable_7f100077 = 2131755127;
	  public static final int drawable_7f1000ac = 2131755180;
	  public static final int drawable_7f100078 = 2131755128;
	  public static final int drawable_7f1000ad = 2131755181;
	  public static final int drawable_7f100079 = 2131755129;
	  public static final int drawable_7f1000ae = 2131755182;
	  public static final int drawable_7f10007a = 2131755130;
	  public static final int drawable_7f1000af = 2131755183;
	  public static final int drawable_7f10007b = 2131755131;
	  public static final int drawable_7f1000b0 = 2131755184;
	  public static final int drawable_7f10007c = 2131755132;
	  public static final int drawable_7f1000b1 = 2131755185;
	  public static final int drawable_7f10007d = 2131755133;
	  public static final int drawable_7f1000b2 = 2131755186;
	  /**
	   * A separate run in ascending order starts here at entry 0x00, whose value 2131755008 is the
	   * base used in every example above. For instance, 0x19 is 25, giving 2131755033. Within this
	   * run, indices such as 0x03, 0x0a and 0x14 through 0x18 are not declared.
	   */
	  public static final int drawable_7f100000 = 2131755008;
	  public static final int drawable_7f100001 = 2131755009;
	  public static final int drawable_7f100002 = 2131755010;
	  public static final int drawable_7f100004 = 2131755012;
	  public static final int drawable_7f100005 = 2131755013;
	  public static final int drawable_7f100006 = 2131755014;
	  public static final int drawable_7f100007 = 2131755015;
	  public static final int drawable_7f100008 = 2131755016;
	  public static final int drawable_7f100009 = 2131755017;
	  public static final int drawable_7f10000b = 2131755019;
	  public static final int drawable_7f10000c = 2131755020;
	  public static final int drawable_7f10000d = 2131755021;
	  public static final int drawable_7f10000e = 2131755022;
	  public static final int drawable_7f10000f = 2131755023;
	  public static final int drawable_7f100010 = 2131755024;
	  public static final int drawable_7f100011 = 2131755025;
	  public static final int drawable_7f100012 = 2131755026;
	  public static final int drawable_7f100013 = 2131755027;
	  public static final int drawable_7f100019 = 2131755033;
	  public static final int drawable_7f10001d = 2131755037;
	  public static final int drawable_7f10001e = 2131755038;
	  public static final int drawable_7f10001f = 2131755039;
	  public static final int drawable_7f100020 = 2131755040;
	  public static final int drawable_7f100021 = 2131755041;
	  public static final int drawable_7f100022 = 2131755042;
	  public static final int drawable_7f100024 = 2131755044;
	  public static final int drawable_7f100026 = 2131755046;
	  public static final int drawable_7f100027 = 2131755047;
	  public static final int drawable_7f100028 = 2131755048;
	  public static final int drawable_7f100029 = 2131755049;
	  public static final int drawable_7f10002a = 2131755050;
	  public static final int drawable_7f10002b = 2131755051;
	  public static final int drawable_7f10002c = 2131755052;
	  public static final int drawable_7f10002d = 2131755053;
	  public static final int drawable_7f100030 = 2131755056;
	  public static final int drawable_7f100031 = 2131755057;
	  public static final int drawable_7f100032 = 2131755058;
	  public static final int drawable_7f100033 = 2131755059;
	  public static final int drawable_7f100034 = 2131755060;
	  public static final int drawable_7f100035 = 2131755061;
	  public static final int drawable_7f100036 = 2131755062;
	  public static final int drawable_7f100037 = 2131755063;
	  public static final int drawable_7f100038 = 2131755064;
	  public static final int drawable_7f100039 = 2131755065;
	  public static final int drawable_7f10003a = 2131755066;
	  public static final int drawable_7f10003b = 2131755067;
	  public static final int drawable_7f10003c = 2131755068;
	  public static final int drawable_7f10003d = 2131755069;
	  public static final int drawable_7f10003e = 2131755070;
	  public static final int drawable_7f10003f = 2131755071;
	  public static final int drawable_7f100042 = 2131755074;
	  /**
	   * This is the last literal in the low run. Entry 0x43 is 67, giving 2131755075. With 0x44 at
	   * the top of the class, the literals in this file span entries 0x00 to 0xcc, with gaps.
	   */
	  public static final int drawable_7f100043 = 2131755075;

	  /**
	   * These fields take their values from the generated R.drawable class instead of fixed
	   * numbers, so they track whatever IDs the build assigns to the named resources, and their
	   * numbers cannot be read from this file. Each reference must name an existing drawable
	   * resource; if one is renamed or removed, this line no longer compiles until the reference
	   * is changed.
	   */
	  public static final int filter_set_selected_foreground = R.drawable.filter_set_selected_foreground;
	  public static final int lib_more_add_picture = R.drawable.lib_more_add_picture;
	  /**
	   * Six fields share the lib_more_color_ prefix. Each maps one-to-one onto its own R.drawable
	   * field, so none of them is an alias of another.
	   */
	  public static final int lib_more_color_black = R.drawable.lib_more_color_black;
	  public static final int lib_more_color_color = R.drawable.lib_more_color_color;
	  public static final int lib_more_color_gradient = R.drawable.lib_more_color_gradient;
	  public static final int lib_more_color_matte = R.drawable.lib_more_color_matte;
	  public static final int lib_more_color_picker = R.drawable.lib_more_color_picker;
	  public static final int lib_more_color_white = R.drawable.lib_more_color_white;

      /**
       * The private constructor blocks instantiation from outside the class, and with final on the
       * class, the type serves only as a holder for static constants.
       */
      private DrawableIds() {}
}
