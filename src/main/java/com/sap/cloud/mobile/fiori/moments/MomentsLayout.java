/*
 * Lays out and paints a no-data screen on a Canvas: a drawable image centered above a one-line
 * headline and a wrapped sub headline. The constructor prepares two text paints with theme colors
 * and default resource strings, and the typeface and text appearance setters can restyle them
 * afterwards. drawData needs a drawable, which setImage or setDimensions provides. setDimensions
 * stores the view size, resets the image pre-scale and reloads the default drawable, which
 * setImage caps at 520dp when the view is wider than 496dp. drawData measures the text, shrinks
 * the image into the space left, drops it below 200dp and centers the whole block.
 */
package com.sap.cloud.mobile.fiori.moments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;

import androidx.annotation.DrawableRes;
import androidx.annotation.StyleRes;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.color.MaterialColors;
import com.sap.cloud.mobile.fiori.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Draws the contents of a moment: the image, the headline and the sub headline.
 */
public class MomentsLayout {
    private static final Logger logger = LoggerFactory.getLogger(MomentsLayout.class);
    private Drawable mDrawableImage = null;

    private TextPaint mHeadlineTextPaint;
    private TextPaint mSubHeadlineTextPaint;
    private Paint mPaint;
    private Context mContext;
    /**
     * The view size in pixels comes from setDimensions. It stays zero until then, so setImage does
     * not scale the image before that call.
     */
    private float mHeight;
    private float mWidth;
    private CharSequence mHeadlineText;
    private CharSequence mSubHeadlineText;
    /**
     * Pre-scale for the image's intrinsic size. setImage multiplies into it and setDimensions
     * resets it to 1, so repeated setImage calls without a reset compound the factor.
     */
    private float mScaleNoDataImageScaleFactor = 1;
    private DisplayMetrics mDisplayMetrics;

    /**
     * Sizes in device-independent pixels
     */
    private static final int MAX_IMAGE_WIDTH_DP = 520;
    private static final int MAX_IMAGE_HEIGHT_DP = 520;
    private static final int MIN_IMAGE_WIDTH_DP = 200;
    private static final int MIN_IMAGE_HEIGHT_DP = 200;
    private static final int MAX_SUB_HEADLINE_WIDTH_DP = 448;
    private static final int MAIN_HEADLINE_SUB_TEXT_GAP_DP = 12;
    public static final int MAIN_TEXT_SP_VALUE = 16;
    public static final int SUB_TEXT_SP_VALUE = 14;
    /**
     * These are the values of the android:typeface attribute that getTypefaceFromAttrs checks. Any
     * other value falls back to sans serif.
     */
    private static final int SANS = 1;
    private static final int SERIF = 2;
    private static final int MONOSPACE = 3;


