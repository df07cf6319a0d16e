/*
 * Wraps a URL string as a GlideUrl and adds no behaviour of its own.
 */
package t5;

import com.bumptech.glide.load.model.GlideUrl;

/**
 * Glide model for a picture on the network, loaded by Glide's HTTP loader and cached by its URL.
 */
public class UrlModel extends GlideUrl {

    public UrlModel(String url) {
        super(url);
    }
}
