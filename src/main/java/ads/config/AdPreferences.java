/*
 * Reads and writes advertising settings in one lazily created PreferenceStore named
 * "preference_advertisement", which every static method shares. saveRemoteConfig writes the remote
 * values, storing per-placement keys built from each placement name. The getters rebuild those
 * keys from the same prefixes, such as "interval_" + group + key or "banner_" + name, and fall
 * back to the caller's default or a fixed default when a key was never written. The max click
 * count is cached in memory, and each save clears that cache so the next read sees the new value.
 */
package ads.config;

import remote.RemoteAdConfig;

import com.lb.library.FlagUtil;
import com.lb.library.NumberUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import placement.AdConfigItem;

import preference.PreferenceStore;

public class AdPreferences {
    /**
     * -1 marks the cache as empty: getMaxClickCount fills it from the store, with a default of 3,
     * and saveRemoteConfig resets it.
     */
    private static int cachedMaxClickCount = -1;
    private static PreferenceStore preferences;

    public static boolean isAdvRateEnabled() {
        PreferenceStore preferenceStore = getPreferences();
        return preferenceStore.getBoolean("preference_key_adv_rate", true);
    }

    public static int getAppOpenCount() {
        return getPreferences().getInt("app_open_count", 0);
    }

    /**
     * Returns defaultValue only when the key was never written. Once the key exists, the stored
     * text is split on runs of non-digits, and the result is true if any piece parses to id. For
     * example, "3, 7;12" with id 7 gives 3, 7 and 12 and returns true. A null stored string
     * returns false.
     */
    public static boolean isBannerAllowed(String name, int id, boolean defaultValue) {
        boolean audience = false;
        String key = "banner_" + name;
        PreferenceStore preferenceStore = getPreferences();
        if (!preferenceStore.contains(key)) {
            return defaultValue;
        }
        String config = preferenceStore.getString(key, null);
        if (config != null) {
            for (String value : config.split("\\D+")) {
                if (id == NumberUtil.parseInt(value, -1)) {
                    audience = true;
                    break;
                }
            }
        }
        return audience;
    }

    public static int getGiftDialogIntervalCount(int defaultValue) {
        return getPreferences().getInt("gift_dialog_interval_count", defaultValue);
    }

    public static int getGiftDialogShowStyle() {
        return getPreferences().getInt("gift_dialog_show_style", 0);
    }

    /**
     * group and key are joined with no separator, so getIntervalCount(name, "main") reads the
     * "interval_<name>main" value that saveRemoteConfig writes.
     */
    public static int getIntervalCount(String group, String key, int defaultValue) {
        return getPreferences().getInt("interval_" + group + key, defaultValue);
    }

    public static int getMaxClickCount() {
        if (cachedMaxClickCount == -1) {
            cachedMaxClickCount = getPreferences().getInt("max_click_count", 3);
        }
        return cachedMaxClickCount;
    }

    public static int getReopenDialogInterval() {
        return getPreferences().getInt("reopen_dialog_interval", 40000);
    }

    /**
     * Double-checked creation under the class lock, so concurrent first callers build a single
     * store; the three listed keys are registered when it is created.
     */
    private static PreferenceStore getPreferences() {
        if (preferences == null) {
            synchronized (AdPreferences.class) {
                if (preferences == null) {
                    preferences = new PreferenceStore("preference_advertisement");
                    preferences.registerKeys("preference_key_adv_rate_again", "preference_key_rate_dialog_count", "rate_reset_count");
                }
            }
        }
        return preferences;
    }

    public static boolean isFirstStart() {
        return getPreferences().getBoolean("preference_key_adv_first_start", true);
    }

    public static boolean isInterstitialEnabled(String position, boolean defaultValue) {
        // A missing key reads as -1, and any negative value falls back to defaultValue; otherwise
        // the result is whether flag 1 is set in the stored int.
        int flags = getPreferences().getInt("interstitial_" + position + "flags", -1);
        if (flags >= 0) {
            return FlagUtil.hasFlag(flags, 1);
        }
        return defaultValue;
    }

    public static void setAppOpenCount(int count) {
        getPreferences().putInt("app_open_count", count);
    }

    public static void setAdvRateEnabled(boolean enabled) {
        getPreferences().putBoolean("preference_key_adv_rate", enabled);
    }

    public static void setFirstStart(boolean firstStart) {
        getPreferences().putBoolean("preference_key_adv_first_start", firstStart);
    }

    /**
     * Gathers every value into one map and writes it with a single putAll. Because placement names
     * are part of the keys, two items with the same name leave only the later item's values.
     */
    public static void saveRemoteConfig(RemoteAdConfig config) {
        List<AdConfigItem> placementPolicies = config.getItems();
        Map<String, Object> configMap = new HashMap<>();
        for (AdConfigItem placementPolicy : placementPolicies) {
            configMap.put("interval_" + placementPolicy.getName() + "main", placementPolicy.getMainInterval());
            configMap.put("interval_" + placementPolicy.getName() + "extra", placementPolicy.getExtraInterval());
            configMap.put("interstitial_" + placementPolicy.getName() + "flags", placementPolicy.getInterstitialFlags());
            configMap.put("banner_" + placementPolicy.getName(), placementPolicy.getBannerIds());
        }
        configMap.put("gift_dialog_show_style", config.getGiftDialogShowStyle());
        // A negative gift interval is not written, so any previously stored count stays in place.
        if (config.getGiftDialogIntervalCount() >= 0) {
            configMap.put("gift_dialog_interval_count", config.getGiftDialogIntervalCount());
        }
        configMap.put("reopen_dialog_interval", config.getReopenDialogInterval());
        configMap.put("max_click_count", config.getMaxClickCount());
        getPreferences().putAll(configMap);
        // Cleared after the write so that getMaxClickCount rereads the new value.
        cachedMaxClickCount = -1;
    }
}
