package com.sap.cloud.mobile.fiori.moments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.sap.cloud.mobile.fiori.R;

/**
 * A no-data moment is a simple and generic screen for communicating to the user that an error occurred.
 * <p>
 * {@link #NoDataMoment(Context)} constructor uses the default headline and sub headline.
 * <p>
 * Attributes:
 * <ul>
 *      <li><code>headline_text</code>:         Used for setting headline text</li>
 *      <li><code>sub_headline_text</code>:     Used for setting Sub headline text</li>
 *      <li><code>headlineTextAppearance</code> Used for setting headline text style</li>
 *      <li><code>subheadlineTextAppearance</code>: Used for setting sub headline text style</li>
 *      <li><code>momentImage</code>:           Used for setting image representing the moment</li>
 * </ul>
 * Example 1:
 * <pre class="prettyprint">
 *    sap:headline_text="Server is unavailable" ...
 * </pre>
 * <p>
 * Example 2:
 * <pre class="prettyprint">
 *    sap:headline_text="Server is unavailable" sap:sub_headline_text="Please try again later" ...
 * </pre>
 * <p>
 * Example 3:
 * <pre class="prettyprint">
 *    sap:momentImage="@drawable/scene_unableToLoad" ...
 * </pre>
 * <p>
 * tags:moments
 */
public class NoDataMoment extends View {

    /**
     * Holds all drawing state; this view only forwards its size and canvas to it.
     */
    private MomentsLayout momentsLayout;

    public NoDataMoment(Context context) {
        super(context);
        setMomentsLayout(context);
    }

    /**
     * Defaults are set first so that XML attributes only override what they specify.
     */
    public NoDataMoment(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMomentsLayout(context);
        extractCustomAttributes(context, attrs, 0);
    }

    public NoDataMoment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMomentsLayout(context);
        extractCustomAttributes(context, attrs, defStyleAttr);
    }

    public NoDataMoment(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setMomentsLayout(context);
        extractCustomAttributes(context, attrs, defStyleAttr);
    }

    /**
     * Only defStyleAttr is used for attribute lookup; the constructor's defStyleRes goes to View
     * alone.
     */
    @SuppressLint({"Recycle", "UseCompatLoadingForColorStateLists"})
    private final void extractCustomAttributes(
            Context context, AttributeSet attrs, int defStyleAttr) {
        Resources.Theme theme = context.getTheme();

        TypedArray typedArray =
                theme.obtainStyledAttributes(attrs, R.styleable.Moment, defStyleAttr, 0);

        // A missing attribute yields null, which the setters ignore, so the default texts remain.
        this.momentsLayout.setHeadline(typedArray.getString(R.styleable.Moment_headline_text));
        this.momentsLayout.setSubheadline(typedArray.getString(R.styleable.Moment_sub_headline_text));

        int textAppearance;
        if (typedArray.hasValue(R.styleable.Moment_headlineTextAppearance)) {
            textAppearance = typedArray.getResourceId(R.styleable.Moment_headlineTextAppearance, 0);
            momentsLayout.setHeadlineTextAppearance(textAppearance);
        }
        if (typedArray.hasValue(R.styleable.Moment_subheadlineTextAppearance)) {
            textAppearance = typedArray.getResourceId(R.styleable.Moment_subheadlineTextAppearance, 0);
            momentsLayout.setSubheadlineTextAppearance(textAppearance);
        }
        if (typedArray.hasValue(R.styleable.Moment_momentImage)) {
            // The same variable is reused here to hold a drawable resource id.
            textAppearance = typedArray.getResourceId(R.styleable.Moment_momentImage, 0);
            this.momentsLayout.setImage(textAppearance);
        }
        // Applied after the text appearances, so this font replaces any font family they set.
        Typeface typeface = ResourcesCompat.getFont(context, R.font.f72_regular);
        momentsLayout.setTypeFace(typeface);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // Recomputes image scaling for the new size. This reloads the default image via
        // setDimensions.
        momentsLayout.setDimensions(w, h);
    }

    /*
    Creates the moments layout with the default image
     */
    private void setMomentsLayout(Context context) {
        // The image is set before any size is known, when the width is 0, so the maximum-size caps
        // are skipped at this point.
        momentsLayout = new MomentsLayout(context, new Paint());
        momentsLayout.setImage(R.drawable.img_moments_scene_unabletoload);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The moment is drawn before super.onDraw.
        momentsLayout.drawData(canvas);
        super.onDraw(canvas);
    }

}
