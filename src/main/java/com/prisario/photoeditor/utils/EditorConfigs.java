/*
 * Central catalogue of the editor's fixed menus: resource id arrays for presets, effects, colours,
 * borders, shapes, crops and adjust thumbnails, plus builders for the GPU filter lists and the
 * crop ratio options. The four static arrays are shared by every caller, while each method builds
 * a new array or list on every call, so callers may reorder or trim what they get. The ratio list
 * is built from a Context and then narrowed by the three ratio methods, which pass a width
 * condition to CollectionUtils.filter.
 */
package com.prisario.photoeditor.utils;

import android.content.Context;

import adjust.BrightnessFilter;
import adjust.ColorTemperatureFilter;
import adjust.ContrastFilter;
import adjust.CurveFilter;
import adjust.FadeFilter;
import adjust.GrainFilter;
import adjust.HighlightFilter;
import adjust.HueFilter;
import adjust.LookupFilter;
import adjust.SaturationFilter;
import adjust.SharpnessFilter;
import adjust.TextureFilter;
import adjust.VignetteFilter;
import blur.BlurFilter;
import effect.DistortFilter;
import effect.EmbossFilter;
import effect.GlitchFilter;
import effect.LightLeakFilter;
import effect.MirrorFilter;
import effect.MosaicFilter;
import effect.NoiseFilter;
import effect.OilFilter;
import effect.PixelateFilter;
import preset.SketchFilter;
import effect.SplitFilter;
import filter.GpuFilter;
import app.res.ResourceIds;
import app.res.StringRes;

