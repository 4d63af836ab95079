/*
 * Dims the whole view with a theme shadow colour, cutting a transparent rounded window with a
 * border where a crop rect lies. On each layout pass, the crop controller set through
 * setCropRectCreator computes that rect from the layout bounds, and onDraw paints shadow, hole and
 * border in that order. With no controller, the rect stays empty and the whole view is shaded.
 */
package com.sap.cloud.mobile.fiori.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.Utility;

public class CameraFrameView extends View {

  private RectF mClearRect;
  private CameraFrameCropController mCropRectCreator;
  private Paint mRectBorderPaint;
  private Paint mShadowPaint;
  private Paint mCornerShadowPaint;
  private int mCornerRadius;

  public CameraFrameView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    // A software layer gives the view its own bitmap, so the CLEAR paint below erases only this
    // view's shadow and lets the content underneath show through.
    setLayerType(View.LAYER_TYPE_SOFTWARE, null);

    mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mShadowPaint.setColor(Utility.getColorResourceFromTheme(context, R.attr.shadow, R.color.semi_transparent));
    mShadowPaint.setStyle(Paint.Style.FILL);

    mCornerShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mCornerShadowPaint.setColor(
        Utility.getColorResourceFromTheme(context, R.attr.frameBorderColor, R.color.semi_transparent));
    mCornerShadowPaint.setStyle(Paint.Style.FILL);
    // CLEAR mode erases whatever it covers, so the colour set above never shows; this paint only
    // cuts the window.
    mCornerShadowPaint.setXfermode (new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

    mRectBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mRectBorderPaint.setStyle(Paint.Style.STROKE);
    mRectBorderPaint.setStrokeWidth(Utility.getDimenResourceFromTheme(context, R.attr.frameBorderStrokeWidth, R.dimen.camera_frame_width));
    mRectBorderPaint.setColor(Utility.getColorResourceFromTheme(context, R.attr.frameBorderColor, R.color.camera_frame_border_color));

    mCornerRadius = (int) Utility.getDimenResourceFromTheme(context, R.attr.cornerRadius, R.dimen.attachment_image_radius);

    mClearRect = new RectF();
  }

  @Override
  protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    if (mCropRectCreator != null) {
      // The controller reuses and returns the same Rect on every call and also notifies its
      // listener, so the values are copied out at once.
      Rect rect = mCropRectCreator.calculateCropRect(left, top, right, bottom);
      mClearRect.left = rect.left;
      mClearRect.top = rect.top;
      mClearRect.right = rect.right;
      mClearRect.bottom = rect.bottom;
    }
  }

  /**
   * Takes effect only at the next layout pass.
   */
  void setCropRectCreator(CameraFrameCropController creator) {
    mCropRectCreator = creator;
  }

  @Override
  public void onDraw(final Canvas canvas) {
    super.onDraw(canvas);
    if (mClearRect != null) {
      canvas.drawPaint(mShadowPaint);
      // The hole is cleared before the border is stroked, so the border stays visible around it.
      canvas.drawRoundRect(mClearRect, mCornerRadius, mCornerRadius, mCornerShadowPaint);
      canvas.drawRoundRect(mClearRect, mCornerRadius, mCornerRadius, mRectBorderPaint);
    }
  }
}
