// Stand-in for Google Mobile Ads' AdError (play-services-ads is served only from Google's Maven
// repository, not here). No ad network is reached, so errors carry no detail.
package com.google.android.gms.ads;

/**
 * An ad error handed to load and show callbacks.
 */
public class AdError {
}
