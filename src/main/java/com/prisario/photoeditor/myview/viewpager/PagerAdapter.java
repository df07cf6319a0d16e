/*
 * Abstract adapter contract for paging views. Subclasses supply the page count, create and destroy
 * page objects, and match views to those objects. The ViewGroup-based startUpdate,
 * destroyItemFallback and finishUpdate each forward to an empty View-based hook, so overriding
 * either form takes effect. State saving and restoring do nothing by default.
 */
package com.prisario.photoeditor.myview.viewpager;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class PagerAdapter {

    public PagerAdapter() {
        new DataSetObservable();
    }

    public abstract int getCount();

    public abstract boolean isViewFromObject(@NonNull View view, @NonNull Object object);

    /**
     * Default width factor of 1.0 for every position; subclasses override this to vary it per
     * page.
     */
    public float getPageWidth(int position) {
        return 1.0F;
    }

    @Deprecated
    public void startUpdateView(@NonNull View container) {
    }

    public void startUpdate(@NonNull ViewGroup container) {
        this.startUpdateView(container);
    }

    @NonNull
    public abstract Object instantiateItem(@NonNull ViewGroup container, int position);

    public abstract void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object);

    @Deprecated
    public void destroyItemView(@NonNull View container, int position, @NonNull Object object) {
    }

    /**
     * A concrete route to the deprecated destroyItemView. The abstract destroyItem is not called
     * from here.
     */
    public void destroyItemFallback(@NonNull ViewGroup container, int position, @NonNull Object object) {
        this.destroyItemView(container, position, object);
    }

    @Deprecated
    public void finishUpdateView(@NonNull View container) {
    }

    public void finishUpdate(@NonNull ViewGroup container) {
        this.finishUpdateView(container);
    }

    public void restoreState(@Nullable Parcelable state, @Nullable ClassLoader loader) {
    }

    /**
     * Returns null, so a subclass that keeps state must override both this and restoreState.
     */
    @Nullable
    public Parcelable saveState() {
        return null;
    }

    /**
     * Returns -1 for every object unless overridden.
     */
    public int getItemPosition(@NonNull Object object) {
        return -1;
    }

    void setDataSetObserver(@Nullable DataSetObserver observer) {
        synchronized (this) {
        }
    }
}
