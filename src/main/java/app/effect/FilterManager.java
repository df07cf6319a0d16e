/*
 * Keeps the app-wide catalogue of GPU filters and turns a chosen filter plus the camera settings
 * into one filter ready to render. A lazily created singleton owns the shared state: the current
 * filter and index, the favorites read from and written back to CameraPreferences, and category
 * lists built on their first request. Filters are identified in three ways that must stay in step:
 * by thumbnail drawable id (createFilter, getFilterNameRes), by the ending of a text key
 * (findFilterByKey and the favorites), and by an integer category (getFilterCategory,
 * getFilterListByCategory and the positions in getFilterSets). buildFilterChain is static and
 * reads the static cameraModule, so the active module should be stored before a chain is built.
 */
package app.effect;

import app.camera.CameraPreferences;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import preset.AdoreFilter;
import preset.AmaroFilter;
import preset.AntiqueFilter;
import preset.BlackCatFilter;
import preset.BleachFilter;
import preset.BlueFilter;
import preset.BlueOrangeFilter;
import preset.BrannanFilter;
import preset.BrooklynFilter;
import preset.CalmFilter;
import preset.ComicFilter;
import preset.ContractFilter;
import preset.CoolFilter;
import preset.CoralFilter;
import preset.CozyFilter;
import preset.CrayonFilter;
import preset.DayLightFilter;
import preset.DistanceFilter;
import preset.DryFilter;
import preset.EarlyBirdFilter;
import preset.EdgeDetectionFilter;
import preset.EmeraldFilter;
import preset.EveningGlowFilter;
import preset.EvergreenFilter;
import preset.FairytaleFilter;
import preset.FogFilter;
import preset.FreudFilter;
import preset.FrostedFilter;
import preset.GrassFilter;
import preset.HealthyFilter;
import preset.HefeFilter;
import preset.HeightLightFilter;
import preset.HudsonFilter;
import preset.InkFilter;
import preset.InstantFilter;
import preset.InvertFilter;
import preset.KevinFilter;
import preset.LatteFilter;
import preset.LegofiedFilter;
import preset.LithoFilter;
import preset.LomoFilter;
import preset.MultiplyBlendFilter;
import preset.N1977Filter;
import preset.NashvilleFilter;
import preset.NoiseWarpFilter;
import preset.NostalgiaFilter;
import preset.PixarFilter;
import preset.PixelizeFilter;
import preset.ProcessFilter;
import preset.PunchFilter;
import preset.RainFilter;
import preset.ReliefFilter;
import preset.RiseFilter;
import preset.RomanceFilter;
import preset.SakuraFilter;
import preset.SketchFilter;
import preset.SkinWhitenFilter;
import preset.SoftFilter;
import preset.SpringFilter;
import preset.SunriseFilter;
import preset.SunsetFilter;
import preset.SutroFilter;
import preset.SweetsFilter;
import preset.TenderFilter;
import preset.ThermalFilter;
import preset.TileMosaicFilter;
import preset.ToasterFilter;
import preset.TrianglesMosaicFilter;
import preset.ValenciaFilter;
import preset.VintageFilter;
import preset.WaldenFilter;
import preset.WaveFilter;
import preset.WhiteCatFilter;
import preset.YellowFilter;

import blur.BlurFilter;
import capture.FoodLookupFilter;
import capture.HdrFilter;
import capture.ReductionFilter;

import mono.BlackFilter;
import mono.ClassicalFilter;
import mono.DecadeFilter;
import mono.GrayFilter;
import mono.InkwellFilter;
import mono.PaleFilter;
import mono.SilenceFilter;
import mono.VastFilter;
import mono.YellowingFilter;

import app.filter.catalog.FilterCatalog;

import adjust.ColorTemperatureFilter;
import adjust.VignetteFilter;
import beauty.BeautyFilter;
import beauty.BeautyLevelFilter;
import beauty.BeautyToneFilter;
import com.lb.library.ActivityMonitor;
import daily.StoryFilter;
import daily.WarmFilter;
import filter.GpuFilter;
import adjust.LookupFilter;
import core.lib.editor.gpu.filter.base.AdjustFilterGroup;
import filterset.FilterSet;
import photo.selfie.beauty.candy.camera.R;

/**
 * Extends FilterCatalog, from which it inherits allFilters, noFilter and the named filter
 * instances such as nostalgiaFilter and lookup14Filter that the lookup, list and category methods
 * hand out. The only filters this class creates and keeps are the seven food lookup fields
 * declared below. Instances returned by findFilterByKey and the category lists are shared objects;
 * buildFilterChain with oldFilter true is the route that swaps one for a private copy before
 * setting a value.
 */
public class FilterManager extends FilterCatalog {

    /**
     * Lazily filled cache behind getDefaultFilters. It starts empty and is filled on the first
     * call, so the order of the adds there is the order callers see. Emptiness is the only guard,
     * so clearing this list makes the next call rebuild it with the same entries.
     */
    private final ArrayList<GpuFilter> defaultFilters = new ArrayList<>();
    /**
     * Filter selected by callers. It is only stored and returned here; buildFilterChain takes its
     * filter as a parameter instead of reading this field, so setting it does not by itself change
     * any chain.
     */
    private GpuFilter currentFilter;
    /**
     * Favorite entries in the form time&name, where time is the millisecond clock value at which
     * the filter was liked and name is the filter key. The text before the first '&' must parse as
     * a long, because getFavoriteFilters sorts on it. updateFavorite writes the whole set back to
     * CameraPreferences after each change.
     */
    private final Set<String> favoriteKeys;
    /**
     * Reused output list of getFavoriteFilters. It is created on the first call and then cleared
     * and refilled on each later call, so a list returned earlier changes its contents when the
     * method runs again.
     */
    private ArrayList<GpuFilter> sortedFilters;

    /**
     * Index stored beside currentFilter for callers; nothing in the class derives or checks it, so
     * no range is enforced.
     */
    private int filterIndex;
    /**
     * Active camera module, held as a string resource id and set to the photo module at start. It
     * is public and static, so module switching writes it directly. isSupportedModule and the
     * pro-only colour temperature step in buildFilterChain read it each time a chain is built.
     */
    public static int cameraModule = R.string.camera_module_photo;
    /**
     * Singleton slot for the double-checked locking in getInstance. volatile makes any thread that
     * sees a non-null value also see the fully constructed manager.
     */
    private static volatile FilterManager instance = null;

    /**
     * Seven shared food lookup filters built in the constructor from their lookup tables and
     * thumbnails. getAllFilters lists them, and findFilterByKey returns them for keys ending in
     * Lookup_Fruit, Lookup_Yummy and the other Lookup_ names.
     */
    private final FoodLookupFilter fruitFilter;
    private final FoodLookupFilter yummyFilter;
    private final FoodLookupFilter pastaFilter;
    private final FoodLookupFilter fishFilter;
    private final FoodLookupFilter crispyFilter;
    private final FoodLookupFilter meatFilter;
    private final FoodLookupFilter saladsFilter;

    /**
     * Private, so getInstance is the only way in, and it passes the application context. The
     * superclass is set up first, then the food filters are built and the saved favorites are
     * loaded. The cached lists declared here stay empty until they are first requested.
     */
    private FilterManager(Context context) {
        super(context);

        // Each food filter pairs a raw lookup table with the thumbnail drawable that identifies
        // it. createFilter and getFilterNameRes match on those same thumbnails,
        // filter_thumb_food17 to food23, so a table or thumbnail changed here has to be changed
        // there as well.
        fruitFilter = new FoodLookupFilter(R.raw.lut_fruit, context, R.drawable.filter_thumb_food17);
        yummyFilter = new FoodLookupFilter(R.raw.lut_yummy, context, R.drawable.filter_thumb_food18);
        pastaFilter = new FoodLookupFilter(R.raw.lut_pasta, context, R.drawable.filter_thumb_food19);
        fishFilter = new FoodLookupFilter(R.raw.lut_fish, context, R.drawable.filter_thumb_food20);
        crispyFilter = new FoodLookupFilter(R.raw.lut_crispy, context, R.drawable.filter_thumb_food21);
        meatFilter = new FoodLookupFilter(R.raw.lut_meat, context, R.drawable.filter_thumb_food22);
        saladsFilter = new FoodLookupFilter(R.raw.lut_salads, context, R.drawable.filter_thumb_food23);

        // Copies the stored favorites into a new HashSet that updateFavorite can add to and remove
        // from. Entries are not checked here, so a malformed stored entry only shows up later,
        // when getFavoriteFilters parses it.
        favoriteKeys = new HashSet<>(CameraPreferences.getInstance().getFavoriteFilters());
    }

