/*
 * Keeps the ids that the privacy classes look up in their consent layouts in package-private
 * constants, so a renamed resource is changed in this one place.
 */
package com.prisario.privacy;

import photo.selfie.beauty.candy.camera.R;

/**
 * View ids of the privacy consent views.
 */
class ViewIdRes {
    static final int privacyDescription = R.id.privacy_description;
    static final int privacyAgree = R.id.privacy_agree;
    static final int privacyDisagree = R.id.privacy_disagree;
    static final int privacyCheck = R.id.privacy_check;
    static final int privacyAgreeText = R.id.privacy_agree_text;
    static final int privacyLink = R.id.privacy_link;
    static final int privacyStart = R.id.privacy_start;
    static final int privacyToast = R.id.privacy_toast;
    static final int privacyBottomViewTag = R.id.privacy_bottom_view_tag;
}
