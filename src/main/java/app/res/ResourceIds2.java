/*
 * Gives other classes int view ids to use without touching the generated R class directly. The
 * file has two kinds of public static final fields and no methods or mutable state. The first
 * block binds letter-and-digit names to fixed int literals. The second block gives descriptive
 * names to values copied from R.id. The literals stay fixed at compile time, whereas each
 * R.id-backed field takes whatever number the resource build assigned to that id. Several
 * descriptive names are bound to the same R.id entry, so two different names here do not mean two
 * different ids.
 */
package app.res;

import photo.selfie.beauty.candy.camera.R;

/**
 * View resource ids.
 */
public final class ResourceIds2 {

    /**
     * Under Java rules, a static final int set from a literal is a constant expression, so the
     * compiler copies 2131296513 into each class that reads it. Editing the number here changes
     * nothing for those callers until they are recompiled too. The value also stays the same
     * whatever R.id holds after a resource rebuild.
     */
    public static final int resourceIdUpperA = 2131296513;
    /**
     * Within the upper-case A row the values rise with the digit suffix: 2131296513 for the bare
     * name, 2131296587 here, and so on up to 2131298007 at suffix 7. Sorting this row by suffix
     * therefore also sorts it by value.
     */
    public static final int resourceIdUpperA0 = 2131296587;
    public static final int resourceIdUpperA1 = 2131296798;
    public static final int resourceIdUpperA2 = 2131296994;
    public static final int resourceIdUpperA3 = 2131297167;
    public static final int resourceIdUpperA4 = 2131297290;
    public static final int resourceIdUpperA5 = 2131297572;
    public static final int resourceIdUpperA6 = 2131297828;
    /**
     * This is the largest literal in the upper-case A row. At 2131298007 it is still below
     * Integer.MAX_VALUE (2147483647), so it fits a signed int without an L suffix and reads as a
     * positive number rather than wrapping negative.
     */
    public static final int resourceIdUpperA7 = 2131298007;

    /**
     * The same suffix also climbs from one letter to the next in the rows shown. The bare
     * upper-case A is 2131296513 and the bare upper-case B is one higher at 2131296514, while B0
     * at 2131296589 sits two above A0 at 2131296587.
     */
    public static final int resourceIdUpperB = 2131296514;
    public static final int resourceIdUpperB0 = 2131296589;
    public static final int resourceIdUpperB1 = 2131296807;
    public static final int resourceIdUpperB2 = 2131297013;
    public static final int resourceIdUpperB3 = 2131297168;
    public static final int resourceIdUpperB4 = 2131297314;
    public static final int resourceIdUpperB5 = 2131297573;
    public static final int resourceIdUpperB6 = 2131297830;
    public static final int resourceIdUpperB7 = 2131298013;

    /**
     * The bare upper-case C value 2131296527 is 13 above the bare B value, so neighbouring letters
     * are not spaced by a fixed step. No constant in this block can be computed from another, and
     * each one has to be read from its own field.
     */
    public static final int resourceIdUpperC = 2131296527;
    public static final int resourceIdUpperC0 = 2131296590;
    public static final int resourceIdUpperC1 = 2131296808;
    public static final int resourceIdUpperC2 = 2131297018;
    public static final int resourceIdUpperC3 = 2131297169;
    public static final int resourceIdUpperC4 = 2131297316;
    public static final int resourceIdUpperC5 = 2131297574;
    public static final int resourceIdUpperC6 = 2131297831;
    public static final int resourceIdUpperC7 = 2131298015;

    /**
     * Because these literal fields are constant expressions, the upper-case D names can serve
     * directly as case labels in a switch over an int id. The compiler will still reject a switch
     * in which two labels carry the same number.
     */
    public static final int resourceIdUpperD = 2131296528;
    public static final int resourceIdUpperD0 = 2131296592;
    public static final int resourceIdUpperD1 = 2131296809;
    public static final int resourceIdUpperD2 = 2131297019;
    public static final int resourceIdUpperD3 = 2131297170;
    public static final int resourceIdUpperD4 = 2131297317;
    public static final int resourceIdUpperD5 = 2131297575;
    public static final int resourceIdUpperD6 = 2131297832;
    public static final int resourceIdUpperD7 = 2131298018;

    /**
     * Names in this block differ only by one letter and one digit, so writing E3 where E2 was
     * meant compiles without complaint. It yields 2131297171 instead of 2131297022, a different id
     * 149 higher.
     */
    public static final int resourceIdUpperE = 2131296530;
    public static final int resourceIdUpperE0 = 2131296593;
    public static final int resourceIdUpperE1 = 2131296812;
    public static final int resourceIdUpperE2 = 2131297022;
    public static final int resourceIdUpperE3 = 2131297171;
    public static final int resourceIdUpperE4 = 2131297322;
    public static final int resourceIdUpperE5 = 2131297576;
    public static final int resourceIdUpperE6 = 2131297833;
    public static final int resourceIdUpperE7 = 2131298019;

    /**
     * The upper-case F row runs from 2131296532 to 2131298022, a spread of 1490 between its first
     * and last fields. The digit suffix is therefore not a small offset that can be added to the
     * bare value.
     */
    public static final int resourceIdUpperF = 2131296532;
    public static final int resourceIdUpperF0 = 2131296595;
    public static final int resourceIdUpperF1 = 2131296814;
    public static final int resourceIdUpperF2 = 2131297024;
    public static final int resourceIdUpperF3 = 2131297174;
    public static final int resourceIdUpperF4 = 2131297323;
    public static final int resourceIdUpperF5 = 2131297577;
    public static final int resourceIdUpperF6 = 2131297837;
    public static final int resourceIdUpperF7 = 2131298022;

    /**
     * G0 is just one above F0 (2131296596 against 2131296595), yet G2 is 20 above F2 (2131297044
     * against 2131297024). The gap between two letters depends on the column, so no single rule
     * converts one letter's value into the next.
     */
    public static final int resourceIdUpperG = 2131296533;
    public static final int resourceIdUpperG0 = 2131296596;
    public static final int resourceIdUpperG1 = 2131296815;
    public static final int resourceIdUpperG2 = 2131297044;
    public static final int resourceIdUpperG3 = 2131297176;
    public static final int resourceIdUpperG4 = 2131297324;
    public static final int resourceIdUpperG5 = 2131297578;
    public static final int resourceIdUpperG6 = 2131297849;
    public static final int resourceIdUpperG7 = 2131298031;

    /**
     * Gaps between neighbouring letters widen in the high columns of this row. H6 is 16 above G6
     * (2131297865 against 2131297849), and H7 is 46 above G7 (2131298077 against 2131298031).
     */
    public static final int resourceIdUpperH = 2131296535;
    public static final int resourceIdUpperH0 = 2131296597;
    public static final int resourceIdUpperH1 = 2131296821;
    public static final int resourceIdUpperH2 = 2131297045;
    public static final int resourceIdUpperH3 = 2131297177;
    public static final int resourceIdUpperH4 = 2131297325;
    public static final int resourceIdUpperH5 = 2131297579;
    public static final int resourceIdUpperH6 = 2131297865;
    public static final int resourceIdUpperH7 = 2131298077;

    /**
     * Like each field in this class, this one is public, static and final. It can be read without
     * an instance, and no code can assign a new value to it at run time.
     */
    public static final int resourceIdUpperI = 2131296536;
    public static final int resourceIdUpperI0 = 2131296598;
    public static final int resourceIdUpperI1 = 2131296836;
    public static final int resourceIdUpperI2 = 2131297049;
    public static final int resourceIdUpperI3 = 2131297178;
    public static final int resourceIdUpperI4 = 2131297326;
    public static final int resourceIdUpperI5 = 2131297580;
    public static final int resourceIdUpperI6 = 2131297866;
    public static final int resourceIdUpperI7 = 2131298080;

