package com.sap.cloud.mobile.fiori.formcell;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.graphics.ColorUtils;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.google.android.material.color.MaterialColors;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.Utility;
import com.sap.cloud.mobile.fiori.footer.PersistentFooter;

/**
 * SignatureCaptureInline is an extension of SignatureCaptureFormCell that consolidates the save and clear buttons
 * into one {@link PersistentFooter} view.
 *
 * The cell consists of:
 *    <ul>
 *    <li> PersistentFooter. </li>
 *    <li> Signature pad. </li>
 *    <li> Scrim with helper text. </li>
 *    <li> Key text. </li>
 *    <li> Asterisk for required fields. </li>
 *   </ul>
 *
 * <p>
 * <em>Custom layout attributes:</em>
 * </p>
 * <ul>
 *     <li><b>helperTextAppearance</b> sets the appearance of the scrim helper text. Accepts resource id. Defaults to
 *     {@code TextAppearance.Fiori.Body1} appearance.
 *     </li>
 *     <li><b>signatureField_marginHorizontal</b> sets the horizontal margin of the
 *     cell's signature field. Accepts resource id or dimension. Defaults to a margin based on the window width.
 *     </li>
 *     <li><b>key</b> sets the cell's key text. Accepts resource id. Defaults to the
 *     {@code signature_capture_inline_key} string.
 *     </li>
 *     <li><b>keyEnabled</b> toggles the visibility of the cell's key. Defaults to {@code true}.
 *     </li>
 *     <li><b>helperText</b> sets the helper text of the cell. Accepts resource id. Defaults to the
 *     {@code signature_capture_inline_helper} string.
 *     </li>
 *     <li><b>helperEnabled</b> toggles the visibility of the scrim helper text. Default is {@code true}.
 *     </li>
 *     <li><b>isRequired</b> toggles the required indicator. Defaults to {@code false}.
 *     </li>
 *     <li><b>footerEnabled</b> toggles the visibility of the cell's footer. Defaults to {@code true}.
 *     </li>
 *     <li><b>cancelButtonEnabled</b> toggles the cancel button. Defaults to {@code true}.
 *     </li>
 *     <li><b>restorationOffsetY</b> sets the vertical offset used when restoring a signature. Defaults to 0.
 *     </li>
 * </ul>
 */
public class SignatureCaptureInline extends SignatureCaptureFormCell implements SupportsHelperText {
    public static final float PEN_SUBMITTED_ALPHA = 0.4f;
    public static final float SCRIM_AFFECTED_COMPONENTS_ALPHA = 0.2f;

    /**
     * Asterisk character used as a required indicator when {@link #setIsRequired(boolean)} is
     * {@code true}.
     */
    private char mRequiredIndicator;

    /** Key string displayed in the cell. */
    private CharSequence mKey;

    /**
     * Color of the {@link #mRequiredIndicator}'s text. Defaults to the sap_fiori_color_t2 theme attribute.
     */
    private int mRequiredIndicatorColor;

    /** View object that affects how cell looks & interacts. */
    private View mScrimView;

    /** Helper text inside of the {@link #mScrimView}. */
    private TextView mScrimHelperText;

    /** Custom footer displayed when user hits Reenter button. */
    private PersistentFooter mReenterFooter;
    /** Footer object used for swapping footers. */
    private PersistentFooter mCurrentFooter;

    /** Does cell contain the required indicator. */
    private boolean mIsRequired;

    /** Is cell using footer. */
    private final boolean mIsUsingFooter;

    /** Whether the signature has been saved. */
    private boolean isInSavedState;

    /** Is cell is using Cancel Button. */
    private boolean mIsUsingCancelButton;

    /**
     * Constructor with Context as a Parameter.
     *
     * @param context
     * 				context of cell
     */
    public SignatureCaptureInline(Context context) {
        this(context, null);
    }