    /**
     * The given paint is copied, so changes made here never reach the caller's paint. Both text
     * paints start as copies of this centered paint.
     */
    public MomentsLayout(Context context, Paint paint) {
        mContext = context;
        mDisplayMetrics = context.getResources().getDisplayMetrics();
        mPaint = new Paint(paint);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mHeadlineTextPaint = new TextPaint(mPaint);
        mSubHeadlineTextPaint = new TextPaint(mPaint);
        mHeadlineText = context.getString(R.string.moments_default_no_data_headline);
        mSubHeadlineText = context.getString(R.string.moments_default_no_data_subheadline);

        // The theme attribute color is used when the theme defines it; otherwise the fixed
        // resource color applies.
        mHeadlineTextPaint.setColor(MaterialColors.getColor(context, R.attr.sap_fiori_color_t1, context.getResources().getColor(R.color.sap_ui_base_text, null)));
        mSubHeadlineTextPaint.setColor(MaterialColors.getColor(context, R.attr.sap_fiori_color_t2, context.getResources().getColor(R.color.sap_ui_content_label_color, null)));


        // The sp constants are converted with the display density only; for example, 16 at density
        // 2.0 gives 32px.
        mHeadlineTextPaint.setTextSize(convertDpToPixel(MAIN_TEXT_SP_VALUE));
        mSubHeadlineTextPaint.setTextSize(convertDpToPixel(SUB_TEXT_SP_VALUE));
        mSubHeadlineTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * To convert device-independent pixels into pixels
     *
     * @param dp device-independent pixels value
     * @return return the pixel value
     */
    private float convertDpToPixel(float dp) {
        // For example, 520dp at density 3.0 is 1560px.
        return mDisplayMetrics.density * dp;
    }

    public void setTypeFace(Typeface tf) {
        mSubHeadlineTextPaint.setTypeface(tf);
        mHeadlineTextPaint.setTypeface(tf);
    }


    public void setHeadlineTextAppearance(@StyleRes int resId) {
        // createTextPaint restyles this paint in place, because it is never null here.
        mHeadlineTextPaint = createTextPaint(mHeadlineTextPaint, resId);
    }

    public void setSubheadlineTextAppearance(@StyleRes int resId) {
        mSubHeadlineTextPaint = createTextPaint(mSubHeadlineTextPaint, resId);
    }

    /**
     * Reads a TextAppearance style and applies color, size, letter spacing and typeface to the
     * paint, creating an anti-aliased paint when it is null. A zero value counts as unset, so the
     * paint keeps its earlier value for that property.
     */
    protected TextPaint createTextPaint(TextPaint textPaint, int resId) {
        if (textPaint == null) {
            textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        }
        TypedArray textAppearanceAttributes =
                mContext.obtainStyledAttributes(resId, R.styleable.TextAppearance);
        int textColor =
                textAppearanceAttributes.getColor(R.styleable.TextAppearance_android_textColor, 0);
        if (textColor != 0) {
            textPaint.setColor(textColor);
        }
        int textSize =
                textAppearanceAttributes.getDimensionPixelSize(R.styleable.TextAppearance_android_textSize, 0);
        if (textSize != 0) {
            textPaint.setTextSize(textSize);
        }
        float letterSpacing =
                textAppearanceAttributes.getFloat(R.styleable.TextAppearance_android_letterSpacing, 0f);
        if (letterSpacing != 0) {
            textPaint.setLetterSpacing(letterSpacing);
        }
        String fontFamily =
                textAppearanceAttributes.getString(R.styleable.TextAppearance_android_fontFamily);
        // -1 marks an absent attribute. The typeface then falls through to the default, and the
        // style step clears fake bold and skew.
        int typefaceIndex = textAppearanceAttributes.getInt(R.styleable.TextAppearance_android_typeface, -1);
        int styleIndex = textAppearanceAttributes.getInt(R.styleable.TextAppearance_android_textStyle, -1);

        Typeface typeface = getTypefaceFromAttrs(fontFamily, typefaceIndex, styleIndex);

        setTypeFaceAndStyle(textPaint, typeface, styleIndex);
        // The array is recycled only after every attribute has been read, since a TypedArray
        // cannot be used after recycling.
        textAppearanceAttributes.recycle();
        return textPaint;
    }

    /**
     * Applies the style to the typeface and fakes whatever the resolved font lacks. For style 3
     * (bold italic) and a font of style 1 (bold), need is 3 & ~1 = 2, so only the italic skew of
     * -0.25 is set.
     */
    private void setTypeFaceAndStyle(Paint textPaint, Typeface typeface, int style) {
        if (style > 0) {
            if (typeface == null) {
                typeface = Typeface.defaultFromStyle(style);
            } else {
                typeface = Typeface.create(typeface, style);
            }

            int typefaceStyle = typeface != null ? typeface.getStyle() : 0;
            int need = style & ~typefaceStyle;
            textPaint.setFakeBoldText((need & Typeface.BOLD) != 0);
            textPaint.setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);
        } else {
            textPaint.setFakeBoldText(false);
            textPaint.setTextSkewX(0);
        }

        // The typeface is set even when it is null, which leaves the paint on the default
        // typeface.
        textPaint.setTypeface(typeface);
    }

