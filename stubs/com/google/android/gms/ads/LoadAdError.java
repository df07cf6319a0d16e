// Stand-in for Google Mobile Ads' LoadAdError: the error every load reports, since no ad loads.
package com.google.android.gms.ads;

/**
 * The error a failed ad load reports.
 */
public class LoadAdError extends AdError {
}
