package com.sap.cloud.mobile.fiori.common;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.R;

/**
 * Extends {@link RecyclerView}, allows to configure the color for the fading edges.
 */
public class CustomFadingEdgeRecyclerView extends RecyclerView {

    /**
     * Starts as the theme background color so the faded edges blend with the default background.
     */
    private int mFadingEdgeColor;

    /**
     * Simple constructor to use when creating a view from code.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public CustomFadingEdgeRecyclerView(Context context) {
        this(context, null);
    }

    /**
     * Constructor that is called when inflating a view from XML. This is called
     * when a view is being constructed from an XML file, supplying attributes
     * that were specified in the XML file.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public CustomFadingEdgeRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Perform inflation from XML and apply a class-specific base style from a
     * theme attribute.
     *
     * @param context      The Context the view is running in, through which it can
     *                     access the current theme, resources, etc.
     * @param attrs        The attributes of the XML tag that is inflating the view.
     * @param defStyleAttr An attribute in the current theme that contains a
     *                     reference to a style resource that supplies default values for
     *                     the view. Can be 0 to not look for defaults.
     */
    public CustomFadingEdgeRecyclerView(Context context, AttributeSet attrs,
                                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Reads the color through the theme passed in, so a themed color resource resolves for
        // that theme.
        mFadingEdgeColor = getResources().getColor(R.color.sap_ui_background_color, context.getTheme());
    }

    @Override
    public int getSolidColor() {
        return mFadingEdgeColor;
    }

    /**
     * Apply the color for the fading edges. Call this after a new theme is applied on the parent
     * view, such as Activity or Fragment.
     *
     * @param newColor the color used for the fading edges
     */
    public void setFadingEdgeColor(int newColor) {
        // The new color is only picked up on the next draw; this does not force a redraw.
        mFadingEdgeColor = newColor;
    }
}
