/*
 * Builds every GPU filter the pickers offer, gives each a key and a display-name string, and
 * groups the filters into numbered categories. The constructor creates each filter through add.
 * add fixes the scan order of catalog and fills the thumbnail-to-name map. The category getters
 * then fill their lists lazily from the same instances, so one filter object is shared by every
 * list that holds it. Key, category and thumbnail lookups all read these structures. Favorites are
 * read once from CameraPreferences into a set that updateFavorite changes and then writes back
 * whole.
 */
package app.filter.catalog;

import android.content.Context;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import adjust.LookupFilter;
import app.camera.CameraPreferences;
import beauty.BeautyFilter;
import beauty.BeautyLevelFilter;
import beauty.BeautyToneFilter;
import daily.StoryFilter;
import daily.WarmFilter;
import filter.GpuFilter;
import filterset.FilterSet;
import mono.BlackFilter;
import mono.ClassicalFilter;
import mono.DecadeFilter;
import mono.GrayFilter;
import mono.InkwellFilter;
import mono.PaleFilter;
import mono.SilenceFilter;
import mono.VastFilter;
import mono.YellowingFilter;
import photo.selfie.beauty.candy.camera.R;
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

/**
 * The filters of the camera and the editors' filter pickers, one shared instance each, in
 * thirteen categories numbered as in getFilterSets: 0 no filter, 1 favorites, 2 popular, 3 people,
 * 4 colorful, 5 natural, 6 food, 7 movie, 8 art, 9 sky, 10 daily, 11 black and white and 12
 * download. Each filter has a key (its name, also the favorites key) and a name string found by
 * its thumbnail. Favorites are the camera's, stored as "time&key".
 */
public class FilterCatalog {

    /**
     * Named "Original" in the constructor but never passed to add, so it is absent from catalog
     * and from nameResByThumb. findFilterByKey returns it for any key that matches nothing, and
     * getFilterCategory maps it to 0.
     */
    protected final GpuFilter noFilter = new GpuFilter();
    /**
     * Holds the sixteen food lookups once getAllFilters has run, and stays empty before that.
     * Because it is protected, subclasses see it directly, and they see it empty until that getter
     * is called.
     */
    protected final List<GpuFilter> allFilters = new ArrayList<>();
    /**
     * Every filter passed to add, in constructor order. findFilterByKey scans it from the front
     * and returns the first filter whose key is a suffix of the searched string, so this order
     * decides which filter wins when more than one would match.
     */
    private final List<GpuFilter> catalog = new ArrayList<>();
    /**
     * Maps a filter's thumbnail drawable id to its name string id. Every thumbnail used in the
     * constructor is distinct, so no put overwrites an earlier one. An id that was never put reads
     * back as 0.
     */
    private final SparseIntArray nameResByThumb = new SparseIntArray();
    /**
     * Null until getFavoriteKeys first runs. From then on the same set is returned to every caller
     * and mutated in place by updateFavorite, so it is this instance's only in-memory copy of the
     * stored entries.
     */
    private Set<String> favorites;
    /**
     * This and the following category lists start empty and are filled by their getters on first
     * request. The getters return the lists themselves, not copies, so a caller that modifies one
     * changes what every later call returns.
     */
    private final List<GpuFilter> peopleList = new ArrayList<>();
    private final List<GpuFilter> colorfulList = new ArrayList<>();
    private final List<GpuFilter> naturalList = new ArrayList<>();
    private final List<GpuFilter> movieList = new ArrayList<>();
    private final List<GpuFilter> artList = new ArrayList<>();
    private final List<GpuFilter> skyList = new ArrayList<>();
    private final List<GpuFilter> dailyList = new ArrayList<>();
    private final List<GpuFilter> bwList = new ArrayList<>();
    private final List<GpuFilter> downloadList = new ArrayList<>();

