/*
 * Set required and the listener before the builder is handed to the consent UI, because the choice
 * callbacks read both only when the answer comes. getParams builds fresh policy params on each
 * call.
 */
package com.prisario.privacy;

/**
 * How the camera asks for consent: whether it is required, and who hears the answer. It is the
 * consent dialog's listener and turns the user's choice into a {@link PrivacyListener} result.
 */
public class PrivacyConfigBuilder implements PrivacyPolicyListener {
    private boolean required;
    private PrivacyListener listener;

    public PrivacyConfigBuilder setRequired(boolean required) {
        this.required = required;
        return this;
    }

    public PrivacyConfigBuilder setListener(PrivacyListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public PrivacyPolicyParams getParams() {
        return new PrivacyPolicyParams().setUrl("https://policy.example/camera/AppPrivacy.html")
                .setUrlZh("https://policy.example/camera/AppPrivacy_cn.html");
    }

    @Override
    public void onAccepted() {
        if (listener != null) listener.onResult(0);
    }

    @Override
    public void onRefused() {
        // Refusal gives 1 when consent was required and 2 otherwise; with no listener set, the
        // answer is dropped, as on acceptance.
        if (listener != null) listener.onResult(required ? 1 : 2);
    }
}
