/*
 * Parcelable so it rides inside the editor params; the editor hands it the activity and the step
 * that opens sharing.
 */
package com.prisario.photoeditor.manager;

import android.app.Activity;
import android.os.Parcelable;

/**
 * Lets the host wrap the step from a saved editor result to the share screen (for example behind
 * an interstitial); it runs {@code goShare} when it is done.
 */
public interface IGoShareDelegate extends Parcelable {

    void goShare(Activity activity, Runnable goShare);
}
