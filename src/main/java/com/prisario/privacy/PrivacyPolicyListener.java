/*
 * PrivacyConfigBuilder implements this, mapping each choice to a result code.
 */
package com.prisario.privacy;

/**
 * Answers of the privacy consent: what the policy link opens, and the user's choice.
 */
public interface PrivacyPolicyListener {
    PrivacyPolicyParams getParams();

    void onAccepted();

    void onRefused();
}