    /**
     * Builds a new, unshared instance of the filter identified by the given filter's thumbnail
     * drawable id, or returns null when no branch matches that thumbnail. buildFilterChain relies
     * on this to get a copy it can set a value on without altering the catalogue instance the user
     * picked from. Every branch ends its arguments with 0, and branches that share a class differ
     * only in their other arguments. A new filter needs a branch here, a name in getFilterNameRes
     * and, to be found from a favorite entry, an ending in findFilterByKey.
     */
    public static GpuFilter createFilter(GpuFilter gpuFilter, Context context) {
        // The thumbnail id is the lookup key. For example, a filter whose getThumbResId returns
        // filter_thumb_natural4 falls through the chain to that test and comes back as new
        // AmaroFilter(context, 0). gpuFilter must be non-null because its method is called at
        // once; buildFilterChain checks this before calling.
        int filterThumbResId = gpuFilter.getThumbResId();
        if (filterThumbResId == R.drawable.filter_thumb_daily1) {
            // Daily1 to daily14 each map to their own class with only the context and the trailing
            // 0, so these copies take no per-filter numbers.
            return new StoryFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_daily2) {
            return new WarmFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_daily3) {
            return new NostalgiaFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_daily4) {
            return new YellowFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_daily5) {
            return new N1977Filter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_daily6) {
            return new EveningGlowFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_daily7) {
            return new SkinWhitenFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_daily8) {
            return new SunriseFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_daily9) {
            return new SunsetFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_daily10) {
            return new RomanceFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_daily11) {
            return new NashvilleFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_daily12) {
            return new LomoFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_daily13) {
            return new SpringFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_daily14) {
            return new HudsonFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_people1) {
            // The people thumbnails start here. people2 and people3 build the same
            // BeautyLevelFilter class and differ only in the middle argument, 5 against 3.
            return new BeautyFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_people2) {
            return new BeautyLevelFilter(context, 5, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_people3) {
            return new BeautyLevelFilter(context, 3, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_people4) {
            // people4 to people12 all build BeautyToneFilter with four float arguments, and only
            // those numbers tell the variants apart. For example, people4 passes 0.4f, 0.35f as
            // its last two floats and people5 passes 0.4f, 0.6f, while the first two are the same.
            return new BeautyToneFilter(context, 0.33f, 0.63f, 0.4f, 0.35f, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_people5) {
            return new BeautyToneFilter(context, 0.33f, 0.63f, 0.4f, 0.6f, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_people6) {
            return new BeautyToneFilter(context, 0.33f, 0.63f, 0.7f, 0.35f, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_people7) {
            return new BeautyToneFilter(context, 0.33f, 0.63f, 0.7f, 0.6f, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_people8) {
            return new BeautyToneFilter(context, 0.33f, 0.3f, 0.7f, 0.6f, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_people9) {
            return new BeautyToneFilter(context, 0.0f, 0.99f, 0.7f, 0.6f, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_people10) {
            return new BeautyToneFilter(context, 0.33f, 0.63f, 0.4f, 0.0f, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_people11) {
            return new BeautyToneFilter(context, 0.33f, 0.63f, 1.0f, 0.0f, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_people12) {
            return new BeautyToneFilter(context, 0.33f, 0.63f, 0.4f, 1.0f, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_colorful1) {
            // colorful1 to colorful4 blend with the raw resources blend1 to blend4 and pass 200.
            // colorful5 to colorful18 blend with drawable gradient backgrounds and pass 100. The
            // kind of resource and the number change together at that boundary.
            return new MultiplyBlendFilter(context, R.raw.blend1, 200, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_colorful2) {
            return new MultiplyBlendFilter(context, R.raw.blend2, 200, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_colorful3) {
            return new MultiplyBlendFilter(context, R.raw.blend3, 200, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_colorful4) {
            return new MultiplyBlendFilter(context, R.raw.blend4, 200, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_colorful5) {
            return new MultiplyBlendFilter(context, R.drawable.graduient_background0, 100, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_colorful6) {
            return new MultiplyBlendFilter(context, R.drawable.graduient_background1, 100, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_colorful7) {
            return new MultiplyBlendFilter(context, R.drawable.graduient_background2, 100, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_colorful8) {
            return new MultiplyBlendFilter(context, R.drawable.graduient_background3, 100, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_colorful9) {
            return new MultiplyBlendFilter(context, R.drawable.graduient_background4, 100, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_colorful10) {
            return new MultiplyBlendFilter(context, R.drawable.graduient_background5, 100, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_colorful11) {
            return new MultiplyBlendFilter(context, R.drawable.graduient_background6, 100, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_colorful12) {
            return new MultiplyBlendFilter(context, R.drawable.graduient_background7, 100, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_colorful13) {
            return new MultiplyBlendFilter(context, R.drawable.graduient_background8, 100, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_colorful14) {
            return new MultiplyBlendFilter(context, R.drawable.graduient_background9, 100, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_colorful15) {
            return new MultiplyBlendFilter(context, R.drawable.graduient_background10, 100, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_colorful16) {
            return new MultiplyBlendFilter(context, R.drawable.graduient_background11, 100, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_colorful17) {
            return new MultiplyBlendFilter(context, R.drawable.graduient_background12, 100, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_colorful18) {
            return new MultiplyBlendFilter(context, R.drawable.graduient_background13, 100, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_natural1) {
            // natural1 to natural18 follow the same pattern of one class per thumbnail with no
            // extra arguments.
            return new SakuraFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_natural2) {
            return new PixarFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_natural3) {
            return new HealthyFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_natural4) {
            return new AmaroFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_natural5) {
            return new CalmFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_natural6) {
            return new BrannanFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_natural7) {
            return new RiseFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_natural8) {
            return new WaldenFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_natural9) {
            return new HefeFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_natural10) {
            return new EarlyBirdFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_natural11) {
            return new KevinFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_natural12) {
            return new ToasterFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_natural13) {
            return new TenderFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_natural14) {
            return new EmeraldFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_natural15) {
            return new EvergreenFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_natural16) {
            return new CoralFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_natural17) {
            return new GrassFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_natural18) {
            return new SoftFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_food1) {
            // food1 to food16 use the plain LookupFilter with tables lut_food1 to lut_food16, and
            // the table number matches the thumbnail number.
            return new LookupFilter(R.raw.lut_food1, context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_food2) {
            return new LookupFilter(R.raw.lut_food2, context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_food3) {
            return new LookupFilter(R.raw.lut_food3, context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_food4) {
            return new LookupFilter(R.raw.lut_food4, context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_food5) {
            return new LookupFilter(R.raw.lut_food5, context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_food6) {
            return new LookupFilter(R.raw.lut_food6, context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_food7) {
            return new LookupFilter(R.raw.lut_food7, context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_food8) {
            return new LookupFilter(R.raw.lut_food8, context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_food9) {
            return new LookupFilter(R.raw.lut_food9, context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_food10) {
            return new LookupFilter(R.raw.lut_food10, context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_food11) {
            return new LookupFilter(R.raw.lut_food11, context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_food12) {
            return new LookupFilter(R.raw.lut_food12, context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_food13) {
            return new LookupFilter(R.raw.lut_food13, context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_food14) {
            return new LookupFilter(R.raw.lut_food14, context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_food15) {
            return new LookupFilter(R.raw.lut_food15, context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_food16) {
            return new LookupFilter(R.raw.lut_food16, context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_food17) {
            // food17 to food23 build FoodLookupFilter instead, from the same tables the
            // constructor uses for its shared food fields. These are fresh objects, separate from
            // those fields, so a value set on one does not reach the other.
            return new FoodLookupFilter(R.raw.lut_fruit, context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_food18) {
            return new FoodLookupFilter(R.raw.lut_yummy, context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_food19) {
            return new FoodLookupFilter(R.raw.lut_pasta, context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_food20) {
            return new FoodLookupFilter(R.raw.lut_fish, context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_food21) {
            return new FoodLookupFilter(R.raw.lut_crispy, context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_food22) {
            return new FoodLookupFilter(R.raw.lut_meat, context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_food23) {
            return new FoodLookupFilter(R.raw.lut_salads, context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_movie1) {
            // movie1 to movie14 map one to one to lut_movie1 to lut_movie14 through LookupFilter,
            // with the same numbering rule as the food tables.
            return new LookupFilter(R.raw.lut_movie1, context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_movie2) {
            return new LookupFilter(R.raw.lut_movie2, context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_movie3) {
            return new LookupFilter(R.raw.lut_movie3, context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_movie4) {
            return new LookupFilter(R.raw.lut_movie4, context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_movie5) {
            return new LookupFilter(R.raw.lut_movie5, context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_movie6) {
            return new LookupFilter(R.raw.lut_movie6, context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_movie7) {
            return new LookupFilter(R.raw.lut_movie7, context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_movie8) {
            return new LookupFilter(R.raw.lut_movie8, context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_movie9) {
            return new LookupFilter(R.raw.lut_movie9, context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_movie10) {
            return new LookupFilter(R.raw.lut_movie10, context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_movie11) {
            return new LookupFilter(R.raw.lut_movie11, context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_movie12) {
            return new LookupFilter(R.raw.lut_movie12, context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_movie13) {
            return new LookupFilter(R.raw.lut_movie13, context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_movie14) {
            return new LookupFilter(R.raw.lut_movie14, context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_art1) {
            // art1 to art18 are again one class per thumbnail.
            return new ThermalFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_art2) {
            return new InkFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_art3) {
            return new ReliefFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_art4) {
            return new CrayonFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_art5) {
            return new FrostedFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_art6) {
            return new PixelizeFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_art7) {
            return new TileMosaicFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_art8) {
            return new NoiseWarpFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_art9) {
            return new TrianglesMosaicFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_art10) {
            return new LegofiedFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_art11) {
            return new WaveFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_art12) {
            return new EdgeDetectionFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_art13) {
            return new DistanceFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_art14) {
            return new BlueOrangeFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_art15) {
            return new InvertFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_art16) {
            return new ValenciaFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_art17) {
            return new SketchFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_art18) {
            // ComicFilter is the only constructor in the chain that takes no context, just the
            // trailing 0.
            return new ComicFilter(0);
        } else if (filterThumbResId == R.drawable.filter_thumb_bw1) {
            // The bw thumbnails build classes from the mono package, one per thumbnail.
            return new ClassicalFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_bw2) {
            return new VastFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_bw3) {
            return new GrayFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_bw4) {
            return new DecadeFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_bw5) {
            return new BlackFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_bw6) {
            return new PaleFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_bw7) {
            return new InkwellFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_bw8) {
            return new YellowingFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_bw9) {
            return new SilenceFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_sky1) {
            return new HeightLightFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_sky2) {
            return new WhiteCatFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_sky3) {
            return new BlackCatFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_sky4) {
            return new DayLightFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_sky5) {
            return new FogFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_sky6) {
            return new SutroFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_sky7) {
            return new SweetsFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_sky8) {
            return new FreudFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_sky9) {
            return new ContractFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_sky10) {
            // sky10 and sky11 both build AntiqueFilter and differ only in the float, 0.85098f
            // against 0.1f. getFilterNameRes names them antique and ice, so the class alone does
            // not say which one a filter is; only the thumbnail does.
            return new AntiqueFilter(context, 0.85098f, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_sky11) {
            return new AntiqueFilter(context, 0.1f, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_sky12) {
            return new CoolFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_sky13) {
            return new BrooklynFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_sky14) {
            // sky14 and sky15 likewise share CozyFilter with 0.15f and 0.8f, and getFilterNameRes
            // names them cozy and tropic.
            return new CozyFilter(context, 0.15f, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_sky15) {
            return new CozyFilter(context, 0.8f, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_sky16) {
            return new RainFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_sky17) {
            return new DryFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_download1) {
            // download1 to download10 close the chain; any other thumbnail falls through to the
            // null return.
            return new AdoreFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_download2) {
            return new FairytaleFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_download3) {
            return new VintageFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_download4) {
            return new LatteFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_download5) {
            return new LithoFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_download6) {
            return new BleachFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_download7) {
            return new BlueFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_download8) {
            return new InstantFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_download9) {
            return new ProcessFilter(context, 0);
        } else if (filterThumbResId == R.drawable.filter_thumb_download10) {
            return new PunchFilter(context, 0);
        }
        // Reached when no thumbnail matched. buildFilterChain then leaves the base filter out of
        // the chain.
        return null;
    }

    /**
     * Returns the single manager, creating it on first use with the application held by
     * ActivityMonitor. The application present at that first call is the context the constructor
     * passes to the filters it builds.
     */
    public static FilterManager getInstance() {
        // The first, unsynchronised check keeps later calls free of the lock. The second check,
        // inside the lock, stops two threads that both saw null from each building a manager.
        if (null == instance) {
            synchronized (FilterManager.class) {
                if (null == instance) {
                    // Passing the Application rather than an Activity means this long-lived
                    // singleton does not keep a screen alive after it is destroyed.
                    instance = new FilterManager(ActivityMonitor.getInstance().getApplication());
                }
            }
        }
        return instance;
    }

    /**
     * Builds the filter to render from the chosen base filter plus the capture effects, in a fixed
     * order: base, HDR, reduction, blur, vignette, colour temperature. A negative blurRadius,
     * vignetteAlpha or colorTempAlpha turns that effect off, and so do the matching preferences.
     * No effects give null, one gives that filter itself, and two or more give an
     * AdjustFilterGroup over the list. Each call creates new effect filters; only the base filter
     * can be the caller's own object.
     */
    public static GpuFilter buildFilterChain(GpuFilter filter, boolean isFront, boolean oldFilter, float blurCenterX, float blurCenterY, float blurRadius, int vignetteAlpha, int colorTempAlpha) {
        // Effect filters are built with the application context obtained the same way getInstance
        // gets it, so this static method does not need a manager instance.
        Application application = ActivityMonitor.getInstance().getApplication();

        ArrayList<GpuFilter> filters = new ArrayList<>();
        if (filter != null) {
            // With oldFilter true, the passed filter is a template: its value is read,
            // createFilter makes a fresh copy from its thumbnail, and the value is copied onto the
            // copy. The copy is added only when one could be built and the value is above 0. A
            // template at value 0, or one createFilter does not recognise, leaves the chain with
            // no base filter.
            if (oldFilter) {
                // Read before the variable is reassigned, because after the next line it points at
                // the new copy.
                int count = filter.getValue();
                filter = createFilter(filter, application);
                if (filter != null) {
                    if (count > 0) {
                        filter.setValue(count);
                        filters.add(filter);
                    }
                }
            } else {
                // With oldFilter false, the caller's own object goes into the chain unchanged,
                // whatever its value, 0 included.
                filters.add(filter);
            }
        }
        // HDR is added only for the rear camera, and only when the stored HDR preference is
        // exactly the string On; the comparison is case-sensitive. It is checked before the module
        // gate, so it applies in every module.
        if (!isFront && CameraPreferences.getInstance().getHdr().equals("On")) {
            GpuFilter filterHdr = new HdrFilter(application);
            filters.add(filterHdr);
        }
        // The remaining effects apply only in the photo, pro, short video, beauty and night
        // modules. In any other module the chain holds at most the base filter and HDR.
        if (isSupportedModule()) {
            // Reduction depends only on its preference flag and takes nothing from the caller.
            if (CameraPreferences.getInstance().isCameraReduction()) {
                GpuFilter reductionFilter = new ReductionFilter(application);
                filters.add(reductionFilter);
            }
            // Blur needs both its preference and a radius of 0 or more. It receives isFront along
            // with the centre and radius as passed. For example, blurRadius -1 drops blur even
            // when the preference is on.
            if (CameraPreferences.getInstance().isBlurEnabled() && blurRadius >= 0) {
                BlurFilter blurFilter = new BlurFilter(application, isFront);
                blurFilter.setCenter(blurCenterX, blurCenterY);
                blurFilter.setRadius(blurRadius);
                filters.add(blurFilter);
            }
            // The vignette strength comes straight from vignetteAlpha: -1 skips it, while 0 still
            // adds a vignette filter at value 0.
            if (CameraPreferences.getInstance().isVignetteEnabled() && vignetteAlpha >= 0) {
                VignetteFilter vignetteFilter = new VignetteFilter();
                vignetteFilter.setValue(vignetteAlpha);
                filters.add(vignetteFilter);
            }
            // Colour temperature applies only in the pro module. For the rear camera, a value of
            // exactly 50 adds nothing, while the front camera gets a ColorTemperatureFilter at 50.
            // Any negative value skips it for both cameras.
            if (R.string.camera_module_pro == cameraModule && colorTempAlpha >= 0) {
                if (!isFront && colorTempAlpha == 50) {
                    // nothing
                } else {
                    ColorTemperatureFilter colorTemperatureFilter = new ColorTemperatureFilter();
                    colorTemperatureFilter.setValue(colorTempAlpha);
                    filters.add(colorTemperatureFilter);
                }
            }
        }
        GpuFilter result;
        // Worked case: rear camera, HDR On, photo module, reduction off, blur on with radius 0.3,
        // vignetteAlpha -1, and an old filter at value 60. The copy is added at 60, then HDR, then
        // blur. Vignette is skipped, and colour temperature does not apply outside pro, so three
        // filters go into an AdjustFilterGroup. With only the copy in the list, the copy itself
        // would be returned without a group.
        if (filters.size() < 2) {
            result = filters.isEmpty() ? null : filters.get(0);
        } else {
            // The group receives the list as built, so the base filter sits first and colour
            // temperature, when present, last.
            result = new AdjustFilterGroup(filters);
        }
        return result;
    }

    /**
     * True for the five modules whose chains get reduction, blur, vignette and, in pro, colour
     * temperature. It reads the static cameraModule, so the answer follows whatever module was
     * last stored there.
     */
    public static boolean isSupportedModule() {
        return R.string.camera_module_photo == cameraModule
                || R.string.camera_module_pro == cameraModule
                || R.string.camera_module_short_video == cameraModule
                || R.string.camera_module_beauty == cameraModule
                || R.string.camera_module_night == cameraModule;
    }

    /**
     * Plain setter. No copy is made and no check is run, so the stored object is the caller's own.
     */
    public void setCurrentFilter(GpuFilter filter) {
        currentFilter = filter;
    }

    public void setFilterIndex(int index) {
        filterIndex = index;
    }

    public GpuFilter getCurrentFilter() {
        return currentFilter;
    }

    public int getFilterIndex() {
        return filterIndex;
    }

    /**
     * Favorite keys are stored as [time]&[filter key]; the filters are returned newest first.
     */
    public ArrayList<GpuFilter> getFavoriteFilters() {
        // One list object is reused across calls: the first call creates it, and later calls clear
        // it before refilling. The result therefore reflects favoriteKeys at call time, and
        // earlier results are overwritten.
        if (sortedFilters == null) {
            sortedFilters = new ArrayList<>();
        } else {
            sortedFilters.clear();
        }

        // Sorting a copy leaves favoriteKeys untouched. HashSet order is unspecified, so the copy
        // starts in an arbitrary order and only the comparator decides the result.
        List<String> sortedKeys = new ArrayList<>(favoriteKeys);
        Collections.sort(sortedKeys, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                // The timestamp is the text before the first '&'. An entry with no '&' makes
                // indexOf return -1 and substring throw, and a non-numeric prefix makes parseLong
                // throw. Every stored entry must therefore keep the time&name form that
                // updateFavorite writes.
                String time1 = s1.substring(0, s1.indexOf('&'));
                String time2 = s2.substring(0, s2.indexOf('&'));
                // The arguments are swapped so that newer entries sort first. For 5&Lomo and
                // 9&Sakura, compare(5&Lomo, 9&Sakura) is Long.compare(9, 5), which is positive, so
                // Sakura comes before Lomo. Entries with equal times compare as 0 and keep their
                // arbitrary order from the copy.
                return Long.compare(Long.parseLong(time2), Long.parseLong(time1));
            }
        });
        for (String key : sortedKeys) {
            // Each entry is resolved by its name ending. An unrecognised name resolves to noFilter
            // rather than null, so the result has exactly one element per stored favorite, and
            // noFilter may be among them.
            sortedFilters.add(findFilterByKey(key));
        }
        return sortedFilters;
    }

    @Override
    protected List<GpuFilter> getAllFilters() {
        // Fills the inherited allFilters once, on the first call that finds it empty, with 23
        // entries: the sixteen plain lookups numbered 14 to 29 and the seven food fields from the
        // constructor. This list is what category 6 returns and what getFilterCategory tests for
        // 6.
        if (this.allFilters.isEmpty()) {
            // The adds run in display order, not numeric order. The food fields are interleaved
            // among the plain lookups (lookup14, fruit, salads, yummy, lookup18 and so on), and
            // lookup24 comes after lookup25. Reordering these lines reorders the list callers
            // receive.
            this.allFilters.add(lookup14Filter);
            this.allFilters.add(fruitFilter);
            this.allFilters.add(saladsFilter);
            this.allFilters.add(yummyFilter);
            this.allFilters.add(lookup18Filter);
            this.allFilters.add(pastaFilter);
            this.allFilters.add(lookup19Filter);
            this.allFilters.add(fishFilter);
            this.allFilters.add(meatFilter);
            this.allFilters.add(crispyFilter);
            this.allFilters.add(lookup15Filter);
            this.allFilters.add(lookup16Filter);
            this.allFilters.add(lookup17Filter);
            this.allFilters.add(lookup20Filter);
            this.allFilters.add(lookup21Filter);
            this.allFilters.add(lookup22Filter);
            this.allFilters.add(lookup23Filter);
            this.allFilters.add(lookup25Filter);

            this.allFilters.add(lookup24Filter);
            this.allFilters.add(lookup26Filter);
            this.allFilters.add(lookup27Filter);
            this.allFilters.add(lookup28Filter);
            this.allFilters.add(lookup29Filter);
        }
        return this.allFilters;
    }

    /**
     * Maps a filter key to its shared catalogue instance by testing the key's ending against each
     * name in turn and returning on the first hit. Because it tests endings, it accepts both a
     * bare name and a stored favorite entry such as 9&Sakura. The key must be non-null, since
     * endsWith is called on it. Order matters: a new name that is the ending of an existing name,
     * or that ends with one, has to be placed so that the intended test runs first.
     */
    public GpuFilter findFilterByKey(String key) {

        // Names are compared case-sensitively, so HighWarm and NormalWarm are distinct endings,
        // and a key ending in highwarm matches neither.
        if (key.endsWith("HighWarm")) {
            return highWarmFilter;
        }
        if (key.endsWith("NormalWarm")) {
            return normalWarmFilter;
        }
        if (key.endsWith("NOSTALGIA")) {
            return nostalgiaFilter;
        }
        if (key.endsWith("YELLOW")) {
            return yellowFilter;
        }
        if (key.endsWith("N1977")) {
            return n1977Filter;
        }
        if (key.endsWith("EveningGlow")) {
            return eveningGlowFilter;
        }
        if (key.endsWith("SkinWhiten")) {
            return skinWhitenFilter;
        }
        if (key.endsWith("Sunrise")) {
            return sunriseFilter;
        }
        if (key.endsWith("Sunset")) {
            return sunsetFilter;
        }
        if (key.endsWith("Romance")) {
            return romanceFilter;
        }
        if (key.endsWith("Nashville")) {
            return nashvilleFilter;
        }
        if (key.endsWith("Lomo")) {
            return lomoFilter;
        }
        if (key.endsWith("Pink")) {
            return pinkFilter;
        }
        if (key.endsWith("Hudson")) {
            return hudsonFilter;
        }
        // Beauty1 is tested before Beauty10 to Beauty12 without catching them, because a key
        // ending in Beauty10 does not end with Beauty1; its last seven characters are eauty10.
        if (key.endsWith("Beauty1")) {
            return beauty1Filter;
        }
        if (key.endsWith("Beauty2")) {
            return beauty2Filter;
        }
        if (key.endsWith("Beauty3")) {
            return beauty3Filter;
        }
        if (key.endsWith("Beauty4")) {
            return beauty4Filter;
        }
        if (key.endsWith("Beauty5")) {
            return beauty5Filter;
        }
        if (key.endsWith("Beauty6")) {
            return beauty6Filter;
        }
        if (key.endsWith("Beauty7")) {
            return beauty7Filter;
        }
        if (key.endsWith("Beauty8")) {
            return beauty8Filter;
        }
        if (key.endsWith("Beauty9")) {
            return beauty9Filter;
        }
        if (key.endsWith("Beauty10")) {
            return beauty10Filter;
        }
        if (key.endsWith("Beauty11")) {
            return beauty11Filter;
        }
        if (key.endsWith("Beauty12")) {
            return beauty12Filter;
        }
        // The bare MultiplyBlend test runs before MultiplyBlend1 to MultiplyBlend17 without
        // catching them, because a key ending in a digit cannot end with the bare name.
        if (key.endsWith("MultiplyBlend")) {
            return multiplyBlendFilter;
        }
        if (key.endsWith("MultiplyBlend1")) {
            return multiplyBlend1Filter;
        }
        if (key.endsWith("MultiplyBlend2")) {
            return multiplyBlend2Filter;
        }
        if (key.endsWith("MultiplyBlend3")) {
            return multiplyBlend3Filter;
        }
        if (key.endsWith("MultiplyBlend4")) {
            return multiplyBlend4Filter;
        }
        if (key.endsWith("MultiplyBlend5")) {
            return multiplyBlend5Filter;
        }
        if (key.endsWith("MultiplyBlend6")) {
            return multiplyBlend6Filter;
        }
        if (key.endsWith("MultiplyBlend7")) {
            return multiplyBlend7Filter;
        }
        if (key.endsWith("MultiplyBlend8")) {
            return multiplyBlend8Filter;
        }
        if (key.endsWith("MultiplyBlend9")) {
            return multiplyBlend9Filter;
        }
        if (key.endsWith("MultiplyBlend10")) {
            return multiplyBlend10Filter;
        }
        if (key.endsWith("MultiplyBlend11")) {
            return multiplyBlend11Filter;
        }
        if (key.endsWith("MultiplyBlend12")) {
            return multiplyBlend12Filter;
        }
        if (key.endsWith("MultiplyBlend13")) {
            return multiplyBlend13Filter;
        }
        if (key.endsWith("MultiplyBlend14")) {
            return multiplyBlend14Filter;
        }
        if (key.endsWith("MultiplyBlend15")) {
            return multiplyBlend15Filter;
        }
        if (key.endsWith("MultiplyBlend16")) {
            return multiplyBlend16Filter;
        }
        if (key.endsWith("MultiplyBlend17")) {
            return multiplyBlend17Filter;
        }
        if (key.endsWith("Adore")) {
            return adoreFilter;
        }
        if (key.endsWith("Fairytale")) {
            return fairytaleFilter;
        }
        if (key.endsWith("Vintage")) {
            return vintageFilter;
        }
        if (key.endsWith("Washout")) {
            return washoutFilter;
        }
        if (key.endsWith("WashoutColor")) {
            return washoutColorFilter;
        }
        if (key.endsWith("Bleach")) {
            return bleachFilter;
        }
        if (key.endsWith("BlueCrush")) {
            return blueCrushFilter;
        }
        if (key.endsWith("Instant")) {
            return instantFilter;
        }
        if (key.endsWith("Process")) {
            return processFilter;
        }
        if (key.endsWith("Punch")) {
            return punchFilter;
        }
        if (key.endsWith("HeightLight")) {
            return heightLightFilter;
        }
        if (key.endsWith("WhiteCat")) {
            return whiteCatFilter;
        }
        if (key.endsWith("BlackCat")) {
            return blackCatFilter;
        }
        if (key.endsWith("DayLight")) {
            return dayLightFilter;
        }
        if (key.endsWith("Fog")) {
            return fogFilter;
        }
        if (key.endsWith("Sutro")) {
            return sutroFilter;
        }
        if (key.endsWith("Sweets")) {
            return sweetsFilter;
        }
        if (key.endsWith("Freud")) {
            return freudFilter;
        }
        if (key.endsWith("Contract")) {
            return contractFilter;
        }
        if (key.endsWith("Antique")) {
            return antiqueFilter;
        }
        if (key.endsWith("Antique1")) {
            return antique1Filter;
        }
        if (key.endsWith("Cool")) {
            return coolFilter;
        }
        if (key.endsWith("Brooklyn")) {
            return brooklynFilter;
        }
        if (key.endsWith("Latte")) {
            return latteFilter;
        }
        if (key.endsWith("Latte1")) {
            return latte1Filter;
        }
        if (key.endsWith("NoName3")) {
            return noName3Filter;
        }
        if (key.endsWith("NoName4")) {
            return noName4Filter;
        }
        if (key.endsWith("BW")) {
            return bwFilter;
        }
        if (key.endsWith("BW1")) {
            return bw1Filter;
        }
        if (key.endsWith("BW2")) {
            return bw2Filter;
        }
        if (key.endsWith("BW3")) {
            return bw3Filter;
        }
        if (key.endsWith("BW4")) {
            return bw4Filter;
        }
        if (key.endsWith("Steel")) {
            return steelFilter;
        }
        if (key.endsWith("Inkwell")) {
            return inkwellFilter;
        }
        if (key.endsWith("Yellowing")) {
            return yellowingFilter;
        }
        if (key.endsWith("SelectiveColor")) {
            return selectiveColorFilter;
        }
        if (key.endsWith("Thermal")) {
            return thermalFilter;
        }
        if (key.endsWith("Ink")) {
            return inkFilter;
        }
        if (key.endsWith("Relief")) {
            return reliefFilter;
        }
        if (key.endsWith("Crayon")) {
            return crayonFilter;
        }
        if (key.endsWith("Frosted")) {
            return frostedFilter;
        }
        if (key.endsWith("Pixelize")) {
            return pixelizeFilter;
        }
        if (key.endsWith("TileMosaic")) {
            return tileMosaicFilter;
        }
        if (key.endsWith("NoiseWarp")) {
            return noiseWarpFilter;
        }
        if (key.endsWith("Triangles")) {
            return trianglesFilter;
        }
        if (key.endsWith("Logefied")) {
            return logefiedFilter;
        }
        if (key.endsWith("Wave")) {
            return waveFilter;
        }
        if (key.endsWith("EdgeDetection")) {
            return edgeDetectionFilter;
        }
        if (key.endsWith("Distance")) {
            return distanceFilter;
        }
        if (key.endsWith("BlueOrange")) {
            return blueOrangeFilter;
        }
        if (key.endsWith("Invert")) {
            return invertFilter;
        }
        if (key.endsWith("Interference")) {
            return interferenceFilter;
        }
        if (key.endsWith("Sketch")) {
            return sketchFilter;
        }
        if (key.endsWith("Toon")) {
            return toonFilter;
        }
        // Lookup and Lookup1 to Lookup29 follow the same pattern. A key ending in Lookup_Fruit
        // does not end with Lookup, so the food keys fall through to their own tests further down.
        if (key.endsWith("Lookup")) {
            return lookupFilter;
        }
        if (key.endsWith("Lookup1")) {
            return lookup1Filter;
        }
        if (key.endsWith("Lookup2")) {
            return lookup2Filter;
        }
        if (key.endsWith("Lookup3")) {
            return lookup3Filter;
        }
        if (key.endsWith("Lookup4")) {
            return lookup4Filter;
        }
        if (key.endsWith("Lookup5")) {
            return lookup5Filter;
        }
        if (key.endsWith("Lookup6")) {
            return lookup6Filter;
        }
        if (key.endsWith("Lookup7")) {
            return lookup7Filter;
        }
        if (key.endsWith("Lookup8")) {
            return lookup8Filter;
        }
        if (key.endsWith("Lookup9")) {
            return lookup9Filter;
        }
        if (key.endsWith("Lookup10")) {
            return lookup10Filter;
        }
        if (key.endsWith("Lookup11")) {
            return lookup11Filter;
        }
        if (key.endsWith("Lookup12")) {
            return lookup12Filter;
        }
        if (key.endsWith("Lookup13")) {
            return lookup13Filter;
        }
        if (key.endsWith("Lookup14")) {
            return lookup14Filter;
        }
        if (key.endsWith("Lookup15")) {
            return lookup15Filter;
        }
        if (key.endsWith("Lookup16")) {
            return lookup16Filter;
        }
        if (key.endsWith("Lookup17")) {
            return lookup17Filter;
        }
        if (key.endsWith("Lookup18")) {
            return lookup18Filter;
        }
        if (key.endsWith("Lookup19")) {
            return lookup19Filter;
        }
        if (key.endsWith("Lookup20")) {
            return lookup20Filter;
        }
        if (key.endsWith("Lookup21")) {
            return lookup21Filter;
        }
        if (key.endsWith("Lookup22")) {
            return lookup22Filter;
        }
        if (key.endsWith("Lookup23")) {
            return lookup23Filter;
        }
        if (key.endsWith("Lookup24")) {
            return lookup24Filter;
        }
        if (key.endsWith("Lookup25")) {
            return lookup25Filter;
        }
        if (key.endsWith("Lookup26")) {
            return lookup26Filter;
        }
        if (key.endsWith("Lookup27")) {
            return lookup27Filter;
        }
        if (key.endsWith("Lookup28")) {
            return lookup28Filter;
        }
        if (key.endsWith("Lookup29")) {
            return lookup29Filter;
        }
        if (key.endsWith("Sakura")) {
            return sakuraFilter;
        }
        if (key.endsWith("Pixar")) {
            return pixarFilter;
        }
        if (key.endsWith("Healthy")) {
            return healthyFilter;
        }
        if (key.endsWith("Amaro")) {
            return amaroFilter;
        }
        if (key.endsWith("Calm")) {
            return calmFilter;
        }
        if (key.endsWith("Brannan")) {
            return brannanFilter;
        }
        if (key.endsWith("Rise")) {
            return riseFilter;
        }
        if (key.endsWith("Walden")) {
            return waldenFilter;
        }
        if (key.endsWith("Hefe")) {
            return hefeFilter;
        }
        if (key.endsWith("EarlyBird")) {
            return earlyBirdFilter;
        }
        if (key.endsWith("Kevin")) {
            return kevinFilter;
        }
        if (key.endsWith("Toaster")) {
            return toasterFilter;
        }
        if (key.endsWith("Tender")) {
            return tenderFilter;
        }
        if (key.endsWith("Emerald")) {
            return emeraldFilter;
        }
        if (key.endsWith("Evergreen")) {
            return evergreenFilter;
        }
        if (key.endsWith("NoName")) {
            return noNameFilter;
        }
        if (key.endsWith("NoName1")) {
            return noName1Filter;
        }
        if (key.endsWith("NoName2")) {
            return noName2Filter;
        }
        // The Lookup_ names resolve to the seven food filters built in the constructor, so
        // favorites of those return the fields declared in this class rather than inherited ones.
        if (key.endsWith("Lookup_Fruit")) {
            return fruitFilter;
        }
        if (key.endsWith("Lookup_Yummy")) {
            return yummyFilter;
        }
        if (key.endsWith("Lookup_Pasta")) {
            return pastaFilter;
        }
        if (key.endsWith("Lookup_Fish")) {
            return fishFilter;
        }
        if (key.endsWith("Lookup_Crispy")) {
            return crispyFilter;
        }
        if (key.endsWith("Lookup_Meat")) {
            return meatFilter;
        }
        if (key.endsWith("Lookup_Salads")) {
            return saladsFilter;
        }
        // No ending matched. Returning noFilter instead of null keeps getFavoriteFilters free of
        // null entries, and getFilterCategory reports noFilter as category 0.
        return this.noFilter;
    }

    /**
     * Maps a thumbnail drawable id to the string resource that names the filter, using the same
     * thumbnail ids createFilter branches on. An unknown id gives 0, which Android never uses as a
     * resource id, so callers must check for 0 before loading text. The name does not always
     * follow the class: sky11 builds AntiqueFilter but is named ice, and natural12 builds
     * ToasterFilter but uses filter_name_toaster2.
     */
    public int getFilterNameRes(int drawableResId) {
        int nameRes = 0;
        // Tests the same thumbnails in the same group order as createFilter, so the two chains can
        // be read side by side when adding or renaming a filter.
        if (drawableResId == R.drawable.filter_thumb_daily1) {
            nameRes = R.string.filter_name_story;
        } else if (drawableResId == R.drawable.filter_thumb_daily2) {
            nameRes = R.string.filter_name_warm;
        } else if (drawableResId == R.drawable.filter_thumb_daily3) {
            nameRes = R.string.filter_name_nostalgia;
        } else if (drawableResId == R.drawable.filter_thumb_daily4) {
            nameRes = R.string.filter_name_yellow;
        } else if (drawableResId == R.drawable.filter_thumb_daily5) {
            nameRes = R.string.filter_name_n1997;
        } else if (drawableResId == R.drawable.filter_thumb_daily6) {
            nameRes = R.string.filter_name_glow;
        } else if (drawableResId == R.drawable.filter_thumb_daily7) {
            nameRes = R.string.filter_name_skinwhiten;
        } else if (drawableResId == R.drawable.filter_thumb_daily8) {
            nameRes = R.string.filter_name_sunrise;
        } else if (drawableResId == R.drawable.filter_thumb_daily9) {
            nameRes = R.string.filter_name_sunset;
        } else if (drawableResId == R.drawable.filter_thumb_daily10) {
            nameRes = R.string.filter_name_romance;
        } else if (drawableResId == R.drawable.filter_thumb_daily11) {
            nameRes = R.string.filter_name_nashville;
        } else if (drawableResId == R.drawable.filter_thumb_daily12) {
            nameRes = R.string.filter_name_lomo;
        } else if (drawableResId == R.drawable.filter_thumb_daily13) {
            nameRes = R.string.filter_name_spring;
        } else if (drawableResId == R.drawable.filter_thumb_daily14) {
            nameRes = R.string.filter_name_hudson;
        } else if (drawableResId == R.drawable.filter_thumb_people1) {
            nameRes = R.string.filter_beauty;
        } else if (drawableResId == R.drawable.filter_thumb_people2) {
            nameRes = R.string.filter_name_depth;
        } else if (drawableResId == R.drawable.filter_thumb_people3) {
            nameRes = R.string.filter_name_pure;
        } else if (drawableResId == R.drawable.filter_thumb_people4) {
            nameRes = R.string.filter_name_whiten;
        } else if (drawableResId == R.drawable.filter_thumb_people5) {
            nameRes = R.string.filter_name_pink;
        } else if (drawableResId == R.drawable.filter_thumb_people6) {
            nameRes = R.string.filter_name_cherry;
        } else if (drawableResId == R.drawable.filter_thumb_people7) {
            nameRes = R.string.filter_name_sugar;
        } else if (drawableResId == R.drawable.filter_thumb_people8) {
            nameRes = R.string.filter_name_refreshing;
        } else if (drawableResId == R.drawable.filter_thumb_people9) {
            nameRes = R.string.filter_name_rosy;
        } else if (drawableResId == R.drawable.filter_thumb_people10) {
            nameRes = R.string.filter_name_gleam;
        } else if (drawableResId == R.drawable.filter_thumb_people11) {
            nameRes = R.string.filter_name_clean;
        } else if (drawableResId == R.drawable.filter_thumb_people12) {
            nameRes = R.string.filter_name_ruddy;
        } else if (drawableResId == R.drawable.filter_thumb_colorful1) {
            nameRes = R.string.filter_name_violet;
        } else if (drawableResId == R.drawable.filter_thumb_colorful2) {
            nameRes = R.string.filter_name_orange;
        } else if (drawableResId == R.drawable.filter_thumb_colorful3) {
            nameRes = R.string.filter_name_light_brown;
        } else if (drawableResId == R.drawable.filter_thumb_colorful4) {
            nameRes = R.string.filter_name_light_wood;
        } else if (drawableResId == R.drawable.filter_thumb_colorful5) {
            nameRes = R.string.filter_name_light_red;
        } else if (drawableResId == R.drawable.filter_thumb_colorful6) {
            nameRes = R.string.filter_name_lime1;
        } else if (drawableResId == R.drawable.filter_thumb_colorful7) {
            nameRes = R.string.filter_name_cranberry;
        } else if (drawableResId == R.drawable.filter_thumb_colorful8) {
            nameRes = R.string.filter_name_gold_orange;
        } else if (drawableResId == R.drawable.filter_thumb_colorful9) {
            nameRes = R.string.filter_name_wood_color;
        } else if (drawableResId == R.drawable.filter_thumb_colorful10) {
            nameRes = R.string.filter_name_fire_brick;
        } else if (drawableResId == R.drawable.filter_thumb_colorful11) {
            nameRes = R.string.filter_name_trendy_pink;
        } else if (drawableResId == R.drawable.filter_thumb_colorful12) {
            nameRes = R.string.filter_name_olive_drab;
        } else if (drawableResId == R.drawable.filter_thumb_colorful13) {
            nameRes = R.string.filter_name_light_sea;
        } else if (drawableResId == R.drawable.filter_thumb_colorful14) {
            nameRes = R.string.filter_name_teal;
        } else if (drawableResId == R.drawable.filter_thumb_colorful15) {
            nameRes = R.string.filter_name_sea_green;
        } else if (drawableResId == R.drawable.filter_thumb_colorful16) {
            nameRes = R.string.filter_name_sea_salt;
        } else if (drawableResId == R.drawable.filter_thumb_colorful17) {
            nameRes = R.string.filter_name_dark_cyan;
        } else if (drawableResId == R.drawable.filter_thumb_colorful18) {
            nameRes = R.string.filter_name_steel_blue;
        } else if (drawableResId == R.drawable.filter_thumb_natural1) {
            nameRes = R.string.filter_name_sakura;
        } else if (drawableResId == R.drawable.filter_thumb_natural2) {
            nameRes = R.string.filter_name_pixar;
        } else if (drawableResId == R.drawable.filter_thumb_natural3) {
            nameRes = R.string.filter_name_healthy;
        } else if (drawableResId == R.drawable.filter_thumb_natural4) {
            nameRes = R.string.filter_name_amaro;
        } else if (drawableResId == R.drawable.filter_thumb_natural5) {
            nameRes = R.string.filter_name_calm;
        } else if (drawableResId == R.drawable.filter_thumb_natural6) {
            nameRes = R.string.filter_name_brannan;
        } else if (drawableResId == R.drawable.filter_thumb_natural7) {
            nameRes = R.string.filter_name_rise;
        } else if (drawableResId == R.drawable.filter_thumb_natural8) {
            nameRes = R.string.filter_name_walden;
        } else if (drawableResId == R.drawable.filter_thumb_natural9) {
            nameRes = R.string.filter_name_hefe;
        } else if (drawableResId == R.drawable.filter_thumb_natural10) {
            nameRes = R.string.filter_name_earlybird;
        } else if (drawableResId == R.drawable.filter_thumb_natural11) {
            nameRes = R.string.filter_name_kevin;
        } else if (drawableResId == R.drawable.filter_thumb_natural12) {
            nameRes = R.string.filter_name_toaster2;
        } else if (drawableResId == R.drawable.filter_thumb_natural13) {
            nameRes = R.string.filter_name_tender;
        } else if (drawableResId == R.drawable.filter_thumb_natural14) {
            nameRes = R.string.filter_name_emerald;
        } else if (drawableResId == R.drawable.filter_thumb_natural15) {
            nameRes = R.string.filter_name_evergreen;
        } else if (drawableResId == R.drawable.filter_thumb_natural16) {
            nameRes = R.string.filter_name_coral;
        } else if (drawableResId == R.drawable.filter_thumb_natural17) {
            nameRes = R.string.filter_name_grass;
        } else if (drawableResId == R.drawable.filter_thumb_natural18) {
            nameRes = R.string.filter_name_soft;
        } else if (drawableResId == R.drawable.filter_thumb_food1) {
            nameRes = R.string.filter_name_delicious;
        } else if (drawableResId == R.drawable.filter_thumb_food2) {
            nameRes = R.string.filter_name_peach;
        } else if (drawableResId == R.drawable.filter_thumb_food3) {
            nameRes = R.string.filter_name_honey;
        } else if (drawableResId == R.drawable.filter_thumb_food4) {
            nameRes = R.string.filter_name_lemon;
        } else if (drawableResId == R.drawable.filter_thumb_food5) {
            nameRes = R.string.filter_name_sweet;
        } else if (drawableResId == R.drawable.filter_thumb_food6) {
            nameRes = R.string.filter_name_fresh;
        } else if (drawableResId == R.drawable.filter_thumb_food7) {
            nameRes = R.string.filter_name_mint;
        } else if (drawableResId == R.drawable.filter_thumb_food8) {
            nameRes = R.string.filter_name_rum;
        } else if (drawableResId == R.drawable.filter_thumb_food9) {
            nameRes = R.string.filter_name_lime;
        } else if (drawableResId == R.drawable.filter_thumb_food10) {
            nameRes = R.string.filter_name_milk;
        } else if (drawableResId == R.drawable.filter_thumb_food11) {
            nameRes = R.string.filter_name_cream;
        } else if (drawableResId == R.drawable.filter_thumb_food12) {
            nameRes = R.string.filter_name_light;
        } else if (drawableResId == R.drawable.filter_thumb_food13) {
            nameRes = R.string.filter_name_coffee;
        } else if (drawableResId == R.drawable.filter_thumb_food14) {
            nameRes = R.string.filter_name_blueberry;
        } else if (drawableResId == R.drawable.filter_thumb_food15) {
            nameRes = R.string.filter_name_whisky;
        } else if (drawableResId == R.drawable.filter_thumb_food16) {
            nameRes = R.string.filter_name_caramel;
        } else if (drawableResId == R.drawable.filter_thumb_food17) {
            nameRes = R.string.filter_name_fruit;
        } else if (drawableResId == R.drawable.filter_thumb_food18) {
            nameRes = R.string.filter_name_yummy;
        } else if (drawableResId == R.drawable.filter_thumb_food19) {
            nameRes = R.string.filter_name_pasta;
        } else if (drawableResId == R.drawable.filter_thumb_food20) {
            nameRes = R.string.filter_name_fish;
        } else if (drawableResId == R.drawable.filter_thumb_food21) {
            nameRes = R.string.filter_name_crispy;
        } else if (drawableResId == R.drawable.filter_thumb_food22) {
            nameRes = R.string.filter_name_meat;
        } else if (drawableResId == R.drawable.filter_thumb_food23) {
            nameRes = R.string.filter_name_salads;
        } else if (drawableResId == R.drawable.filter_thumb_movie1) {
            nameRes = R.string.filter_name_dawn;
        } else if (drawableResId == R.drawable.filter_thumb_movie2) {
            nameRes = R.string.filter_name_old;
        } else if (drawableResId == R.drawable.filter_thumb_movie3) {
            nameRes = R.string.filter_name_midnight;
        } else if (drawableResId == R.drawable.filter_thumb_movie4) {
            nameRes = R.string.filter_name_retro;
        } else if (drawableResId == R.drawable.filter_thumb_movie5) {
            nameRes = R.string.filter_name_biography;
        } else if (drawableResId == R.drawable.filter_thumb_movie6) {
            nameRes = R.string.filter_name_gloomy;
        } else if (drawableResId == R.drawable.filter_thumb_movie7) {
            nameRes = R.string.filter_name_lyrical;
        } else if (drawableResId == R.drawable.filter_thumb_movie8) {
            nameRes = R.string.filter_name_dramatic;
        } else if (drawableResId == R.drawable.filter_thumb_movie9) {
            nameRes = R.string.filter_name_journey;
        } else if (drawableResId == R.drawable.filter_thumb_movie10) {
            nameRes = R.string.filter_name_spotlight;
        } else if (drawableResId == R.drawable.filter_thumb_movie11) {
            nameRes = R.string.filter_name_scenes;
        } else if (drawableResId == R.drawable.filter_thumb_movie12) {
            nameRes = R.string.filter_name_mood;
        } else if (drawableResId == R.drawable.filter_thumb_movie13) {
            nameRes = R.string.filter_name_from;
        } else if (drawableResId == R.drawable.filter_thumb_movie14) {
            nameRes = R.string.filter_name_plot;
        } else if (drawableResId == R.drawable.filter_thumb_art1) {
            nameRes = R.string.filter_name_thermal;
        } else if (drawableResId == R.drawable.filter_thumb_art2) {
            nameRes = R.string.filter_name_ink;
        } else if (drawableResId == R.drawable.filter_thumb_art3) {
            nameRes = R.string.filter_name_relief;
        } else if (drawableResId == R.drawable.filter_thumb_art4) {
            nameRes = R.string.filter_name_crayon;
        } else if (drawableResId == R.drawable.filter_thumb_art5) {
            nameRes = R.string.filter_name_frosted;
        } else if (drawableResId == R.drawable.filter_thumb_art6) {
            nameRes = R.string.filter_name_pixelize;
        } else if (drawableResId == R.drawable.filter_thumb_art7) {
            nameRes = R.string.filter_name_tile_mosaic;
        } else if (drawableResId == R.drawable.filter_thumb_art8) {
            nameRes = R.string.filter_name_wrap;
        } else if (drawableResId == R.drawable.filter_thumb_art9) {
            nameRes = R.string.filter_name_triangles_mosaic;
        } else if (drawableResId == R.drawable.filter_thumb_art10) {
            nameRes = R.string.filter_name_legofied;
        } else if (drawableResId == R.drawable.filter_thumb_art11) {
            nameRes = R.string.filter_name_wave;
        } else if (drawableResId == R.drawable.filter_thumb_art12) {
            nameRes = R.string.filter_name_edge_detection;
        } else if (drawableResId == R.drawable.filter_thumb_art13) {
            nameRes = R.string.filter_name_distance;
        } else if (drawableResId == R.drawable.filter_thumb_art14) {
            nameRes = R.string.filter_name_blue_orange;
        } else if (drawableResId == R.drawable.filter_thumb_art15) {
            nameRes = R.string.filter_name_invert;
        } else if (drawableResId == R.drawable.filter_thumb_art16) {
            nameRes = R.string.filter_name_valencia;
        } else if (drawableResId == R.drawable.filter_thumb_art17) {
            nameRes = R.string.filter_name_sketch;
        } else if (drawableResId == R.drawable.filter_thumb_art18) {
            nameRes = R.string.filter_name_comic;
        } else if (drawableResId == R.drawable.filter_thumb_bw1) {
            nameRes = R.string.filter_name_classical;
        } else if (drawableResId == R.drawable.filter_thumb_bw2) {
            nameRes = R.string.filter_name_vast;
        } else if (drawableResId == R.drawable.filter_thumb_bw3) {
            nameRes = R.string.filter_name_gray;
        } else if (drawableResId == R.drawable.filter_thumb_bw4) {
            nameRes = R.string.filter_name_decade;
        } else if (drawableResId == R.drawable.filter_thumb_bw5) {
            nameRes = R.string.filter_name_black;
        } else if (drawableResId == R.drawable.filter_thumb_bw6) {
            nameRes = R.string.filter_name_pale;
        } else if (drawableResId == R.drawable.filter_thumb_bw7) {
            nameRes = R.string.filter_name_inkwell;
        } else if (drawableResId == R.drawable.filter_thumb_bw8) {
            nameRes = R.string.filter_name_yellowing;
        } else if (drawableResId == R.drawable.filter_thumb_bw9) {
            nameRes = R.string.filter_name_silence;
        } else if (drawableResId == R.drawable.filter_thumb_sky1) {
            nameRes = R.string.filter_name_height_light;
        } else if (drawableResId == R.drawable.filter_thumb_sky2) {
            nameRes = R.string.filter_name_whitecat;
        } else if (drawableResId == R.drawable.filter_thumb_sky3) {
            nameRes = R.string.filter_name_blackcat;
        } else if (drawableResId == R.drawable.filter_thumb_sky4) {
            nameRes = R.string.filter_name_daylight;
        } else if (drawableResId == R.drawable.filter_thumb_sky5) {
            nameRes = R.string.filter_name_fog;
        } else if (drawableResId == R.drawable.filter_thumb_sky6) {
            nameRes = R.string.filter_name_sutro;
        } else if (drawableResId == R.drawable.filter_thumb_sky7) {
            nameRes = R.string.filter_name_sweets;
        } else if (drawableResId == R.drawable.filter_thumb_sky8) {
            nameRes = R.string.filter_name_freud;
        } else if (drawableResId == R.drawable.filter_thumb_sky9) {
            nameRes = R.string.filter_name_contract;
        } else if (drawableResId == R.drawable.filter_thumb_sky10) {
            nameRes = R.string.filter_name_antique;
        } else if (drawableResId == R.drawable.filter_thumb_sky11) {
            nameRes = R.string.filter_name_ice;
        } else if (drawableResId == R.drawable.filter_thumb_sky12) {
            nameRes = R.string.filter_name_cool;
        } else if (drawableResId == R.drawable.filter_thumb_sky13) {
            nameRes = R.string.filter_name_brooklyn;
        } else if (drawableResId == R.drawable.filter_thumb_sky14) {
            nameRes = R.string.filter_name_cozy;
        } else if (drawableResId == R.drawable.filter_thumb_sky15) {
            nameRes = R.string.filter_name_tropic;
        } else if (drawableResId == R.drawable.filter_thumb_sky16) {
            nameRes = R.string.filter_name_rain;
        } else if (drawableResId == R.drawable.filter_thumb_sky17) {
            nameRes = R.string.filter_name_dry;
        } else if (drawableResId == R.drawable.filter_thumb_download1) {
            nameRes = R.string.filter_name_adore;
        } else if (drawableResId == R.drawable.filter_thumb_download2) {
            nameRes = R.string.filter_name_fairytale;
        } else if (drawableResId == R.drawable.filter_thumb_download3) {
            nameRes = R.string.filter_name_vintage;
        } else if (drawableResId == R.drawable.filter_thumb_download4) {
            nameRes = R.string.filter_name_latte;
        } else if (drawableResId == R.drawable.filter_thumb_download5) {
            nameRes = R.string.filter_name_litho;
        } else if (drawableResId == R.drawable.filter_thumb_download6) {
            nameRes = R.string.filter_name_bleach;
        } else if (drawableResId == R.drawable.filter_thumb_download7) {
            nameRes = R.string.filter_name_blue;
        } else if (drawableResId == R.drawable.filter_thumb_download8) {
            nameRes = R.string.filter_name_instant;
        } else if (drawableResId == R.drawable.filter_thumb_download9) {
            nameRes = R.string.filter_name_process;
        } else if (drawableResId == R.drawable.filter_thumb_download10) {
            nameRes = R.string.filter_name_punch;
        }
        return nameRes;
    }

    /**
     * Reports whether any stored entry ends with filterKey, so passing the bare name finds an
     * entry stored as time&name. Because this is an ending match, a short filterKey can also match
     * a longer name that ends with it; Warm, for example, matches 5&HighWarm. An empty set returns
     * false without looping, and otherwise every entry may be examined.
     */
    public boolean isFavorite(String filterKey) {
        if (favoriteKeys != null && favoriteKeys.size() > 0) {
            for (String key : favoriteKeys) {
                if (key.endsWith(filterKey)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Records or removes a favorite, then saves the whole set. Liking always adds a new
     * timestamped entry without looking for an existing one, so liking a filter twice leaves two
     * entries. Unliking removes only the first matching entry in HashSet iteration order, which is
     * unspecified, so which of several duplicates goes is not fixed. The key must be non-null when
     * like is false, because it is passed to endsWith.
     */
    public void updateFavorite(String key, boolean like) {
        if (!like) {
            String likeKey = null;
            for (String k : favoriteKeys) {
                if (k.endsWith(key)) {
                    likeKey = k;
                    break;
                }
            }
            // likeKey stays null when nothing matched. TextUtils.isEmpty covers null, so unliking
            // a filter that was never liked removes nothing but still saves the unchanged set
            // below.
            if (!TextUtils.isEmpty(likeKey)) {
                favoriteKeys.remove(likeKey);
            }
        } else {
            // Example: liking Sakura when the clock reads 9 adds 9&Sakura. Two likes within the
            // same millisecond produce equal strings, and the set keeps one of them.
            favoriteKeys.add(System.currentTimeMillis() + "&" + key);
        }
        // Saving runs after both branches and passes the live set, so the preference store is
        // written on every call, even when nothing changed.
        CameraPreferences.getInstance().setFavoriteFilters(favoriteKeys);
    }

    /**
     * Returns the field itself, not a copy. Changes made through it alter what isFavorite and
     * getFavoriteFilters see without going through updateFavorite's save.
     */
    public Set<String> getFavoriteKeys() {
        return favoriteKeys;
    }

    /**
     * Works out a filter's category number by asking each category list, in a fixed order, whether
     * it holds the filter. The first list that does decides, so a filter in several lists reports
     * the earliest one; sakuraFilter, for example, is in getDefaultFilters and reports 2. The
     * numbers are the ones getFilterListByCategory accepts, except that 1 (favorites) is never
     * returned.
     */
    public int getFilterCategory(GpuFilter filter) {
        if (filter == null || filter == noFilter) {
            // 0 means no filter. Both null and the inherited noFilter land here, and noFilter is
            // also what findFilterByKey gives for unknown keys.
            return 0;
        } else {
            // getDefaultFilters and getAllFilters build their lists on their first call, so this
            // method can fill those caches as a side effect.
            if (getDefaultFilters().contains(filter)) {
                return 2;
            } else if (getPeopleFilters().contains(filter)) {
                return 3;
            } else if (getColorfulFilters().contains(filter)) {
                return 4;
            } else if (getNaturalFilters().contains(filter)) {
                return 5;
            } else if (getAllFilters().contains(filter)) {
                return 6;
            } else if (getFoodFilters().contains(filter)) {
                return 7;
            } else if (getArtFilters().contains(filter)) {
                return 8;
            } else if (getSkyFilters().contains(filter)) {
                return 9;
            } else if (getDailyFilters().contains(filter)) {
                return 10;
            } else if (getBwFilters().contains(filter)) {
                return 11;
            } else {
                // 12 is the fallback for a filter found in none of the lists tested, and
                // getFilterListByCategory sends 12 to the download list.
                return 12;
            }
        }
    }

    /**
     * Returns the list for a category number, the reverse of getFilterCategory. Numbers 1 to 12
     * also match positions in getFilterSets, so entry n of that list goes with the filters
     * returned for n. Any number outside 1 to 11, including 0 and negatives, falls through to the
     * download list.
     */
    public List<GpuFilter> getFilterListByCategory(int category) {
        if (category == 1) {
            // Favorites are rebuilt on every request, so this returns the shared sortedFilters
            // list refreshed from the current favorite set.
            return getFavoriteFilters();
        } else if (category == 2) {
            return getDefaultFilters();
        } else if (category == 3) {
            return getPeopleFilters();
        } else if (category == 4) {
            return getColorfulFilters();
        } else if (category == 5) {
            return getNaturalFilters();
        } else if (category == 6) {
            return getAllFilters();
        } else if (category == 7) {
            return getFoodFilters();
        } else if (category == 8) {
            return getArtFilters();
        } else if (category == 9) {
            return getSkyFilters();
        } else if (category == 10) {
            return getDailyFilters();
        } else if (category == 11) {
            return getBwFilters();
        } else {
            return getDownloadFilters();
        }
    }

    /**
     * Builds a new list of thirteen filter sets on each call. Each entry carries a name string, a
     * one-letter tag, a thumbnail and a trailing int. The tags repeat (P three times, N and D
     * twice each), so a set is identified by its position. Positions line up with the numbers
     * getFilterListByCategory takes: position 1 is favorites, 2 the default list and 12 downloads.
     */
    public List<FilterSet> getFilterSets() {
        List<FilterSet> filters = new ArrayList<>();
        // Position 0 is the no-filter entry, which matches category 0 from getFilterCategory.
        filters.add(new FilterSet(R.string.filter_none, "N", R.drawable.vector_filter_thumb_none, -12171706));

        filters.add(new FilterSet(R.string.my_favorite, "P", R.drawable.filter_thumb_favorite, -855680902));
        filters.add(new FilterSet(R.string.filter_set_popular, "P", R.drawable.filter_thumb_daily2, -872378113));
        filters.add(new FilterSet(R.string.filter_set_people, "P", R.drawable.filter_thumb_people, -868893241));

        filters.add(new FilterSet(R.string.filter_set_colorful, "C", R.drawable.filter_thumb_colorful, -855664309));
        filters.add(new FilterSet(R.string.filter_set_natural, "N", R.drawable.filter_thumb_natural, -866535904));
        filters.add(new FilterSet(R.string.filter_set_food, "F", R.drawable.filter_thumb_food, -868893241));

        filters.add(new FilterSet(R.string.filter_set_movie, "M", R.drawable.filter_thumb_movie, -855929241));
        filters.add(new FilterSet(R.string.filter_set_art, "A", R.drawable.filter_thumb_art, -861687975));
        filters.add(new FilterSet(R.string.filter_set_sky, "S", R.drawable.filter_thumb_sky, -860447423));
        filters.add(new FilterSet(R.string.filter_set_daily, "D", R.drawable.filter_thumb_daily, -866662513));

        filters.add(new FilterSet(R.string.filter_set_bw, "B", R.drawable.filter_thumb_bw, -867546550));
        filters.add(new FilterSet(R.string.filter_set_download, "D", R.drawable.filter_thumb_download, -858419257));

        return filters;
    }

    /**
     * Builds the default category list from shared catalogue instances on the first call and
     * returns the same list object afterwards. Callers share it, so adding to or removing from the
     * result changes what later calls and getFilterCategory see.
     */
    protected List<GpuFilter> getDefaultFilters() {
        if (this.defaultFilters.isEmpty()) {
            // Entries are added in this fixed order, which is the order callers receive. Being
            // listed here also decides category 2 in getFilterCategory, which is checked before
            // every other list.
            this.defaultFilters.add(normalWarmFilter);
            this.defaultFilters.add(nostalgiaFilter);
            this.defaultFilters.add(yellowFilter);
            this.defaultFilters.add(n1977Filter);
            this.defaultFilters.add(eveningGlowFilter);

            this.defaultFilters.add(sketchFilter);
            this.defaultFilters.add(skinWhitenFilter);
            this.defaultFilters.add(sunriseFilter);
            this.defaultFilters.add(sunsetFilter);
            this.defaultFilters.add(inkwellFilter);

            this.defaultFilters.add(romanceFilter);
            this.defaultFilters.add(nashvilleFilter);
            this.defaultFilters.add(yellowingFilter);

            this.defaultFilters.add(sakuraFilter);
            this.defaultFilters.add(pixarFilter);
            this.defaultFilters.add(healthyFilter);

            this.defaultFilters.add(lomoFilter);
            this.defaultFilters.add(amaroFilter);
            this.defaultFilters.add(calmFilter);

            this.defaultFilters.add(brannanFilter);
            this.defaultFilters.add(riseFilter);
            this.defaultFilters.add(waldenFilter);

            this.defaultFilters.add(hefeFilter);
            this.defaultFilters.add(hudsonFilter);
            this.defaultFilters.add(earlyBirdFilter);

            this.defaultFilters.add(kevinFilter);
            this.defaultFilters.add(toasterFilter);
            this.defaultFilters.add(tenderFilter);

            this.defaultFilters.add(emeraldFilter);
            this.defaultFilters.add(evergreenFilter);

            this.defaultFilters.add(thermalFilter);
            this.defaultFilters.add(inkFilter);

            this.defaultFilters.add(reliefFilter);
            this.defaultFilters.add(crayonFilter);
            this.defaultFilters.add(frostedFilter);

            this.defaultFilters.add(pixelizeFilter);
            this.defaultFilters.add(tileMosaicFilter);
            this.defaultFilters.add(noiseWarpFilter);

            this.defaultFilters.add(trianglesFilter);
            this.defaultFilters.add(logefiedFilter);
            this.defaultFilters.add(waveFilter);

            this.defaultFilters.add(edgeDetectionFilter);
            this.defaultFilters.add(distanceFilter);
            this.defaultFilters.add(blueOrangeFilter);
            this.defaultFilters.add(invertFilter);
            this.defaultFilters.add(interferenceFilter);

            this.defaultFilters.add(heightLightFilter);
            this.defaultFilters.add(whiteCatFilter);
            this.defaultFilters.add(blackCatFilter);
            this.defaultFilters.add(dayLightFilter);
            this.defaultFilters.add(fogFilter);

            this.defaultFilters.add(sutroFilter);
            this.defaultFilters.add(sweetsFilter);
            this.defaultFilters.add(freudFilter);
            this.defaultFilters.add(contractFilter);

            this.defaultFilters.add(antiqueFilter);
            this.defaultFilters.add(coolFilter);
            this.defaultFilters.add(brooklynFilter);

            this.defaultFilters.add(adoreFilter);
            this.defaultFilters.add(fairytaleFilter);
            this.defaultFilters.add(vintageFilter);
            this.defaultFilters.add(washoutFilter);
            this.defaultFilters.add(washoutColorFilter);
            this.defaultFilters.add(bleachFilter);
            this.defaultFilters.add(blueCrushFilter);
            this.defaultFilters.add(instantFilter);
            this.defaultFilters.add(processFilter);
            this.defaultFilters.add(punchFilter);
        }
        return this.defaultFilters;
    }

}
