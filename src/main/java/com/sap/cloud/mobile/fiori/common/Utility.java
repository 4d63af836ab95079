/*
 * Static helpers the Fiori controls share: converting between dp and pixels, reading theme
 * attributes with fallbacks to default resources, and sorting the window into size classes from
 * the current Configuration. Nothing is cached, so every call reads the context's (or the
 * system's) resources again and follows configuration changes such as rotation. The margin helpers
 * work as a pair: getHorizontalMarginBasedOnWindowWidthSize sorts screenWidthDp into compact,
 * medium or expanded with the same 600dp and 840dp limits, then reads the matching pixel margin
 * from a WindowWidthSizeHorizontalMargin, either the defaults or one the caller has adjusted.
 */
package com.sap.cloud.mobile.fiori.common;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.google.android.material.elevation.ElevationOverlayProvider;

import java.util.Locale;

/**
 * Static helpers shared by the Fiori controls: unit conversion, theme look-ups, the window's size
 * classes and the horizontal margin that goes with them.
 */
public class Utility {

    /** Windows narrower than this (in dp) have a compact width; phones in portrait. */
    private static final int MEDIUM_WINDOW_WIDTH_DP = 600;
    /** Windows at least this wide (in dp) have an expanded width. */
    private static final int EXPANDED_WINDOW_WIDTH_DP = 840;
    /** Windows lower than this (in dp) have a compact height; phones in landscape. */
    private static final int MEDIUM_WINDOW_HEIGHT_DP = 480;
    /** A smallest screen width of 600dp or more counts as a tablet. */
    private static final int TABLET_SMALLEST_WIDTH_DP = 600;

    /** Default horizontal margins, in dp, for compact, medium and expanded window widths. */
    private static final int COMPACT_HORIZONTAL_MARGIN_DP = 16;
    /**
     * Medium and expanded share 24dp, so widening a window past 840dp leaves the default margin
     * unchanged.
     */
    private static final int MEDIUM_HORIZONTAL_MARGIN_DP = 24;
    private static final int EXPANDED_HORIZONTAL_MARGIN_DP = 24;

    /**
     * Only static members; the class is never instantiated.
     */
    private Utility() {
    }

