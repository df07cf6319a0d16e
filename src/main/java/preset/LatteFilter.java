package preset;

import android.content.Context;

import com.prisario.photoeditor.model.download.DownloadUrls;

import filter.DownloadableFilter;

/** The Washout look of the download set: a colour lookup over the table downloaded for it. */
public class LatteFilter extends DownloadableFilter {

    public LatteFilter(Context context, int thumbResId) {
        super(DownloadUrls.filterUrls[3], thumbResId);
    }
}
