package com.sap.cloud.mobile.fiori.formcell;

import androidx.annotation.StyleRes;

/**
 * Common interface of the form cells that show a helper text below the value.
 */
public interface SupportsHelperText {
    /**
     * Returns the helper text.
     *
     * @return the helper text
     */
    CharSequence getHelperText();

    /**
     * Sets the helper text. It is shown while the helper is enabled and no error is shown.
     *
     * @param helperText the helper text
     */
    void setHelperText(CharSequence helperText);

    /**
     * Sets the text appearance of the helper text.
     *
     * @param resId style resource of the text appearance
     */
    void setHelperTextAppearance(@StyleRes int resId);

    /**
     * Return whether the helper text display is enabled.
     *
     * @return true when the helper text is displayed
     */
    boolean isHelperEnabled();

    /**
     * Set whether to display the helper text.
     *
     * @param enabled true to display the helper text
     */
    void setHelperEnabled(boolean enabled);
}
