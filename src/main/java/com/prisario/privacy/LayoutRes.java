/*
 * Keeps the consent views' layout ids in package-private constants for the privacy classes.
 */
package com.prisario.privacy;

import photo.selfie.beauty.candy.camera.R;

/**
 * Layouts of the privacy consent views.
 */
class LayoutRes {
    static final int privacyDialog = R.layout.privacy_dialog;
    static final int privacyBottomView = R.layout.privacy_bottom_view;
}