    /**
     * The upper-case J row is the last upper-case row that reaches suffix 7. From K onward the
     * upper-case rows stop at suffix 6, so a reference such as K7 or Z7 names no field here and
     * fails to compile.
     */
    public static final int resourceIdUpperJ = 2131296537;
    public static final int resourceIdUpperJ0 = 2131296599;
    public static final int resourceIdUpperJ1 = 2131296837;
    public static final int resourceIdUpperJ2 = 2131297050;
    public static final int resourceIdUpperJ3 = 2131297180;
    public static final int resourceIdUpperJ4 = 2131297336;
    public static final int resourceIdUpperJ5 = 2131297581;
    public static final int resourceIdUpperJ6 = 2131297867;
    public static final int resourceIdUpperJ7 = 2131298086;

    /**
     * K6 at 2131297868 is one above J6 at 2131297867. The cross-letter order in column 6 holds
     * even though the K row has no column 7.
     */
    public static final int resourceIdUpperK = 2131296538;
    public static final int resourceIdUpperK0 = 2131296600;
    public static final int resourceIdUpperK1 = 2131296838;
    public static final int resourceIdUpperK2 = 2131297054;
    public static final int resourceIdUpperK3 = 2131297181;
    public static final int resourceIdUpperK4 = 2131297339;
    public static final int resourceIdUpperK5 = 2131297582;
    public static final int resourceIdUpperK6 = 2131297868;

    /**
     * L1 at 2131296860 is 22 above K1 at 2131296838, a much larger jump than the one-step gaps
     * seen between many bare names. Spacing in one column says nothing about spacing in another.
     */
    public static final int resourceIdUpperL = 2131296539;
    public static final int resourceIdUpperL0 = 2131296601;
    public static final int resourceIdUpperL1 = 2131296860;
    public static final int resourceIdUpperL2 = 2131297071;
    public static final int resourceIdUpperL3 = 2131297182;
    public static final int resourceIdUpperL4 = 2131297340;
    public static final int resourceIdUpperL5 = 2131297583;
    public static final int resourceIdUpperL6 = 2131297880;

    /**
     * M2 at 2131297104 is 33 above L2 at 2131297071, while M0 at 2131296602 is only one above L0
     * at 2131296601.
     */
    public static final int resourceIdUpperM = 2131296540;
    public static final int resourceIdUpperM0 = 2131296602;
    public static final int resourceIdUpperM1 = 2131296862;
    public static final int resourceIdUpperM2 = 2131297104;
    public static final int resourceIdUpperM3 = 2131297183;
    public static final int resourceIdUpperM4 = 2131297341;
    public static final int resourceIdUpperM5 = 2131297584;
    public static final int resourceIdUpperM6 = 2131297884;

    /**
     * These fields are primitive ints, not Integer objects. Comparing one with == against an int
     * view id compares the numbers directly, and no boxing or null case can arise.
     */
    public static final int resourceIdUpperN = 2131296541;
    public static final int resourceIdUpperN0 = 2131296603;
    public static final int resourceIdUpperN1 = 2131296863;
    public static final int resourceIdUpperN2 = 2131297105;
    public static final int resourceIdUpperN3 = 2131297184;
    public static final int resourceIdUpperN4 = 2131297342;
    public static final int resourceIdUpperN5 = 2131297585;
    public static final int resourceIdUpperN6 = 2131297885;

    /**
     * O0 at 2131296613 is 10 above N0 at 2131296603, one of the larger gaps in column 0. Most
     * earlier neighbours in that column differ by one or two.
     */
    public static final int resourceIdUpperO = 2131296542;
    public static final int resourceIdUpperO0 = 2131296613;
    public static final int resourceIdUpperO1 = 2131296865;
    public static final int resourceIdUpperO2 = 2131297110;
    public static final int resourceIdUpperO3 = 2131297185;
    public static final int resourceIdUpperO4 = 2131297343;
    public static final int resourceIdUpperO5 = 2131297586;
    public static final int resourceIdUpperO6 = 2131297893;

    /**
     * P4 at 2131297374 is 31 above O4 at 2131297343. Like the rest of this block, the value is not
     * linked to R, so a resource rebuild leaves it unchanged.
     */
    public static final int resourceIdUpperP = 2131296543;
    public static final int resourceIdUpperP0 = 2131296636;
    public static final int resourceIdUpperP1 = 2131296867;
    public static final int resourceIdUpperP2 = 2131297111;
    public static final int resourceIdUpperP3 = 2131297186;
    public static final int resourceIdUpperP4 = 2131297374;
    public static final int resourceIdUpperP5 = 2131297597;
    public static final int resourceIdUpperP6 = 2131297894;

    /**
     * Q6 at 2131297928 is 34 above P6 at 2131297894, so column 6 keeps rising from letter to
     * letter even with uneven steps.
     */
    public static final int resourceIdUpperQ = 2131296544;
    public static final int resourceIdUpperQ0 = 2131296645;
    public static final int resourceIdUpperQ1 = 2131296868;
    public static final int resourceIdUpperQ2 = 2131297112;
    public static final int resourceIdUpperQ3 = 2131297187;
    public static final int resourceIdUpperQ4 = 2131297376;
    public static final int resourceIdUpperQ5 = 2131297600;
    public static final int resourceIdUpperQ6 = 2131297928;

    /**
     * The upper-case R fields are named only by letter and digit. They are unrelated to the
     * generated R class imported above; the first fields that actually read from R.id appear after
     * the lower-case block.
     */
    public static final int resourceIdUpperR = 2131296545;
    public static final int resourceIdUpperR0 = 2131296646;
    public static final int resourceIdUpperR1 = 2131296869;
    public static final int resourceIdUpperR2 = 2131297113;
    public static final int resourceIdUpperR3 = 2131297188;
    public static final int resourceIdUpperR4 = 2131297377;
    public static final int resourceIdUpperR5 = 2131297609;
    public static final int resourceIdUpperR6 = 2131297929;

    /**
     * S6 at 2131297948 is 19 above R6 at 2131297929, and S0 at 2131296647 is one above R0 at
     * 2131296646.
     */
    public static final int resourceIdUpperS = 2131296546;
    public static final int resourceIdUpperS0 = 2131296647;
    public static final int resourceIdUpperS1 = 2131296871;
    public static final int resourceIdUpperS2 = 2131297114;
    public static final int resourceIdUpperS3 = 2131297189;
    public static final int resourceIdUpperS4 = 2131297384;
    public static final int resourceIdUpperS5 = 2131297610;
    public static final int resourceIdUpperS6 = 2131297948;

    /**
     * T5 at 2131297638 is 28 above S5 at 2131297610. In the same column the next letters step by
     * one: U5 is 2131297639 and V5 is 2131297640.
     */
    public static final int resourceIdUpperT = 2131296547;
    public static final int resourceIdUpperT0 = 2131296650;
    public static final int resourceIdUpperT1 = 2131296872;
    public static final int resourceIdUpperT2 = 2131297115;
    public static final int resourceIdUpperT3 = 2131297190;
    public static final int resourceIdUpperT4 = 2131297386;
    public static final int resourceIdUpperT5 = 2131297638;
    public static final int resourceIdUpperT6 = 2131297950;