    /**
     * Each of these filter fields is assigned exactly once in the constructor through add. After
     * construction all are non-null, and each refers to the same object held in catalog and in its
     * category list.
     */
    protected final GpuFilter adoreFilter;
    protected final GpuFilter amaroFilter;
    protected final GpuFilter antique1Filter;
    protected final GpuFilter antiqueFilter;
    protected final GpuFilter beauty10Filter;
    protected final GpuFilter beauty11Filter;
    protected final GpuFilter beauty12Filter;
    protected final GpuFilter beauty1Filter;
    protected final GpuFilter beauty2Filter;
    protected final GpuFilter beauty3Filter;
    protected final GpuFilter beauty4Filter;
    protected final GpuFilter beauty5Filter;
    protected final GpuFilter beauty6Filter;
    protected final GpuFilter beauty7Filter;
    protected final GpuFilter beauty8Filter;
    protected final GpuFilter beauty9Filter;
    protected final GpuFilter blackCatFilter;
    protected final GpuFilter bleachFilter;
    protected final GpuFilter blueCrushFilter;
    protected final GpuFilter blueOrangeFilter;
    protected final GpuFilter brannanFilter;
    protected final GpuFilter brooklynFilter;
    protected final GpuFilter bw1Filter;
    protected final GpuFilter bw2Filter;
    protected final GpuFilter bw3Filter;
    protected final GpuFilter bw4Filter;
    protected final GpuFilter bwFilter;
    protected final GpuFilter calmFilter;
    protected final GpuFilter contractFilter;
    protected final GpuFilter coolFilter;
    protected final GpuFilter crayonFilter;
    protected final GpuFilter dayLightFilter;
    protected final GpuFilter distanceFilter;
    protected final GpuFilter earlyBirdFilter;
    protected final GpuFilter edgeDetectionFilter;
    protected final GpuFilter emeraldFilter;
    protected final GpuFilter eveningGlowFilter;
    protected final GpuFilter evergreenFilter;
    protected final GpuFilter fairytaleFilter;
    protected final GpuFilter fogFilter;
    protected final GpuFilter freudFilter;
    protected final GpuFilter frostedFilter;
    protected final GpuFilter healthyFilter;
    protected final GpuFilter hefeFilter;
    protected final GpuFilter heightLightFilter;
    protected final GpuFilter highWarmFilter;
    protected final GpuFilter hudsonFilter;
    protected final GpuFilter inkFilter;
    protected final GpuFilter inkwellFilter;
    protected final GpuFilter instantFilter;
    /**
     * Holds a ValenciaFilter under the key "Interference"; go by the constructor, not the field
     * name, to know what a field holds.
     */
    protected final GpuFilter interferenceFilter;
    protected final GpuFilter invertFilter;
    protected final GpuFilter kevinFilter;
    /**
     * Both latte fields hold CozyFilter instances, built with different float arguments.
     */
    protected final GpuFilter latte1Filter;
    protected final GpuFilter latteFilter;
    protected final GpuFilter logefiedFilter;
    protected final GpuFilter lomoFilter;
    protected final GpuFilter lookup10Filter;
    protected final GpuFilter lookup11Filter;
    protected final GpuFilter lookup12Filter;
    protected final GpuFilter lookup13Filter;
    protected final GpuFilter lookup14Filter;
    protected final GpuFilter lookup15Filter;
    protected final GpuFilter lookup16Filter;
    protected final GpuFilter lookup17Filter;
    protected final GpuFilter lookup18Filter;
    protected final GpuFilter lookup19Filter;
    protected final GpuFilter lookup1Filter;
    protected final GpuFilter lookup20Filter;
    protected final GpuFilter lookup21Filter;
    protected final GpuFilter lookup22Filter;
    protected final GpuFilter lookup23Filter;
    protected final GpuFilter lookup24Filter;
    protected final GpuFilter lookup25Filter;
    protected final GpuFilter lookup26Filter;
    protected final GpuFilter lookup27Filter;
    protected final GpuFilter lookup28Filter;
    protected final GpuFilter lookup29Filter;
    protected final GpuFilter lookup2Filter;
    protected final GpuFilter lookup3Filter;
    protected final GpuFilter lookup4Filter;
    protected final GpuFilter lookup5Filter;
    protected final GpuFilter lookup6Filter;
    protected final GpuFilter lookup7Filter;
    protected final GpuFilter lookup8Filter;
    protected final GpuFilter lookup9Filter;
    protected final GpuFilter lookupFilter;
    protected final GpuFilter multiplyBlend10Filter;
    protected final GpuFilter multiplyBlend11Filter;
    protected final GpuFilter multiplyBlend12Filter;
    protected final GpuFilter multiplyBlend13Filter;
    protected final GpuFilter multiplyBlend14Filter;
    protected final GpuFilter multiplyBlend15Filter;
    protected final GpuFilter multiplyBlend16Filter;
    protected final GpuFilter multiplyBlend17Filter;
    protected final GpuFilter multiplyBlend1Filter;
    protected final GpuFilter multiplyBlend2Filter;
    protected final GpuFilter multiplyBlend3Filter;
    protected final GpuFilter multiplyBlend4Filter;
    protected final GpuFilter multiplyBlend5Filter;
    protected final GpuFilter multiplyBlend6Filter;
    protected final GpuFilter multiplyBlend7Filter;
    protected final GpuFilter multiplyBlend8Filter;
    protected final GpuFilter multiplyBlend9Filter;
    protected final GpuFilter multiplyBlendFilter;
    protected final GpuFilter n1977Filter;
    protected final GpuFilter nashvilleFilter;
    protected final GpuFilter noName1Filter;
    protected final GpuFilter noName2Filter;
    protected final GpuFilter noName3Filter;
    protected final GpuFilter noName4Filter;
    protected final GpuFilter noNameFilter;
    protected final GpuFilter noiseWarpFilter;
    protected final GpuFilter normalWarmFilter;
    protected final GpuFilter nostalgiaFilter;
    /**
     * Holds a SpringFilter under the key "Pink".
     */
    protected final GpuFilter pinkFilter;
    protected final GpuFilter pixarFilter;
    protected final GpuFilter pixelizeFilter;
    protected final GpuFilter processFilter;
    protected final GpuFilter punchFilter;
    protected final GpuFilter reliefFilter;
    protected final GpuFilter riseFilter;
    protected final GpuFilter romanceFilter;
    protected final GpuFilter sakuraFilter;
    /**
     * Holds a SilenceFilter under the key "SelectiveColor".
     */
    protected final GpuFilter selectiveColorFilter;
    protected final GpuFilter sketchFilter;
    protected final GpuFilter skinWhitenFilter;
    /**
     * Holds a PaleFilter under the key "Steel".
     */
    protected final GpuFilter steelFilter;
    protected final GpuFilter sunriseFilter;
    protected final GpuFilter sunsetFilter;
    protected final GpuFilter sutroFilter;
    protected final GpuFilter sweetsFilter;
    protected final GpuFilter tenderFilter;
    protected final GpuFilter thermalFilter;
    protected final GpuFilter tileMosaicFilter;
    protected final GpuFilter toasterFilter;
    /**
     * Holds a ComicFilter under the key "Toon".
     */
    protected final GpuFilter toonFilter;
    protected final GpuFilter trianglesFilter;
    protected final GpuFilter vintageFilter;
    protected final GpuFilter waldenFilter;
    /**
     * The two washout fields hold a LithoFilter and a LatteFilter, not CozyFilter like the latte
     * fields.
     */
    protected final GpuFilter washoutColorFilter;
    protected final GpuFilter washoutFilter;
    protected final GpuFilter waveFilter;
    protected final GpuFilter whiteCatFilter;
    protected final GpuFilter yellowFilter;
    protected final GpuFilter yellowingFilter;

