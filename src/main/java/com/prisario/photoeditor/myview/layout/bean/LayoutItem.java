/*
 * Holds the data for one layout choice: an int index and title, cover, icon and description
 * strings, with plain getters and setters. Each field stays zero or null until it is set.
 */
package com.prisario.photoeditor.myview.layout.bean;

public class LayoutItem {

    private int index;
    private String title;
    private String cover;
    private String icon;
    private String description;

    public int getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getIcon() {
        return icon;
    }

    public String getDescription() {
        return description;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
