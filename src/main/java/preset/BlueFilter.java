package preset;

import android.content.Context;

import com.prisario.photoeditor.model.download.DownloadUrls;

import filter.DownloadableFilter;

/** The Blue crush look of the download set: a colour lookup over the table downloaded for it. */
public class BlueFilter extends DownloadableFilter {

    public BlueFilter(Context context, int thumbResId) {
        super(DownloadUrls.filterUrls[6], thumbResId);
    }
}
