package preset;

import android.content.Context;

import com.prisario.photoeditor.model.download.DownloadUrls;

import filter.DownloadableFilter;

/** The Punch look of the download set: a colour lookup over the table downloaded for it. */
public class PunchFilter extends DownloadableFilter {

    public PunchFilter(Context context, int thumbResId) {
        super(DownloadUrls.filterUrls[9], thumbResId);
    }
}
