package com.sap.cloud.mobile.fiori.maps;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;

import androidx.annotation.NonNull;

import com.sap.cloud.mobile.fiori.R;

/**
 * A legend item with its own text for each feature on the map.
 */
public class LegendItem {

    /**
     * The types of annotations that can be represented in the Legend.
     */
    public enum LegendType {
        POINT,
        LINE,
        AREA,
        /**
         * Produced only by merge(); the legend gives this type a taller icon slot.
         */
        POINT_LINE // combination of point and line in one item
    }

    /**
     * The text that is written next to the icon in the legend
     */
    protected String mTitle;
    /**
     * The drawable that represents the icon in the legend
     */
    protected Drawable mDrawable;

    /**
     * The type of LegendItem
     */
    protected LegendType mLegendType;
    /**
     * The name of the layer that this annotation is located in.
     */
    protected String mLayerName;

    /**
     * Set to true by the constructor; the legend skips and leaves uncounted any item where this is
     * false.
     */
    protected boolean isVisible;

    /**
     * Class constructor.
     * @param title The text that is written next to the icon
     * @param layerName The name of the layer that this annotation is located in
     * @param drawable The icon of the annotation
     * @param legendType The type of legend item
     */
    public LegendItem(@NonNull String title, @NonNull String layerName, @NonNull Drawable drawable, @NonNull LegendType legendType) {
        mTitle = title;
        mDrawable = drawable;
        mLegendType = legendType;
        mLayerName = layerName;
        isVisible = true;
    }

    /**
     * Class constructor.
     * @param title The text that is written next to the icon
     * @param drawable The icon of the annotation
     * {@deprecated The {@link #LegendItem(String, String, Drawable, LegendType)} constructor
     * that specifies the layer name and legend type should be used instead!}
     */
    @Deprecated
    public LegendItem(@NonNull String title, @NonNull Drawable drawable) {
        // Uses the title as the layer name and defaults the type to POINT.
        this(title, title, drawable);
    }

    /**
     * Class constructor.
     * @param title The text that is written next to the icon
     * @param drawable The icon of the annotation
     * @param legendType The type of legend item
     * {@deprecated The {@link #LegendItem(String, String, Drawable, LegendType)} constructor
     * that specifies the layer name should be used instead!}
     */
    @Deprecated
    public LegendItem(@NonNull String title, @NonNull Drawable drawable, @NonNull LegendType legendType) {
        this(title, title, drawable, legendType);
    }

    /**
     * Class constructor.
     * @param title The text that is written next to the icon
     * @param layerName The name of the layer that this annotation is located in
     * @param drawable The icon of the annotation
     */
    public LegendItem(@NonNull String title, @NonNull String layerName, @NonNull Drawable drawable) {
        this(title, layerName, drawable, LegendType.POINT);
    }

    /**
     * Set the visibility of the legend item.
     * @param visibility the boolean representing the visibility of the legend item.
     */
    public void setVisible(boolean visibility) {
        isVisible = visibility;
    }

    /**
     * Gets the text label that represents the legend item.
     * @return the label of the legend item
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * Gets the drawable of the legend item
     * @return the drawable that represents the legend item
     */
    public Drawable getDrawable() {
        return mDrawable;
    }

    /**
     * Gets the type of Legend item as defined in the {@link LegendType} enum
     * @return the type of legend item as defined in the {@link LegendType} enum
     */
    public LegendType getLegendType() {
        return mLegendType;
    }

    /**
     * Checks if two legend items can be merged based on type and title
     * @param title1 the legend title of the first item
     * @param type1 the legend type of the first item
     * @param title2 the legend title of the second item
     * @param type2 the legend type of the second item
     * @return true if items can be merged, false otherwise
     */
    public static boolean canMerge(String title1, LegendType type1, String title2, LegendType type2) {
        // Only items with the same title, one POINT and one LINE, can merge. Merging two items of
        // the same type, or an already merged item, is refused.
        if (title1 == null || type1 == null || title2 == null || type2 == null) return false;
        if (title1.equals(title2)) {
            if (type1 == LegendType.POINT && type2 == LegendType.LINE) {
                return true;
            } else if (type1 == LegendType.LINE && type2 == LegendType.POINT) {
                return true;
            }
        }
        return false;
    }

    /**
     * Merges two legend items together by combining their icons into one representative icon.
     * The current item is mutated with the combined icon.
     * @param otherItem the item to merge into the current item
     * @param context the context required for Android resources
     * @return true if merging was successful, false otherwise
     */
    public boolean merge(@NonNull LegendItem otherItem, @NonNull Context context) {
        if (canMerge(mTitle, mLegendType, otherItem.mTitle, otherItem.mLegendType)) {
            Drawable point = (mLegendType == LegendType.POINT) ? mDrawable : otherItem.mDrawable;
            Drawable line = (mLegendType == LegendType.LINE) ? mDrawable : otherItem.mDrawable;
            // Unwraps the centring inset added for standalone lines; that padding would otherwise
            // push the line out of its slot here.
            if (line instanceof InsetDrawable) line = ((InsetDrawable)line).getDrawable(); //extract drawable from InsetDrawable

            //Measure size of each icon and the gap between them
            int iconSize = (int)context.getResources().getDimension(R.dimen.map_legend_icon_size);
            int gap = (int)context.getResources().getDimension(R.dimen.map_legend_icon_gap);
            int lineWidth = (int) context.getResources().getDimension(R.dimen.map_legend_line_stroke);

            //Create a layer drawable and add the point and line drawables on different layers
            LayerDrawable pointLine = new LayerDrawable(new Drawable[] {point, line});

            //Set the size of the point and line drawables
            pointLine.setLayerSize(0, iconSize, iconSize); //point icon size
            pointLine.setLayerGravity(0, Gravity.TOP);
            pointLine.setLayerSize(1, iconSize, lineWidth); //line icon size
            pointLine.setLayerGravity(1, Gravity.BOTTOM);

            //Inset point and line so they do not overlap
            pointLine.setPaddingMode(LayerDrawable.PADDING_MODE_STACK);
            // The width comes from the point drawable; if it has no intrinsic width,
            // getIntrinsicWidth returns -1.
            int width = point.getIntrinsicWidth();
            // Example: a 24px icon, a 4px gap and a 4px line make a 32px tall icon.
            int height = iconSize + gap + lineWidth;
            pointLine.setBounds(0, 0, width, height);
            // The bottom inset of gap plus line width keeps the point in the top iconSize pixels.
            pointLine.setLayerInset(0, 0, 0, 0, gap + lineWidth); //move the point to the top of the icon
            // The top inset of iconSize plus gap pushes the line to the last lineWidth pixels.
            pointLine.setLayerInset(1, 0, iconSize + gap, 0, 0); //move the line to the bottom of the icon

            //Update current object with the merged drawable and merged type
            mDrawable = pointLine;
            // The item becomes POINT_LINE, so canMerge refuses any further merge of it.
            mLegendType = LegendType.POINT_LINE;
            return true;
        }
        return false;
    }

    /**
     * Gets the layer name of this Legend Item
     * @return the layer name which is used to retrieve the Legend Item
     */
    public String getLayerName() {
        return mLayerName;
    }
}
