package preset;

import android.content.Context;

import com.prisario.photoeditor.model.download.DownloadUrls;

import filter.DownloadableFilter;

/** The Process look of the download set: a colour lookup over the table downloaded for it. */
public class ProcessFilter extends DownloadableFilter {

    public ProcessFilter(Context context, int thumbResId) {
        super(DownloadUrls.filterUrls[8], thumbResId);
    }
}