import com.prisario.photoeditor.entity.RatioEntity;
import com.lb.library.CollectionUtils;
import com.lb.library.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class EditorConfigs {

    /**
     * Fourteen preset thumbnails in list order; the field is final, but the array's elements can
     * still be written by any caller, and such a write is seen by every other reader.
     */
    public static final int[] presetIds = {
            ResourceIds.presetImage1,
            ResourceIds.presetImage2,
            ResourceIds.presetImage3,
            ResourceIds.presetImage4,
            ResourceIds.presetImage5,
            ResourceIds.presetImage6,
            ResourceIds.presetImage7,
            ResourceIds.presetImage8,
            ResourceIds.presetImage9,
            ResourceIds.presetImage10,
            ResourceIds.presetImage11,
            ResourceIds.presetImage12,
            ResourceIds.presetImage13,
            ResourceIds.presetImage14
    };
    /**
     * Thirty effect images held in one shared array, separate from getEffectIds, which builds a
     * new 29-entry array of other resources on each call.
     */
    public static final int[] effectIds = {
            ResourceIds.effectImage1,
            ResourceIds.effectImage2,
            ResourceIds.effectImage3,
            ResourceIds.effectImage4,
            ResourceIds.effectImage5,
            ResourceIds.effectImage6,
            ResourceIds.effectImage7,
            ResourceIds.effectImage8,
            ResourceIds.effectImage9,
            ResourceIds.effectImage10,
            ResourceIds.effectImage11,
            ResourceIds.effectImage12,
            ResourceIds.effectImage13,
            ResourceIds.effectImage14,
            ResourceIds.effectImage15,
            ResourceIds.effectImage16,
            ResourceIds.effectImage17,
            ResourceIds.effectImage18,
            ResourceIds.effectImage19,
            ResourceIds.effectImage20,
            ResourceIds.effectImage21,
            ResourceIds.effectImage22,
            ResourceIds.effectImage23,
            ResourceIds.effectImage24,
            ResourceIds.effectImage25,
            ResourceIds.effectImage26,
            ResourceIds.effectImage27,
            ResourceIds.effectImage28,
            ResourceIds.effectImage29,
            ResourceIds.effectImage30,
    };
    /**
     * Unlike the two arrays above, this field and borderIds are not final, so the field itself can
     * be pointed at a different array.
     */
    public static int[] colorIds = {
            ResourceIds.colorImage1,
            ResourceIds.colorImage2,
            ResourceIds.colorImage3,
            ResourceIds.colorImage4
    };
    /**
     * Four border images shared statically; getBorderIds returns a different set of eight border
     * styles as a new array.
     */
    public static int[] borderIds = {
            ResourceIds.borderImage1,
            ResourceIds.borderImage2,
            ResourceIds.borderImage3,
            ResourceIds.borderImage4
    };

    /**
     * Returns string resource ids for the toolbar titles: thirteen entries, or fourteen when
     * isFromEdit is true. The extra title goes in at index 0, so in that mode every other title's
     * index moves up by one.
     */
    public static List<Integer> getToolbarIds(boolean isFromEdit) {
        List<Integer> list = new ArrayList<>();
        if (isFromEdit) {
            list.add(StringRes.toolbarTitleExtra);
        }
        list.add(StringRes.toolbarTitle1);
        list.add(StringRes.toolbarTitle2);
        list.add(StringRes.toolbarTitle3);
        list.add(StringRes.toolbarTitle4);
        list.add(StringRes.toolbarTitle5);
        list.add(StringRes.toolbarTitle6);
        list.add(StringRes.toolbarTitle7);
        list.add(StringRes.toolbarTitle8);
        list.add(StringRes.toolbarTitle9);
        list.add(StringRes.toolbarTitle10);
        list.add(StringRes.toolbarTitle11);
        list.add(StringRes.toolbarTitle12);
        list.add(StringRes.toolbarTitle13);
        return list;
    }

    /**
     * Follows the same layout as getToolbarIds: the extra tool is put first only when isFromEdit
     * is true, so for the same flag both lists have the same length, 13 or 14.
     */
    public static List<Integer> getSecondaryToolIds(boolean isFromEdit) {
        List<Integer> list = new ArrayList<>();
        if (isFromEdit) {
            list.add(ResourceIds.secondaryToolExtra);
        }
        list.add(ResourceIds.secondaryTool1);
        list.add(ResourceIds.secondaryTool2);
        list.add(ResourceIds.secondaryTool3);
        list.add(ResourceIds.secondaryTool4);
        list.add(ResourceIds.secondaryTool5);
        list.add(ResourceIds.secondaryTool6);
        list.add(ResourceIds.secondaryTool7);
        list.add(ResourceIds.secondaryTool8);
        list.add(ResourceIds.secondaryTool9);
        list.add(ResourceIds.secondaryTool10);
        list.add(ResourceIds.secondaryTool11);
        list.add(ResourceIds.secondaryTool12);
        list.add(ResourceIds.secondaryTool13);
        return list;
    }

    /**
     * Creates thirteen new filter instances on every call, so no filter object is shared between
     * two returned lists; the curve, lookup and texture filters take the Context, and the rest are
     * built without arguments.
     */
    public static ArrayList<GpuFilter> createEditFunctions(Context context) {
        ArrayList<GpuFilter> list = new ArrayList<>();
        list.add(new BrightnessFilter());
        list.add(new ContrastFilter());
        list.add(new HueFilter());
        list.add(new SaturationFilter());
        list.add(new SharpnessFilter());
        list.add(new HighlightFilter());
        list.add(new ColorTemperatureFilter());
        list.add(new VignetteFilter());
        list.add(new GrainFilter());
        list.add(new CurveFilter(context));
        list.add(new FadeFilter());
        list.add(new LookupFilter(context));
        list.add(new TextureFilter(context));
        return list;
    }

    /**
     * Builds 23 crop ratio options whose first argument runs from 0 to 22 and so matches list
     * position. None uses -1 for both numbers and Custom uses 0, which are the values the width
     * tests in the three methods below key on; every other hardcoded entry carries a positive
     * pair, such as 3 and 4 for 3:4.
     */
    public static List<RatioEntity> getRatioEntities(Context context) {
        List<RatioEntity> list = new ArrayList<>();
        list.add(new RatioEntity(0, context.getString(StringRes.ratioLabelNone), ResourceIds.ratioIconNone, -1, -1));
        list.add(new RatioEntity(1, context.getString(StringRes.ratioLabelCustom), ResourceIds.ratioIconCustom, 0, 0));
        list.add(new RatioEntity(2, "3:4", ResourceIds.ratioIcon3To4, 3, 4));
        list.add(new RatioEntity(3, "4:3", ResourceIds.ratioIcon4To3, 4, 3));
        list.add(new RatioEntity(4, "5:4", ResourceIds.ratioIcon5To4, 5, 4));
        list.add(new RatioEntity(5, "IG 1:1", ResourceIds.ratioIconIg1To1, 1, 1));
        list.add(new RatioEntity(6, "IG 4:5", ResourceIds.ratioIconIg4To5, 4, 5));
        // Story and Movie use integer pairs rather than reduced small ratios: 76 by 135, and 40 by
        // 17, which is about 2.35 to 1.
        list.add(new RatioEntity(7, "Ins Story", ResourceIds.ratioIconInsStory, 76, 135));
        list.add(new RatioEntity(8, "Movie", ResourceIds.ratioIconMovie, 40, 17));
        list.add(new RatioEntity(9, "1:2", ResourceIds.ratioIcon1To2, 1, 2));
        list.add(new RatioEntity(10, "2:3", ResourceIds.ratioIcon2To3, 2, 3));
        list.add(new RatioEntity(11, "3:2", ResourceIds.ratioIcon3To2, 3, 2));
        list.add(new RatioEntity(12, "9:16", ResourceIds.ratioIcon9To16, 9, 16));
        list.add(new RatioEntity(13, "16:9", ResourceIds.ratioIcon16To9, 16, 9));
        // Labels are not unique: Post appears at indices 14, 16 and 21 and Cover at 15 and 20, so
        // only the index tells these entries apart.
        list.add(new RatioEntity(14, "Post", ResourceIds.ratioIconPost4To3, 4, 3));
        list.add(new RatioEntity(15, "Cover", ResourceIds.ratioIconCover45To17, 45, 17));
        list.add(new RatioEntity(16, "Post", ResourceIds.ratioIconPost2To3, 2, 3));
        // A4 and A5 use the sheet sizes in millimetres, 210 by 297 and 148 by 210, which keeps the
        // paper's aspect ratio.
        list.add(new RatioEntity(17, "A4", ResourceIds.ratioIconA4, 210, 297));
        list.add(new RatioEntity(18, "A5", ResourceIds.ratioIconA5, 148, 210));
        // The Screen entry is the only one whose numbers depend on the device; they are read from
        // ScreenUtil each time the list is built.
        list.add(new RatioEntity(19, context.getString(StringRes.ratioLabelScreen), ResourceIds.ratioIconScreen, ScreenUtil.getScreenWidth(context, true), ScreenUtil.getScreenHeight(context, true)));
        list.add(new RatioEntity(20, "Cover", ResourceIds.ratioIconCover135To76, 135, 76));
        list.add(new RatioEntity(21, "Post", ResourceIds.ratioIconPost2To1, 2, 1));
        list.add(new RatioEntity(22, "Header", ResourceIds.ratioIconHeader, 3, 1));
        return list;
    }

    /**
     * Builds a new ratio list and hands it to CollectionUtils.filter with a condition that is true
     * only for width below zero, which among the hardcoded entries is None (-1). Because the list
     * is new, whatever the filter call does to it affects no other caller.
     */
    public static List<RatioEntity> getNegativeRatios(Context context) {
        List<RatioEntity> list = getRatioEntities(context);
        CollectionUtils.filter(list, new CollectionUtils.Condition<RatioEntity>() {

            @Override
            public boolean matches(RatioEntity ratioEntity) {
                return ratioEntity.getWidth() < 0;
            }
        });
        return list;
    }

    /**
     * Same pattern with width at most zero, which among the hardcoded entries matches None and
     * Custom at indices 0 and 1.
     */
    public static List<RatioEntity> getFreeRatios(Context context) {
        List<RatioEntity> list = getRatioEntities(context);
        CollectionUtils.filter(list, new CollectionUtils.Condition<RatioEntity>() {
            @Override
            public boolean matches(RatioEntity ratioEntity) {
                return ratioEntity.getWidth() <= 0;
            }
        });
        return list;
    }

    /**
     * Same pattern with width exactly zero, which among the hardcoded entries matches only Custom
     * at index 1.
     */
    public static List<RatioEntity> getFixedRatios(Context context) {
        List<RatioEntity> list = getRatioEntities(context);
        CollectionUtils.filter(list, new CollectionUtils.Condition<RatioEntity>() {
            @Override
            public boolean matches(RatioEntity ratioEntity) {
                return ratioEntity.getWidth() == 0;
            }
        });
        return list;
    }

    /**
     * Eight border styles returned as a new array on each call, so changing it does not affect
     * later calls.
     */
    public static int[] getBorderIds() {
        return new int[]{
                ResourceIds.borderStyle1,
                ResourceIds.borderStyle2,
                ResourceIds.borderStyle3,
                ResourceIds.borderStyle4,
                ResourceIds.borderStyle5,
                ResourceIds.borderStyle6,
                ResourceIds.borderStyle7,
                ResourceIds.borderStyle8
        };
    }

    /**
     * Fifteen shape images, in a new array on each call.
     */
    public static int[] getShapeIds() {
        return new int[]{
                ResourceIds.shapeImage1,
                ResourceIds.shapeImage2,
                ResourceIds.shapeImage3,
                ResourceIds.shapeImage4,
                ResourceIds.shapeImage5,
                ResourceIds.shapeImage6,
                ResourceIds.shapeImage7,
                ResourceIds.shapeImage8,
                ResourceIds.shapeImage9,
                ResourceIds.shapeImage10,
                ResourceIds.shapeImage11,
                ResourceIds.shapeImage12,
                ResourceIds.shapeImage13,
                ResourceIds.shapeImage14,
                ResourceIds.shapeImage15,
        };
    }

    /**
     * Fifteen crop images; position 0 reuses the first shape image resource, and positions 1 to 14
     * are crop images.
     */
    public static int[] getCropIds() {
        return new int[]{
                ResourceIds.shapeImage1,
                ResourceIds.cropImage2,
                ResourceIds.cropImage3,
                ResourceIds.cropImage4,
                ResourceIds.cropImage5,
                ResourceIds.cropImage6,
                ResourceIds.cropImage7,
                ResourceIds.cropImage8,
                ResourceIds.cropImage9,
                ResourceIds.cropImage10,
                ResourceIds.cropImage11,
                ResourceIds.cropImage12,
                ResourceIds.cropImage13,
                ResourceIds.cropImage14,
                ResourceIds.cropImage15,
        };
    }

    /**
     * Thirteen filters in list order: index 0 is a plain GpuFilter, followed by twelve effect
     * filters, each built with the Context and its own icon resource.
     */
    public static ArrayList<GpuFilter> createAdjustFunctions(Context context) {
        ArrayList<GpuFilter> list = new ArrayList<>();
        list.add(new GpuFilter());
        list.add(new BlurFilter(context, ResourceIds.blurIcon));
        list.add(new MosaicFilter(context, ResourceIds.mosaicIcon));
        list.add(new EmbossFilter(context, ResourceIds.embossIcon));
        list.add(new PixelateFilter(context, ResourceIds.pixelateIcon));
        list.add(new SplitFilter(context, ResourceIds.splitIcon));
        list.add(new GlitchFilter(context, ResourceIds.glitchIcon));
        list.add(new NoiseFilter(context, ResourceIds.noiseIcon));
        list.add(new MirrorFilter(context, ResourceIds.mirrorIcon));
        list.add(new SketchFilter(context, ResourceIds.sketchIcon));
        list.add(new OilFilter(context, ResourceIds.oilIcon));
        list.add(new DistortFilter(context, ResourceIds.distortIcon));
        list.add(new LightLeakFilter(context, ResourceIds.lightLeakIcon));
        return list;
    }

    /**
     * Twenty-seven adjust thumbnails, in a new array on each call.
     */
    public static int[] getAdjustIds() {
        return new int[]{
                ResourceIds.adjustImage1,
                ResourceIds.adjustImage2,
                ResourceIds.adjustImage3,
                ResourceIds.adjustImage4,
                ResourceIds.adjustImage5,
                ResourceIds.adjustImage6,
                ResourceIds.adjustImage7,
                ResourceIds.adjustImage8,
                ResourceIds.adjustImage9,
                ResourceIds.adjustImage10,
                ResourceIds.adjustImage11,
                ResourceIds.adjustImage12,
                ResourceIds.adjustImage13,
                ResourceIds.adjustImage14,
                ResourceIds.adjustImage15,
                ResourceIds.adjustImage16,
                ResourceIds.adjustImage17,
                ResourceIds.adjustImage18,
                ResourceIds.adjustImage19,
                ResourceIds.adjustImage20,
                ResourceIds.adjustImage21,
                ResourceIds.adjustImage22,
                ResourceIds.adjustImage23,
                ResourceIds.adjustImage24,
                ResourceIds.adjustImage25,
                ResourceIds.adjustImage26,
                ResourceIds.adjustImage27
        };
    }

    /**
     * Twenty-nine effect thumbnails built on each call, separate from the static effectIds array
     * of thirty.
     */
    public static int[] getEffectIds() {
        return new int[]{
                ResourceIds.effectThumb1,
                ResourceIds.effectThumb2,
                ResourceIds.effectThumb3,
                ResourceIds.effectThumb4,
                ResourceIds.effectThumb5,
                ResourceIds.effectThumb6,
                ResourceIds.effectThumb7,
                ResourceIds.effectThumb8,
                ResourceIds.effectThumb9,
                ResourceIds.effectThumb10,
                ResourceIds.effectThumb11,
                ResourceIds.effectThumb12,
                ResourceIds.effectThumb13,
                ResourceIds.effectThumb14,
                ResourceIds.effectThumb15,
                ResourceIds.effectThumb16,
                ResourceIds.effectThumb17,
                ResourceIds.effectThumb18,
                ResourceIds.effectThumb19,
                ResourceIds.effectThumb20,
                ResourceIds.effectThumb21,
                ResourceIds.effectThumb22,
                ResourceIds.effectThumb23,
                ResourceIds.effectThumb24,
                ResourceIds.effectThumb25,
                ResourceIds.effectThumb26,
                ResourceIds.effectThumb27,
                ResourceIds.effectThumb28,
                ResourceIds.effectThumb29,
        };
    }
}
