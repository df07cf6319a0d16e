/*
 * Covers two app-wide behaviours. The running app registers receivers for date and locale
 * broadcasts; when one fires on a new day, or on a locale change, the cached day titles in
 * DateRanges are cleared and an ImageDataChangeEvent is posted on the default EventBus. The test
 * subscribes itself to count those events. It also checks that the hidden-files content provider
 * answers null for a path no one has listed in it.
 */
package com.prisario.photoeditor.gallery;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.prisario.photoeditor.AppStart;
import com.prisario.photoeditor.activity.WelcomeActivity;
import com.prisario.photoeditor.gallery.receiver.DataChangeReceiver;
import com.prisario.photoeditor.gallery.util.DateRanges;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.gallery.event.ImageDataChangeEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The hidden-files provider, and the date and locale receivers of the running app. */
@RunWith(RobolectricTestRunner.class)
public class GalleryProviderTest {

    /**
     * Filled by onDataChange while this test is registered on the default EventBus.
     */
    private final List<Object> mEvents = new ArrayList<>();

    @Subscribe
    public void onDataChange(ImageDataChangeEvent event) {
        mEvents.add(event);
    }

    /**
     * Reads the size of DateRanges' static title cache by reflection. The cache is static and
     * outlives each test's app, so its count is compared against a baseline taken inside the test.
     */
    private static int cachedTitles() throws Exception {
        Field field = DateRanges.class.getDeclaredField("sCache");
        field.setAccessible(true);
        return ((Map<?, ?>) field.get(null)).size();
    }

    @Test
    public void dateAndLocaleChangesClearTheDayTitlesWhileTheAppRuns() throws Exception {
        Application app = GalleryVideoMedia.fresh();
        AppStart.land(app, new Intent(Intent.ACTION_MAIN).setClassName(app, WelcomeActivity.class.getName()));
        // The started app has both receivers registered for their broadcasts.
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_DATE_CHANGED)));
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_LOCALE_CHANGED)));
        // Registration is undone in the finally block, so events from later tests never reach this
        // instance.
        EventBus.getDefault().register(this);
        try {
            DataChangeReceiver.getInstance();
            DateRanges.formatDate(System.currentTimeMillis());
            // Baseline count after formatting today's date, so the tick check below compares
            // against a known size.
            int titles = cachedTitles();
            // A tick within the same day changes nothing.
            app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
            // sendBroadcast delivers to the receivers through the main looper, so idle() is needed
            // before the effect can be seen.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(titles, cachedTitles());
            assertEquals(0, mEvents.size());
            // The next day (the receiver last saw yesterday): the titles are dropped and the screens told to reload.
            GalleryVideoMedia.set(DataChangeReceiver.getInstance(), DataChangeReceiver.class, "lastDate",
                    DateRanges.formatDate(System.currentTimeMillis() - Duration.ofDays(1).toMillis()));
            app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, cachedTitles());
            assertTrue(mEvents.size() > 0);
            // Formats today again to refill the cache, so the locale check below starts with
            // titles that can be cleared.
            DateRanges.formatDate(System.currentTimeMillis());
            // Event count before the locale broadcast; the change has to add at least one more.
            int told = mEvents.size();
            app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, cachedTitles());
            assertTrue(mEvents.size() > told);
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void hiddenFilesProviderServesNothingTheAppNeverListed() {
        // Nothing in the app lists a hidden file in the provider, so every path is unknown to it.
        Uri uri = Uri.parse("content://photo.selfie.beauty.candy.camera.privacy/storage/emulated/0/.private/a.jpg");
        Application app = RuntimeEnvironment.getApplication();
        // Both calls must return null: no type and no cursor for the path.
        assertNull(app.getContentResolver().getType(uri));
        assertNull(app.getContentResolver().query(uri, null, null, null, null));
    }
}
