/*
 * Abstract page adapter: subclasses give the page count, create and destroy page objects inside a
 * container, and say whether a view belongs to a page object. The update hooks that take a
 * ViewGroup forward to deprecated View overloads, which do nothing by default. Saving returns no
 * state and restoring ignores what it is given unless a subclass overrides them.
 */
package com.prisario.camerapro.views.viewpager;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {
    private final DataSetObservable mObservable = new DataSetObservable();
    public abstract void destroyItem(ViewGroup viewGroup, int i, Object obj);
    @Deprecated
    public void startUpdate(View view) {}
    /**
     * Forwarding to the View overload means a subclass that overrides only the older form still
     * receives the call.
     */
    public void startUpdate(ViewGroup viewGroup) {
        startUpdate((View) viewGroup);
    }
    public abstract int getCount();
    /**
     * Returns -1 for any object unless a subclass overrides it.
     */
    public int getItemPosition(Object object) {
        return -1;
    }
    public float getPageWidth(int i) {
        return 1.0f;
    }
    public abstract Object instantiateItem(ViewGroup viewGroup, int i);
    public abstract boolean isViewFromObject(View view, Object obj);
    public void restoreState(Parcelable parcelable, ClassLoader classLoader) {}
    public Parcelable saveState() {
        return null;
    }
    @Deprecated
    public void updateItem(View view, int i, Object obj) {}
    public void updateItem(ViewGroup viewGroup, int i, Object obj) {
        updateItem((View) viewGroup, i, obj);
    }
    void registerDataSetObserver(DataSetObserver dataSetObserver) {
        Object object = this;
        synchronized (object) {

        }
    }
    @Deprecated
    public void finishUpdate(View view) {}
    public void finishUpdate(ViewGroup viewGroup) {
        finishUpdate((View) viewGroup);
    }
}
