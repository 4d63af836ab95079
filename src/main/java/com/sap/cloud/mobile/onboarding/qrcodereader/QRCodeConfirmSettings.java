package com.sap.cloud.mobile.onboarding.qrcodereader;

import android.content.Intent;

import com.sap.cloud.mobile.onboarding.utility.Settings;

/**
 * Settings class defines which text is displayed on the screen and which action handler is used.
 */
public class QRCodeConfirmSettings extends Settings {

    /**
     * Each field is null until it is set directly or read from an intent extra.
     */
    private String qrCodeConfirmHeadline;
    private String qrCodeConfirmDetail;
    private String qrCodeConfirmContinueTitle;
    private String qrCodeConfirmDestinationPath;
    private String qrCodeConfirmActionHandler;

    public static final String KEY_QR_CONFIRM_HEADLINE = "QRCodeConfirmScreenHeadline";
    public static final String KEY_QR_CONFIRM_DETAIL = "QRCodeConfirmScreenDetail";
    public static final String KEY_QR_CONFIRM_CONTINUE = "QRCodeConfirmScreenContinueButtonTitle";
    public static final String KEY_QR_CONFIRM_ACTION_HANDLER = "QRCodeConfirmActionHandler";
    public static final String KEY_QR_CONFIRM_DESTINATION_PATH = "QRCodeConfirmScreenDestinationPath";

    public QRCodeConfirmSettings() {
        super();
    }

    public QRCodeConfirmSettings(Intent intent) {
        super(intent);
        this.qrCodeConfirmHeadline = intent.getStringExtra(KEY_QR_CONFIRM_HEADLINE);
        this.qrCodeConfirmDetail = intent.getStringExtra(KEY_QR_CONFIRM_DETAIL);
        this.qrCodeConfirmContinueTitle = intent.getStringExtra(KEY_QR_CONFIRM_CONTINUE);
        this.qrCodeConfirmDestinationPath = intent.getStringExtra(KEY_QR_CONFIRM_DESTINATION_PATH);
        // Without the extra the field stays null, so the getter falls back to the general action
        // handler.
        if (intent.hasExtra(KEY_QR_CONFIRM_ACTION_HANDLER)) {
            this.qrCodeConfirmActionHandler = intent.getStringExtra(KEY_QR_CONFIRM_ACTION_HANDLER);
        }
    }

    /**
     * Returns the qr code confirm screen headline for onboarding scenarios. If the setting is null,
     * null is returned.
     *
     * @return the text to be displayed on the screen headline
     */
    public String getQrCodeConfirmHeadline() { return qrCodeConfirmHeadline; }

    /**
     * Sets the qr code confirm screen headline for onboarding scenarios.
     *
     * @param qrCodeConfirmHeadline the string containing the headline text.
     */
    public void setQrCodeConfirmHeadline(String qrCodeConfirmHeadline) { this.qrCodeConfirmHeadline = qrCodeConfirmHeadline; }

    /**
     * Returns the qr code confirm screen detail QR Bar Code value. If the setting is null,
     * null is returned.
     *
     * @return the text to be displayed on the screen detail
     */
    public String getQrCodeConfirmDetail() { return qrCodeConfirmDetail; }

    /**
     * Sets the qr code confirm screen detail.
     *
     * @param qrCodeConfirmDetail the string containing the detail text.
     */
    public void setQrCodeConfirmDetail(String qrCodeConfirmDetail) { this.qrCodeConfirmDetail = qrCodeConfirmDetail; }

    /**
     * Returns the qr code confirm destination path. If the setting is null,
     * null is returned.
     *
     * @return the text to be displayed on the screen destination path.
     */
    public String getQrCodeConfirmDestinationPath() { return qrCodeConfirmDestinationPath; }

    /**
     * Sets the qr code confirm screen destination path.
     *
     * @param qrCodeConfirmDestinationPath the string containing the qr code destination path text.
     */
    public void setQrCodeConfirmDestinationPath(String qrCodeConfirmDestinationPath) { this.qrCodeConfirmDestinationPath = qrCodeConfirmDestinationPath; }

    /**
     * Returns the qr code confirm screen continue button title for onboarding scenarios. If the setting is null,
     * null is returned.
     *
     * @return the text to be displayed on the screen continue button title
     */
    public String getQrCodeConfirmContinueTitle() { return qrCodeConfirmContinueTitle; }

    /**
     * Sets the qr code confirm screen continue button title for onboarding scenarios.
     *
     * @param qrCodeConfirmContinueTitle the string containing the continue button title text.
     */
    public void setQrCodeConfirmContinueTitle(String qrCodeConfirmContinueTitle) { this.qrCodeConfirmContinueTitle = qrCodeConfirmContinueTitle; }

    /**
     * Returns the ActionHandler to be used for the qr code confirmation screen.
     *
     * @return qrCodeConfirmActionHandler or getActionHandler() if qrCodeConfirmActionHandler not set
     */
    public String getQrCodeConfirmActionHandler() {
        // The screen-specific handler takes priority over the inherited general one.
        if (this.qrCodeConfirmActionHandler != null) {
            return this.qrCodeConfirmActionHandler;
        }

        return getActionHandler();
    }

    /**
     * Sets the ActionHandler to be used by the qr code confirmation screen.
     *
     * @param qrCodeConfirmActionHandler the actionHandler to be used by the qr code confirmation screen
     */
    public void setQrCodeConfirmActionHandler(String qrCodeConfirmActionHandler) {
        this.qrCodeConfirmActionHandler = qrCodeConfirmActionHandler;
    }

    @Override
    public void saveToIntent(Intent intent) {
        // The base settings are written first; the screen-specific extras are then added to the
        // same intent.
        super.saveToIntent(intent);

        // Store the qr code confirm screen settings in the intent.

        if(this.qrCodeConfirmHeadline != null) {
            intent.putExtra(KEY_QR_CONFIRM_HEADLINE, this.qrCodeConfirmHeadline);
        }

        if(this.qrCodeConfirmDetail != null) {
            intent.putExtra(KEY_QR_CONFIRM_DETAIL, this.qrCodeConfirmDetail);
        }

        if(this.qrCodeConfirmContinueTitle != null) {
            intent.putExtra(KEY_QR_CONFIRM_CONTINUE, this.qrCodeConfirmContinueTitle);
        }

        if (this.qrCodeConfirmDestinationPath != null) {
            intent.putExtra(KEY_QR_CONFIRM_DESTINATION_PATH, this.qrCodeConfirmDestinationPath);
        }

        if(this.qrCodeConfirmActionHandler != null) {
            intent.putExtra(KEY_QR_CONFIRM_ACTION_HANDLER, this.qrCodeConfirmActionHandler);
        }
    }
}
