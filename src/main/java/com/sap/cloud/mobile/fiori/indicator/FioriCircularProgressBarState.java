package com.sap.cloud.mobile.fiori.indicator;

import android.content.Context;

import com.sap.cloud.mobile.fiori.R;

//
// compute the content description of this Fiori circular progress bar based on status.
//

public class FioriCircularProgressBarState extends FioriProgressBarState {
    public FioriCircularProgressBarState(Context context) {
        super(context);
    }

    /**
     * Derive content description based on current progress values, progress bar state and message text
     * @param progress Current progress
     * @param max Max progress number
     * @param messageString CharSequence
     * @return content description
     */
    public String getContentDescription(int progress, int max, CharSequence messageString) {
        String description;
        // Indeterminate, success and error states use fixed strings; every other state reports a
        // percentage.
        if (mCurState == STATE.INDETERMINATE) {
            description = mContext.getResources().getString(R.string.progress_bar_indeterminate_duration);
        } else if (mCurState == STATE.SUCCESS) {
            description = mContext.getResources().getString(R.string.progress_bar_success);
        } else if (mCurState == STATE.ERROR) {
            description = mContext.getResources().getString(R.string.progress_bar_error);
        } else {
            // The division is done in double, so a progress of 3 out of 8 gives 37.5 and not 37. A
            // max of 0 gives an infinite or NaN value, not an exception.
            description = String.format(mContext.getResources().getString(R.string.progress_bar_determinate_duration), (double) progress * 100 / max);
        }
        if (messageString != null && messageString.length() > 0) {
            // A non-empty message is merged with the state text through the label format string.
            description = String.format(mContext.getResources().getString(R.string.progress_bar_label), description, messageString);
        }
        return description;
    }
}
