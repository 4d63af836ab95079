/*
 * Builds an AppCompat search bar with Fiori styling and adds a scan button that opens a QR code
 * reader dialog and writes the scanned text into the query field. The constructor restyles the
 * built-in icons, inserts the scan button into the edit frame and applies XML attributes, falling
 * back to library resources. A text watcher and setScanEnabled feed updateScanButton, so the scan
 * button shows only while scanning is enabled and the query is empty. Margins are set during
 * measuring: the edit frame's start margin once, the bar's outer margins on every pass. The
 * suggestion drop-down width is set after layout.
 */
package com.sap.cloud.mobile.fiori.search;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.widget.SearchView;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.text.TextUtilsCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.material.color.MaterialColors;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.Utility;
import com.sap.cloud.mobile.fiori.qrcode.QRCodeConfig;
import com.sap.cloud.mobile.fiori.qrcode.QRCodeReaderDialogFragment;
import com.sap.cloud.mobile.fiori.search.qrcodereader.QRCodeReaderSettings;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Search view with Fiori styling and an optional scan button that opens a QR code reader.
 */
public class FioriSearchView extends SearchView {

    private static final org.slf4j.Logger sLogger = LoggerFactory.getLogger (FioriSearchView.class);

    private static final String TAG = FioriSearchView.class.getCanonicalName ();

    /**
     * Replaced by the mQrCodeConfig object.
     */
    private QRCodeReaderSettings mQRCodeReaderSettings;

    /**
     * Created with default builder settings at the end of the constructor and handed to the reader
     * dialog on each default scan click, so replacing it affects the next scan.
     */
    private QRCodeConfig mQrCodeConfig;

    /**
     * Created in code rather than inflated, then inserted into the search edit frame by
     * setupFioriVersion.
     */
    @NonNull
    private final ImageView mScanButton;

    /**
     * The query field from the SearchView layout; its suggestion drop-down is anchored to the
     * whole bar instead of the text field.
     */
    @NonNull
    private final SearchView.SearchAutoComplete mSearchSrcTextView;

    /**
     * Cleared after the first measure so the edit-frame margins are computed only once.
     */
    private boolean mShouldAdjustEditFrame = true;

    /**
     * Widens suggestions to the full display width; registered only through
     * setFullScreenSuggestion. When it fires after onLayout, its width replaces the one onLayout
     * sets.
     */
    private View.OnLayoutChangeListener mOnLayoutChangeListenerFullScreen = new View.OnLayoutChangeListener () {

        @Override
        public void onLayoutChange (View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            mSearchSrcTextView.setDropDownWidth (getResources ().getDisplayMetrics ().widthPixels);
        }
    };
    /**
     * Scan button visibility also depends on the query being empty; see updateScanButton.
     */
    private boolean mIsScanEnabled;

    public FioriSearchView (Context context) {
        this (context, null);
    }

    public FioriSearchView (Context context, AttributeSet attrs) {
        // Uses the AppCompat search view style attribute as the default, like the platform
        // SearchView constructors.
        this (context, attrs, androidx.appcompat.R.attr.searchViewStyle);
    }

