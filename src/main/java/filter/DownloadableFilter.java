package filter;

import android.graphics.BitmapFactory;

import com.prisario.photoeditor.model.download.DownloadHelper;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;

/**
 * A filter whose look comes from a file that must be downloaded first. The filter lists show a
 * download state for it and start the download from its URL. The file is a colour lookup table
 * image, read from where the download saved it when the filter is first set up to draw.
 */
public class DownloadableFilter extends GpuFilter {

    private final String downloadUrl;
    private final GPUImageLookupFilter lookup;

    public DownloadableFilter(String downloadUrl, int thumbResId) {
        this(new GPUImageLookupFilter(1f), downloadUrl, thumbResId);
    }

    private DownloadableFilter(GPUImageLookupFilter lookup, String downloadUrl, int thumbResId) {
        super(lookup, 100);
        this.lookup = lookup;
        this.downloadUrl = downloadUrl;
        this.thumbResId = thumbResId;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    @Override
    public void onInit() {
        if (lookup.getBitmap() == null) {
            lookup.setBitmap(BitmapFactory.decodeFile(DownloadHelper.getFilePath(downloadUrl)));
        }
        super.onInit();
    }

    @Override
    protected void onValueChanged(int value) {
        lookup.setIntensity(value / 100f);
    }
}
