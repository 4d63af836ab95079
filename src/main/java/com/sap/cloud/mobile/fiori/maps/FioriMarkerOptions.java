/*
 * Describes one map marker and renders it to a bitmap. createMarkerBitmap picks a single kind of
 * content from the fields in a fixed precedence, sizes and tints a layered pin background, and
 * widens it for a priority icon when unselected. It then draws the icon, number, cropped profile
 * image or initials, and finally the priority icon on top. bitmapCacheKey folds the rendering
 * inputs into a string so callers can reuse bitmaps. createLegendDrawable and createLegendItem
 * derive a small legend circle from the marker color and icon. Instances are normally made through
 * Builder; equality compares most fields, while hashing and ordering use only the point.
 */
package com.sap.cloud.mobile.fiori.maps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Size;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.google.android.material.color.MaterialColors;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.font.FioriFont;

import java.util.Objects;

/**
 * Marker Options for map plugin to add map marker quickly.
 */
@SuppressWarnings("WeakerAccess")
public class FioriMarkerOptions extends FioriAnnotationOptions implements Comparable<FioriMarkerOptions> {

    public static final int SELECTED_WIDTH = 60;

    public static final int SELECTED_HEIGHT = 74;

    public static final int UNSELECTED_WIDTH = 30;

    public static final int UNSELECTED_HEIGHT = 36;

    public static final int CLUSTER_COLOR = -1;

    public final FioriPoint point;

    public final int iconResourceId;

    public final Drawable drawable;

    public final int color;

    public final String clusteringId;

    public final String numberLabel;

    public final boolean showInitials;

    public final int priorityIconId;

    public final String layer;

    /**
     * The only non-final field. The twelve-argument constructor sets it to -1, but Builder.build
     * always uses the constructor that takes a value, so built markers start at 0 unless
     * priorityIcon(int, int) was called.
     */
    public int priorityValue;

    @Override
    public int compareTo(FioriMarkerOptions value) {
        // A null argument, or one without a point, sorts before this marker, since a positive
        // result means this one is greater.
        if (value == null || value.point == null) {
            return 1;
        }
        // Otherwise the order is the point order: latitude first, then longitude.
        return point.compareTo(value.point);
    }

    protected FioriMarkerOptions(@NonNull FioriPoint point, String title, @DrawableRes int icon,
                           Drawable drawable, @ColorInt int color, String legendTitle, String clusteringId,
                           String numberLabel, boolean showInitials, @DrawableRes int priorityIconId, String layer,
                           Object tag) {
        // The layer goes both to the superclass and into this class's own layer field, which
        // equals and newBuilder read.
        super(title, layer, legendTitle, tag);
        this.point = point;
        this.iconResourceId = icon;
        this.drawable = drawable;
        this.color = color;
        this.clusteringId = clusteringId;
        this.numberLabel = numberLabel;
        this.showInitials = showInitials;
        this.priorityIconId = priorityIconId;
        this.layer = layer;
        // -1 marks that no priority value was given.
        this.priorityValue = -1;
    }

    protected FioriMarkerOptions(@NonNull FioriPoint point, String title, @DrawableRes int icon,
                           Drawable drawable, @ColorInt int color, String legendTitle, String clusteringId,
                           String numberLabel, boolean showInitials, @DrawableRes int priorityIconId, int priorityValue, String layer,
                           Object tag) {
        this(point, title, icon, drawable, color, legendTitle, clusteringId,
                numberLabel, showInitials, priorityIconId, layer, tag);

        // Set after delegation so it replaces the -1 default.
        this.priorityValue = priorityValue;
    }

    public int getPriorityIconResource() {
        return priorityIconId;
    }

