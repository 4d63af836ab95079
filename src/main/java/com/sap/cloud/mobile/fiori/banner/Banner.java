/*
 * Lays out and animates a message banner: a headline, an optional leading image stack, up to two
 * MaterialButtons and an optional full-width bottom separator, built on the entity cell base
 * class. Construction first reads styled attributes into cached fields, then init applies them and
 * creates the buttons and separator, attaching a button only when it has text. onMeasure and
 * onLayout share mOneButton, mChangeInLines and the line count from getMessageLines, and branch on
 * phone versus tablet and on layout direction. show and dismiss animate translation and bottom
 * margin together, with one listener tracking mIsAnimating and finishing a dismissal.
 */
package com.sap.cloud.mobile.fiori.banner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.color.MaterialColors;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.object.AbstractEntityCell;

/**
 * <p>The Banner is used to display important information to the user which requires their action or alerting them of
 * an immediate and impactful change.</p>
 * <p>The Banner spans the width of its parent and displays the message, an optional image or avatar at the start of
 * the view, and up to two buttons.</p>
 * <p>When the separator is enabled, a view is drawn at the bottom of the View across its full width.</p>
 */
public class Banner extends AbstractEntityCell {
    /**
     * Default animation length in milliseconds used by the no-argument show(); dismiss() uses
     * DISMISS_DURATION the same way.
     */
    public static final int SHOW_DURATION = 300;
    public static final int DISMISS_DURATION = 250;
    /**
     * Height thresholds for getMessageLines, as multiples of mHeadlineHeight. With a headline
     * height of 20 px the cut-offs are 10, 30 and 50 px for one, two and three lines, so a
     * measured height counts as a line once it passes the halfway point.
     */
    public static final float ONE_LINE_MULT = 0.5f;
    public static final float TWO_LINE_MULT = 1.5f;
    public static final float THREE_LINE_MULT = 2.5f;
    /**
     * Added together with mImageSize to the phone height when the message fits on one line beside
     * the image stack.
     */
    private float mIconMargin;
    private Button mConfirmButton;
    private Button mDismissButton;
    private View mSeparator;
    private float mSeparatorHeight;
    private int mButtonPaddingLeft;
    private int mButtonPaddingTop;
    private float mTabletMargin;
    /**
     * Written by onMeasure when exactly one button is present and read by onLayout to pick
     * margins; when neither button is present onMeasure leaves it unchanged.
     */
    protected boolean mOneButton;
    /**
     * Set by an animated dismiss and consumed by mAnimatorListener, which hides the view once the
     * slide-out ends.
     */
    protected boolean mIsDismissing;
    /**
     * True between the animator set's start and end callbacks; show and dismiss do nothing while
     * it is set.
     */
    protected boolean mIsAnimating;
    /**
     * The three fields that follow hold the headline colour, image and image size captured when
     * error mode is entered, so setIsError(false) can restore them.
     */
    protected boolean mIsError;
    protected int mDefaultHeadlineColor;
    protected Drawable mDefaultDetailImage;
    protected int mDefaultImageSize;
    /**
     * Set only in the one-button branch of onMeasure, when a headline that fit on one line at full
     * width wraps once the button takes space beside it; other measure passes leave it unchanged.
     */
    protected boolean mChangeInLines = false;
    /**
     * Mirrors the last setIsShown call; it is kept separately from the view's visibility.
     */
    protected boolean mIsShown = true;


    /**
     * The cached fields below hold styled attribute values read before init runs, because the
     * buttons and separator they configure do not exist yet at that point.
     */
    private int mCachedHeadlineLines;
    private CharSequence mCachedMessage;
    private int mCachedMessageTextAppearance;
    private CharSequence mCachedDismissButtonText;
    private CharSequence mCachedConfirmButtonText;
    private int mCachedBannerButtonTextAppearance;
    private int mCachedBannerButtonBackground;
    private Drawable mCachedDetailImage;
    private CharSequence mCachedDetailImageDescription;
    private int mCachedImageSize;
    private boolean mCachedSeparatorEnabled;
    private int mCachedSeparatorColor;

