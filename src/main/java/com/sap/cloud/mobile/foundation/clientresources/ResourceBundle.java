package com.sap.cloud.mobile.foundation.clientresources;

/**
 * Defines properties of a bundle object. Bundles are a collection of data resources (such as text configuration files) that are optionally grouped to form versions.
 */
@Deprecated
public class ResourceBundle {

    /**
     * The fields are set once in the constructor and are never changed, since there are no
     * setters.
     */
    private String bundleName;
    private String bundleVersion;
    private String bundleExtention;
    private boolean isDefault;

    /**
     * No argument is checked, so a null name, version or extension is stored as given.
     */
    public ResourceBundle(final String bundleName, final String bundleVersion, final String bundleExtension,
                   final boolean isDefault) {
        this.bundleName = bundleName;
        this.bundleVersion = bundleVersion;
        this.bundleExtention = bundleExtension;
        this.isDefault = isDefault;
    }

    /**
     * Returns the bundle name property of a bundle object.
     *
     * @return A string containing the bundle name.
     */
    public String getBundleName() {
        return this.bundleName;
    }

    /**
     * Returns the bundle version property of a bundle object.
     *
     * @return A string containing the bundle version.
     */
    public String getBundleVersion() {
        return this.bundleVersion;
    }

    /**
     * Returns the bundle extension property of a bundle object.
     *
     * @return A string containing the bundle extension.
     */
    public String getBundleExtension() {
        return this.bundleExtention;
    }

    /**
     * Returns the bundle default property of a bundle object.
     *
     * @return A boolean where {@code true} means the property was set to default value.
     */
    public boolean isDefault() {
        return this.isDefault;
    }
}
