package com.sap.cloud.mobile.fiori.indicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.Utility;

/**
 * Components with different shapes for specifying progression, generally used when user
 * waits for a response after requesting certain service. Use it when you want the user to explicitly
 * know that the UI needs some time to update its content and yet the content is unknown when it updates.
 */
public class FioriLinearProgressBar extends ViewGroup {

    /**
     * Default height (thickness) of indicator in DP for linear progression. Larger number means thicker indicator.
     */
    public static final int DEFAULT_TRACK_THICKNESS = 5;

    /**
     * Default track corner radius in DP
     */
    public static final int DEFAULT_TRACK_CORNER_RADIUS = 4;

    /**
     * Padding between message text and the progress indicator. Unit is DP.
     */
    public final static int MESSAGE_TEXT_PADDING = 15;

    /**
     * Padding on the bottom of message text. Unit is DP.
     */
    public static final int MESSAGE_TEXT_PADDING_BOTTOM = 16;

    /**
     * Border width in DP drawn around the view when it has focus.
     */
    public static final int SELECTED_BORDER_RADIUS = 3;

    // underlying material linear progress indicator
    private final LinearProgressIndicator mProgressIndicator;

    // TextView for the message
    private final TextView mMessageText;

    /**
     * State of this linear progress bar
     */
    private FioriLinearProgressBarState mState;

    // save context in case when we need it
    private Context mContext;

    // raw message text (this is usually necessary for constructing content description)
    private CharSequence mMessageString;

    // cached height of a sample message text
    private int mMessageTextHeight;

    // on Focus change, draw a background
    private final GradientDrawable mFocusBackground;

    /**
     * Constructor for use in Java.
     */
    public FioriLinearProgressBar(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Calls {@link #FioriLinearProgressBar(Context, AttributeSet, int)} with 0 as the default style attribute.
     */
    public FioriLinearProgressBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Calls {@link #FioriLinearProgressBar(Context, AttributeSet, int, int)} with a 0 style resource.
     */
    public FioriLinearProgressBar(
            @NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * @see View#View(Context, AttributeSet, int, int)
     */
    public FioriLinearProgressBar(
            @NonNull Context context,
            @Nullable AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes) {

        // init must run first because initFromAttributes reads mState, which init creates.
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);

        // Unlike the circular bar, this runs before the indicator exists and only reads the
        // message and state, not the progress value.
        initFromAttributes(context, attrs, defStyleAttr, defStyleRes);

        mProgressIndicator = new LinearProgressIndicator(context, attrs, defStyleAttr);

        // make progress indicator NOT focusable by TalkBack
        mProgressIndicator.setFocusable(false);

        // set UI for Linear Progress Bar
        mProgressIndicator.setTrackThickness(Utility.dpToPx(DEFAULT_TRACK_THICKNESS));
        // The track corner radius is 4 dp here, against a 5 dp track thickness.
        mProgressIndicator.setTrackCornerRadius(Utility.dpToPx(DEFAULT_TRACK_CORNER_RADIUS));
        // This runs before the message text is created; update later sets the same flag again
        // together with the colours.
        mProgressIndicator.setIndeterminate(mState.getCurState() == FioriProgressBarState.STATE.INDETERMINATE);

        // set UI for message text
        mMessageText = new TextView(context);
        // The message is kept out of TalkBack focus; the parent's content description includes the
        // message instead.
        mMessageText.setFocusable(false);

        // The message is centred and limited to two lines, so its measured height stays bounded.
        mMessageText.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        mMessageText.setMaxLines(2);
        mMessageText.setMinLines(1);

        // The text appearance has to be set before recalculateTextMessageHeight, which measures
        // with this TextView's paint.
        mMessageText.setTextAppearance(R.style.FioriTextStyle_Body2);

        addView(mProgressIndicator);
        addView(mMessageText);

        // The sample height must be cached before update, because update passes it on when
        // building the spanned message.
        recalculateTextMessageHeight();
        update();

        // add a border for focusing
        setDefaultFocusHighlightEnabled(false);
        // The focus border replaces the default highlight, which is turned off above; the fill
        // stays transparent so only the stroke shows.
        mFocusBackground = new GradientDrawable();
        mFocusBackground.setColor(Color.TRANSPARENT);
        // Uses the theme accent colour if the attribute resolves, otherwise the fixed colour
        // resource.
        int borderColor = MaterialColors.getColor(context, R.attr.sap_fiori_color_accent_9, context.getResources().getColor(R.color.sap_custom_morning_accent_9, context.getTheme()));
        mFocusBackground.setStroke(Utility.dpToPx(SELECTED_BORDER_RADIUS), borderColor);
        setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                setBackground(mFocusBackground);
            } else {
                // Clearing the background on focus loss also drops any background set by the
                // caller.
                setBackground(null);
            }
        });
    }

