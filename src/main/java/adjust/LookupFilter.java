/*
 * Wraps a GPUImageLookupFilter in a GpuFilter and maps the filter value onto the lookup intensity.
 * The public constructors decode the table from a raw resource straight away. The protected one
 * leaves the table empty for a subclass, which checks hasTable and then fills it with setTable.
 * Every constructor ends in the private one, which hands the same lookup instance to the
 * superclass and keeps it for later calls.
 */
package adjust;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import filter.GpuFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import photo.selfie.beauty.candy.camera.R;

/**
 * A colour lookup: each colour is replaced by the one a 512x512 lookup table image (a raw
 * resource, or a file given later) gives for it, mixed with the original by the value.
 * GPUImage's lookup filter draws it.
 */
public class LookupFilter extends GpuFilter {

    private final GPUImageLookupFilter lookup;

    /** The lookup of the editor's adjust list. */
    public LookupFilter(Context context) {
        this(R.raw.lut_adjust, context, 0);
    }

    public LookupFilter(int lutRawRes, Context context, int thumbResId) {
        this(thumbResId);
        // BitmapFactory returns null for data it cannot decode; the lookup then has no bitmap, and
        // hasTable reports false.
        lookup.setBitmap(BitmapFactory.decodeStream(context.getResources().openRawResource(lutRawRes)));
    }

    /** A lookup whose table is given later, with {@link #setTable}. */
    protected LookupFilter(int thumbResId) {
        // 1f is only the starting intensity; onValueChanged replaces it with value / 100.
        this(new GPUImageLookupFilter(1f), thumbResId);
    }

    private LookupFilter(GPUImageLookupFilter lookup, int thumbResId) {
        super(lookup, 100);
        this.lookup = lookup;
        this.thumbResId = thumbResId;
    }

    protected boolean hasTable() {
        return lookup.getBitmap() != null;
    }

    protected void setTable(Bitmap table) {
        lookup.setBitmap(table);
    }

    @Override
    protected void onValueChanged(int value) {
        // Dividing by the float 100f avoids integer division, so a value of 75 gives 0.75 rather
        // than 0.
        lookup.setIntensity(value / 100f);
    }
}
