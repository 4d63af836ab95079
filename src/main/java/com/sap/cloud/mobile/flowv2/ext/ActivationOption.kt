package com.sap.cloud.mobile.flowv2.ext

/***
 * The options of supported activation method.
 *
 *  - CHOOSE_BETWEEN_DS_QR: SAP BTP Onboarding Service (DS) and a QR code are supported as activation methods, in which case, the user is provided with a choice
 *                          between DS and QR. The user is also required to register with SAP; or
 *  - DS_ONLY: The SAP BTP Onboarding Service (DS) is used as the activation method.
 *  - QR_ONLY: A QR code is used as the activation method.
 *  - MDM_ONLY: User login is disabled. Activation is done by using MBS settings retrieved from MDM Managed Configuration during runtime.
 *              Sync push notification is not supported. User cannot manage bookmark, onboard another app, set short URL, or redefine passcode.
 */
enum class ActivationOption {
    /**
     * The declaration order fixes each constant's ordinal, so reordering changes ordinal() and
     * compareTo results for anything relying on them.
     */
    CHOOSE_BETWEEN_DS_QR,
    DS_ONLY,
    QR_ONLY,
    MDM_ONLY
}
