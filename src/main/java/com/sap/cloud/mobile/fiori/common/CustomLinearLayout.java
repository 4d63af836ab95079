/*
 * Adds at most one custom drawable state to a LinearLayout, so that state-list drawables can style
 * error, focus, disabled and non-editable looks. The current state lives in mStateValue. The
 * setters change it and call refreshDrawableState, and onCreateDrawableState appends the matching
 * attribute from the STATE table. The non-editable state blocks the focus and error setters until
 * setNonEditableState or setDisabledState replaces it.
 */
package com.sap.cloud.mobile.fiori.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.sap.cloud.mobile.fiori.R;

/**
 * A {@link LinearLayout} that adds one of a set of custom drawable states (error, focused,
 * disabled, non-editable) through {@link #onCreateDrawableState(int)}.
 */
public class CustomLinearLayout extends LinearLayout {

    /**
     * Each constant's number indexes NEW_CUSTOM_STATE_SET. STATE_INVALID's -1 never reaches
     * getState through onCreateDrawableState, which skips that constant.
     */
    public enum STATE {
        STATE_ERROR_SELECTED(0), STATE_ERROR_UNSELECTED(1), STATE_FOCUSED(2),
        STATE_DISABLED_EDITABLE(3), STATE_NON_EDITABLE(4), STATE_DISABLED_NON_EDITABLE(5),
        STATE_INVALID(-1);

        private int state = -1;
        private static final int[] NEW_CUSTOM_STATE_SET = new int[]{
        		R.attr.state_error_selected, R.attr.state_error_unselected,
        		R.attr.state_edit_focused, R.attr.state_disabled_editable,
        		R.attr.state_non_editable, R.attr.state_disabled_non_editable};

        STATE(){}
        STATE(int p_state){
        	this.state = p_state;
        }
        public int[] getState(){
        	int[] curState = new int[1];
            // Returns a one-element array holding this constant's attribute; for example,
            // STATE_FOCUSED (2) gives R.attr.state_edit_focused.
            curState[0] = NEW_CUSTOM_STATE_SET[state];
            return curState;
        }
        /**
         * Enum constants are single shared instances, so this changes the number seen by every
         * holder of the constant.
         */
        public void setState(int p_state){
        	this.state = p_state;
        }
    }

    /**
     * Starts invalid, so only the default drawable states apply until a setter runs.
     */
    private STATE mStateValue = STATE.STATE_INVALID;

    public CustomLinearLayout(Context context) {
        super(context);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        if (mStateValue == null || mStateValue == STATE.STATE_INVALID) {
            return super.onCreateDrawableState(extraSpace);
        } else {
            // Reserves one extra slot so that mergeDrawableStates can append the custom attribute
            // after the superclass's states.
            extraSpace += 1;
            int[] drawableStates = super.onCreateDrawableState(extraSpace);
            int[] curState = mStateValue.getState();
            mergeDrawableStates(drawableStates, curState);
            return drawableStates;
        }
    }

    /**
     * Returns the current custom state value.
     * @return int
     */
    public int getState() {
    	// Returns -1 for the invalid state and 0 to 5 otherwise.
    	return this.mStateValue.state;
    }

    /**
     * Sets the custom state from its value; unknown values select the invalid state.
     * @param i the state value
     */
    public void setSate(int i) {
    	// Does not call refreshDrawableState, so the new state appears only on the next
    	// drawable-state refresh.
    	switch(i) {
    	case 0:
    		mStateValue = STATE.STATE_ERROR_SELECTED;
    		break;
    	case 1:
    		mStateValue = STATE.STATE_ERROR_UNSELECTED;
    		break;
    	case 2:
    		mStateValue = STATE.STATE_FOCUSED;
    		break;
    	case 3:
    		mStateValue = STATE.STATE_DISABLED_EDITABLE;
    		break;
    	case 4:
    		mStateValue = STATE.STATE_NON_EDITABLE;
    		break;
    	case 5:
    		mStateValue = STATE.STATE_DISABLED_NON_EDITABLE;
    		break;
    	default:
    		mStateValue = STATE.STATE_INVALID;
    		break;
    	}
    }

    public void setEditFocusedState(boolean selected) {
        if (mStateValue == STATE.STATE_NON_EDITABLE) return;
        // Passing false resets to invalid, which clears whatever state was set before, such as an
        // error state.
        mStateValue = selected ? STATE.STATE_FOCUSED : STATE.STATE_INVALID;
        refreshDrawableState();
    }

    public void setSelectedErrorState(boolean selected) {
        if (mStateValue == STATE.STATE_NON_EDITABLE) {
        	return;
        } else {
        	mStateValue = selected ? STATE.STATE_ERROR_SELECTED : STATE.STATE_INVALID;
        	refreshDrawableState();
        }
    }

    public void setUnSelectedErrorState(boolean selected) {
        if (mStateValue == STATE.STATE_NON_EDITABLE) return;
        mStateValue = selected ? STATE.STATE_ERROR_UNSELECTED : STATE.STATE_INVALID;
        refreshDrawableState();
    }

    /**
     * Has no non-editable guard, so it can replace the non-editable state.
     */
    public void setDisabledState(boolean selected, boolean isEditable) {
        if (isEditable) {
            mStateValue = selected ? STATE.STATE_DISABLED_EDITABLE : STATE.STATE_INVALID;
        } else {
            mStateValue = selected ? STATE.STATE_DISABLED_NON_EDITABLE : STATE.STATE_INVALID;
        }
        refreshDrawableState();
    }

    public void setNonEditableState(boolean selected) {
        mStateValue = selected ? STATE.STATE_NON_EDITABLE : STATE.STATE_INVALID;
        refreshDrawableState();
    }

}