    /**
     * Every filter except ComicFilter takes the context, and every filter takes its thumbnail
     * drawable. add then stamps the key from the second argument, which is what favorites store
     * and what findFilterByKey matches. Renaming a key leaves stored favorites that end with the
     * old key unmatched, so they resolve to noFilter.
     */
    public FilterCatalog(Context context) {
        // noFilter is named here rather than through add, which keeps it out of catalog and out of
        // the name map.
        noFilter.setName("Original");
        // The adds run group by group, in the same grouping the category lists use. The order only
        // matters to findFilterByKey's scan and never to display order, which the category getters
        // set themselves.
        highWarmFilter = add(new StoryFilter(context, R.drawable.filter_thumb_daily1), "HighWarm", R.string.filter_name_story);
        normalWarmFilter = add(new WarmFilter(context, R.drawable.filter_thumb_daily2), "NormalWarm", R.string.filter_name_warm);
        nostalgiaFilter = add(new NostalgiaFilter(context, R.drawable.filter_thumb_daily3), "NOSTALGIA", R.string.filter_name_nostalgia);
        yellowFilter = add(new YellowFilter(context, R.drawable.filter_thumb_daily4), "YELLOW", R.string.filter_name_yellow);
        // The key is "N1977" while the string resource is filter_name_n1997. The key and the
        // string resource are independent, since only the key is stored and matched.
        n1977Filter = add(new N1977Filter(context, R.drawable.filter_thumb_daily5), "N1977", R.string.filter_name_n1997);
        eveningGlowFilter = add(new EveningGlowFilter(context, R.drawable.filter_thumb_daily6), "EveningGlow", R.string.filter_name_glow);
        skinWhitenFilter = add(new SkinWhitenFilter(context, R.drawable.filter_thumb_daily7), "SkinWhiten", R.string.filter_name_skinwhiten);
        sunriseFilter = add(new SunriseFilter(context, R.drawable.filter_thumb_daily8), "Sunrise", R.string.filter_name_sunrise);
        sunsetFilter = add(new SunsetFilter(context, R.drawable.filter_thumb_daily9), "Sunset", R.string.filter_name_sunset);
        romanceFilter = add(new RomanceFilter(context, R.drawable.filter_thumb_daily10), "Romance", R.string.filter_name_romance);
        nashvilleFilter = add(new NashvilleFilter(context, R.drawable.filter_thumb_daily11), "Nashville", R.string.filter_name_nashville);
        lomoFilter = add(new LomoFilter(context, R.drawable.filter_thumb_daily12), "Lomo", R.string.filter_name_lomo);
        pinkFilter = add(new SpringFilter(context, R.drawable.filter_thumb_daily13), "Pink", R.string.filter_name_spring);
        hudsonFilter = add(new HudsonFilter(context, R.drawable.filter_thumb_daily14), "Hudson", R.string.filter_name_hudson);
        beauty1Filter = add(new BeautyFilter(context, R.drawable.filter_thumb_people1), "Beauty1", R.string.filter_beauty);
        // BeautyLevelFilter takes an int before the thumbnail: Beauty2 passes 5 and Beauty3 passes
        // 3, giving two instances that share a class.
        beauty2Filter = add(new BeautyLevelFilter(context, 5, R.drawable.filter_thumb_people2), "Beauty2", R.string.filter_name_depth);
        beauty3Filter = add(new BeautyLevelFilter(context, 3, R.drawable.filter_thumb_people3), "Beauty3", R.string.filter_name_pure);
        // The nine BeautyToneFilter entries differ only in their four float arguments, which are
        // passed as written. For example, Beauty4 and Beauty5 share the first three floats and
        // differ only in the fourth, 0.35 against 0.6.
        beauty4Filter = add(new BeautyToneFilter(context, 0.33f, 0.63f, 0.4f, 0.35f, R.drawable.filter_thumb_people4), "Beauty4", R.string.filter_name_whiten);
        beauty5Filter = add(new BeautyToneFilter(context, 0.33f, 0.63f, 0.4f, 0.6f, R.drawable.filter_thumb_people5), "Beauty5", R.string.filter_name_pink);
        beauty6Filter = add(new BeautyToneFilter(context, 0.33f, 0.63f, 0.7f, 0.35f, R.drawable.filter_thumb_people6), "Beauty6", R.string.filter_name_cherry);
        beauty7Filter = add(new BeautyToneFilter(context, 0.33f, 0.63f, 0.7f, 0.6f, R.drawable.filter_thumb_people7), "Beauty7", R.string.filter_name_sugar);
        beauty8Filter = add(new BeautyToneFilter(context, 0.33f, 0.3f, 0.7f, 0.6f, R.drawable.filter_thumb_people8), "Beauty8", R.string.filter_name_refreshing);
        beauty9Filter = add(new BeautyToneFilter(context, 0.0f, 0.99f, 0.7f, 0.6f, R.drawable.filter_thumb_people9), "Beauty9", R.string.filter_name_rosy);
        beauty10Filter = add(new BeautyToneFilter(context, 0.33f, 0.63f, 0.4f, 0.0f, R.drawable.filter_thumb_people10), "Beauty10", R.string.filter_name_gleam);
        beauty11Filter = add(new BeautyToneFilter(context, 0.33f, 0.63f, 1.0f, 0.0f, R.drawable.filter_thumb_people11), "Beauty11", R.string.filter_name_clean);
        beauty12Filter = add(new BeautyToneFilter(context, 0.33f, 0.63f, 0.4f, 1.0f, R.drawable.filter_thumb_people12), "Beauty12", R.string.filter_name_ruddy);
        // The first four colorful filters take a raw resource with the int 200, and the rest take
        // a gradient drawable with 100. Their keys run MultiplyBlend, then MultiplyBlend1 to
        // MultiplyBlend17, so each key number is one behind its thumbnail number.
        multiplyBlendFilter = add(new MultiplyBlendFilter(context, R.raw.blend1, 200, R.drawable.filter_thumb_colorful1), "MultiplyBlend", R.string.filter_name_violet);
        multiplyBlend1Filter = add(new MultiplyBlendFilter(context, R.raw.blend2, 200, R.drawable.filter_thumb_colorful2), "MultiplyBlend1", R.string.filter_name_orange);
        multiplyBlend2Filter = add(new MultiplyBlendFilter(context, R.raw.blend3, 200, R.drawable.filter_thumb_colorful3), "MultiplyBlend2", R.string.filter_name_light_brown);
        multiplyBlend3Filter = add(new MultiplyBlendFilter(context, R.raw.blend4, 200, R.drawable.filter_thumb_colorful4), "MultiplyBlend3", R.string.filter_name_light_wood);
        multiplyBlend4Filter = add(new MultiplyBlendFilter(context, R.drawable.graduient_background0, 100, R.drawable.filter_thumb_colorful5), "MultiplyBlend4", R.string.filter_name_light_red);
        multiplyBlend5Filter = add(new MultiplyBlendFilter(context, R.drawable.graduient_background1, 100, R.drawable.filter_thumb_colorful6), "MultiplyBlend5", R.string.filter_name_lime1);
        multiplyBlend6Filter = add(new MultiplyBlendFilter(context, R.drawable.graduient_background2, 100, R.drawable.filter_thumb_colorful7), "MultiplyBlend6", R.string.filter_name_cranberry);
        multiplyBlend7Filter = add(new MultiplyBlendFilter(context, R.drawable.graduient_background3, 100, R.drawable.filter_thumb_colorful8), "MultiplyBlend7", R.string.filter_name_gold_orange);
        multiplyBlend8Filter = add(new MultiplyBlendFilter(context, R.drawable.graduient_background4, 100, R.drawable.filter_thumb_colorful9), "MultiplyBlend8", R.string.filter_name_wood_color);
        multiplyBlend9Filter = add(new MultiplyBlendFilter(context, R.drawable.graduient_background5, 100, R.drawable.filter_thumb_colorful10), "MultiplyBlend9", R.string.filter_name_fire_brick);
        multiplyBlend10Filter = add(new MultiplyBlendFilter(context, R.drawable.graduient_background6, 100, R.drawable.filter_thumb_colorful11), "MultiplyBlend10", R.string.filter_name_trendy_pink);
        multiplyBlend11Filter = add(new MultiplyBlendFilter(context, R.drawable.graduient_background7, 100, R.drawable.filter_thumb_colorful12), "MultiplyBlend11", R.string.filter_name_olive_drab);
        multiplyBlend12Filter = add(new MultiplyBlendFilter(context, R.drawable.graduient_background8, 100, R.drawable.filter_thumb_colorful13), "MultiplyBlend12", R.string.filter_name_light_sea);
        multiplyBlend13Filter = add(new MultiplyBlendFilter(context, R.drawable.graduient_background9, 100, R.drawable.filter_thumb_colorful14), "MultiplyBlend13", R.string.filter_name_teal);
        multiplyBlend14Filter = add(new MultiplyBlendFilter(context, R.drawable.graduient_background10, 100, R.drawable.filter_thumb_colorful15), "MultiplyBlend14", R.string.filter_name_sea_green);
        multiplyBlend15Filter = add(new MultiplyBlendFilter(context, R.drawable.graduient_background11, 100, R.drawable.filter_thumb_colorful16), "MultiplyBlend15", R.string.filter_name_sea_salt);
        multiplyBlend16Filter = add(new MultiplyBlendFilter(context, R.drawable.graduient_background12, 100, R.drawable.filter_thumb_colorful17), "MultiplyBlend16", R.string.filter_name_dark_cyan);
        multiplyBlend17Filter = add(new MultiplyBlendFilter(context, R.drawable.graduient_background13, 100, R.drawable.filter_thumb_colorful18), "MultiplyBlend17", R.string.filter_name_steel_blue);
        sakuraFilter = add(new SakuraFilter(context, R.drawable.filter_thumb_natural1), "Sakura", R.string.filter_name_sakura);
        pixarFilter = add(new PixarFilter(context, R.drawable.filter_thumb_natural2), "Pixar", R.string.filter_name_pixar);
        healthyFilter = add(new HealthyFilter(context, R.drawable.filter_thumb_natural3), "Healthy", R.string.filter_name_healthy);
        amaroFilter = add(new AmaroFilter(context, R.drawable.filter_thumb_natural4), "Amaro", R.string.filter_name_amaro);
        calmFilter = add(new CalmFilter(context, R.drawable.filter_thumb_natural5), "Calm", R.string.filter_name_calm);
        brannanFilter = add(new BrannanFilter(context, R.drawable.filter_thumb_natural6), "Brannan", R.string.filter_name_brannan);
        riseFilter = add(new RiseFilter(context, R.drawable.filter_thumb_natural7), "Rise", R.string.filter_name_rise);
        waldenFilter = add(new WaldenFilter(context, R.drawable.filter_thumb_natural8), "Walden", R.string.filter_name_walden);
        hefeFilter = add(new HefeFilter(context, R.drawable.filter_thumb_natural9), "Hefe", R.string.filter_name_hefe);
        earlyBirdFilter = add(new EarlyBirdFilter(context, R.drawable.filter_thumb_natural10), "EarlyBird", R.string.filter_name_earlybird);
        kevinFilter = add(new KevinFilter(context, R.drawable.filter_thumb_natural11), "Kevin", R.string.filter_name_kevin);
        toasterFilter = add(new ToasterFilter(context, R.drawable.filter_thumb_natural12), "Toaster", R.string.filter_name_toaster2);
        tenderFilter = add(new TenderFilter(context, R.drawable.filter_thumb_natural13), "Tender", R.string.filter_name_tender);
        emeraldFilter = add(new EmeraldFilter(context, R.drawable.filter_thumb_natural14), "Emerald", R.string.filter_name_emerald);
        evergreenFilter = add(new EvergreenFilter(context, R.drawable.filter_thumb_natural15), "Evergreen", R.string.filter_name_evergreen);
        // The three NoName keys hold a CoralFilter, a GrassFilter and a SoftFilter; key strings
        // and classes need not match.
        noNameFilter = add(new CoralFilter(context, R.drawable.filter_thumb_natural16), "NoName", R.string.filter_name_coral);
        noName1Filter = add(new GrassFilter(context, R.drawable.filter_thumb_natural17), "NoName1", R.string.filter_name_grass);
        noName2Filter = add(new SoftFilter(context, R.drawable.filter_thumb_natural18), "NoName2", R.string.filter_name_soft);
        // LookupFilter takes its raw table first and the context second. The food tables get keys
        // Lookup14 to Lookup29 and the movie tables get Lookup and Lookup1 to Lookup13, so key
        // numbers do not follow category order.
        lookup14Filter = add(new LookupFilter(R.raw.lut_food1, context, R.drawable.filter_thumb_food1), "Lookup14", R.string.filter_name_delicious);
        lookup15Filter = add(new LookupFilter(R.raw.lut_food2, context, R.drawable.filter_thumb_food2), "Lookup15", R.string.filter_name_peach);
        lookup16Filter = add(new LookupFilter(R.raw.lut_food3, context, R.drawable.filter_thumb_food3), "Lookup16", R.string.filter_name_honey);
        lookup17Filter = add(new LookupFilter(R.raw.lut_food4, context, R.drawable.filter_thumb_food4), "Lookup17", R.string.filter_name_lemon);
        lookup18Filter = add(new LookupFilter(R.raw.lut_food5, context, R.drawable.filter_thumb_food5), "Lookup18", R.string.filter_name_sweet);
        lookup19Filter = add(new LookupFilter(R.raw.lut_food6, context, R.drawable.filter_thumb_food6), "Lookup19", R.string.filter_name_fresh);
        lookup20Filter = add(new LookupFilter(R.raw.lut_food7, context, R.drawable.filter_thumb_food7), "Lookup20", R.string.filter_name_mint);
        lookup21Filter = add(new LookupFilter(R.raw.lut_food8, context, R.drawable.filter_thumb_food8), "Lookup21", R.string.filter_name_rum);
        lookup22Filter = add(new LookupFilter(R.raw.lut_food9, context, R.drawable.filter_thumb_food9), "Lookup22", R.string.filter_name_lime);
        lookup23Filter = add(new LookupFilter(R.raw.lut_food10, context, R.drawable.filter_thumb_food10), "Lookup23", R.string.filter_name_milk);
        lookup24Filter = add(new LookupFilter(R.raw.lut_food11, context, R.drawable.filter_thumb_food11), "Lookup24", R.string.filter_name_cream);
        lookup25Filter = add(new LookupFilter(R.raw.lut_food12, context, R.drawable.filter_thumb_food12), "Lookup25", R.string.filter_name_light);
        lookup26Filter = add(new LookupFilter(R.raw.lut_food13, context, R.drawable.filter_thumb_food13), "Lookup26", R.string.filter_name_coffee);
        lookup27Filter = add(new LookupFilter(R.raw.lut_food14, context, R.drawable.filter_thumb_food14), "Lookup27", R.string.filter_name_blueberry);
        lookup28Filter = add(new LookupFilter(R.raw.lut_food15, context, R.drawable.filter_thumb_food15), "Lookup28", R.string.filter_name_whisky);
        lookup29Filter = add(new LookupFilter(R.raw.lut_food16, context, R.drawable.filter_thumb_food16), "Lookup29", R.string.filter_name_caramel);
        lookupFilter = add(new LookupFilter(R.raw.lut_movie1, context, R.drawable.filter_thumb_movie1), "Lookup", R.string.filter_name_dawn);
        lookup1Filter = add(new LookupFilter(R.raw.lut_movie2, context, R.drawable.filter_thumb_movie2), "Lookup1", R.string.filter_name_old);
        lookup2Filter = add(new LookupFilter(R.raw.lut_movie3, context, R.drawable.filter_thumb_movie3), "Lookup2", R.string.filter_name_midnight);
        lookup3Filter = add(new LookupFilter(R.raw.lut_movie4, context, R.drawable.filter_thumb_movie4), "Lookup3", R.string.filter_name_retro);
        lookup4Filter = add(new LookupFilter(R.raw.lut_movie5, context, R.drawable.filter_thumb_movie5), "Lookup4", R.string.filter_name_biography);
        lookup5Filter = add(new LookupFilter(R.raw.lut_movie6, context, R.drawable.filter_thumb_movie6), "Lookup5", R.string.filter_name_gloomy);
        lookup6Filter = add(new LookupFilter(R.raw.lut_movie7, context, R.drawable.filter_thumb_movie7), "Lookup6", R.string.filter_name_lyrical);
        lookup7Filter = add(new LookupFilter(R.raw.lut_movie8, context, R.drawable.filter_thumb_movie8), "Lookup7", R.string.filter_name_dramatic);
        lookup8Filter = add(new LookupFilter(R.raw.lut_movie9, context, R.drawable.filter_thumb_movie9), "Lookup8", R.string.filter_name_journey);
        lookup9Filter = add(new LookupFilter(R.raw.lut_movie10, context, R.drawable.filter_thumb_movie10), "Lookup9", R.string.filter_name_spotlight);
        lookup10Filter = add(new LookupFilter(R.raw.lut_movie11, context, R.drawable.filter_thumb_movie11), "Lookup10", R.string.filter_name_scenes);
        lookup11Filter = add(new LookupFilter(R.raw.lut_movie12, context, R.drawable.filter_thumb_movie12), "Lookup11", R.string.filter_name_mood);
        lookup12Filter = add(new LookupFilter(R.raw.lut_movie13, context, R.drawable.filter_thumb_movie13), "Lookup12", R.string.filter_name_from);
        lookup13Filter = add(new LookupFilter(R.raw.lut_movie14, context, R.drawable.filter_thumb_movie14), "Lookup13", R.string.filter_name_plot);
        thermalFilter = add(new ThermalFilter(context, R.drawable.filter_thumb_art1), "Thermal", R.string.filter_name_thermal);
        inkFilter = add(new InkFilter(context, R.drawable.filter_thumb_art2), "Ink", R.string.filter_name_ink);
        reliefFilter = add(new ReliefFilter(context, R.drawable.filter_thumb_art3), "Relief", R.string.filter_name_relief);
        crayonFilter = add(new CrayonFilter(context, R.drawable.filter_thumb_art4), "Crayon", R.string.filter_name_crayon);
        frostedFilter = add(new FrostedFilter(context, R.drawable.filter_thumb_art5), "Frosted", R.string.filter_name_frosted);
        pixelizeFilter = add(new PixelizeFilter(context, R.drawable.filter_thumb_art6), "Pixelize", R.string.filter_name_pixelize);
        tileMosaicFilter = add(new TileMosaicFilter(context, R.drawable.filter_thumb_art7), "TileMosaic", R.string.filter_name_tile_mosaic);
        noiseWarpFilter = add(new NoiseWarpFilter(context, R.drawable.filter_thumb_art8), "NoiseWarp", R.string.filter_name_wrap);
        trianglesFilter = add(new TrianglesMosaicFilter(context, R.drawable.filter_thumb_art9), "Triangles", R.string.filter_name_triangles_mosaic);
        logefiedFilter = add(new LegofiedFilter(context, R.drawable.filter_thumb_art10), "Logefied", R.string.filter_name_legofied);
        waveFilter = add(new WaveFilter(context, R.drawable.filter_thumb_art11), "Wave", R.string.filter_name_wave);
        edgeDetectionFilter = add(new EdgeDetectionFilter(context, R.drawable.filter_thumb_art12), "EdgeDetection", R.string.filter_name_edge_detection);
        distanceFilter = add(new DistanceFilter(context, R.drawable.filter_thumb_art13), "Distance", R.string.filter_name_distance);
        blueOrangeFilter = add(new BlueOrangeFilter(context, R.drawable.filter_thumb_art14), "BlueOrange", R.string.filter_name_blue_orange);
        invertFilter = add(new InvertFilter(context, R.drawable.filter_thumb_art15), "Invert", R.string.filter_name_invert);
        interferenceFilter = add(new ValenciaFilter(context, R.drawable.filter_thumb_art16), "Interference", R.string.filter_name_valencia);
        sketchFilter = add(new SketchFilter(context, R.drawable.filter_thumb_art17), "Sketch", R.string.filter_name_sketch);
        // The only filter built without the context.
        toonFilter = add(new ComicFilter(R.drawable.filter_thumb_art18), "Toon", R.string.filter_name_comic);
        // The black-and-white keys are BW and BW1 to BW4, then Steel, Inkwell, Yellowing and
        // SelectiveColor, held by mono classes whose names differ from the keys.
        bwFilter = add(new ClassicalFilter(context, R.drawable.filter_thumb_bw1), "BW", R.string.filter_name_classical);
        bw1Filter = add(new VastFilter(context, R.drawable.filter_thumb_bw2), "BW1", R.string.filter_name_vast);
        bw2Filter = add(new GrayFilter(context, R.drawable.filter_thumb_bw3), "BW2", R.string.filter_name_gray);
        bw3Filter = add(new DecadeFilter(context, R.drawable.filter_thumb_bw4), "BW3", R.string.filter_name_decade);
        bw4Filter = add(new BlackFilter(context, R.drawable.filter_thumb_bw5), "BW4", R.string.filter_name_black);
        steelFilter = add(new PaleFilter(context, R.drawable.filter_thumb_bw6), "Steel", R.string.filter_name_pale);
        inkwellFilter = add(new InkwellFilter(context, R.drawable.filter_thumb_bw7), "Inkwell", R.string.filter_name_inkwell);
        yellowingFilter = add(new YellowingFilter(context, R.drawable.filter_thumb_bw8), "Yellowing", R.string.filter_name_yellowing);
        selectiveColorFilter = add(new SilenceFilter(context, R.drawable.filter_thumb_bw9), "SelectiveColor", R.string.filter_name_silence);
        heightLightFilter = add(new HeightLightFilter(context, R.drawable.filter_thumb_sky1), "HeightLight", R.string.filter_name_height_light);
        whiteCatFilter = add(new WhiteCatFilter(context, R.drawable.filter_thumb_sky2), "WhiteCat", R.string.filter_name_whitecat);
        blackCatFilter = add(new BlackCatFilter(context, R.drawable.filter_thumb_sky3), "BlackCat", R.string.filter_name_blackcat);
        dayLightFilter = add(new DayLightFilter(context, R.drawable.filter_thumb_sky4), "DayLight", R.string.filter_name_daylight);
        fogFilter = add(new FogFilter(context, R.drawable.filter_thumb_sky5), "Fog", R.string.filter_name_fog);
        sutroFilter = add(new SutroFilter(context, R.drawable.filter_thumb_sky6), "Sutro", R.string.filter_name_sutro);
        sweetsFilter = add(new SweetsFilter(context, R.drawable.filter_thumb_sky7), "Sweets", R.string.filter_name_sweets);
        freudFilter = add(new FreudFilter(context, R.drawable.filter_thumb_sky8), "Freud", R.string.filter_name_freud);
        contractFilter = add(new ContractFilter(context, R.drawable.filter_thumb_sky9), "Contract", R.string.filter_name_contract);
        // AntiqueFilter is built twice with different floats (0.85098 and 0.1) and CozyFilter
        // twice below (0.15 and 0.8). Each call makes a separate instance with its own key and
        // thumbnail, so all four appear as distinct sky filters.
        antiqueFilter = add(new AntiqueFilter(context, 0.85098f, R.drawable.filter_thumb_sky10), "Antique", R.string.filter_name_antique);
        antique1Filter = add(new AntiqueFilter(context, 0.1f, R.drawable.filter_thumb_sky11), "Antique1", R.string.filter_name_ice);
        coolFilter = add(new CoolFilter(context, R.drawable.filter_thumb_sky12), "Cool", R.string.filter_name_cool);
        brooklynFilter = add(new BrooklynFilter(context, R.drawable.filter_thumb_sky13), "Brooklyn", R.string.filter_name_brooklyn);
        latteFilter = add(new CozyFilter(context, 0.15f, R.drawable.filter_thumb_sky14), "Latte", R.string.filter_name_cozy);
        latte1Filter = add(new CozyFilter(context, 0.8f, R.drawable.filter_thumb_sky15), "Latte1", R.string.filter_name_tropic);
        noName3Filter = add(new RainFilter(context, R.drawable.filter_thumb_sky16), "NoName3", R.string.filter_name_rain);
        noName4Filter = add(new DryFilter(context, R.drawable.filter_thumb_sky17), "NoName4", R.string.filter_name_dry);
        // The download group is created here like every other filter; nothing in this class loads
        // filters from elsewhere.
        adoreFilter = add(new AdoreFilter(context, R.drawable.filter_thumb_download1), "Adore", R.string.filter_name_adore);
        fairytaleFilter = add(new FairytaleFilter(context, R.drawable.filter_thumb_download2), "Fairytale", R.string.filter_name_fairytale);
        vintageFilter = add(new VintageFilter(context, R.drawable.filter_thumb_download3), "Vintage", R.string.filter_name_vintage);
        washoutFilter = add(new LatteFilter(context, R.drawable.filter_thumb_download4), "Washout", R.string.filter_name_latte);
        washoutColorFilter = add(new LithoFilter(context, R.drawable.filter_thumb_download5), "WashoutColor", R.string.filter_name_litho);
        bleachFilter = add(new BleachFilter(context, R.drawable.filter_thumb_download6), "Bleach", R.string.filter_name_bleach);
        blueCrushFilter = add(new BlueFilter(context, R.drawable.filter_thumb_download7), "BlueCrush", R.string.filter_name_blue);
        instantFilter = add(new InstantFilter(context, R.drawable.filter_thumb_download8), "Instant", R.string.filter_name_instant);
        processFilter = add(new ProcessFilter(context, R.drawable.filter_thumb_download9), "Process", R.string.filter_name_process);
        punchFilter = add(new PunchFilter(context, R.drawable.filter_thumb_download10), "Punch", R.string.filter_name_punch);
    }

