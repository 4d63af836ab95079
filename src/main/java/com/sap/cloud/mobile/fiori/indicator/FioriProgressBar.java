/*
 * Extends the framework progress bar with four styling modes chosen by an integer "type" attribute
 * read in the constructor: a query mode that rotates the bar while indeterminate, a
 * progress-indicator mode that resizes its background, a checkout mode that hides its background
 * while indeterminate, and plain framework behaviour. setIndeterminate does the per-mode work of
 * switching modes. It must call the superclass last, so isIndeterminate() still reports the old
 * mode while a change is detected. Saved rotation and background live in fields between calls. In
 * progress-indicator mode, size, background and mode changes set a flag that the next onDraw
 * consumes.
 */
package com.sap.cloud.mobile.fiori.indicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ProgressBar;

import com.sap.cloud.mobile.fiori.R;

public class FioriProgressBar extends ProgressBar {
   /**
    * Constants are matched against the "type" attribute by ordinal, so the attribute's integer
    * values 0 to 3 follow this declaration order.
    */
   private enum BarType {
      QUERY_INDETERMINATE_DETERMINATE,
      PROGRESS_INDICATOR,
      CHECKOUT,
      FRAMEWORK_PROVIDED
   }

   public FioriProgressBar(final Context context) {
      this(context, null);
   }

   public FioriProgressBar(final Context context, final AttributeSet attrs) {
      this(context, attrs, 0, R.style.FioriProgressbar);
   }

   public FioriProgressBar(final Context context, final AttributeSet attrs, final int defStyleAttr) {
      this(context, attrs, defStyleAttr, 0);
   }

   public FioriProgressBar(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
      super(context, attrs, defStyleAttr, defStyleRes);

      final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.FioriProgressBar, defStyleAttr, defStyleRes);
      // Unknown or missing values fall through every branch below and leave mBarType at
      // FRAMEWORK_PROVIDED.
      final int type = attributes.getInteger(R.styleable.FioriProgressBar_type, BarType.FRAMEWORK_PROVIDED.ordinal());

      // mBarType is assigned only after super returns, so the initial indeterminate state is
      // handled here directly instead of through setIndeterminate.
      if (type == BarType.QUERY_INDETERMINATE_DETERMINATE.ordinal()) {
         mBarType = BarType.QUERY_INDETERMINATE_DETERMINATE;
         if (isIndeterminate()) {
            // The rotation in effect before the indicator rotation is applied is kept so that
            // switching to determinate can restore it.
            mRotation = getRotation();
            setRotation(getResources().getInteger(R.integer.indicator_rotation));
         }
      } else if (type == BarType.PROGRESS_INDICATOR.ordinal()) {
         mBarType = BarType.PROGRESS_INDICATOR;
         mNeedsToScaleBackground = true;
      } else if (type == BarType.CHECKOUT.ordinal()) {
         mBarType = BarType.CHECKOUT;
         if (isIndeterminate()) {
            mCheckoutModeBackground = getBackground();
            setBackground(null);
         }
      }

      attributes.recycle();
   }

   @Override
   public synchronized void setIndeterminate(final boolean isIndeterminate) {
      if (mBarType == BarType.QUERY_INDETERMINATE_DETERMINATE) {
         if (isIndeterminate) {
            // The rotation is saved only on a real determinate-to-indeterminate change; a repeated
            // true call would otherwise overwrite it with the indicator rotation itself.
            if (!isIndeterminate()) {
               mRotation = getRotation();
            }
            setRotation(getResources().getInteger(R.integer.indicator_rotation));
         } else {
            setRotation(mRotation);
         }
      } else if ((mBarType == BarType.PROGRESS_INDICATOR) && (isIndeterminate() ^ isIndeterminate)) {
         mNeedsToScaleBackground = true;
      } else if (mBarType == BarType.CHECKOUT) {
         if (isIndeterminate) {
            // The background is stashed only on entering indeterminate, for the same reason as the
            // rotation above.
            if (!isIndeterminate()) {
               mCheckoutModeBackground = getBackground();
            }
            setBackground(null);
         } else {
            setBackground(mCheckoutModeBackground);
            // On returning to determinate, an animatable progress drawable is restarted.
            final Drawable drawable = getProgressDrawable();
            if (drawable instanceof Animatable) {
               ((Animatable) drawable).start();
            }
         }
      }
      super.setIndeterminate(isIndeterminate);
   }

   /**
    * Always false outside query mode, whatever the indeterminate flag.
    */
   public boolean isQueryIndeterminate() {
      return (mBarType == BarType.QUERY_INDETERMINATE_DETERMINATE) && isIndeterminate();
   }

   public boolean isQueryDeterminate() {
      return (mBarType == BarType.QUERY_INDETERMINATE_DETERMINATE) && !isIndeterminate();
   }

   @Override
   protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
      if (mBarType == BarType.PROGRESS_INDICATOR) {
         mNeedsToScaleBackground = true;
      }
      super.onSizeChanged(w, h, oldw, oldh);
   }

   @Override
   public void setBackground(final Drawable background) {
      if (mBarType == BarType.PROGRESS_INDICATOR) {
         mNeedsToScaleBackground = true;
      }
      super.setBackground(background);
   }

   @Override
   protected synchronized void onDraw(final Canvas canvas) {
      // The flag is cleared only once both drawables exist; otherwise the work is retried on each
      // draw.
      if (mNeedsToScaleBackground) {
         final Drawable background = getBackground();
         final Drawable mainDrawable;
         if (isIndeterminate()) {
            mainDrawable = getIndeterminateDrawable();
         } else {
            mainDrawable = getProgressDrawable();
         }
         if ((background != null) && (mainDrawable != null)) {
            final Rect bounds = background.getBounds();
            final Rect totalBounds = mainDrawable.getBounds();
            // Half the background's size relative to the view: a 200px-wide background in a 400px
            // view gives 200 / 2 / 400 = 0.25.
            final float xFactor = (bounds.right - bounds.left) / 2.0F / getWidth();
            final float yFactor = (bounds.bottom - bounds.top) / 2.0F / getHeight();
            final ScaleDrawable scaleDrawable = new ScaleDrawable(background, Gravity.CENTER, xFactor, yFactor);
            // getDrawable returns the wrapped background, so the new bounds are set on the
            // background itself.
            final Drawable scaledDrawable = scaleDrawable.getDrawable();
            // Insets the main drawable's bounds by a quarter of the view size per side: bounds
            // 0,0,400,40 in a 400x40 view become 100,10,300,30.
            final Rect scaledBounds = new Rect(totalBounds.left + getWidth() / 4, totalBounds.top + getHeight() / 4,
                  totalBounds.right - getWidth() / 4, totalBounds.bottom - getHeight() / 4);
            if (scaledDrawable != null) {
               scaledDrawable.setBounds(scaledBounds);
            }
            mNeedsToScaleBackground = false;
         }
      }
      super.onDraw(canvas);
   }

   private float mRotation;
   private boolean mNeedsToScaleBackground;
   private BarType mBarType = BarType.FRAMEWORK_PROVIDED;
   private Drawable mCheckoutModeBackground;
}
