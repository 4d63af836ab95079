/*
 * Renders the map legend as a rounded, elevated scroll container holding one vertical
 * LinearLayout. In that layout an optional title row sits at index 0 and one icon-plus-label row
 * per visible LegendItem follows. setTitle lazily creates the title row and inserts or removes it.
 * addItems clears every row after the title, sorts a copy of the items and adds a row for each
 * visible one, while updateItems only recounts visible items without touching the views.
 * getLegendCount returns the count last computed by addItems or updateItems.
 */
package com.sap.cloud.mobile.fiori.maps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

/**
 * Embedded legend. This class displays data from the map object.
 */
class Legend extends ScrollView
{
    OverlayToolbar mToolbar;
    /**
     * The ScrollView's only direct child; title and item rows are all added here rather than to
     * the ScrollView.
     */
    private LinearLayout mLinearLayout;
    private TextView mTitleTextView;
    private RelativeLayout mTitleRow;
    /**
     * Caps the widths of the title and labels; the legend container itself wraps its content.
     */
    private int mMaxWidth;

    /**
     * Fixed height given to the title row and to every item row.
     */
    private int mRowHeight;
    /**
     * Number of visible items as counted by the last updateItems call or non-null addItems call.
     */
    private int mLegendCount = 0;
    Legend(Context context) {
        super(context);

        //Wrap the LinearLayout inside the ScrollView
        mLinearLayout = new LinearLayout(context);
        addView(mLinearLayout);

        Resources res = context.getResources();
        int defaultColor = res.getColor(R.color.maps_legend_background_color, null);
        // A theme attribute overrides the resource color when the theme defines it; in night mode
        // both give way to a surface color derived from the elevation.
        int backgroundColor = MaterialColors.getColor(context, R.attr.sap_fiori_color_s1, defaultColor);
        float elevation = getResources().getDimension(R.dimen.map_legend_elevation);
        if(Utility.isNightMode(context))
            backgroundColor = Utility.getTrueSurfaceColor(context, elevation);
        GradientDrawable drawable = new GradientDrawable();
        // The corner radius is resolved from a theme attribute, falling back to the toolbar radius
        // dimension.
        drawable.setCornerRadius(MaterialAttributes.resolveDimension(context,
                R.attr.sap_fiori_map_toolbar_radius, R.dimen.fiori_map_toolbar_radius));
        drawable.setColor(backgroundColor);

        //Style current object as the legend
        setBackground(drawable);
        setElevation(elevation);
        mLinearLayout.setOrientation(LinearLayout.VERTICAL);

        // The legend initially wraps its content in both directions
        LinearLayout.LayoutParams linearLayoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        setLayoutParams(linearLayoutParams);

        //Add Padding
        mLinearLayout.setMinimumWidth((int)context.getResources().getDimension(R.dimen.map_legend_min_width));
        // Padding is applied to the inner layout, so rows are inset from the rounded background.
        mLinearLayout.setPadding((int)context.getResources().getDimension(R.dimen.map_legend_padding_left),
                (int)context.getResources().getDimension(R.dimen.map_legend_padding_top),
                (int)context.getResources().getDimension(R.dimen.map_legend_padding_right),
                (int)context.getResources().getDimension(R.dimen.map_legend_padding_bottom));
        setContentDescription(getContext().getString(R.string.map_legend));

        // Set the row height
        mRowHeight = (int)context.getResources().getDimension(R.dimen.map_legend_row_height);
        mMaxWidth = (int)getContext().getResources().getDimension(R.dimen.map_legend_max_width);

    }

    /**
     * Checks if a View is a child of the mLinearLayout
     */
    protected boolean isChild(View v) {
        // Returns false when v is null, which covers a title row that was never created.
        return (v != null && v.getParent() == mLinearLayout);
    }

