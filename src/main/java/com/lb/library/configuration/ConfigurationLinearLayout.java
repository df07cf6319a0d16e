/*
 * A LinearLayout that passes each configuration change it receives to one optional listener, after
 * the normal view handling has run.
 */
package com.lb.library.configuration;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that reports configuration changes (rotation, screen size) to a listener, for
 * dialogs that resize themselves.
 */
public class ConfigurationLinearLayout extends LinearLayout {

    /**
     * Holds at most one listener: setting another replaces it, and setting null stops the reports.
     */
    private OnConfigurationChangeListener mListener;

    public ConfigurationLinearLayout(Context context) {
        super(context);
    }

    public ConfigurationLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnConfigurationChangeListener(OnConfigurationChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // The base view handling always runs; without a listener, the change is simply not
        // reported.
        super.onConfigurationChanged(newConfig);
        if (mListener != null) {
            mListener.onViewConfigurationChanged(newConfig);
        }
    }
}
