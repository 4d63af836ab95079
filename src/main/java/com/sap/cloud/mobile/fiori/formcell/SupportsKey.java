package com.sap.cloud.mobile.fiori.formcell;

import androidx.annotation.StyleRes;

/**
 * Common interface of the form cells that show a key (the label above the value).
 */
public interface SupportsKey {
    /**
     * Returns the key text of the form cell.
     *
     * @return the key
     */
    CharSequence getKey();

    /**
     * Sets the key text of the form cell.
     *
     * @param key the key
     */
    void setKey(CharSequence key);

    /**
     * Sets the text appearance of the key.
     *
     * @param resId style resource of the text appearance
     */
    void setKeyTextAppearance(@StyleRes int resId);
}