    /**
     * sets the title of the legend.
     * @param title the title of the legend
     */
    protected void setTitle(CharSequence title) {
        if (!TextUtils.isEmpty(title)) {
            // The title row is built once and reused; later calls only re-insert it or change its
            // text.
            if (mTitleTextView == null) {
                Context context = getContext();
                mTitleTextView = new TextView(context);
                mTitleTextView.setSingleLine();
                mTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
                mTitleRow = new RelativeLayout(getContext());
                RelativeLayout.LayoutParams titleTextLP =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, mRowHeight);
                mTitleTextView.setTextAppearance(R.style.TextAppearance_Fiori_OVERLINE);
                mTitleTextView.setLetterSpacing(Utility.getFloat(getResources(), R.string.overline_letter_spacing));
                mTitleTextView.setLayoutParams(titleTextLP);
                mTitleTextView.setGravity(Gravity.CENTER_VERTICAL);
                mTitleTextView.setAllCaps(true);
                // Limits the title to the maximum legend width less horizontal padding; longer
                // text stays on one line ending in an ellipsis.
                mTitleTextView.setMaxWidth(mMaxWidth - getPaddingLeft() - getPaddingRight());
                mTitleRow.addView(mTitleTextView);
            }
            if(!isChild(mTitleRow)){
                // Index 0 keeps the title above the item rows, which addItems relies on when it
                // removes only the views after the first.
                mLinearLayout.addView(mTitleRow, 0);
            }
        } else if (isChild(mTitleRow)) {
            // A null or empty title detaches the row but keeps its views, so a later non-empty
            // title re-inserts the same row.
            mLinearLayout.removeView(mTitleRow);
        }
        // This also runs for empty titles, so a detached title view ends up holding the empty
        // text.
        if (mTitleTextView != null) {
            mTitleTextView.setText(title);
        }
    }

    /**
     * Recounts visible items without rebuilding rows, so the count can change while the displayed
     * rows stay as they were. A null collection gives a count of 0.
     */
    protected void updateItems (Collection<LegendItem> items) {
        mLegendCount = 0;
        if (items != null) {
            ArrayList<LegendItem> list = new ArrayList<>(items);
            for (LegendItem i: list) {
                if (i.isVisible) mLegendCount++;
            }
        }
    }

    /**
     * Adds LegendItems to legend. This method also sorts the legend items in alphabetical order of their titles.
     * @param items the list of legend items
     */
    protected void addItems(Collection<LegendItem> items) {

        // When the title row is attached it is child 0, so only the item rows after it are
        // removed; otherwise every child goes.
        if (isChild(mTitleRow)) {
            mLinearLayout.removeViews(1, mLinearLayout.getChildCount() - 1);
        } else {
            mLinearLayout.removeAllViews();
        }

        if (items != null) {
            // sort the legend items in alphabetical order before inserting
            ArrayList<LegendItem> list = new ArrayList<>(items);
            // Sorting a copy leaves the caller's collection in its original order.
            Collections.sort(list, new Comparator<LegendItem>() {
                @Override
                public int compare(LegendItem i1, LegendItem i2) {
                    // The sort is case-sensitive, so uppercase titles come before lowercase ones.
                    // Items without a title are placed first.
                    if (i1.getTitle() == null) return i2.getTitle() == null ? 0 : -1;
                    if (i2.getTitle() == null) return 1;
                    return i1.getTitle().compareTo(i2.getTitle());
                }
            });

            int iconWidth = (int)getContext().getResources().getDimension(R.dimen.map_legend_icon_size);
            // Merged point-and-line icons get a separate height, so the point stacked above the
            // bar fits in one row.
            int pointLineIconHeight = (int) getContext().getResources().getDimension(R.dimen.map_legend_merged_icon_size);
            // These LayoutParams objects are shared by every row's views, so changing one after
            // the rows are built affects all of them.
            LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(iconWidth, iconWidth);
            iconLayoutParams.gravity = Gravity.CENTER;

            LinearLayout.LayoutParams pointLineIconLayoutParams = new LinearLayout.LayoutParams(iconWidth, pointLineIconHeight);
            pointLineIconLayoutParams.gravity = Gravity.CENTER;

            LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            textLayoutParams.gravity = Gravity.CENTER;
            int textMargin = (int)getContext().getResources().getDimension(R.dimen.map_legend_padding_icon_text);
            textLayoutParams.setMarginStart(textMargin);
            // Each row wraps its width and takes the fixed row height.
            LinearLayout.LayoutParams parentLayoutParams =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, mRowHeight);

            // the max width of a label is calculated based on the following factors:
            // the max width of the entire legend - the padding of the legend - the width of one icon - the padding between the icon and the text
            int maxLabelWidth = mMaxWidth - getPaddingRight() - getPaddingLeft() - textMargin - iconWidth;
            // Example for maxLabelWidth: a max width of 300, padding of 16 on each side, a margin
            // of 8 and an icon of 24 give 300 - 16 - 16 - 8 - 24 = 236 pixels. The count restarts
            // here and includes only items that get a row.
            mLegendCount = 0;
            for (LegendItem item: list) {
                // Hidden items get neither a row nor a count.
                if (!item.isVisible) continue;
                mLegendCount++;
                LinearLayout parentLinearLayout = new LinearLayout(getContext());
                parentLinearLayout.setLayoutParams(parentLayoutParams);

                ImageView view = new ImageView(getContext());
                view.setImageDrawable(item.getDrawable());
                // Only POINT_LINE items, which LegendItem.merge produces, use the taller icon
                // size; every other type gets a square icon.
                if (item.getLegendType() == LegendItem.LegendType.POINT_LINE)
                    view.setLayoutParams(pointLineIconLayoutParams);
                else
                    view.setLayoutParams(iconLayoutParams);
                parentLinearLayout.addView(view);

                TextView textView = new TextView(getContext());
                // Labels wrap to at most two lines within maxLabelWidth.
                textView.setMaxLines(2);
                textView.setMaxWidth(maxLabelWidth);
                textView.setText(item.getTitle());
                textView.setLayoutParams(textLayoutParams);
                parentLinearLayout.addView(textView);

                // Rows are appended after the title row in sorted order.
                mLinearLayout.addView(parentLinearLayout);

            }
        }
    }

    TextView getTitleTextView() {
        return mTitleTextView;
    }

    /**
     * Gets the number of legend items that are set to visible
     * @return the number of viewable legend items
     */
    public int getLegendCount() {
        return mLegendCount;
    }



}
