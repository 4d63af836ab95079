package com.sap.cloud.mobile.fiori.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sap.cloud.mobile.fiori.R;

/**
 * ActionCell is a clickable view showing an action icon and an action text.
 */
public class ActionCell extends FrameLayout {
    /**
     * Inflated children. They are looked up once in the constructor and exposed by the getters
     * below.
     */
    private ImageView mImageView;
    private TextView mTextView;
    /**
     * Kept so getOnClickListener can return it, because View offers no public getter for its click
     * listener.
     */
    private View.OnClickListener mOnClickListener;

    /**
     * Constructor for creating ActionCell objects.
     *
     * @param context Context for this ActionCell
     */
    public ActionCell(@NonNull Context context) {
        // Every constructor funnels into the four-argument one, so the inflate and lookup steps
        // run exactly once.
        this(context, null);
    }

    /**
     * Constructor for creating ActionCell objects.
     *
     * @param context Context for this ActionCell
     * @param attrs AttributeSet for this ActionCell
     */
    public ActionCell(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor for creating ActionCell objects.
     *
     * @param context Context for this ActionCell
     * @param attrs AttributeSet for this ActionCell
     * @param defStyleAttr Default Style attribute for this ActionCell
     */
    public ActionCell(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Constructor for creating ActionCell objects.
     *
     * @param context Context for this ActionCell
     * @param attrs AttributeSet for this ActionCell
     * @param defStyleAttr Default Style attribute for this ActionCell
     * @param defStyleRes Default Style resource for this ActionCell
     */
    public ActionCell(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
         super(context, attrs, defStyleAttr, defStyleRes);

        // The layout is attached to this view, so the findViewById calls below only resolve after
        // this line.
        inflate(context, R.layout.action_cell, this);
        // Makes the whole cell react to touches even before a listener is set.
        setClickable(true);

        // Locate UI elements
        mImageView = findViewById(R.id.imageView);
        mTextView = findViewById(R.id.textView);
    }

    /**
     * Sets the icon displayed in the ActionCell.
     *
     * @param drawable the resource ID of the drawable to be used as the action icon.
     */
    public void setIcon(int drawable) {
        // The argument must be a valid drawable resource ID; an unknown ID makes
        // Context.getDrawable throw Resources.NotFoundException.
        mImageView.setImageDrawable(getContext().getDrawable(drawable));
    }

    /**
     * Sets the text displayed in the ActionCell.
     *
     * @param text the text for the ActionCell
     */
    public void setText(CharSequence text) {
        mTextView.setText(text);
    }

    /**
     * Retrieves the ImageView displayed by the ActionCell
     *
     * @return the ImageView displayed by the ActionCell
     */
    public ImageView getImageView() {
        return mImageView;
    }

    /**
     * Retrieves the TextView displayed by the ActionCell
     *
     * @return the TextView displayed by the ActionCell
     */
    public TextView getTextView() {
        return mTextView;
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener onClickListener) {
        super.setOnClickListener(onClickListener);
        // Recorded after super so the getter mirrors what the view actually uses, including null
        // to clear it.
        mOnClickListener = onClickListener;
    }

    /**
     * Return the click listener previously set by {@link #setOnClickListener(View.OnClickListener)}
     *
     * @return Click listener previously set by {@link #setOnClickListener(View.OnClickListener)}
     */
    public View.OnClickListener getOnClickListener() {
        return mOnClickListener;
    }
}
