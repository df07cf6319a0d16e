/*
 * Holds the stored resource list as a parsed DownloadBean, cached against the exact json string it
 * came from, and decides when to check for a new list. getResourceBean reparses only when
 * CameraPrefs holds a different string, and preload warms that cache off the main thread. init and
 * requestUpdate start a background check; on success the three change events are posted only when
 * the stored string differs from the one seen before the check.
 */
package resource;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.prisario.photoeditor.entity.DownloadBean;
import com.prisario.photoeditor.entity.TemplateBean;
import com.prisario.photoeditor.model.download.ResourceVersionChecker;
import com.prisario.photoeditor.utils.BackgroundExecutor;
import com.prisario.photoeditor.utils.CameraPrefs;

import org.greenrobot.eventbus.EventBus;

import event.DecorateChangedEvent;
import event.ResourceChangedEvent;
import event.TemplateUpdateEvent;

/**
 * The downloadable resource list (list_4.json) that ResourceVersionChecker stores, parsed once per
 * stored version. An update request checks the list in the background; when the stored list
 * changed, the change events go out on the app bus on the main thread.
 */
public class ResourceCache {

    private static final Gson GSON = new Gson();
    /**
     * parsedJson is the cache key for resourceBean; both change together under the class lock, so
     * any change to the stored text leads to one reparse.
     */
    private static String parsedJson;
    private static DownloadBean resourceBean;
    /**
     * Set at the start of requestUpdate, not on success, so a failed check is not retried by init
     * during the same process.
     */
    private static boolean checked;

    /** Null while no list has been fetched (the stored json is "0"). */
    public static synchronized DownloadBean getResourceBean() {
        String json = CameraPrefs.getInstance().getDataJson();
        // "0" marks that no list is stored yet; null is returned and the cached bean is left as it
        // was.
        if ("0".equals(json)) {
            return null;
        }
        // Example: the first call parses the string and remembers it; later calls with the same
        // string return the same bean object without parsing.
        if (!json.equals(parsedJson)) {
            resourceBean = GSON.fromJson(json, DownloadBean.class);
            parsedJson = json;
        }
        return resourceBean;
    }

    /** The poster templates of the stored list, or null when it has none. */
    public static TemplateBean loadTemplates() {
        String json = CameraPrefs.getInstance().getDataJson();
        if ("0".equals(json)) {
            return null;
        }
        TemplateBean bean = GSON.fromJson(json, TemplateBean.class);
        // Not cached: each call parses the whole stored list again, and a list without types or
        // templates yields null rather than a half-filled bean.
        return bean.getTypes() != null && bean.getTemplates() != null ? bean : null;
    }

    /** Parses the stored list in the background, so the first lookup finds it ready. */
    public static void preload() {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // getResourceBean is synchronized, so a lookup on another thread waits for this
                // parse instead of running a second one.
                getResourceBean();
            }
        });
    }

    /** Checks the list once per run of the app. */
    public static void init() {
        if (!checked) {
            requestUpdate();
        }
    }

    public static void requestUpdate() {
        checked = true;
        // Snapshot of the stored list taken before the check, compared on success to tell whether
        // the checker stored a new list; an unchanged string posts nothing.
        final String before = CameraPrefs.getInstance().getDataJson();
        ResourceVersionChecker.checkInBackground(null, new ResourceVersionChecker.ResourceCheckCallback() {
            @Override
            public void onFailed(int i) {
            }

            @Override
            public void onSucceed() {
                if (before.equals(CameraPrefs.getInstance().getDataJson())) {
                    return;
                }
                // Posted through the main looper, so bus subscribers receive the events on the
                // main thread, in the order resource, decorate, template.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new ResourceChangedEvent());
                        EventBus.getDefault().post(new DecorateChangedEvent());
                        EventBus.getDefault().post(new TemplateUpdateEvent());
                    }
                });
            }
        }, false);
    }
}
