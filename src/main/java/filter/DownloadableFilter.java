package filter;

/**
 * A filter whose look comes from a file that must be downloaded first. The filter lists show a
 * download state for it and start the download from its URL.
 */
public class DownloadableFilter extends GpuFilter {

    private final String downloadUrl;

    public DownloadableFilter(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
