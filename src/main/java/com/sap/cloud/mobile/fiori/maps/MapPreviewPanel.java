/*
 * Builds a marker preview panel from the map_preview_panel layout, with a toolbar, an object
 * header, a vertical action list and a directions button. Actions given to setActionCells are
 * spread across the list rows and the toolbar menu depending on how many there are, and each menu
 * entry forwards its click to the matching cell. DefaultDirectionsAction is a click listener that
 * opens a navigation intent for fixed coordinates through the Activity found behind a given
 * Context.
 */
package com.sap.cloud.mobile.fiori.maps;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.object.ObjectHeader;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Panel displaying a preview of a map marker and associated action list
 */
public class MapPreviewPanel extends ConstraintLayout {

    private Toolbar mToolbar;
    private ObjectHeader mObjectHeader;
    private LinearLayout mActionListLayout;
    /**
     * Mirrors the last setActionCells call; it is cleared and refilled each time.
     */
    private ArrayList<ActionCell> mActionCells = new ArrayList<>();
    private MaterialButton mDirectionButton;

    public MapPreviewPanel(Context context) {
        this(context, null);
    }

    public MapPreviewPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapPreviewPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.map_preview_panel, this);
        mToolbar = findViewById(R.id.panel_toolbar);
        mObjectHeader = findViewById(R.id.objectHeader);
        mObjectHeader.setHeadlineLines(2);
        // Needs mObjectHeader, so it must run after the lookup above.
        disableNestedScrolling();
        mActionListLayout = findViewById(R.id.actionList);
        mDirectionButton = findViewById(R.id.map_directions_button);
    }

    /**
     * Disable nested scrolling in the object header
     *
     */
    void disableNestedScrolling() {
        // Only the pager's direct children are changed; deeper descendants keep their own
        // nested-scrolling setting.
        final ViewGroup pager = mObjectHeader.findViewById(R.id.pager);
        final int numChildren = pager.getChildCount();
        for (int i = 0; i < numChildren; i++) {
            pager.getChildAt(i).setNestedScrollingEnabled(false);
        }
    }

    /**
     * Sets the title of this panel.
     *
     * @param title to set for this panel
     */
    public void setTitle(CharSequence title) {
        mToolbar.setTitle(title);
    }

    /**
     * Returns the ObjectHeader of this panel.
     *
     * @return the ObjectHeader of this panel
     * @see ObjectHeader
     */
    public ObjectHeader getObjectHeader() {
        return mObjectHeader;
    }

    /**
     * Sets the ActionCells of this panel.
     *
     * @param actions to set for this panel
     * @see ActionCell
     */
    public void setActionCells(ActionCell... actions) {
        // Replaces rather than appends; the row views and toolbar menu are cleared too, so a
        // repeat call starts from nothing.
        mActionCells.clear();
        mActionCells.addAll(Arrays.asList(actions));
        mActionListLayout.removeAllViews();
        mToolbar.getMenu().clear();
        // Zero actions leave list and menu empty; a single action goes only into the toolbar menu;
        // two to four all become list rows; beyond four, the first four are rows and the rest menu
        // items. Example: six actions give four rows and two menu entries.
        if (mActionCells.size() == 0) {
            return;
        } else if (mActionCells.size() == 1) {
            addMenuItem(mActionCells.get(0));
        } else {
            for (int i = 0; i < mActionCells.size() && i < 4; i++) {
                ActionCell actionCell = mActionCells.get(i);
                mActionListLayout.addView(actionCell, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
            if (mActionCells.size() > 4) {
                // The menu was cleared above, so repeated calls do not accumulate entries.
                for (int i = 4; i < mActionCells.size(); i++) {
                    addMenuItem(mActionCells.get(i));
                }
            }
        }
        requestLayout();
    }

    public void setNavigationOnClickListener(android.view.View.OnClickListener listener) {
        mToolbar.setNavigationOnClickListener(listener);
    }

    private void addMenuItem(ActionCell actionCell) {
        // The menu item copies the cell's text and icon as they are now; later changes to the cell
        // are not reflected in it.
        MenuItem item = mToolbar.getMenu().add(actionCell.getTextView().getText());
        item.setIcon(actionCell.getImageView().getDrawable());
        item.setOnMenuItemClickListener(menuItem -> {
            // Runs the cell's click listener; callOnClick returns whether one was set, which tells
            // the menu whether the click was handled.
            return actionCell.callOnClick();
        });
    }

    public void setDirectionsOnClickListener(OnClickListener listener) {
        mDirectionButton.setOnClickListener(listener);
    }

    public static class DefaultDirectionsAction implements OnClickListener {

        /**
         * Coordinates fixed at construction, so every click navigates to the same point.
         */
        double lat, lon;
        Activity mLaunchingActivity;

        public DefaultDirectionsAction(double lat, double lon, Context context) {
            this.lat = lat;
            this.lon = lon;
            // Resolved once here; null when no Activity is reachable, in which case onClick does
            // nothing.
            mLaunchingActivity = getActivity(context);
        }

        private Activity getActivity(Context context) {
            // Unwraps base contexts until an Activity is found or a context that is not a wrapper
            // is reached.
            while (context instanceof ContextWrapper) {
                if (context instanceof Activity) {
                    return (Activity) context;
                }
                context = ((ContextWrapper) context).getBaseContext();
            }
            return null;
        }

        @Override
        public void onClick(View view) {
            // Builds a query of the form lat,lon using Java's default double formatting, for
            // example 52.5,13.4.
            Uri gmmIntentUri = Uri.parse("google.navigation:q=" + lat + "," + lon);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            // Restricts the intent to the named maps app package, so no chooser is offered.
            mapIntent.setPackage("com.google.android.apps.maps");
            if (mLaunchingActivity != null) {
                mLaunchingActivity.startActivity(mapIntent);
            }
        }
    }
}