    // initialize attributes from XML
    private void initFromAttributes(
            @NonNull Context context,
            @Nullable AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes) {

        // The TypedArray must be recycled once read; every read happens before the recycle call
        // below.
        TypedArray array =
                context.obtainStyledAttributes(
                        attrs, R.styleable.FioriProgressBar, defStyleAttr, defStyleRes);

        mMessageString = array.getString(R.styleable.FioriProgressBar_messageText);
        // A missing progressState attribute falls back to 0, which is passed to setCurState as a
        // raw int.
        mState.setCurState(array.getInt(R.styleable.FioriProgressBar_progressState, 0));

        array.recycle();
    }

    // compute the height of example message text just once
    private void recalculateTextMessageHeight() {
        Rect bounds = new Rect();
        // The sample string has both tall letters and descenders, so the bounds cover the full
        // glyph height; the 4 is its length.
        mMessageText.getPaint().getTextBounds("AyTg", 0, 4, bounds);
        mMessageTextHeight = bounds.height();
    }

    /**
     * For developers to customize message
     * @param messageString message String
     */
    public void setMessage(CharSequence messageString) {
        mMessageString = messageString;
        update();
    }

    /**
     * For mobile apps developer to get current message
     * @return spannable message String
     */
    public SpannableString getMessageText() {
        // Built fresh from the stored raw message on each call, so it follows the current state
        // even if the shown text has not been refreshed.
        return mState.getSpannedMessageText(mContext, mMessageString, mMessageTextHeight);
    }

    /**
     * Return current state of this linear progress bar
     * @return current state
     */
    public FioriProgressBarState.STATE getState() {
        return mState.getCurState();
    }

    /**
     * Update underlying progress bar (given both message and curState), update content description
     */
    private void update() {
        // Called from the constructor and from every setter that changes state, message or
        // progress; it recomputes colours, text, padding and content description together.
        mProgressIndicator.setIndeterminate(mState.getCurState() == FioriProgressBarState.STATE.INDETERMINATE);

        // build message according to current state
        SpannableString messageText = mState.getSpannedMessageText(mContext, mMessageString, mMessageTextHeight);

        mMessageText.setTextColor(mState.getLabelColor(mContext));

        mMessageText.setText(messageText);
        mProgressIndicator.setTrackColor(mState.getTrackColor(mContext));
        mProgressIndicator.setIndicatorColor(mState.getIndicatorColor(mContext));
        // Padding depends on whether the message is empty, so it must be refreshed after setText.
        refreshLayout();
        updateContentDescription();
    }

    /**
     * Compute content description from state and message text
     */
    private void updateContentDescription() {
        // The description is built here from the view's own resources instead of through the state
        // object.
        String description;
        if (mState.getCurState() == FioriProgressBarState.STATE.INDETERMINATE) {
            description = getResources().getString(R.string.progress_bar_indeterminate_duration);
        } else if (mState.getCurState() == FioriProgressBarState.STATE.SUCCESS) {
            description = getResources().getString(R.string.progress_bar_success);
        } else if (mState.getCurState() == FioriProgressBarState.STATE.ERROR) {
            description = getResources().getString(R.string.progress_bar_error);
        } else {
            // The division is done in double: a progress of 1 out of 4 gives 25.0. A max of 0
            // gives an infinite or NaN value, not an exception.
            description = String.format(getResources().getString(R.string.progress_bar_determinate_duration), (double) mProgressIndicator.getProgress() * 100 / mProgressIndicator.getMax());
        }
        if (mMessageString != null && mMessageString.length() > 0) {
            // A non-empty message is merged with the state text through the label format string.
            description = String.format(getResources().getString(R.string.progress_bar_label), description, mMessageString);
        }
        setContentDescription(description);
    }

    /**
     * Mobile apps developer set the state of this linear progress bar
     * @param state state of linear progress bar
     */
    public void setState(FioriProgressBarState.STATE state) {
        mState.setCurState(state);
        update();
    }

    private void init(@NonNull Context context) {
        // save original context for later use
        mContext = context;
        mState = new FioriLinearProgressBarState(context);
    }

    /**
     * The message is read through length, so this must run after the text is set.
     */
    private void refreshLayout() {
        // progress indicator takes the view's padding, except at the bottom
        mProgressIndicator.setPadding(getPaddingStart(), getPaddingTop(), getPaddingEnd(), 0);

        // The check guards calls made before the message TextView is assigned.
        if (mMessageText == null) {
            return;
        }
        // An empty message gets no padding, so it adds no height below the bar.
        if (mMessageText.length() == 0)
            mMessageText.setPadding(0, 0, 0, 0);
        else mMessageText.setPadding(getPaddingStart(), Utility.dpToPx(MESSAGE_TEXT_PADDING), getPaddingEnd(), Utility.dpToPx(MESSAGE_TEXT_PADDING_BOTTOM));
    }

    /**
     * Specifies the upper range of this progress bar.
     * @param max The upper range of this progress bar. Must be greater than the current min.
     */
    public void setMax(int max) {
        // No update follows, so the content description keeps its old percentage until progress,
        // state or message change.
        mProgressIndicator.setMax(max);
    }