    /**
     * Sets the filter's name to its key, records its name string under its thumbnail, appends it
     * to catalog, and returns the same filter so the constructor can assign the field in one
     * statement. A later filter reusing a thumbnail would replace the earlier name entry. A later
     * filter reusing a key would never be found by findFilterByKey, because the earlier one
     * matches first.
     */
    private GpuFilter add(GpuFilter filter, String key, int nameRes) {
        // This overwrites any name the filter already had. getName then returns the key, which
        // findFilterByKey and the favorite entries compare against.
        filter.setName(key);
        nameResByThumb.put(filter.getThumbResId(), nameRes);
        catalog.add(filter);
        return filter;
    }

    /**
     * Returns the shared noFilter, the same object findFilterByKey falls back to, so callers can
     * compare against it by identity.
     */
    public GpuFilter getNoneFilter() {
        return noFilter;
    }

    /** The first filter of the people category, the one the beauty camera starts with. */
    public GpuFilter getBeautyFilter() {
        return beauty1Filter;
    }

    /** The name string of the filter with this thumbnail, 0 for one not in the catalog. */
    public int getFilterNameRes(int thumbResId) {
        // SparseIntArray.get returns 0 for an id that add never recorded.
        return nameResByThumb.get(thumbResId);
    }

    public int getFilterNameRes(String key) {
        // Resolves the key through findFilterByKey and then reads the name by that filter's
        // thumbnail. A key that matches nothing resolves to noFilter, which add never registered.
        return getFilterNameRes(findFilterByKey(key).getThumbResId());
    }

