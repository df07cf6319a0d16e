/*
 * Scales red up and blue down, then lifts red and green: mid grey 0.5 becomes 0.615, 0.52, 0.39.
 */
package daily;

import android.content.Context;

import filter.GpuFilter;

/** Story: strongly warm, golden. */
public class StoryFilter extends GpuFilter {

    public StoryFilter(Context context, int thumbResId) {
        super(look("c = c * vec3(1.15, 1.0, 0.78) + vec3(0.04, 0.02, 0.0);"), 100);
        this.thumbResId = thumbResId;
    }
}
