/*
 * Holds up to three filters and a set position, and each apply method returns a new config that
 * swaps one of them and copies the rest. As a Glide BitmapTransformation it runs the non-null
 * filters through one GPUImage in the order adjustments, picked filter, effect. Its equals,
 * hashCode and disk cache key all come from one string built from the filters' identities and
 * values.
 */
package effect;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import core.lib.editor.gpu.filter.base.AdjustFilterGroup;
import filter.GpuFilter;
import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * The effects of one freestyle photo: its adjustments, the filter picked in the filter pager
 * (with the position of the filter set it came from) and its glitch effect. As a Glide
 * transformation it draws them onto a loaded photo, one after the other. A config never changes;
 * each apply gives a new one.
 */
public class EffectConfig extends BitmapTransformation {

    /**
     * Starts every key, keeping these cache entries apart from those of other transformations.
     */
    private static final String ID = "effect.EffectConfig";

    private final Context context;
    private final AdjustFilterGroup adjustFilter;
    private final GpuFilter filter;
    private final int filterSetPosition;
    private final GpuFilter effectFilter;

    public EffectConfig(Context context) {
        // A blank config: no filters and set position 0, so transform returns the photo as loaded.
        this(context, null, null, 0, null);
    }

    private EffectConfig(Context context, AdjustFilterGroup adjustFilter, GpuFilter filter,
                         int filterSetPosition, GpuFilter effectFilter) {
        // Only the application context is kept, so a config never holds an activity.
        this.context = context.getApplicationContext();
        this.adjustFilter = adjustFilter;
        this.filter = filter;
        this.filterSetPosition = filterSetPosition;
        this.effectFilter = effectFilter;
    }

    /** The adjustments. */
    public GpuFilter getColorFilter() {
        return adjustFilter;
    }

    /** The filter picked in the filter pager. */
    public GpuFilter getBlurFilter() {
        return filter;
    }

    /** The position of the filter set the filter was picked from. */
    public int getAlpha() {
        return filterSetPosition;
    }

    /** The glitch effect. */
    public GpuFilter getSharpenFilter() {
        return effectFilter;
    }

    public EffectConfig applyAdjust(Context context, AdjustFilterGroup adjustFilter) {
        return new EffectConfig(context, adjustFilter, filter, filterSetPosition, effectFilter);
    }

    public EffectConfig applyFilter(Context context, GpuFilter filter, int position) {
        return new EffectConfig(context, adjustFilter, filter, position, effectFilter);
    }

    public EffectConfig applyEffect(Context context, GpuFilter filter) {
        // this.filter keeps the picked filter; the argument becomes the effect.
        return new EffectConfig(context, adjustFilter, this.filter, filterSetPosition, filter);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The renderer is local to each call, so no state is shared between transforms.
        GPUImage gpuImage = new GPUImage(context);
        Bitmap result = toTransform;
        for (GpuFilter f : new GpuFilter[]{adjustFilter, filter, effectFilter}) {
            if (f != null) {
                gpuImage.setFilter(f);
                Bitmap next = gpuImage.getBitmapWithFilterApplied(result);
                // Each intermediate bitmap goes back to Glide's pool once the next one exists; the
                // loaded bitmap is never pooled here, as Glide still owns it.
                if (result != toTransform) {
                    pool.put(result);
                }
                result = next;
            }
        }
        // With no filters set, this is the loaded bitmap itself.
        return result;
    }

    /** Tells configs apart by their filters and the filters' current values. */
    private String key() {
        StringBuilder key = new StringBuilder(ID);
        for (GpuFilter f : new GpuFilter[]{adjustFilter, filter, effectFilter}) {
            key.append('|');
            if (f != null) {
                // Identity hash plus value, so configs holding the same filter object at the same
                // value match, while a separate filter object with an equal value normally does
                // not.
                key.append(System.identityHashCode(f)).append(':').append(f.getValue());
                if (f instanceof AdjustFilterGroup) {
                    for (GpuFilter member : ((AdjustFilterGroup) f).getFilters()) {
                        // Member values are appended in list order, so changing any one adjustment
                        // changes the key.
                        key.append(',').append(member.getValue());
                    }
                }
            }
        }
        // Example with only a picked filter from set 2: the id, an empty part, the filter's part,
        // another empty part, then 2, all joined by bars.
        return key.append('|').append(filterSetPosition).toString();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Glide hashes these bytes into the disk cache key, so an equal key string reads back the
        // same cached result.
        messageDigest.update(key().getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EffectConfig && key().equals(((EffectConfig) o).key());
    }

    @Override
    public int hashCode() {
        return key().hashCode();
    }
}
