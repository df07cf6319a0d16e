/*
 * A plain holder filled through setters and read by the download code; this class checks and
 * copies nothing. setUrl, and setName with setUrls, are two ways to set the same pair, and the
 * later call wins. Unset fields keep their defaults: null objects, size 0, not resumable.
 */
package lib.base.download;

import com.prisario.photoeditor.model.download.DownloadListener;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * What DownloadManager.submit needs to run one download: a single url, or a named batch of urls
 * reported as one download under the batch name.
 */
public class BatchDownloadTask {
    private String name;
    /**
     * The list is kept as given, so later changes by the caller show up here.
     */
    private List<String> urls;
    /**
     * Maps each url to its local path; see NameGenerator.
     */
    private NameGenerator nameGenerator;
    private long totalSize;
    private boolean resumable;
    private DownloadListener listener;
    private int versionCode;
    private String updateUrl;
    /**
     * Null unless set; this class only stores it and never runs anything on it.
     */
    private Executor executor;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getUrls() {
        return urls;
    }

    public void setUrls(List<String> urls) {
        this.urls = urls;
    }

    /**
     * A single download is a batch of one, named after its url.
     */
    public void setUrl(String url) {
        this.name = url;
        // singletonList is immutable, so nothing can be added to the urls of a single download.
        this.urls = Collections.singletonList(url);
    }

    public NameGenerator getNameGenerator() {
        return nameGenerator;
    }

    public void setNameGenerator(NameGenerator nameGenerator) {
        this.nameGenerator = nameGenerator;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public boolean isResumable() {
        return resumable;
    }

    public void setResumable(boolean resumable) {
        this.resumable = resumable;
    }

    public DownloadListener getListener() {
        return listener;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    /**
     * When a file cannot be had, updateUrl is read: a version code above versionCode means the app
     * must be updated to get it.
     */
    public void setUpdateCheck(int versionCode, String updateUrl) {
        this.versionCode = versionCode;
        this.updateUrl = updateUrl;
    }

    public Executor getExecutor() {
        return executor;
    }

    public void setExecutor(Executor executor) {
        this.executor = executor;
    }
}