    /** The filter whose key the given key ends with (a favorite entry ends with one), else noFilter. */
    public GpuFilter findFilterByKey(String key) {
        // Matching uses String.endsWith, so both a bare key and a stored favorite entry find the
        // same filter. For example, "Lomo" and "123&Lomo" both end with "Lomo" and return
        // lomoFilter. The scan stops at the first hit in catalog order, and a null key throws on
        // the endsWith call.
        for (GpuFilter filter : catalog) {
            if (key.endsWith(filter.getName())) {
                return filter;
            }
        }
        // Reached only when no catalog key is a suffix of the given string, so callers never get
        // null back.
        return noFilter;
    }

    /**
     * Builds a new list on every call with thirteen entries whose positions 0 to 12 are the
     * category numbers used by getFilterListByCategory and getFilterCategory, so the order of
     * these adds must not change. Each FilterSet gets a title string, a letter, a thumbnail and an
     * int passed as written.
     */
    public List<FilterSet> getFilterSets() {
        List<FilterSet> sets = new ArrayList<>();
        // Position 0 has no list of its own; getFilterCategory returns 0 for null or noFilter,
        // matching this entry.
        sets.add(new FilterSet(R.string.filter_none, "N", R.drawable.vector_filter_thumb_none, -12171706));
        sets.add(new FilterSet(R.string.my_favorite, "P", R.drawable.filter_thumb_favorite, -855680902));
        // Popular is shown with a daily thumbnail, and getFilterListByCategory(2) indeed returns
        // the daily list.
        sets.add(new FilterSet(R.string.filter_set_popular, "P", R.drawable.filter_thumb_daily2, -872378113));
        sets.add(new FilterSet(R.string.filter_set_people, "P", R.drawable.filter_thumb_people, -868893241));
        sets.add(new FilterSet(R.string.filter_set_colorful, "C", R.drawable.filter_thumb_colorful, -855664309));
        sets.add(new FilterSet(R.string.filter_set_natural, "N", R.drawable.filter_thumb_natural, -866535904));
        sets.add(new FilterSet(R.string.filter_set_food, "F", R.drawable.filter_thumb_food, -868893241));
        sets.add(new FilterSet(R.string.filter_set_movie, "M", R.drawable.filter_thumb_movie, -855929241));
        sets.add(new FilterSet(R.string.filter_set_art, "A", R.drawable.filter_thumb_art, -861687975));
        sets.add(new FilterSet(R.string.filter_set_sky, "S", R.drawable.filter_thumb_sky, -860447423));
        sets.add(new FilterSet(R.string.filter_set_daily, "D", R.drawable.filter_thumb_daily, -866662513));
        sets.add(new FilterSet(R.string.filter_set_bw, "B", R.drawable.filter_thumb_bw, -867546550));
        sets.add(new FilterSet(R.string.filter_set_download, "D", R.drawable.filter_thumb_download, -858419257));
        return sets;
    }

