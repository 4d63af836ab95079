/*
 * Shows a multi-line, top-aligned text cell built on SimplePropertyFormCell. The constructor
 * forces multi-line mode, reads line limits and optional scroll styling from XML attributes, then
 * pins the text and error icon to the top. Its touch listener stops an enclosing scrolling
 * container from taking gestures so the note text can scroll, and setSingleLine is disabled so
 * multi-line mode stays on.
 */
package com.sap.cloud.mobile.fiori.formcell;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.internal.CheckableImageButton;
import com.sap.cloud.mobile.fiori.R;

/**
 * The specialised class for Note Form Cell
 *
 */

public class NoteFormCell extends SimplePropertyFormCell {

    @SuppressLint("ClickableViewAccessibility")
    public NoteFormCell (Context context) {
        this(context, null);
    }

    /**
     * Instantiate a new NoteFormCell
     * @param context
     * @param attrs
     */
    @SuppressLint("ClickableViewAccessibility")
    public NoteFormCell(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Goes through super because this class overrides setSingleLine as a no-op; calling the
        // override here would change nothing.
        super.setSingleLine(false);

        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.NoteFormCell, 0, 0);

        // The maxLines cap (default 6) is applied only if the cell is editable at construction
        // time, while minLines (default 3) is applied either way.
        if (isEditable()) {
            setMaxLines(a.getInt(R.styleable.NoteFormCell_android_maxLines, 6));
        }
        setMinLines(a.getInt(R.styleable.NoteFormCell_android_minLines, 3));

        // Scroll styling is changed only when the attribute is present; otherwise the text field
        // keeps its own defaults.
        if (a.hasValue(R.styleable.NoteFormCell_android_overScrollMode)) {
            setValueOverScrollMode(a.getInteger(R.styleable.NoteFormCell_android_overScrollMode, View.OVER_SCROLL_ALWAYS));
        }
        if (a.hasValue(R.styleable.NoteFormCell_android_scrollbarStyle)) {
            setValueScrollbarStyle(a.getInteger(R.styleable.NoteFormCell_android_scrollbarStyle, View.SCROLLBARS_INSIDE_INSET));

        }
        a.recycle();

        mSimplePropertyTextInputEditText.setGravity(Gravity.TOP);
        // With horizontal scrolling off, long lines wrap inside the cell instead of extending
        // sideways.
        mSimplePropertyTextInputEditText.setHorizontallyScrolling(false);

        CheckableImageButton errorIcon = mSimplePropertyCellTextInputLayout.findViewById(R.id.text_input_error_icon);
        if (errorIcon != null) {
            ((LinearLayout.LayoutParams) errorIcon.getLayoutParams()).gravity = Gravity.END | Gravity.TOP;
        }

        // Returning false lets the text field still handle the event itself;
        // requestDisallowInterceptTouchEvent(true) keeps a scrolling parent from claiming the
        // gesture.
        setValueOnTouchListener((v, event) -> {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_SCROLL) {
                v.getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            }
            return false;
        });
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        // Intentionally a no-op: single line mode is not supported by this cell.
    }

    public void setValueOverScrollMode(int mode) {
        mSimplePropertyTextInputEditText.setOverScrollMode(mode);
    }

    protected void setValueScrollbarStyle(int scrollbarStyle) {
        mSimplePropertyTextInputEditText.setScrollBarStyle(scrollbarStyle);
    }

}