    /**
     * Resolves in order: an xml font resource named by the family, then a system family by name,
     * then the typeface index, ending at sans serif.
     */
    private Typeface getTypefaceFromAttrs(String familyName, int typefaceIndex, int styleIndex) {
        if (familyName != null) {
            if (familyName.endsWith(".xml")) {
                // Try loading xml font resource.
                String fontFileName = familyName.substring(0, familyName.length() - 4);
                if (fontFileName.indexOf('/') >= 0) {
                    fontFileName = fontFileName.substring(fontFileName.lastIndexOf('/') + 1);
                } else if (fontFileName.indexOf('\\') >= 0) {
                    fontFileName = fontFileName.substring(fontFileName.lastIndexOf('\\') + 1);
                }
                @SuppressLint("DiscouragedApi")
                int fontResId = mContext.getResources().getIdentifier(fontFileName, "font", mContext.getPackageName());
                Typeface typeface = null;
                if (fontResId != 0) {
                    try {
                        typeface = ResourcesCompat.getFont(mContext, fontResId);
                    } catch (Resources.NotFoundException e) {
                        // A missing font is only logged, and resolution continues with the family
                        // name.
                        logger.info(e.getMessage());
                    }
                }
                if (typeface != null) {
                    return typeface;
                }
            }
            // This step runs for every non-null family, including an xml one whose resource was
            // not found.
            Typeface typeface = Typeface.create(familyName, styleIndex);
            if (typeface != null) {
                return typeface;
            }
        }
        switch (typefaceIndex) {
            case SANS:
                return Typeface.SANS_SERIF;
            case SERIF:
                return Typeface.SERIF;
            case MONOSPACE:
                return Typeface.MONOSPACE;
            default:
                return Typeface.SANS_SERIF;
        }
    }

    /**
     * Loads the drawable. Only when the view is wider than 496dp does it cap the pre-scale, first
     * by width and then by height, against 520dp. At density 1, with a 600px view and a 1040x520
     * image, the width check gives 0.5, and the height check sees 260 ≤ 520 and keeps 0.5.
     */
    public void setImage(@DrawableRes int resId) {

        mDrawableImage = mContext.getDrawable(resId);
        float intrinsicWidth = mDrawableImage.getIntrinsicWidth();
        float intrinsicHeight = mDrawableImage.getIntrinsicHeight();
        if (convertDpToPixel(MAX_IMAGE_WIDTH_DP - 24) < mWidth) {
            mScaleNoDataImageScaleFactor *=
                    (intrinsicWidth > convertDpToPixel(MAX_IMAGE_WIDTH_DP) ?
                            convertDpToPixel(MAX_IMAGE_WIDTH_DP) / intrinsicWidth : 1);
            mScaleNoDataImageScaleFactor *=
                    (mScaleNoDataImageScaleFactor * intrinsicHeight > convertDpToPixel(MAX_IMAGE_HEIGHT_DP) ?
                            convertDpToPixel(MAX_IMAGE_HEIGHT_DP) / intrinsicHeight : 1);
        }
    }

    public void setDimensions(float width, float height) {
        mWidth = width;
        mHeight = height;
        // The factor is reset before the reload so old scales do not compound. The reload also
        // replaces any image chosen earlier with the default drawable.
        mScaleNoDataImageScaleFactor = 1;
        setImage(R.drawable.img_moments_scene_unabletoload);
    }

    public void setHeadline(CharSequence headline) {
        // A null value keeps the current text, so the constructor's default survives a missing
        // attribute.
        if (headline != null) {
            mHeadlineText = headline;
        }
    }

    public void setSubheadline(CharSequence subheadline) {
        if (subheadline != null) {
            mSubHeadlineText = subheadline;
        }
    }

