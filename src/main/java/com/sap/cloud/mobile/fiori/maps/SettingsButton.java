package com.sap.cloud.mobile.fiori.maps;

import android.content.Context;

import com.sap.cloud.mobile.fiori.R;

/**
 * The SettingsButton is a map toolbar button for the settings panel view.
 * @hide */
public class SettingsButton extends OverlayToolbarButton {

    public SettingsButton(Context context) {
        super(context);
        // Only the one-argument constructor exists, so this button cannot be inflated from XML.
        setContentDescription(context.getString(R.string.map_settings_button));
        setImageResource(R.drawable.ic_outline_settings_24dp);
    }
}
