/*
 * Names each url's file by its hashCode inside a folder the caller gives, so all files of one
 * batch share that parent.
 */
package com.prisario.photoeditor.model.download;

import lib.base.download.NameGenerator;

public class PrefixedHashNameGenerator implements NameGenerator {
    private final String prefix;

    public PrefixedHashNameGenerator(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public String generateName(String url) {
        return this.prefix.concat("/" + url.hashCode());
    }
}
