package com.sap.cloud.mobile.fiori.maps;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import com.sap.cloud.mobile.fiori.R;

/**
 * The OverlayToolbarButton is custom button class for buttons in the map toolbar. This is the
 * base class for all buttons in the map toolbar.
 */
public class OverlayToolbarButton extends AppCompatImageButton {

    // reference to map toolbar
    private OverlayToolbar mToolbar;

    public OverlayToolbarButton(Context context) {
        this(context, null);
    }

    public OverlayToolbarButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.mapsToolbarButtonStyle);
    }

    public OverlayToolbarButton(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
    }

    /**
     * Set the reference to the toolbar
     *
     * @param toolbar toolbar associated with the button
     */
    public void setToolbar(OverlayToolbar toolbar) {
        // Set by OverlayToolbar.addButtons; until then getToolbar returns null.
        mToolbar = toolbar;
    }

    /**
     * Get the reference to toolbar associated with this button
     *
     * @return the toolbar associated with the button.
     */
    public OverlayToolbar getToolbar() {
        // Null if the button was never added through OverlayToolbar.addButtons.
        return mToolbar;
    }
}
