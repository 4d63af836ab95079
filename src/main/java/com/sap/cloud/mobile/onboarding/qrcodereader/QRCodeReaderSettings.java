package com.sap.cloud.mobile.onboarding.qrcodereader;

import android.content.Intent;

/**
 * The settings for the QR code reader; more precisely for these activities:
 * <ul>
 * <li>{@link QRCodeReaderActivity} to scan a QR code with the camera</li>
 * <li>{@link QRCodeConfirmActivity} to show scanned QR code content</li>
 * </ul>
 */
public class QRCodeReaderSettings extends QRCodeConfirmSettings {

    /*
     * Keys to read application properties from intent.
     */
    /**
     * The key of the QR code reader action handler class name.
     */
    public static final String KEY_QR_READER_ACTION_HANDLER = "QRCodeReaderActionHandler";
    /**
     * These keys are package-private; only KEY_QR_READER_ACTION_HANDLER is public for callers to
     * set directly.
     */
    static final String KEY_QR_CONFIRM_ACTIVITY_CLASSNAME = "QRConfirmActivity";
    static final String KEY_QR_AUTO_FOCUS = "QRCodeAutoFocus";
    static final String KEY_SKIP_CONFIRM_SCREEN = "QRCodeSkipConfirmScreen";
    static final String KEY_QR_INVALID_TITLE = "QRInvalidTitle";
    static final String KEY_QR_INVALID_MESSAGE = "QRInvalidMessage";
    static final String KEY_QR_INVALID_OK_BUTTON = "QRInvalidOkButton";
    static final String KEY_BARCODE_FORMAT = "ReaderBarcodeFormat";
    static final String KEY_WAIT_FOR_BARCODE_DETECTOR_IN_SEC = "QRWaitForBarcodeDetectorInSec";

    /*
     * Defaults
     */
    /**
     * Enable auto focus (true) or disable auto focus (false).
     */
    private static final boolean DEFAULT_AUTO_FOCUS = true;
    /**
     * Do not skip confirm screen after QR code was scanned by default.
     */
    private static final boolean DEFAULT_SKIP_CONFIRM_SCREEN = false;
    /**
     * Only scans QR codes by default (QR code barcode format).
     */
    private static final int DEFAULT_BARCODE_FORMAT = 256;
    /**
     * The default activity to show scanned QR code content on confirm screen.
     */
    private static final String DEFAULT_QR_CONFIRM_ACTIVITY_CLASSNAME =
            "com.sap.cloud.mobile.onboarding.qrcodereader.QRCodeConfirmActivity";
    /**
     * The default maximum number in seconds to wait until the barcode detector is built.
     */
    private static final int DEFAULT_WAIT_FOR_BARCODE_DETECTOR_IN_SEC = 20;

    /*
     * Members
     */
    /**
     * True to activate auto focus; false, otherwise.
     */
    private boolean autoFocus = DEFAULT_AUTO_FOCUS;
    /**
     * True to skip the confirm screen to show QR code content after QR code was scanned; false, otherwise.
     */
    private boolean skipConfirmScreen = DEFAULT_SKIP_CONFIRM_SCREEN;
    /**
     * The title of the scanned QR code is not valid message.
     */
    private String invalidQRTitle;
    /**
     * The message that the scanned QR code is not valid.
     */
    private String invalidQRMessage;
    /**
     * The title for the "OK" button on the invalid QR code message dialog.
     */
    private String invalidQROk;
    /**
     * The type of the expected QR code, Barcode format. By default, only scans QR codes.
     */
    private int barcodeFormat = DEFAULT_BARCODE_FORMAT;
    /**
     * The activity to show scanned QR code content on confirm screen.
     * The default is {@link #DEFAULT_QR_CONFIRM_ACTIVITY_CLASSNAME}.
     */
    private String qrCodeConfirmActivity = DEFAULT_QR_CONFIRM_ACTIVITY_CLASSNAME;
    /**
     * The maximum time in seconds to wait until the barcode detector is built.
     */
    private int waitForBarcodeDetectorInSec = DEFAULT_WAIT_FOR_BARCODE_DETECTOR_IN_SEC;
    /**
     * The QR code reader action handler class name; null by default.
     * This can be overridden through {@link #KEY_QR_READER_ACTION_HANDLER}.
     */
    private String qrCodeReaderActionHandler;

    /*
     * Constructor
     */

