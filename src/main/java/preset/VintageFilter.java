package preset;

import android.content.Context;

import com.prisario.photoeditor.model.download.DownloadUrls;

import filter.DownloadableFilter;

/** The Vintage look of the download set: a colour lookup over the table downloaded for it. */
public class VintageFilter extends DownloadableFilter {

    public VintageFilter(Context context, int thumbResId) {
        super(DownloadUrls.filterUrls[2], thumbResId);
    }
}
