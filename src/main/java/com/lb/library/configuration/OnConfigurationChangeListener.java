/*
 * Callback for ConfigurationLinearLayout, which hands it the new Configuration each time the
 * view's configuration changes.
 */
package com.lb.library.configuration;

import android.content.res.Configuration;

/**
 * Told when the configuration of the view it is set on changes.
 */
public interface OnConfigurationChangeListener {
    void onViewConfigurationChanged(Configuration newConfig);
}