    public QRCodeReaderSettings() {
    }

    public QRCodeReaderSettings(Intent intent) {
        // The superclass reads its own confirm-screen settings from the same intent first.
        super(intent);
        autoFocus = intent.getBooleanExtra(KEY_QR_AUTO_FOCUS, DEFAULT_AUTO_FOCUS);
        skipConfirmScreen = intent.getBooleanExtra(KEY_SKIP_CONFIRM_SCREEN, DEFAULT_SKIP_CONFIRM_SCREEN);
        invalidQRTitle = intent.getStringExtra(KEY_QR_INVALID_TITLE);
        invalidQRMessage = intent.getStringExtra(KEY_QR_INVALID_MESSAGE);
        invalidQROk = intent.getStringExtra(KEY_QR_INVALID_OK_BUTTON);
        // barcode
        barcodeFormat = intent.getIntExtra(KEY_BARCODE_FORMAT, DEFAULT_BARCODE_FORMAT);
        // Negative values are replaced by the default of 20 seconds; zero is kept. The setter
        // below does no such check, so a negative value set there is stored and written to the
        // intent as is.
        int time = intent.getIntExtra(KEY_WAIT_FOR_BARCODE_DETECTOR_IN_SEC, DEFAULT_WAIT_FOR_BARCODE_DETECTOR_IN_SEC);
        waitForBarcodeDetectorInSec = time >= 0 ? time : DEFAULT_WAIT_FOR_BARCODE_DETECTOR_IN_SEC;
        // action handlers
        if (intent.hasExtra(KEY_QR_READER_ACTION_HANDLER)) {
            // Only overwritten when the key is present, so an absent key keeps the null default; a
            // present key with a null value also yields null.
            qrCodeReaderActionHandler = intent.getStringExtra(KEY_QR_READER_ACTION_HANDLER);
        }
        // activities
        if (intent.hasExtra(KEY_QR_CONFIRM_ACTIVITY_CLASSNAME)) {
            // Only overwritten when the key is present; a present key holding null replaces the
            // default class name with null.
            qrCodeConfirmActivity = intent.getStringExtra(KEY_QR_CONFIRM_ACTIVITY_CLASSNAME);
        }
    }

    /*
     * Methods
     */

    /**
     * Returns whether auto focus is enabled or disabled. Defaults to true to enable auto focus.
     *
     * @return True if auto focus is enabled; false, otherwise.
     */
    public boolean isAutoFocus() {
        return autoFocus;
    }

    /**
     * Sets the option to enable or disable auto focus.
     *
     * @param value true to enable auto focus; false, otherwise. Defaults to true.
     */
    public void setAutoFocus(boolean value) {
        autoFocus = value;
    }

    /**
     * Returns whether the confirm screen should be skipped after a QR code was scanned and directly do the onboarding
     * without interrupting the onboarding code flow to show the {@link QRCodeConfirmActivity} UI screen to confirm the
     * scanned QR code. Defaults to false to continue to show the UI screen.
     *
     * @return True if confirm screen should be skipped; false, otherwise.
     */
    public boolean isSkipConfirmScreen() {
        return skipConfirmScreen;
    }

    /**
     * Sets the option to skip confirm screen after a QR code was scanned.
     *
     * @param value True to skip the confirm screen; false, otherwise.
     */
    public void setSkipConfirmScreen(boolean value) {
        skipConfirmScreen = value;
    }

    /**
     * Returns the localized title to be shown on the invalid QR code message box.
     *
     * @return The localized title; null if it does not exist.
     */
    public String getInvalidQRTitle() {
        return invalidQRTitle;
    }

    /**
     * Sets the title to be shown on the invalid QR code message box.
     *
     * @param value The invalid QR message box title.
     */
    public void setInvalidQRTitle(String value) {
        invalidQRTitle = value;
    }

    /**
     * Returns the localized message that the scanned QR code is not valid.
     *
     * @return The localized message; null if it does not exist.
     */
    public String getInvalidQRMessage() {
        return invalidQRMessage;
    }

    /**
     * Sets the message to be shown if the scanned QR code is not valid.
     *
     * @param value The invalid QR message.
     */
    public void setInvalidQRMessage(String value) {
        invalidQRMessage = value;
    }

