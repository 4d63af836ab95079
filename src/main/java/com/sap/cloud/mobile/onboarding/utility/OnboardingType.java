package com.sap.cloud.mobile.onboarding.utility;

/**
 * The ways a user can be onboarded, as chosen on the launch screen and offered by the activation screen.
 */
public enum OnboardingType {
    /**
     * The application's own onboarding, started directly from the launch screen.
     */
    STANDARD_ONBOARDING,
    /**
     * Onboarding by scanning a QR code.
     */
    BARCODE_ONBOARDING,
    /**
     * Onboarding through the discovery service with the user's e-mail address.
     */
    DISCOVERY_SERVICE_ONBOARDING,
    /**
     * The user chooses between scanning a QR code and the discovery service.
     */
    BARCODE_OR_DISCOVERY_SERVICE_ONBOARDING,
    /**
     * The user is told to activate through the activation e-mail.
     */
    ACTIVATION_MAIL_ONBOARDING
}
