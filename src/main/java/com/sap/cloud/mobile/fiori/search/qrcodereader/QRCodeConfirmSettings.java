/*
 * Carries the optional texts and the action-handler name for the QR code confirm screen between
 * components as Intent extras. The Intent constructor reads each field from its key, and
 * saveToIntent writes it back under the same key. An object saved to an Intent and then rebuilt
 * from it therefore keeps all four values.
 */
package com.sap.cloud.mobile.fiori.search.qrcodereader;

import android.content.Intent;

/**
 * Class defines a set of value that are specially relative to the activity context
 */
public class QRCodeConfirmSettings {

    /**
     * These extra keys are shared by the Intent constructor and saveToIntent. Changing one means
     * Intents built with the old key are no longer read.
     */
    public static final String KEY_QR_CONFIRM_HEADLINE = "QRCodeConfirmScreenHeadline";
    public static final String KEY_QR_CONFIRM_DETAIL = "QRCodeConfirmScreenDetail";
    public static final String KEY_QR_CONFIRM_CONTINUE = "QRCodeConfirmScreenContinueButtonTitle";
    public static final String KEY_QR_CONFIRM_ACTION_HANDLER = "QRCodeConfirmScreenActionHandler";

    private String actionHandler;
    private String qrCodeConfirmHeadline;
    private String qrCodeConfirmDetail;
    private String qrCodeConfirmContinueTitle;

    public QRCodeConfirmSettings() {}

    /**
     * A field stays null when its extra is absent, because getStringExtra returns null for a
     * missing key; no defaults are applied here.
     */
    public QRCodeConfirmSettings(Intent data) {
        actionHandler = data.getStringExtra(KEY_QR_CONFIRM_ACTION_HANDLER);

        qrCodeConfirmHeadline = data.getStringExtra(KEY_QR_CONFIRM_HEADLINE);
        qrCodeConfirmDetail = data.getStringExtra(KEY_QR_CONFIRM_DETAIL);
        qrCodeConfirmContinueTitle = data.getStringExtra(KEY_QR_CONFIRM_CONTINUE);
    }

    public String getActionHandler() {
        return actionHandler;
    }

    public void setActionHandler(String actionHandler) {
        this.actionHandler = actionHandler;
    }

    public String getQrCodeConfirmHeadline() {
        return qrCodeConfirmHeadline;
    }

    public void setQrCodeConfirmHeadline(String qrCodeConfirmHeadline) {
        this.qrCodeConfirmHeadline = qrCodeConfirmHeadline;
    }

    public String getQrCodeConfirmDetail() {
        return qrCodeConfirmDetail;
    }

    public void setQrCodeConfirmDetail(String qrCodeConfirmDetail) {
        this.qrCodeConfirmDetail = qrCodeConfirmDetail;
    }

    public String getQrCodeConfirmContinueTitle() {
        return qrCodeConfirmContinueTitle;
    }

    public void setQrCodeConfirmContinueTitle(String qrCodeConfirmContinueTitle) {
        this.qrCodeConfirmContinueTitle = qrCodeConfirmContinueTitle;
    }

    /**
     * Only non-null fields are written. An unset field leaves any extra already in the Intent
     * under that key as it was.
     */
    public void saveToIntent(Intent intent) {
        if(actionHandler != null) intent.putExtra(KEY_QR_CONFIRM_ACTION_HANDLER, actionHandler);
        if(qrCodeConfirmHeadline != null) intent.putExtra(KEY_QR_CONFIRM_HEADLINE, qrCodeConfirmHeadline);
        if(qrCodeConfirmDetail != null) intent.putExtra(KEY_QR_CONFIRM_DETAIL, qrCodeConfirmDetail);
        if(qrCodeConfirmContinueTitle != null) intent.putExtra(KEY_QR_CONFIRM_CONTINUE, qrCodeConfirmContinueTitle);
    }
}