    /**
     * Converts dp to pixels with the display density.
     * @param dp the value in dp
     * @return the value in pixels, rounded
     */
    public static int dpToPx(int dp) {
        // Uses the system resources rather than a context, so the density is the default
        // display's. For example, 16dp at density 2.625 gives 42.0, which rounds to 42.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Converts pixels to dp with the display density.
     * @param px the value in pixels
     * @return the value in dp, rounded
     */
    public static int pxToDp(int px) {
        // 42px at density 2.625 gives 16. Small values can round to zero: 1px at 2.625 gives 0.38,
        // which rounds to 0.
        return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * @return true when the context's configuration is in night mode
     */
    public static boolean isNightMode(@NonNull Context context) {
        // uiMode packs the night bits together with the UI mode type, so the mask isolates the
        // night bits. UI_MODE_NIGHT_UNDEFINED counts as not night.
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * The surface colour of the theme with the elevation overlay for the given elevation composited
     * on it (the overlay is only applied where the theme enables it, i.e. in dark themes).
     * @param context themed context
     * @param elevation the elevation in pixels
     * @return the colour as an ARGB int
     */
    public static int getTrueSurfaceColor(@NonNull Context context, float elevation) {
        // A new provider on each call. It reads the theme's surface colour and overlay settings
        // from this context.
        return new ElevationOverlayProvider(context).compositeOverlayWithThemeSurfaceColorIfNeeded(elevation);
    }

    /**
     * Reads a float that is kept as a string resource (e.g. a letter spacing).
     */
    public static float getFloat(@NonNull Resources resources, @StringRes int resId) {
        // Throws NumberFormatException when the string resource doesn't parse as a float.
        return Float.parseFloat(resources.getString(resId));
    }

    /**
     * The resource id the theme gives for an attribute, or the default when the theme has none.
     */
    public static int getResourceFromTheme(@NonNull Context context, @AttrRes int attr, int defaultResId) {
        TypedValue typedValue = new TypedValue();
        // Passing true resolves references. A resourceId of 0 means the theme holds an inline
        // value with no resource behind it, so the default id is returned in that case too.
        if (context.getTheme().resolveAttribute(attr, typedValue, true) && typedValue.resourceId != 0) {
            return typedValue.resourceId;
        }
        return defaultResId;
    }

    /**
     * The colour the theme gives for an attribute, or the default colour resource's colour.
     */
    public static int getColorResourceFromTheme(@NonNull Context context, @AttrRes int attr, @ColorRes int defaultColorRes) {
        TypedValue typedValue = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, typedValue, true)) {
            if (typedValue.resourceId != 0) {
                // A colour resource wins over an inline value and is read with the context's
                // theme, so theme-dependent colour state lists resolve as well.
                return context.getResources().getColor(typedValue.resourceId, context.getTheme());
            }
            // Inline colour literals of any form (#rgb, #argb, #rrggbb, #aarrggbb) fall in this
            // type range.
            if (typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT && typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                return typedValue.data;
            }
        }
        // Reached when the attribute is missing, or when it resolves to something that is neither
        // a resource nor a colour literal.
        return context.getResources().getColor(defaultColorRes, context.getTheme());
    }

    /**
     * The dimension (in pixels) the theme gives for an attribute, or the default dimension resource's.
     */
    public static float getDimenResourceFromTheme(@NonNull Context context, @AttrRes int attr, @DimenRes int defaultDimenRes) {
        TypedValue typedValue = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, typedValue, true)) {
            // An inline dimension is converted with the context's display metrics; for example,
            // 8dp at density 3 gives 24f.
            if (typedValue.type == TypedValue.TYPE_DIMENSION) {
                return typedValue.getDimension(context.getResources().getDisplayMetrics());
            }
            if (typedValue.resourceId != 0) {
                return context.getResources().getDimension(typedValue.resourceId);
            }
        }
        return context.getResources().getDimension(defaultDimenRes);
    }

    /**
     * @return true when the smallest screen width is at least 600dp
     */
    public static boolean isTablet(@NonNull Context context) {
        // smallestScreenWidthDp doesn't change with rotation, unlike screenWidthDp, so a device
        // keeps the same answer in portrait and landscape.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= TABLET_SMALLEST_WIDTH_DP;
    }

    /**
     * @return true when the default locale is written right to left
     */
    public static boolean isRTL() {
        // Reads the process-wide default locale, not the context's configuration, so no context is
        // needed.
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * @return true when the context's configuration is in landscape
     */
    public static boolean isLandscapeOrientation(@NonNull Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * @return true when the window is narrower than 600dp
     */
    public static boolean isWindowWidthSizeCompact(@NonNull Context context) {
        // screenWidthDp is the current window's width, which changes with rotation and
        // multi-window. A 599dp window is compact, a 600dp one is not.
        return context.getResources().getConfiguration().screenWidthDp < MEDIUM_WINDOW_WIDTH_DP;
    }

    /**
     * @return true when the window is lower than 480dp
     */
    public static boolean isWindowHeightSizeCompact(@NonNull Context context) {
        return context.getResources().getConfiguration().screenHeightDp < MEDIUM_WINDOW_HEIGHT_DP;
    }

    /**
     * @return true when a hardware keyboard is attached and not hidden
     */
    public static boolean isExternalKeyboardConnected(@NonNull Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // Both conditions are needed: a keyboard type other than KEYBOARD_NOKEYS alone doesn't
        // mean the keyboard is currently usable.
        return configuration.keyboard != Configuration.KEYBOARD_NOKEYS
                && configuration.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO;
    }

    /**
     * The extra line spacing that makes a text drawn with the paint have the given line height,
     * as {@code TextView.setLineHeight} computes it.
     * @param paint the text's paint
     * @param lineHeight the line height in pixels
     * @return the spacing to add, in pixels
     */
    public static float getSpacingAdd(@NonNull Paint paint, float lineHeight) {
        // getFontMetricsInt(null) returns the font's recommended line spacing in pixels. With a
        // font height of 19 and a line height of 24, this returns 5.
        return lineHeight - paint.getFontMetricsInt(null);
    }

    /**
     * The line spacing multiplier that makes a text drawn with the paint have the given line height.
     * @param paint the text's paint
     * @param lineHeight the line height in pixels
     * @return the multiplier
     */
    public static float getSpacingMultiplier(@NonNull Paint paint, float lineHeight) {
        int fontHeight = paint.getFontMetricsInt(null);
        // A zero font height would divide by zero, so it yields the neutral multiplier 1. With a
        // height of 19 and a line height of 24, the multiplier is about 1.26.
        return fontHeight == 0 ? 1f : lineHeight / fontHeight;
    }

    /**
     * Unwraps the context until an activity is found.
     * @return the activity, or null when the context is not an activity's
     */
    @Nullable
    public static Activity findActivity(@Nullable Context context) {
        // Activity is itself a ContextWrapper, so the check inside the loop catches it. The loop
        // ends at a base context that is not a wrapper, or at null, since instanceof is false for
        // null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Hides the soft keyboard of the activity's focused view (or its window).
     */
    public static void hideKeyboard(@NonNull Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            // Falls back to the decor view so there is always a window token to pass, even when no
            // view has focus.
            view = activity.getWindow().getDecorView();
        }
        if (imm != null) {
            // Flags 0 hides the keyboard whether it was shown implicitly or explicitly.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The default horizontal margin for the current window width.
     */
    public static int getHorizontalMarginBasedOnWindowWidthSize(@NonNull Context context) {
        // Builds a new set of default margins on every call; use the two-argument form to apply
        // adjusted margins.
        return getHorizontalMarginBasedOnWindowWidthSize(context, new WindowWidthSizeHorizontalMargin(context));
    }

    /**
     * Picks the compact, medium or expanded margin of {@code margin} for the current window width.
     */
    public static int getHorizontalMarginBasedOnWindowWidthSize(@NonNull Context context, @NonNull WindowWidthSizeHorizontalMargin margin) {
        // For example, 599dp gives the compact margin, 600dp to 839dp the medium margin, and 840dp
        // or more the expanded margin.
        int widthDp = context.getResources().getConfiguration().screenWidthDp;
        if (widthDp < MEDIUM_WINDOW_WIDTH_DP) {
            return margin.getCompactWidthHorizontalMargin();
        } else if (widthDp < EXPANDED_WINDOW_WIDTH_DP) {
            return margin.getMediumWindowWidthSizeHorizontalMargin();
        }
        return margin.getExpandedWindowWidthSizeHorizontalMargin();
    }

    /**
     * Horizontal margins, in pixels, for compact, medium and expanded window widths. Starts with
     * the default margins (16dp, 24dp, 24dp).
     */
    public static class WindowWidthSizeHorizontalMargin {
        private int mCompactWidthHorizontalMargin;
        private int mMediumWindowWidthSizeHorizontalMargin;
        private int mExpandedWindowWidthSizeHorizontalMargin;

        /**
         * Converts with the context's display density, not the system density that dpToPx uses.
         */
        public WindowWidthSizeHorizontalMargin(@NonNull Context context) {
            float density = context.getResources().getDisplayMetrics().density;
            mCompactWidthHorizontalMargin = Math.round(COMPACT_HORIZONTAL_MARGIN_DP * density);
            mMediumWindowWidthSizeHorizontalMargin = Math.round(MEDIUM_HORIZONTAL_MARGIN_DP * density);
            mExpandedWindowWidthSizeHorizontalMargin = Math.round(EXPANDED_HORIZONTAL_MARGIN_DP * density);
        }

        public int getCompactWidthHorizontalMargin() {
            return mCompactWidthHorizontalMargin;
        }

        /**
         * The setters take pixels and store them unconverted; they are not dp values.
         */
        public void setCompactWidthHorizontalMargin(int margin) {
            mCompactWidthHorizontalMargin = margin;
        }

        public int getMediumWindowWidthSizeHorizontalMargin() {
            return mMediumWindowWidthSizeHorizontalMargin;
        }

        public void setMediumWindowWidthSizeHorizontalMargin(int margin) {
            mMediumWindowWidthSizeHorizontalMargin = margin;
        }

        public int getExpandedWindowWidthSizeHorizontalMargin() {
            return mExpandedWindowWidthSizeHorizontalMargin;
        }

        public void setExpandedWindowWidthSizeHorizontalMargin(int margin) {
            mExpandedWindowWidthSizeHorizontalMargin = margin;
        }
    }
}