    public FioriSearchView (Context context, AttributeSet attrs, int defStyleAttr) {
        super (context, attrs, defStyleAttr);
        // Must exist before setupMaterialVersion and setupFioriVersion run, because both configure
        // and attach this button.
        mScanButton = new ImageView (context);
        mScanButton.setContentDescription (getResources ().getString (R.string.scan_button));

        // Must be assigned before setScanEnabled, which reads its text.
        mSearchSrcTextView = (SearchView.SearchAutoComplete) findViewById (R.id.search_src_text);
        mSearchSrcTextView.setDropDownAnchor (R.id.search_bar);

        setupMaterialVersion ();
        setupFioriVersion ();
        // Attributes are read with the caller's default style, so themed styles can supply scan,
        // background and text settings.
        TypedArray typedArray = context.obtainStyledAttributes (attrs, R.styleable.FioriSearchView, defStyleAttr, 0);

        mIsScanEnabled = typedArray.getBoolean (R.styleable.FioriSearchView_scanEnabled, false);
        Drawable scanIcon = typedArray.getDrawable (R.styleable.FioriSearchView_scanIcon);
        // The default scan icon is wrapped and tinted with the theme's sap_fiori_color_t1 color,
        // falling back to search_icon_color; a custom icon from XML is used untinted.
        Drawable defaultScanIcon = getResources ().getDrawable (R.drawable.ic_sap_icon_scan, null);
        defaultScanIcon = DrawableCompat.wrap (defaultScanIcon);
        defaultScanIcon.setTint (MaterialColors.getColor (context, R.attr.sap_fiori_color_t1, getResources ().getColor (R.color.search_icon_color, null)));
        mScanButton.setImageDrawable (scanIcon == null ? defaultScanIcon : scanIcon);

        // Applies the flag just read, hiding the button when scanning is off.
        setScanEnabled (mIsScanEnabled);

        Drawable defaultBackgroundDrawable = getResources ().getDrawable (R.drawable.fiori_search_background, context.getTheme ());
        Drawable backgroundDrawable = typedArray.getDrawable (R.styleable.FioriSearchView_android_background);
        setBackground (backgroundDrawable == null ? defaultBackgroundDrawable : backgroundDrawable);

        int textAppearence = typedArray.getResourceId (R.styleable.FioriSearchView_searchTextAppearance, R.style.FioriSearchView_TextAppearence);
        setSearchTextAppearance (textAppearence);

        // The XML minHeight wins; otherwise the fiori_search_min_height dimension is used.
        int minHeight = (int) typedArray.getDimension (R.styleable.FioriSearchView_android_minHeight, this.getResources ().getDimension (R.dimen.fiori_search_min_height));
        setMinimumHeight (minHeight);

        // Content descriptions are changed only when the attribute is present, so the defaults set
        // elsewhere stay in place otherwise.
        if (typedArray.hasValue (R.styleable.FioriSearchView_scanIconContentDescription)) {
            setScanIconContentDescription (typedArray.getString (R.styleable.FioriSearchView_scanIconContentDescription));
        }
        if (typedArray.hasValue (R.styleable.FioriSearchView_searchContentDescription)) {
            setSearchContentDescription (typedArray.getString (R.styleable.FioriSearchView_searchContentDescription));
        }
        if (typedArray.hasValue (R.styleable.FioriSearchView_collapseButtonContentDescription)) {
            setCollapseButtonContentDescription (typedArray.getString (R.styleable.FioriSearchView_collapseButtonContentDescription));
        }
        // Every attribute is read before this point because a recycled TypedArray must not be used
        // again.
        typedArray.recycle ();

        mSearchSrcTextView.addTextChangedListener (new TextWatcher () {

            @Override
            public void onTextChanged (CharSequence charSequence, int i, int i1, int i2) {
                // Reads the field's current text rather than the callback arguments; e.g. with
                // scanning enabled, typing "a" hides the button and clearing the text shows it
                // again.
                boolean isEmpty = TextUtils.isEmpty (mSearchSrcTextView.getText ());
                updateScanButton (isEmpty);
            }

            @Override
            public void beforeTextChanged (CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged (Editable editable) {

            }
        });

        // Default behavior: tapping scan opens the QR reader; callers can replace it through
        // setOnScanBtnClickListener.
        setOnScanBtnClickListener (v -> setDefaultScanOnClickListener ());
        setElevation (getElevation ());
        // Only the library's default background is tinted in night mode, with the surface color
        // for the current elevation; mutate keeps the tint off other users of the same drawable
        // resource.
        if (backgroundDrawable == null && Utility.isNightMode(getContext ())) {
            defaultBackgroundDrawable = defaultBackgroundDrawable.mutate ();
            defaultBackgroundDrawable.setTint (Utility.getTrueSurfaceColor (getContext(), getElevation ()));
            setBackground (defaultBackgroundDrawable);
        }

        mQrCodeConfig = new QRCodeConfig.Builder ().build ();
    }

    private void updateScanButton (boolean show) {
        // Both conditions are needed: enabled and empty gives VISIBLE, anything else GONE, so the
        // button takes no space.
        int scanVisibility = mIsScanEnabled && show ? VISIBLE : GONE;
        mScanButton.setVisibility (scanVisibility);
    }

    public void setOnScanBtnClickListener (OnClickListener listener) {
        if (mScanButton != null) {
            mScanButton.setOnClickListener (listener);
        }
    }

    public void setDefaultScanOnClickListener () {
        // Nothing happens unless the context resolves to a FragmentActivity, since the dialog
        // needs a support FragmentManager.
        Activity activity = Utility.findActivity (getContext ());
        if (activity instanceof FragmentActivity) {
            Utility.hideKeyboard (activity);
            FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager ();
            QRCodeReaderDialogFragment qrCodeReaderDialogFragment = QRCodeReaderDialogFragment.newInstance (mQrCodeConfig);
            // The activity serves as the lifecycle owner, so results are delivered while it is
            // active; registering again on each click replaces the previous listener for the same
            // key.
            fragmentManager.setFragmentResultListener (QRCodeReaderDialogFragment.BARCODE_REQUEST_KEY,
                    (LifecycleOwner) activity,
                    (requestKey, bundle) -> setQuery (bundle.getString (QRCodeReaderDialogFragment.BARCODE_RESULT_KEY), false));
            qrCodeReaderDialogFragment.show (fragmentManager, QRCodeReaderDialogFragment.TAG);
        }
    }

    /**
     * @deprecated Use {@link #getQrCodeConfig()} instead.
     */
    @Deprecated
    @Nullable
    public QRCodeReaderSettings getQRCodeReaderSettings () {
        return mQRCodeReaderSettings;
    }

    /**
     * It allows to pass additional QR code reader settings, like allow barcode format.
     *
     * @param qrCodeReaderSettings contains QR code reader settings
     * @deprecated Use {@link #setQrCodeConfig(QRCodeConfig)} instead.
     */
    @Deprecated
    public void setQRCodeReaderSettings (final QRCodeReaderSettings qrCodeReaderSettings) {
        this.mQRCodeReaderSettings = qrCodeReaderSettings;
        // Copies only the barcode format into the current config; a later setQrCodeConfig replaces
        // that config and drops the copied format.
        mQrCodeConfig.setBarcodeFormat (qrCodeReaderSettings.getBarcodeFormat ());
    }

    @NonNull
    public QRCodeConfig getQrCodeConfig () {
        return mQrCodeConfig;
    }

    public void setQrCodeConfig (@NonNull final QRCodeConfig qrCodeConfig) {
        this.mQrCodeConfig = qrCodeConfig;
    }

    public void setOnCollapseBtnClickListener (OnClickListener clickListener) {
        View collapseIcon = findViewById (androidx.appcompat.R.id.search_mag_icon);
        collapseIcon.setOnClickListener (clickListener);
    }

    public void setCollapseIconDrawable (@DrawableRes int resId) {
        ImageView collapseIcon = findViewById (androidx.appcompat.R.id.search_mag_icon);
        collapseIcon.setImageDrawable (getContext ().getDrawable (resId));
    }

    public void setCollapseIconDrawable (Drawable drawable) {
        ImageView collapseIcon = findViewById (androidx.appcompat.R.id.search_mag_icon);
        collapseIcon.setImageDrawable (drawable);
    }

    @Deprecated
    public boolean isTablet () {
        // Treats a smallest screen width of 600dp or more as a tablet.
        return getResources ().getConfiguration ().smallestScreenWidthDp >= 600;
    }

    public boolean isScanEnabled () {
        return mIsScanEnabled;
    }

    public void setScanEnabled (boolean scanEnabled) {
        // Re-evaluates visibility immediately so the change applies without waiting for a text
        // edit.
        this.mIsScanEnabled = scanEnabled;
        boolean isEmpty = TextUtils.isEmpty (mSearchSrcTextView.getText ());
        updateScanButton (isEmpty);
    }

    private void setupFioriVersion () {
        LinearLayout searchEditFrame = findViewById (R.id.search_edit_frame);
        // Inserts the scan button just before the frame's current last child.
        searchEditFrame.addView (mScanButton, searchEditFrame.getChildCount () - 1);

        // Clears the stock plate and submit-area backgrounds so only this view's own background is
        // drawn.
        findViewById (R.id.search_plate).setBackground (null);
        findViewById (R.id.submit_area).setBackground (null);
    }

    private void adjustMarginsForEditFrame () {
        LinearLayout linearLayoutEditFrame = findViewById (R.id.search_edit_frame);
        // Copies the frame's current params into LinearLayout params so margins and weight can be
        // changed without losing its size.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams (linearLayoutEditFrame.getLayoutParams ());

        ImageView searchButton = findViewById (R.id.search_mag_icon);
        // With the leading search icon showing, the frame gets a start margin and the text a start
        // padding; otherwise both are zeroed so the text starts at the edge.
        if (shouldLayout (searchButton)) {
            // The side is chosen from the default locale's direction: right margin for RTL
            // locales, left margin otherwise.
            if (TextUtilsCompat.getLayoutDirectionFromLocale (Locale.getDefault ()) == View.LAYOUT_DIRECTION_RTL) {
                params.rightMargin = (int) getResources ().getDimension (R.dimen.search_view_edit_plate_start_margin);
            } else {
                params.leftMargin = (int) getResources ().getDimension (R.dimen.search_view_edit_plate_start_margin);
            }
            mSearchSrcTextView.setPaddingRelative ((int) (getResources ().getDimension (R.dimen.search_view_text_padding_start)),
                    mSearchSrcTextView.getPaddingTop (), mSearchSrcTextView.getPaddingEnd (), mSearchSrcTextView.getPaddingBottom ());
        } else {
            mSearchSrcTextView.setPaddingRelative (0, mSearchSrcTextView.getPaddingTop (), mSearchSrcTextView.getPaddingEnd (), mSearchSrcTextView.getPaddingBottom ());
            if (TextUtilsCompat.getLayoutDirectionFromLocale (Locale.getDefault ()) == View.LAYOUT_DIRECTION_RTL) {
                params.rightMargin = 0;
            } else {
                params.leftMargin = 0;
            }
        }
        // Weight 1 lets the edit frame take the width the fixed-width icons leave free.
        params.weight = 1;
        linearLayoutEditFrame.setLayoutParams (params);
    }

    /**
     * A null or GONE child takes no space; an INVISIBLE child still counts.
     */
    protected boolean shouldLayout (View child) {
        if (child == null) {
            return false;
        } else {
            return child.getVisibility () != View.GONE;
        }
    }

    protected void setupMaterialVersion () {
        // Gives the voice, go, collapse, close and scan buttons the same width, padding and ripple
        // background resolved from selectableItemBackground.
        int standardIconMinWidth = (int) getContext ().getResources ().getDimension (R.dimen.fiori_search_icon_width);
        int iconPadding = (int) getContext ().getResources ().getDimension (R.dimen.fiori_search_std_padding);
        TypedValue outValue = new TypedValue ();
        getContext ().getTheme ().resolveAttribute (R.attr.selectableItemBackground, outValue, true);
        // One params object is shared by all these buttons, so changing it later changes every one
        // of them.
        LinearLayout.LayoutParams stdIconParams = new LinearLayout.LayoutParams (standardIconMinWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        stdIconParams.gravity = Gravity.CENTER;

        ImageView buttonVoice = findViewById (R.id.search_voice_btn);
        buttonVoice.setLayoutParams (stdIconParams);
        buttonVoice.setPadding (iconPadding, buttonVoice.getPaddingTop (), iconPadding, buttonVoice.getPaddingBottom ());
        buttonVoice.setMinimumWidth (standardIconMinWidth);
        buttonVoice.setBackground (getResources ().getDrawable (outValue.resourceId, getContext ().getTheme ()));
        // Icons are tinted with the theme's sap_fiori_color_t1, falling back to search_icon_color
        // when the attribute is missing.
        buttonVoice.setColorFilter (MaterialColors.getColor (getContext (), R.attr.sap_fiori_color_t1, getResources ().getColor (R.color.search_icon_color, null)));

        ImageView buttonGo = findViewById (R.id.search_go_btn);
        buttonGo.setLayoutParams (stdIconParams);
        buttonGo.setPadding (iconPadding, buttonGo.getPaddingTop (), iconPadding, buttonGo.getPaddingBottom ());
        buttonGo.setMinimumWidth (standardIconMinWidth);
        buttonGo.setBackground (getResources ().getDrawable (outValue.resourceId, getContext ().getTheme ()));
        buttonGo.setColorFilter (MaterialColors.getColor (getContext (), R.attr.sap_fiori_color_t1, getResources ().getColor (R.color.search_icon_color, null)));

        ImageView buttonCollapse = findViewById (R.id.search_mag_icon);
        buttonCollapse.setLayoutParams (stdIconParams);
        buttonCollapse.setPadding (iconPadding, buttonCollapse.getPaddingTop (), iconPadding, buttonCollapse.getPaddingBottom ());
        buttonCollapse.setMinimumWidth (standardIconMinWidth);
        buttonCollapse.setBackground (getResources ().getDrawable (outValue.resourceId, getContext ().getTheme ()));
        buttonCollapse.setColorFilter (MaterialColors.getColor (getContext (), R.attr.sap_fiori_color_t1, getResources ().getColor (R.color.search_icon_color, null)));
        buttonCollapse.setClickable (true);
        // The collapse icon is made clickable and announced with the search hint text.
        String contentDescription = getContext ().getResources ().getString (R.string.search_hint);
        buttonCollapse.setContentDescription (contentDescription);

        ImageView buttonClose = findViewById (R.id.search_close_btn);
        buttonClose.setLayoutParams (stdIconParams);
        buttonClose.setPadding (iconPadding, buttonClose.getPaddingTop (), iconPadding, buttonClose.getPaddingBottom ());
        buttonClose.setMinimumWidth (standardIconMinWidth);
        buttonClose.setBackground (getResources ().getDrawable (outValue.resourceId, getContext ().getTheme ()));
        buttonClose.setColorFilter (MaterialColors.getColor (getContext (), R.attr.sap_fiori_color_t1, getResources ().getColor (R.color.search_icon_color, null)));

        // The scan button gets no color filter here; its default icon is already tinted in the
        // constructor.
        mScanButton.setLayoutParams (stdIconParams);
        mScanButton.setPadding (iconPadding, mScanButton.getPaddingTop (), iconPadding, mScanButton.getPaddingBottom ());
        mScanButton.setMinimumWidth (standardIconMinWidth);
        mScanButton.setBackground (getResources ().getDrawable (outValue.resourceId, getContext ().getTheme ()));

        // Replaces the shared params set earlier on the leading icon with wrap-content params plus
        // an end margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMarginEnd ((int) getResources ().getDimension (R.dimen.fiori_search_bar_start_margin));

        View buttonSearch = findViewById (androidx.appcompat.R.id.search_mag_icon);
        buttonSearch.setLayoutParams (params);
    }

    @Override
    protected void onLayout (boolean changed, int l, int t, int r, int b) {
        super.onLayout (changed, l, t, r, b);
        // Keeps the suggestion list as wide as the bar after each layout pass.
        mSearchSrcTextView.setDropDownWidth (getWidth ());
    }

    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        // The edit-frame adjustment depends on the leading icon's visibility at the first measure;
        // later visibility changes do not trigger it again.
        if (mShouldAdjustEditFrame) {
            adjustMarginsForEditFrame ();
            mShouldAdjustEditFrame = false;
        }
        // Runs on every measure so a change in window width picks its margin again; the parent
        // must supply MarginLayoutParams for the cast in adjustMargins.
        adjustMargins ();
        super.onMeasure (widthMeasureSpec, heightMeasureSpec);
    }

    public void setFullScreenSuggestion (boolean enabled) {
        // Adding the same listener twice registers it twice; removing detaches one registration.
        if (enabled) {
            addOnLayoutChangeListener (mOnLayoutChangeListenerFullScreen);
        } else {
            removeOnLayoutChangeListener (mOnLayoutChangeListenerFullScreen);
        }
    }

    public void setScanIcon (@DrawableRes int resId) {
        mScanButton.setImageResource (resId);
    }

    public void setScanIcon (@NonNull Drawable scanIcon) {
        mScanButton.setImageDrawable (scanIcon);
    }

    /**
     * Sets the scan button's accessibility label, replacing the scan_button string set in the
     * constructor.
     */
    public void setScanIconContentDescription (@NonNull CharSequence contentDescriptionText) {
        mScanButton.setContentDescription (contentDescriptionText);
    }

    public void setSearchContentDescription (@NonNull CharSequence contentDescription) {
        mSearchSrcTextView.setContentDescription (contentDescription);
    }

    public void setCollapseButtonContentDescription (@NonNull CharSequence contentDescription) {
        View collapseIcon = findViewById (androidx.appcompat.R.id.search_mag_icon);
        if (collapseIcon != null) {
            collapseIcon.setContentDescription (contentDescription);
        }
    }

    /**
     * Applied in the constructor with the XML value or FioriSearchView_TextAppearence, and
     * callable later to restyle the query text.
     */
    public void setSearchTextAppearance (@StyleRes int textAppearanceId) {
        mSearchSrcTextView.setTextAppearance (textAppearanceId);
    }

    private void adjustMargins () {
        //fetch the margin values
        int horizontalMarginCompact = (int) getContext ().getResources ().getDimension (R.dimen.search_bar_horizontal_margin_compact);
        int horizontalMarginMedium = (int) getContext ().getResources ().getDimension (R.dimen.search_bar_horizontal_margin_medium);
        int horizontalMarginExpanded = (int) getContext ().getResources ().getDimension (R.dimen.search_bar_horizontal_margin_expanded);

        // Holds one horizontal margin per window width class; Utility then picks the one matching
        // the current window width.
        Utility.WindowWidthSizeHorizontalMargin margin = new Utility.WindowWidthSizeHorizontalMargin (getContext ());
        margin.setCompactWidthHorizontalMargin (horizontalMarginCompact);
        margin.setMediumWindowWidthSizeHorizontalMargin (horizontalMarginMedium);
        margin.setExpandedWindowWidthSizeHorizontalMargin (horizontalMarginExpanded);
        int horizontalMargin = Utility.getHorizontalMarginBasedOnWindowWidthSize (getContext (), margin);

        int verticalMargin = (int) getContext ().getResources ().getDimension (R.dimen.search_bar_vertical_margin);

        MarginLayoutParams layoutParams = (MarginLayoutParams) this.getLayoutParams ();
        // Start and end margins are equal, and top and bottom both use search_bar_vertical_margin.
        layoutParams.setMarginStart (horizontalMargin);
        layoutParams.setMarginEnd (horizontalMargin);
        layoutParams.topMargin = verticalMargin;
        layoutParams.bottomMargin = verticalMargin;

        // Writing the params back applies the new margins to the view.
        this.setLayoutParams (layoutParams);
    }
}
