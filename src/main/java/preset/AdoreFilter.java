/*
 * Passes the first entry of DownloadUrls.filterUrls and the thumbnail id to DownloadableFilter;
 * the context is not used.
 */
package preset;

import android.content.Context;

import com.prisario.photoeditor.model.download.DownloadUrls;

import filter.DownloadableFilter;

/** The Adore look of the download set: a colour lookup over the table downloaded for it. */
public class AdoreFilter extends DownloadableFilter {

    public AdoreFilter(Context context, int thumbResId) {
        super(DownloadUrls.filterUrls[0], thumbResId);
    }
}
