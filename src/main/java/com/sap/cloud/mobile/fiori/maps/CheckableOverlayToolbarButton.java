/*
 * Keeps the checked flag in a field and feeds it into the drawable state. Every real change calls
 * refreshDrawableState, which rebuilds the state through onCreateDrawableState and adds
 * state_checked while the button is checked.
 */
package com.sap.cloud.mobile.fiori.maps;

import android.content.Context;
import android.widget.Checkable;

/**
 * An {@link OverlayToolbarButton} that can be checked, such as the legend button or the edit mode
 * buttons of the map editor. The checked state is part of the drawable state, so a background or
 * icon with a {@code state_checked} item shows it.
 */
public class CheckableOverlayToolbarButton extends OverlayToolbarButton implements Checkable {

    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private boolean mChecked;

    public CheckableOverlayToolbarButton(Context context) {
        super(context);
    }

    @Override
    public void setChecked(boolean checked) {
        // An unchanged value returns early, so no drawable refresh happens.
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is asked for so that mergeDrawableStates has room to write state_checked
        // into the array; without it the merge would have no free slot to fill.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (mChecked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
}
