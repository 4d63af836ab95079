/*
 * A plain FrameLayout subclass that inflates nothing and does not implement BaseScreen; each
 * constructor just forwards to the matching FrameLayout constructor.
 */
package com.sap.cloud.mobile.fiori.onboarding;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ChangePasscodeScreen extends FrameLayout {

    public ChangePasscodeScreen(Context context) {
        super(context);
    }

    public ChangePasscodeScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChangePasscodeScreen(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ChangePasscodeScreen(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