    /** Any number other than 1 to 11 gives the download filters. */
    public List<GpuFilter> getFilterListByCategory(int category) {
        // Turns a set position into its filter list. Case 6 reaches the food lookups through
        // getAllFilters and case 7 reaches the movie lookups through getFoodFilters, so go by what
        // each getter returns rather than by its name.
        switch (category) {
            // Favorites are rebuilt and re-sorted from the stored entries on every call rather
            // than cached like the other categories.
            case 1: return getFavoriteFilters();
            case 2: return getDefaultFilters();
            case 3: return getPeopleFilters();
            case 4: return getColorfulFilters();
            case 5: return getNaturalFilters();
            case 6: return getAllFilters();
            case 7: return getFoodFilters();
            case 8: return getArtFilters();
            case 9: return getSkyFilters();
            case 10: return getDailyFilters();
            case 11: return getBwFilters();
            // Covers 12 and also 0, negatives and numbers above 12, all of which return the
            // download list; category 0 therefore does not give an empty list.
            default: return getDownloadFilters();
        }
    }

    /** The first category (from 2 on) holding the filter; 0 for none or noFilter, 12 if in none. */
    public int getFilterCategory(GpuFilter filter) {
        // Null and noFilter return 0 before any category list is built.
        if (filter == null || filter == noFilter) {
            return 0;
        }
        // Tries categories 2 to 11 in order using List.contains, which compares with equals.
        // Favorites (1) are skipped, so a favorite reports its own group. Categories 2 and 10 both
        // return the daily list, so a daily filter always reports 2, never 10. A call can fill
        // lazy lists as a side effect.
        for (int category = 2; category < 12; category++) {
            if (getFilterListByCategory(category).contains(filter)) {
                return category;
            }
        }
        // Reached for download filters and for any filter not held by a list, such as one created
        // outside this catalog; 12 is the download position in getFilterSets.
        return 12;
    }

