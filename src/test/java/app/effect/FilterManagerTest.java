/*
 * Checks FilterManager's catalogue, favourites, camera filter chain and adjust-filter defaults
 * under Robolectric. setUp initialises ActivityMonitor with the test Application before fetching
 * the singleton. All tests then share that one FilterManager and CameraPreferences, so the
 * favourites test clears the keys first and the chain test restores the camera module, HDR and
 * vignette in its finally block.
 */
package app.effect;

import android.app.Application;

import com.lb.library.ActivityMonitor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adjust.BrightnessFilter;
import adjust.ColorTemperatureFilter;
import adjust.ContrastFilter;
import adjust.GrainFilter;
import adjust.HueFilter;
import adjust.SaturationFilter;
import adjust.SharpnessFilter;
import adjust.VignetteFilter;
import app.camera.CameraPreferences;
import capture.HdrFilter;
import core.image.effect.gpu.filter.ColorSeparationFilter;
import core.image.effect.gpu.filter.EdgeGlowFilter;
import core.image.effect.gpu.filter.ExposureFilter;
import core.image.effect.gpu.filter.FishEyeFilter;
import core.image.effect.gpu.filter.ShadowFilter;
import core.lib.editor.gpu.filter.base.AdjustFilterGroup;
import filter.GpuFilter;
import filterset.FilterSet;
import photo.selfie.beauty.candy.camera.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The filter catalogue the camera and the editors show, without rendering. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilterManagerTest {

    private Application app;
    private FilterManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ActivityMonitor.getInstance().init(app);
        manager = FilterManager.getInstance();
    }

    /** Sets in picker order; every listed filter has a name, is found by its key and rebuilt by its thumbnail. */
    @Test
    public void everyListedFilterIsNamedFoundByKeyAndRebuilt() {
        List<Integer> titles = new ArrayList<>();
        for (FilterSet set : manager.getFilterSets()) {
            titles.add(set.getTitle());
        }
        assertEquals(Arrays.asList(R.string.filter_none, R.string.my_favorite, R.string.filter_set_popular,
                R.string.filter_set_people, R.string.filter_set_colorful, R.string.filter_set_natural,
                R.string.filter_set_food, R.string.filter_set_movie, R.string.filter_set_art, R.string.filter_set_sky,
                R.string.filter_set_daily, R.string.filter_set_bw, R.string.filter_set_download), titles);
        // Expected list sizes indexed by category, in the same order as the titles above. Entries
        // 0 and 1 (none and favourites) are placeholders the loop skips, since it runs from 2
        // (popular) to 12 (download).
        int[] sizes = {0, 0, 68, 12, 18, 18, 23, 14, 18, 17, 14, 9, 10};
        for (int category = 2; category <= 12; category++) {
            List<GpuFilter> filters = manager.getFilterListByCategory(category);
            assertEquals("category " + category, sizes[category], filters.size());
            for (GpuFilter filter : filters) {
                String what = category + " " + filter.getName();
                assertNotEquals(what, 0, manager.getFilterNameRes(filter.getThumbResId()));
                // The key is any prefix, an ampersand, then the name. A timestamp prefix shows
                // that the lookup uses only the part after the ampersand and returns the very same
                // instance.
                assertSame(what, filter, manager.findFilterByKey(System.currentTimeMillis() + "&" + filter.getName()));
                // createFilter must give back a filter of the listed filter's class.
                assertEquals(what, filter.getClass(), FilterManager.createFilter(filter, app).getClass());
                int found = manager.getFilterCategory(filter);
                // A filter may also sit in the popular list, so the category reported for it may
                // be 2 instead of the one being walked.
                assertTrue(what + " in " + found, found == 2 || found == category);
            }
        }
        // The none filter maps to category 0.
        assertEquals(0, manager.getFilterCategory(manager.getNoneFilter()));
        // Category -1 returns the same list object as category 12.
        assertSame(manager.getFilterListByCategory(12), manager.getFilterListByCategory(-1));
    }

    @Test
    public void favouritesAreNewestFirstStoredAndRemovedOneAtATime() throws Exception {
        // Clears the manager's favourite keys in place so favourites added by other tests do not
        // change the expected list.
        manager.getFavoriteKeys().clear();
        manager.updateFavorite("Lomo", true);
        // Sleeps 5 ms so the two favourites get different times, which lets the newest-first order
        // Fog then Lomo be asserted.
        Thread.sleep(5);
        manager.updateFavorite("Fog", true);
        List<GpuFilter> favourites = manager.getFilterListByCategory(1);
        assertEquals(Arrays.asList(manager.findFilterByKey("Fog"), manager.findFilterByKey("Lomo")), favourites);
        // The count is read back from CameraPreferences, so updateFavorite must persist the change
        // as well as update the manager.
        assertEquals(2, CameraPreferences.getInstance().getFavoriteFilters().size());
        assertTrue(manager.isFavorite("Lomo"));

        manager.updateFavorite("Lomo", false);
        assertFalse(manager.isFavorite("Lomo"));
        assertEquals(Arrays.asList(manager.findFilterByKey("Fog")), manager.getFavoriteFilters());
        assertEquals(1, CameraPreferences.getInstance().getFavoriteFilters().size());
    }

    /** The camera's chain: the chosen filter, then HDR and the module's stages, by the settings. */
    @Test
    public void cameraChainFollowsSettingsAndModule() {
        CameraPreferences prefs = CameraPreferences.getInstance();
        // HDR, blur and vignette start off, so the baseline chain is just the chosen filter.
        prefs.setHdr("Off");
        prefs.setBlurEnabled(false);
        prefs.setVignetteEnabled(false);
        int module = FilterManager.cameraModule;
        try {
            FilterManager.cameraModule = R.string.camera_module_photo;
            GpuFilter lomo = manager.findFilterByKey("Lomo");
            // With no filter, the chain is null.
            assertNull(FilterManager.buildFilterChain(null, false, false, 0, 0, -1, -1, -1));
            assertSame(lomo, FilterManager.buildFilterChain(lomo, false, false, 0, 0, -1, -1, -1));

            lomo.setValue(0);
            // With the third argument true, a filter at strength 0 yields null. At 60 it yields a
            // new instance of the same class that carries the value 60.
            assertNull(FilterManager.buildFilterChain(lomo, false, true, 0, 0, -1, -1, -1));
            lomo.setValue(60);
            GpuFilter rebuilt = FilterManager.buildFilterChain(lomo, false, true, 0, 0, -1, -1, -1);
            assertNotSame(lomo, rebuilt);
            assertEquals(lomo.getClass(), rebuilt.getClass());
            assertEquals(60, rebuilt.getValue());

            prefs.setVignetteEnabled(true);
            // With vignette enabled and 30 as the seventh argument, the chain is a group: the
            // chosen filter first, then a VignetteFilter at 30.
            List<GpuFilter> stages = ((AdjustFilterGroup) FilterManager.buildFilterChain(lomo, false, false, 0, 0, -1, 30, -1)).getFilters();
            assertSame(lomo, stages.get(0));
            assertEquals(VignetteFilter.class, stages.get(1).getClass());
            assertEquals(30, stages.get(1).getValue());
            FilterManager.cameraModule = R.string.camera_module_panorama;
            // In the panorama module the same call returns the chosen filter alone, so the
            // vignette setting is not applied there.
            assertSame(lomo, FilterManager.buildFilterChain(lomo, false, false, 0, 0, -1, 30, -1));
            prefs.setVignetteEnabled(false);

            FilterManager.cameraModule = R.string.camera_module_pro;
            // In the pro module, 50 as the last argument alone still gives the bare filter. Only
            // with the second argument true does a ColorTemperatureFilter follow it.
            assertSame(lomo, FilterManager.buildFilterChain(lomo, false, false, 0, 0, -1, -1, 50));
            stages = ((AdjustFilterGroup) FilterManager.buildFilterChain(lomo, true, false, 0, 0, -1, -1, 50)).getFilters();
            assertEquals(ColorTemperatureFilter.class, stages.get(1).getClass());

            prefs.setHdr("On");
            // With HDR on, an HdrFilter follows the chosen filter, but with the second argument
            // true the filter is returned alone.
            stages = ((AdjustFilterGroup) FilterManager.buildFilterChain(lomo, false, false, 0, 0, -1, -1, -1)).getFilters();
            assertEquals(HdrFilter.class, stages.get(1).getClass());
            assertSame(lomo, FilterManager.buildFilterChain(lomo, true, false, 0, 0, -1, -1, -1));
        } finally {
            // The module is a static field and the preferences belong to a singleton, so both must
            // be put back even when an assertion fails.
            FilterManager.cameraModule = module;
            prefs.setHdr("Off");
            prefs.setVignetteEnabled(false);
        }
    }

    /** The editor's adjust sliders start where they change nothing: 50 for two-way ones, else 0. */
    @Test
    public void adjustSlidersStartAtTheirNeutralValue() {
        // Two-way filters must start at 50 and report default. One-way filters must start at 0,
        // and after being set to 40 they must no longer report default.
        List<GpuFilter> twoWay = Arrays.<GpuFilter>asList(new BrightnessFilter(), new ContrastFilter(), new HueFilter(),
                new SaturationFilter(), new ExposureFilter(), new ShadowFilter(), new ColorTemperatureFilter());
        List<GpuFilter> oneWay = Arrays.<GpuFilter>asList(new VignetteFilter(), new SharpnessFilter(), new GrainFilter(app),
                new FishEyeFilter(), new ColorSeparationFilter(app), new EdgeGlowFilter(app));
        for (GpuFilter filter : twoWay) {
            assertEquals(filter.getName(), 50, filter.getValue());
            assertTrue(filter.isValueDefault());
        }
        for (GpuFilter filter : oneWay) {
            assertEquals(filter.getName(), 0, filter.getValue());
            filter.setValue(40);
            assertFalse(filter.isValueDefault());
        }
    }
}
