// Stand-in for the ad layer's set-up options (the ad network is not rebuilt here): the filters are
// accepted and, as no ad ever shows, never asked.
package com.prisario.adv;

import ads.rewarded.ActivityFilter;

import home.MainActivityFilter;

public class AdConfigBuilder {

    public AdConfigBuilder setAdActivityFilter(ActivityFilter filter) {
        return this;
    }

    public AdConfigBuilder setMainActivityFilter(MainActivityFilter filter) {
        return this;
    }
}
