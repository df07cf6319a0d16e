/*
 * Picks a locale from the callback or the device and writes it into the resources of the
 * application and of each activity. It keeps a list of activities that were created and not yet
 * destroyed, so refresh can recreate them. Each on-method is called from the matching app or
 * activity callback. onActivityDestroyed has to follow each onActivityCreated, or the list keeps
 * destroyed activities.
 */
package core.lib.lifecycle;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Keeps the app's language: English while the condition callback says so, the device language
 * otherwise. Activities report their lifecycle here so that the chosen locale is applied to each
 * of them and a language change reaches the ones already open.
 */
public class LifecycleHelper {

    /** Tells whether the app is to be shown in English. */
    public interface ConditionCallback {
        boolean check();
    }

    /**
     * Without a callback, the device language is always used.
     */
    private static ConditionCallback sConditionCallback;
    private static final List<Activity> sActivities = new ArrayList<>();

    public static void setConditionCallback(ConditionCallback callback) {
        sConditionCallback = callback;
    }

    private static Locale getLocale() {
        if (sConditionCallback != null && sConditionCallback.check()) {
            return Locale.ENGLISH;
        }
        // Resources.getSystem() carries the device configuration, not the app's overridden one, so
        // this falls back to the real device language.
        return Resources.getSystem().getConfiguration().locale;
    }

    private static void applyLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // Changes the resources' configuration object in place, then pushes it back together with
        // the current display metrics.
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static void onAppConfigurationChanged(Context context, Configuration configuration) {
        Locale locale = getLocale();
        // The incoming configuration is rewritten too, so a system change such as a rotation does
        // not bring back the device language.
        configuration.setLocale(locale);
        applyLocale(context, locale);
    }

    public static void onActivityConfigurationChanged(Activity activity, Configuration configuration) {
        Locale locale = getLocale();
        configuration.setLocale(locale);
        applyLocale(activity, locale);
    }

    public static void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        sActivities.add(activity);
        Locale locale = getLocale();
        // The application context is updated as well, so strings read through it match the
        // activity.
        applyLocale(activity.getApplicationContext(), locale);
        applyLocale(activity, locale);
    }

    /** An activity that was paused during a language change is recreated in the new language. */
    public static void onActivityResumed(Activity activity) {
        Locale locale = getLocale();
        // Example: the callback switched to English while this activity was paused in French, so
        // the locales differ and the activity is reloaded.
        if (!locale.equals(activity.getResources().getConfiguration().locale)) {
            applyLocale(activity, locale);
            // Recreated only once the locale took, so a resource set that refuses it cannot loop.
            if (locale.equals(activity.getResources().getConfiguration().locale)) {
                activity.recreate();
            }
        }
    }

    public static void onActivityDestroyed(Activity activity) {
        sActivities.remove(activity);
    }

    /**
     * Applies a new language to the app and the given activity, which reloads its own views, and
     * recreates every other open activity.
     *
     * @param locale the language, or null for the one the condition callback gives
     */
    public static void refresh(Activity activity, Locale locale) {
        if (locale == null) {
            locale = getLocale();
        }
        applyLocale(activity.getApplicationContext(), locale);
        applyLocale(activity, locale);
        // Loops over a copy, so the list can change while activities are recreated without
        // breaking the loop.
        for (Activity other : new ArrayList<>(sActivities)) {
            // Activities that are finishing are skipped, since they are about to go away anyway.
            if (other != activity && !other.isFinishing()) {
                other.recreate();
            }
        }
    }
}
