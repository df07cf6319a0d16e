/*
 * Holds the ordered, capped list of chosen images that the picker strip shows and the editors
 * read; each entry is a SelectImage wrapping a path.
 */
package com.prisario.photoeditor.puzzle.select;

import java.util.ArrayList;
import java.util.List;

/**
 * The images chosen for a puzzle, in strip order. The same path may be chosen more than once.
 */
public class SelectImageHolder {

    /**
     * The most images one puzzle takes.
     */
    public static final int MAX_COUNT = 9;

    private final ArrayList<SelectImage> mImages = new ArrayList<>();

    public void add(String path) {
        // Adding to a full holder is silently ignored.
        if (!isFull()) {
            mImages.add(new SelectImage(path));
        }
    }

    public void addAll(List<String> paths) {
        // Stops taking paths once MAX_COUNT is reached; for example, 12 paths added to an empty
        // holder keep the first 9.
        for (String path : paths) {
            add(path);
        }
    }

    public void clear() {
        mImages.clear();
    }

    public boolean contains(String path) {
        for (SelectImage image : mImages) {
            // Matches by path, so it returns true if any copy of the path has been chosen.
            if (image.path.equals(path)) {
                return true;
            }
        }
        return false;
    }

    public String getPath(int position) {
        return mImages.get(position).path;
    }

    public ArrayList<SelectImage> getSelectImages() {
        // Returns the live list, not a copy; changes made through it bypass the MAX_COUNT check.
        return mImages;
    }

    public boolean isFull() {
        return mImages.size() >= MAX_COUNT;
    }

    public void remove(int position) {
        mImages.remove(position);
    }

    public void remove(SelectImage image) {
        mImages.remove(image);
    }

    public void replace(SelectImage image, String path) {
        int index = mImages.indexOf(image);
        if (index != -1) {
            // Changes the path inside the existing object, so the entry keeps its position and
            // identity; an image not in the list is ignored.
            mImages.get(index).path = path;
        }
    }

    public int size() {
        return mImages.size();
    }
}