    /**
     * Specifies the minimum range of this progress bar.
     * @param min The minimum range of this progress bar. Must be less than the current max.
     */
    public void setMin(int min) {
        mProgressIndicator.setMin(min);
    }

    /**
     * Specifies the current progress. The progress bar must have a {@link #setMax(int) maximum} progress greater than its min
     * {@code progress} for this method to work.
     * @param progress The current progress, between min and max.
     */
    public void setProgress(int progress) {
        mProgressIndicator.setProgress(progress);
        update();
    }

    /**
     * For developers to customize linear progress indicator color
     * @param color Input
     */
    public void setIndicatorColor(int color) {
        mProgressIndicator.setIndicatorColor(color);
    }

    /**
     * Get linear progress indicator color
     * @return currently applied indicator color
     */
    public int getIndicatorColor() {
        // Only the first colour of the indicator's colour array is returned.
        return mProgressIndicator.getIndicatorColor()[0];
    }

    /**
     * Set linear progress indicator thickness
     * @param trackThickness Input thickness
     */
    public void setTrackThickness(int trackThickness) {
        mProgressIndicator.setTrackThickness(trackThickness);
    }

    /**
     * Get linear track thickness of indicator. Unit is pixel.
     * @return currently applied track thickness
     */
    public int getTrackThickness() {
        return mProgressIndicator.getTrackThickness();
    }

    /**
     * Get current linear progress indicator's corner radius
     * @return corner radius
     */
    public int getTrackCornerRadius() {
        return mProgressIndicator.getTrackCornerRadius();
    }

    /**
     * Get padding on the top of message text
     * @return padding on top of message text, Unit is pixel
     */
    public int getMessagePaddingTop() {
        return mMessageText.getPaddingTop();
    }

    /**
     * Get padding on the bottom of message text
     * @return padding on bottom of message text, Unit is pixel
     */
    public int getMessagePaddingBottom() {
        return mMessageText.getPaddingBottom();
    }

    /**
     * Get padding between message text and start of view, which is left in LTR locale, or right in RTL locale
     * @return padding on left of message text (in LTR locale), Unit is pixel
     */
    public int getMessagePaddingStart() {
        return mMessageText.getPaddingStart();
    }

    /**
     * Get padding between message text and end of view, which is right in LTR locale, or left in RTL locale
     * @return padding on right of message text (in LTR locale), Unit is pixel
     */
    public int getMessagePaddingEnd() {
        return mMessageText.getPaddingEnd();
    }

    /**
     * @see android.view.View#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The bar spans the full width of this view and sits at the top.
        mProgressIndicator.layout(0, 0, r - l, mProgressIndicator.getMeasuredHeight());

        // Centres the message under the bar: a 400 px bar and a 100 px message give an offset of
        // 200 - 50 = 150.
        int xOffset = mProgressIndicator.getMeasuredWidth() / 2 - mMessageText.getMeasuredWidth() / 2;
        // The message takes the remaining height down to the bottom edge.
        mMessageText.layout(xOffset, mProgressIndicator.getMeasuredHeight(), xOffset + mMessageText.getMeasuredWidth(), b - t);
    }

    /**
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The bar is measured with the parent's specs, so its width follows the parent.
        mProgressIndicator.measure(widthMeasureSpec, heightMeasureSpec);
        // The message is measured without constraints, so its width here is its natural width.
        mMessageText.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

        // The width cap is set after measuring, so it only takes effect on the next measure pass.
        mMessageText.setMaxWidth(mProgressIndicator.getMeasuredWidth());

        final int progressWidth = mProgressIndicator.getMeasuredWidth();
        final int progressHeight = mProgressIndicator.getMeasuredHeight();

        // When the message is empty its size is left out, so the view wraps the bar alone.
        final boolean includeMessage = mMessageText.getText().length() > 0;
        final int contentWidth = includeMessage ? mMessageText.getMeasuredWidth() : 0;
        final int contentHeight = includeMessage ? mMessageText.getMeasuredHeight() : 0;

        int maxWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
                Math.max(progressWidth, contentWidth), MeasureSpec.EXACTLY);

        // Example: a 15 px bar, 60 px message and no padding give 15 + 60 + 0 + 0 = 75 px.
        int maxHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
                progressHeight + contentHeight + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY);

        // The EXACTLY specs are passed as dimensions; setMeasuredDimension keeps only their size
        // bits.
        setMeasuredDimension(maxWidthMeasureSpec, maxHeightMeasureSpec);
    }

    /**
     * For developers to customize linear track background color
     * @param color Input
     */
    public void setTrackColor(int color) {
        mProgressIndicator.setTrackColor(color);
    }

    /**
     * Get linear track background color
     * @return currently applied track background color
     */
    public int getTrackColor() {
        return mProgressIndicator.getTrackColor();
    }
}