    /**
     * Order matters: attributes must be cached before init, which reads every cached field. Both
     * methods are protected and run inside the constructor, so an override in a subclass runs
     * before that subclass's own field initializers.
     */
    public Banner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initializeStyledAttributes(attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Delegates with no attributes, which in turn selects the bannerStyle theme attribute and the
     * Banner default style.
     */
    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.bannerStyle);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.Banner);
    }

    /**
     * Reads the Banner styleable into the cached fields and recycles the TypedArray before
     * returning. The image size default is whatever mImageSize holds at this point, and the
     * separator colour falls back first to the theme's section divider attribute and then to the
     * list border colour resource.
     */
    protected void initializeStyledAttributes(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.Banner, defStyleAttr,
            defStyleRes);
        mCachedDetailImage = typedArray.getDrawable(R.styleable.Banner_bannerDetailImage);
        // The dimension is truncated to whole pixels by the cast.
        mCachedImageSize = (int) typedArray.getDimension(R.styleable.Banner_bannerDetailImageSize, mImageSize);
        mCachedDetailImageDescription = typedArray.getString(R.styleable.Banner_bannerDetailImageDescription);
        mCachedMessage = typedArray.getString(R.styleable.Banner_message);
        mCachedMessageTextAppearance = typedArray.getResourceId(R.styleable.Banner_messageTextAppearance, 0);
        mCachedDismissButtonText = typedArray.getString(R.styleable.Banner_dismissButtonText);
        mCachedConfirmButtonText = typedArray.getString(R.styleable.Banner_confirmButtonText);
        mCachedBannerButtonTextAppearance =
            typedArray.getResourceId(R.styleable.Banner_bannerButtonTextAppearance, 0);
        mCachedBannerButtonBackground = typedArray.getResourceId(R.styleable.Banner_bannerButtonBackground, 0);
        // Default line limit when the attribute is absent: three on tablets, four on phones.
        if (mIsTablet) {
            mCachedHeadlineLines = typedArray.getInt(R.styleable.Banner_bannerLines, 3);
        } else {
            mCachedHeadlineLines = typedArray.getInt(R.styleable.Banner_bannerLines, 4);
        }
        // The separator is enabled unless the style turns it off.
        mCachedSeparatorEnabled = typedArray.getBoolean(R.styleable.Banner_bannerSeparatorEnabled, true);
        mCachedSeparatorColor =
            typedArray.getColor(R.styleable.Banner_bannerSeparatorColor, MaterialColors
                .getColor(getContext(), R.attr.sap_fiori_color_section_divider, getResources()
                    .getColor(R.color.sap_ui_list_border_color, getContext().getTheme())));
        typedArray.recycle();
    }

    /**
     * Resolves the fixed dimensions, applies the cached attributes and builds both buttons and the
     * separator. The detail image, its size and description are applied only when a drawable was
     * supplied, and the message only when it is non-empty.
     */
    protected void init() {
        mIconMargin = getResources().getDimension(R.dimen.banner_icon_margin_bottom);
        // mHeadlineHeight is the per-line height that measurement, layout and getMessageLines all
        // multiply by the line count.
        mHeadlineHeight = getResources().getDimension(R.dimen.banner_headline_height);
        mTabletMargin = getResources().getDimension(R.dimen.banner_tablet_margin);
        mButtonPaddingLeft = (int) getResources().getDimension(R.dimen.banner_button_padding_left);
        mButtonPaddingTop = (int) getResources().getDimension(R.dimen.banner_button_padding_top);
        mSeparatorHeight = getResources().getDimension(R.dimen.banner_separator_height);
        setLines(4);
        // Seeds the saved image so that leaving error mode before ever entering it restores the
        // styled image.
        mDefaultDetailImage = mCachedDetailImage;
        mImageSize = mCachedImageSize;
        mDetailImageDescription = mCachedDetailImageDescription;
        if (mDefaultDetailImage != null) {
            setDetailImage(mDefaultDetailImage);
            setImageSize(mImageSize);
            setDetailImageDescription(mDetailImageDescription);
        }

        setHeadlineLines(mCachedHeadlineLines);
        setHeadlineTextAppearance(mCachedMessageTextAppearance);
        if (!TextUtils.isEmpty(mCachedMessage)) {
            setHeadline(mCachedMessage);
        }

        //Generate buttons
        ViewGroup.LayoutParams params =
            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Both the View minimum (setMinimumWidth/Height) and the TextView minimum
        // (setMinWidth/Height) are cleared so the button wraps its text plus the banner's own
        // padding.
        mConfirmButton = new MaterialButton(getContext());
        mConfirmButton.setLayoutParams(params);
        mConfirmButton.setPadding(mButtonPaddingLeft, mButtonPaddingTop, mButtonPaddingLeft, mButtonPaddingTop);
        mConfirmButton.setMinimumWidth(0);
        mConfirmButton.setMinWidth(0);
        mConfirmButton.setMinimumHeight(0);
        mConfirmButton.setMinHeight(0);
        // A button becomes a child only through its text setter, so a button with no styled text
        // stays detached until text is set later.
        if (!TextUtils.isEmpty(mCachedConfirmButtonText)) {
            setConfirmButtonText(mCachedConfirmButtonText);
        }

        mDismissButton = new MaterialButton(getContext());
        mDismissButton.setLayoutParams(params);
        mDismissButton.setPadding(mButtonPaddingLeft, mButtonPaddingTop, mButtonPaddingLeft, mButtonPaddingTop);
        mDismissButton.setMinimumWidth(0);
        mDismissButton.setMinWidth(0);
        mDismissButton.setMinimumHeight(0);
        mDismissButton.setMinHeight(0);
        if (!TextUtils.isEmpty(mCachedDismissButtonText)) {
            setDismissButtonText(mCachedDismissButtonText);
        }

        // Appearance and background are applied to both buttons whether or not they are attached,
        // so a button attached later already carries them.
        setButtonTextAppearance(mCachedBannerButtonTextAppearance);
        setButtonBackground(mCachedBannerButtonBackground);

        // The separator view is always created so setSeparatorColor can be called even while it is
        // disabled.
        mSeparator = new View(getContext());
        setSeparatorColor(mCachedSeparatorColor);
        setSeparatorEnabled(mCachedSeparatorEnabled);
    }

    /**
     * Computes the banner size from the image stack, the buttons and the headline. Padding is
     * applied here from dimensions because onLayout clears it at the end of each pass. Width is
     * resolved against the spec; height is always the computed value and the height spec is
     * ignored.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int leftPadding = (int) getResources().getDimension(R.dimen.banner_padding_left);
        int rightPadding = (int) getResources().getDimension(R.dimen.banner_padding_right);
        int topPadding = (int) getResources().getDimension(R.dimen.banner_padding_top);
        int bottomPadding = (int) getResources().getDimension(R.dimen.banner_padding_bottom);
        setPaddingRelative(leftPadding, topPadding, rightPadding, bottomPadding);

        int horizontalPadding = leftPadding + rightPadding;
        int verticalPadding = topPadding + bottomPadding;

        // Accumulates the headline's measured state so a too-small flag reaches
        // resolveSizeAndState.
        int combinedState = 0;
        int usedWidth = 0;
        int totalHeight = 0;
        int totalWidth;

        // Reserves the image width plus the gap to the text: large margin on tablets, medium on
        // phones.
        if (shouldLayout(mAvatarStack)) {
            usedWidth = (mIsTablet) ? (mImageSize + mLargeMargin) : (mImageSize + mMediumMargin);
        }

        // Taken when at most one button is present; if neither is present, both inner branches are
        // skipped and only the headline is measured below.
        if (!shouldLayout(mConfirmButton) || !shouldLayout(mDismissButton)) {
            // Layout the one element that needs to be laid out
            if (shouldLayout(mConfirmButton)) {
                mOneButton = true;

                // First pass measures the headline at full remaining width to learn whether it
                // fits on one line without the button.
                mTitleWidth = getRemainedWidth(widthMeasureSpec, usedWidth);
                configureHeadlineLayout();
                if (shouldLayout(mHeadlineTextView)) {
                    measureTextLayout(mHeadlineTextView, getTitleWidth());
                    combinedState = combineMeasuredStates(combinedState, mHeadlineTextView.getMeasuredState());
                }

                measureChildWithMargins(mConfirmButton, widthMeasureSpec, 0, heightMeasureSpec, 0);

                //Add some extra width.
                usedWidth = usedWidth + ((!mIsTablet) ? (mLargeMargin - mSmallMargin) : ((int) mTabletMargin));
                usedWidth = usedWidth + mConfirmButton.getMeasuredWidth();

                // Only a one-line message is measured again with the button beside it. If it then
                // wraps, mChangeInLines records that the button must move under the text.
                if (getMessageLines() == 1) {
                    mTitleWidth = getRemainedWidth(widthMeasureSpec, usedWidth);
                    configureHeadlineLayout();
                    if (shouldLayout(mHeadlineTextView)) {
                        measureTextLayout(mHeadlineTextView, getTitleWidth());
                        combinedState = combineMeasuredStates(combinedState, mHeadlineTextView.getMeasuredState());
                    }

                    mChangeInLines = getMessageLines() > 1;
                }

                // On phones, when the image is present or the text spans lines, the reserved
                // button width and gap are given back so the text keeps the full width and the
                // button sits below. Otherwise the button shares the text line and the small
                // margin is taken off the height.
                if (!mIsTablet) {
                    if (shouldLayout(mAvatarStack) || getMessageLines() > 1) {
                        usedWidth = usedWidth - mLargeMargin + mSmallMargin;
                        //Gets rid of weird 1 smallMargin + measuredWidth offset gap when only one button is present
                        // and the button is not on the first line.
                        usedWidth -= mConfirmButton.getMeasuredWidth();
                    } else {
                        // Example: phone, no image, one-line text, button 36 px, small margin 8
                        // px: height becomes -8 + 36 = 28 here, and later max(28, headline
                        // height).
                        totalHeight -= mSmallMargin;
                    }
                }
                totalHeight += mConfirmButton.getMeasuredHeight();
            } else if (shouldLayout(mDismissButton)) {
                mOneButton = true;

                mTitleWidth = getRemainedWidth(widthMeasureSpec, usedWidth);
                configureHeadlineLayout();
                if (shouldLayout(mHeadlineTextView)) {
                    measureTextLayout(mHeadlineTextView, getTitleWidth());
                    combinedState = combineMeasuredStates(combinedState, mHeadlineTextView.getMeasuredState());
                }

                measureChildWithMargins(mDismissButton, widthMeasureSpec, 0, heightMeasureSpec, 0);

                //Add some extra width.
                usedWidth = usedWidth + ((!mIsTablet) ? (mLargeMargin - mSmallMargin) : ((int) mTabletMargin));
                usedWidth = usedWidth + mDismissButton.getMeasuredWidth();

                if (getMessageLines() == 1) {
                    mTitleWidth = getRemainedWidth(widthMeasureSpec, usedWidth);
                    configureHeadlineLayout();
                    if (shouldLayout(mHeadlineTextView)) {
                        measureTextLayout(mHeadlineTextView, getTitleWidth());
                        combinedState = combineMeasuredStates(combinedState, mHeadlineTextView.getMeasuredState());
                    }

                    mChangeInLines = getMessageLines() > 1;
                }

                if (!mIsTablet) {
                    if (shouldLayout(mAvatarStack) || getMessageLines() > 1) {
                        usedWidth = usedWidth - mLargeMargin + mSmallMargin;
                        //Gets rid of weird 1 smallMargin + measuredWidth offset gap when only one button is present
                        // and the button is not on the first line.
                        usedWidth -= mDismissButton.getMeasuredWidth();
                    } else {
                        totalHeight -= mSmallMargin;
                    }
                }

                totalHeight += mDismissButton.getMeasuredHeight();
            }
        } else {
            // Layout both the buttons
            mOneButton = false;

            measureChildWithMargins(mConfirmButton, widthMeasureSpec, 0, heightMeasureSpec, 0);
            measureChildWithMargins(mDismissButton, widthMeasureSpec, 0, heightMeasureSpec, 0);
            totalHeight = Math.max(mConfirmButton.getMeasuredHeight(), mDismissButton.getMeasuredHeight());

            if (mIsTablet) {
                usedWidth = usedWidth + mConfirmButton.getMeasuredWidth() + mSmallMargin +
                    mDismissButton.getMeasuredWidth() + (int) mTabletMargin;
            }
        }

        // Final headline measurement at the width left after the image and any buttons kept on the
        // text line.
        mTitleWidth = getRemainedWidth(widthMeasureSpec, usedWidth);
        configureHeadlineLayout();
        if (shouldLayout(mHeadlineTextView)) {
            measureTextLayout(mHeadlineTextView, getTitleWidth());
            combinedState = combineMeasuredStates(combinedState, mHeadlineTextView.getMeasuredState());
        }

        // Total content width is the reserved width plus whatever the headline was given.
        totalWidth = usedWidth + mTitleWidth;

        // Phone height: the button height found above is combined with the text or image height,
        // depending on the line count and whether the image is present.
        if (!mIsTablet) {
            if ((getMessageLines() == 1)) {
                // One line beside an image: button height plus icon margin plus image size, so the
                // button sits under the image.
                if (shouldLayout(mAvatarStack)) {
                    totalHeight = (int) (totalHeight + (mIconMargin + mImageSize));
                } else if (mChangeInLines) {
                    totalHeight = totalHeight + ((int) (mHeadlineHeight * getMessageLines()));
                    totalHeight = totalHeight + (int) (getResources().getDimension(R.dimen.banner_message_margin_bottom));
                } else {
                    // One line sharing a row with the button: the taller of the two. With both
                    // buttons the text sits above them; for buttons of 36 px and a 20 px line this
                    // gives 36 + min(36, 20) = 56 px plus the message bottom margin.
                    totalHeight = Math.max(totalHeight, (int) (mHeadlineHeight * getMessageLines()));
                    if (shouldLayout(mConfirmButton) && shouldLayout(mDismissButton)) {
                        totalHeight = totalHeight + Math.min(totalHeight, (int) (mHeadlineHeight * getMessageLines()));
                        totalHeight = totalHeight + (int) (getResources().getDimension(R.dimen.banner_message_margin_bottom));
                    }
                }
            } else {
                // Several lines on a phone: the buttons go below, so the text height and message
                // margin are added to the button height.
                totalHeight = totalHeight + ((int) (mHeadlineHeight * getMessageLines()));
                totalHeight = totalHeight + (int) (getResources().getDimension(R.dimen.banner_message_margin_bottom));
            }
        } else {
            // Tablet height: buttons sit beside the text, so the height is the taller of text or
            // image plus the small margin, or the button height alone when the buttons are taller.
            if ((int) (mHeadlineHeight * getMessageLines()) > totalHeight) {
                int tempHeight;
                tempHeight = (int) (getMessageLines() * mHeadlineHeight);

                //left side of the image is alighted with the top of the headline, therefore it can change the height.
                if (shouldLayout(mAvatarStack)) {
                    // The image is top-aligned with the headline, so a taller image sets the
                    // height instead of the text.
                    tempHeight = Math.max((int) (getMessageLines() * mHeadlineHeight), mImageSize);
                }
                totalHeight = tempHeight + mSmallMargin;
            } else {
                if (shouldLayout(mAvatarStack) && mImageSize > totalHeight) {
                    totalHeight = mImageSize + mSmallMargin;
                } else if (getMessageLines() <= 1) {
                    // A single line (or no headline) under the button height drops the small
                    // margin.
                    totalHeight = totalHeight - mSmallMargin;
                }
            }
        }

        // Vertical padding is added last; the height is passed as an exact size regardless of
        // heightMeasureSpec.
        totalHeight += verticalPadding;
        setMeasuredDimension(
                resolveSizeAndState(Math.max(totalWidth + horizontalPadding, getSuggestedMinimumWidth()),
                        widthMeasureSpec, combinedState & MEASURED_STATE_MASK),
                MeasureSpec.makeMeasureSpec(totalHeight, MeasureSpec.EXACTLY));
    }

    /**
     * Places the image stack, the buttons, the headline and the separator using the sizes and
     * flags left by onMeasure. Start and end coordinates swap with layout direction, and phones
     * place buttons at the bottom edge while tablets may centre them.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        boolean isRTL = (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);
        int width = right - left;
        // Uses the current height rather than bottom - top; both describe the same bounds after
        // measurement.
        int height = getHeight();

        int availablePaddingStart;
        int availablePaddingEnd;
        int availablePaddingTop;
        int availablePaddingBottom;

        int availableWidthStart;
        int availableWidthEnd;
        int availableHeightStart;

        int availableViewHeight;

        int confirmTop;
        int textStart;
        int textEnd;
        int buttonHeight;
        int buttonWidth = 0;
        int textTop;

        int leftPadding = (int) getResources().getDimension(R.dimen.banner_padding_left);
        int rightPadding = (int) getResources().getDimension(R.dimen.banner_padding_right);
        int topPadding = (int) getResources().getDimension(R.dimen.banner_padding_top);
        int bottomPadding = (int) getResources().getDimension(R.dimen.banner_padding_bottom);
        // Padding is reapplied because onMeasure's padding may already have been cleared by the
        // previous layout pass.
        setPaddingRelative(leftPadding, topPadding, rightPadding, bottomPadding);

        availablePaddingStart = isRTL ? rightPadding : leftPadding;
        // availablePaddingEnd is an x coordinate (width minus end padding), not a length; in RTL
        // the left/right dimensions are swapped so start padding comes from the right one.
        availablePaddingEnd = width - (isRTL ? leftPadding : rightPadding);
        availablePaddingTop = topPadding;
        availablePaddingBottom = bottomPadding;

        availableWidthStart = availablePaddingStart;
        availableWidthEnd = availablePaddingEnd;
        availableHeightStart = availablePaddingTop;

        // The text bounds are narrowed by the avatar only; the button bounds are narrowed by the buttons.
        textStart = availablePaddingStart;
        // textStart and textEnd move only for the image stack, while availableWidthStart and
        // availableWidthEnd move as buttons are placed.
        textEnd = availablePaddingEnd;

        // Bottom edge for buttons placed against the bottom padding.
        availableViewHeight = height - availablePaddingBottom;

        // The image stack sits at the top of the start edge; the text bound moves past it by the
        // same gap reserved in onMeasure.
        if (shouldLayout(mAvatarStack)) {
            if (!isRTL) {
                mAvatarStack.layout(availableWidthStart, availableHeightStart, availableWidthStart + mImageSize,
                    availableHeightStart + mImageSize);
                textStart = (mIsTablet) ? (availableWidthStart + mImageSize + mLargeMargin) :
                    (availableWidthStart + mImageSize + mMediumMargin);
            } else {
                mAvatarStack.layout(availableWidthEnd - mImageSize, availableHeightStart, availableWidthEnd,
                    availableHeightStart + mImageSize);
                textEnd = (mIsTablet) ? (availableWidthEnd - mImageSize - mLargeMargin) :
                    (availableWidthEnd - mImageSize - mMediumMargin);
            }
        }

        // The confirm button is placed first at the end edge, and the dismiss button is then
        // placed on its start side.
        if (shouldLayout(mConfirmButton)) {
            buttonWidth = mConfirmButton.getMeasuredWidth();
            buttonHeight = mConfirmButton.getMeasuredHeight();

            if (!isRTL) {
                if (!mIsTablet) {
                    // On phones the button is shifted by the small margin past the end padding,
                    // and the end bound then moves in by its width.
                    mConfirmButton.layout(availableWidthEnd - buttonWidth + mSmallMargin,
                        availableViewHeight - buttonHeight, availableWidthEnd + mSmallMargin, availableViewHeight);
                    availableWidthEnd = availableWidthEnd - buttonWidth;
                } else {
                    // On tablets a one-line message beside an image centres the button vertically
                    // in the banner; otherwise it sits at the bottom. The end bound keeps a
                    // small-margin gap only when a second button follows.
                    if (shouldLayout(mAvatarStack) && getMessageLines() == 1) {
                        // Example: measured height 72 px and button 36 px give a top of (72 - 36)
                        // / 2 = 18 px.
                        confirmTop = (getMeasuredHeight() - buttonHeight) / 2;
                        mConfirmButton.layout(availableWidthEnd - buttonWidth, confirmTop,
                            availableWidthEnd, (confirmTop + buttonHeight));
                    } else {
                        mConfirmButton.layout(availableWidthEnd - buttonWidth, availableViewHeight - buttonHeight,
                                availableWidthEnd, availableViewHeight);
                    }
                    availableWidthEnd = (mOneButton) ? (availableWidthEnd - buttonWidth) :
                            (availableWidthEnd - buttonWidth - mSmallMargin);
                }
            } else {
                if (!mIsTablet) {
                    // Mirror of the phone LTR case: the button extends the small margin past the
                    // start padding and the start bound moves right by its width.
                    mConfirmButton.layout(availableWidthStart - mSmallMargin, availableViewHeight - buttonHeight,
                            availableWidthStart + buttonWidth - mSmallMargin, availableViewHeight);
                    availableWidthStart = availableWidthStart + buttonWidth;
                } else {
                    if (shouldLayout(mAvatarStack) && getMessageLines() == 1) {
                        confirmTop = (getMeasuredHeight() - buttonHeight) / 2;
                        mConfirmButton.layout(availableWidthStart, confirmTop,
                            availableWidthStart + buttonWidth, (confirmTop + buttonHeight));
                    } else {
                        mConfirmButton.layout(availableWidthStart, availableViewHeight - buttonHeight,
                        availableWidthStart + buttonWidth, availableViewHeight);
                    }
                    availableWidthStart = (mOneButton) ? (availableWidthStart + buttonWidth) :
                            (availableWidthStart + buttonWidth + mSmallMargin);
                }
            }
        }

        // After this block buttonWidth holds the dismiss width when that button is present,
        // otherwise the confirm width; the single-line phone headline uses it to leave room for
        // that button.
        if (shouldLayout(mDismissButton)) {
            buttonWidth = mDismissButton.getMeasuredWidth();
            buttonHeight = mDismissButton.getMeasuredHeight();

            if (!isRTL) {
                if (!mIsTablet) {
                    // A lone dismiss button takes the confirm button's offset position at the end
                    // edge; beside a confirm button it sits flush against the current end bound.
                    if (mOneButton) {
                        mDismissButton.layout(availableWidthEnd - buttonWidth + mSmallMargin,
                                availableViewHeight - buttonHeight, availableWidthEnd + mSmallMargin,
                                availableViewHeight);
                        availableWidthEnd = availableWidthEnd - buttonWidth + mSmallMargin;
                    } else {
                        mDismissButton.layout(availableWidthEnd - buttonWidth, availableViewHeight - buttonHeight,
                                availableWidthEnd, availableViewHeight);
                        availableWidthEnd = availableWidthEnd - buttonWidth;
                    }
                } else {
                    if (shouldLayout(mAvatarStack) && getMessageLines() == 1) {
                        confirmTop = (getMeasuredHeight() - buttonHeight) / 2;
                        mDismissButton.layout(availableWidthEnd - buttonWidth, confirmTop,
                            availableWidthEnd, (confirmTop + buttonHeight));
                    } else {
                        mDismissButton.layout(availableWidthEnd - buttonWidth, availableViewHeight - buttonHeight,
                                availableWidthEnd, availableViewHeight);
                    }
                    availableWidthEnd = availableWidthEnd - buttonWidth;
                }
            } else {
                if (!mIsTablet) {
                    if (mOneButton) {
                        mDismissButton.layout(availableWidthStart - mSmallMargin, availableViewHeight - buttonHeight,
                                availableWidthStart + buttonWidth - mSmallMargin, availableViewHeight);
                        availableWidthStart = availableWidthStart + buttonWidth - mSmallMargin;
                    } else {
                        mDismissButton.layout(availableWidthStart, availableViewHeight - buttonHeight,
                                availableWidthStart + buttonWidth, availableViewHeight);
                        availableWidthStart = availableWidthStart + buttonWidth;
                    }
                } else {
                    if (shouldLayout(mAvatarStack) && getMessageLines() == 1) {
                        confirmTop = (getMeasuredHeight() - buttonHeight) / 2;
                        mDismissButton.layout(availableWidthStart, confirmTop,
                            availableWidthStart + buttonWidth, (confirmTop + buttonHeight));
                    } else {
                        mDismissButton.layout(availableWidthStart, availableViewHeight - buttonHeight,
                        availableWidthStart + buttonWidth, availableViewHeight);
                    }
                    availableWidthStart = availableWidthStart + buttonWidth;
                }
            }
        }

        // Phone with both buttons: the text spans the image-adjusted bounds, centred on the image
        // when it is one line, otherwise top-aligned.
        if (shouldLayout(mHeadlineTextView)) {
            if (!mOneButton && !mIsTablet) {
                if (shouldLayout(mAvatarStack) && getMessageLines() == 1) {
                    // Centring example: image 40 px and one 20 px line give a top of start + (40 -
                    // 20) / 2 = start + 10.
                    textTop = (int) (availableHeightStart
                            + (mImageSize - (mHeadlineHeight * getMessageLines())) / 2);
                    mHeadlineTextView.layout(textStart, textTop,
                        textEnd, (int) (textTop + mHeadlineHeight * getMessageLines()));
                } else {
                    mHeadlineTextView.layout(textStart, availableHeightStart,
                            textEnd, availableHeightStart + (int) (mHeadlineHeight * getMessageLines()));
                }
            } else {
                // One button, or any tablet layout: the branches below mirror each other for RTL
                // and LTR.
                if (isRTL) {
                    if (!mIsTablet) {
                        // A wrapped or multi-line message has the button below it, so the text
                        // keeps the full bounds.
                        if (getMessageLines() > 1 || mChangeInLines) {
                            mHeadlineTextView.layout(textStart, availableHeightStart,
                                textEnd, availableHeightStart + (int) (mHeadlineHeight * getMessageLines()));
                        } else if (shouldLayout(mAvatarStack)) {
                            textTop = (int) (availableHeightStart
                                    + (mImageSize - (mHeadlineHeight * getMessageLines())) / 2);
                            mHeadlineTextView.layout(textStart, textTop,
                                    textEnd, (int) (textTop + mHeadlineHeight * getMessageLines()));
                        } else {
                            // A single line with no image shares the row with the button, so the
                            // start edge is moved past the button and a medium gap.
                            mHeadlineTextView.layout(textStart
                                            + mMediumMargin + buttonWidth,
                                availableHeightStart, textEnd,
                                availableHeightStart + (int) (mHeadlineHeight * getMessageLines()));
                        }
                    } else {
                        if (getMessageLines() > 1) {
                            // On tablets the text ends a tablet margin away from the buttons,
                            // whose edge is tracked in availableWidthStart.
                            mHeadlineTextView.layout(availableWidthStart + (int) mTabletMargin,
                                availableHeightStart, textEnd, availableHeightStart
                                + (int) (mHeadlineHeight * getMessageLines()));
                        } else {
                            // A single tablet line beside an image is centred on the image by
                            // moving the top down half the height difference.
                            if (shouldLayout(mAvatarStack)) {
                                availableHeightStart = (int) (availableHeightStart
                                        + (mImageSize - (mHeadlineHeight * getMessageLines())) / 2);
                            }
                            mHeadlineTextView.layout(availableWidthStart + (int) mTabletMargin,
                                availableHeightStart, textEnd,
                                (int) (availableHeightStart + mHeadlineHeight * getMessageLines()));
                        }
                    }
                } else {
                    if (!mIsTablet) {
                        if (getMessageLines() > 1 || mChangeInLines) {
                            mHeadlineTextView.layout(textStart,
                                availableHeightStart, textEnd, availableHeightStart +
                                    (int) (mHeadlineHeight * getMessageLines()));
                        } else if (shouldLayout(mAvatarStack)) {
                            textTop = (int) (availableHeightStart
                                    + (mImageSize - (mHeadlineHeight * getMessageLines())) / 2);
                            mHeadlineTextView.layout(textStart, textTop,
                                    textEnd, (int) (textTop + mHeadlineHeight * getMessageLines()));
                        } else {
                            // LTR counterpart: the single line is cut short by the button width
                            // plus a medium gap at the end.
                            mHeadlineTextView.layout(textStart,
                                availableHeightStart, textEnd - mMediumMargin - buttonWidth,
                                availableHeightStart + (int) (mHeadlineHeight * getMessageLines()));
                        }
                    } else {
                        if (getMessageLines() > 1) {
                            // LTR tablet text ends a tablet margin before the buttons, tracked in
                            // availableWidthEnd.
                            mHeadlineTextView.layout(textStart, availableHeightStart,
                                    availableWidthEnd - (int) mTabletMargin, availableHeightStart
                                            + (int) (mHeadlineHeight * getMessageLines()));
                        } else {
                            if (shouldLayout(mAvatarStack)) {
                                availableHeightStart = (int) (availableHeightStart
                                        + (mImageSize - (mHeadlineHeight * getMessageLines())) / 2);
                            }
                            mHeadlineTextView.layout(textStart, availableHeightStart,
                                    availableWidthEnd - (int) mTabletMargin,
                                    (int) (availableHeightStart + mHeadlineHeight * getMessageLines()));
                        }
                    }
                }
            }
        }
        // The separator spans the full width at the bottom edge, ignoring padding, with its height
        // taken from the separator dimension.
        if (shouldLayout(mSeparator)) {
            mSeparator.layout(0, (int) (height - mSeparatorHeight), width, height);
        }
        // Padding is cleared after every layout pass; onMeasure and onLayout set it again from
        // dimensions each time.
        setPadding(0, 0, 0, 0);
    }

    /**
     * Get number of lines showed in banner.
     */
    public int getMessageLines() {
        // Derives the line count from the headline's measured height, so it only reflects the
        // latest measure pass. Example with a 20 px line: 60 px gives 3 on phones and 2 on
        // tablets, 40 px gives 2, 20 px gives 1, and 8 px or no headline view gives 0.
        if (mHeadlineTextView != null) {
            int messageViewHeight = mHeadlineTextView.getMeasuredHeight();

            if (messageViewHeight >= ((int) (mHeadlineHeight * THREE_LINE_MULT))) {
                if (mIsTablet) return 2;
                else return 3;
            } else if (messageViewHeight >= ((int) (mHeadlineHeight * TWO_LINE_MULT))) return 2;
            else if (messageViewHeight >= ((int) (mHeadlineHeight * ONE_LINE_MULT))) return 1;
        }

        return 0;
    }

    /**
     * Set confirm button text for banner.
     */
    public void setConfirmButtonText(CharSequence text) {
        // Non-null text updates the button and attaches it if it is not yet a child; null detaches
        // it. An empty but non-null string still attaches the button, unlike the styled-attribute
        // path in init.
        if (text != null) {
            mConfirmButton.setText(text);
            if (!isChild(mConfirmButton)) {
                addSystemView(mConfirmButton);
            }
        } else if (isChild(mConfirmButton)) {
            removeView(mConfirmButton);
        }
    }

    /**
     * Set dismiss button text for banner.
     */
    public void setDismissButtonText(CharSequence text) {
        // Same attach and detach rule as the confirm button setter.
        if (text != null) {
            mDismissButton.setText(text);
            if (!isChild(mDismissButton)) {
                addSystemView(mDismissButton);
            }
        } else if (isChild(mDismissButton)) {
            removeView(mDismissButton);
        }
    }

    /**
     * Set confirm button tap listener.
     */
    public void setConfirmClickListener(OnClickListener listener) {
        // The listener is set on the button instance itself, so it survives the button being
        // detached and attached again.
        mConfirmButton.setOnClickListener(listener);
    }

    /**
     * Set dismiss button tap listener.
     */
    public void setDismissClickListener(OnClickListener listener) {
        mDismissButton.setOnClickListener(listener);
    }

    /**
     * Set text style for both dismiss and confirm button.
     */
    public void setButtonTextAppearance(int resId) {
        // One resource applies to both buttons so they always share a style.
        mConfirmButton.setTextAppearance(resId);
        mDismissButton.setTextAppearance(resId);
    }

    /**
     * Set background resource for both dismiss and confirm button.
     */
    public void setButtonBackground(int resId) {
        mConfirmButton.setBackgroundResource(resId);
        mDismissButton.setBackgroundResource(resId);
    }

    /**
     * Return confirm button
     */
    public Button getConfirmButton() {
        return mConfirmButton;
    }

    /**
     * Return dismiss button
     */
    public Button getDismissButton() {
        return mDismissButton;
    }

    /**
     * Set message for banner.
     */
    public void setMessage(int resId) {
        // Resolves the string resource through the context and forwards it to the headline.
        setHeadline(getContext().getText(resId));
    }

    /**
     * Set message for banner.
     */
    public void setMessage(CharSequence text) {
        setHeadline(text);
    }

    /**
     * Set message style.
     */
    public void setMessageTextAppearance(int resId) {
        setHeadlineTextAppearance(resId);
    }

    /**
     * Return message view;
     */
    public View getMessageView() {
        return mHeadlineTextView;
    }

    /**
     * Enable separator line at the bottom portion of the banner.
     */
    public void setSeparatorEnabled(boolean enable) {
        // Attaching and detaching are both guarded, so repeated calls with the same value have no
        // effect.
        if (enable) {
            if (!isChild(mSeparator)) {
                addSystemView(mSeparator);
            }
        } else if (isChild(mSeparator)) {
            removeView(mSeparator);
        }
    }
    /**
     * Set separator line color.
     */
    public void setSeparatorColor(int color) {
        // Colours the separator view directly, so it applies whether or not the separator is
        // currently attached.
        mSeparator.setBackgroundColor(color);
    }

    /**
     * Set error banner.
     * Warning: This method will override any detail image set through the other method call
     */
    public void setIsError(boolean isError) {
        // Acts only on a real change, so calling with true twice does not overwrite the saved
        // defaults with the error values.
        if (mIsError != isError) {
            mIsError = isError;
            if (mIsError) {
                // Captures the current colour, image and image size for restoring later; the size
                // is captured only when an image stack exists, otherwise the previous saved size
                // is kept.
                mDefaultHeadlineColor = mHeadlinePaint.getColor();
                mDefaultDetailImage = getDetailImage();
                if (getAvatarStack() != null) {
                    mDefaultImageSize = getAvatarStack().getImageSize();
                }
                // The negative colour comes from the theme attribute with the negative text colour
                // resource as fallback, and is used for both the headline and the icon tint.
                setHeadlineColor(
                        MaterialColors.getColor(this, R.attr.sap_fiori_color_semantic_negative,
                                getResources().getColor(R.color.sap_ui_negative_text, null)));
                setDetailImage(getResources().getDrawable(R.drawable.ic_outline_error_outline_24, null));
                setImageSize((int) getResources().getDimension(R.dimen.banner_error_image_size));
                getDetailImage().setTint(
                        MaterialColors.getColor(this, R.attr.sap_fiori_color_semantic_negative,
                                getResources().getColor(R.color.sap_ui_negative_text, null)));
            } else {
                // Restores the values saved when error mode was entered.
                setHeadlineColor(mDefaultHeadlineColor);
                setDetailImage(mDefaultDetailImage);
                setImageSize(mDefaultImageSize);
            }
        }
    }

    /**
     * Return banner error status.
     */
    public boolean getIsError() {
        return mIsError;
    }

    /**
     * Keeps mIsShown in step with visibility: VISIBLE when shown, GONE when hidden so the banner
     * takes no space.
     */
    public void setIsShown(boolean isShown) {
        if (isShown) {
            mIsShown = true;
            setVisibility(VISIBLE);
        }
        else {
            mIsShown = false;
            setVisibility(GONE);
        }
    }

    public boolean getIsShown() {
        return mIsShown;
    }

    /**
     * Show the banner
     */
    public void show() {
        show(SHOW_DURATION, 0);
    }

    /**
     * Show the banner
     */
    public void show(int duration, int startDelay) {
        // Ignored while an animation runs. The banner is made visible and measured at the parent's
        // exact width with unbounded height to learn its final height; the parent must be a
        // ViewGroup and the layout params MarginLayoutParams, or the casts fail.
        if (!mIsAnimating) {
            setIsShown(true);
            measure(MeasureSpec.makeMeasureSpec(((ViewGroup) getParent()).getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

            // A zero duration snaps the banner into place with no translation and no negative
            // margin.
            if (duration == 0) {
                setTranslationY(0);
                ((MarginLayoutParams) getLayoutParams()).bottomMargin = 0;
            } else {
                // Example with a measured height of 120 px: the banner starts translated up by 120
                // px with a -120 px bottom margin, so it takes no net space; both values then
                // animate to 0 together.
                int height = -getMeasuredHeight();

                setTranslationY(height);
                ((MarginLayoutParams) getLayoutParams()).bottomMargin = height;

                ObjectAnimator transitionAnimator = ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, height, 0);
                final MarginLayoutParams params = ((MarginLayoutParams) getLayoutParams());
                final ValueAnimator valAnimator = ValueAnimator.ofInt(height, 0);
                valAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Each frame writes the margin and requests layout so views below move
                        // down in step with the slide.
                        params.bottomMargin = (Integer) valAnimator.getAnimatedValue();
                        requestLayout();
                    }
                });

                AnimatorSet animationSet = new AnimatorSet();
                animationSet.playTogether(transitionAnimator, valAnimator);

                animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
                animationSet.setDuration(duration);
                animationSet.setStartDelay(startDelay);
                // The shared listener sets mIsAnimating when the set starts and clears it at the
                // end.
                animationSet.addListener(mAnimatorListener);
                animationSet.start();
            }
        }
    }

    /**
     * Dismiss the banner
     */
    public void dismiss() {
        dismiss(DISMISS_DURATION, 0);
    }

    /**
     * Dismiss the banner
     */
    public void dismiss(int duration, int startDelay) {
        // Ignored while an animation runs. A zero duration hides the banner at once and leaves
        // translation and margin as they are.
        if (!mIsAnimating) {
            if (duration == 0) {
                setIsShown(false);
            } else {
                // Marks the dismissal so the listener hides the view when the animation ends.
                mIsDismissing = true;
                measure(MeasureSpec.makeMeasureSpec(((ViewGroup) getParent()).getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

                int[] startMargin = new int[2];
                int height = -getMeasuredHeight();

                final MarginLayoutParams params = ((MarginLayoutParams) getLayoutParams());
                // The margin animates from its current value, not from 0, to minus the measured
                // height, while the translation runs from 0 to the same value.
                startMargin[0] = params.bottomMargin;
                startMargin[1] = height;

                ObjectAnimator transitionAnimator = ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, 0, height);
                final ValueAnimator valAnimator = ValueAnimator.ofInt(startMargin);
                valAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        params.bottomMargin = (Integer) valAnimator.getAnimatedValue();
                        requestLayout();
                    }
                });

                AnimatorSet animationSet = new AnimatorSet();
                animationSet.playTogether(transitionAnimator, valAnimator);

                animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
                animationSet.setDuration(duration);
                animationSet.setStartDelay(startDelay);
                animationSet.addListener(mAnimatorListener);
                animationSet.start();
            }
        }
    }

    /**
     * Shared by show and dismiss: tracks whether an animation is running and, when a dismissal
     * finishes, clears the flag and sets the banner GONE.
     */
    private AnimatorListenerAdapter mAnimatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            mIsAnimating = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            mIsAnimating = false;
            if (mIsDismissing) {
                mIsDismissing = false;
                setIsShown(false);
            }
        }
    };

    /**
     * Returns four on every device, whatever line count the bannerLines attribute sets for the
     * headline.
     */
    @Override
    protected int getMaxLines() {
        return 4;
    }
}
