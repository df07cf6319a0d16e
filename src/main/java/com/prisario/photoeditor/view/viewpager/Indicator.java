/*
 * A pager reports its page count and current page index through this.
 */
package com.prisario.photoeditor.view.viewpager;

/**
 * A page indicator: how many pages there are and which one is shown.
 */
public interface Indicator {

    void setCount(int count);

    void setCurrentPosition(int index);
}
