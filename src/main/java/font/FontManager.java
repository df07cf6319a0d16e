/*
 * Builds the font list on the first request from the download urls and the sort values in private
 * preferences, then serves that cached list. saveFontEntities replaces the cache with the caller's
 * list and writes each font's sort back, so later reads keep the user's order. Both methods are
 * synchronized, so a save and the first build never interleave.
 */
package font;

import android.content.Context;
import android.content.SharedPreferences;

import com.lb.library.ActivityMonitor;
import com.prisario.photoeditor.entity.FontEntity;
import com.prisario.photoeditor.model.download.DownloadUrls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The fonts of the text stickers: the device's default font ("Local") first, then the fonts that
 * can be downloaded from the font server ({@link DownloadUrls#fontUrls} from the fourth entry on),
 * each a zip unpacked under the download folder. The order the user dragged them into is kept.
 */
public class FontManager {

    private static final FontManager INSTANCE = new FontManager();
    private static final String PREFS = "font_manager";

    private List<FontEntity> fontEntities;

    public static FontManager getInstance() {
        return INSTANCE;
    }

    public synchronized List<FontEntity> getFontEntities() {
        if (fontEntities == null) {
            SharedPreferences prefs = getPrefs();
            List<FontEntity> list = new ArrayList<>();
            // The device font's default stored sort is 0, which puts it ahead of every downloaded
            // font.
            list.add(new FontEntity("Local", null, null, null, prefs.getInt("Local", 0)));
            // The default sort is i - 2, so the entry at index 3 gets 1 and the one at index 4
            // gets 2, following Local.
            for (int i = 3; i < DownloadUrls.fontUrls.length; i++) {
                String url = DownloadUrls.fontUrls[i];
                // The name is the url's last path segment. For a url ending in "/Name", the
                // thumbnail is font/Name.png, the zip is the url plus ".zip", and it unpacks to
                // downloadDir + "Font/Name".
                String name = url.substring(url.lastIndexOf('/') + 1);
                list.add(new FontEntity(name, "font/" + name + ".png", url + ".zip",
                        DownloadUrls.downloadDir + "Font/" + name, prefs.getInt(name, i - 2)));
            }
            // Collections.sort is stable, so fonts with equal sorts keep the order they were built
            // in.
            Collections.sort(list, new Comparator<FontEntity>() {
                @Override
                public int compare(FontEntity a, FontEntity b) {
                    return Integer.compare(a.getSort(), b.getSort());
                }
            });
            fontEntities = list;
        }
        return fontEntities;
    }

    /** Keeps the list's order, as given by each font's sort. */
    public synchronized void saveFontEntities(List<FontEntity> list) {
        // The caller's list becomes the cache itself, so later changes the caller makes to it show
        // up in getFontEntities.
        fontEntities = list;
        SharedPreferences.Editor editor = getPrefs().edit();
        for (FontEntity font : list) {
            editor.putInt(font.getLanguage(), font.getSort());
        }
        // apply writes the preferences in the background, while the in-memory list is already
        // current.
        editor.apply();
    }

    private static SharedPreferences getPrefs() {
        return ActivityMonitor.getInstance().getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