    /**
     * Being a compile-time constant, this value can be used in annotations or other constant
     * contexts that accept an int, where a field set at run time could not.
     */
    public static final int resourceIdUpperU = 2131296548;
    public static final int resourceIdUpperU0 = 2131296654;
    public static final int resourceIdUpperU1 = 2131296878;
    public static final int resourceIdUpperU2 = 2131297117;
    public static final int resourceIdUpperU3 = 2131297192;
    public static final int resourceIdUpperU4 = 2131297389;
    public static final int resourceIdUpperU5 = 2131297639;
    public static final int resourceIdUpperU6 = 2131297951;

    /**
     * V4 at 2131297394 is 5 above U4 at 2131297389. Gaps in column 4 range from 1 to dozens across
     * the upper-case letters.
     */
    public static final int resourceIdUpperV = 2131296549;
    public static final int resourceIdUpperV0 = 2131296659;
    public static final int resourceIdUpperV1 = 2131296879;
    public static final int resourceIdUpperV2 = 2131297119;
    public static final int resourceIdUpperV3 = 2131297193;
    public static final int resourceIdUpperV4 = 2131297394;
    public static final int resourceIdUpperV5 = 2131297640;
    public static final int resourceIdUpperV6 = 2131297964;

    /**
     * W4 at 2131297410 is 16 above V4 at 2131297394, although W3 is only one above V3 (2131297194
     * against 2131297193).
     */
    public static final int resourceIdUpperW = 2131296550;
    public static final int resourceIdUpperW0 = 2131296661;
    public static final int resourceIdUpperW1 = 2131296880;
    public static final int resourceIdUpperW2 = 2131297120;
    public static final int resourceIdUpperW3 = 2131297194;
    public static final int resourceIdUpperW4 = 2131297410;
    public static final int resourceIdUpperW5 = 2131297641;
    public static final int resourceIdUpperW6 = 2131297965;

    /**
     * X1 at 2131296888 is 8 above W1 at 2131296880. A lookup that confuses two adjacent letters
     * can still land on a nearby but wrong id.
     */
    public static final int resourceIdUpperX = 2131296551;
    public static final int resourceIdUpperX0 = 2131296663;
    public static final int resourceIdUpperX1 = 2131296888;
    public static final int resourceIdUpperX2 = 2131297121;
    public static final int resourceIdUpperX3 = 2131297195;
    public static final int resourceIdUpperX4 = 2131297414;
    public static final int resourceIdUpperX5 = 2131297642;
    public static final int resourceIdUpperX6 = 2131297966;

    /**
     * Y4 at 2131297422 is 8 above X4 at 2131297414, while Y3 is one above X3 (2131297196 against
     * 2131297195).
     */
    public static final int resourceIdUpperY = 2131296552;
    public static final int resourceIdUpperY0 = 2131296664;
    public static final int resourceIdUpperY1 = 2131296889;
    public static final int resourceIdUpperY2 = 2131297122;
    public static final int resourceIdUpperY3 = 2131297196;
    public static final int resourceIdUpperY4 = 2131297422;
    public static final int resourceIdUpperY5 = 2131297643;
    public static final int resourceIdUpperY6 = 2131297967;

    /**
     * Upper-case Z closes the upper-case block. Its bare value 2131296553 is followed directly,
     * one higher, by lower-case a0 at 2131296554.
     */
    public static final int resourceIdUpperZ = 2131296553;
    public static final int resourceIdUpperZ0 = 2131296665;
    public static final int resourceIdUpperZ1 = 2131296907;
    public static final int resourceIdUpperZ2 = 2131297123;
    public static final int resourceIdUpperZ3 = 2131297197;
    public static final int resourceIdUpperZ4 = 2131297423;
    public static final int resourceIdUpperZ5 = 2131297644;
    /**
     * Z6 at 2131297968 is the top of column 6 among the upper-case rows. It is one above Y6 at
     * 2131297967 and two below lower-case a7 at 2131297970.
     */
    public static final int resourceIdUpperZ6 = 2131297968;

    /**
     * Lower-case names are fields separate from their upper-case twins. Lower-case a is 2131296266
     * and upper-case A is 2131296513, 247 apart, so getting the case wrong in a reference selects
     * a different id without any compile error.
     */
    public static final int resourceIdLowerA = 2131296266;
    /**
     * Lower-case a0 at 2131296554 is one above upper-case Z at 2131296553. In the same way,
     * lower-case a1 at 2131296666 is one above upper-case Z0 at 2131296665, so the lower-case and
     * upper-case values interleave rather than sitting in two separate ranges.
     */
    public static final int resourceIdLowerA0 = 2131296554;
    public static final int resourceIdLowerA1 = 2131296666;
    public static final int resourceIdLowerA2 = 2131296908;
    public static final int resourceIdLowerA3 = 2131297124;
    public static final int resourceIdLowerA4 = 2131297198;
    public static final int resourceIdLowerA5 = 2131297449;
    public static final int resourceIdLowerA6 = 2131297645;
    /**
     * Unlike the upper-case rows from K onward, lower-case rows go up to suffix 7, so names such
     * as a7 and z7 exist here while K7 and Z7 do not.
     */
    public static final int resourceIdLowerA7 = 2131297970;

    /**
     * Lower-case b at 2131296267 is one above lower-case a, and b0 at 2131296555 is one above a0,
     * matching the one-step pattern among many bare names.
     */
    public static final int resourceIdLowerB = 2131296267;
    public static final int resourceIdLowerB0 = 2131296555;
    public static final int resourceIdLowerB1 = 2131296667;
    public static final int resourceIdLowerB2 = 2131296913;
    public static final int resourceIdLowerB3 = 2131297125;
    public static final int resourceIdLowerB4 = 2131297199;
    public static final int resourceIdLowerB5 = 2131297451;
    public static final int resourceIdLowerB6 = 2131297646;
    public static final int resourceIdLowerB7 = 2131297971;

    /**
     * Lower-case c at 2131296272 is 5 above lower-case b. The bare lower-case names have wider and
     * less regular gaps than the bare upper-case names.
     */
    public static final int resourceIdLowerC = 2131296272;
    public static final int resourceIdLowerC0 = 2131296556;
    public static final int resourceIdLowerC1 = 2131296668;
    public static final int resourceIdLowerC2 = 2131296914;
    public static final int resourceIdLowerC3 = 2131297126;
    public static final int resourceIdLowerC4 = 2131297200;
    public static final int resourceIdLowerC5 = 2131297452;
    public static final int resourceIdLowerC6 = 2131297647;
    public static final int resourceIdLowerC7 = 2131297972;

    /**
     * Lower-case d at 2131296323 is 51 above lower-case c at 2131296272, one of the largest gaps
     * between bare lower-case names. No id can be derived by adding a fixed step to another
     * letter.
     */
    public static final int resourceIdLowerD = 2131296323;
    public static final int resourceIdLowerD0 = 2131296557;
    public static final int resourceIdLowerD1 = 2131296679;
    public static final int resourceIdLowerD2 = 2131296915;
    public static final int resourceIdLowerD3 = 2131297127;
    public static final int resourceIdLowerD4 = 2131297201;
    public static final int resourceIdLowerD5 = 2131297468;
    public static final int resourceIdLowerD6 = 2131297648;
    public static final int resourceIdLowerD7 = 2131297973;

