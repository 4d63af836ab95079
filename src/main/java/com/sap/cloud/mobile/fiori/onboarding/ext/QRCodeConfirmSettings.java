/*
 * Holds an illustration resource id and text values for a QR-code confirmation screen, filled
 * either by the nested Builder or by reading an Android Parcel. The Builder's setters only store
 * values, and build() hands the builder to a constructor that copies them. The Parcel constructor
 * and writeToParcel instead move an int followed by five strings, in one fixed order.
 */
package com.sap.cloud.mobile.fiori.onboarding.ext;

import android.os.Parcel;

public class QRCodeConfirmSettings extends ScreenSettings {

  private int imageResId;
  private String qrCodeConfirmHeadline;
  private String qrCodeConfirmDetail;
  private String qrCodeConfirmContinueTitle;
  private String qrCodeConfirmDestinationPath;
  private String qrCodeConfirmActionHandler;

  /**
   * Leaves imageResId at 0 and every string field null.
   */
  protected QRCodeConfirmSettings() {}

  /**
   * Copies the five builder values; changes made to the builder after this call do not reach the
   * built object.
   */
  protected QRCodeConfirmSettings(Builder builder) {
    this.imageResId = builder.imageResId;
    this.qrCodeConfirmHeadline = builder.qrCodeConfirmHeadline;
    this.qrCodeConfirmDetail = builder.qrCodeConfirmDetail;
    this.qrCodeConfirmContinueTitle = builder.qrCodeConfirmContinueTitle;
    this.qrCodeConfirmDestinationPath = builder.qrCodeConfirmDestinationPath;
  }

  /**
   * Reads one int and then strings in writeToParcel's order; a mismatch would shift each later
   * string into the wrong field.
   */
  protected QRCodeConfirmSettings(Parcel in) {
    imageResId = in.readInt();
    qrCodeConfirmHeadline = in.readString();
    qrCodeConfirmDetail = in.readString();
    qrCodeConfirmContinueTitle = in.readString();
    qrCodeConfirmDestinationPath = in.readString();
    // This sixth read matches the sixth write in writeToParcel.
    qrCodeConfirmActionHandler = in.readString();
  }

  /**
   * Rebuilds an instance through the Parcel constructor, so that constructor's read order decides
   * what each field receives.
   */
  public static final Creator<QRCodeConfirmSettings> CREATOR = new Creator<QRCodeConfirmSettings>() {
    @Override
    public QRCodeConfirmSettings createFromParcel(Parcel in) {
      return new QRCodeConfirmSettings(in);
    }

    @Override
    public QRCodeConfirmSettings[] newArray(int size) {
      return new QRCodeConfirmSettings[size];
    }
  };

  public int getImageResId() {
    return imageResId;
  }

  public String getQrCodeConfirmHeadline() {
    return qrCodeConfirmHeadline;
  }

  public String getQrCodeConfirmDetail() {
    return qrCodeConfirmDetail;
  }

  public String getQrCodeConfirmContinueTitle() {
    return qrCodeConfirmContinueTitle;
  }

  public String getQrCodeConfirmDestinationPath() {
    return qrCodeConfirmDestinationPath;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Values are written positionally, so the order must match the Parcel constructor: imageResId
    // first, then the five strings.
    dest.writeInt(imageResId);
    dest.writeString(qrCodeConfirmHeadline);
    dest.writeString(qrCodeConfirmDetail);
    dest.writeString(qrCodeConfirmContinueTitle);
    dest.writeString(qrCodeConfirmDestinationPath);
    dest.writeString(qrCodeConfirmActionHandler);
  }

  public static final String QRCODECONFIRMSETTING = "qrcodeconfirmsetting";

  /**
   * Collects values through chained setters; anything not set stays 0 or null in the built object.
   */
  public static class Builder {

    private int imageResId;
    private String qrCodeConfirmHeadline;
    private String qrCodeConfirmDetail;
    private String qrCodeConfirmContinueTitle;
    private String qrCodeConfirmDestinationPath;

    /**
     * Stores the illustration as imageResId, which getImageResId returns.
     */
    public QRCodeConfirmSettings.Builder setIllustration(int imageResId) {
      this.imageResId = imageResId;
      return this;
    }

    public QRCodeConfirmSettings.Builder setQrCodeConfirmHeadline(String qrCodeConfirmHeadline) {
      this.qrCodeConfirmHeadline = qrCodeConfirmHeadline;
      return this;
    }

    public QRCodeConfirmSettings.Builder setQrCodeConfirmDetail(String qrCodeConfirmDetail) {
      this.qrCodeConfirmDetail = qrCodeConfirmDetail;
      return this;
    }

    public QRCodeConfirmSettings.Builder setQrCodeConfirmContinueTitle(String qrCodeConfirmContinueTitle) {
      this.qrCodeConfirmContinueTitle = qrCodeConfirmContinueTitle;
      return this;
    }

    public QRCodeConfirmSettings.Builder setQrCodeConfirmDestinationPath(String qrCodeConfirmDestinationPath) {
      this.qrCodeConfirmDestinationPath = qrCodeConfirmDestinationPath;
      return this;
    }

    /**
     * Creates a new settings object on every call from the current values, so one builder can be
     * reused.
     */
    public QRCodeConfirmSettings build() {
      return new QRCodeConfirmSettings(this);
    }
  }
}
