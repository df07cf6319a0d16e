package com.prisario.photoeditor.base;

import android.app.Activity;

/**
 * Base of the panels that live in an activity's own layout rather than in a fragment.
 */
public abstract class BaseActivityView<T extends Activity> {

    public BaseActivityView(T activity) {
    }
}
