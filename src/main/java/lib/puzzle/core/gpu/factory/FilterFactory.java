/*
 * Creates puzzle-editor filters by type. A switch builds the filter and thumbnail for types 1 to
 * 14, and the matching name from NAMES is then set on it. createFilterList calls this for every
 * type, after the caller's no-filter entry.
 */
package lib.puzzle.core.gpu.factory;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import daily.StoryFilter;
import daily.WarmFilter;
import filter.GpuFilter;
import photo.selfie.beauty.candy.camera.R;
import preset.EveningGlowFilter;
import preset.HudsonFilter;
import preset.LomoFilter;
import preset.N1977Filter;
import preset.NashvilleFilter;
import preset.NostalgiaFilter;
import preset.RomanceFilter;
import preset.SkinWhitenFilter;
import preset.SpringFilter;
import preset.SunriseFilter;
import preset.SunsetFilter;
import preset.YellowFilter;

/**
 * The filters of the puzzle editor's photo menu, numbered by type: 0 is no filter, 1 to 14 the
 * daily filters of the filter catalogue. The list position of a filter is its type.
 */
public class FilterFactory {

    /**
     * Names in type order: entry type - 1 belongs to that type. The array's length must match the
     * switch cases, or createFilterList adds nulls for the extra types.
     */
    private static final int[] NAMES = {R.string.filter_name_story, R.string.filter_name_warm,
            R.string.filter_name_nostalgia, R.string.filter_name_yellow, R.string.filter_name_n1997,
            R.string.filter_name_glow, R.string.filter_name_skinwhiten, R.string.filter_name_sunrise,
            R.string.filter_name_sunset, R.string.filter_name_romance, R.string.filter_name_nashville,
            R.string.filter_name_lomo, R.string.filter_name_spring, R.string.filter_name_hudson};

    /** A new filter of the type, or null for type 0 (no filter). */
    public static GpuFilter createFilter(int type, Context context) {
        GpuFilter filter;
        switch (type) {
            case 1: filter = new StoryFilter(context, R.drawable.filter_thumb_daily1); break;
            case 2: filter = new WarmFilter(context, R.drawable.filter_thumb_daily2); break;
            case 3: filter = new NostalgiaFilter(context, R.drawable.filter_thumb_daily3); break;
            case 4: filter = new YellowFilter(context, R.drawable.filter_thumb_daily4); break;
            case 5: filter = new N1977Filter(context, R.drawable.filter_thumb_daily5); break;
            case 6: filter = new EveningGlowFilter(context, R.drawable.filter_thumb_daily6); break;
            case 7: filter = new SkinWhitenFilter(context, R.drawable.filter_thumb_daily7); break;
            case 8: filter = new SunriseFilter(context, R.drawable.filter_thumb_daily8); break;
            case 9: filter = new SunsetFilter(context, R.drawable.filter_thumb_daily9); break;
            case 10: filter = new RomanceFilter(context, R.drawable.filter_thumb_daily10); break;
            case 11: filter = new NashvilleFilter(context, R.drawable.filter_thumb_daily11); break;
            case 12: filter = new LomoFilter(context, R.drawable.filter_thumb_daily12); break;
            case 13: filter = new SpringFilter(context, R.drawable.filter_thumb_daily13); break;
            case 14: filter = new HudsonFilter(context, R.drawable.filter_thumb_daily14); break;
            // Type 0 and any number outside 1 to 14, negatives included, return null before the
            // name lookup, so NAMES is never indexed out of range.
            default: return null;
        }
        // Example: type 3 builds a NostalgiaFilter and gets NAMES[2], filter_name_nostalgia.
        filter.setNameResId(NAMES[type - 1]);
        return filter;
    }

    /** The given no-filter entry, then one filter of each type. */
    public static List<GpuFilter> createFilterList(Context context, GpuFilter originalFilter) {
        List<GpuFilter> filters = new ArrayList<>();
        // The caller's entry, null included, sits at index 0, so each later filter's index equals
        // its type.
        filters.add(originalFilter);
        // Each call builds fresh filter objects; nothing is cached between lists.
        for (int type = 1; type <= NAMES.length; type++) {
            filters.add(createFilter(type, context));
        }
        return filters;
    }
}