    /**
     * The priority value is not copied into the new builder, so a rebuilt marker gets priority
     * value 0.
     */
    public FioriMarkerOptions.Builder newBuilder() {
        // The two icon overloads set separate builder fields, so both the resource and the
        // drawable carry over. The single-argument priorityIcon is used, which leaves the
        // builder's priority value untouched.
        Builder builder = new FioriMarkerOptions.Builder()
                .point(point)
                .title(title)
                .legendTitle(legendTitle)
                .icon(iconResourceId)
                .icon(drawable)
                .color(color)
                .clusteringId(clusteringId)
                .numberLabel(numberLabel)
                .showInitials(showInitials)
                .layer(layer)
                .tag(tag)
                .priorityIcon(priorityIconId);

        return builder;
    }

    private enum MarkerType {
        ICON,
        NUMBER,
        PROFILE,
        INITIAL,
        NONE
    }

    /**
     * Precedence decides which single content is drawn: a resource icon beats a number label,
     * which beats a drawable, which beats initials. For example, a marker with both an icon
     * resource and a number label shows only the icon, and an empty-string label still counts as
     * NUMBER.
     */
    private MarkerType getMarkerType() {
        if (iconResourceId != 0) {
            return MarkerType.ICON;
        } else if (numberLabel != null) {
            return MarkerType.NUMBER;
        } else if (drawable != null) {
            return MarkerType.PROFILE;
        } else if (showInitials) {
            return MarkerType.INITIAL;
        } else {
            return MarkerType.NONE;
        }
    }

    /**
     * Starts from the intrinsic size of the given drawable, and only NUMBER markers change it.
     * Labels of 4 characters use the number4 dimensions, and 5 or more all share the number5
     * dimensions, each with a selected variant; 1 to 3 characters keep the intrinsic size. The
     * bounds set here are what createMarkerBitmap later copies and shifts.
     */
    private Size setBackgroundSize(Drawable backgroundDrawable, MarkerType markerType, boolean isSelected, Resources resources) {
        int imageWidth = backgroundDrawable.getIntrinsicWidth();
        int imageHeight = backgroundDrawable.getIntrinsicHeight();

        if (markerType == MarkerType.NUMBER) {
            int length = numberLabel.length();
            // Worked: "1234" unselected takes map_marker_number4_width and height, while "12345"
            // and "123456" both take the number5 pair.
            if (length >= 4) {
                if (!isSelected) {
                    if (length == 4) {
                        imageWidth = resources.getDimensionPixelSize(R.dimen.map_marker_number4_width);
                        imageHeight = resources.getDimensionPixelSize(R.dimen.map_marker_number4_height);
                    } else if (length > 4) {
                        imageWidth = resources.getDimensionPixelSize(R.dimen.map_marker_number5_width);
                        imageHeight = resources.getDimensionPixelSize(R.dimen.map_marker_number5_height);
                    }
                } else {
                    if (length == 4) {
                        imageWidth = resources.getDimensionPixelSize(R.dimen.map_marker_number4_width_selected);
                        imageHeight = resources.getDimensionPixelSize(R.dimen.map_marker_number4_height_selected);
                    } else if (length > 4) {
                        imageWidth = resources.getDimensionPixelSize(R.dimen.map_marker_number5_width_selected);
                        imageHeight = resources.getDimensionPixelSize(R.dimen.map_marker_number5_height_selected);
                    }
                }
            }
        }
        backgroundDrawable.setBounds(0, 0, imageWidth, imageHeight);
        return new Size(imageWidth, imageHeight);
    }

