/*
 * Holds the immutable points, color and stroke width of a line annotation, gathered through the
 * nested Builder, whose setters each store one value and return the builder for chaining.
 * createLegendItem draws the color as a horizontal bar in a bitmap only as tall as the line. It
 * then pads that bar with transparent top and bottom insets into a square slot and labels it as a
 * LINE legend entry. LegendItem.merge later unwraps that inset to stack the bar under a point
 * icon.
 */
package com.sap.cloud.mobile.fiori.maps;

import static com.sap.cloud.mobile.fiori.maps.LegendItem.LegendType.LINE;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.InsetDrawable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.google.common.collect.ImmutableList;
import com.sap.cloud.mobile.fiori.R;

/**
 * Options to specify the appearance of a {@link FioriPolyline}.
 */
public class FioriPolylineOptions extends FioriAnnotationOptions
{
    public final ImmutableList<FioriPoint> points;
    public final int color;
    public final float strokeWidth;
    public final String layer;

    /**
     * Reachable only through Builder.build; the layer goes to the superclass and also into this
     * class's own field.
     */
    private FioriPolylineOptions(ImmutableList<FioriPoint> points, String title, int color, float strokeWidth, String legendTitle, String layer) {
        super(title, layer, legendTitle);
        this.points = points;
        this.color = color;
        this.strokeWidth = strokeWidth;
        this.layer = layer;
    }

    @Override
    public LegendItem createLegendItem(@NonNull Context context) {
        // Use annotation title if legend title not given.
        String title = legendTitle == null ? this.title : legendTitle;

        // Both sizes are truncated to whole pixels, since the bitmap dimensions and the insets
        // must be ints.
        int iconSize = (int)context.getResources().getDimension(R.dimen.map_legend_icon_size);
        int lineWidth = (int)context.getResources().getDimension(R.dimen.map_legend_line_stroke);

        Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The bitmap is exactly as tall as the stroke. The line drawn at half that height with the
        // same width therefore fills it top to bottom: lineWidth 4 puts the path at y 2, covering
        // 0 to 4.
        Bitmap lineBitmap = Bitmap.createBitmap(iconSize, lineWidth, Bitmap.Config.ARGB_8888);
        Canvas lineCanvas = new Canvas(lineBitmap);

        linePaint.setColor(color);
        linePaint.setStrokeWidth(lineWidth);
        float lineOffset = lineWidth / 2f;
        lineCanvas.drawLine(0, lineOffset, iconSize, lineOffset, linePaint);

        Resources res = context.getResources();
        BitmapDrawable lineDrawable = new BitmapDrawable(res, lineBitmap);
        // Equal top and bottom insets centre the bar in an iconSize-high slot: iconSize 24 and
        // lineWidth 4 give 10, and 10 + 4 + 10 = 24. Integer division loses a pixel when the
        // difference is odd, so 24 and 3 give 10 + 3 + 10 = 23.
        int shrinkAmount = (iconSize - lineWidth) / 2;
        InsetDrawable lineDrawableShrunk =
                new InsetDrawable(lineDrawable, 0, shrinkAmount, 0, shrinkAmount);

        return new LegendItem(title, getLegendLayerName(), lineDrawableShrunk, LINE);
    }

    @NonNull
    @Override
    public LegendItem.LegendType getLegendType() {
        return LINE;
    }

    /**
     * Builder class for creating {@link FioriPolylineOptions}.
     */
    public static class Builder
    {
        ImmutableList.Builder<FioriPoint> immutableListBuilder;
        String builderTitle;
        String builderLegendTitle;
        /**
         * An unset color stays 0, a fully transparent ARGB value, and an unset stroke width stays
         * 0.
         */
        int builderColor;
        float builderStrokeWidth;
        String builderLayer;

        public Builder() {
            this.immutableListBuilder = new ImmutableList.Builder<>();
            // The layer starts as the shared default layer name until layer is called.
            this.builderLayer = MapActionProvider.DEFAULT_LAYER;
        }

        public Builder add(@NonNull FioriPoint fioriPoint) {
            immutableListBuilder.add(fioriPoint);
            return this;
        }

        /**
         * Appends after any points already added rather than replacing them.
         */
        public Builder addAll(@NonNull Iterable<FioriPoint> fioriPoints) {
            for (FioriPoint fioriPoint : fioriPoints) {
                immutableListBuilder.add(fioriPoint);
            }
            return this;
        }

        public Builder title(@NonNull String title) {
            builderTitle = title;
            return this;
        }

        public Builder legendTitle(@NonNull String legendTitle) {
            builderLegendTitle = legendTitle;
            return this;
        }

        public Builder color(@ColorInt int color) {
            builderColor = color;
            return this;
        }

        public Builder strokeWidth(float width) {
            builderStrokeWidth = width;
            return this;
        }

        public Builder layer(@NonNull String layer) {
            builderLayer = layer;
            return this;
        }

        /**
         * Builds a new instance of FioriPolylineOptions.
         *
         * @return an immutable FioriPolylineOptions instance.
         */
        @NonNull
        public FioriPolylineOptions build() {
            // Uses whatever the setters stored; a title or legend title never set arrives as null.
            return new FioriPolylineOptions(immutableListBuilder.build(), builderTitle, builderColor, builderStrokeWidth, builderLegendTitle,
                    builderLayer);
        }
    }
}
