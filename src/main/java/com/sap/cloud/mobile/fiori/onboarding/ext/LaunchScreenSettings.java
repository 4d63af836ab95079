/*
 * Describes a launch screen's texts, link targets, flip interval, visibility flags and a list of
 * info-view entries, built once through the nested Builder and flattened into an Android Parcel
 * and rebuilt from it. The Builder collects values through chained setters, and build() copies
 * them into a new object that offers only getters. writeToParcel and the Parcel constructor must
 * walk the fields in the same order, and each LaunchScreenInfoViewSettings entry uses the same
 * positional scheme.
 */
package com.sap.cloud.mobile.fiori.onboarding.ext;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LaunchScreenSettings extends ScreenSettings {

  private String headerLineLabel;
  private String primaryButtonText;
  private String demoButtonText;
  private String urlTermsOfService;
  private String urlPrivacy;
  private String urlEula;
  private String urlAgreePrivacy;
  private int flipIntervalInMilliseconds;
  private boolean demoButtonVisible;
  private boolean footerVisible;
  private boolean eulaAgreeVisible;
  private boolean defaultAgreeStatus;
  /**
   * Initialised at declaration so the list already exists when either constructor fills it;
   * readTypedList in the Parcel constructor appends into it.
   */
  private List<LaunchScreenInfoViewSettings> infoViewSettings = new ArrayList<>();

  /**
   * Copies every builder value; info-view entries go into this object's own list, so adding to the
   * builder after build() does not change an object already built, though the entry objects
   * themselves are shared.
   */
  private LaunchScreenSettings(Builder builder) {
    headerLineLabel = builder.headerLineLabel;
    primaryButtonText = builder.primaryButtonText;
    demoButtonText = builder.demoButtonText;
    urlTermsOfService = builder.urlTermsOfService;
    urlPrivacy = builder.urlPrivacy;
    urlEula = builder.urlEula;
    urlAgreePrivacy = builder.urlAgreePrivacy;
    flipIntervalInMilliseconds = builder.flipIntervalInMilliseconds;
    demoButtonVisible = builder.demoButtonVisible;
    footerVisible = builder.footerVisible;
    eulaAgreeVisible = builder.eulaAgreeVisibile;
    defaultAgreeStatus = builder.defaultAgreeStatus;
    infoViewSettings.addAll(builder.infoViewSettings);
  }

  /**
   * Writes seven strings, the flip interval, four booleans as 1 or 0, then the info-view list; the
   * Parcel constructor reads back in exactly this order, so a field added, removed or moved here
   * must change there too.
   */
  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(headerLineLabel);
    out.writeString(primaryButtonText);
    out.writeString(demoButtonText);
    out.writeString(urlTermsOfService);
    out.writeString(urlPrivacy);
    out.writeString(urlEula);
    out.writeString(urlAgreePrivacy);
    out.writeInt(flipIntervalInMilliseconds);
    out.writeInt(demoButtonVisible ? 1 : 0);
    out.writeInt(footerVisible ? 1 : 0);
    out.writeInt(eulaAgreeVisible ? 1 : 0);
    out.writeInt(defaultAgreeStatus ? 1 : 0);
    out.writeTypedList(infoViewSettings);
  }

  /**
   * Reads in writeToParcel's order; a boolean is true only when its int is exactly 1, which relies
   * on the 1/0 encoding used on the write side.
   */
  protected LaunchScreenSettings(Parcel in) {
    headerLineLabel = in.readString();
    primaryButtonText = in.readString();
    demoButtonText = in.readString();
    urlTermsOfService = in.readString();
    urlPrivacy = in.readString();
    urlEula = in.readString();
    urlAgreePrivacy = in.readString();
    flipIntervalInMilliseconds = in.readInt();
    demoButtonVisible = in.readInt() == 1;
    footerVisible = in.readInt() == 1;
    eulaAgreeVisible = in.readInt() == 1;
    defaultAgreeStatus = in.readInt() == 1;
    in.readTypedList(infoViewSettings, LaunchScreenInfoViewSettings.CREATOR);
  }

  /**
   * Lets Android rebuild a LaunchScreenSettings from a Parcel through the Parcel constructor.
   */
  public static final Creator<LaunchScreenSettings> CREATOR = new Creator<LaunchScreenSettings>() {
    @Override
    public LaunchScreenSettings createFromParcel(Parcel in) {
      return new LaunchScreenSettings(in);
    }

    @Override
    public LaunchScreenSettings[] newArray(int size) {
      return new LaunchScreenSettings[size];
    }
  };

  public String getHeaderLineLabel() {
    return headerLineLabel;
  }

  public String getPrimaryButtonText() {
    return primaryButtonText;
  }

  public String getDemoButtonText() {
    return demoButtonText;
  }

  public String getUrlTermsOfService() {
    return urlTermsOfService;
  }

  @Deprecated
  public String getUrlPrivacy() {
    return urlPrivacy;
  }

  public String getUrlEula() {
    return urlEula;
  }

  public String getUrlAgreePrivacy() {
    return urlAgreePrivacy;
  }

  /**
   * Boxes the primitive field, so the result is never null.
   */
  public Boolean getDefaultAgreeStatus() { return defaultAgreeStatus; }

  public int getFlipIntervalInMilliseconds() {
    return flipIntervalInMilliseconds;
  }

  public boolean isDemoButtonVisible() {
    return demoButtonVisible;
  }

  public boolean isFooterVisible() {
    return footerVisible;
  }

  public boolean isEulaAgreeVisible() {
    return eulaAgreeVisible;
  }

  /**
   * Returns a read-only view: callers cannot add or remove entries, but the view is backed by this
   * object's list.
   */
  public List<LaunchScreenInfoViewSettings> getInfoViewSettings() {
    return Collections.unmodifiableList(infoViewSettings);
  }

  /**
   * Strings start as null, the four flags as false and the flip interval as -1, and each reaches
   * the built object unchanged unless its setter is called.
   */
  public static class Builder {

    private String headerLineLabel;
    private String primaryButtonText;
    private String demoButtonText;
    private String urlTermsOfService;
    private String urlPrivacy;
    private String urlEula;
    private String urlAgreePrivacy;
    private boolean demoButtonVisible = false;
    private int flipIntervalInMilliseconds = -1;
    private boolean footerVisible = false;
    private boolean eulaAgreeVisibile = false;
    private boolean defaultAgreeStatus = false;
    private List<LaunchScreenInfoViewSettings> infoViewSettings = new ArrayList<>();

    public Builder setHeaderLineLabel(String headerLineLabel) {
      this.headerLineLabel = headerLineLabel;
      return this;
    }

    public Builder setPrimaryButtonText(String primaryButtonText) {
      this.primaryButtonText = primaryButtonText;
      return this;
    }

    public Builder setDemoButtonText(String demoButtonText) {
      this.demoButtonText = demoButtonText;
      return this;
    }

    public Builder setUrlTermsOfService(String urlTermsOfService) {
      this.urlTermsOfService = urlTermsOfService;
      return this;
    }

    @Deprecated
    public Builder setUrlPrivacy(String urlPrivacy) {
      this.urlPrivacy = urlPrivacy;
      return this;
    }

    public Builder setUrlEula(String urlEula) {
      this.urlEula = urlEula;
      return this;
    }

    public Builder setUrlAgreePrivacy(String urlAgreePrivacy) {
      this.urlAgreePrivacy = urlAgreePrivacy;
      return this;
    }

    public Builder setFlipIntervalInMilliseconds(int flipIntervalInMilliseconds) {
      this.flipIntervalInMilliseconds = flipIntervalInMilliseconds;
      return this;
    }

    public Builder setDemoButtonVisible(boolean demoButtonVisible) {
      this.demoButtonVisible = demoButtonVisible;
      return this;
    }

    public Builder setFooterVisible(boolean footerVisible) {
      this.footerVisible = footerVisible;
      return this;
    }

    public Builder setEulaAgreeVisibile(boolean eulaAgreeVisibile) {
      this.eulaAgreeVisibile = eulaAgreeVisibile;
      return this;
    }

    public Builder setDefaultAgreeStatus(boolean defaultAgreeStatus) {
      this.defaultAgreeStatus = defaultAgreeStatus;
      return this;
    }

    /**
     * Accepts an entry only when its title or description is non-null and appends it, so entries
     * keep call order; an entry with both null throws IllegalStateException and leaves the list
     * unchanged, and a null argument throws NullPointerException at the field access.
     */
    public Builder addInfoViewSettings(LaunchScreenInfoViewSettings settings) {
      if(settings.title != null || settings.description != null) {
        infoViewSettings.add(settings);
        return this;
      } else {
        throw new IllegalStateException("Either title or description is expected.");
      }
    }

    /**
     * Each call creates a new object from the builder's current values, so one builder can produce
     * several.
     */
    public LaunchScreenSettings build() {
      return new LaunchScreenSettings(this);
    }
  }

  /**
   * One info-view entry, an image resource id with an optional title and description; it has no
   * setters, so its values are fixed at construction or parcel read.
   */
  public static class LaunchScreenInfoViewSettings implements Parcelable {

    private int imageResId;
    private String title;
    private String description;

    public LaunchScreenInfoViewSettings(int imageResId, String title, String description) {
      this.imageResId = imageResId;
      this.title = title;
      this.description = description;
    }

    /**
     * Reads the int, then the two strings, mirroring writeToParcel; LaunchScreenSettings reads a
     * whole list of these through CREATOR.
     */
    protected LaunchScreenInfoViewSettings(Parcel in) {
      imageResId = in.readInt();
      title = in.readString();
      description = in.readString();
    }

    public static final Creator<LaunchScreenInfoViewSettings> CREATOR = new Creator<LaunchScreenInfoViewSettings>() {
      @Override
      public LaunchScreenInfoViewSettings createFromParcel(Parcel in) {
        return new LaunchScreenInfoViewSettings(in);
      }

      @Override
      public LaunchScreenInfoViewSettings[] newArray(int size) {
        return new LaunchScreenInfoViewSettings[size];
      }
    };

    public int getImageResId() {
      return imageResId;
    }

    public String getTitle() {
      return title;
    }

    public String getDescription() {
      return description;
    }

    /**
     * Returns 0 because the entry holds no file descriptors or other special objects.
     */
    @Override
    public int describeContents() {
      return 0;
    }

    /**
     * Writes imageResId, then title, then description; the order must match the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeInt(imageResId);
      dest.writeString(title);
      dest.writeString(description);
    }
  }

}
