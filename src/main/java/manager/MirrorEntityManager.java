/*
 * Lazily builds one shared set of mirror presets, split into a two-dimensional and a
 * three-dimensional list, and hands out the list that matches a MirrorType.
 */
package manager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import entity.MirrorEntity;
import entity.MirrorType;
import photo.selfie.beauty.candy.camera.R;

/**
 * The built-in mirror presets of each {@link MirrorType}.
 */
public class MirrorEntityManager {
    private static MirrorEntityManager sInstance;
    private final List<MirrorEntity> twoD = new ArrayList<>();
    private final List<MirrorEntity> threeD = new ArrayList<>();

    /**
     * Fills both lists once, in display order; the third argument follows the thumbnail numbers, 1
     * to 5 and 11 to 13.
     */
    private MirrorEntityManager(Context context) {
        twoD.add(new MirrorEntity("M1", R.drawable.mirror_thumb_1, 1));
        twoD.add(new MirrorEntity("M2", R.drawable.mirror_thumb_2, 2));
        twoD.add(new MirrorEntity("M3", R.drawable.mirror_thumb_3, 3));
        twoD.add(new MirrorEntity("M4", R.drawable.mirror_thumb_4, 4));
        twoD.add(new MirrorEntity("M5", R.drawable.mirror_thumb_5, 5));
        threeD.add(new MirrorEntity("3D1", R.drawable.mirror_thumb_11, 11));
        threeD.add(new MirrorEntity("3D2", R.drawable.mirror_thumb_12, 12));
        threeD.add(new MirrorEntity("3D3", R.drawable.mirror_thumb_13, 13));
    }

    /**
     * Synchronized, so concurrent first calls still build only one instance; once it exists, the
     * context passed in is ignored.
     */
    public static synchronized MirrorEntityManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MirrorEntityManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public List<MirrorEntity> getEntities(MirrorType type) {
        // Any type other than TWO_D, null included, gets the three-dimensional list. The lists
        // returned are the manager's own, so a change made by one caller is seen by all.
        return type == MirrorType.TWO_D ? twoD : threeD;
    }
}
