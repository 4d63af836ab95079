package com.sap.cloud.mobile.fiori.formcell;

import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

/**
 * Common interface for getting and setting inline validation.
 */
public interface InlineValidation {
    /**
     * set inline validation error
     *
     * @param error error message
     */
    void setError(@Nullable CharSequence error);

    /**
     * Set whether to display the error text.
     *
     * @param enabled true to display the error text, false to let it be hidden
     * @see #setError(CharSequence)
     */
    void setErrorEnabled(boolean enabled);

    /**
     * Return whether the error display is enabled or not.
     *
     * @see #setErrorEnabled(boolean)
     * @see #setError(CharSequence)
     * @return boolean true when the error is displayed
     */
    boolean isErrorEnabled();

    /**
     * Return the text displayed when the inline validation is failed.
     *
     * @see #setError(CharSequence)
     * @see #setErrorEnabled(boolean)
     * @return CharSequence representing the error
     */
    @Nullable
    CharSequence getError();

    /**
     * Set text appearance for validation error message
     *
     * @param resId ID of the text appearance - can be R.style types.
     */
    void setErrorTextAppearance(@StyleRes int resId);

    /**
     *
     * Return the TextView containing the inline error message, if available.
     *
     * @return the error message or null if it's not there.
     */
    @Nullable
    TextView getErrorView();
}