    /** Category 2: the daily filters. */
    protected List<GpuFilter> getDefaultFilters() {
        // Returns the very same list object as getDailyFilters, so categories 2 and 10 share
        // contents, and a change made through one shows in the other.
        return getDailyFilters();
    }

    /** Category 6, the food lookups. */
    protected List<GpuFilter> getAllFilters() {
        // Fills only on the first call; nothing here empties the list, so the adds run once. The
        // order of the adds is the display order, Lookup14 first through Lookup29.
        if (allFilters.isEmpty()) {
            allFilters.add(lookup14Filter);
            allFilters.add(lookup15Filter);
            allFilters.add(lookup16Filter);
            allFilters.add(lookup17Filter);
            allFilters.add(lookup18Filter);
            allFilters.add(lookup19Filter);
            allFilters.add(lookup20Filter);
            allFilters.add(lookup21Filter);
            allFilters.add(lookup22Filter);
            allFilters.add(lookup23Filter);
            allFilters.add(lookup24Filter);
            allFilters.add(lookup25Filter);
            allFilters.add(lookup26Filter);
            allFilters.add(lookup27Filter);
            allFilters.add(lookup28Filter);
            allFilters.add(lookup29Filter);
        }
        return allFilters;
    }

    /** Category 7, the movie lookups. */
    protected List<GpuFilter> getFoodFilters() {
        // Returns the movie list object itself, which getFilterListByCategory serves as category
        // 7.
        return getMovieFilters();
    }

    /** Category 3. */
    protected List<GpuFilter> getPeopleFilters() {
        // Filled once in beauty order 1 to 12; beauty1Filter sits first and is also what
        // getBeautyFilter returns.
        if (peopleList.isEmpty()) {
            peopleList.add(beauty1Filter);
            peopleList.add(beauty2Filter);
            peopleList.add(beauty3Filter);
            peopleList.add(beauty4Filter);
            peopleList.add(beauty5Filter);
            peopleList.add(beauty6Filter);
            peopleList.add(beauty7Filter);
            peopleList.add(beauty8Filter);
            peopleList.add(beauty9Filter);
            peopleList.add(beauty10Filter);
            peopleList.add(beauty11Filter);
            peopleList.add(beauty12Filter);
        }
        return peopleList;
    }

    /** Category 4. */
    protected List<GpuFilter> getColorfulFilters() {
        // Filled once; MultiplyBlend leads, followed by MultiplyBlend1 to MultiplyBlend17 in
        // number order.
        if (colorfulList.isEmpty()) {
            colorfulList.add(multiplyBlendFilter);
            colorfulList.add(multiplyBlend1Filter);
            colorfulList.add(multiplyBlend2Filter);
            colorfulList.add(multiplyBlend3Filter);
            colorfulList.add(multiplyBlend4Filter);
            colorfulList.add(multiplyBlend5Filter);
            colorfulList.add(multiplyBlend6Filter);
            colorfulList.add(multiplyBlend7Filter);
            colorfulList.add(multiplyBlend8Filter);
            colorfulList.add(multiplyBlend9Filter);
            colorfulList.add(multiplyBlend10Filter);
            colorfulList.add(multiplyBlend11Filter);
            colorfulList.add(multiplyBlend12Filter);
            colorfulList.add(multiplyBlend13Filter);
            colorfulList.add(multiplyBlend14Filter);
            colorfulList.add(multiplyBlend15Filter);
            colorfulList.add(multiplyBlend16Filter);
            colorfulList.add(multiplyBlend17Filter);
        }
        return colorfulList;
    }

    /** Category 5. */
    protected List<GpuFilter> getNaturalFilters() {
        // Filled once in constructor order, with the three NoName filters last.
        if (naturalList.isEmpty()) {
            naturalList.add(sakuraFilter);
            naturalList.add(pixarFilter);
            naturalList.add(healthyFilter);
            naturalList.add(amaroFilter);
            naturalList.add(calmFilter);
            naturalList.add(brannanFilter);
            naturalList.add(riseFilter);
            naturalList.add(waldenFilter);
            naturalList.add(hefeFilter);
            naturalList.add(earlyBirdFilter);
            naturalList.add(kevinFilter);
            naturalList.add(toasterFilter);
            naturalList.add(tenderFilter);
            naturalList.add(emeraldFilter);
            naturalList.add(evergreenFilter);
            naturalList.add(noNameFilter);
            naturalList.add(noName1Filter);
            naturalList.add(noName2Filter);
        }
        return naturalList;
    }

    /** Category 7. */
    protected List<GpuFilter> getMovieFilters() {
        // Filled once, starting with the key "Lookup" and then Lookup1 to Lookup13; this same list
        // is reached from getFoodFilters.
        if (movieList.isEmpty()) {
            movieList.add(lookupFilter);
            movieList.add(lookup1Filter);
            movieList.add(lookup2Filter);
            movieList.add(lookup3Filter);
            movieList.add(lookup4Filter);
            movieList.add(lookup5Filter);
            movieList.add(lookup6Filter);
            movieList.add(lookup7Filter);
            movieList.add(lookup8Filter);
            movieList.add(lookup9Filter);
            movieList.add(lookup10Filter);
            movieList.add(lookup11Filter);
            movieList.add(lookup12Filter);
            movieList.add(lookup13Filter);
        }
        return movieList;
    }

