/*
 * Places each download under DownloadHelper.downloadDir, named by the url's hashCode, so one url
 * always maps to one path.
 */
package com.prisario.photoeditor.model.download;

import lib.base.download.NameGenerator;

public class DefaultHashNameGenerator implements NameGenerator {
    @Override
    public String generateName(String url) {
        return DownloadHelper.downloadDir.concat("/" + url.hashCode());
    }
}
