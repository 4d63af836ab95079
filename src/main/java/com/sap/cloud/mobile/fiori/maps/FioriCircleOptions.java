package com.sap.cloud.mobile.fiori.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.sap.cloud.mobile.fiori.R;

/**
 * FioriCircleOptions describe the characteristics of a circle annotation drawn on the map.
 */
public class FioriCircleOptions extends FioriAnnotationOptions {
    /**
     * Center coordinate from the underlying map representation.
     */
    public final FioriPoint center;
    public final double radius;
    public final float strokeWidth;
    @ColorInt public final int strokeColor;
    @ColorInt public final int fillColor;
    public final boolean isClickable;
    /**
     * Holds the same value that was passed to the superclass as the legend layer name.
     */
    public final String layer;

    private FioriCircleOptions(FioriPoint center, double radius, float strokeWidth, @ColorInt int strokeColor,
                               @ColorInt int fillColor, String title, boolean isClickable,
                               String legendTitle, String layer) {
        super(title, layer, legendTitle);

        this.center = center;
        this.radius = radius;
        this.strokeWidth = strokeWidth;
        this.strokeColor = strokeColor;
        this.fillColor = fillColor;
        this.isClickable = isClickable;
        this.layer = layer;
    }

    /**
     * Builds a small ring icon for the legend. The fill is drawn first and the stroke is painted
     * over its edge.
     */
    @NonNull
    @Override
    public LegendItem createLegendItem(@NonNull Context context) {

        // Same fallback as getLegendTitle: the legend title wins, otherwise the annotation title.
        String name;
        if (this.legendTitle == null) {
            name = this.title;
        } else {
            name = this.legendTitle;
        }
        float _size = context.getResources().getDimension(R.dimen.map_legend_icon_size);
        float halfSize = _size / 2.0f;
        float stroke = context.getResources().getDimension(R.dimen.map_legend_border);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Truncated to whole pixels, e.g. 24.6px gives a 24x24 bitmap. A size under 1px makes
        // createBitmap throw.
        int size = (int)_size;
        Bitmap legendImage = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas legendCanvas = new Canvas(legendImage);

        paint.setColor(fillColor);
        // The fill radius stops at the inner edge of the border. With size 24 and stroke 2, the
        // fill radius is 10.
        legendCanvas.drawCircle(halfSize, halfSize, halfSize - stroke, paint);
        paint.setColor(strokeColor);
        // The paint is reused, so the style must switch from the default FILL to STROKE only after
        // the fill is drawn.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        // A stroke is centered on its radius, so a radius of halfSize - stroke/2 puts the outer
        // edge exactly on the bitmap border. With size 24 and stroke 2 the radius is 11 and the
        // ring spans 10 to 12.
        legendCanvas.drawCircle(halfSize, halfSize, halfSize - stroke / 2.0f, paint);

        return new LegendItem(name, getLegendLayerName(), new BitmapDrawable(context.getResources(), legendImage), LegendItem.LegendType.AREA);
    }

    @NonNull
    @Override
    public LegendItem.LegendType getLegendType() {
        return LegendItem.LegendType.AREA;
    }

    /**
     * Builder used to construct a FioriCircleOptions object.
     */
    public static class Builder {
        /**
         * Unset fields keep Java defaults: radius 0, stroke width 0, both colors 0 (fully
         * transparent), center null and not clickable. Only the layer has a non-null default.
         */
        double builderRadius;
        String builderTitle;
        String builderLegendTitle;
        String builderLayer = "default layer";
        int builderFillColor;
        int builderStrokeColor;
        float builderStrokeWidth;
        FioriPoint builderCenter;
        boolean builderIsClickable;

        /**
         * Sets the center point of the builder circle.
         * @param center the center point for the builder circle.
         * @return the builder instance
         */
        public Builder center(FioriPoint center) {
            this.builderCenter = center;
            return this;
        }

        /**
         * Sets the radius of the builder circle.
         * @param radius the radius for the builder circle.
         * @return the builder instance
         */
        public Builder radius(double radius) {
            this.builderRadius = radius;
            return this;
        }

        /**
         * Sets the stroke width of the builder circle.
         * @param width the stroke width for the builder circle.
         * @return the builder instance
         */
        public Builder strokeWidth(float width) {
            this.builderStrokeWidth = width;
            return this;
        }

        /**
         * Sets the stroke color of the builder circle.
         * @param color the stroke color for the builder circle.
         * @return the builder instance
         */
        public Builder strokeColor(@ColorInt int color) {
            this.builderStrokeColor = color;
            return this;
        }

        /**
         * Sets the fill color of the builder circle.
         * @param color the fill color for the builder circle.
         * @return the builder instance
         */
        public Builder fillColor(@ColorInt int color) {
            this.builderFillColor = color;
            return this;
        }

        /**
         * Sets the title of the builder circle.
         * @param title the title for the builder circle.
         * @return the builder instance
         */
        public Builder title(String title) {
            this.builderTitle = title;
            return this;
        }

        /**
         * Sets the title of the legend that will be created for the builder circle.
         * This legend title is used to create a legend associated with the builder circle.
         * @param legendTitle the legend title for the builder circle.
         * @return the builder instance
         */
        public Builder legendTitle(String legendTitle) {
            this.builderLegendTitle = legendTitle;
            return this;
        }

        /**
         * Indicates if the built annotation is clickable or not.
         * @param isClickable is the annotation is clickable or not.
         * @return the builder instance
         */
        public Builder clickable(boolean isClickable) {
            this.builderIsClickable = isClickable;
            return this;
        }

        /**
         * Sets the layer name of the built annotation.
         * @param layer the layer name of the built annotation.
         * @return the builder instance
         */
        public Builder layer(String layer) {
            this.builderLayer = layer;
            return this;
        }

        /**
         * Builds the FioriCircleOptions object with the parameters that were set.
         * @return the built FioriCircleOptions object.
         */
        public FioriCircleOptions build() {
            // No validation is done here. A builder that never set a center yields a circle with a
            // null center.
            return new FioriCircleOptions(builderCenter, builderRadius,
                    builderStrokeWidth, builderStrokeColor, builderFillColor, builderTitle, builderIsClickable,
                    builderLegendTitle, builderLayer);
        }
    }
}