    /**
     * Draws the image, headline and sub headline as one block centered in the stored view size.
     */
    public void drawData(Canvas canvas) {
        mPaint.getTextSize();
        StaticLayout staticLayout;
        Rect textBounds = new Rect();
        if (mHeadlineText != null) {
            mHeadlineTextPaint.getTextBounds(String.valueOf(mHeadlineText), 0, mHeadlineText.length(), textBounds);
        }

        if (mSubHeadlineText != null) {
            // Wraps to the canvas width, capped at 448dp; at density 2, a 1080px canvas wraps at
            // 896px.
            staticLayout = new StaticLayout(mSubHeadlineText,
                    mSubHeadlineTextPaint,
                    canvas.getWidth() >= convertDpToPixel(MAX_SUB_HEADLINE_WIDTH_DP) ?
                            (int) convertDpToPixel(MAX_SUB_HEADLINE_WIDTH_DP) : canvas.getWidth(),
                    Layout.Alignment.ALIGN_NORMAL,
                    1,
                    0,
                    false);
        } else {
            staticLayout = null;
        }

        int intrinsicWidth = mDrawableImage.getIntrinsicWidth();
        int intrinsicHeight = mDrawableImage.getIntrinsicHeight();
        float scaledImageWidth = intrinsicWidth * mScaleNoDataImageScaleFactor;
        float scaledImageHeight = intrinsicHeight * mScaleNoDataImageScaleFactor;
        float gap = convertDpToPixel(MAIN_HEADLINE_SUB_TEXT_GAP_DP);
        // The headline height and the gap count only when a sub headline exists. Without one, the
        // image is centered alone.
        float totalTextHeight = staticLayout != null ? textBounds.height() + staticLayout.getHeight() + gap : 0;

        // Shrinks the image so image plus text fit the height, then shrinks it further if it is
        // still wider than the view. For example, an 800px height, 100px of text and a 900px image
        // give 700/900, about 0.78.
        float drawScaleFactor =
                (scaledImageHeight + totalTextHeight > mHeight ? (mHeight - totalTextHeight) / scaledImageHeight : 1);
        drawScaleFactor *=
                (drawScaleFactor * scaledImageWidth > mWidth ? mWidth / scaledImageWidth : 1);
        scaledImageHeight *= drawScaleFactor;
        scaledImageWidth *= drawScaleFactor;
        // An image under 200dp on either side collapses to zero size, leaving only the text
        // centered.
        if (scaledImageHeight < convertDpToPixel(MIN_IMAGE_HEIGHT_DP) || scaledImageWidth < convertDpToPixel(MIN_IMAGE_WIDTH_DP)) {
            scaledImageHeight = 0;
            scaledImageWidth = 0;
        }
        RectF imageBounds = new RectF(
                0,
                0,
                scaledImageWidth,
                scaledImageHeight
        );
        Matrix matrix = new Matrix();

        // Centers the block horizontally by the image width and vertically by image plus text
        // height. The same matrix places the text points below the image.
        matrix.setTranslate((mWidth - scaledImageWidth) / 2, (mHeight - (scaledImageHeight + totalTextHeight)) / 2);
        matrix.mapRect(imageBounds);

        Rect bounds = new Rect();
        imageBounds.round(bounds);
        mDrawableImage.setBounds(bounds);
        mDrawableImage.draw(canvas);

        float[] points = new float[2];

        if (mHeadlineText != null) {
            // The headline baseline sits its measured height below the image bottom. The x value
            // is the block center, which the center-aligned paint draws around.
            matrix.mapPoints(points, new float[]{scaledImageWidth / 2, scaledImageHeight + textBounds.height()});
            canvas.drawText(String.valueOf(mHeadlineText), points[0], points[1], mHeadlineTextPaint);
        }

        if (staticLayout != null) {
            matrix.mapPoints(points, new float[]{scaledImageWidth / 2, scaledImageHeight + textBounds.height() + gap});
            // Moves the canvas origin to the block center just below the headline and gap, and the
            // layout draws from there. The translation stays on the canvas after this method
            // returns.
            canvas.translate(points[0], points[1]);
            staticLayout.draw(canvas);
        }


    }
}
