/*
 * Holds the options and texts for a QR-code reader screen: auto focus and confirm-screen flags, a
 * barcode format, a wait time in seconds, and titles, messages and button labels for invalid-code,
 * camera and storage notices. Values are set through the nested Builder, which starts from fixed
 * defaults, and build() copies them into a new object that offers only getters. writeToParcel and
 * the Parcel constructor move two flags as ints, eleven strings and two ints, in one order both
 * must share.
 */
package com.sap.cloud.mobile.fiori.onboarding.ext;

import android.os.Parcel;

/**
 * Settings for QR code reader.
 */
public class QRCodeReaderSettings extends ScreenSettings {

  private boolean autoFocus;
  private boolean skipConfirmScreen;
  private String invalidQRTitle;
  private String invalidQRMessage;
  private String invalidQROk;
  private int barcodeFormat;
  private int waitForBarcodeDetectorInSec;
  private String cameraNoticeTitle;
  private String cameraNoticeMessage;
  private String cameraNoticePositiveBtn;
  private String cameraNoticeNegativeBtn;
  private String storageNoticeTitle;
  private String storageNoticeMessage;
  private String storageNoticePositiveBtn;
  private String storageNoticeNegativeBtn;

  /**
   * Gives false, 0 and null for every field, which differs from the Builder defaults.
   */
  private QRCodeReaderSettings() {}

  /**
   * Copies each builder value; later builder changes do not affect the object built.
   */
  private QRCodeReaderSettings(Builder builder) {
    autoFocus = builder.autoFocus;
    skipConfirmScreen = builder.skipConfirmScreen;
    invalidQRTitle = builder.invalidQRTitle;
    invalidQRMessage = builder.invalidQRMessage;
    invalidQROk = builder.invalidQROk;
    cameraNoticeTitle = builder.cameraNoticeTitle;
    cameraNoticeMessage = builder.cameraNoticeMessage;
    cameraNoticePositiveBtn = builder.cameraNoticePositiveBtn;
    cameraNoticeNegativeBtn = builder.cameraNoticeNegativeBtn;
    storageNoticeTitle = builder.storageNoticeTitle;
    storageNoticeMessage = builder.storageNoticeMessage;
    storageNoticePositiveBtn = builder.storageNoticePositiveBtn;
    storageNoticeNegativeBtn = builder.storageNoticeNegativeBtn;
    barcodeFormat = builder.barcodeFormat;
    waitForBarcodeDetectorInSec = builder.waitForBarcodeDetectorInSec;
  }

