/*
 * Keeps the consent dialog's string ids in package-private constants for the privacy classes.
 */
package com.prisario.privacy;

import photo.selfie.beauty.candy.camera.R;

/**
 * Strings of the privacy consent dialog.
 */
class StringRes {
    static final int privacyDescription = R.string.privacy_description;
    static final int privacyPolicyLink = R.string.privacy_policy_link;
}
