/*
 * Picks the app language from CameraPreferences and puts it into contexts in two ways. wrapContext
 * builds a new context with that locale. updateConfiguration rewrites an existing context's
 * resources in place. onResume compares a screen's resource locale with getLocale and recreates
 * the screen on a mismatch. onLocaleChanged updates the application first, then the screen.
 */
package localization;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import app.camera.CameraPreferences;

import java.util.Locale;

/**
 * The camera's language: English when the "use English" setting is on, else the system language.
 * Screens wrap their context with it, and a screen whose resources still carry another language is
 * recreated when it resumes.
 */
public class LocaleHelper {

    public static Locale getLocale() {
        // The setting is read on every call, so a change takes effect the next time a context is
        // wrapped, updated or checked. With the setting off, the language follows the system
        // resources, not the app's own.
        return CameraPreferences.getInstance().isUseEnglish() ? Locale.ENGLISH : Resources.getSystem().getConfiguration().locale;
    }

    public static Context wrapContext(Context base) {
        // Copies the configuration so the base context's own configuration object stays unchanged;
        // the returned context carries separate resources in the chosen language.
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(getLocale());
        return base.createConfigurationContext(configuration);
    }

    public static void updateConfiguration(Context context, Configuration configuration) {
        configuration.setLocale(getLocale());
        // Changes this context's resources in place and keeps its display metrics; the
        // configuration passed in is modified as well.
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }

    /** Puts the language into the screen's resources (also after the setting changed). */
    public static void applyLocale(Activity activity, Bundle savedInstanceState) {
        updateConfiguration(activity, new Configuration(activity.getResources().getConfiguration()));
    }

    /** Recreates the screen when its resources are in another language than the chosen one. */
    public static void onResume(Activity activity) {
        // Locale.equals compares language, country and variant, so for example "en" and "en_US"
        // count as different here.
        if (!getLocale().equals(activity.getResources().getConfiguration().locale)) {
            activity.recreate();
        }
    }

    /** Before the setting changes: the application's resources follow, so texts shown through it change too. */
    public static void onLocaleChanging(Context context) {
        Context app = context.getApplicationContext();
        updateConfiguration(app, new Configuration(app.getResources().getConfiguration()));
    }

    public static void onLocaleChanged(Activity activity, Bundle savedInstanceState) {
        // Each step starts from a copy of its own context's configuration: the application's
        // first, then the screen's.
        onLocaleChanging(activity);
        applyLocale(activity, savedInstanceState);
    }

    /** A screen going away keeps nothing here. */
    public static void release(Activity activity) {
    }
}