  /**
   * The write order, two flags, eleven strings, then barcodeFormat and
   * waitForBarcodeDetectorInSec, differs from the field declaration order, so check against the
   * Parcel constructor rather than the field list when changing either.
   */
  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeInt(autoFocus ? 1 : 0);
    out.writeInt(skipConfirmScreen ? 1 : 0);
    out.writeString(invalidQRTitle);
    out.writeString(invalidQRMessage);
    out.writeString(invalidQROk);
    out.writeString(cameraNoticeTitle);
    out.writeString(cameraNoticeMessage);
    out.writeString(cameraNoticePositiveBtn);
    out.writeString(cameraNoticeNegativeBtn);
    out.writeString(storageNoticeTitle);
    out.writeString(storageNoticeMessage);
    out.writeString(storageNoticePositiveBtn);
    out.writeString(storageNoticeNegativeBtn);
    out.writeInt(barcodeFormat);
    out.writeInt(waitForBarcodeDetectorInSec);
  }

  /**
   * Reads in writeToParcel's order; a flag is true only for an int of exactly 1, matching the 1/0
   * written for true/false.
   */
  private QRCodeReaderSettings(Parcel in) {
    autoFocus = in.readInt() == 1;
    skipConfirmScreen = in.readInt() == 1;
    invalidQRTitle = in.readString();
    invalidQRMessage = in.readString();
    invalidQROk = in.readString();
    cameraNoticeTitle = in.readString();
    cameraNoticeMessage = in.readString();
    cameraNoticePositiveBtn = in.readString();
    cameraNoticeNegativeBtn = in.readString();
    storageNoticeTitle = in.readString();
    storageNoticeMessage = in.readString();
    storageNoticePositiveBtn = in.readString();
    storageNoticeNegativeBtn = in.readString();
    barcodeFormat = in.readInt();
    waitForBarcodeDetectorInSec = in.readInt();
  }

  /**
   * Rebuilds settings through the private Parcel constructor, which CREATOR can reach because it
   * is a member of this class.
   */
  public static final Creator<QRCodeReaderSettings> CREATOR = new Creator<QRCodeReaderSettings>() {
    @Override
    public QRCodeReaderSettings createFromParcel(Parcel in) {
      return new QRCodeReaderSettings(in);
    }

    @Override
    public QRCodeReaderSettings[] newArray(int size) {
      return new QRCodeReaderSettings[size];
    }
  };

  public boolean isAutoFocus() {
    return autoFocus;
  }

  @Deprecated
  public boolean isSkipConfirmScreen() {
    return skipConfirmScreen;
  }

  public String getInvalidQRTitle() {
    return invalidQRTitle;
  }

  public String getInvalidQRMessage() {
    return invalidQRMessage;
  }

  public String getInvalidQROk() {
    return invalidQROk;
  }

  public int getBarcodeFormat() {
    return barcodeFormat;
  }
  public String getCameraNoticeTitle() {
    return cameraNoticeTitle;
  }
  public String getCameraNoticeMessage() {
    return cameraNoticeMessage;
  }
  public String getCameraNoticePositiveBtn() {
    return cameraNoticePositiveBtn;
  }
  public String getCameraNoticeNegativeBtn() {
    return cameraNoticeNegativeBtn;
  }
  public String getStorageNoticeTitle() {
    return storageNoticeTitle;
  }
  /**
   * Returns storageNoticeMessage, the value set through setStorageNoticeMessage.
   */
  public String getStorageNoticeRMessage() {
    return storageNoticeMessage;
  }
  public String getStorageNoticePositiveBtn() {
    return storageNoticePositiveBtn;
  }
  public String getStorageNoticeNegativeBtn() {
    return storageNoticeNegativeBtn;
  }
  /**
   * Returns the wait in seconds as given to the builder, 20 unless changed.
   */
  public int getWaitForBarcodeDetectorInSec() {
    return waitForBarcodeDetectorInSec;
  }

  /**
   * Settings can be used to customize the basic information on the QR code reader screen.
   */
  public static class Builder {

    public final static String QRCODEREADERSETTING = "qrcodereadersetting";
    /**
     * These defaults reach a builder only through its no-argument constructor; an object made by
     * the private no-arg settings constructor does not get them.
     */
    private final static boolean DEFAULT_AUTO_FOCUS = true;
    private final static boolean DEFAULT_SKIP_CONFIRM_SCREEN = false;
    private final static int DEFAULT_BARCODE_FORMAT = 256; //QRCODE
    private final static int DEFAULT_WAIT_FOR_BARCODE_DETECTOR_IN_SEC = 20;

    /**
     * String fields stay null unless their setter is called; the four non-string fields get their
     * defaults in the constructor.
     */
    private boolean autoFocus;
    private boolean skipConfirmScreen;
    private String invalidQRTitle;
    private String invalidQRMessage;
    private String invalidQROk;
    private String cameraNoticeTitle;
    private String cameraNoticeMessage;
    private String cameraNoticePositiveBtn;
    private String cameraNoticeNegativeBtn;
    private String storageNoticeTitle;
    private String storageNoticeMessage;
    private String storageNoticePositiveBtn;
    private String storageNoticeNegativeBtn;
    private int barcodeFormat;
    private int waitForBarcodeDetectorInSec;

    /**
     * Starts from the defaults so that build() with no setters gives auto focus on,
     * skipConfirmScreen false, the default barcode format and a 20-second wait.
     */
    public Builder() {
      this.autoFocus = DEFAULT_AUTO_FOCUS;
      this.skipConfirmScreen = DEFAULT_SKIP_CONFIRM_SCREEN;
      this.barcodeFormat = DEFAULT_BARCODE_FORMAT;
      this.waitForBarcodeDetectorInSec = DEFAULT_WAIT_FOR_BARCODE_DETECTOR_IN_SEC;
    }

    /**
     * Creates a new settings object from the current values on each call, so one builder can
     * produce several.
     */
    public QRCodeReaderSettings build() {
      return new QRCodeReaderSettings(this);
    }

    public Builder setAutoFocus(boolean autoFocus) {
      this.autoFocus = autoFocus;
      return this;
    }

    /**
     * Sets the flag read by isSkipConfirmScreen; it defaults to false.
     */
    @Deprecated
    public Builder setSkipConfirmScreen(boolean skipConfirmScreen) {
      this.skipConfirmScreen = skipConfirmScreen;
      return this;
    }

    /**
     * Set invalid QR code Title.
     */
    public Builder setInvalidQRTitle(String invalidQRTitle) {
      this.invalidQRTitle = invalidQRTitle;
      return this;
    }

    /**
     * set invalid QR code Message.
     */
    public Builder setInvalidQRMessage(String invalidQRMessage) {
      this.invalidQRMessage = invalidQRMessage;
      return this;
    }

    /**
     * set invalid QR code OK button Title.
     */
    public Builder setInvalidQROk(String invalidQROk) {
      this.invalidQROk = invalidQROk;
      return this;
    }

    /**
     * The four camera-notice values are independent; any left unset reaches the settings as null.
     */
    public Builder setCameraNoticeTitle(String cameraNoticeTitle) {
      this.cameraNoticeTitle = cameraNoticeTitle;
      return this;
    }

    public Builder setCameraNoticeMessage(String cameraNoticeMessage) {
      this.cameraNoticeMessage = cameraNoticeMessage;
      return this;
    }

    public Builder setCameraNoticePositiveBtn(String cameraNoticePositiveBtn) {
      this.cameraNoticePositiveBtn = cameraNoticePositiveBtn;
      return this;
    }

    public Builder setCameraNoticeNegativeBtn(String cameraNoticeNegativeBtn) {
      this.cameraNoticeNegativeBtn = cameraNoticeNegativeBtn;
      return this;
    }

    /**
     * As with the camera notice, each storage-notice value is null unless set.
     */
    public Builder setStorageNoticeTitle(String storageNoticeTitle) {
      this.storageNoticeTitle = storageNoticeTitle;
      return this;
    }

    public Builder setStorageNoticeMessage(String storageNoticeMessage) {
      this.storageNoticeMessage = storageNoticeMessage;
      return this;
    }

    public Builder setStorageNoticePositiveBtn(String storageNoticePositiveBtn) {
      this.storageNoticePositiveBtn = storageNoticePositiveBtn;
      return this;
    }

    public Builder setStorageNoticeNegativeBtn(String storageNoticeNegativeBtn) {
      this.storageNoticeNegativeBtn = storageNoticeNegativeBtn;
      return this;
    }

    /**
     * Stored as given with no check against known formats; it replaces the default only when
     * called.
     */
    public Builder setBarcodeFormat(int barcodeFormat){
      this.barcodeFormat = barcodeFormat;
      return this;
    }

    /**
     * Stored as given; zero or a negative value reaches getWaitForBarcodeDetectorInSec unchanged.
     */
    public Builder setWaitForBarcodeDetectorInSec(int waitForBarcodeDetectorInSec) {
      this.waitForBarcodeDetectorInSec = waitForBarcodeDetectorInSec;
      return this;
    }
  }
}
