/*
 * Builds a signature-capture form cell in code. The constructor creates the key, a cancel button,
 * the pad, an x-mark and underline laid over the pad's bottom, and a footer, and adjustMargins
 * wires them with one ConstraintSet. The pad's signing events keep mSignedDate, which both the
 * watermark and the value read. getValue composes an image through getSignatureBitmapWithWatermark
 * according to mBitmapMode, and setValue puts an image back on the pad. Across configuration
 * changes the strokes travel as PNG bytes in the cell's own Bundle and wait in mPendingSignature
 * until onSizeChanged first sees a size, when restoreUIStateIfNeeded draws them back.
 */
package com.sap.cloud.mobile.fiori.formcell;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.material.button.MaterialButton;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.Utility;
import com.sap.cloud.mobile.fiori.footer.PersistentFooter;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * SignatureCaptureFormCell is a form cell on which the user signs with a finger or stylus.
 *
 * The cell consists of, from top to bottom:
 * <ul>
 *     <li> the key text, with an optional cancel button at its end; </li>
 *     <li> the signature pad, with the x-mark and the underline drawn over its bottom; </li>
 *     <li> a {@link PersistentFooter} with the <b>Clear</b> (primary) and <b>Save</b> (secondary) buttons. </li>
 * </ul>
 *
 * Its value is a {@link SignatureInfo}: the signature image built according to the {@link BitmapMode}, with a
 * watermark made of the watermark title and the signing time formatted by the date-time formatter.
 *
 * <p>
 * <em>Custom layout attributes:</em>
 * </p>
 * <ul>
 *     <li><b>key</b> sets the key text. Defaults to the {@code signature_capture_inline_key} string.</li>
 *     <li><b>keyEnabled</b> toggles the visibility of the key. Defaults to {@code true}.</li>
 *     <li><b>footerEnabled</b> toggles the visibility of the footer. Defaults to {@code true}.</li>
 *     <li><b>bitmapMode</b> the ordinal of the {@link BitmapMode} of the value's image. Defaults to
 *     {@link BitmapMode#REGULAR_WITH_WATERMARK_XMARK_UNDERLINE}.</li>
 * </ul>
 */
public class SignatureCaptureFormCell extends ConstraintLayout implements FormCell<SignatureInfo>, SupportsKey {

    /**
     * What the image of {@link #getSignatureBitmapWithWatermark(boolean)} holds besides the strokes. The ordinals
     * are the values of the {@code bitmapMode} attribute.
     */
    public enum BitmapMode {
        /** The strokes only. */
        REGULAR,
        /** The strokes and the watermark. */
        REGULAR_WITH_WATERMARK,
        /** The strokes, the watermark and the x-mark. */
        REGULAR_WITH_WATERMARK_XMARK,
        /** The strokes, the watermark, the x-mark and the underline. */
        REGULAR_WITH_WATERMARK_XMARK_UNDERLINE
    }

    /** The mark at the start of the line that the user signs on. */
    private static final String XMARK = "X";
    /** Watermark colours: translucent white on dark backgrounds, translucent black on light ones. */
    private static final int LIGHT_WATERMARK_COLOR = Color.argb(0x99, 0xFF, 0xFF, 0xFF);
    /**
     * Both colours share alpha 0x99, that is 153 of 255 or about 60% opaque, so the watermark text
     * stays translucent over whatever lies beneath it.
     */
    private static final int DARK_WATERMARK_COLOR = Color.argb(0x99, 0x00, 0x00, 0x00);
    /**
     * Keys of the Bundle written in onSaveInstanceState and read in onRestoreInstanceState; both
     * sides must use the same keys.
     */
    private static final String STATE_SUPER = "super";
    private static final String STATE_SIGNATURE = "signature";
    private static final String STATE_SIGNED_DATE = "signedDate";

    /** Key text at the top of the cell. */
    protected TextView mHeaderText;
    /** The pad the user signs on. */
    protected SignaturePadFiori mSignaturePad;
    /** The x-mark at the start of the signing line. */
    protected TextView mXmarkText;
    /** The hairline the user signs on. */
    protected View mUnderline;
    /** Footer holding the Clear and Save buttons. */
    protected PersistentFooter mFooter;
    /** Colour resource of the pen in light mode. */
    protected int mPenColor = R.color.black;
    /** Colour resource of the pen in night mode. */
    protected int mPenColorDark = R.color.white;
    /** Listener of the cancel button. */
    protected View.OnClickListener mOnCancelListener;
    /** Set once the cell has been laid out with a size, when a kept state can be put back. */
    protected boolean initialized;
    /** Offsets applied when a signature is drawn back after a configuration change. */
    protected float restorationOffsetX;
    protected float restorationOffsetY;
    /** Horizontal margin of the key, the pad and the cancel button, in pixels. */
    protected int mHorizontalMargin;

    /**
     * Private and final, unlike the other children, so subclasses reach it only through
     * setCancelButtonEnabled and setOnCancelListener.
     */
    private final MaterialButton mCancelButton;
    /**
     * Empty by default; getSignatureBitmapWithWatermark skips an empty or null title, so the
     * watermark then holds only the signing time.
     */
    private String mWatermarkTitle = "";
    /**
     * Medium date and short time in the locale current when the cell is built; a later locale
     * change reaches it only if a new formatter is set.
     */
    private DateFormat mDateTimeFormatter = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT,
            Locale.getDefault());
    private BitmapMode mBitmapMode = BitmapMode.REGULAR_WITH_WATERMARK_XMARK_UNDERLINE;
    /** When the pad was last signed; null while it is empty. */
    private Date mSignedDate;
    /** Whether Save is the footer's primary button (it is the secondary one until swapped). */
    private boolean mSaveIsPrimary;
    /**
     * The footer's click lambdas read these fields at click time, so a listener can be replaced
     * without rewiring the footer.
     */
    private View.OnClickListener mOnSaveListener;
    private View.OnClickListener mOnClearListener;
    private CellValueChangeListener<SignatureInfo> mCellValueChangeListener;
    /** A signature read from the saved instance state, drawn back once the cell is laid out. */
    private Bitmap mPendingSignature;

    /**
     * Passes null attributes, so every styled attribute takes its default.
     */
    public SignatureCaptureFormCell(Context context) {
        this(context, null);
    }

    public SignatureCaptureFormCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read before the children exist; adjustMargins, called at the end of the constructor,
        // places the key, the pad and the cancel button with it.
        mHorizontalMargin = Utility.getHorizontalMarginBasedOnWindowWidthSize(context);

        mHeaderText = new TextView(context);
        mHeaderText.setId(View.generateViewId());
        mHeaderText.setTextAppearance(R.style.TextAppearance_Fiori_Formcell_FormCellKey);
        addView(mHeaderText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mCancelButton = new MaterialButton(context, null, androidx.appcompat.R.attr.borderlessButtonStyle);
        mCancelButton.setId(View.generateViewId());
        mCancelButton.setText(R.string.signature_capture_cancel);
        // The lambda reads mOnCancelListener at click time, so setOnCancelListener works whether
        // it is called before or after this.
        mCancelButton.setOnClickListener(v -> {
            if (mOnCancelListener != null) {
                mOnCancelListener.onClick(v);
            }
        });
        addView(mCancelButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Hidden with GONE, the button takes no space, so the key row is only as tall as the key
        // until setCancelButtonEnabled(true).
        mCancelButton.setVisibility(GONE);

        // The pad fills the space between the key and the footer, and is at least the minimum height
        // when the cell wraps its content.
        mSignaturePad = new SignaturePadFiori(context, null);
        mSignaturePad.setId(View.generateViewId());
        // Zero width and height mean match-constraint in ConstraintLayout: the pad's size comes
        // from the connections adjustMargins makes.
        LayoutParams padParams = new LayoutParams(0, 0);
        padParams.matchConstraintMinHeight =
                (int) getResources().getDimension(R.dimen.signature_capture_formcell_pad_min_height);
        addView(mSignaturePad, padParams);

        // The x-mark and the underline share the field border colour, so together they read as a
        // single signing line.
        int lineColor = getResources().getColor(R.color.sap_ui_field_border_color, context.getTheme());
        mXmarkText = new TextView(context);
        mXmarkText.setId(View.generateViewId());
        mXmarkText.setTextAppearance(R.style.TextAppearance_Fiori_H2);
        mXmarkText.setTextColor(lineColor);
        mXmarkText.setText(XMARK);
        mXmarkText.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        addView(mXmarkText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mUnderline = new View(context);
        mUnderline.setId(View.generateViewId());
        mUnderline.setBackgroundColor(lineColor);
        // Width 0 is match-constraint, stretched to the pad's start and end by adjustMargins; the
        // height is one dp, at least one pixel.
        addView(mUnderline, new LayoutParams(0, Math.max(1, Utility.dpToPx(1))));

        mFooter = new PersistentFooter(context);
        mFooter.setId(View.generateViewId());
        // Clear starts in the primary slot and Save in the secondary one, which matches
        // mSaveIsPrimary starting false.
        mFooter.setPrimaryText(getResources().getString(R.string.signature_capture_clear));
        mFooter.setSecondaryText(getResources().getString(R.string.signature_capture_save));
        addView(mFooter, new LayoutParams(0, LayoutParams.WRAP_CONTENT));

        // obtainStyledAttributes also accepts a null attribute set, so the one-argument
        // constructor gets the defaults below.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SignatureCaptureFormCell, 0, 0);
        if (a.hasValue(R.styleable.SignatureCaptureFormCell_key)) {
            setKey(a.getString(R.styleable.SignatureCaptureFormCell_key));
        } else {
            setKey(getResources().getString(R.string.signature_capture_inline_key));
        }
        // All the children are added by this point, so the adjustMargins call inside setKeyEnabled
        // can find every id.
        setKeyEnabled(a.getBoolean(R.styleable.SignatureCaptureFormCell_keyEnabled, true));
        // Set directly rather than through the setters subclasses override, since they are not built yet.
        mFooter.setVisibility(a.getBoolean(R.styleable.SignatureCaptureFormCell_footerEnabled, true) ? VISIBLE : INVISIBLE);
        // The attribute is taken as an index into BitmapMode.values(), so 0 to 3 are accepted; any
        // other value throws ArrayIndexOutOfBoundsException.
        setBitmapMode(BitmapMode.values()[a.getInt(R.styleable.SignatureCaptureFormCell_bitmapMode,
                BitmapMode.REGULAR_WITH_WATERMARK_XMARK_UNDERLINE.ordinal())]);
        a.recycle();

        // Field initialisers have run by now, so the two resource fields hold their defaults here;
        // setPenColor gets the resolved colour, not the resource id.
        setPenColor(getResources().getColor(Utility.isNightMode(context) ? mPenColorDark : mPenColor, null));
        setOnSignedListener(new OnSignedListener());
        // Clear goes through setOnClearListener, so a later call to it replaces the clearing
        // rather than adding to it.
        setOnClearListener(v -> clearSignature());
        // Installs the wrapper that notifies the value change listener on Save, even when
        // setOnSaveListener is never called.
        installSaveListener(null);
        // Runs last, so the cloned ConstraintSet holds every child.
        adjustMargins();
    }

    // ------------------------------------------------------------------------
    // Signing
    // ------------------------------------------------------------------------

    /**
     * Follows the pad's signing events: keeps the time of signing for the watermark and the value.
     */
    protected class OnSignedListener implements SignaturePad.OnSignedListener {

        /**
         * Protected, so subclasses of the cell can extend it and pass their own to
         * setOnSignedListener.
         */
        protected OnSignedListener() {
        }

        @Override
        public void onStartSigning() {
        }

        @Override
        public void onSigned() {
            // Each completed stroke resets the time, so the value carries the time of the last
            // stroke.
            mSignedDate = new Date();
        }

        @Override
        public void onClear() {
            // Cleared together with the pad, so getSignedDate stamps a fresh time for the next
            // value.
            mSignedDate = null;
        }
    }

    /**
     * Sets the listener of the pad's signing events.
     *
     * @param listener listener
     */
    public void setOnSignedListener(@NonNull OnSignedListener listener) {
        // A replacement whose onSigned or onClear does not call through to these methods stops
        // mSignedDate from being kept.
        mSignaturePad.setOnSignedListener(listener);
    }

    /**
     * @return {@code true} if the pad holds strokes
     */
    public boolean isSigned() {
        // Other methods pair this with mSignaturePad.getRestored() so that a bitmap put back on
        // the pad also counts as content.
        return !mSignaturePad.isEmpty();
    }

    /**
     * Clears the pad.
     */
    public void clearSignature() {
        mSignaturePad.clear();
        // The restored flag is reset as well, because getValue and getSignatureBitmapWithWatermark
        // treat a restored pad as signed.
        mSignaturePad.setRestored(false);
        // Without this the next value would carry the previous signing time.
        mSignedDate = null;
    }

    /**
     * Sets the pen colour, and redraws the strokes already on the pad in it.
     *
     * @param color colour value
     */
    public void setPenColor(int color) {
        mSignaturePad.setPenColor(color);
        // Recolouring needs a laid-out pad that holds strokes or a restored bitmap; otherwise only
        // the colour of new strokes changes.
        if (mSignaturePad.getWidth() > 0 && mSignaturePad.getHeight() > 0
                && (isSigned() || mSignaturePad.getRestored())) {
            Bitmap signature = mSignaturePad.getTransparentSignatureBitmap();
            // A separate copy is needed because the source bitmap is erased before the strokes are
            // drawn back onto it.
            Bitmap strokes = signature.copy(Bitmap.Config.ARGB_8888, false);
            signature.eraseColor(Color.TRANSPARENT);
            Paint recolorPaint = new Paint();
            // SRC_IN keeps each pixel's coverage and gives it the new colour (and its alpha).
            recolorPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            new Canvas(signature).drawBitmap(strokes, 0, 0, recolorPaint);
            // Invalidated so that the recoloured pixels are shown.
            mSignaturePad.invalidate();
        }
    }

    /**
     * Sets the maximum width of the pen stroke.
     *
     * @param width width in pixels
     */
    public void setPenStrokeMaximumWidth(int width) {
        // The pad takes the width in dp.
        mSignaturePad.setMaxWidth(Utility.pxToDp(width));
    }

    @Override
    public boolean isEditable() {
        return mSignaturePad.isEnabled();
    }

    /**
     * Whether the user can draw on the pad.
     */
    @Override
    public void setEditable(boolean editable) {
        mSignaturePad.setEnabled(editable);
    }

    // ------------------------------------------------------------------------
    // Key, x-mark, underline, cancel button
    // ------------------------------------------------------------------------

    @Override
    public CharSequence getKey() {
        return mHeaderText.getText();
    }

    @Override
    public void setKey(CharSequence key) {
        mHeaderText.setText(key);
    }

    @Override
    public void setKeyTextAppearance(int resId) {
        mHeaderText.setTextAppearance(resId);
    }

    /**
     * @return {@code true} if the key is shown
     */
    public boolean isKeyEnabled() {
        return mHeaderText.getVisibility() == VISIBLE;
    }

    /**
     * Shows or hides the key; without it the pad starts at the top of the cell.
     */
    public void setKeyEnabled(boolean enabled) {
        // GONE rather than INVISIBLE frees the key's space; adjustMargins then ties the pad's top
        // to the parent instead.
        mHeaderText.setVisibility(enabled ? VISIBLE : GONE);
        adjustMargins();
    }

    /**
     * Shows or hides the x-mark; it keeps its place in the layout.
     */
    public void setXmarkEnabled(boolean enabled) {
        // INVISIBLE keeps the x-mark's bounds, so it still anchors the watermark's x position and
        // the underline layout.
        mXmarkText.setVisibility(enabled ? VISIBLE : INVISIBLE);
    }

    /**
     * Shows or hides the underline; it keeps its place in the layout.
     */
    public void setUnderlineEnabled(boolean enabled) {
        mUnderline.setVisibility(enabled ? VISIBLE : INVISIBLE);
    }

    /**
     * Shows or hides the cancel button at the end of the key row.
     */
    public void setCancelButtonEnabled(boolean enabled) {
        // GONE lets the key row shrink back to the key alone.
        mCancelButton.setVisibility(enabled ? VISIBLE : GONE);
    }

    /**
     * Sets the listener of the cancel button.
     */
    public void setOnCancelListener(View.OnClickListener onClickListener) {
        mOnCancelListener = onClickListener;
    }

    /**
     * Sets the horizontal margin of the key, the pad and the cancel button.
     *
     * @param margin margin in dp
     */
    public void setHorizontalMargin(int margin) {
        // Converted here, so mHorizontalMargin always holds pixels, like the value set in the
        // constructor.
        mHorizontalMargin = Utility.dpToPx(margin);
        adjustMargins();
    }

    /**
     * Sets the vertical offset used when a signature is drawn back after a change of orientation.
     */
    public void setRestorationOffsetY(float offsetY) {
        restorationOffsetY = offsetY;
    }

    // ------------------------------------------------------------------------
    // Footer
    // ------------------------------------------------------------------------

    /**
     * @return the footer with the Clear and Save buttons
     */
    public PersistentFooter getFooter() {
        return mFooter;
    }

    /**
     * @return {@code true} if the footer is shown
     */
    public boolean isFooterEnabled() {
        return mFooter.getVisibility() == VISIBLE;
    }

    /**
     * Shows or hides the footer; a hidden footer keeps its place in the layout.
     */
    public void setFooterEnabled(boolean enable) {
        // INVISIBLE keeps the footer's height, so the pad's bottom constraint and its size do not
        // move.
        mFooter.setVisibility(enable ? VISIBLE : INVISIBLE);
    }

    /**
     * Swaps the Save and Clear buttons of the footer (Clear is the primary button until swapped).
     */
    public void swapSaveAndClearButtons() {
        // mFooter.swapButtons() is paired with flipping mSaveIsPrimary, which records which slot
        // now holds Save so later listener setters target the right button; a second call returns
        // to the start.
        mFooter.swapButtons();
        mSaveIsPrimary = !mSaveIsPrimary;
    }

    /**
     * Sets the listener of the Save button; the cell's value change listener is told the new value
     * first.
     */
    public void setOnSaveListener(View.OnClickListener onClickListener) {
        installSaveListener(onClickListener);
    }

    private void installSaveListener(View.OnClickListener onClickListener) {
        // Kept in a field that the wrapper reads at click time.
        mOnSaveListener = onClickListener;
        // The value change listener gets getValue() before the caller's listener runs, so the
        // caller acts after the value is reported.
        View.OnClickListener listener = v -> {
            if (mCellValueChangeListener != null) {
                mCellValueChangeListener.cellChanged(getValue());
            }
            if (mOnSaveListener != null) {
                mOnSaveListener.onClick(v);
            }
        };
        // Save is in the secondary slot until swapSaveAndClearButtons flips mSaveIsPrimary.
        if (mSaveIsPrimary) {
            mFooter.setPrimaryActionClickListener(listener);
        } else {
            mFooter.setSecondaryActionClickListener(listener);
        }
    }

    /**
     * Sets the listener of the Clear button.
     */
    public void setOnClearListener(View.OnClickListener onClickListener) {
        mOnClearListener = onClickListener;
        View.OnClickListener listener = v -> {
            if (mOnClearListener != null) {
                mOnClearListener.onClick(v);
            }
        };
        // This mirrors installSaveListener: Clear goes into whichever slot Save does not hold.
        if (mSaveIsPrimary) {
            mFooter.setSecondaryActionClickListener(listener);
        } else {
            mFooter.setPrimaryActionClickListener(listener);
        }
    }

    // ------------------------------------------------------------------------
    // Value
    // ------------------------------------------------------------------------

    public String getWatermarkTitle() {
        return mWatermarkTitle;
    }

    /**
     * Sets the title written in the watermark and given in the value.
     */
    public void setWatermarkTitle(String watermarkTitle) {
        // A null or empty title is allowed; the watermark then leaves out the title line.
        mWatermarkTitle = watermarkTitle;
    }

    public DateFormat getDateTimeFormatter() {
        return mDateTimeFormatter;
    }

    /**
     * Sets the format of the signing time written in the watermark.
     */
    public void setDateTimeFormatter(DateFormat dateTimeFormatter) {
        // Used when the watermark is drawn, not when the time is recorded.
        mDateTimeFormatter = dateTimeFormatter;
    }

    public BitmapMode getBitmapMode() {
        return mBitmapMode;
    }

    /**
     * Sets what the value's image holds besides the strokes.
     */
    public void setBitmapMode(BitmapMode bitmapMode) {
        // Affects only images built after the call; the views on screen are not changed.
        mBitmapMode = bitmapMode;
    }

    /**
     * Builds the signature image as large as the pad: the x-mark and the underline where they stand over the
     * pad, the watermark (title and signing time) at the top, and the strokes, according to the bitmap mode.
     *
     * @param useLightWatermark {@code true} for a light watermark (for dark backgrounds)
     * @return the image, or null before the pad has been laid out
     */
    public Bitmap getSignatureBitmapWithWatermark(boolean useLightWatermark) {
        int width = mSignaturePad.getWidth();
        int height = mSignaturePad.getHeight();
        // The image is as large as the pad, so before layout there is no size to build it with.
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // Layers are painted from the bottom up: x-mark and underline, then the watermark text,
        // then the strokes on top.
        if (mBitmapMode == BitmapMode.REGULAR_WITH_WATERMARK_XMARK
                || mBitmapMode == BitmapMode.REGULAR_WITH_WATERMARK_XMARK_UNDERLINE) {
            drawOverPad(canvas, mXmarkText);
        }
        if (mBitmapMode == BitmapMode.REGULAR_WITH_WATERMARK_XMARK_UNDERLINE) {
            drawOverPad(canvas, mUnderline);
        }
        if (mBitmapMode != BitmapMode.REGULAR) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(useLightWatermark ? LIGHT_WATERMARK_COLOR : DARK_WATERMARK_COLOR);
            // The watermark takes the key's text size in pixels.
            paint.setTextSize(mHeaderText.getTextSize());
            List<String> lines = new ArrayList<>();
            if (mWatermarkTitle != null && !mWatermarkTitle.isEmpty()) {
                lines.add(mWatermarkTitle);
            }
            // The time line is always present, so a mode with a watermark and no title still shows
            // the date; on an unsigned pad getSignedDate supplies the current time.
            lines.add(mDateTimeFormatter.format(getSignedDate()));
            // x is the x-mark's left edge in the pad's coordinates; an x-mark at 48 px in a pad
            // that starts at 32 px gives 16.
            float x = mXmarkText.getLeft() - mSignaturePad.getLeft();
            // Ascent is negative, so the first baseline sits one ascent below the top and the text
            // touches the image's top; each further line moves down by the font spacing.
            float y = -paint.ascent();
            for (String line : lines) {
                canvas.drawText(line, x, y, paint);
                y += paint.getFontSpacing();
            }
        }
        // A restored bitmap is drawn even though the pad reports itself empty.
        if (isSigned() || mSignaturePad.getRestored()) {
            canvas.drawBitmap(mSignaturePad.getTransparentSignatureBitmap(), 0, 0, null);
        }
        return bitmap;
    }

    /** Draws a child that stands over the pad at its place relative to the pad. */
    private void drawOverPad(Canvas canvas, View child) {
        canvas.save();
        // Translating by the child's offset from the pad maps the child's own origin to where it
        // sits over the pad; save and restore undo the shift before the next layer.
        canvas.translate(child.getLeft() - mSignaturePad.getLeft(), child.getTop() - mSignaturePad.getTop());
        child.draw(canvas);
        canvas.restore();
    }

    private Date getSignedDate() {
        // Stamps the current time once and keeps it, so repeated calls on an unsigned pad return
        // the same time.
        if (mSignedDate == null) {
            mSignedDate = new Date();
        }
        return mSignedDate;
    }

    /**
     * @return the signature: its image (with a light watermark in night mode), the watermark title and the
     * signing time, valid when the pad holds a signature
     */
    @Override
    public SignatureInfo getValue() {
        // A restored pad counts as signed, so a signature put back after a configuration change
        // can still be read.
        boolean signed = isSigned() || mSignaturePad.getRestored();
        if (!signed) {
            // With no content the value has no image and no date but keeps the title.
            return new SignatureInfo(null, mWatermarkTitle, null, false);
        }
        // Night mode picks the light watermark, meant for dark backgrounds.
        return new SignatureInfo(getSignatureBitmapWithWatermark(Utility.isNightMode(getContext())),
                mWatermarkTitle, getSignedDate(), true);
    }

    /**
     * Puts the value's image on the pad (a null value or image clears it) and takes its title and time.
     */
    @Override
    public void setValue(SignatureInfo value) {
        // A value without an image clears the pad, which also drops the signing time.
        if (value == null || value.getBitmap() == null) {
            clearSignature();
        } else {
            mSignaturePad.setSignatureBitmap(value.getBitmap());
            // Assigned after setSignatureBitmap, so the value's date is the one kept, whatever the
            // pad's signing callbacks record during that call.
            mSignedDate = value.getDate();
        }
        // A null title leaves the current watermark title unchanged.
        if (value != null && value.getTitle() != null) {
            mWatermarkTitle = value.getTitle();
        }
    }

    @Override
    public int getCellType() {
        return WidgetType.SIGNATURE_CAPTURE_CELL.ordinal();
    }

    @Override
    public void setCellValueChangeListener(CellValueChangeListener<SignatureInfo> listener) {
        mCellValueChangeListener = listener;
    }

    @Override
    public CellValueChangeListener<SignatureInfo> getCellValueChangeListener() {
        return mCellValueChangeListener;
    }

    // ------------------------------------------------------------------------
    // Layout
    // ------------------------------------------------------------------------

    /**
     * Places the key and the cancel button at the top, the footer at the bottom, the pad between
     * them, and the x-mark and underline over the bottom of the pad.
     */
    protected void adjustMargins() {
        ConstraintSet constraintSet = new ConstraintSet();
        // clone(this) copies the constraints every child has now, so only the connections set
        // below change.
        constraintSet.clone(this);
        int headerId = mHeaderText.getId();
        int cancelId = mCancelButton.getId();
        int padId = mSignaturePad.getId();
        int xmarkId = mXmarkText.getId();
        int underlineId = mUnderline.getId();
        int footerId = mFooter.getId();

        constraintSet.connect(headerId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP,
                (int) getResources().getDimension(R.dimen.signature_formcell_key_margin_top));
        constraintSet.connect(headerId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START,
                mHorizontalMargin);

        // Tying top and bottom to the key centres the cancel button on the key row.
        constraintSet.connect(cancelId, ConstraintSet.TOP, headerId, ConstraintSet.TOP);
        constraintSet.connect(cancelId, ConstraintSet.BOTTOM, headerId, ConstraintSet.BOTTOM);
        constraintSet.connect(cancelId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END,
                mHorizontalMargin);

        constraintSet.connect(footerId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        constraintSet.connect(footerId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        constraintSet.connect(footerId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);

        // With the key GONE the pad starts at the parent's top; otherwise it starts under the key.
        if (isKeyEnabled()) {
            constraintSet.connect(padId, ConstraintSet.TOP, headerId, ConstraintSet.BOTTOM);
        } else {
            constraintSet.connect(padId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        }
        // With its 0x0 params the pad fills the space between the key and the footer.
        constraintSet.connect(padId, ConstraintSet.BOTTOM, footerId, ConstraintSet.TOP);
        constraintSet.connect(padId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START,
                mHorizontalMargin);
        constraintSet.connect(padId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END,
                mHorizontalMargin);

        // The underline follows the pad's bottom edge and width, and the x-mark stands on the
        // underline at the pad's start; both overlap the pad.
        constraintSet.connect(underlineId, ConstraintSet.BOTTOM, padId, ConstraintSet.BOTTOM);
        constraintSet.connect(underlineId, ConstraintSet.START, padId, ConstraintSet.START);
        constraintSet.connect(underlineId, ConstraintSet.END, padId, ConstraintSet.END);

        constraintSet.connect(xmarkId, ConstraintSet.BOTTOM, underlineId, ConstraintSet.TOP);
        constraintSet.connect(xmarkId, ConstraintSet.START, padId, ConstraintSet.START);

        constraintSet.applyTo(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout with a size is when a kept signature can be drawn back.
        if (!initialized && w > 0 && h > 0) {
            initialized = true;
            post(this::restoreUIStateIfNeeded);
        }
    }

    // ------------------------------------------------------------------------
    // State across configuration changes
    // ------------------------------------------------------------------------

    /**
     * Puts back a signature kept across a configuration change, once the cell has been laid out
     * (until then it does nothing; it runs again by itself after the first layout).
     */
    public void restoreUIStateIfNeeded() {
        // Before the first sized layout the call does nothing; onSizeChanged calls it again once
        // there is a size.
        if (!initialized || mPendingSignature == null) {
            return;
        }
        // The time read from the state is held across setSignatureBitmap, so it is the time that
        // remains afterwards.
        Date signedDate = mSignedDate;
        mSignaturePad.setSignatureBitmap(mPendingSignature);
        mSignedDate = signedDate;
        // Cleared so that a later call does nothing.
        mPendingSignature = null;
    }

    /**
     * Called before the cell's state is saved for a configuration change. This cell keeps its signature in
     * the saved instance state; subclasses keep more here.
     */
    public void saveUIStateBeforeConfigChange() {
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        saveUIStateBeforeConfigChange();
        Bundle bundle = new Bundle();
        bundle.putParcelable(STATE_SUPER, super.onSaveInstanceState());
        // Only a signed, laid-out pad is saved; PNG is lossless and keeps the transparent
        // background, and its quality argument is ignored.
        if (isSigned() && mSignaturePad.getWidth() > 0 && mSignaturePad.getHeight() > 0) {
            ByteArrayOutputStream signature = new ByteArrayOutputStream();
            mSignaturePad.getTransparentSignatureBitmap().compress(Bitmap.CompressFormat.PNG, 100, signature);
            bundle.putByteArray(STATE_SIGNATURE, signature.toByteArray());
            if (mSignedDate != null) {
                bundle.putLong(STATE_SIGNED_DATE, mSignedDate.getTime());
            }
        }
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // The parent's state is unwrapped first, the same way onSaveInstanceState wrapped it.
            super.onRestoreInstanceState(bundle.getParcelable(STATE_SUPER));
            byte[] signature = bundle.getByteArray(STATE_SIGNATURE);
            // decodeByteArray returns null for bytes it cannot decode, which leaves nothing
            // pending.
            mPendingSignature = signature == null ? null
                    : BitmapFactory.decodeByteArray(signature, 0, signature.length);
            if (bundle.containsKey(STATE_SIGNED_DATE)) {
                mSignedDate = new Date(bundle.getLong(STATE_SIGNED_DATE));
            }
            // If the cell is already laid out the signature goes back now; otherwise onSizeChanged
            // does it later.
            restoreUIStateIfNeeded();
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    /**
     * The children have generated ids that change from one instance to the next, so only the cell itself
     * keeps state.
     */
    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Saves only this view's own state; the children get theirs from the cell's Bundle, not
        // under their ids.
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }
}