    /**
     * Order matters: the background is drawn first, then the content, then the priority icon, so
     * the priority icon always sits on top. The bitmap width includes any extra room for the
     * priority icon, while the height is always the background height.
     */
    public Bitmap createMarkerBitmap(Context context, boolean isSelected) {
        MarkerType markerType = getMarkerType();

        Resources resources = context.getResources();

        //Get the background drawable for the marker
        int backgroundResourceId = isSelected ? R.drawable.ic_map_marker_selected_border : R.drawable.ic_map_marker_unselected_border;
        Drawable backgroundDrawable = ContextCompat.getDrawable(context, backgroundResourceId);

        int fillResourceId = isSelected ? R.drawable.ic_map_marker_selected : R.drawable.ic_map_marker_unselected;
        Drawable fillDrawable = ContextCompat.getDrawable(context, fillResourceId);
        // A color of 0 means unset and is replaced by the theme's default marker color, with a
        // color resource as fallback when the theme lacks the attribute; so fully transparent
        // black cannot be chosen as a marker color.
        int drawableColor = (this.color == 0) ? MaterialColors.getColor(context, R.attr.sap_fiori_color_maps_default_marker, context.getResources().getColor(R.color.maps_default_marker_color, null)) : color;

        fillDrawable.setTint(drawableColor);

        // The fill is the first layer, so the border is painted over it.
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] { fillDrawable, backgroundDrawable });
        Size size = setBackgroundSize(layerDrawable, markerType, isSelected, resources);
        int width = size.getWidth();
        int height = size.getHeight();

        int priorityIconWidth = 0;

        // Only unselected markers are widened; selected ones keep their width, so their priority
        // icon overlaps the background. Worked: with a 20px dimension, priorityIconWidth is 10,
        // and a 40px background becomes a 60px bitmap with the background at 10 to 50.
        if (priorityIconId != 0 && !isSelected) {
            // half the priority icon width, added on each side and used to shift the background
            priorityIconWidth = (int) resources.getDimension(R.dimen.map_marker_priority_icon_width) / 2;
            width = width + priorityIconWidth * 2;
            Rect bounds = layerDrawable.copyBounds();
            bounds.left += priorityIconWidth;
            bounds.right += priorityIconWidth;
            layerDrawable.setBounds(bounds);
        }

        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        layerDrawable.draw(canvas);

        switch (markerType) {
            case ICON:
                // Receives the widened width and the half-icon shift so the icon lines up with the
                // shifted background.
                drawIcon(context, isSelected, resources, width, canvas, priorityIconWidth);
                break;
            case NUMBER:
                // Centering on width / 2 stays correct after widening, because the background was
                // shifted by the same amount added on each side.
                drawNumber(context, isSelected, resources, drawableColor, width, canvas);
                break;
            case PROFILE:
                // The circle is painted first and the cropped image is then drawn over it.
                drawCircle(context, isSelected, layerDrawable, canvas);
                clipDrawable(context, isSelected, layerDrawable, canvas);
                break;
            case INITIAL:
                drawInitials(context, isSelected, layerDrawable, drawableColor, canvas);
                break;
            default:
                break;
        }

        // Drawn for selected markers too, even though only unselected ones were widened.
        if (priorityIconId != 0) {
            drawPriorityIcon(context, width, canvas);
        }

        return b;
    }

    /**
     * The icon area is a square as wide as the background: its height is derived from the width
     * minus both side extensions, not from the bitmap height. Worked: width 60, priorityIconWidth
     * 10 and padding 5 give height 40 and bounds 15,5 to 45,35, a 30 by 30 square over the
     * background.
     */
    private void drawIcon(Context context, boolean isSelected, Resources resources, int width, Canvas canvas, int priorityIconWidth) {
        // Draw the marker icon inside the padding.
        int padding = (int) resources.getDimension(isSelected ? R.dimen.map_marker_padding_selected : R.dimen.map_marker_padding);

        Drawable iconDrawable = ContextCompat.getDrawable(context, iconResourceId);
        int height = width - (priorityIconWidth * 2);
        if (iconDrawable != null) {
            iconDrawable.setBounds(padding + priorityIconWidth, padding, width - padding - priorityIconWidth, height - padding);
            iconDrawable.draw(canvas);
        }
    }

    /**
     * Labels of 1 or 2 characters use the initials text size and baseline; 3, 4, and 5 or more
     * characters each switch to dedicated dimensions, with selected variants. The text is centered
     * horizontally at width / 2 and sits on a fixed baseline from resources rather than one
     * measured from the text.
     */
    private void drawNumber(Context context, boolean isSelected, Resources resources, int drawableColor, int width, Canvas canvas) {
        int imageTextSize = isSelected ? R.dimen.map_marker_initial_text_size_selected : R.dimen.map_marker_initial_text_size;
        int imageTextBaseline = isSelected ? R.dimen.map_marker_initial_text_baseline_selected : R.dimen.map_marker_initial_text_baseline;

        int length = numberLabel.length();
        if (!isSelected) {
            if (length == 3) {
                imageTextSize = R.dimen.map_marker_number3_text_size;
                imageTextBaseline = R.dimen.map_marker_number3_baseline;
            } else if (length == 4) {
                imageTextSize = R.dimen.map_marker_number4_text_size;
                imageTextBaseline = R.dimen.map_marker_number4_baseline;
            } else if (length > 4) {
                imageTextSize = R.dimen.map_marker_number5_text_size;
                imageTextBaseline = R.dimen.map_marker_number5_baseline;
            }
        } else {
            if (length == 3) {
                imageTextSize = R.dimen.map_marker_number3_text_size_selected;
                imageTextBaseline = R.dimen.map_marker_number3_baseline_selected;
            } else if (length == 4) {
                imageTextSize = R.dimen.map_marker_number4_text_size_selected;
                imageTextBaseline = R.dimen.map_marker_number4_baseline_selected;
            } else if (length > 4) {
                imageTextSize = R.dimen.map_marker_number5_text_size_selected;
                imageTextBaseline = R.dimen.map_marker_number5_baseline_selected;
            }
        }

        int lightColor = context.getColor(R.color.white);
        int darkColor = context.getColor(R.color.black);
        // Picks whichever of white or black has the higher contrast ratio against the fill, and
        // white wins a tie. For a dark blue fill, white's ratio is larger, so the label is white.
        int textColor = ColorUtils.calculateContrast(lightColor, drawableColor) >= ColorUtils.calculateContrast(darkColor, drawableColor) ? lightColor : darkColor;

        float textSize = resources.getDimension(imageTextSize);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(FioriFont.getFioriTypeface(context, FioriFont.TypefaceName.F72_LIGHT));
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.CENTER);

        float baseline = resources.getDimension(imageTextBaseline);
        canvas.drawText(numberLabel, width / 2f, baseline, paint);
    }

    /**
     * The icon is a full-size square at the bitmap's top-right corner, while widening added only
     * half its size on the right, so it covers that extra strip and overlaps the background by the
     * same amount. Worked: size 20 and width 60 give bounds 40,0 to 60,20.
     */
    private void drawPriorityIcon(Context context, int width, Canvas canvas) {
        int size = (int) context.getResources().getDimension(R.dimen.map_marker_priority_icon_width);
        int top = 0;

        Drawable iconDrawable = ContextCompat.getDrawable(context, priorityIconId);

        if (iconDrawable != null) {
            iconDrawable.setBounds(width - size, top, width, top + size);
            iconDrawable.draw(canvas);
        }
    }

    /**
     * Crops the marker's drawable to a circle by masking: a filled oval is drawn into a temporary
     * square, then the image is drawn with SRC_IN so it keeps pixels only where the oval is
     * opaque. The square's side is the background's intrinsic width less the padding on both
     * sides, and the result is placed at that padding on the marker canvas.
     */
    private void clipDrawable(Context context, boolean isSelected, Drawable drawable, Canvas canvas) {
        int padding = isSelected ? R.dimen.map_marker_circle_content_padding_selected : R.dimen.map_marker_circle_content_padding;
        float paddingPx = context.getResources().getDimension(padding);

        // The padding is truncated to whole pixels for the size but used as a float when placing
        // the result, so the two can differ by a fraction of a pixel.
        final int sideLen = drawable.getIntrinsicWidth() - (int) paddingPx * 2;

        Bitmap outputBitmap = Bitmap.createBitmap(sideLen, sideLen, Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(outputBitmap);

        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Only the oval's alpha matters here; under SRC_IN the image's colors replace the oval's
        // color.
        p.setColor(MaterialColors.getColor(context, R.attr.sap_fiori_color_s0, context.getResources().getColor(R.color.sap_ui_list_background, null)));
        p.setStyle(Paint.Style.FILL);

        tempCanvas.drawOval(0, 0, sideLen, sideLen, p);

        // Set only after the oval is drawn, so the oval is painted normally and just the image is
        // masked.
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // A BitmapDrawable comes back at its own native size, while other drawables are rendered
        // at sideLen, so the scaling below handles both.
        Bitmap imageBitmap = getBitmap(this.drawable, sideLen, sideLen, true);

        // Center-crop the image into the circle
        Matrix transform = new Matrix();

        int w = imageBitmap.getWidth();
        int h = imageBitmap.getHeight();
        float left = 0;
        float top = 0;
        float scale;

        // Same test as w > h. A landscape image is scaled to fill the height and shifted left to
        // center it; otherwise it fills the width and is shifted up. Worked: a 200 by 100 image
        // with sideLen 40 gets scale 0.4, a scaled width of 80 and left = (40 - 80) * 0.5 = -20,
        // so 20px are cut from each side.
        if (w * sideLen > sideLen * h) {
            scale = (float) sideLen / (float) h;
            left = (sideLen - (w * scale)) * 0.5f;
        } else {
            scale = (float) sideLen / (float) w;
            top = (sideLen - (h * scale)) * 0.5f;
        }

        transform.setScale(scale, scale);
        transform.postTranslate(Math.round(left), Math.round(top));

        tempCanvas.drawBitmap(imageBitmap, transform, p);

        // Placed at the padding offset, with no shift for a priority icon.
        canvas.drawBitmap(outputBitmap, paddingPx, paddingPx, new Paint(Paint.ANTI_ALIAS_FLAG));
    }

    /**
     * Draws nothing at all, not even the circle, when no initials can be made from the title.
     * Otherwise the initials are painted in the marker color on the circle, centered on the
     * background's intrinsic width.
     */
    private void drawInitials(Context context, boolean isSelected, Drawable drawable, int drawableColor, Canvas canvas) {
        String initials = getInitials();
        if (initials == null) {
            return;
        }

        drawCircle(context, isSelected, drawable, canvas);
        int imageTextSize = isSelected ? R.dimen.map_marker_initial_text_size_selected : R.dimen.map_marker_initial_text_size;

        float textSize = context.getResources().getDimension(imageTextSize);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Unlike drawNumber, this looks the typeface up by family name through Typeface.create
        // rather than through FioriFont.
        paint.setTypeface(Typeface.create("f72_light", Typeface.NORMAL));
        paint.setTextSize(textSize);
        paint.setColor(drawableColor);
        paint.setTextAlign(Paint.Align.CENTER);

        int imageTextBaseline = isSelected ? R.dimen.map_marker_initial_text_baseline_selected : R.dimen.map_marker_initial_text_baseline;
        float baseline = context.getResources().getDimension(imageTextBaseline);
        canvas.drawText(initials, drawable.getIntrinsicWidth() / 2f, baseline, paint);
    }

    /**
     * Both axes use the intrinsic width, so the circle sits in the top square of the pin, inset by
     * the padding on every side.
     */
    private void drawCircle(Context context, boolean isSelected, Drawable drawable, Canvas canvas) {
        int padding = isSelected ? R.dimen.map_marker_circle_padding_selected : R.dimen.map_marker_circle_padding;
        final int paddingPx = (int) context.getResources().getDimension(padding);

        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(MaterialColors.getColor(context, R.attr.sap_fiori_color_s0, context.getResources().getColor(R.color.sap_ui_list_background, null)));
        p.setStyle(Paint.Style.FILL);

        canvas.drawOval(paddingPx, paddingPx, drawable.getIntrinsicWidth() - paddingPx, drawable.getIntrinsicWidth() - paddingPx, p);
    }

    /**
     * Returns one or two upper-case letters, or null when the title is null or holds nothing but
     * whitespace and commas.
     */
    private String getInitials() {
        if (title == null) {
            return null;
        }
        // Leading and trailing separators are stripped, then the title is split once at the first
        // run of whitespace or commas, so neither part is empty.
        String name = title.replaceAll("^[\\s,]+|[\\s,]+$", "");
        String[] parts = name.split("[\\s,]+", 2);

        // Worked: "Smith, John" splits into Smith and John and gives "SJ"; " ,alice " trims to
        // alice and gives "A"; a title of only spaces and commas trims to an empty string, splits
        // into one empty part and returns null.
        if (parts.length > 1) {
            return (parts[0].substring(0, 1) + parts[1].substring(0, 1)).toUpperCase();
        } else if (name.length() > 0) {
            return name.substring(0, 1).toUpperCase();
        }
        return null;
    }

    /**
     * The cache key must change whenever the rendered bitmap would. Initials only take part when
     * they are shown and no icon, number or drawable outranks them. Drawables are keyed by identity
     * hash, so equal-looking drawables do not share an entry. The title is only part of the key
     * through the initials, and clusteringId is not part of it.
     */
    public String bitmapCacheKey(boolean isSelected) {
        // Parts are joined with underscores in a fixed order, and a null number label appears as
        // the text null. Worked: no icon or drawable, color 0, no label, initials SJ, no priority
        // icon and unselected give 0_0_null__SJ_0_false.
        return iconResourceId + "_" +
                color + "_" +
                numberLabel + "_" +
                ((drawable == null) ? "" : drawable.hashCode()) + "_" +
                (((iconResourceId == 0 && numberLabel == null && drawable == null && showInitials) ? getInitials() : "")) + "_" +
                priorityIconId + "_" +
                isSelected;
    }

    /**
     * Produces a circle of the legend size tinted with the marker color, with the resource icon,
     * if any, centered at the inner size. Number labels, drawables and initials do not appear in
     * it. Worked: size 24 and inner 16 give an offset of 4 and icon bounds 4,4 to 20,20.
     */
    public Drawable createLegendDrawable(Context context) {
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.circle);
        if (drawable==null) return null;

        // Same default-color rule as createMarkerBitmap.
        int drawableColor = color == 0 ? MaterialColors.getColor(context, R.attr.sap_fiori_color_maps_default_marker, context.getResources().getColor(R.color.maps_default_marker_color, null)) : color;
        // mutate() gives this drawable its own state, so tinting it does not change other
        // drawables loaded from the same resource.
        drawable = drawable.mutate();
        drawable.setTint(drawableColor);

        int size = (int) context.getResources().getDimension( R.dimen.map_legend_icon_size);
        int inner = (int) context.getResources().getDimension( R.dimen.map_legend_icon_inner_size);
        drawable.setBounds(0, 0, size, size);

        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        drawable.draw(canvas);

        if (iconResourceId != 0) {
            Drawable iconDrawable = ContextCompat.getDrawable(context, iconResourceId);
            if (iconDrawable != null) {
                int offset = (size - inner) / 2;
                iconDrawable.setBounds(offset, offset, offset+inner, offset+inner);
                iconDrawable.draw(canvas);
            }
        }

        return new BitmapDrawable(context.getResources(), b);
    }

    @Override
    public LegendItem.LegendType getLegendType() {
        return LegendItem.LegendType.POINT;
    }

    @Override
    public LegendItem createLegendItem(Context context) {
        // Returns null when the marker has no legend title or the circle resource could not be
        // loaded, so such markers add no legend entry.
        String title = getLegendTitle();
        Drawable drawable = createLegendDrawable(context);
        if (title != null && drawable != null) {
            return new LegendItem(title, getLegendLayerName(), drawable);
        } else {
            return null;
        }
    }

    // Renders a drawable into a bitmap, falling back to 100px for unknown sizes
    private static Bitmap getBitmap(Drawable drawable, int width, int height, boolean setBounds) {
        Bitmap b;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
            // Returns the drawable's own bitmap at its native size, ignoring width, height and
            // setBounds.
            return bitmapDrawable.getBitmap();
        } else {
            // A width or height of 0 means use the intrinsic size, which may be zero or negative
            // for drawables with no size; such values fall back to 100.
            int intrinsicWidth = (width == 0) ? drawable.getIntrinsicWidth() : width;
            int intrinsicHeight = (height == 0) ? drawable.getIntrinsicHeight() : height;
            intrinsicWidth = intrinsicWidth <= 0 ? 100 : intrinsicWidth;
            intrinsicHeight = intrinsicHeight <= 0 ? 100 : intrinsicHeight;
            b = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(b);
            if (setBounds)
                drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
            drawable.draw(canvas);
        }
        return b;
    }

    @Override
    public int hashCode() {
        // Hashes only the point. Equal markers have equal points, so this stays consistent with
        // equals, and markers at the same point share a hash.
        if (point != null) {
            return point.hashCode();
        }
        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Exact class match, so an instance of a subclass never equals a plain FioriMarkerOptions.
        if (obj.getClass() != getClass()) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        FioriMarkerOptions other = (FioriMarkerOptions) obj;
        // Every field except priorityValue takes part, and the drawable is compared through its
        // own equals.
        return Objects.equals(other.clusteringId, clusteringId)
                && Objects.equals(other.point, point)
                && other.color == color
                && Objects.equals(other.drawable, drawable)
                && other.iconResourceId == iconResourceId
                && Objects.equals(other.layer, layer)
                && Objects.equals(other.numberLabel, numberLabel)
                && other.priorityIconId == priorityIconId
                && other.showInitials == showInitials
                && Objects.equals(other.title, title)
                && Objects.equals(other.legendTitle, legendTitle)
                && Objects.equals(other.tag, tag);
    }

    /**
     * Builder class for Marker Options. Creates an
     {@link FioriMarkerOptions} instance.
     By default:
     <ol>
         <li><b> Point</b> : {@code null} </li>
         <li> <b> Layer</b> : "default layer" </li>
         <li><b> Title</b> : {@code null} </li>
         <li><b> Number</b> : {@code null} </li>
         <li><b> Icon</b> : {@code null} </li>
         <li><b> Color</b> : {@code 0}</li>
         <li> <b>Clustering ID</b> : {@code null}.</li>
         <li> <b>numberLabel</b>:{@code null}.</li>
         <li> <b>Show Initials</b>:{@code false}.</li>
         <li> <b>tag</b> : {@code null}.</li>
         <li> <b>priorityIcon</b> : {@code 0}.</li>
     </ol>
     **/
    public static class Builder {

        FioriPoint builderPoint;

        /**
         * The layer used when layer() is never called.
         */
        String builderLayer = "default layer";

        String builderTitle;

        String builderLegendTitle;

        int builderIconResourceId;

        Drawable builderDrawable;

        int builderColor;

        String builderClusteringId;

        String builderNumberLabel;

        boolean builderShowInitials;

        int builderPriorityIconId;

        /**
         * Stays 0 unless priorityIcon(int, int) is called; build always passes it on.
         */
        int builderPriorityValue;

        Object builderTag;

        /**
         * Constructor for Builder
         */
        public Builder() {}

        /**
         * Point to add the marker.
         *
         * @param point point
         * @return MarkerOptions
         */
        public Builder point(@NonNull FioriPoint point) {
            builderPoint = point;
            return this;
        }


        /**
         * Layer of the marker.
         *
         * @param layer layer
         * @return MarkerOptions
         */
        public Builder layer(String layer) {
            builderLayer = layer;
            return this;
        }

        /**
         * Title for the marker.
         *
         * @param title title
         * @return MarkerOptions
         */
        public Builder title(String title) {
            builderTitle = title;
            return this;
        }

        /**
         * Legend title of this marker.
         *
         * @param legendTitle  title
         * @return MarkerOptions
         */
        public Builder legendTitle(String legendTitle) {
            builderLegendTitle = legendTitle;
            return this;
        }

        /**
         * Icon for the marker.
         *
         * @param resourceId resource id
         * @return MarkerOptions
         */
        public Builder icon(@DrawableRes int resourceId) {
            builderIconResourceId = resourceId;
            return this;
        }

        /**
         * Drawable for the marker.
         *
         * @param drawable drawable
         * @return MarkerOptions
         */
        public Builder icon(Drawable drawable) {
            builderDrawable = drawable;
            return this;
        }

        /**
         * Icon for the priority.
         *
         * @param iconId resource id
         * @return MarkerOptions
         */
        public Builder priorityIcon(@DrawableRes int iconId) {
            builderPriorityIconId = iconId;
            return this;
        }

        /**
         * Icon for the priority.
         *
         * @param iconId resource id
         * @param priorityValue priority value
         * @return MarkerOptions
         */
        public Builder priorityIcon(@DrawableRes int iconId, int priorityValue) {
            builderPriorityIconId = iconId;
            builderPriorityValue = priorityValue;
            return this;
        }

        /**
         * Color for the marker.
         *
         * @param color color
         * @return MarkerOptions
         */
        public Builder color(@ColorInt int color) {
            builderColor = color;
            return this;
        }

        /**
         * Clustering of the marker.
         *
         * @param id  ID
         * @return MarkerOptions
         */
        public Builder clusteringId(String id) {
            builderClusteringId = id;
            return this;
        }

        /**
         * If marker needs to show number.
         *
         * @param number number to show
         * @return MarkerOptions
         */
        public Builder numberLabel(String number) {
            builderNumberLabel = number;
            return this;
        }

        /**
         * If marker needs to show initial.
         *
         * @param showInitials show initials or not
         * @return MarkerOptions
         */
        public Builder showInitials(boolean showInitials) {
            builderShowInitials = showInitials;
            return this;
        }

        /**
         * Tag of the marker.
         *
         * @param tag  Tag
         * @return MarkerOptions
         */
        public Builder tag(Object tag) {
            builderTag = tag;
            return this;
        }

        /**
         * Build and return marker object.
         *
         * @return {@link FioriAnnotationOptions } MarkerOptions
         */
        public FioriMarkerOptions build() {
            // Always uses the constructor that takes a priority value; the point stays null if
            // point() was never called.
            return new FioriMarkerOptions(builderPoint, builderTitle, builderIconResourceId, builderDrawable, builderColor, builderLegendTitle, builderClusteringId, builderNumberLabel, builderShowInitials, builderPriorityIconId, builderPriorityValue, builderLayer, builderTag);
        }
    }

    /**
     * Pairs each priority drawable with an order from 1 for low to 4 for very high. The
     * object-header variants repeat the same orders with different drawables.
     */
    public enum PriorityIconResource {
        LOW(R.drawable.ic_priority_low_black_16px, 1),
        MEDIUM(R.drawable.ic_priority_medium_black_16px, 2),
        HIGH(R.drawable.ic_priority_high_black_16px, 3),
        VERY_HIGH(R.drawable.ic_priority_very_high_black_16px, 4),
        LOW_OBJECT_HEADER(R.drawable.ic_priority_low_object_header_16dp, 1),
        MEDIUM_OBJECT_HEADER(R.drawable.ic_priority_medium_object_header_16dp, 2),
        HIGH_OBJECT_HEADER(R.drawable.ic_priority_high_object_header_16dp, 3),
        VERY_HIGH_OBJECT_HEADER(R.drawable.ic_priority_very_high_object_header_16dp, 4);

        private final int iconResId;
        private final double priorityOrder;

        PriorityIconResource(@DrawableRes int iconResId, double priorityOrder) {
            this.iconResId = iconResId;
            this.priorityOrder = priorityOrder;
        }

        public int getIconResId() {
            return iconResId;
        }

        public double getPriorityOrder() {
            return priorityOrder;
        }
    }
}
