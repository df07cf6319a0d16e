package preset;

import android.content.Context;

import com.prisario.photoeditor.model.download.DownloadUrls;

import filter.DownloadableFilter;

/** The Washout colour look of the download set: a colour lookup over the table downloaded for it. */
public class LithoFilter extends DownloadableFilter {

    public LithoFilter(Context context, int thumbResId) {
        super(DownloadUrls.filterUrls[4], thumbResId);
    }
}