    /**
     * Lower-case e at 2131296345 is 22 above lower-case d. Meanwhile e0 at 2131296558 is only one
     * above d0, so gaps differ by column.
     */
    public static final int resourceIdLowerE = 2131296345;
    public static final int resourceIdLowerE0 = 2131296558;
    public static final int resourceIdLowerE1 = 2131296687;
    public static final int resourceIdLowerE2 = 2131296917;
    public static final int resourceIdLowerE3 = 2131297128;
    public static final int resourceIdLowerE4 = 2131297202;
    public static final int resourceIdLowerE5 = 2131297472;
    public static final int resourceIdLowerE6 = 2131297649;
    public static final int resourceIdLowerE7 = 2131297974;

    /**
     * Lower-case f at 2131296349 is 4 above lower-case e, and f7 at 2131297978 is 4 above e7 at
     * 2131297974.
     */
    public static final int resourceIdLowerF = 2131296349;
    public static final int resourceIdLowerF0 = 2131296559;
    public static final int resourceIdLowerF1 = 2131296697;
    public static final int resourceIdLowerF2 = 2131296918;
    public static final int resourceIdLowerF3 = 2131297129;
    public static final int resourceIdLowerF4 = 2131297203;
    public static final int resourceIdLowerF5 = 2131297473;
    public static final int resourceIdLowerF6 = 2131297650;
    public static final int resourceIdLowerF7 = 2131297978;

    /**
     * Lower-case g at 2131296392 is 43 above lower-case f at 2131296349. Still, g0 at 2131296562
     * is 3 above f0 at 2131296559.
     */
    public static final int resourceIdLowerG = 2131296392;
    public static final int resourceIdLowerG0 = 2131296562;
    public static final int resourceIdLowerG1 = 2131296698;
    public static final int resourceIdLowerG2 = 2131296919;
    public static final int resourceIdLowerG3 = 2131297131;
    public static final int resourceIdLowerG4 = 2131297205;
    public static final int resourceIdLowerG5 = 2131297503;
    public static final int resourceIdLowerG6 = 2131297651;
    public static final int resourceIdLowerG7 = 2131297979;

    /**
     * Lower-case h at 2131296403 is 11 above lower-case g, while h6 at 2131297652 is one above g6
     * at 2131297651.
     */
    public static final int resourceIdLowerH = 2131296403;
    public static final int resourceIdLowerH0 = 2131296563;
    public static final int resourceIdLowerH1 = 2131296702;
    public static final int resourceIdLowerH2 = 2131296920;
    public static final int resourceIdLowerH3 = 2131297132;
    public static final int resourceIdLowerH4 = 2131297206;
    public static final int resourceIdLowerH5 = 2131297507;
    public static final int resourceIdLowerH6 = 2131297652;
    public static final int resourceIdLowerH7 = 2131297981;

    /**
     * Lower-case i6 at 2131297730 is 78 above h6 at 2131297652, the widest single step in column 6
     * among the lower-case rows up to this point.
     */
    public static final int resourceIdLowerI = 2131296405;
    public static final int resourceIdLowerI0 = 2131296564;
    public static final int resourceIdLowerI1 = 2131296703;
    public static final int resourceIdLowerI2 = 2131296928;
    public static final int resourceIdLowerI3 = 2131297133;
    public static final int resourceIdLowerI4 = 2131297207;
    public static final int resourceIdLowerI5 = 2131297510;
    public static final int resourceIdLowerI6 = 2131297730;
    public static final int resourceIdLowerI7 = 2131297982;

    /**
     * Lower-case j2 at 2131296955 is 27 above i2 at 2131296928, whereas j3 at 2131297134 is one
     * above i3.
     */
    public static final int resourceIdLowerJ = 2131296410;
    public static final int resourceIdLowerJ0 = 2131296565;
    public static final int resourceIdLowerJ1 = 2131296704;
    public static final int resourceIdLowerJ2 = 2131296955;
    public static final int resourceIdLowerJ3 = 2131297134;
    public static final int resourceIdLowerJ4 = 2131297208;
    public static final int resourceIdLowerJ5 = 2131297511;
    public static final int resourceIdLowerJ6 = 2131297731;
    public static final int resourceIdLowerJ7 = 2131297985;

    /**
     * Lower-case k at 2131296457 is 47 above lower-case j at 2131296410. Values in the lower-case
     * block are therefore spread unevenly, not packed one per step.
     */
    public static final int resourceIdLowerK = 2131296457;
    public static final int resourceIdLowerK0 = 2131296566;
    public static final int resourceIdLowerK1 = 2131296705;
    public static final int resourceIdLowerK2 = 2131296957;
    public static final int resourceIdLowerK3 = 2131297135;
    public static final int resourceIdLowerK4 = 2131297210;
    public static final int resourceIdLowerK5 = 2131297514;
    public static final int resourceIdLowerK6 = 2131297732;
    public static final int resourceIdLowerK7 = 2131297986;

    /**
     * Lower-case l6 at 2131297760 is 28 above k6 at 2131297732. Column 6 continues upward from
     * letter to letter in this block too.
     */
    public static final int resourceIdLowerL = 2131296481;
    public static final int resourceIdLowerL0 = 2131296567;
    public static final int resourceIdLowerL1 = 2131296712;
    public static final int resourceIdLowerL2 = 2131296961;
    public static final int resourceIdLowerL3 = 2131297136;
    public static final int resourceIdLowerL4 = 2131297213;
    public static final int resourceIdLowerL5 = 2131297515;
    public static final int resourceIdLowerL6 = 2131297760;
    public static final int resourceIdLowerL7 = 2131297987;

    /**
     * Lower-case m at 2131296482 is one above lower-case l at 2131296481. From here the bare names
     * m through p run in consecutive integers: 2131296482, 2131296483, 2131296484 and 2131296485.
     */
    public static final int resourceIdLowerM = 2131296482;
    public static final int resourceIdLowerM0 = 2131296568;
    public static final int resourceIdLowerM1 = 2131296720;
    public static final int resourceIdLowerM2 = 2131296962;
    public static final int resourceIdLowerM3 = 2131297137;
    public static final int resourceIdLowerM4 = 2131297214;
    public static final int resourceIdLowerM5 = 2131297521;
    public static final int resourceIdLowerM6 = 2131297763;
    public static final int resourceIdLowerM7 = 2131297988;

    /**
     * Lower-case n2 at 2131296977 is 15 above m2 at 2131296962, even though the bare n value is
     * only one above the bare m value.
     */
    public static final int resourceIdLowerN = 2131296483;
    public static final int resourceIdLowerN0 = 2131296569;
    public static final int resourceIdLowerN1 = 2131296721;
    public static final int resourceIdLowerN2 = 2131296977;
    public static final int resourceIdLowerN3 = 2131297138;
    public static final int resourceIdLowerN4 = 2131297215;
    public static final int resourceIdLowerN5 = 2131297522;
    public static final int resourceIdLowerN6 = 2131297764;
    public static final int resourceIdLowerN7 = 2131297989;

    /**
     * Lower-case o6 at 2131297788 is 24 above n6 at 2131297764. As everywhere in this block, the
     * number is fixed here and does not follow R.id.
     */
    public static final int resourceIdLowerO = 2131296484;
    public static final int resourceIdLowerO0 = 2131296572;
    public static final int resourceIdLowerO1 = 2131296722;
    public static final int resourceIdLowerO2 = 2131296978;
    public static final int resourceIdLowerO3 = 2131297139;
    public static final int resourceIdLowerO4 = 2131297218;
    public static final int resourceIdLowerO5 = 2131297528;
    public static final int resourceIdLowerO6 = 2131297788;
    public static final int resourceIdLowerO7 = 2131297991;