    /**
     * Returns the localized title to be shown on the "OK" button on the invalid QR code message dialog.
     *
     * @return The localized title; null if it does not exist.
     */
    public String getOkButtonString() {
        return invalidQROk;
    }

    /**
     * Sets the title to be shown on the "OK" button on the invalid QR code message dialog.
     *
     * @param value The title for the "OK" button on the message dialog.
     */
    public void setOkButtonString(String value) {
        invalidQROk = value;
    }

    /**
     * Returns the Barcode format of the expected information. By default, only scans QR codes.
     *
     * @return The barcode format.
     */
    public int getBarcodeFormat() {
        return barcodeFormat;
    }

    /**
     * Sets the Barcode format of the expected information in order to optimize the barcode detection.
     *
     * @param format The barcode format.
     */
    public void setBarcodeFormat(int format) {
        barcodeFormat = format;
    }

    /**
     * Returns the maximum time in seconds to wait until the barcode detector is built.
     *
     * @return The maximum time in seconds.
     */
    public int getBarcodeDetectorBuilderTimeout() {
        return waitForBarcodeDetectorInSec;
    }

    /**
     * Sets the maximum time in seconds to wait until the barcode detector is built.
     *
     * @param maxTimeInSec The maximum time in seconds.
     */
    public void setBarcodeDetectorBuilderTimeout(int maxTimeInSec) {
        waitForBarcodeDetectorInSec = maxTimeInSec;
    }

    /**
     * Returns the QR code reader action handler class name.
     *
     * @return The associated class name; null when not set.
     */
    public String getQrCodeReaderActionHandler() {
        return qrCodeReaderActionHandler;
    }

    /**
     * Sets the QR code reader action handler class name.
     *
     * @param className The associated class name.
     */
    public void setQrCodeReaderActionHandler(String className) {
        qrCodeReaderActionHandler = className;
    }

    /**
     * Returns the {@link QRCodeConfirmActivity} class name.
     *
     * @return The class name of the {@link QRCodeConfirmActivity}.
     */
    public String getQrCodeConfirmActivity() {
        return qrCodeConfirmActivity;
    }

    /**
     * Sets the {@link QRCodeConfirmActivity} class name.
     *
     * @param className The associated class name.
     */
    public void setQrCodeConfirmActivity(String className) {
        qrCodeConfirmActivity = className;
    }

    @Override
    public void saveToIntent(Intent intent) {
        // Only values that differ from the defaults are written, so reading this intent back with
        // the constructor yields the same settings. A null confirm activity is not written, so it
        // reads back as the default class name.
        super.saveToIntent(intent);
        // non-default values only
        if (!autoFocus)
            intent.putExtra(KEY_QR_AUTO_FOCUS, autoFocus);
        // Booleans are written only when they differ from their defaults: autoFocus when false,
        // skipConfirmScreen when true.
        if (skipConfirmScreen)
            intent.putExtra(KEY_SKIP_CONFIRM_SCREEN, skipConfirmScreen);
        if (invalidQRTitle != null)
            intent.putExtra(KEY_QR_INVALID_TITLE, invalidQRTitle);
        if (invalidQRMessage != null)
            intent.putExtra(KEY_QR_INVALID_MESSAGE, invalidQRMessage);
        if (invalidQROk != null)
            intent.putExtra(KEY_QR_INVALID_OK_BUTTON, invalidQROk);
        // barcode
        if (barcodeFormat != DEFAULT_BARCODE_FORMAT)
            intent.putExtra(KEY_BARCODE_FORMAT, barcodeFormat);
        // A negative timeout is written here but replaced by the default when read back, e.g. -5
        // reads back as 20.
        if (waitForBarcodeDetectorInSec != DEFAULT_WAIT_FOR_BARCODE_DETECTOR_IN_SEC)
            intent.putExtra(KEY_WAIT_FOR_BARCODE_DETECTOR_IN_SEC, waitForBarcodeDetectorInSec);
        // action handlers
        if (qrCodeReaderActionHandler != null)
            intent.putExtra(KEY_QR_READER_ACTION_HANDLER, qrCodeReaderActionHandler);
        // activities
        if (qrCodeConfirmActivity != null &&
                !qrCodeConfirmActivity.equals(DEFAULT_QR_CONFIRM_ACTIVITY_CLASSNAME))
            intent.putExtra(KEY_QR_CONFIRM_ACTIVITY_CLASSNAME, qrCodeConfirmActivity);
    }
}