    /**
     * Constructor with Context, and AttributeSet as Parameters.
     *
     * @param context
     * 				context of cell
     * @param attrs
     * 				cell attributes
     */
    public SignatureCaptureInline(Context context, AttributeSet attrs) {
        super(context, attrs);

        initializeInlineComponents(context);
        mRequiredIndicator = '*';
        mRequiredIndicatorColor = MaterialColors.getColor(getContext(),
                R.attr.sap_fiori_color_t2,
                getContext().getResources().getColor(R.color.sap_ui_formcell_key_unfocused, getContext().getTheme()));
        TypedArray inlineAttributes = context.obtainStyledAttributes(attrs, R.styleable.SignatureCaptureFormCell, 0, 0);
        mIsRequired = inlineAttributes.getBoolean(R.styleable.SignatureCaptureFormCell_isRequired, false);
        setHelperEnabled(inlineAttributes.getBoolean(R.styleable.SignatureCaptureFormCell_helperEnabled, true));
        if (inlineAttributes.hasValue(R.styleable.SignatureCaptureFormCell_helperText)) {
            setHelperText(inlineAttributes.getString(R.styleable.SignatureCaptureFormCell_helperText));
        } else {
            setHelperText(getResources().getString(R.string.signature_capture_inline_helper));
        }
        setHelperTextAppearance(inlineAttributes.getResourceId(R.styleable.SignatureCaptureFormCell_helperTextAppearance,
                R.style.TextAppearance_Fiori_Body1));
        setKeyEnabled(inlineAttributes.getBoolean(R.styleable.SignatureCaptureFormCell_keyEnabled, true));
        mIsUsingFooter = inlineAttributes.getBoolean(R.styleable.SignatureCaptureFormCell_footerEnabled, true);
        setFooterEnabled(mIsUsingFooter);
        if (inlineAttributes.hasValue(R.styleable.SignatureCaptureFormCell_key)) {
            setKey(inlineAttributes.getString(R.styleable.SignatureCaptureFormCell_key));
        } else {
            setKey(getResources().getString(R.string.signature_capture_inline_key));
        }
        int horizontalMarginPx = (int) inlineAttributes.getDimension(R.styleable.SignatureCaptureFormCell_signatureField_marginHorizontal,
                Utility.getHorizontalMarginBasedOnWindowWidthSize(getContext()));
        setHorizontalMargin(Utility.pxToDp(horizontalMarginPx));
        mIsUsingCancelButton = inlineAttributes.getBoolean(R.styleable.SignatureCaptureFormCell_cancelButtonEnabled, true);
        setRestorationOffsetY(inlineAttributes.getFloat(R.styleable.SignatureCaptureFormCell_restorationOffsetY, 0));
        inlineAttributes.recycle();
        init();
    }

    @Override
    public int getCellType() {
        return FormCell.WidgetType.SIGNATURE_CAPTURE_INLINE.ordinal();
    }
    // ------------------------------------------------------------------------
    // Logic for Save Button
    // ------------------------------------------------------------------------

    @Override
    public void setOnSaveListener(View.OnClickListener onClickListener) {
        // The caller's listener is wrapped so the inline cell's own save handling always runs
        // first; passing null keeps only that handling.
        super.setOnSaveListener(v -> {
            // Make sure cell is signed and saved to render scrim
            if (!isSigned() && !mIsUsingCancelButton) {
                setScrimEnabled(true);
                saveUpdatedUIState(false);
                return;
            }

            // isSigned also counts a signature restored into the pad.
            if (isSigned() || mSignaturePad.getRestored()) {
                saveListenerInternal();
            }

            if (onClickListener != null) {
                onClickListener.onClick(v);
            }
        });
    }

    /**
     * Logic to be dispatched by save listener.
     */
    private void saveListenerInternal() {
        // Stop the user from modifying the signature while still updating the signature view
        setEditable(false);

        // Remove the footer hairline, x-mark
        setUnderlineEnabled(false);
        setXmarkEnabled(false);

        // Render pen as disabled state
        int alphaComponent = (int) (255 * PEN_SUBMITTED_ALPHA);
        int penColor = Utility.isNightMode(getContext())
                ? getResources().getColor(mPenColorDark, null)
                : getResources().getColor(mPenColor, null);
        int penColorDisabled = ColorUtils.setAlphaComponent(penColor, alphaComponent);
        setPenColor(penColorDisabled);

        // Swap footers
        swapFooters();

        // Update the view model with the new UI State.
        saveUpdatedUIState(true);
        // The cancel button stays hidden while saved; reenterListenerInternal turns it back on
        // only when the cell is using one.
        setCancelButtonEnabled(false);
    }

    /**
     * Executes save button logic.
     */
    public void clickSave() {
        // Unlike the save listener, this does nothing for an unsigned pad.
        if (!isSigned()) {
            return;
        }

        saveListenerInternal();
    }

    // ------------------------------------------------------------------------
    // Logic for Reenter Button
    // ------------------------------------------------------------------------

    /**
     * Sets {@link #mReenterFooter} click listener.
     *
     * @param reenterClickListener
     * 				listener
     */
    public void setOnReenterClickListener(View.OnClickListener reenterClickListener) {
        // The internal reenter logic always runs first; a null listener leaves only that logic.
        mReenterFooter.setPrimaryActionClickListener(v -> {
            reenterListenerInternal();

            if (reenterClickListener != null) {
                reenterClickListener.onClick(v);
            }
        });
    }

    /**
     * Logic to be dispatched by reenter listener.
     */
    private void reenterListenerInternal() {
        // Swapping first shows the save and clear footer again, so clearing and re-enabling
        // editing happen with the signing footer in place.
        swapFooters();

        clearSignature();

        // Update the view to use the normal penColor
            if (Utility.isNightMode(this.getContext())) {
                setPenColor(getResources().getColor(mPenColorDark, null));
            } else {
                setPenColor(getResources().getColor(mPenColor, null));
            }

        // Update view state
        setEditable(true);
        setUnderlineEnabled(true);
        setXmarkEnabled(true);
        // Update the view model with the new UI State.
        saveUpdatedUIState(false);
        setCancelButtonEnabled(mIsUsingCancelButton);
    }

    /**
     * Executes reenter button logic.
     */
    public void clickReenter() {
        reenterListenerInternal();
    }

    // ------------------------------------------------------------------------
    // Logic for Cancel Button
    // ------------------------------------------------------------------------

