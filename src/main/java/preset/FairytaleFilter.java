package preset;

import android.content.Context;

import com.prisario.photoeditor.model.download.DownloadUrls;

import filter.DownloadableFilter;

/** The Fairytale look of the download set: a colour lookup over the table downloaded for it. */
public class FairytaleFilter extends DownloadableFilter {

    public FairytaleFilter(Context context, int thumbResId) {
        super(DownloadUrls.filterUrls[1], thumbResId);
    }
}
