/*
 * Decides whether an image satisfies one search condition. A typed keyword matches loosely and
 * case-insensitively across several fields, while a picked refinement needs an exact match on one
 * field. Equality covers both type and keyword, so duplicate conditions compare equal.
 */
package com.prisario.photoeditor.gallery.entity;

import android.text.format.DateFormat;

import java.io.File;

/**
 * One condition of a photo search: the typed keyword (type 0) or a refinement picked from the
 * recommendations: an album name (1), a place (2) or a month "yyyy-MM" (3).
 */
public class SearchCondition {

    private final int type;
    private String keyword;

    public SearchCondition(int type) {
        this.type = type;
    }

    public SearchCondition(int type, String keyword) {
        this.type = type;
        this.keyword = keyword;
    }

    public int getType() {
        return type;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public boolean matches(ImageEntity e) {
        // A condition without a keyword matches nothing.
        if (keyword == null) return false;
        String key = keyword.toLowerCase();
        // Formatted for every type, because both the month refinement and the free keyword search
        // use it.
        String month = DateFormat.format("yyyy-MM", e.getDateTaken()).toString();
        switch (type) {
            case 1:
                // Exact and case-sensitive, unlike the default branch.
                return keyword.equals(e.getBucketName());
            case 2:
                return keyword.equals(e.getAddress());
            case 3:
                return keyword.equals(month);
            default:
                // Substring search with the lower-cased key: the keyword "Beach" matches a file
                // named beach_01.jpg or an album named "My Beach".
                return contains(new File(e.getPath()).getName(), key) || contains(e.getBucketName(), key)
                        || contains(e.getAddress(), key) || month.contains(key);
        }
    }

    private static boolean contains(String text, String key) {
        return text != null && text.toLowerCase().contains(key);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SearchCondition)) return false;
        SearchCondition c = (SearchCondition) o;
        return type == c.type && (keyword == null ? c.keyword == null : keyword.equals(c.keyword));
    }

    @Override
    public int hashCode() {
        // Consistent with equals: type 2 with no keyword hashes to 62.
        return type * 31 + (keyword == null ? 0 : keyword.hashCode());
    }
}