    /** Category 8. */
    protected List<GpuFilter> getArtFilters() {
        // Filled once with all eighteen art filters, ending with the Toon filter, the only one
        // built without the context.
        if (artList.isEmpty()) {
            artList.add(thermalFilter);
            artList.add(inkFilter);
            artList.add(reliefFilter);
            artList.add(crayonFilter);
            artList.add(frostedFilter);
            artList.add(pixelizeFilter);
            artList.add(tileMosaicFilter);
            artList.add(noiseWarpFilter);
            artList.add(trianglesFilter);
            artList.add(logefiedFilter);
            artList.add(waveFilter);
            artList.add(edgeDetectionFilter);
            artList.add(distanceFilter);
            artList.add(blueOrangeFilter);
            artList.add(invertFilter);
            artList.add(interferenceFilter);
            artList.add(sketchFilter);
            artList.add(toonFilter);
        }
        return artList;
    }

    /** Category 9. */
    protected List<GpuFilter> getSkyFilters() {
        // Filled once; both antique instances and both latte instances appear, each pair next to
        // each other.
        if (skyList.isEmpty()) {
            skyList.add(heightLightFilter);
            skyList.add(whiteCatFilter);
            skyList.add(blackCatFilter);
            skyList.add(dayLightFilter);
            skyList.add(fogFilter);
            skyList.add(sutroFilter);
            skyList.add(sweetsFilter);
            skyList.add(freudFilter);
            skyList.add(contractFilter);
            skyList.add(antiqueFilter);
            skyList.add(antique1Filter);
            skyList.add(coolFilter);
            skyList.add(brooklynFilter);
            skyList.add(latteFilter);
            skyList.add(latte1Filter);
            skyList.add(noName3Filter);
            skyList.add(noName4Filter);
        }
        return skyList;
    }

    /** Category 10. */
    protected List<GpuFilter> getDailyFilters() {
        // Filled once; both category 2 and category 10 display this list in this order, since
        // getDefaultFilters returns it too.
        if (dailyList.isEmpty()) {
            dailyList.add(highWarmFilter);
            dailyList.add(normalWarmFilter);
            dailyList.add(nostalgiaFilter);
            dailyList.add(yellowFilter);
            dailyList.add(n1977Filter);
            dailyList.add(eveningGlowFilter);
            dailyList.add(skinWhitenFilter);
            dailyList.add(sunriseFilter);
            dailyList.add(sunsetFilter);
            dailyList.add(romanceFilter);
            dailyList.add(nashvilleFilter);
            dailyList.add(lomoFilter);
            dailyList.add(pinkFilter);
            dailyList.add(hudsonFilter);
        }
        return dailyList;
    }

    /** Category 11. */
    protected List<GpuFilter> getBwFilters() {
        // Filled once with the nine mono filters in constructor order.
        if (bwList.isEmpty()) {
            bwList.add(bwFilter);
            bwList.add(bw1Filter);
            bwList.add(bw2Filter);
            bwList.add(bw3Filter);
            bwList.add(bw4Filter);
            bwList.add(steelFilter);
            bwList.add(inkwellFilter);
            bwList.add(yellowingFilter);
            bwList.add(selectiveColorFilter);
        }
        return bwList;
    }

    /** Category 12. */
    protected List<GpuFilter> getDownloadFilters() {
        // Filled once; any category number not matched in getFilterListByCategory lands here, and
        // getFilterCategory reports 12 for these filters.
        if (downloadList.isEmpty()) {
            downloadList.add(adoreFilter);
            downloadList.add(fairytaleFilter);
            downloadList.add(vintageFilter);
            downloadList.add(washoutFilter);
            downloadList.add(washoutColorFilter);
            downloadList.add(bleachFilter);
            downloadList.add(blueCrushFilter);
            downloadList.add(instantFilter);
            downloadList.add(processFilter);
            downloadList.add(punchFilter);
        }
        return downloadList;
    }

    /**
     * On the first call, copies the stored entries into a HashSet. Later calls return that set
     * without rereading CameraPreferences, so this instance does not see changes written to the
     * preferences by others after that point.
     */
    public Set<String> getFavoriteKeys() {
        if (favorites == null) {
            favorites = new HashSet<>(CameraPreferences.getInstance().getFavoriteFilters());
        }
        return favorites;
    }

    /** Category 1, newest first. */
    public List<GpuFilter> getFavoriteFilters() {
        // Copies the set into a list because a HashSet has no order, then sorts by the number
        // before '&', largest first. For example, "100&Sunset" and "200&Lomo" compare as 200
        // against 100, so Lomo comes first.
        List<String> keys = new ArrayList<>(getFavoriteKeys());
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                // The arguments are swapped, s2 before s1, to give newest first. An entry with no
                // '&' makes indexOf return -1 and substring throw, and a non-numeric prefix makes
                // parseLong throw NumberFormatException.
                return Long.compare(Long.parseLong(s2.substring(0, s2.indexOf('&'))),
                        Long.parseLong(s1.substring(0, s1.indexOf('&'))));
            }
        });
        List<GpuFilter> filters = new ArrayList<>();
        // Each entry resolves by suffix. An entry whose key no longer exists becomes noFilter, so
        // the result can contain noFilter, and two entries for one key give the same filter twice.
        for (String key : keys) {
            filters.add(findFilterByKey(key));
        }
        return filters;
    }

    /**
     * True if any stored entry ends with the given key, so it expects a filter key such as "Lomo"
     * rather than a full "time&key" entry. It loads the set on first use.
     */
    public boolean isFavorite(String key) {
        for (String entry : getFavoriteKeys()) {
            if (entry.endsWith(key)) {
                return true;
            }
        }
        return false;
    }

    /** Adds a "time&key" entry, or removes the first entry for the key. */
    public void updateFavorite(String key, boolean like) {
        Set<String> keys = getFavoriteKeys();
        if (like) {
            // The prefix is the current time in milliseconds, so liking a key that is already
            // liked adds a second entry instead of replacing the first. isFavorite stays true, and
            // getFavoriteFilters then lists that filter twice.
            keys.add(System.currentTimeMillis() + "&" + key);
        } else {
            // Removes only the first matching entry. The break right after remove ends the loop,
            // because continuing a HashSet iterator after removing through the set raises
            // ConcurrentModificationException. With duplicate entries, the others remain.
            for (String entry : keys) {
                if (entry.endsWith(key)) {
                    keys.remove(entry);
                    break;
                }
            }
        }
        // Writes the whole set back after either branch, including an unlike that found no entry,
        // so the stored favorites always equal this in-memory set.
        CameraPreferences.getInstance().setFavoriteFilters(keys);
    }
}