    /**
     * Logic to be dispatched by <b>Cancel</b> button listener.
     */
    @Override
    public void setOnCancelListener(View.OnClickListener cancelClickListener) {
        // The wrapped listener is kept in mOnCancelListener so the base class and later callers
        // use the same combined handler.
        mOnCancelListener = (v) -> {
            cancelListenerInternal();
            if (cancelClickListener != null) {
                cancelClickListener.onClick(v);
            }
        };
        super.setOnCancelListener(mOnCancelListener);
    }

    /**
     * Cancel clears the pad and puts the scrim back, and records the unsaved state so a
     * configuration change restores the scrim rather than a signature.
     */
    private void cancelListenerInternal() {
        setEditable(false);
        clearSignature();
        setScrimEnabled(true);
        setCancelButtonEnabled(false);
        saveUpdatedUIState(false);
    }

    /**
     * Executes cancel button logic.
     */
    public void clickCancel() {
        cancelListenerInternal();
    }

    // ------------------------------------------------------------------------
    // Logic related to Scrim View
    // ------------------------------------------------------------------------

    @Override
    public Bitmap getSignatureBitmapWithWatermark(boolean useLightWatermark) {
        // The reenter footer is hidden while the base class builds the bitmap and shown again
        // afterwards, so it does not appear in the watermarked image; it is restored only if it
        // was visible before.
        boolean isReenterFooterVisible = mReenterFooter.getVisibility() == VISIBLE;
        if (isReenterFooterVisible) {
            mReenterFooter.setVisibility(INVISIBLE);
        }
        Bitmap b = super.getSignatureBitmapWithWatermark(useLightWatermark);
        if (isReenterFooterVisible) {
            mReenterFooter.setVisibility(VISIBLE);
        }
        return b;
    }

    /**
     * Accesses scrim's state.
     * @return {@code true} if the scrim is enabled
     */
    public boolean isScrimEnabled() {
        return mScrimView.getVisibility() == VISIBLE;
    }

