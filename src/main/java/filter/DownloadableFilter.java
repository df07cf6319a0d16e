package filter;

import android.graphics.BitmapFactory;

import com.prisario.photoeditor.model.download.DownloadHelper;

import adjust.LookupFilter;

/**
 * A filter whose look comes from a file that must be downloaded first. The filter lists show a
 * download state for it and start the download from its URL. The file is a colour lookup table
 * image, read from where the download saved it when the filter is first set up to draw.
 */
public class DownloadableFilter extends LookupFilter {

    private final String downloadUrl;

    public DownloadableFilter(String downloadUrl, int thumbResId) {
        super(thumbResId);
        this.downloadUrl = downloadUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    @Override
    public void onInit() {
        if (!hasTable()) {
            setTable(BitmapFactory.decodeFile(DownloadHelper.getFilePath(downloadUrl)));
        }
        super.onInit();
    }
}