    /**
     * Lower-case p5 at 2131297534 is 6 above o5 at 2131297528, and p6 at 2131297789 is one above
     * o6.
     */
    public static final int resourceIdLowerP = 2131296485;
    public static final int resourceIdLowerP0 = 2131296573;
    public static final int resourceIdLowerP1 = 2131296723;
    public static final int resourceIdLowerP2 = 2131296979;
    public static final int resourceIdLowerP3 = 2131297140;
    public static final int resourceIdLowerP4 = 2131297220;
    public static final int resourceIdLowerP5 = 2131297534;
    public static final int resourceIdLowerP6 = 2131297789;
    public static final int resourceIdLowerP7 = 2131297992;

    /**
     * Lower-case q at 2131296495 is 10 above lower-case p at 2131296485, breaking the consecutive
     * run of the bare names m through p.
     */
    public static final int resourceIdLowerQ = 2131296495;
    public static final int resourceIdLowerQ0 = 2131296574;
    public static final int resourceIdLowerQ1 = 2131296724;
    public static final int resourceIdLowerQ2 = 2131296980;
    public static final int resourceIdLowerQ3 = 2131297141;
    public static final int resourceIdLowerQ4 = 2131297221;
    public static final int resourceIdLowerQ5 = 2131297537;
    public static final int resourceIdLowerQ6 = 2131297816;
    public static final int resourceIdLowerQ7 = 2131297993;

    /**
     * Lower-case r5 at 2131297556 is 19 above q5 at 2131297537. Like every literal here, it is a
     * constant expression that callers inline when they compile.
     */
    public static final int resourceIdLowerR = 2131296498;
    public static final int resourceIdLowerR0 = 2131296575;
    public static final int resourceIdLowerR1 = 2131296734;
    public static final int resourceIdLowerR2 = 2131296981;
    public static final int resourceIdLowerR3 = 2131297142;
    public static final int resourceIdLowerR4 = 2131297222;
    public static final int resourceIdLowerR5 = 2131297556;
    public static final int resourceIdLowerR6 = 2131297819;
    public static final int resourceIdLowerR7 = 2131297994;

    /**
     * Lower-case s at 2131296499 is one above lower-case r at 2131296498, and s7 at 2131297995 is
     * one above r7 at 2131297994.
     */
    public static final int resourceIdLowerS = 2131296499;
    public static final int resourceIdLowerS0 = 2131296577;
    public static final int resourceIdLowerS1 = 2131296737;
    public static final int resourceIdLowerS2 = 2131296982;
    public static final int resourceIdLowerS3 = 2131297143;
    public static final int resourceIdLowerS4 = 2131297223;
    public static final int resourceIdLowerS5 = 2131297559;
    public static final int resourceIdLowerS6 = 2131297820;
    public static final int resourceIdLowerS7 = 2131297995;

    /**
     * Lower-case t at 2131296503 is 4 above lower-case s. The bare values for t through x then
     * step by one, except for a gap of 2 before y.
     */
    public static final int resourceIdLowerT = 2131296503;
    public static final int resourceIdLowerT0 = 2131296578;
    public static final int resourceIdLowerT1 = 2131296738;
    public static final int resourceIdLowerT2 = 2131296985;
    public static final int resourceIdLowerT3 = 2131297144;
    public static final int resourceIdLowerT4 = 2131297227;
    public static final int resourceIdLowerT5 = 2131297565;
    public static final int resourceIdLowerT6 = 2131297821;
    public static final int resourceIdLowerT7 = 2131297996;

    /**
     * Lower-case u1 at 2131296782 is 44 above t1 at 2131296738, a large jump in column 1 compared
     * with the single steps around it.
     */
    public static final int resourceIdLowerU = 2131296504;
    public static final int resourceIdLowerU0 = 2131296580;
    public static final int resourceIdLowerU1 = 2131296782;
    public static final int resourceIdLowerU2 = 2131296986;
    public static final int resourceIdLowerU3 = 2131297145;
    public static final int resourceIdLowerU4 = 2131297228;
    public static final int resourceIdLowerU5 = 2131297566;
    public static final int resourceIdLowerU6 = 2131297822;
    public static final int resourceIdLowerU7 = 2131297997;

    /**
     * Lower-case v4 at 2131297243 is 15 above u4 at 2131297228. Each column has its own irregular
     * spacing.
     */
    public static final int resourceIdLowerV = 2131296505;
    public static final int resourceIdLowerV0 = 2131296581;
    public static final int resourceIdLowerV1 = 2131296783;
    public static final int resourceIdLowerV2 = 2131296987;
    public static final int resourceIdLowerV3 = 2131297146;
    public static final int resourceIdLowerV4 = 2131297243;
    public static final int resourceIdLowerV5 = 2131297567;
    public static final int resourceIdLowerV6 = 2131297823;
    public static final int resourceIdLowerV7 = 2131297998;

    /**
     * Lower-case w4 at 2131297266 is 23 above v4 at 2131297243, and w7 at 2131298000 is 2 above v7
     * at 2131297998.
     */
    public static final int resourceIdLowerW = 2131296506;
    public static final int resourceIdLowerW0 = 2131296583;
    public static final int resourceIdLowerW1 = 2131296784;
    public static final int resourceIdLowerW2 = 2131296988;
    public static final int resourceIdLowerW3 = 2131297147;
    public static final int resourceIdLowerW4 = 2131297266;
    public static final int resourceIdLowerW5 = 2131297568;
    public static final int resourceIdLowerW6 = 2131297824;
    public static final int resourceIdLowerW7 = 2131298000;

    /**
     * Lower-case x4 at 2131297276 is 10 above w4. All values in this block stay positive and below
     * Integer.MAX_VALUE, so signed comparisons order them as expected.
     */
    public static final int resourceIdLowerX = 2131296507;
    public static final int resourceIdLowerX0 = 2131296584;
    public static final int resourceIdLowerX1 = 2131296785;
    public static final int resourceIdLowerX2 = 2131296990;
    public static final int resourceIdLowerX3 = 2131297148;
    public static final int resourceIdLowerX4 = 2131297276;
    public static final int resourceIdLowerX5 = 2131297569;
    public static final int resourceIdLowerX6 = 2131297825;
    public static final int resourceIdLowerX7 = 2131298002;

    /**
     * Lower-case y at 2131296509 is 2 above lower-case x at 2131296507, one of the small gaps
     * between bare lower-case names.
     */
    public static final int resourceIdLowerY = 2131296509;
    public static final int resourceIdLowerY0 = 2131296585;
    public static final int resourceIdLowerY1 = 2131296796;
    public static final int resourceIdLowerY2 = 2131296992;
    public static final int resourceIdLowerY3 = 2131297165;
    public static final int resourceIdLowerY4 = 2131297283;
    public static final int resourceIdLowerY5 = 2131297570;
    public static final int resourceIdLowerY6 = 2131297826;
    public static final int resourceIdLowerY7 = 2131298005;

    /**
     * Lower-case z ends the literal block. Its bare value 2131296510 is three below the bare
     * upper-case A at 2131296513.
     */
    public static final int resourceIdLowerZ = 2131296510;
    public static final int resourceIdLowerZ0 = 2131296586;
    public static final int resourceIdLowerZ1 = 2131296797;
    public static final int resourceIdLowerZ2 = 2131296993;
    public static final int resourceIdLowerZ3 = 2131297166;
    public static final int resourceIdLowerZ4 = 2131297288;
    public static final int resourceIdLowerZ5 = 2131297571;
    public static final int resourceIdLowerZ6 = 2131297827;
    /**
     * Lower-case z7 at 2131298006 is one below upper-case A7 at 2131298007, which is the largest
     * literal in the class.
     */
    public static final int resourceIdLowerZ7 = 2131298006;