    /**
     * Enables/Disables scrim. When enabled: <br><ul>
     * <li> {@code mScrimView} renders. </li>
     * <li> User cannot write in the cell (disabled). </li>
     * <li> Affected components render with decreased opacity.</li>
     * <li> Tapping the scrim disables it. </li>
     * </ul>
     * @param enabled
     */
    protected void setScrimEnabled(boolean enabled) {
        // With the scrim on, the footer is dimmed only when it is enabled, while the underline and
        // x-mark are always dimmed to 0.2.
        if (enabled) {
            mScrimView.setVisibility(View.VISIBLE);
            setEditable(false);
            setHelperEnabled(true);

            if (isFooterEnabled()) {
                mFooter.setAlpha(SCRIM_AFFECTED_COMPONENTS_ALPHA);
            }

            mUnderline.setAlpha(SCRIM_AFFECTED_COMPONENTS_ALPHA);
            mXmarkText.setAlpha(SCRIM_AFFECTED_COMPONENTS_ALPHA);

            // Tapping the scrim is the only way out of it from here; the listener is removed again
            // when the scrim is disabled.
            mScrimView.setOnClickListener(view -> {
                if (isScrimEnabled()) {
                    setScrimEnabled(false);
                    // Use saveUpdatedUIState because we can transition to this function from the unsigned
                    // state so we need isInSavedState to be false so that no bitmaps will be saved.
                    saveUpdatedUIState(false);
                }
            });

            // The scrim carries the helper text as its content description, and the helper text
            // and pad are hidden from accessibility, so screen readers announce the hint once.
            mScrimView.setContentDescription(mScrimHelperText.getText());
            mScrimHelperText.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
            mSignaturePad.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
        else {
            mScrimView.setVisibility(View.INVISIBLE);
            setEditable(true);
            setHelperEnabled(false);
            mUnderline.setAlpha(1);
            mXmarkText.setAlpha(1);
            mScrimView.setOnClickListener(null);
            // Leaving the scrim shows the cancel button when the cell uses one; without it, the
            // footer is shown again according to the footerEnabled attribute.
            setCancelButtonEnabled(mIsUsingCancelButton);
            if (!mIsUsingCancelButton) {
                setFooterEnabled(mIsUsingFooter);
            }
            mSignaturePad.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }

    @Override
    public void setFooterEnabled(boolean enable) {
        // While the scrim is up and a cancel button is used, an enabled footer stays dimmed; in
        // every other case enabling it makes it fully opaque.
        if (enable) {
            // If using the cancel button then want to allow the footer to render regardless of the scrim being in neutral state.
            if (isScrimEnabled() && mIsUsingCancelButton) {
                mFooter.setAlpha(SCRIM_AFFECTED_COMPONENTS_ALPHA);
            } else {
               mFooter.setAlpha(1f);
            }
        }

        super.setFooterEnabled(enable);
    }

    // ------------------------------------------------------------------------
    // Logic for swapping footers between original footer & reenter footer.
    // ------------------------------------------------------------------------
    /**
     * Gets reenter footer.
     * @return Reenter Footer
     */
    public PersistentFooter getReenterFooter() {
        return mReenterFooter;
    }

    /**
     * Swaps footers from original and Reenter Footer.
     */
    public void swapFooters() {
        // Footers are told apart by id; the original footer is hidden through setFooterEnabled and
        // the reenter footer through visibility, so both stay in the layout.
        if (mCurrentFooter.getId() == mFooter.getId()) {
            mCurrentFooter = mReenterFooter;
            setFooterEnabled(false);
            mReenterFooter.setVisibility(View.VISIBLE);
        }
        else {
            mCurrentFooter = mFooter;
            mReenterFooter.setVisibility(View.INVISIBLE);
            setFooterEnabled(true);
        }
    }

    // ------------------------------------------------------------------------
    // Overridden ConstraintLayout Functions
    // ------------------------------------------------------------------------

    @Override
    protected void adjustMargins() {
        super.adjustMargins();

        // adjustMargins can run from the base constructor before initializeInlineComponents
        // creates the scrim, so constraints are only set once it exists.
        if (mScrimView == null) {
            return;
        }

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);

        // Without a key the scrim starts at the top of the cell rather than under the key text.
        if (isKeyEnabled()) {
            constraintSet.connect(
                    mScrimView.getId(),
                    ConstraintSet.TOP,
                    mHeaderText.getId(),
                    ConstraintSet.BOTTOM);
        }
        else {
            constraintSet.connect(
                    mScrimView.getId(),
                    ConstraintSet.TOP,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.TOP);
        }

        // These footer constraints apply only when the footer attribute is on; the scrim is always
        // tied to the parent bottom, so it covers the whole pad area.
        if (mIsUsingFooter) {
            constraintSet.connect(
                    mUnderline.getId(),
                    ConstraintSet.BOTTOM,
                    mFooter.getId(),
                    ConstraintSet.TOP,
                    (int) getResources()
                            .getDimension(R.dimen.signature_capture_inline_underline_margin_bottom));
            constraintSet.setMargin(
                    mFooter.getId(),
                    ConstraintSet.BOTTOM,
                    (int) getResources().
                            getDimension(R.dimen.signature_capture_inline_footer_margin_bottom));

            // Fix constraints between sigpad & original footer when cell has original footer.
            constraintSet.clear(mSignaturePad.getId(), ConstraintSet.BOTTOM);
            constraintSet.connect(
                    mSignaturePad.getId(), ConstraintSet.BOTTOM,
                    mFooter.getId(), ConstraintSet.TOP,
                    0);

            // Fix constraints of reenterfooter.
            constraintSet.connect(
                    mReenterFooter.getId(),
                    ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM);
            constraintSet.connect(
                    mReenterFooter.getId(),
                    ConstraintSet.START,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.START);
            constraintSet.connect(
                    mReenterFooter.getId(),
                    ConstraintSet.END,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.END);
            constraintSet.setMargin(
                    mReenterFooter.getId(),
                    ConstraintSet.BOTTOM,
                    (int) getResources().
                            getDimension(R.dimen.signature_capture_inline_footer_margin_bottom));
        }

        constraintSet.connect(
                mScrimView.getId(), ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        // Constraining all four sides centres the helper text inside the scrim.
        constraintSet.connect(mScrimHelperText.getId(), ConstraintSet.TOP, mScrimView.getId(), ConstraintSet.TOP);
        constraintSet.connect(mScrimHelperText.getId(), ConstraintSet.TOP, mScrimView.getId(), ConstraintSet.TOP);
        constraintSet.connect(mScrimHelperText.getId(), ConstraintSet.BOTTOM,
                mScrimView.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(mScrimHelperText.getId(), ConstraintSet.START,
                mScrimView.getId(), ConstraintSet.START);
        constraintSet.connect(mScrimHelperText.getId(), ConstraintSet.END,
                mScrimView.getId(), ConstraintSet.END);

        constraintSet.applyTo(this);
    }

    // ------------------------------------------------------------------------
    // Helper text accessors
    // ------------------------------------------------------------------------

    /**
     * Gets scrim helper text.
     * @return mScrimHelperText
     */
    @Override
    public CharSequence getHelperText() {
        return mScrimHelperText.getText();
    }

    /**
     * Sets scrim helper text.
     * @param text on scrim
     */
    @Override
    public void setHelperText(CharSequence text) {
        mScrimHelperText.setText(text);
    }

    /**
     * Sets text appearance of the scrim helper text.
     * @param resourceId for text appearance
     */
    @Override
    public void setHelperTextAppearance(int resourceId) {
        mScrimHelperText.setTextAppearance(resourceId);
    }

    /**
     * Accesses scrim helper text's state.
     * @return {@code true} if the scrim helper text is visible
     */
    @Override
    public boolean isHelperEnabled() {
        return mScrimHelperText.getVisibility() == View.VISIBLE;
    }

    /**
     * Enables/disables scrim helper text.
     * @param enabled determines render of scrim helper text
     */
    @Override
    public void setHelperEnabled(boolean enabled) {
        mScrimHelperText.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

    // ------------------------------------------------------------------------
    // Logic for Required Indicator
    // ------------------------------------------------------------------------
    /**
     * Sets an optional state for the cell. If value is set to {@code true}, the cell will render
     * a {@link #mRequiredIndicator} at the end of the key string.
     * @param required new value of {@link #mIsRequired}
     */
    public void setIsRequired(boolean required) {
        mIsRequired = required;
        updateKey();
    }

    /**
     * @return {@code true} if the required indicator is enabled
     */
    public boolean isRequired() {
        return mIsRequired;
    }

    /**
     * Sets {@link #mKey} to the string parameter. This method is called in the constructors
     * to set the key attribute in the .xml field.
     * @param text key string
     */
    @Override
    public void setKey(CharSequence text) {
        // A null or empty key, or a call before the key view exists, leaves the current key
        // unchanged; an empty key cannot clear it.
        if (mHeaderText == null || TextUtils.isEmpty(text)) {
            return;
        }

        mKey = text;
        String key = mKey.toString();
        if (mIsRequired) {
            // The indicator is added only when the key does not already end with it, so calling
            // this again after updateKey does not add a second asterisk.
            if (!key.isEmpty() && key.charAt(mKey.length() - 1) != getRequiredIndicator()) {
                key += getRequiredIndicator();
                // Ensure the accessibility TTS say's "required"
                StringBuilder contentDescription = new StringBuilder(
                        getContext().getResources().getString(R.string.simple_property_form_cell_required));
                contentDescription.append(key);
                setKeyContentDescription(contentDescription.toString());
            }
        }
        final SpannableString sb = new SpannableString(key);

        if (mIsRequired && !key.isEmpty()) {
            ForegroundColorSpan fcs = new ForegroundColorSpan(mRequiredIndicatorColor);
            // The span colours only the last character, which is the indicator when required.
            sb.setSpan(fcs, key.length() - 1, key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Only the plain string is set, so the span is dropped and the indicator shows in the
        // key's own colour.
        mHeaderText.setText(sb.toString());
    }

    /**
     * @return {@link #mKey}
     */
    @Override
    public CharSequence getKey() {
        return mKey;
    }

    /**
     * Set the custom content description for the key text
     * @param key
     *              character sequence of key's content description
     */
    public void setKeyContentDescription(CharSequence key) {
        if (mHeaderText != null) {
            mHeaderText.setContentDescription(key);
        }
    }

    public char getRequiredIndicator() {
        return mRequiredIndicator;
    }

    private void setRequiredIndicatorColor(int color) {
        mRequiredIndicatorColor = color;
        updateKey();
    }

    private int getRequiredIndicatorColor() {
        return mRequiredIndicatorColor;
    }

    /**
     * Re-applies {@link #mKey}, adding the {@link #mRequiredIndicator} at the end when required.
     */
    private void updateKey() {
        setKey(mKey);
    }

    /**
     * Returns the cell to its first-shown state: empty pad under the scrim, no cancel button, and
     * an unsaved state in the view model.
     */
    public void resetUIState() {
        // Reset the UI
        if (mCurrentFooter == mReenterFooter) {
            swapFooters();
            // Update the view to use the normal penColor
            if (Utility.isNightMode(this.getContext())) {
                setPenColor(getResources().getColor(mPenColorDark, null));
            }
            else {
                setPenColor(getResources().getColor(mPenColor, null));
            }
            setUnderlineEnabled(true);
            setXmarkEnabled(true);
            setCancelButtonEnabled(mIsUsingCancelButton);

        }

        // Setup scrim for default state
        setEditable(false);
        clearSignature();
        setScrimEnabled(true);
        setCancelButtonEnabled(false);
        // Update the view model with the new UI State.
        saveUpdatedUIState(false);
    }

    /**
     * Shows the cell ready for signing with the normal pen colour and no scrim; the pen colour
     * follows night mode at the time of the call.
     */
    protected void setUIAsSigningState() {
        setUnderlineEnabled(true);
        setXmarkEnabled(true);
        if (Utility.isNightMode(this.getContext())) {
            setPenColor(getResources().getColor(mPenColorDark, null));
        }
        else {
            setPenColor(getResources().getColor(mPenColor, null));
        }
        setScrimEnabled(false);
        setEditable(true);
        if (!mIsUsingCancelButton) {
            setFooterEnabled(mIsUsingFooter);
        }
    }

    /**
     * Marks the state as saved before the UI changes, so saveUIStateBeforeConfigChange skips it;
     * swapFooters assumes the original footer is current.
     */
    protected void setUIAsSavedState() {
        isInSavedState = true;
        setUnderlineEnabled(false);
        setXmarkEnabled(false);
        int alphaComponent = (int) (255 * PEN_SUBMITTED_ALPHA);
        int penColor = Utility.isNightMode(getContext())
                ? getResources().getColor(mPenColorDark, null)
                : getResources().getColor(mPenColor, null);
        int penColorDisabled = ColorUtils.setAlphaComponent(penColor, alphaComponent);
        setPenColor(penColorDisabled);
        swapFooters();
        setScrimEnabled(false);
        setEditable(false);
        setCancelButtonEnabled(false);
    }

    @Override
    public void saveUIStateBeforeConfigChange() {
        // Runs only for a signature that is drawn but not yet saved; a saved signature is already
        // in the view model from saveUpdatedUIState(true), and an unsigned pad has nothing to
        // keep.
        if (!isInSavedState && isSigned()) {
            SignatureCaptureInlineViewModel viewModel = new ViewModelProvider((ViewModelStoreOwner) unwrapActivity(
                    getContext())).get(SignatureCaptureInlineViewModel.class);

            Bitmap darkSignatureBitmap = null;
            Bitmap lightSignatureBitmapCropped = null;
            Bitmap darkSignatureBitmapCropped = null;
            Bitmap lightSignatureBitmap = null;
            int savedDarkModePenColor = getResources().getColor(mPenColorDark, null);
            int savedLightModePenColor = getResources().getColor(mPenColor, null);

            // Both the full and the cropped bitmaps are stored in both pen colors, so that either can be
            // restored after a night mode or orientation change.

            if (Utility.isNightMode(this.getContext())) {
                darkSignatureBitmap = mSignaturePad.getTransparentSignatureBitmap(false);
                darkSignatureBitmapCropped = mSignaturePad.getTransparentSignatureBitmap(true);

                // Now create a lightSignatureBitmap w/ penColor as the pencolor.
                Paint recolorPaint = new Paint();
                // SRC_IN keeps each pixel's alpha from the stroke and replaces its colour, so the
                // copy becomes the same signature in the other mode's pen colour; drawing the
                // bitmap onto a canvas over itself recolours it in place.
                recolorPaint.setColorFilter(new PorterDuffColorFilter(savedLightModePenColor, PorterDuff.Mode.SRC_IN));
                if (darkSignatureBitmap != null) {
                    lightSignatureBitmap = Bitmap.createBitmap(darkSignatureBitmap);
                    Canvas lightModeCanvas = new Canvas(lightSignatureBitmap);
                    lightModeCanvas.drawBitmap(lightSignatureBitmap, 0, 0, recolorPaint);
                }

                if (darkSignatureBitmapCropped != null) {
                    lightSignatureBitmapCropped = Bitmap.createBitmap(darkSignatureBitmapCropped);
                    Canvas lightModeCroppedCanvas = new Canvas(lightSignatureBitmapCropped);
                    lightModeCroppedCanvas.drawBitmap(lightSignatureBitmapCropped, 0, 0, recolorPaint);
                }

            }
            else {
                lightSignatureBitmap = mSignaturePad.getTransparentSignatureBitmap(false);
                lightSignatureBitmapCropped = mSignaturePad.getTransparentSignatureBitmap(true);

                // Now create a darkSignatureBitmap w/ penColorDark as the pencolor.
                Paint recolorPaint = new Paint();
                recolorPaint.setColorFilter(new PorterDuffColorFilter(savedDarkModePenColor, PorterDuff.Mode.SRC_IN));
                if (lightSignatureBitmap != null) {
                    darkSignatureBitmap = Bitmap.createBitmap(lightSignatureBitmap);
                    Canvas darkModeCanvas = new Canvas(darkSignatureBitmap);
                    darkModeCanvas.drawBitmap(darkSignatureBitmap, 0, 0, recolorPaint);
                }

                if (lightSignatureBitmapCropped != null) {
                    darkSignatureBitmapCropped = Bitmap.createBitmap(lightSignatureBitmapCropped);
                    Canvas darkModeCroppedCanvas = new Canvas(darkSignatureBitmapCropped);
                    darkModeCroppedCanvas.drawBitmap(darkSignatureBitmapCropped, 0, 0, recolorPaint);
                }
            }

            // The light bitmap is passed before the dark one here, and the cropped bitmaps are
            // included; isSubmitted is false, so restoring treats this as the signing state.
            SignatureInlineUIState uiState = new SignatureInlineUIState(
                    getId(),
                    lightSignatureBitmap,
                    darkSignatureBitmap,
                    isScrimEnabled(),
                    mIsUsingCancelButton,
                    lightSignatureBitmapCropped,
                    darkSignatureBitmapCropped,
                    false,
                    Utility.isLandscapeOrientation(getContext()),
                    Utility.isNightMode(getContext()));
            viewModel.put(getId(), uiState);
        }
    }

    /**
     * Stores the current state of the view in the view model, including the signature bitmaps
     * in both pen colors when {@code isSaved} is {@code true}.
     */
    protected void saveUpdatedUIState(boolean isSaved) {
        // Update the view model with the current state of the view
        SignatureCaptureInlineViewModel viewModel = new ViewModelProvider((ViewModelStoreOwner) unwrapActivity(
                getContext())).get(SignatureCaptureInlineViewModel.class);

        Bitmap darkSignatureBitmap;
        Bitmap lightSignatureBitmap;
        int darkModePenColor = getResources().getColor(mPenColorDark, null);
        int lightModePenColor = getResources().getColor(mPenColor, null);

        if (isSaved) {

            isInSavedState = true;
            if (Utility.isNightMode(this.getContext())) {
                // In night mode, just recolor the SignatureBitmap using the saved lightModePenColor
                lightSignatureBitmap = mSignaturePad.getTransparentSignatureBitmap(false);
                // Bitmap.createBitmap throws if its source is null, so this path requires a pad
                // that returns a bitmap when the signature is saved.
                darkSignatureBitmap = Bitmap.createBitmap(lightSignatureBitmap);
                Canvas originalLightModeCanvas = new Canvas(darkSignatureBitmap);

                Paint recolorPaint = new Paint();
                recolorPaint.setColorFilter(new PorterDuffColorFilter(lightModePenColor, PorterDuff.Mode.SRC_IN));
                originalLightModeCanvas.drawBitmap(darkSignatureBitmap, 0, 0, recolorPaint);

            }
            else {
                // In day mode, just recolor the SignatureBitmap using the saved darkModePenColor
                darkSignatureBitmap = mSignaturePad.getTransparentSignatureBitmap(false);
                lightSignatureBitmap = Bitmap.createBitmap(darkSignatureBitmap);
                Canvas originalDarkModeCanvas = new Canvas(lightSignatureBitmap);

                Paint recolorPaint = new Paint();
                recolorPaint.setColorFilter(new PorterDuffColorFilter(darkModePenColor, PorterDuff.Mode.SRC_IN));
                originalDarkModeCanvas.drawBitmap(lightSignatureBitmap, 0, 0, recolorPaint);
            }
        }
        else {
            isInSavedState = false;
            darkSignatureBitmap = null;
            lightSignatureBitmap = null;
        }

        // The cropped signature bitmaps are not stored here
        SignatureInlineUIState uiState = new SignatureInlineUIState(
                getId(),
                darkSignatureBitmap,
                lightSignatureBitmap,
                isScrimEnabled(),
                mIsUsingCancelButton,
                null,
                null,
                isSaved,
                Utility.isLandscapeOrientation(getContext()),
                Utility.isNightMode(getContext()));
        viewModel.put(getId(), uiState);
    }

    @Override
    public void restoreUIStateIfNeeded() {
        // Restoring waits until the base class sets initialized.
        if (!initialized) {
            return;
        }
        SignatureCaptureInlineViewModel viewModel = new ViewModelProvider((ViewModelStoreOwner) unwrapActivity(getContext()))
                .get(SignatureCaptureInlineViewModel.class);
        SignatureInlineUIState uiState = viewModel.get(getId());

        if (uiState == null) {
            return;
        }

        // A state counts as saved only when both pen-colour bitmaps exist and isSubmitted is set;
        // the saved state is rebuilt with setUIAsSavedState, which swaps to the reenter footer,
        // and the stored bitmap is then put back without writing to the view model again.
        if (uiState.lightBitmap != null && uiState.darkBitmap != null && uiState.isSubmitted) {
            // If in the saved state, just re-set the bitmap to the cell's signature reference. Do not save it to the viewModel
            setUIAsSavedState();
            if (Utility.isNightMode(this.getContext())) {
                mSignaturePad.setSignatureBitmap(uiState.darkBitmap);
                mSignaturePad.setIsEmpty(false);
            }
            else {
                mSignaturePad.setSignatureBitmap(uiState.lightBitmap);
                mSignaturePad.setIsEmpty(false);
            }
        }
        else if (uiState.lightBitmap != null && uiState.darkBitmap != null && !uiState.isSubmitted) {
            // In the signing state with no scrim, restore the signature into the signature pad.
            // Only restore if height/width is greater than 0 (might be 0 if created early w/ no layout params)
            if (getWidth() > 0 && getHeight() > 0) {
                setUIAsSigningState();
                boolean isCellRTL = Utility.isRTL();
                // The cropped bitmaps are used only when the orientation differs from the one
                // recorded at save time and both cropped bitmaps exist; saveUpdatedUIState stores
                // them as null, so after that path the uncropped bitmaps are always used.
                if (uiState.isLandscape != Utility.isLandscapeOrientation(this.getContext())
                        && uiState.darkBitmapCropped != null
                        && uiState.lightBitmapCropped != null) {
                    // The orientation has changed, so use the cropped bitmaps to recalibrate the bitmaps
                    if (Utility.isNightMode(this.getContext())) {
                        mSignaturePad.restoreSignatureBitmapAfterConfigurationChange(uiState.darkBitmapCropped, true, mXmarkText, isCellRTL,
                                restorationOffsetX, restorationOffsetY);
                    }
                    else {
                        mSignaturePad.restoreSignatureBitmapAfterConfigurationChange(uiState.lightBitmapCropped, true, mXmarkText, isCellRTL,
                                restorationOffsetX, restorationOffsetY);
                    }
                }
                else {
                    // Otherwise use the uncropped bitmaps to restore.
                    if (Utility.isNightMode(this.getContext())) {
                        mSignaturePad.restoreSignatureBitmapAfterConfigurationChange(uiState.darkBitmap, false, mXmarkText, isCellRTL,
                                restorationOffsetX, restorationOffsetY);
                    }
                    else {
                        mSignaturePad.restoreSignatureBitmapAfterConfigurationChange(uiState.lightBitmap, false, mXmarkText, isCellRTL,
                                restorationOffsetX, restorationOffsetY);
                    }
                }
            }
        }
        else if (!uiState.isScrimEnabled) {
            setUIAsSigningState();
        }
        // Otherwise the default scrim stays, as when the user saves in the unsigned state.

        if (!uiState.isUsingCancelButton) {
            setCancelButtonEnabled(false);
            // Without a cancel button, the footer is only shown while the reenter footer is hidden
            setFooterEnabled(mIsUsingFooter && mReenterFooter.getVisibility() == INVISIBLE);
        }

    }

    /**
     * Follows wrapped contexts down to the Activity used as the view model owner; a context that
     * never reaches an Activity fails at the cast.
     */
    private Activity unwrapActivity(Context context) {
        // Keep digging down to the actual Activity context
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }

        return (Activity)context;
    }

    /**
     * Only stores the flag; the buttons change at the next state transition that reads it.
     */
    public void setUseCancelButton(boolean useCancelButton) {
        mIsUsingCancelButton = useCancelButton;
    }

    /**
     * @return {@link #mIsUsingCancelButton}
     */
    public boolean isUsingCancelButton() {
        return mIsUsingCancelButton;
    }

    /**
     * Keeps the footer opacity matched to whether there is something to save.
     */
    protected class OnSignedListener extends SignatureCaptureFormCell.OnSignedListener {

        protected OnSignedListener() {
            super();
        }

        /**
         * Makes the footer fully opaque upon a signature event.
         */
        @Override
        public void onSigned() {
            super.onSigned();
            if (isFooterEnabled()) {
                mFooter.setAlpha(1f);
            }
        }

        /**
         * Updates the footer opacity upon a signature clear.
         */
        @Override
        public void onClear() {
            super.onClear();
            // The user has cleared the signature but not signed
            if (isFooterEnabled() && !mIsUsingCancelButton) {
                mFooter.setAlpha(1f);
            }
            else if (isFooterEnabled()) {
                mFooter.setAlpha(SCRIM_AFFECTED_COMPONENTS_ALPHA);
            }
        }
    }

    // ------------------------------------------------------------------------
    // Initialization Logic for the cell upon construction.
    // ------------------------------------------------------------------------
    /**
     * Adds {@link #mReenterFooter} and {@link #mScrimView} to the cell and sets the appropriate {@link
     * SignatureCaptureField} variables.
     */
    private void initializeInlineComponents(Context context) {
        // This runs from the constructor before the attributes are read, so mIsRequired is still
        // false when setIsRequired is called here.
        mCurrentFooter = mFooter;
        float footerElevation = getResources().getDimension(R.dimen.signature_capture_inline_footer_elevation);
        mCurrentFooter.setElevation(footerElevation);

        // Create the scrim view.
        mScrimView = new View(context);
        mScrimView.setId(View.generateViewId());

        // Height 0 lets the constraints set in adjustMargins decide the scrim's height.
        ConstraintLayout.LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                0);
        mScrimView.setLayoutParams(params);

        int scrimColor = MaterialColors.getColor(context,
                R.attr.sap_fiori_color_signature_capture_scrim,
                getResources().getColor(R.color.signature_scrim, null));
        mScrimView.setBackgroundColor(scrimColor);

        addView(mScrimView);

        // Create the scrim's helper text and add to cell.
        mScrimHelperText = new TextView(context);
        mScrimHelperText.setId(View.generateViewId());

        params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mScrimHelperText.setLayoutParams(params);
        addView(mScrimHelperText);

        // Applies the required indicator to the key.
        setIsRequired(mIsRequired);

        // Create the reenter footer
        mReenterFooter = new PersistentFooter(context);
        mReenterFooter.setId(View.generateViewId());
        // Match the original footer's elevation
        mReenterFooter.setElevation(footerElevation);

        mReenterFooter.setPrimaryText(getResources().getString(R.string.signature_capture_inline_reenter));
        mReenterFooter.setPrimaryActionEmphasized(false);
        mReenterFooter.showSecondaryButton(false);
        mReenterFooter.setDividerEnabled(false);

        // Width 0 makes the reenter footer span between the start and end constraints set in
        // adjustMargins.
        params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        mReenterFooter.setLayoutParams(params);
        addView(mReenterFooter);
        // The reenter footer starts hidden; swapFooters shows it only after a save.
        mReenterFooter.setVisibility(View.INVISIBLE);
    }

    private void init() {
        // Custom signed listener that updates the footer opacity.
        setOnSignedListener(new SignatureCaptureInline.OnSignedListener());

        // Swap the save and clear buttons.
        swapSaveAndClearButtons();

        mFooter.setPrimaryActionEmphasized(true);
        mFooter.setSecondaryActionEmphasized(false);
        mFooter.setActionMode(PersistentFooter.ActionMode.OPPOSING_ACTIONS);
        mFooter.setDividerEnabled(false);

        // Inline cell pen stroke maximum width
        setPenStrokeMaximumWidth((int) getResources().getDimension(R.dimen.signature_capture_inline_pen_max_width));

        if (Utility.isTablet(getContext())) {
            mXmarkText.setTextSize(getResources().getDimension(R.dimen.signature_capture_formcell_xmark_inline_text_size));
        }
        // The cell starts under the scrim, so the user taps it before signing.
        setScrimEnabled(true);

        // Installs the internal save, reenter and cancel handling even when no caller listener is
        // set.
        setOnReenterClickListener(null);
        setOnSaveListener(null);
        setOnClearListener(v -> clearSignature());
        setOnCancelListener(null);
    }
}
