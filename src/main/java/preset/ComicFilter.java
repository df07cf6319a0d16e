package preset;

import filter.GpuFilter;

/** Comic: flat cartoon colours with black outlines. */
public class ComicFilter extends GpuFilter {

    public ComicFilter(int thumbResId) {
        super(look("c = floor(c * 4.0 + 0.5) / 4.0 * (1.0 - step(0.25, lum(edge(uv)) * 3.0));"), 100);
        this.thumbResId = thumbResId;
    }
}
