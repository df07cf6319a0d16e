/*
 * Implemented by whatever reacts to the consent answer code.
 */
package com.prisario.privacy;

/**
 * The camera's answer to the consent dialog: 0 accepted, 1 refused where consent is required, 2
 * refused where it is not.
 */
public interface PrivacyListener {
    void onResult(int source);
}
