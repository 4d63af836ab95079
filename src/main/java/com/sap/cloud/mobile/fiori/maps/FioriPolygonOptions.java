/*
 * Holds the immutable points and styling of a filled polygon annotation, gathered through the
 * nested Builder, whose setters each store one value and return the builder for chaining. build
 * passes the collected values to the private constructor, which forwards title, layer and legend
 * title to the superclass. createLegendItem draws the fill and stroke colors as a rounded-square
 * bitmap and tags it as an AREA legend entry. getLegendType reports the same type without building
 * the icon.
 */
package com.sap.cloud.mobile.fiori.maps;

import static com.sap.cloud.mobile.fiori.maps.LegendItem.LegendType.AREA;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.google.common.collect.ImmutableList;
import com.sap.cloud.mobile.fiori.R;

/**
 * Options to specify the appearance of a {@link FioriPolygon}.
 */
public class FioriPolygonOptions extends FioriAnnotationOptions
{
    public final ImmutableList<FioriPoint> points;
    public final int strokeColor;
    public final int fillColor;
    public final float strokeWidth;
    public final String layer;

    /**
     * Reachable only through Builder.build; the layer goes to the superclass and is also kept in
     * this class's own field.
     */
    private FioriPolygonOptions(ImmutableList<FioriPoint> points, String title, int strokeColor, int fillColor, float strokeWidth, String legendTitle,
            String layer) {
        super(title, layer, legendTitle);
        this.points = points;
        this.strokeColor = strokeColor;
        this.fillColor = fillColor;
        this.strokeWidth = strokeWidth;
        this.layer = layer;
    }

    @Override
    public LegendItem createLegendItem(@NonNull Context context) {
        // Use annotation title if legend title not given.
        String title = legendTitle == null ? this.title : legendTitle;

        // All three sizes are pixel values from dimension resources; the icon size is truncated to
        // int for the bitmap, so 24.6 gives a 24-pixel square.
        float iconSize = context.getResources().getDimension(R.dimen.map_legend_icon_size);
        float cornerSize = context.getResources().getDimension(R.dimen.map_legend_radius);
        float lineWidth = context.getResources().getDimension(R.dimen.map_legend_border);

        Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Bitmap rectBitmap = Bitmap.createBitmap((int)iconSize, (int)iconSize, Bitmap.Config.ARGB_8888);
        Canvas rectCanvas = new Canvas(rectBitmap);

        // The fill is drawn first so the border painted next sits on top. It is inset by the full
        // line width on every side, so with iconSize 24 and lineWidth 2 it spans 2 to 22.
        rectPaint.setColor(fillColor);
        rectCanvas.drawRoundRect(lineWidth, lineWidth, iconSize - lineWidth, iconSize - lineWidth, cornerSize, cornerSize, rectPaint);

        rectPaint.setColor(strokeColor);
        rectPaint.setStrokeWidth(lineWidth);
        rectPaint.setStyle(Paint.Style.STROKE);
        // A stroke is centred on its path, so offsetting by half the width keeps it inside the
        // bitmap: with lineWidth 2 the path runs at 1 and 23, and the stroke covers 0 to 2 and 22
        // to 24, meeting the fill's edge.
        float lineOffset = lineWidth / 2;
        rectCanvas.drawRoundRect(lineOffset, lineOffset, iconSize - lineOffset, iconSize - lineOffset, cornerSize, cornerSize, rectPaint);

        return new LegendItem(title, getLegendLayerName(), new BitmapDrawable(context.getResources(), rectBitmap), AREA);
    }

    @NonNull
    @Override
    public LegendItem.LegendType getLegendType() {
        return AREA;
    }

    /**
     * Builder class for creating {@link FioriPolygonOptions}.
     */
    public static class Builder
    {
        /**
         * Points keep insertion order; ImmutableList.Builder throws NullPointerException on a null
         * element.
         */
        ImmutableList.Builder<FioriPoint> immutableListBuilder;
        String builderTitle;
        String builderLegendTitle;
        /**
         * Colors and width left unset stay 0, and color 0 as an ARGB int is fully transparent;
         * unset titles stay null.
         */
        int builderStrokeColor;
        int builderFillColor;
        float builderStrokeWidth;
        String builderLayer;

        public Builder() {
            this.immutableListBuilder = new ImmutableList.Builder<>();
            // The layer starts as the shared default layer name, so an options object built
            // without calling layer still has one.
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

        public Builder strokeColor(@ColorInt int color) {
            builderStrokeColor = color;
            return this;
        }

        public Builder fillColor(@ColorInt int color) {
            builderFillColor = color;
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
         * Builds a new instance of FioriPolygonOptions.
         *
         * @return an immutable FioriPolygonOptions instance.
         */
        @NonNull
        public FioriPolygonOptions build() {
            return new FioriPolygonOptions(immutableListBuilder.build(), builderTitle, builderStrokeColor, builderFillColor, builderStrokeWidth,
                    builderLegendTitle, builderLayer);
        }
    }
}
