package preset;

import android.content.Context;

import com.prisario.photoeditor.model.download.DownloadUrls;

import filter.DownloadableFilter;

/** The Instant look of the download set: a colour lookup over the table downloaded for it. */
public class InstantFilter extends DownloadableFilter {

    public InstantFilter(Context context, int thumbResId) {
        super(DownloadUrls.filterUrls[7], thumbResId);
    }
}
