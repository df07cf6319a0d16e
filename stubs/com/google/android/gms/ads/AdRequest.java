// Stand-in for Google Mobile Ads' AdRequest: the request handed to a load, which never reaches a
// network here.
package com.google.android.gms.ads;

/**
 * An ad request.
 */
public class AdRequest {
}
