package com.sap.cloud.mobile.fiori.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.color.MaterialColors;
import com.sap.cloud.mobile.fiori.R;

/**
 * Avatar is an entity representation, can either feature an icon, initials, or a profile picture. It has the flexibility
 * to have a specific shape: circular or square with role icon, initials, or a photo in it. Avatars can have additional
 * a badge that indicates for example, availability ("online") or status ("away").
 */
public class FioriAvatar extends ViewGroup{

    protected int mBadgeSize;
    protected int mImageSize;
    protected ImageView mBadgeView;
    protected FioriAvatarImage mAvatarImage;
    protected int mOutlineShape;
    protected boolean mUseIcon;
    protected boolean mDisplayBadge = true;
    protected boolean mUseBorder;
    protected boolean mUseBadgeCutOut = true;
    private final Paint mPaintClear = new Paint();

    public FioriAvatar(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }

    public FioriAvatar(Context context) {
        this(context, null);
    }

    public FioriAvatar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FioriAvatar(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    private void init() {
        ensureAvatarImage();
        mImageSize = (int)getResources().getDimension(R.dimen.object_cell_image_size);
        mBadgeSize = (int)getResources().getDimension(R.dimen.object_cell_badge_size);
        mPaintClear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mPaintClear.setAntiAlias(true);
        setWillNotDraw(false);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (isChild(mAvatarImage))
            measureChildFixed(mAvatarImage, mImageSize, mImageSize);

        if(isChild(mBadgeView))
            measureChildFixed(mBadgeView, mBadgeSize, mBadgeSize);

        // The avatar wants at least mImageSize in both directions; the badge overlaps the image
        // and never adds to the size.
        int desiredWidth = Math.max(mImageSize, getSuggestedMinimumWidth());
        int desiredHeight = Math.max(mImageSize, getSuggestedMinimumHeight());

        // Both children are measured at fixed sizes no matter what the parent specs say.
        int widthSize = resolveSizeAndState(desiredWidth, widthMeasureSpec, MeasureSpec.EXACTLY);
        int heightSize = resolveSizeAndState(desiredHeight, heightMeasureSpec, MeasureSpec.EXACTLY);

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are laid out from the view's own origin, so any padding is ignored.
        boolean isRTL = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        if (isChild(mAvatarImage))
            mAvatarImage.layout(0,0,mImageSize, mImageSize);
        // A hidden badge is not laid out again, but it stays a child.
        if(isChild(mBadgeView) && mDisplayBadge) {
            if(isRTL) {
                // RTL mirrors the badge to the bottom-left corner of the image square.
                mBadgeView.layout(0, mImageSize-mBadgeSize, mBadgeSize, mImageSize);
            } else {
                mBadgeView.layout(mImageSize-mBadgeSize, mImageSize-mBadgeSize, mImageSize, mImageSize);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The cut-out path runs only when cut-out is enabled, the badge is shown, both views exist
        // and the badge has a drawable; otherwise children draw normally through the superclass.
        if(!mUseBadgeCutOut || !mDisplayBadge || mBadgeView == null || mAvatarImage == null || mBadgeView.getDrawable() == null) {
            super.dispatchDraw(canvas);
            return;
        }

        boolean isRTL = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        // Everything is composed off screen in one mImageSize square bitmap, so the CLEAR circle
        // below erases only avatar pixels and not whatever lies behind this view.
        Bitmap topBitmap = Bitmap.createBitmap(mImageSize, mImageSize, Bitmap.Config.ARGB_8888);

        Canvas topCanvas = new Canvas(topBitmap);
        // Icon mode draws two layers: the text view's cached rendering as the shaped background,
        // then the icon centred on top. With mImageSize 40 and an icon size of 24, the icon is
        // drawn at offset (40 - 24) / 2 = 8 on both axes.
        if(mUseIcon && mAvatarImage.getImageTextView() != null && mAvatarImage.getImage() != null) {
            //draw avatar base into canvas
            TextView avatarBase = mAvatarImage.getImageTextView();
            // The drawing cache is what turns the text view into a bitmap that can be cropped to
            // the outline shape.
            avatarBase.setDrawingCacheEnabled(true);
            avatarBase.buildDrawingCache();
            topCanvas.drawBitmap(cropBitmap(avatarBase.getDrawingCache(), mImageSize, mImageSize), 0, 0, null);
            //draw avatar icon into canvas
            int iconSize = mAvatarImage.getIconSize();
            // Passing true makes cropBitmap clip to the icon size instead of the image size and
            // skip the border.
            Bitmap iconBitmap = cropBitmap(drawableToBitmap(mAvatarImage.getImage(), iconSize, iconSize), iconSize, iconSize, true);
            topCanvas.drawBitmap(iconBitmap, (float)(mImageSize -iconSize)/ 2, (float)(mImageSize -iconSize)/ 2, null);
        } else if (mAvatarImage.getImage() != null){
            Bitmap tempBitmap = drawableToBitmap(mAvatarImage.getImage(), mImageSize, mImageSize);
            topCanvas.drawBitmap(cropBitmap(tempBitmap, mImageSize, mImageSize), 0, 0, null);
        } else if (!TextUtils.isEmpty(mAvatarImage.getImageCharacter()) && mAvatarImage.getImageTextView() != null) {
            TextView avatarBase = mAvatarImage.getImageTextView();
            avatarBase.setDrawingCacheEnabled(true);
            avatarBase.buildDrawingCache();
            topCanvas.drawBitmap(cropBitmap(avatarBase.getDrawingCache(), mImageSize, mImageSize), 0, 0, null);
        }
        // The cleared circle is the badge radius plus the border size, leaving a transparent ring
        // between the badge and the avatar.
        int avatarBorderSize = (int)getResources().getDimension(R.dimen.object_cell_avatar_border_size);
        // The badge sits in the bottom corner, so its centre is half a badge up from the bottom
        // edge. With mImageSize 40 and mBadgeSize 12 the centre Y is 34.
        float badgeCenterY = mImageSize - (float)mBadgeSize/2;
        // In RTL the badge moves to the bottom-left corner, matching onLayout; otherwise the
        // centre X equals the centre Y because the image is square.
        float badgeCenterX = isRTL ? (float)mBadgeSize/2 : badgeCenterY;
        topCanvas.drawCircle(badgeCenterX, badgeCenterY, ((float)mBadgeSize/2) + avatarBorderSize, mPaintClear);
        Bitmap tempBitmap = drawableToBitmap(mBadgeView.getDrawable(), mBadgeSize, mBadgeSize);
        // The badge is painted into the same bitmap after the clear, so the ring around it stays
        // transparent.
        topCanvas.drawBitmap(tempBitmap, isRTL ? 0 : mImageSize -mBadgeSize, mImageSize -mBadgeSize, null);
        // The children are never drawn on this path; the composed bitmap replaces them.
        canvas.drawBitmap(topBitmap,0,0, null);
    }

    /**
     * Set this avatar to use image icon
     * @param useIcon true to use icon, false to use initials
     */
    public void setUseIcon(boolean useIcon) {
        mUseIcon = useIcon;
        mAvatarImage.setUseIcon(useIcon);
    }

    /**
     * Check if this avatar uses image icon
     * @return true if uses icon, false if uses initials
     */
    public boolean getUseIcon() {
        return mUseIcon;
    }

    /**
     * Set this avatar to use border
     * @param useBorder true to add avatar border else false
     */
    public void setUseBorder(boolean useBorder) {
        mUseBorder = useBorder;
        mAvatarImage.setUseBorder(useBorder);
    }

    /**
     * Creates the image view once and re-adds it whenever it is no longer a child, so the call can
     * be repeated safely.
     */
    protected void ensureAvatarImage() {
        if (mAvatarImage == null) {
            mAvatarImage = new FioriAvatarImage(getContext());
        }
        if (!isChild(mAvatarImage)) {
            addView(mAvatarImage);
        }
    }

    /**
     * Set the avater image from a resource id.
     * @param imageResource The new image's resource id.
     */
    public void setImage(@DrawableRes int imageResource) {
        setImage(AppCompatResources.getDrawable(getContext(), imageResource));
    }

    /**
     * Set the avater image from Drawable.
     * @param drawable The new image's Drawable.
     */
    public void setImage(Drawable drawable) {
        mAvatarImage.setImage(drawable);
    }

    /**
     * Get the avater image's Drawable.
     * @return The avater image's Drawable.
     */
    public Drawable getImage() {
        return mAvatarImage.getImage();
    }

    /**
     * Get a reference to the ImageView of this avatar's image.
     * This clients to modify properties of the ImageView to customize the image's visual behavior.
     * @return This avatar's image.
     */
    public ImageView getImageView() {
        return mAvatarImage.getImageView();
    }

    /**
     * Get the initials/character of the avatar's image
     * @return The characters represented in the avatar
     */
    public CharSequence getImageCharacter() {

        return mAvatarImage.getImageCharacter();
    }

    /**
     * Get a reference to the text view of this avatar's text (initials/character).
     * This clients to modify properties of the text view to customize the text's visual behavior.
     * @return This avatar's text (initials/character).
     */
    public TextView getImageTextView() {
        return mAvatarImage.getImageTextView();
    }
    /**
     * Creates the badge view lazily, when a non-null badge is first set.
     */
    protected void ensureBadgeView() {
        if (mBadgeView == null) {
            mBadgeView = new AppCompatImageView(getContext());
            mBadgeView.setVisibility(mDisplayBadge ? VISIBLE : GONE);
        }
        if (!isChild(mBadgeView)) {
            addView(mBadgeView);
        }
    }

    /**
     * Set the badge's image for this avatar from a resource id.
     * @param imageResource The new badge image's resource id.
     */
    public void setBadge(@DrawableRes int imageResource) {
        setBadge(AppCompatResources.getDrawable(getContext(), imageResource));
    }

    /**
     * Set the badge's image from Drawable.
     * If drawable is {@code null}, the badge's image will be cleared and the badge removed.
     * @param drawable The new badge image's Drawable.
     */
    public void setBadge(Drawable drawable) {
        // A null drawable removes the badge view from the hierarchy while keeping the instance, so
        // a later badge reuses it.
        if (drawable != null) {
            ensureBadgeView();
            mBadgeView.setImageDrawable(drawable);
        } else if (mBadgeView != null) {
            mBadgeView.setImageDrawable(null);
            if (isChild(mBadgeView)) {
                removeView(mBadgeView);
            }
        }
    }

    /**
     * Get the badge image's Drawable.
     * @return The badge's image's Drawable.
     */
    public Drawable getBadge() {
        return (mBadgeView != null) ? mBadgeView.getDrawable() : null;
    }

    /**
     * Get a reference to a ImageView for the badge.
     * This clients to modify properties of the ImageView to customize the image's visual behavior.
     * @return This badge's image.
     */
    public ImageView getBadgeView() {
        return mBadgeView;
    }

    /**
     * choose whether to display the badge or not
     * @param shouldDisplayBadge indicate if the badge should be displayed or not
     */
    public void shouldDisplayBadge(boolean shouldDisplayBadge) {
        // Invalidates only on a real change. The badge view's visibility follows the flag, which
        // requests the layout pass that places it when shown again.
        if(mDisplayBadge != shouldDisplayBadge) {
            mDisplayBadge = shouldDisplayBadge;
            if (mBadgeView != null) mBadgeView.setVisibility(shouldDisplayBadge ? VISIBLE : GONE);
            invalidate();
        }
    }

    /**
     * Sets initials of an avatar.
     * @param imageCharacter characters representing initials of a name.
     */
    public void setImageCharacter(CharSequence imageCharacter) {
        mAvatarImage.setImageCharacter(imageCharacter);
    }

    /**
     * Set the outline shape of the avatar.
     * @param mOutlineShape int mapping to the outline shape
     */
    public void setImageOutlineShape(int mOutlineShape) {
        this.mOutlineShape = mOutlineShape;
        mAvatarImage.setImageOutlineShape(mOutlineShape);
    }

    /**
     *  Get the selected preset of avatar as int
     * @return int mapping to the outline shape
     */
    public int getImageOutlineShape() {
        return mOutlineShape;
    }


    /**
     * Set the color for the avatar shape
     *
     * @param colorID the id of the color
     */
    public void setShapeColor(int colorID) {
        mAvatarImage.setShapeColor(colorID);
    }


    /**
     * Set the text color for the avatar
     *
     * @param colorID the id of the text color
     */
    public void setTextColor(int colorID) {
        mAvatarImage.setTextColor(colorID);
    }

    /**
     * Set the image size for the  avatar
     *
     * @param imageSize the image size of the avatar in pixels
     */

    public void setImageSize(int imageSize) {
        // Only mImageSize is updated here; the image's own setter requests the relayout. Measure,
        // layout and the cut-out all read this field.
        mImageSize = imageSize;
        mAvatarImage.setImageSize(imageSize);
    }

    /**
     * Get the image size for the  avatar
     */
    public int getImageSize() {
        return mAvatarImage != null?mAvatarImage.getImageSize():0;
    }

    /**
     * Set the size of the badge in pixels.
     * @param pixelSize The size of the badge in pixels.
     */
    public void setBadgeSize(int pixelSize) {
        if (mBadgeSize != pixelSize) {
            // Negative sizes are clamped to zero. The comparison uses the raw value, so repeatedly
            // passing the same negative number still invalidates each time.
            mBadgeSize = Math.max(0, pixelSize);
            invalidate();
        }
    }

    /**
     * Get a reference to this avatar's image
     * @return This avatar's image
     */
    public FioriAvatarImage getAvatarImage() {
        return mAvatarImage;
    }

    /**
     * Measures a child with EXACTLY specs so it gets exactly the given width and height.
     */
    protected void measureChildFixed(@NonNull View child, int size, int size2) {
        child.measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(size2, MeasureSpec.EXACTLY));
    }

    /**
     * True only when the view exists and this group is its direct parent.
     */
    protected boolean isChild(View v){
        return v != null && v.getParent() == this;
    }


    public void setUseBadgeCutOut(boolean useCutout) {
        mUseBadgeCutOut = useCutout;
    }

    /**
     * Converts drawable to bitmap
     * @param drawable image that needs to be converted
     * @return Bitmap image
     */
    protected Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        // Not necessarily bitmap drawables, but for example vector drawable
        Bitmap bitmap;
        // Bitmap drawables are scaled with center-crop. The aspect ratio comes from the drawable
        // argument.
        if(drawable instanceof BitmapDrawable && mAvatarImage != null && mAvatarImage.getImage() != null) {
            // Scale to the drawable's aspect ratio before drawing
            int mIntrinsicWidth = drawable.getIntrinsicWidth();
            int mIntrinsicHeight = drawable.getIntrinsicHeight();
            int mScaledHeight, mScaledWidth;
            // Portrait keeps the width and stretches the height. A 100x200 source at 40x40 gives
            // 40x80, so top becomes 20.
            if (mIntrinsicHeight > mIntrinsicWidth) {
                mScaledWidth  = width;
                mScaledHeight = (int)((float)width/(float)mIntrinsicWidth * (float)mIntrinsicHeight);
            } else if (mIntrinsicWidth > mIntrinsicHeight) {
                mScaledHeight  = height;
                mScaledWidth = (int) ((float)height/(float)mIntrinsicHeight * (float)mIntrinsicWidth);
            } else {
                mScaledWidth  = width;
                mScaledHeight = height;
            }
            int left = (mScaledWidth - width) / 2;
            int top = (mScaledHeight - height) / 2;
            bitmap = Bitmap.createBitmap(mScaledWidth , mScaledHeight, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            // The drawable is drawn shifted by the negative overflow on each side, so the middle
            // of the scaled image lines up with the top-left width x height area that cropBitmap
            // keeps.
            drawable.setBounds(-left, -top, width + left, height + top);
            drawable.draw(canvas);
        } else {
            // Non-bitmap drawables, such as vectors, are simply stretched to fill the requested
            // size.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Crop out image according to avatar's shape
     * @param originalBitmap original bitmap image
     * @param width the width of the bitmap to crop out
     * @param height the height of the bitmap to crop out
     * @return the cropped bitmap
     */
    protected Bitmap cropBitmap(Bitmap originalBitmap, int width, int height) {
        return cropBitmap(originalBitmap, width, height, false);
    }


    protected Bitmap cropBitmap(Bitmap originalBitmap, int width, int height, boolean useIcon) {

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The mask size follows the mode: the icon size for icons, mImageSize otherwise.
        int imageSize = useIcon ? mAvatarImage.getIconSize() : mImageSize;
        // 1: circle, 2: rounded square, otherwise square
        if(mOutlineShape == 1) {
            // The half-pixel inset keeps anti-aliased edges inside the bitmap.
            canvas.drawCircle(imageSize/2, imageSize/2, (float) imageSize /2 - 0.5f, paint);
        } else if(mOutlineShape == 2) {
            float radius = getResources().getDimension(R.dimen.object_cell_image_radius);
            canvas.drawRoundRect(0.5f,0.5f, imageSize -0.5f, imageSize -0.5f, radius, radius, paint);
        } else {
            canvas.drawRect(0f, 0f, imageSize, imageSize, paint);
        }
        // SRC_IN keeps source pixels only where the mask shape was drawn, which clips the bitmap
        // to that shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(originalBitmap, 0f, 0f, paint);
        // The border is stroked over the clipped image and is always sized by mImageSize; icons
        // never get one.
        if (mUseBorder && !useIcon) {
            int borderWidth = (int)getResources().getDimension(R.dimen.object_cell_avatar_border_size);
            Paint mBorderPaint = new Paint();
            mBorderPaint.setStyle(Paint.Style.STROKE);
            mBorderPaint.setAntiAlias(true);
            mBorderPaint.setStrokeWidth(borderWidth);
            mBorderPaint.setColor(MaterialColors.getColor(this,
                    R.attr.sap_fiori_color_section_divider,
                    getResources().getColor(R.color.sap_ui_list_border_color, null)));
            if(mOutlineShape == 1) {
                canvas.drawCircle(mImageSize /2, mImageSize /2, (float) mImageSize /2 - 0.5f, mBorderPaint);
            } else if(mOutlineShape == 2) {
                float radius = getResources().getDimension(R.dimen.object_cell_image_radius);
                canvas.drawRoundRect(0.5f,0.5f, mImageSize -0.5f, mImageSize -0.5f, radius, radius, mBorderPaint);
            } else {
                canvas.drawRect(0f, 0f, mImageSize, mImageSize, mBorderPaint);
            }
        }
        return output;
    }

}
