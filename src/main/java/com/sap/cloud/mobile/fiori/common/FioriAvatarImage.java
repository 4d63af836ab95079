package com.sap.cloud.mobile.fiori.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.color.MaterialColors;
import com.sap.cloud.mobile.fiori.R;

/**
 * Custom views for displaying a picture or a character in a round rect or oval
 */
public class FioriAvatarImage extends ViewGroup {
    /** Rectangle outline */
    public static final int IMAGE_SHAPE_RECTANGLE = 0;

    /** Oval outline */
    public static final int IMAGE_SHAPE_OVAL = 1;

    /** Round corner rectangle outline */
    public static final int IMAGE_SHAPE_ROUND_RECT = 2;

    /**
     * Character size in sp at the default image size. Callers scale it by mImageSize divided by
     * the object_cell_image_size dimension, so at that size one character is 24 and at half that
     * size it is 12.
     */
    private static final float TEXT_SIZE = 24.0f;

    /**
     * Used instead of TEXT_SIZE when two or more characters are shown, with the same scaling: 16
     * at the default size, 32 at double size.
     */
    private static final float TEXT_SIZE_2_CHARS = 16.0f;

    protected boolean mUseBorder = false;

    protected boolean mUseIcon = false;

    protected boolean mShouldRefresh = true;

    protected int mImageOutlineShape = IMAGE_SHAPE_ROUND_RECT;

    protected ImageView mImageView;

    protected TextView mImageTextView;

    protected CharSequence mImageCharacter;

    protected int mImageSize;

    protected int mIconSize;

    protected int mBackgroundColor;

    protected int mTextColor;

    protected float mBorderStrokeWidth;

    private Paint mBorderPaint;

