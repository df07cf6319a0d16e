package preset;

import android.content.Context;

import com.prisario.photoeditor.model.download.DownloadUrls;

import filter.DownloadableFilter;

/** The Bleach look of the download set: a colour lookup over the table downloaded for it. */
public class BleachFilter extends DownloadableFilter {

    public BleachFilter(Context context, int thumbResId) {
        super(DownloadUrls.filterUrls[5], thumbResId);
    }
}