    /**
     * From here on each field copies its value from R.id instead of holding a literal. The number
     * is whatever the resource build assigns, so these fields change together with R while the
     * literal fields above do not.
     */
    public static final int COLOR_BUTTON = R.id.color_button;
    public static final int COLOR_PICKER_BUTTON = R.id.color_picker_button;
    /**
     * This field and download_progress_view further down are both bound to
     * R.id.download_progress_view, so the two names are interchangeable. download_progress is
     * bound to a separate R.id entry and is a different id.
     */
    public static final int DOWNLOAD_PROGRESS_VIEW = R.id.download_progress_view;
    public static final int FRAME_LAYOUT = R.id.frame_layout;
    /**
     * Bound to R.id.frame_null, the same entry as frameNull further down. A comparison against
     * either name matches the same view id.
     */
    public static final int FRAME_NULL = R.id.frame_null;
    public static final int FRAME_PICKER = R.id.frame_picker;
    /**
     * Reads R.id.iv_color_picker, a different entry from R.id.iv_picker_color used by
     * ivPickerColor. The two names look alike but need not hold the same number.
     */
    public static final int IV_COLOR_PICKER = R.id.iv_color_picker;
    public static final int IV_NULL = R.id.iv_null;
    /**
     * Shares R.id.iv_select with ivSelect further down. Upper-snake and camel-case spellings of
     * one id exist side by side in this block.
     */
    public static final int IV_SELECT = R.id.iv_select;
    public static final int THUMB = R.id.thumb;
    /**
     * actionBar here and action_bar two lines below both read R.id.action_bar. Any check against
     * one name also matches the other.
     */
    public static final int actionBar = R.id.action_bar;
    public static final int action_back = R.id.action_back;
    public static final int action_bar = R.id.action_bar;
    public static final int action_save = R.id.action_save;
    public static final int ad_info = R.id.ad_info;
    /**
     * Camel-case names in this block are not always aliases of a snake-case field with the same
     * words. addButton reads R.id.add_button, and no add_button field is declared here.
     */
    public static final int addButton = R.id.add_button;
    public static final int addPhoto = R.id.add_photo;
    public static final int adjust = R.id.adjust;
    public static final int adjustButton = R.id.adjust_button;
    public static final int adjust_list = R.id.adjust_list;
    public static final int adjust_name = R.id.adjust_name;
    public static final int adjust_recycler = R.id.adjust_recycler;
    public static final int adjust_recycler_view = R.id.adjust_recycler_view;
    public static final int adjust_thumb = R.id.adjust_thumb;
    public static final int adjust_value = R.id.adjust_value;
    public static final int albumSelector = R.id.album_selector;
    public static final int album_list = R.id.album_list;
    public static final int album_name = R.id.album_name;
    public static final int album_toggle = R.id.album_toggle;
    public static final int applyButton = R.id.apply_button;
    public static final int backButton = R.id.back_button;
    public static final int backgroundButton = R.id.background_button;
    public static final int backgroundGroupList = R.id.background_group_list;
    /**
     * bannerLayout and banner_layout on the next line are both bound to R.id.banner_layout, so
     * they always hold the same int.
     */
    public static final int bannerLayout = R.id.banner_layout;
    public static final int banner_layout = R.id.banner_layout;
    public static final int bgColorBtn = R.id.bg_color_btn;
    public static final int bgImageRecyclerView = R.id.bg_image_recycler_view;
    public static final int bg_color_extra_view = R.id.bg_color_extra_view;
    public static final int bitmap_recycler_view = R.id.bitmap_recycler_view;
    /**
     * Reads R.id.blur_recycler_view, which differs from R.id.blur_recycler behind blur_recycler
     * two lines down. By contrast, blurSeekBar and blur_seek_bar share one entry.
     */
    public static final int blurRecyclerView = R.id.blur_recycler_view;
    public static final int blurSeekBar = R.id.blur_seek_bar;
    public static final int blur_recycler = R.id.blur_recycler;
    public static final int blur_seek_bar = R.id.blur_seek_bar;
    public static final int borderButton = R.id.border_button;
    public static final int borderColorBtn = R.id.border_color_btn;
    public static final int borderColorList = R.id.border_color_list;
    public static final int borderSeekBar = R.id.border_seek_bar;
    /**
     * bottomBar and bottom_bar two lines below both come from R.id.bottom_bar.
     */
    public static final int bottomBar = R.id.bottom_bar;
    public static final int bottomMenuContainer = R.id.bottom_menu_container;
    public static final int bottom_bar = R.id.bottom_bar;
    /**
     * The btn-prefixed camel-case names that follow share their R.id entries with snake-case twins
     * further down: btnBlackColor with btn_black_color, btnClose with btn_close, btnColor with
     * btn_color, and likewise the gradient, matte and white colour buttons.
     */
    public static final int btnAdd = R.id.btn_add;
    public static final int btnBack = R.id.btn_back;
    public static final int btnBlackColor = R.id.btn_black_color;
    public static final int btnClose = R.id.btn_close;
    public static final int btnColor = R.id.btn_color;
    public static final int btnConfirm = R.id.btn_confirm;
    public static final int btnGradientColor = R.id.btn_gradient_color;
    public static final int btnMatteColor = R.id.btn_matte_color;
    public static final int btnOpacity = R.id.btn_opacity;
    public static final int btnPickerColor = R.id.btn_picker_color;
    public static final int btnPreviewBack = R.id.btn_preview_back;
    public static final int btnSize = R.id.btn_size;
    public static final int btnWhiteColor = R.id.btn_white_color;
    public static final int btn_black_color = R.id.btn_black_color;
    public static final int btn_close = R.id.btn_close;
    /**
     * Reads R.id.btn_close_menu, a different entry from R.id.btn_close behind btnClose and
     * btn_close.
     */
    public static final int btn_close_menu = R.id.btn_close_menu;
    public static final int btn_color = R.id.btn_color;
    public static final int btn_done = R.id.btn_done;
    public static final int btn_eraser = R.id.btn_eraser;
    public static final int btn_gradient_color = R.id.btn_gradient_color;
    public static final int btn_matte_color = R.id.btn_matte_color;
    public static final int btn_redo = R.id.btn_redo;
    public static final int btn_shop = R.id.btn_shop;
    public static final int btn_undo = R.id.btn_undo;
    public static final int btn_white_color = R.id.btn_white_color;
    public static final int collageFrameView = R.id.collage_frame_view;
    public static final int collageParentView = R.id.collage_parent_view;
    public static final int collageSpace = R.id.collage_space;
    public static final int collageView = R.id.collage_view;
    public static final int colorButtonContainer = R.id.color_button_container;
    /**
     * colorPickerView and color_picker_view two lines below share R.id.color_picker_view.
     * colorRecyclerView and color_recycler_view share R.id.color_recycler_view.
     */
    public static final int colorPickerView = R.id.color_picker_view;
    public static final int colorRecyclerView = R.id.color_recycler_view;
    public static final int color_picker_view = R.id.color_picker_view;
    public static final int color_recycler_view = R.id.color_recycler_view;
    public static final int color_root_view = R.id.color_root_view;
    public static final int crop = R.id.crop;
    public static final int cursorSeekBar = R.id.cursor_seek_bar;
    public static final int cutout = R.id.cutout;
    public static final int deletePhoto = R.id.delete_photo;
    public static final int done_button = R.id.done_button;
    /**
     * Reads R.id.download_progress, distinct from R.id.download_progress_view behind both
     * DOWNLOAD_PROGRESS_VIEW and download_progress_view.
     */
    public static final int download_progress = R.id.download_progress;
    public static final int download_progress_view = R.id.download_progress_view;
    public static final int download_sticker_thumb = R.id.download_sticker_thumb;
    public static final int drawButton = R.id.draw_button;
    /**
     * drawView and draw_view two lines below are both bound to R.id.draw_view.
     */
    public static final int drawView = R.id.draw_view;
    public static final int draw_title_layout = R.id.draw_title_layout;
    public static final int draw_view = R.id.draw_view;
    public static final int editOkButton = R.id.edit_ok_button;
    public static final int editResetButton = R.id.edit_reset_button;
    /**
     * editText and edit_text share R.id.edit_text, and editTextLayout and edit_text_layout share
     * R.id.edit_text_layout.
     */
    public static final int editText = R.id.edit_text;
    public static final int editTextLayout = R.id.edit_text_layout;
    public static final int edit_text = R.id.edit_text;
    public static final int edit_text_cancel = R.id.edit_text_cancel;
    public static final int edit_text_layout = R.id.edit_text_layout;
    public static final int edit_text_ok = R.id.edit_text_ok;
    /**
     * Reads R.id.filter, which is a separate entry from R.id.filter_button behind filterButton on
     * the next line.
     */
    public static final int filter = R.id.filter;
    public static final int filterButton = R.id.filter_button;
    public static final int filter_back = R.id.filter_back;
    public static final int filter_frame = R.id.filter_frame;
    public static final int filter_layout = R.id.filter_layout;
    public static final int filter_name = R.id.filter_name;
    /**
     * Reads R.id.filter_recycler_view, which is distinct from R.id.recycler_view_filters behind
     * recycler_view_filters. The similar wording does not make them the same id.
     */
    public static final int filter_recycler_view = R.id.filter_recycler_view;
    public static final int filter_seek_bar_layout = R.id.filter_seek_bar_layout;
    public static final int filter_set_name = R.id.filter_set_name;
    public static final int filter_set_recycler_view = R.id.filter_set_recycler_view;
    /**
     * Reads R.id.filter_set_thumb, a separate entry from R.id.image_view_filter_set_thumb behind
     * image_view_filter_set_thumb.
     */
    public static final int filter_set_thumb = R.id.filter_set_thumb;
    public static final int filter_thumb = R.id.filter_thumb;
    public static final int fit = R.id.fit;
    public static final int flipHorizontal = R.id.flip_horizontal;
    public static final int flipVertical = R.id.flip_vertical;
    public static final int font_frame = R.id.font_frame;
    public static final int font_icon = R.id.font_icon;
    public static final int frameButton = R.id.frame_button;
    /**
     * Bound to R.id.frame_null, the same entry as FRAME_NULL near the top of this block.
     */
    public static final int frameNull = R.id.frame_null;
    public static final int freestyle_parent_view = R.id.freestyle_parent_view;
    public static final int freestyle_space_view = R.id.freestyle_space_view;
    public static final int freestyle_view = R.id.freestyle_view;
    public static final int glitch = R.id.glitch;
    public static final int glitchButton = R.id.glitch_button;
    public static final int glitchClose = R.id.glitch_close;
    public static final int gradientRecyclerView = R.id.gradient_recycler_view;
    public static final int guideLineView = R.id.guide_line_view;
    public static final int helpButton = R.id.help_button;
    public static final int hiddenView = R.id.hidden_view;
    public static final int iconOpacity = R.id.icon_opacity;
    public static final int iconSize = R.id.icon_size;
    public static final int imageIcon = R.id.image_icon;
    public static final int image_thumb = R.id.image_thumb;
    public static final int image_view_filter_set_thumb = R.id.image_view_filter_set_thumb;
    public static final int image_view_filter_thumb = R.id.image_view_filter_thumb;
    /**
     * ivAdjustThumb and iv_adjust_thumb share R.id.iv_adjust_thumb. adjust_thumb reads the
     * separate entry R.id.adjust_thumb.
     */
    public static final int ivAdjustThumb = R.id.iv_adjust_thumb;
    /**
     * The iv-prefixed camel-case fields here pair with snake-case fields below that read the same
     * R.id entry: black, colour, gradient, matte and white.
     */
    public static final int ivBlackColor = R.id.iv_black_color;
    public static final int ivColor = R.id.iv_color;
    public static final int ivGradientColor = R.id.iv_gradient_color;
    public static final int ivMatteColor = R.id.iv_matte_color;
    /**
     * Reads R.id.iv_picker_color, which is not the R.id.iv_color_picker entry behind
     * IV_COLOR_PICKER.
     */
    public static final int ivPickerColor = R.id.iv_picker_color;
    /**
     * Shares R.id.iv_select with IV_SELECT. The two names always hold one value.
     */
    public static final int ivSelect = R.id.iv_select;
    public static final int ivWhiteColor = R.id.iv_white_color;
    public static final int iv_adjust_thumb = R.id.iv_adjust_thumb;
    public static final int iv_black_color = R.id.iv_black_color;
    public static final int iv_color = R.id.iv_color;
    public static final int iv_delete = R.id.iv_delete;
    public static final int iv_frame = R.id.iv_frame;
    public static final int iv_gradient_color = R.id.iv_gradient_color;
    public static final int iv_image_icon = R.id.iv_image_icon;
    public static final int iv_matte_color = R.id.iv_matte_color;
    public static final int iv_progress_icon = R.id.iv_progress_icon;
    public static final int iv_white_color = R.id.iv_white_color;
    public static final int layoutAlbumName = R.id.layout_album_name;
    public static final int layoutButton = R.id.layout_button;
    public static final int layoutGlitchMenu = R.id.layout_glitch_menu;
    public static final int layoutGlitchSeekBar = R.id.layout_glitch_seek_bar;
    public static final int layoutOverlayMenu = R.id.layout_overlay_menu;
    public static final int layoutOverlayOpacity = R.id.layout_overlay_opacity;
    public static final int layoutPreview = R.id.layout_preview;
    public static final int layout_seek_bar = R.id.layout_seek_bar;
    public static final int marginButton = R.id.margin_button;
    /**
     * menuContainer and menu_container share R.id.menu_container. menu_container_normal and
     * menu_container_overlay read their own separate entries.
     */
    public static final int menuContainer = R.id.menu_container;
    public static final int menu_add = R.id.menu_add;
    public static final int menu_background = R.id.menu_background;
    public static final int menu_close = R.id.menu_close;
    public static final int menu_container = R.id.menu_container;
    public static final int menu_container_normal = R.id.menu_container_normal;
    public static final int menu_container_overlay = R.id.menu_container_overlay;
    public static final int menu_draw = R.id.menu_draw;
    public static final int menu_filter = R.id.menu_filter;
    public static final int menu_filter_page_1 = R.id.menu_filter_page_1;
    public static final int menu_frame = R.id.menu_frame;
    public static final int menu_glitch = R.id.menu_glitch;
    public static final int menu_layout = R.id.menu_layout;
    public static final int menu_layout_page_1 = R.id.menu_layout_page_1;
    public static final int menu_layout_page_2 = R.id.menu_layout_page_2;
    public static final int menu_sticker = R.id.menu_sticker;
    public static final int menu_text = R.id.menu_text;
    public static final int mirror = R.id.mirror;
    public static final int mosaic = R.id.mosaic;
    /**
     * navigationBar and navigation_bar on the next line both read R.id.navigation_bar.
     */
    public static final int navigationBar = R.id.navigation_bar;
    public static final int navigation_bar = R.id.navigation_bar;
    public static final int nullIcon = R.id.null_icon;
    public static final int overlayMenuContainer = R.id.overlay_menu_container;
    public static final int pen_preview_view = R.id.pen_preview_view;
    public static final int pen_recycler_view = R.id.pen_recycler_view;
    public static final int photoStickerButton = R.id.photo_sticker_button;
    public static final int photo_group_list_view = R.id.photo_group_list_view;
    public static final int photo_list = R.id.photo_list;
    public static final int photo_recycler_view = R.id.photo_recycler_view;
    public static final int picture_album_recycler = R.id.picture_album_recycler;
    public static final int picture_recycler = R.id.picture_recycler;
    public static final int progressIcon = R.id.progress_icon;
    public static final int ps_photo_select_cancel = R.id.ps_photo_select_cancel;
    public static final int ps_photo_select_complete = R.id.ps_photo_select_complete;
    public static final int ratioButton = R.id.ratio_button;
    public static final int ratioList = R.id.ratio_list;
    public static final int ratioRecyclerView = R.id.ratio_recycler_view;
    public static final int ratioSeekBar = R.id.ratio_seek_bar;
    public static final int ratioSizeText = R.id.ratio_size_text;
    /**
     * Reads R.id.recycler_view, a generic entry separate from the many more specific recycler-view
     * ids in this block.
     */
    public static final int recyclerView = R.id.recycler_view;
    public static final int recycler_view_filter_set = R.id.recycler_view_filter_set;
    public static final int recycler_view_filters = R.id.recycler_view_filters;
    public static final int reset = R.id.reset;
    public static final int rootLayout = R.id.root_layout;
    public static final int root_view = R.id.root_view;
    public static final int rotate = R.id.rotate;
    public static final int rotateClockwise = R.id.rotate_clockwise;
    public static final int rotateRight = R.id.rotate_right;
    public static final int rvAdjust = R.id.rv_adjust;
    public static final int rvAlbum = R.id.rv_album;
    public static final int rvColor = R.id.rv_color;
    public static final int rvGlitch = R.id.rv_glitch;
    public static final int rvGradient = R.id.rv_gradient;
    public static final int rvPhoto = R.id.rv_photo;
    public static final int rv_bubble_list = R.id.rv_bubble_list;
    public static final int rv_font = R.id.rv_font;
    public static final int rv_text_config = R.id.rv_text_config;
    public static final int saveButton = R.id.save_button;
    public static final int scrollContainer = R.id.scroll_container;
    /**
     * seekBar and seek_bar share R.id.seek_bar, and seekBarLayout and seek_bar_layout share
     * R.id.seek_bar_layout. seekBarIcon, seekBarOpacity and seekBarValue read their own entries.
     */
    public static final int seekBar = R.id.seek_bar;
    public static final int seekBarIcon = R.id.seek_bar_icon;
    public static final int seekBarLayout = R.id.seek_bar_layout;
    public static final int seekBarOpacity = R.id.seek_bar_opacity;
    public static final int seekBarValue = R.id.seek_bar_value;
    public static final int seek_bar = R.id.seek_bar;
    public static final int seek_bar_layout = R.id.seek_bar_layout;
    public static final int selectIcon = R.id.select_icon;
    public static final int shadowColorBtn = R.id.shadow_color_btn;
    public static final int shadowColorRecyclerView = R.id.shadow_color_recycler_view;
    public static final int shadowOpacitySeekBar = R.id.shadow_opacity_seek_bar;
    public static final int shadowOpacityText = R.id.shadow_opacity_text;
    public static final int shadowSizeSeekBar = R.id.shadow_size_seek_bar;
    public static final int shadowSizeText = R.id.shadow_size_text;
    public static final int singleEditClose = R.id.single_edit_close;
    public static final int singleRotateClose = R.id.single_rotate_close;
    public static final int singleScrollView = R.id.single_scroll_view;
    public static final int stickerButton = R.id.sticker_button;
    /**
     * stickerView and sticker_view further down both come from R.id.sticker_view.
     */
    public static final int stickerView = R.id.sticker_view;
    public static final int sticker_fragment_menu_fl = R.id.sticker_fragment_menu_fl;
    public static final int sticker_menu_back1 = R.id.sticker_menu_back1;
    public static final int sticker_menu_refresh0 = R.id.sticker_menu_refresh0;
    public static final int sticker_menu_tab_layout = R.id.sticker_menu_tab_layout;
    public static final int sticker_menu_view_pager = R.id.sticker_menu_view_pager;
    public static final int sticker_text_menu_bubble = R.id.sticker_text_menu_bubble;
    public static final int sticker_text_menu_color = R.id.sticker_text_menu_color;
    public static final int sticker_text_menu_edit = R.id.sticker_text_menu_edit;
    public static final int sticker_text_menu_font = R.id.sticker_text_menu_font;
    public static final int sticker_text_menu_style = R.id.sticker_text_menu_style;
    public static final int sticker_text_menu_vp = R.id.sticker_text_menu_vp;
    public static final int sticker_view = R.id.sticker_view;
    public static final int store_button = R.id.store_button;
    public static final int swap = R.id.swap;
    /**
     * tabLayout and tab_layout two lines below both read R.id.tab_layout.
     */
    public static final int tabLayout = R.id.tab_layout;
    public static final int tab_image = R.id.tab_image;
    public static final int tab_layout = R.id.tab_layout;
    public static final int tab_title = R.id.tab_title;
    public static final int textButton = R.id.text_button;
    public static final int textColorBtn = R.id.text_color_btn;
    public static final int text_bubble_image = R.id.text_bubble_image;
    public static final int text_config_thumb = R.id.text_config_thumb;
    public static final int text_view_filter_name = R.id.text_view_filter_name;
    public static final int text_view_filter_set_name = R.id.text_view_filter_set_name;
    public static final int toggle_directory_text_view = R.id.toggle_directory_text_view;
    /**
     * tvAdjustName and tv_adjust_name share R.id.tv_adjust_name, and tvAdjustValue and
     * tv_adjust_value share R.id.tv_adjust_value. adjust_name and adjust_value earlier read
     * separate entries without the tv prefix.
     */
    public static final int tvAdjustName = R.id.tv_adjust_name;
    public static final int tvAdjustValue = R.id.tv_adjust_value;
    public static final int tvAlbumName = R.id.tv_album_name;
    public static final int tvOpacity = R.id.tv_opacity;
    public static final int tvOpacitySize = R.id.tv_opacity_size;
    public static final int tvPreviewTitle = R.id.tv_preview_title;
    public static final int tvSize = R.id.tv_size;
    public static final int tv_adjust_name = R.id.tv_adjust_name;
    /**
     * Reads R.id.tv_adjust_type, which has no camel-case alias in this block.
     */
    public static final int tv_adjust_type = R.id.tv_adjust_type;
    public static final int tv_adjust_value = R.id.tv_adjust_value;
    public static final int tv_progress_size = R.id.tv_progress_size;
    /**
     * viewPager and view_pager on the next line are both bound to R.id.view_pager, the last alias
     * pair in the class.
     */
    public static final int viewPager = R.id.view_pager;
    public static final int view_pager = R.id.view_pager;
    /**
     * zoomIn and zoomOut read two separate R.id entries, so they hold different values once
     * resources are built.
     */
    public static final int zoomIn = R.id.zoom_in;
    public static final int zoomOut = R.id.zoom_out;
}
