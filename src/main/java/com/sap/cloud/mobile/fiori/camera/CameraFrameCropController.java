package com.sap.cloud.mobile.fiori.camera;

import android.graphics.Rect;

/**
 * Calculates the crop rect of a camera frame from the frame's bounds and the configured crop fractions.
 */
public class CameraFrameCropController {

  /**
   * Fractions are not range-checked; a value above 1 gives negative margins and a crop larger than
   * the frame.
   */
  private float mHorizontalCropFraction = 0.8f;
  private float mVerticalCropFraction = 0.4f;
  private Rect mCropRect = new Rect();
  private Rect mOriginalRect = new Rect();
  private Rect mNotifyCropRect = new Rect();
  private OnCropRectCalculated mOnCropRectCalculated;

  /**
   * Calculate the required crop rect
   *
   * @param boundsLeft Frame's left boundary
   * @param boundsTop Frame's top boundary
   * @param boundsRight Frame's right boundary
   * @param boundsBottom Frame's bottom boundary
   * @return A {@link Rect} to crop image
   */
  public Rect calculateCropRect(int boundsLeft, int boundsTop, int boundsRight, int boundsBottom) {
    mOriginalRect.left = boundsLeft;
    mOriginalRect.right = boundsRight;
    mOriginalRect.top = boundsTop;
    mOriginalRect.bottom = boundsBottom;

    // With a 1000x500 frame and the default fractions, the crop is 800 wide and 200 tall, leaving
    // margins of 200 and 300, so the rect is 100..900 by 150..350 relative to the bounds.
    int heightOnFrame = (int) (mOriginalRect.height() * mVerticalCropFraction);
    int widthOnFrame = (int) (mOriginalRect.width() * mHorizontalCropFraction);

    // The names are swapped: leftMargin is the vertical slack and topMargin the horizontal slack,
    // and they are used that way below.
    final int leftMargin = mOriginalRect.height() - heightOnFrame;
    final int topMargin = mOriginalRect.width() - widthOnFrame;

    mCropRect.left = boundsLeft + topMargin / 2;
    mCropRect.right = mCropRect.left + widthOnFrame;

    mCropRect.top = boundsTop + leftMargin / 2;
    mCropRect.bottom = mCropRect.top + heightOnFrame;

    // The listener gets a separate copy of the crop rect, so edits it makes do not change the
    // returned rect. The original rect is passed as the shared field, though, and is overwritten
    // on the next calculation.
    if (mOnCropRectCalculated != null) {
      mNotifyCropRect.left = mCropRect.left;
      mNotifyCropRect.right = mCropRect.right;
      mNotifyCropRect.top = mCropRect.top;
      mNotifyCropRect.bottom = mCropRect.bottom;
      mOnCropRectCalculated.onCropRectCalculated(mNotifyCropRect, mOriginalRect);
    }
    // The same Rect instance is reused on every call, so callers must copy it if they keep it past
    // the next layout.
    return mCropRect;
  }

  /**
   * Set fractions to calculate crop.
   *
   * @param fractionWidth float horizontal crop fraction
   * @param fractionHeight float vertical crop fraction
   */
  public void setCropFraction(float fractionWidth, float fractionHeight) {
    mHorizontalCropFraction = fractionWidth;
    mVerticalCropFraction = fractionHeight;
  }

  /**
   * Set a listener to listen to the event that crop rect is calculated.
   *
   * @param listener Listen for the event.
   */
  public void setOnCropRectCalculated(OnCropRectCalculated listener) {
    mOnCropRectCalculated = listener;
  }

  public interface OnCropRectCalculated {
    void onCropRectCalculated(Rect rect, Rect originalRect);
  }
}
