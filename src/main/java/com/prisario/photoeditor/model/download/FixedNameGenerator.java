/*
 * Ignores the url and always returns the path given at construction, so downloadFileWithName and
 * checkFileState work on exactly the caller's file.
 */
package com.prisario.photoeditor.model.download;

import lib.base.download.NameGenerator;

public class FixedNameGenerator implements NameGenerator {
    private final String fixedName;

    public FixedNameGenerator(String fixedName) {
        this.fixedName = fixedName;
    }

    @Override
    public String generateName(String url) {
        return this.fixedName;
    }
}
