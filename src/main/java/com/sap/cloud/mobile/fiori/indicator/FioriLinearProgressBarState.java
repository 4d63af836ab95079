/*
 * Adds no state or behaviour to FioriProgressBarState; it only passes the context to the base
 * constructor.
 */
package com.sap.cloud.mobile.fiori.indicator;

import android.content.Context;

//
// state of a Fiori linear progress bar; the linear bar computes its content description itself.
//

public class FioriLinearProgressBarState extends FioriProgressBarState {
    public FioriLinearProgressBarState(Context context) {
        super(context);
    }
}
