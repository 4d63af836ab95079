/*
 * A Material button that acts as a form cell with no value. Each click goes to the registered cell
 * value change listener with a null argument, and the button's enabled state stands in for
 * editability. On non-tablet devices an optional orientation listener can be turned on, either
 * from a styled attribute or through setShouldAttachOrientationListener. It resets the start
 * margin from the portrait or landscape dimension resource whenever the orientation changes. The
 * listener is created lazily and enabled only if it can detect orientation. It is disabled when
 * the view leaves the window and enabled again when the view is reattached.
 */
package com.sap.cloud.mobile.fiori.formcell;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.button.MaterialButton;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.FioriOrientationListener;
import com.sap.cloud.mobile.fiori.common.Utility;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ButtonFormCell extends MaterialButton implements FormCell<Void> {

    /**
     * Holds the class logger; nothing shown in this class writes to it.
     */
    private static Logger sLogger = LoggerFactory.getLogger(ButtonFormCell.class);
    private FormCell.CellValueChangeListener<Void> mCellValueChangeListener;
    protected boolean mIsTablet;
    protected int mHorizontalMargin;
    protected boolean mShouldAttachOrientationListener;
    private FioriOrientationListener mOrientationListener;

    public ButtonFormCell(Context context) {
        this(context, null);
    }

    public ButtonFormCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener registered the click is dropped. The argument is null because
                // the cell's value type is Void.
                if (mCellValueChangeListener != null) {
                    mCellValueChangeListener.cellChanged(null);
                }
            }
        });
        // This must be computed before setShouldAttachOrientationListener runs below, so the
        // tablet check also covers the XML attribute.
        mIsTablet = Utility.isTablet(getContext());
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ButtonFormCell, 0, 0);
        boolean shouldAttachOrientationListener = a.getBoolean(R.styleable.ButtonFormCell_buttonCellShouldAttachOrientationListener, false);
        // This can create and enable the orientation listener during construction, before the view
        // is attached.
        setShouldAttachOrientationListener(shouldAttachOrientationListener);
        a.recycle();
    }

    public CellValueChangeListener<Void> getCellValueChangeListener() {
        return mCellValueChangeListener;
    }

    public void setCellValueChangeListener(FormCell.CellValueChangeListener<Void> cellValueChangeListener) {
        this.mCellValueChangeListener = cellValueChangeListener;
    }

    @Override
    public int getCellType() {
        // The cell type is the enum ordinal, so reordering WidgetType changes the value reported
        // here.
        return FormCell.WidgetType.BUTTON.ordinal();
    }
    
    public boolean isEditable() {
        return isEnabled();
    }

    public void setEditable(boolean editable) {
        setEnabled(editable);
    }
    
    /**
     * There is no value to report, so this returns null whatever has happened.
     */
    public Void getValue() {
        return null;
    }
    
    /**
     * Values are ignored because a button holds no state.
     */
    public void setValue(Void newVal) {
    }

    public void setShouldAttachOrientationListener(boolean enabled) {

        // On a tablet the flag ends up false whatever is passed, so any existing listener is
        // disabled and dropped below.
        mShouldAttachOrientationListener = !mIsTablet && enabled; // ignore for tablets
        setOrientationListener();
    }

    private void setOrientationListener() {

        if (mShouldAttachOrientationListener) {
            // An existing listener is reused, so repeated calls do not stack several listeners.
            if (mOrientationListener == null) {
                mOrientationListener = new FioriOrientationListener(getContext()) {
                    @Override
                    public void changeOrientation(int orientation) {
                        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            mHorizontalMargin = (int) getResources().getDimension(R.dimen.formcell_margin_std_portrait);
                            // The current params are turned into LinearLayout params and only the
                            // start margin is set. Orientations other than portrait or landscape
                            // leave the margin untouched.
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getLayoutParams());
                            lp.setMarginStart(mHorizontalMargin);
                            setLayoutParams(lp);
                        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            mHorizontalMargin = (int) getResources().getDimension(R.dimen.formcell_margin_std_landscape);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getLayoutParams());
                            lp.setMarginStart(mHorizontalMargin);
                            setLayoutParams(lp);
                        }
                    }
                };
            }

            // If orientation cannot be detected, the listener stays off and the margin is never
            // adjusted.
            if (mOrientationListener.canDetectOrientation()) {
                mOrientationListener.enable();
            }
        } else {
            if (mOrientationListener != null) {
                mOrientationListener.disable();
            }
            // Dropping the reference means a later enable builds a fresh listener.
            mOrientationListener = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Enables again a listener that was disabled on detach, or creates one if it was never
        // built.
        if (mShouldAttachOrientationListener) {
            setOrientationListener();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mOrientationListener != null) {
            // The listener is disabled but kept, so onAttachedToWindow can enable the same
            // instance again.
            mOrientationListener.disable();
        }
        super.onDetachedFromWindow();
    }
}
