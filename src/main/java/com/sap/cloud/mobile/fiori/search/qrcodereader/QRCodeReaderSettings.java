/*
 * Extends the confirm-screen settings with reader options: auto focus, whether to skip the confirm
 * screen, the invalid-code dialog texts and the barcode format. Every field starts at a default
 * constant, and the Intent constructor falls back to the same defaults for missing extras.
 * saveToIntent writes only values that differ from those defaults. Because of this pairing, an
 * Intent written by one instance and read by the constructor rebuilds the same values, while
 * default values stay out of the Intent.
 */
package com.sap.cloud.mobile.fiori.search.qrcodereader;

import android.content.Intent;

/**
 * Class defines the configure of whole QR code reader screen
 */
public class QRCodeReaderSettings extends QRCodeConfirmSettings {

    /**
     * These defaults set the initial field values and are also the comparison base in
     * saveToIntent, so changing one changes which values get written to Intents.
     */
    private static final String DEFAULT_QR_INVALID_TITLE = "Invalid registration";
    private static final String DEFAULT_QR_INVALID_MESSAGE = "Registration failed. Please Try a different registration path or method.";
    private static final String DEFAULT_QR_INVALID_OK_BUTTON = "Continue";

    private static final boolean DEFAULT_AUTO_FOCUS = true;
    private static final boolean DEFAULT_SKIP_CONFIRM_SCREEN = false;
    private static final int DEFAULT_BARCODE_FORMAT = 256;

    static final String KEY_QR_AUTO_FOCUS = "QRCodeAutoFocus";
    static final String KEY_QR_INVALID_TITLE = "QRInvalidTitle";
    static final String KEY_QR_INVALID_MESSAGE = "QRInvalidMessage";
    static final String KEY_QR_INVALID_OK_BUTTON = "QRInvalidOkButton";
    static final String KEY_SKIP_CONFIRM_SCREEN = "QRCodeSkipConfirmScreen";
    static final String KEY_BARCODE_FORMAT = "ReaderBarcodeFormat";

    private boolean autoFocus = DEFAULT_AUTO_FOCUS;
    private boolean skipConfirmScreen = DEFAULT_SKIP_CONFIRM_SCREEN;

    private String invalidQRTitle = DEFAULT_QR_INVALID_TITLE;

    private String invalidQRMessage = DEFAULT_QR_INVALID_MESSAGE;

    private String invalidQROk = DEFAULT_QR_INVALID_OK_BUTTON;

    private int barcodeFormat = DEFAULT_BARCODE_FORMAT;

    public QRCodeReaderSettings() {}

    /**
     * The literal fallbacks true and false must equal DEFAULT_AUTO_FOCUS and
     * DEFAULT_SKIP_CONFIRM_SCREEN, because saveToIntent leaves those extras out when the values
     * are default. Each string is read and then replaced by its default when the extra is missing,
     * so all three string fields are non-null after this constructor.
     */
    public QRCodeReaderSettings(Intent data) {
        super(data);
        autoFocus = data.getBooleanExtra(KEY_QR_AUTO_FOCUS, true);
        skipConfirmScreen = data.getBooleanExtra(KEY_SKIP_CONFIRM_SCREEN, false);
        invalidQRTitle = data.getStringExtra(KEY_QR_INVALID_TITLE);
        if(invalidQRTitle == null) invalidQRTitle = DEFAULT_QR_INVALID_TITLE;
        invalidQRMessage = data.getStringExtra(KEY_QR_INVALID_MESSAGE);
        if(invalidQRMessage == null) invalidQRMessage = DEFAULT_QR_INVALID_MESSAGE;
        invalidQROk = data.getStringExtra(KEY_QR_INVALID_OK_BUTTON);
        if(invalidQROk == null) invalidQROk = DEFAULT_QR_INVALID_OK_BUTTON;
        barcodeFormat = data.getIntExtra(KEY_BARCODE_FORMAT, DEFAULT_BARCODE_FORMAT);
    }

    public boolean isAutoFocus() {
        return autoFocus;
    }

    public void setAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
    }

    public boolean isSkipConfirmScreen() {
        return skipConfirmScreen;
    }

    public void setSkipConfirmScreen(boolean skipConfirmScreen) {
        this.skipConfirmScreen = skipConfirmScreen;
    }

    public String getInvalidQRTitle() {
        return invalidQRTitle;
    }

    public void setInvalidQRTitle(String invalidQRTitle) {
        this.invalidQRTitle = invalidQRTitle;
    }

    public String getInvalidQRMessage() {
        return invalidQRMessage;
    }

    public void setInvalidQRMessage(String invalidQRMessage) {
        this.invalidQRMessage = invalidQRMessage;
    }

    public String getOkButtonString() {
        return invalidQROk;
    }

    public void setOkButtonString(String okButtonString) {
        this.invalidQROk = okButtonString;
    }

    /**
     * Sets the barcode format the reader looks for; the default is the QR code format.
     * @param barcodeFormat the barcode format value
     */
    public void setBarcodeFormat(int barcodeFormat) {
        this.barcodeFormat = barcodeFormat;
    }

    public int getBarcodeFormat() {
        return barcodeFormat;
    }

    /**
     * Writes the parent's fields first, then each reader field only when it differs from its
     * default. For example, autoFocus false is written as an extra, while true is left out and
     * read back as true by the constructor. Strings are compared with equals, so a custom text
     * equal to the default is also omitted.
     */
    @Override
    public void saveToIntent(Intent intent){
        super.saveToIntent(intent);
        if(autoFocus != DEFAULT_AUTO_FOCUS) intent.putExtra(KEY_QR_AUTO_FOCUS, autoFocus);
        if(skipConfirmScreen != DEFAULT_SKIP_CONFIRM_SCREEN) intent.putExtra(KEY_SKIP_CONFIRM_SCREEN, skipConfirmScreen);
        if(!invalidQRTitle.equals(DEFAULT_QR_INVALID_TITLE)) intent.putExtra(KEY_QR_INVALID_TITLE, invalidQRTitle);
        if(!invalidQRMessage.equals(DEFAULT_QR_INVALID_MESSAGE)) intent.putExtra(KEY_QR_INVALID_MESSAGE, invalidQRMessage);
        if(!invalidQROk.equals(DEFAULT_QR_INVALID_OK_BUTTON)) intent.putExtra(KEY_QR_INVALID_OK_BUTTON, invalidQROk);
        if(barcodeFormat != DEFAULT_BARCODE_FORMAT) intent.putExtra(KEY_BARCODE_FORMAT, barcodeFormat);
    }

}
