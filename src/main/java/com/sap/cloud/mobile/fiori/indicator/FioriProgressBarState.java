/*
 * Tracks one of four states for a progress bar and its label, and turns that state into colours
 * and into message text that starts with an icon. Success, error and default colours come from
 * theme attributes, with resource colours as fallbacks. They are resolved once in the constructor
 * and only the success colour can be replaced later. The colour getters pick a neutral theme
 * colour for DEFAULT and INDETERMINATE and the stored state colour otherwise.
 * getSpannedMessageText adds a tinted icon span only for SUCCESS and ERROR.
 */
package com.sap.cloud.mobile.fiori.indicator;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.color.MaterialColors;
import com.sap.cloud.mobile.fiori.R;

public class FioriProgressBarState {

   /**
    * The int overload of setCurState maps 0 to 3 onto these constants in declaration order.
    */
   public enum STATE {DEFAULT, INDETERMINATE, SUCCESS, ERROR}

   protected Context mContext;

   protected int mSuccessColor;
   protected int mErrorColor;
   protected int mDefaultColor;
   protected STATE mCurState;

   public FioriProgressBarState(Context context) {
      // MaterialColors.getColor returns the theme attribute's colour when the theme defines it,
      // else the third argument.
      mSuccessColor = MaterialColors.getColor(context, R.attr.sap_fiori_color_semantic_positive, context.getResources().getColor(R.color.sap_ui_positive_text, context.getTheme()));
      mErrorColor = MaterialColors.getColor(context, R.attr.sap_fiori_color_semantic_negative, context.getResources().getColor(R.color.sap_ui_negative_text, context.getTheme()));
      mDefaultColor = MaterialColors.getColor(context, R.attr.sap_fiori_color_s2, context.getResources().getColor(R.color.colorAccent, context.getTheme()));
      mCurState = STATE.DEFAULT;
      mContext = context;
   }

   /**
    * Get current state of progress bar label
    */
   public STATE getCurState() {
      return mCurState;
   }

   /**
    * Set current state of progress bar label
    */
   public void setCurState(STATE curState) {
      this.mCurState = curState;
   }

   /**
    * Convert int value to STATE enum
    */
   public void setCurState(int value) {
      switch (value) {
         case 0:
            mCurState = STATE.DEFAULT;
            break;
         case 1:
            mCurState = STATE.INDETERMINATE;
            break;
         case 2:
            mCurState = STATE.SUCCESS;
            break;
         case 3:
            mCurState = STATE.ERROR;
            break;
         // Out-of-range values, negative ones included, fall back to DEFAULT rather than failing.
         default:
            mCurState = STATE.DEFAULT;
            break;
      }
   }

   /**
    * Prepare SpannedString with icon for STATE.ERROR or STATE.SUCCESS state. Get color dynamically
    *
    * @param context Context
    * @param str String
    * @param iconSize int
    * @return SpannableString with icon
    */
   private SpannableString prepareSpannedString(Context context, CharSequence str, int iconSize) {
      // Stays 0 for any state other than ERROR or SUCCESS; the only caller reaches this method
      // just for those two states.
      int resourceId = 0;
      if (str == null) {
         return null;
      }
      if (mCurState == STATE.ERROR) {
         resourceId = R.drawable.ic_sap_icon_status_circle_filled;
      } else if (mCurState == STATE.SUCCESS) {
         resourceId = R.drawable.ic_sap_icon_message_success;
      }

      Drawable d = context.getResources().getDrawable(resourceId, context.getTheme());
      // ImageSpan draws the drawable at its bounds, so the icon needs explicit square bounds of
      // iconSize.
      d.setBounds(0, 0, iconSize, iconSize);
      // SRC_ATOP keeps the icon's shape and replaces its colour. For ERROR and SUCCESS the label
      // colour is the stored state colour.
      d.setColorFilter(getLabelColor(context), PorterDuff.Mode.SRC_ATOP);
      ImageSpan imageSpan = new ImageSpan(d, DynamicDrawableSpan.ALIGN_CENTER);

      // A leading space is added so the icon span can replace that one character: "Done" becomes "
      // Done", with the icon covering index 0 to 1.
      str = " ".concat(str.toString());
      SpannableString ss = new SpannableString(str);
      ss.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      return ss;
   }

   /**
    * Get SpannableString. Create icon to status message only in case of STATE.SUCCESS and STATE.ERROR
    *
    * @param context  Context
    * @param str      String
    * @param iconSize int
    * @return SpannableString
    */
   public SpannableString getSpannedMessageText(Context context, CharSequence str, int iconSize) {
      if (str == null) {
         return null;
      }
      switch (mCurState) {
         case DEFAULT:
         case INDETERMINATE:
            // Neutral states get the text unchanged, wrapped without an icon.
            return new SpannableString(str);
         default:
         case SUCCESS:
         case ERROR:
            return prepareSpannedString(context, str, iconSize);
      }
   }

   public void setSuccessColor(final int successColor) {
      mSuccessColor = successColor;
   }

   /**
    * Get the color for the current state of FioriProgressBar
    *
    * @return color of the current state
    */
   public int getColor(Context context) {
      // All four constants have explicit cases above the default branch. DEFAULT and INDETERMINATE
      // share the colour resolved in the constructor.
      switch (mCurState) {
         case DEFAULT:
         case INDETERMINATE:
            return mDefaultColor;
         case ERROR:
            return mErrorColor;
         case SUCCESS:
            return mSuccessColor;
         default:
            return MaterialColors.getColor(context, R.attr.sap_fiori_color_s2, context.getResources().getColor(R.attr.sap_fiori_color_s2, context.getTheme()));
      }
   }

   public int getLabelColor(Context context) {
      switch (mCurState) {
         case DEFAULT:
         case INDETERMINATE:
            // Neutral states use the t2 text colour instead of the default accent colour that
            // getColor would give.
            return MaterialColors.getColor(context, R.attr.sap_fiori_color_t2, context.getResources().getColor(R.color.sap_custom_morning_t2, context.getTheme()));
         default:
            return getColor(context);
      }
   }

   public int getTrackColor(Context context) {
      switch (mCurState) {
         case DEFAULT:
         case INDETERMINATE:
            int trackColor = MaterialColors.getColor(context, R.attr.sap_fiori_color_t7, context.getResources().getColor(R.color.sap_custom_morning_t7, context.getTheme()));
            // An alpha of 0x66 is 102 of 255, about 40% opacity. The track is a faint version of
            // the indicator colour from getIndicatorColor.
            return ColorUtils.setAlphaComponent(trackColor, 0x66);
         default:
            return getColor(context);
      }
   }

   public int getIndicatorColor(Context context) {
      switch (mCurState) {
         case DEFAULT:
         case INDETERMINATE:
            // The same t7 colour as the track but opaque. For SUCCESS and ERROR, track and
            // indicator both use the full state colour.
            return MaterialColors.getColor(context, R.attr.sap_fiori_color_t7, context.getResources().getColor(R.color.sap_custom_morning_t7, context.getTheme()));
         default:
            return getColor(context);
      }
   }
}
