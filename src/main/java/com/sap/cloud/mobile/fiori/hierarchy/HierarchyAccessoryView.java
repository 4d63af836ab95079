package com.sap.cloud.mobile.fiori.hierarchy;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.color.MaterialColors;
import com.sap.cloud.mobile.fiori.R;

/**
 * The accessory view of each cell of a HierarchyView.
 * <p>This view has two components: an image and a text line shown below it.
 */
public class HierarchyAccessoryView extends LinearLayout {

  private ImageView mAccessoryIconView;
  private TextView mAccessoryTextView;

  /**
   * Construct.
   *
   * @param context the context
   */
  public HierarchyAccessoryView(Context context) {
    super(context);
    // Every constructor funnels into initialize, so the child views exist before any setter can be
    // called.
    initialize(context);
  }

  /**
   * Construct.
   *
   * @param context the context
   * @param attrs the attribute set
   */
  public HierarchyAccessoryView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initialize(context);
  }

  /**
   * Construct.
   *
   * @param context the context
   * @param attrs the attribute set
   * @param defStyleAttr the defined attribute
   */
  public HierarchyAccessoryView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initialize(context);
  }

  /**
   * Construct.
   *
   * @param context the context
   * @param attrs the attribute set
   * @param defStyleAttr the defined attribute
   * @param defStyleRes the defined resource
   */
  public HierarchyAccessoryView(
      Context context,
      @Nullable AttributeSet attrs,
      int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initialize(context);
  }

  /**
   * Builds a vertical stack with the icon on top and a single centered text line below it. Views
   * are added in that order, which fixes their visual order.
   */
  private void initialize(Context context) {
    setOrientation(VERTICAL);

    // Image view for the image
    mAccessoryIconView = new AppCompatImageView(context);

    // TextView for the label text
    mAccessoryTextView = new AppCompatTextView(context);
    mAccessoryTextView.setSingleLine();
    mAccessoryTextView.setTextAppearance(R.style.TextAppearance_Fiori_Body2);
    mAccessoryTextView.setTextAlignment(TEXT_ALIGNMENT_CENTER);

    // The theme attribute wins when present. Otherwise the fixed resource color is used as the
    // fallback.
    int textColor = MaterialColors.getColor(context,
      R.attr.sap_fiori_color_t2, getResources()
        .getColor(R.color.hierarchy_cell_accessory_text, context.getTheme()));
    mAccessoryTextView.setTextColor(textColor);

    LayoutParams imageLayoutParams =
        new LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);
    imageLayoutParams.gravity = Gravity.CENTER;
    mAccessoryIconView.setLayoutParams(imageLayoutParams);

    LayoutParams textLayoutParams =
        new LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);
    textLayoutParams.gravity = Gravity.CENTER;
    textLayoutParams.topMargin =
        (int) getResources().getDimension(R.dimen.hierarchy_accessory_counter_margin_top);
    mAccessoryTextView.setLayoutParams(textLayoutParams);

    addView(mAccessoryIconView);
    addView(mAccessoryTextView);

    // Called after the icon view exists, because the override of setSelected writes to
    // mAccessoryIconView. This gives the icon its unselected outline image at construction.
    setSelected(false);

    // The dimension is a float in pixels and is truncated toward zero. For example, 56.7 becomes
    // 56.
    setMinimumWidth(
        Float.valueOf(context
            .getResources()
            .getDimension(R.dimen.hierarchy_view_accessory_width))
            .intValue());
  }

  /**
   * Set visible text in the accessory.
   *
   * @param text the text to show below the image.
   */
  public void setAccessoryText(CharSequence text) {
    mAccessoryTextView.setText(text);
  }

  /**
   * Set visible text in the accessory.
   *
   * @param resId the string resource id of the text to show below the image.
   */
  public void setAccessoryText(@StringRes int resId) {
    mAccessoryTextView.setText(resId);
  }

  /**
   * Set the icon in the accessory.
   *
   * @param icon the image to show in the accessory.
   */
  public void setAccessoryIcon(Drawable icon) {
    // Any icon set here is replaced on the next setSelected call, which always loads the fill or
    // outline drawable.
    mAccessoryIconView.setImageDrawable(icon);
  }

  /**
   * Set the icon in the accessory.
   *
   * @param iconResId the image resource id to show in the accessory.
   */
  public void setAccessoryIcon(@DrawableRes int iconResId) {
    mAccessoryIconView.setImageResource(iconResId);
  }

  /**
   * Set the icon in the accessory.
   *
   * @param uri the image resource locator to show in the accessory.
   */
  public void setAccessoryIcon(Uri uri) {
    mAccessoryIconView.setImageURI(uri);
  }

  /**
   * It may run from the LinearLayout constructor before initialize has created the icon view. The
   * icon is swapped between filled (selected) and outline (unselected).
   */
  @Override
  public void setSelected(boolean selected) {
    super.setSelected(selected);
    mAccessoryIconView.setImageResource(
        selected ? R.drawable.hierarchy_fill : R.drawable.hierarchy_outline);
  }
}