    /**
     * @param context the context
     * @param attrs An AttributeSet, typically passed into a view's constructor. Can be null.
     * @param defStyleAttr An attribute in the current theme that contains a
     * 	reference to a style resource that supplies default values for
     * 	the view. Can be 0 to not look for defaults.
     * @param defStyleRes A resource identifier of a style resource that
     *  	supplies default values for the view, used only if
     *  	defStyleAttr is 0 or can not be found in the theme. Can be 0
     *  	to not look for defaults.
     */
    public FioriAvatarImage(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * @param context the context
     */
    public FioriAvatarImage(Context context) {
        this(context, null);
    }

    /**
     * @param context the context
     * @param attrs An AttributeSet, typically passed into a view's constructor. Can be null.
     */
    public FioriAvatarImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * @param context the context
     * @param attrs An AttributeSet, typically passed into a view's constructor. Can be null.
     * @param defStyleAttr An attribute in the current theme that contains a
     * 	reference to a style resource that supplies default values for
     * 	the view. Can be 0 to not look for defaults.
     */
    public FioriAvatarImage(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Runs before any attributes are applied. ensureImageView runs while mImageSize is still 0,
     * which only sets the outline provider because there is no text view and icon mode is off.
     */
    private void init() {
        ensureImageView();
        mImageSize = (int) getResources().getDimension(R.dimen.object_cell_image_size);
        // The icon always takes half the image size, e.g. 48 px gives a 24 px icon.
        mIconSize = mImageSize / 2;
        mBackgroundColor = MaterialColors.getColor(this, R.attr.sap_fiori_color_accent_7, getResources().getColor(R.color.sap_ui_collection_view_default_color, null));
        mTextColor = MaterialColors.getColor(this, R.attr.sap_fiori_color_t5, getResources().getColor(R.color.sap_raised_button_text_color, null));
        // Truncated to whole pixels, so a 1.5 px dimension gives a 1 px stroke.
        mBorderStrokeWidth = (int) getResources().getDimension(R.dimen.object_cell_avatar_border_size);
        mBorderPaint = new Paint();
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setStrokeWidth(mBorderStrokeWidth);
        mBorderPaint.setColor(MaterialColors.getColor(this, R.attr.sap_fiori_color_section_divider, getResources().getColor(R.color.sap_ui_list_border_color, null)));
        // ViewGroup sets will-not-draw by default. Clearing it lets this view's own draw pass run.
        setWillNotDraw(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are always measured exactly to the image size. The text view is measured only
        // while it holds characters.
        if (mImageView != null) {
            measureChildFixed(mImageView, mImageSize, mImageSize);
        }
        if (mImageTextView != null && !TextUtils.isEmpty(mImageCharacter)) {
            measureChildFixed(mImageTextView, mImageSize, mImageSize);
        }
        // Requests at least mImageSize in each direction. Children are still placed from the
        // top-left corner, whatever final size the parent grants.
        setMeasuredDimension(resolveSizeAndState(Math.max(mImageSize, getSuggestedMinimumWidth()), widthMeasureSpec, View.MeasureSpec.EXACTLY),
                resolveSizeAndState(Math.max(mImageSize, getSuggestedMinimumHeight()), heightMeasureSpec, View.MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // In icon mode the text view fills the square as the coloured shape, and the icon sits
        // centred on it at half size.
        if (mUseIcon) {
            if (isChild(mImageTextView)) {
                mImageTextView.layout(0, 0, mImageSize, mImageSize);
            }
            if (isChild(mImageView)) {
                // E.g. size 48 and icon 24 put the icon at 12..36 on both axes.
                mImageView.layout((mImageSize - mIconSize) / 2, (mImageSize - mIconSize) / 2,
                        (mImageSize + mIconSize) / 2, (mImageSize + mIconSize) / 2);
            }
        } else {
            // Priority outside icon mode: an image with a drawable, then characters, then the
            // empty image view. Beside an image or characters the other child is laid out empty,
            // so it cannot cover them; otherwise a child not chosen here keeps its previous bounds.
            if (isChild(mImageView) && mImageView.getDrawable() != null) {
                mImageView.layout(0, 0, mImageSize, mImageSize);
                if (isChild(mImageTextView)) {
                    mImageTextView.layout(0, 0, 0, 0);
                }
            } else if (!TextUtils.isEmpty(mImageCharacter) && isChild(mImageTextView)) {
                mImageTextView.layout(0, 0, mImageSize, mImageSize);
                if (isChild(mImageView)) {
                    mImageView.layout(0, 0, 0, 0);
                }
            } else if (isChild(mImageView)) {
                mImageView.layout(0, 0, mImageSize, mImageSize);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the border lies on top of the image or text.
        super.dispatchDraw(canvas);
        if (mUseBorder) {
            // Any shape value other than oval or round rect is drawn as a plain rectangle.
            if (mImageOutlineShape == IMAGE_SHAPE_OVAL) {
                // The half-pixel inset pulls the stroke inward from the view bounds.
                canvas.drawCircle(mImageSize / 2, mImageSize / 2, mImageSize / 2.0f - 0.5f, mBorderPaint);
            } else if (mImageOutlineShape == IMAGE_SHAPE_ROUND_RECT) {
                float radius = getResources().getDimension(R.dimen.object_cell_image_radius);
                canvas.drawRoundRect(0.5f, 0.5f, mImageSize - 0.5f, mImageSize - 0.5f, radius, radius, mBorderPaint);
            } else {
                canvas.drawRect(0, 0, mImageSize, mImageSize, mBorderPaint);
            }
        }
    }

    /**
     * whether icon is used
     * @param useIcon to use default bg color with text color, the icon is centered.
     */
    public void setUseIcon(boolean useIcon){
        if (mUseIcon != useIcon) {
            mUseIcon = useIcon;
            if (mUseIcon) {
                // The text view supplies the background shape behind the icon, so icon mode needs
                // it even without characters.
                ensureImageTextView();
            }
            updateImageOutlineShape();
            // The icon is tinted with the text colour only while icon mode is on.
            setDrawableTint(mTextColor);
            requestLayout();
            invalidate();
        }
    }

    /**
     * @param useBorder whether to draw a border or not
     */
    public void setUseBorder(boolean useBorder){
        if (mUseBorder != useBorder) {
            mUseBorder = useBorder;
            invalidate();
        }
    }

    /**
     * Ensure an image view. An image view is necessary
     */
    protected void ensureImageView() {
        if (mImageView == null) {
            mImageView = new AppCompatImageView(getContext());
            mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        if (!isChild(mImageView)) {
            addView(mImageView);
        }
        // In icon mode the text view must exist. If it is already a child, the children are only
        // re-stacked.
        if (mUseIcon && !isChild(mImageTextView)) {
            ensureImageTextView();
        } else if (mUseIcon) {
            refreshViews();
        }
        updateImageOutlineShape();
    }

    /**
     * @param resId Set the display picture
     */
    public void setImage(@DrawableRes int resId) {
        setImage(AppCompatResources.getDrawable(getContext(), resId));
    }

    /**
     * @param drawable Set the display picture
     */
    public void setImage(Drawable drawable) {
        if (drawable != null) {
            ensureImageView();
            mImageView.setImageDrawable(drawable);
            setDrawableTint(mTextColor);
        } else {
            // A null drawable detaches the image view but keeps the instance, so getImageView
            // still returns it.
            if (mImageView != null) {
                mImageView.setImageDrawable(null);
                if (isChild(mImageView)) {
                    removeView(mImageView);
                }
            }
        }
    }

    /**
     * @return Return the display picture
     */
    public Drawable getImage() {
        return mImageView != null ? mImageView.getDrawable() : null;
    }

    public ImageView getImageView() {
        return mImageView;
    }

    /**
     * Ensure an image text view for avatars
     */
    protected void ensureImageTextView() {
        if (mImageTextView == null) {
            mImageTextView = new AppCompatTextView(getContext());
            mImageTextView.setLines(1);
            mImageTextView.setAllCaps(true);
            mImageTextView.setGravity(Gravity.CENTER);
            mImageTextView.setTextColor(mTextColor);
            // At this point this is the 24 sp scaling. setImageCharacter replaces it right after.
            mImageTextView.setTextSize(((mImageSize * TEXT_SIZE / (int) getResources().getDimension(R.dimen.object_cell_image_size))));
        }
        if (!isChild(mImageTextView)) {
            addView(mImageTextView);
        }
        if (mUseIcon) {
            refreshViews();
        }
        updateImageOutlineShape();
    }

    /**
     * @param characters Set the display characters
     */
    public void setImageCharacter(CharSequence characters) {
        // Every call turns refreshing back on, even after setShouldRefresh(false).
        mShouldRefresh = true;
        if (characters != null && characters.length() > 0) {
            ensureImageTextView();
            mImageTextView.setText(characters);
            float letterSpacing = 0f;
            if(characters.length() > 1) {
                TypedValue value = new TypedValue();
                // Letter spacing comes from the theme. If the attribute does not resolve, it stays
                // 0.
                if (getContext().getTheme().resolveAttribute(R.attr.sap_fiori_formcell_key_letterspacing, value, true)){
                    letterSpacing = value.getFloat();
                }
                mImageTextView.setLetterSpacing(letterSpacing);
                mImageTextView.setTextSize((mImageSize * TEXT_SIZE_2_CHARS / (int) getResources().getDimension(R.dimen.object_cell_image_size)));
            }else{
                mImageTextView.setLetterSpacing(0f);
                mImageTextView.setTextSize((mImageSize * TEXT_SIZE / (int) getResources().getDimension(R.dimen.object_cell_image_size)));
            }
            mImageCharacter = characters;
        } else {
            if (mImageTextView != null && isChild(mImageTextView)) {
                removeView(mImageTextView);
            }
            mImageTextView = null;
            mImageCharacter = null;
            if (mUseIcon) {
                // Icon mode keeps an empty text view as the shape behind the icon.
                ensureImageTextView();
            }
        }
    }

    /**
     * @return the characters from {@link #setImageCharacter(CharSequence characters)}
     */
    public CharSequence getImageCharacter() {
        return mImageCharacter;
    }

    /**
     * @return the TextView which displays characters
     */
    public TextView getImageTextView() {
        return mImageTextView;
    }

    /**
     * @param imageShape must be either IMAGE_SHAPE_OVAL, IMAGE_SHAPE_RECTANGLE or IMAGE_SHAPE_ROUND_RECT
     */
    public void setImageOutlineShape(int imageShape) {
        // The value is not checked. Unknown values behave like IMAGE_SHAPE_RECTANGLE.
        if (mImageOutlineShape != imageShape) {
            mImageOutlineShape = imageShape;
            updateImageOutlineShape();
            invalidate();
        }
    }

    /**
     * Update image view's shape. For details, please check {@link #setImageOutlineShape(int imageShape)}
     */
    protected void updateImageOutlineShape() {
        if(mImageView != null) {
            if(mImageOutlineShape == IMAGE_SHAPE_OVAL) {
                mImageView.setOutlineProvider(sOvalOutlineProvider);
                mImageView.setClipToOutline(true);
            }else if(mImageOutlineShape == IMAGE_SHAPE_ROUND_RECT) {
                mImageView.setOutlineProvider(sRoundRectOutlineProvider);
                mImageView.setClipToOutline(true);
            }else {
                mImageView.setOutlineProvider(null);
                mImageView.setClipToOutline(false);
            }
        }
        // A new shape drawable is loaded on every call. It is matched to the outline so the text
        // view background has the same shape the image view is clipped to.
        if(mImageTextView != null || mUseIcon) {
            Drawable drawable;
            if(mImageOutlineShape == IMAGE_SHAPE_OVAL) {
                drawable = getContext().getResources().getDrawable(R.drawable.circle, getContext().getTheme());
            }else if(mImageOutlineShape == IMAGE_SHAPE_ROUND_RECT) {
                drawable = getContext().getResources().getDrawable(R.drawable.roundrect_detail_image, getContext().getTheme());
            }else {
                drawable = getContext().getResources().getDrawable(R.drawable.rectangle, getContext().getTheme());
            }
            setImageBackgroundColors(drawable);
        }
    }

    /**
     * set AvatarImage backgrounds with input drawable
     * @param drawable drawable used to set backgroud color
     */
    protected void setImageBackgroundColors(Drawable drawable) {
        int color = mBackgroundColor;
        drawable = drawable.mutate();
        drawable.setTint(color);
        // Only a ColorDrawable background of this view is compared. In night mode it is first
        // converted to the surface colour before comparing with the primary colour.
        if(getBackground() instanceof ColorDrawable) {
            int primaryColor = MaterialColors.getColor(this, R.attr.sap_fiori_color_s1, getResources().getColor(R.color.colorPrimary, null));
            int bgColor = ((ColorDrawable)getBackground()).getColor();
            bgColor = Utility.isNightMode(getContext()) ? Utility.getTrueSurfaceColor(getContext(), bgColor) : bgColor;
            if(bgColor == primaryColor) {
                int newColor = MaterialColors.getColor(this, R.attr.sap_fiori_color_s2, getResources().getColor(R.color.colorAccent, null));
                    // SRC_ATOP paints the s2 colour only over the drawable's opaque pixels, so the
                    // shape's outline is kept.
                    drawable.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
        if(mImageTextView != null) {
            mImageTextView.setBackground(drawable);
        }
        if(mImageView != null) {
            // The image view gets a flat colour. Its outline clipping gives that colour the shape.
            mImageView.setBackgroundColor(color);
        }
    }

    /**
     * refresh avatar image and text views
     */
    public void refreshViews() {
        // Removing and re-adding a child moves it to the end of the child list, so it is drawn
        // last. The image view is re-added after the text view, so the icon ends up above the
        // shape.
        if(mShouldRefresh) {
            if(isChild(mImageTextView)) {
                removeView(mImageTextView);
                addView(mImageTextView);
            }
            if(isChild(mImageView)) {
                removeView(mImageView);
                addView(mImageView);
            }
        }
    }

    /**
     * @param refresh whether the refresh status decides to refresh views or not
     */
    public void setShouldRefresh(boolean refresh) {
        mShouldRefresh = refresh;
    }

    /**
     * @param color set the backgroud color of avatar image
     */
    public void setShapeColor(int color)  {
        mBackgroundColor = color;
        updateImageOutlineShape();
        if(mImageView != null) {
            mImageView.setBackgroundColor(mBackgroundColor);
        }
    }

    /**
     * @param textColor set the character color of avatar image
     */
    public void setTextColor(int textColor) {
        mTextColor = textColor;
        if(mImageTextView != null) {
            mImageTextView.setTextColor(mTextColor);
        }
    }

    /**
     * set the image view's icon tint
     * @param color set the tint color
     */
    private void setDrawableTint(int color) {
        if (mUseIcon && mImageView != null && mImageView.getDrawable() != null) {
            mImageView.getDrawable().mutate().setTint(color);
        }
    }

    /**
     * @param size set the default image size in pixels, both width and height
     */
    public void setImageSize(int size) {
        if (mImageSize != size) {
            // Negative sizes are clamped to 0. The icon size follows at half, e.g. 40 gives 20.
            mImageSize = Math.max(0, size);
            mIconSize = mImageSize / 2;
            if (mImageTextView != null) {
                // The scaling follows the number of characters shown, as in setImageCharacter.
                mImageTextView.setTextSize(((mImageSize * (mImageTextView.length() > 1 ? TEXT_SIZE_2_CHARS : TEXT_SIZE) / (int) getResources().getDimension(R.dimen.object_cell_image_size))));
            }
            requestLayout();
            invalidate();
        }
    }

    /**
     * @return the default image view size
     */
    public int getImageSize() {
        return mImageSize;
    }

    /**
     * @return the default icon size
     */
    public int getIconSize() {
        return mIconSize;
    }

    /**
     * @return Paint used for drawing avatar image border
     */
    public Paint getBorderPaint() {
        return mBorderPaint;
    }

    /**
     * Measure the view after given width and height
     * @param child self define child view, either imageView or textView
     * @param width specific view width
     * @param height specific view height
     */
    protected void measureChildFixed(View child, int width, int height) {
        child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
    
    /**
     * check whether the child view has been added
     * @param child view needing to be checked
     * @return whether the child view has been added
     */
    protected boolean isChild(View child) {
        // False for null and for a view attached to another parent.
        return child != null && child.getParent() == this;
    }
    
    /**
     * One shared instance for all views. The oval always follows the view's current width and
     * height.
     */
    protected static ViewOutlineProvider sOvalOutlineProvider = new ViewOutlineProvider() {
        @Override
        public void getOutline(View view, Outline outline) {
            outline.setOval(0, 0, view.getWidth(), view.getHeight());
        }
    };
    
    public ViewOutlineProvider getOvalProvider() {
        return sOvalOutlineProvider;
    }
    
    protected static ViewOutlineProvider sRoundRectOutlineProvider = new ViewOutlineProvider() {
        @Override
        public void getOutline(View view, Outline outline) {
            // The radius is truncated to whole pixels, while the border in dispatchDraw uses the
            // untruncated value.
            int radius = (int) view.getResources().getDimension(R.dimen.object_cell_image_radius);
            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
        }
    };

    public ViewOutlineProvider getRoundRectProvider() {
        return sRoundRectOutlineProvider;
    }
}
