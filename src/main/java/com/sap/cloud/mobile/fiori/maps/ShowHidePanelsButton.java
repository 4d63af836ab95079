package com.sap.cloud.mobile.fiori.maps;

import android.content.Context;
import android.view.View;

import com.sap.cloud.mobile.fiori.R;

/**
 * The ShowHidePanelsButton is a map toolbar button that when pressed, toggles the display of the panels.
 * A click listener in the button executes the doShowHidePanelsAction method of the toolbar's
 * MapActionProvider object to perform the toggle expand/collapse action.
 *
 */
public class ShowHidePanelsButton extends OverlayToolbarButton {

    public ShowHidePanelsButton(Context context) {
        super(context);

        setContentDescription(context.getString(R.string.map_show_hide_button));
        setImageResource(R.drawable.ic_sap_icon_format_shapes);

        // add a click listener to perform the toggle expand/collapse action
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Throws if the button was not added through addButtons or no MapActionProvider
                // was set.
                MapActionProvider provider = getToolbar().getMapActionProvider();
                provider.doShowHidePanelsAction(getToolbar());
            }
        });
    }
}
