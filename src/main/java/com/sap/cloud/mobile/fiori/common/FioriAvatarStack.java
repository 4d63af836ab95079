/*
 * Shows a list of FioriAvatar views either as two overlapping avatars (stack mode) or as one
 * overlapping row capped at mMaxAvatars (grid mode), where the last grid slot becomes a "+N"
 * avatar when the list is longer than the cap. Every mutator that changes the list, sizes or cap
 * ends by calling setLayoutMode, which rebuilds the child views from mAvatars in drawing order and
 * sets each avatar's size and badge. onMeasure and onLayout then size and place those children
 * from mAvatars and mExtraAvatar, mirroring positions for right-to-left layouts. When cut-out is
 * on, dispatchDraw skips normal child drawing. It paints each avatar's image into an offscreen
 * bitmap and erases an enlarged outline before each later avatar, so a transparent gap separates
 * overlapping images.
 */
package com.sap.cloud.mobile.fiori.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.color.MaterialColors;
import com.sap.cloud.mobile.fiori.R;

import java.util.ArrayList;
import java.util.List;

/**
 * mAvatars is the source of truth and the child list is derived from it, so the two agree only
 * after setLayoutMode has run.
 */
public class FioriAvatarStack extends ViewGroup {

    public FioriAvatarStack(Context context) {
        this(context, null);
    }

    public FioriAvatarStack(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FioriAvatarStack(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Each shorter constructor delegates here, so init runs exactly once per instance whichever
     * constructor is used.
     */
    public FioriAvatarStack(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Layout options for the avatar stack.
     * LAYOUT_STACK will display two overlapping avatars.
     * LAYOUT_GRID will display a row of avatars.
     */
    protected int mLayoutMode;
    /**
     * Values for mLayoutMode, which defaults to 0 (stack). Any other value makes onMeasure report
     * only the suggested minimum size, places nothing in onLayout and falls back to normal child
     * drawing.
     */
    public static final int LAYOUT_STACK = 0;
    public static final int LAYOUT_GRID = 1;

    /**
     * Cap on grid slots, including the "+N" slot. Stack mode ignores it and uses at most two
     * avatars.
     */
    protected int mMaxAvatars = 5;

    // The size of the dual avatar, attributed to the main avatar.
    protected int mAvatarSize;
    // The size of the avatar in a stack.
    protected int mStackAvatarSize;
    // The size of the avatar in a grid.
    protected int mGridAvatarSize;
    /**
     * Ratio used to derive the stacked avatar size from the avatar size.
     */
    private static final float STACK_AVATAR_RATIO = 0.6F;

    /**
     * init and setAvatars call ensureAvatar, so afterwards the list holds at least one avatar.
     * Changing the list directly does not change the child views until setLayoutMode runs.
     */
    protected List<FioriAvatar> mAvatars = new ArrayList<>();

    /**
     * Created lazily by ensureExtraAvatar and nulled by removeExtraAvatar when switching to stack
     * mode. In grid mode it can stay non-null but detached after the list shrinks, because
     * removeAllViews detaches it without clearing the field.
     */
    protected FioriAvatar mExtraAvatar;

    /**
     * Shapes drawn with this paint erase pixels of the offscreen bitmap to transparent, which is
     * what produces the gaps between avatars.
     */
    private final Paint mPaintClear = new Paint();

    /**
     * Whether to use a cutout to create white spaces between images. When
     * true (default) the avatars are rendered into a bitmap where the outlines are
     * cleared with the PorterDuff CLEAR mode. When false the children are drawn normally.
     */
    protected boolean mUseCutOut = true;

    /**
     * Adds the default avatar first, so a fresh view always starts with one child. The three sizes
     * are then read from dimension resources; here mStackAvatarSize comes from its own resource,
     * while setImageSize later derives it from the ratio.
     */
    private void init() {
        ensureAvatar();
        mAvatarSize = (int)getResources().getDimension(R.dimen.object_cell_image_size);
        mStackAvatarSize = (int)getResources().getDimension(R.dimen.object_cell_stack_image_size);
        mGridAvatarSize = (int)getResources().getDimension(R.dimen.object_cell_grid_image_size);

        mPaintClear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Anti-aliasing softens the edges of the erased circles and rounded rectangles.
        mPaintClear.setAntiAlias(true);
        // ViewGroups skip their own drawing by default; clearing the flag lets this view's draw
        // pass run.
        setWillNotDraw(false);
    }

    /**
     * Stack mode reports a square of mAvatarSize. Grid mode reports one row of min(count, cap)
     * cells, e.g. 7 avatars with a cap of 5 and 40 px cells give 200 by 40. Both dimensions are
     * then raised to the suggested minimum and resolved against the parent's specs.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0, height = 0;
        if (mLayoutMode == LAYOUT_STACK) {
            height = width = mAvatarSize;
            // Only the first two avatars are children in stack mode, and each is measured at the
            // full avatar size.
            for (int i = 0; i < mAvatars.size() && i < 2; i++) {
                FioriAvatar avatar = mAvatars.get(i);
                measureChildFixed(avatar, mAvatarSize, mAvatarSize);
            }
        } else if (mLayoutMode == LAYOUT_GRID) {
            // An empty list yields a zero-size row before the suggested minimum is applied.
            if (mAvatars == null || mAvatars.size() <= 0) {
                width = 0;
                height = 0;
            } else {
                width = mGridAvatarSize * Math.min(mAvatars.size(), mMaxAvatars);
                height = mGridAvatarSize;

                for (int i = 0; i < mAvatars.size() && i < mMaxAvatars; i++) {
                    FioriAvatar avatar = mAvatars.get(i);
                    measureChildFixed(avatar, mGridAvatarSize, mGridAvatarSize);
                }
            }
            // The extra avatar is measured whenever the field is set, even if it is not currently
            // attached.
            if (mExtraAvatar != null) {
                measureChildFixed(mExtraAvatar, mGridAvatarSize, mGridAvatarSize);
            }
        }

        width = Math.max(width, getSuggestedMinimumWidth());
        height = Math.max(height, getSuggestedMinimumHeight());
        width = resolveSizeAndState(width, widthMeasureSpec, MeasureSpec.EXACTLY);
        height = resolveSizeAndState(height, heightMeasureSpec, MeasureSpec.EXACTLY);

        setMeasuredDimension(width, height);
    }

    /**
     * Coordinates are relative to this view. In right-to-left layouts, placement walks leftwards
     * from currentR instead of rightwards from currentL.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final boolean isRtl = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;

        if (mLayoutMode == LAYOUT_STACK) {

            // If only one, don't add margin to the rear.
            if (mAvatars.size() == 1) {
                // A lone avatar fills the whole square at mAvatarSize, matching the size
                // setLayoutMode gave it.
                FioriAvatar avatar = mAvatars.get(0);
                avatar.layout(0, 0, mAvatarSize, mAvatarSize);
            } else {
                // Each step is mAvatarSize times 0.4, truncated. With mAvatarSize 48 and
                // mStackAvatarSize 28 the step is 19, so in LTR the first avatar sits at
                // (0,0)-(28,28) and the second at (19,19)-(47,47). In RTL they sit at
                // (20,0)-(48,28) and (1,19)-(29,47).
                int currentR = mAvatarSize;
                int currentT = 0;
                int currentL = 0;
                int currentB = currentT + mStackAvatarSize;
                for (int i = 0; i < mAvatars.size() && i < 2; i++) {
                    FioriAvatar avatar = mAvatars.get(i);
                    if (isRtl) {
                        avatar.layout(currentR - mStackAvatarSize, currentT, currentR, currentB);
                        currentR -= (int)(mAvatarSize * (1 - STACK_AVATAR_RATIO));
                    } else {
                        avatar.layout(currentL, currentT, currentL + mStackAvatarSize, currentB);
                        currentL += (int)(mAvatarSize * (1 - STACK_AVATAR_RATIO));
                    }
                    // Moving down by the same step as sideways puts the second avatar diagonally
                    // below and past the first.
                    currentT += (int)(mAvatarSize * (1 - STACK_AVATAR_RATIO));
                    currentB += (int)(mAvatarSize * (1 - STACK_AVATAR_RATIO));
                }
            }
        } else if (mLayoutMode == LAYOUT_GRID) {
            // currentR starts at the same row width onMeasure reported, so RTL placement begins at
            // the right edge.
            int currentR = Math.min(mAvatars.size(), mMaxAvatars) * mGridAvatarSize;
            int currentT = 0;
            int currentL = 0;
            int currentB = currentT + mGridAvatarSize;
            for (int i = 0; i < mAvatars.size(); i++) {
                if (i >= mMaxAvatars) {
                    // Avatars past the cap were never added as children, so they get no layout.
                    // Nothing follows the loop, so returning here has the same effect as breaking.
                    return;
                }
                // When the list is longer than the cap, the last slot shows the extra avatar
                // instead of the avatar at that index.
                if (i == mMaxAvatars -1 && mAvatars.size() > mMaxAvatars) {
                    if (mExtraAvatar != null) {
                        if (isRtl) {
                            mExtraAvatar.layout(currentR - mGridAvatarSize, currentT, currentR, currentB);
                        } else {
                            mExtraAvatar.layout(currentL, currentT, currentL + mGridAvatarSize, currentB);
                        }
                    }
                } else {
                    FioriAvatar avatar = mAvatars.get(i);

                    if (isRtl) {
                        avatar.layout(currentR - mGridAvatarSize,
                                currentT,
                                currentR,
                                currentB);
                    } else {
                        avatar.layout(currentL,
                                currentT,
                                currentL + mGridAvatarSize,
                                currentB);
                    }
                }
                // Each step is the cell size minus the grid offset, so neighbours overlap by that
                // offset. With 40 px cells and an 8 px offset, LTR left edges run 0, 32, 64, 96,
                // 128.
                currentL += (mGridAvatarSize - (int)getResources().getDimension(R.dimen.object_cell_grid_offset));
                currentR -= (mGridAvatarSize - (int)getResources().getDimension(R.dimen.object_cell_grid_offset));
            }
        }
    }

    /**
     * With cut-out on, the children's own drawing is replaced by a freshly allocated ARGB bitmap
     * drawn at the origin. Each avatar's content comes from the first source that applies: an icon
     * over the text view's cached bitmap, a plain image, or the initials text view. An avatar
     * matching none of these stays transparent. Fewer than two avatars, or a cap below two in grid
     * mode, falls back to normal drawing.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Without cut-out, the children draw themselves at their laid-out positions.
        if (!mUseCutOut) {
            super.dispatchDraw(canvas);
            return;
        }
        final boolean isRtl = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        if (mLayoutMode == LAYOUT_STACK) {

            // Create a new bitmap.
            Bitmap bitmap = Bitmap.createBitmap(mAvatarSize, mAvatarSize, Bitmap.Config.ARGB_8888);

            // Render everything to the new bitmap.
            Canvas tempCanvas = new Canvas(bitmap);

            // The border size is the width of the transparent ring left around the second avatar.
            float appliedBorderSize = getResources().getDimension(R.dimen.object_cell_avatar_border_size);
            // Geometry of the second avatar's cleared area in LTR. With size 48, stack size 28 and
            // border 2: centre 34, currentT 18, currentR 50 and radius 16, so the cleared box
            // spans 18 to 50, i.e. the second avatar's 20-to-48 square plus 2 px on each side.
            float centerPoint = mAvatarSize - mStackAvatarSize/2f;
            float currentT = mAvatarSize - mStackAvatarSize - appliedBorderSize;
            float currentR = mAvatarSize + appliedBorderSize;
            float radius = mStackAvatarSize/2f + appliedBorderSize;
            // Used as the corner radius of the erased rounded rectangle.
            float xCenterOfRounding = getResources().getDimension(R.dimen.object_cell_image_radius);

            // Both avatars are drawn straight from their images rather than through their child
            // views, so their child positions do not matter for this path.
            if (mAvatars.size() > 1) {
                FioriAvatar avatar = mAvatars.get(0);
                FioriAvatar avatar2 = mAvatars.get(1);

                // Icon avatars need both layers: the text view's cache supplies the background,
                // and the icon bitmap is centred on top of it.
                if (avatar.getUseIcon() && avatar.getImageTextView() != null && avatar.getImage() != null) {
                    TextView textView = avatar.getImageTextView();
                    textView.setDrawingCacheEnabled(true);
                    textView.buildDrawingCache();
                    Bitmap combineBitmap = textView.getDrawingCache();

                    final Bitmap mask = avatar.cropBitmap(combineBitmap, mStackAvatarSize, mStackAvatarSize);
                    // In RTL the first avatar moves to the top-right. Its x of currentT plus the
                    // border equals mAvatarSize minus the stack size, e.g. 20 with the numbers
                    // above.
                    if (isRtl) {
                        tempCanvas.drawBitmap(mask, currentT + appliedBorderSize, 0, null);
                    } else {
                        tempCanvas.drawBitmap(mask, 0, 0, null);
                    }

                    int size = avatar.getAvatarImage().getIconSize();
                    Bitmap bitmap1 = avatar.drawableToBitmap(avatar.getImage(), size, size);
                    Bitmap iconBitmap = avatar.cropBitmap(bitmap1, size, size, true);
                    // Centres the icon inside the stack cell; an icon size of 16 in a 28 px cell
                    // gives an offset of 6.
                    float midOffset = ((mStackAvatarSize - size) / 2f);
                    if (isRtl) {
                        tempCanvas.drawBitmap(iconBitmap, currentT + appliedBorderSize + midOffset, midOffset, null);
                    } else {
                        tempCanvas.drawBitmap(iconBitmap, midOffset, midOffset, null);
                    }
                } else if (avatar.getImage() != null) {
                    Bitmap bitmap1 = avatar.drawableToBitmap(avatar.getImage(), mStackAvatarSize, mStackAvatarSize);
                    final Bitmap mask = avatar.cropBitmap(bitmap1, mStackAvatarSize, mStackAvatarSize);
                    if (isRtl) {
                        tempCanvas.drawBitmap(mask, currentT + appliedBorderSize, 0, null);
                    } else {
                        tempCanvas.drawBitmap(mask, 0, 0, null);
                    }
                } else if (!TextUtils.isEmpty(avatar.getImageCharacter()) && avatar.getImageTextView() != null) {
                    TextView textview = avatar.getImageTextView();
                    textview.setDrawingCacheEnabled(true);
                    textview.buildDrawingCache();
                    Bitmap combineBitmap = textview.getDrawingCache();
                    final Bitmap mask = avatar.cropBitmap(combineBitmap, mStackAvatarSize, mStackAvatarSize);
                    if (isRtl) {
                        tempCanvas.drawBitmap(mask, currentT + appliedBorderSize, 0, null);
                    } else {
                        tempCanvas.drawBitmap(mask, 0, 0, null);
                    }
                }

                // 1 is a circular outline, 2 a rounded rectangle, anything else a rectangle
                int shape = avatar2.getImageOutlineShape();
                // The clear is drawn after the first avatar and before the second. It therefore
                // erases only the first avatar's pixels under the second's enlarged outline,
                // leaving a border-wide gap. The outline shape is taken from the second avatar.
                if (shape == 1) {
                    if (isRtl) {
                        // In RTL the centre's x is the stack radius, 14 in the example, which
                        // mirrors 34 across the 48 px square.
                        tempCanvas.drawCircle(mStackAvatarSize/2f, centerPoint, radius, mPaintClear);
                    } else {
                        tempCanvas.drawCircle(centerPoint, centerPoint, radius, mPaintClear);
                    }
                } else if (shape == 2) {
                    if (isRtl) {
                        // In RTL the cleared box starts one border left of the bitmap and ends one
                        // border past the stack cell. Anything outside the bitmap is simply
                        // clipped.
                        tempCanvas.drawRoundRect(0 - appliedBorderSize, currentT, mStackAvatarSize + appliedBorderSize, currentR, xCenterOfRounding, xCenterOfRounding, mPaintClear);
                    } else {
                        tempCanvas.drawRoundRect(currentT, currentT, currentR, currentR, xCenterOfRounding, xCenterOfRounding, mPaintClear);
                    }
                } else {
                    if (isRtl) {
                        tempCanvas.drawRect(0 - appliedBorderSize, currentT, mStackAvatarSize + appliedBorderSize, currentR, mPaintClear);
                    } else {
                        tempCanvas.drawRect(currentT, currentT, currentR, currentR, mPaintClear);
                    }
                }

                // The second avatar uses the same three content sources. It is drawn bottom-right
                // in LTR and bottom-left in RTL, on top of the freshly cleared area.
                if (avatar2.getUseIcon() && avatar2.getImageTextView() != null && avatar2.getImage() != null) {
                    TextView textView = avatar2.getImageTextView();
                    textView.setDrawingCacheEnabled(true);
                    textView.buildDrawingCache();
                    Bitmap combineBitmap = textView.getDrawingCache();

                    final Bitmap mask = avatar2.cropBitmap(combineBitmap, mStackAvatarSize, mStackAvatarSize);

                    if (isRtl) {
                        tempCanvas.drawBitmap(mask, 0, currentT + appliedBorderSize, null);
                    } else {
                        tempCanvas.drawBitmap(mask, currentT + appliedBorderSize, currentT + appliedBorderSize, null);
                    }

                    int size = avatar2.getAvatarImage().getIconSize();
                    Bitmap bitmap1 = avatar2.drawableToBitmap(avatar2.getImage(), size, size);
                    Bitmap iconBitmap = avatar2.cropBitmap(bitmap1, size, size, true);
                    float midOffset = ((mStackAvatarSize - size) / 2f);
                    if (isRtl) {
                        tempCanvas.drawBitmap(iconBitmap, midOffset, currentT + appliedBorderSize + midOffset, null);
                    } else {
                        tempCanvas.drawBitmap(iconBitmap, currentT + appliedBorderSize + midOffset, currentT + appliedBorderSize + midOffset, null);
                    }
                } else if (avatar2.getImage() != null) {
                    Bitmap bitmap1 = avatar2.drawableToBitmap(avatar2.getImage(), mStackAvatarSize, mStackAvatarSize);
                    final Bitmap mask = avatar2.cropBitmap(bitmap1, mStackAvatarSize, mStackAvatarSize);
                    if (isRtl) {
                        tempCanvas.drawBitmap(mask, 0, currentT + appliedBorderSize, null);
                    } else {
                        tempCanvas.drawBitmap(mask, currentT + appliedBorderSize, currentT + appliedBorderSize, null);
                    }
                } else if (!TextUtils.isEmpty(avatar2.getImageCharacter()) && avatar2.getImageTextView() != null) {
                    TextView textview = avatar2.getImageTextView();
                    textview.setDrawingCacheEnabled(true);
                    textview.buildDrawingCache();
                    Bitmap combineBitmap = textview.getDrawingCache();
                    final Bitmap mask = avatar2.cropBitmap(combineBitmap, mStackAvatarSize, mStackAvatarSize);
                    if (isRtl) {
                        tempCanvas.drawBitmap(mask, 0, currentT + appliedBorderSize, null);
                    } else {
                        tempCanvas.drawBitmap(mask, currentT + appliedBorderSize, currentT + appliedBorderSize, null);
                    }
                }

                // Swap the rendered bitmap in place.
                canvas.drawBitmap(bitmap, 0, 0, null);
            } else {
                // A single avatar is drawn by its child view at the full size set in
                // setLayoutMode.
                super.dispatchDraw(canvas);
            }
        } else if (mLayoutMode == LAYOUT_GRID) {
            // Below two avatars or two slots no overlap exists, so normal child drawing is used.
            if (mAvatars.size() > 1 && mMaxAvatars > 1) {
                // Create a new bitmap.
                Bitmap bitmap = Bitmap.createBitmap(getMeasuredWidth(), mGridAvatarSize, Bitmap.Config.ARGB_8888);

                // Render everything to the new bitmap.
                Canvas tempCanvas = new Canvas(bitmap);

                // Per-slot cleared box, starting one border outside the first cell. With 40 px
                // cells, a 2 px border and an 8 px offset, the first box spans -2 to 42, the
                // circle has centre 20 and radius 22, and each slot moves 32 px.
                float appliedBorderSize = getResources().getDimension(R.dimen.object_cell_avatar_border_size);
                float currentT = 0 - appliedBorderSize;
                float centerPointY = (mGridAvatarSize)/2f;
                float currentB = mGridAvatarSize + appliedBorderSize;
                float radius = (mGridAvatarSize)/2f + appliedBorderSize;
                float xCenterOfRounding = getResources().getDimension(R.dimen.object_cell_image_radius);

                float currentR = mGridAvatarSize + appliedBorderSize;
                float centerPointX = (mGridAvatarSize)/2f;
                float currentL = currentT;
                float grid_offset = getResources().getDimension(R.dimen.object_cell_grid_offset);
                float xOffSet = mGridAvatarSize - grid_offset;

                // RTL starts at the measured width. With a 200 px row, the first box spans 158 to
                // 202 and the circle centre is at 180.
                if (isRtl) {
                    currentL = getMeasuredWidth() - mGridAvatarSize - appliedBorderSize;
                    centerPointX = getMeasuredWidth() - (mGridAvatarSize)/2f;
                    currentR = getMeasuredWidth() + appliedBorderSize;
                }
                // Each slot clears its enlarged outline and then draws its avatar. This erases the
                // overlapping edge of the previous avatar, so later avatars sit on top of earlier
                // ones, separated by a gap.
                for (int i = 0; i < mAvatars.size(); i++) {
                    if (i >= mMaxAvatars) {
                        break;
                    }

                    FioriAvatar avatar = mAvatars.get(i);

                    // 1 is a circular outline, 2 a rounded rectangle, anything else a rectangle
                    int shape = avatar.getImageOutlineShape();
                    if (shape == 1) {
                        tempCanvas.drawCircle(centerPointX, centerPointY, radius, mPaintClear);
                    } else if (shape == 2) {
                        tempCanvas.drawRoundRect(currentL, currentT, currentR, currentB, xCenterOfRounding, xCenterOfRounding, mPaintClear);
                    } else {
                        tempCanvas.drawRect(currentL, currentT, currentR, currentB, mPaintClear);
                    }

                    // The overflow slot draws the extra avatar's text view cache, i.e. the "+N"
                    // label. The cleared outline for this slot still uses the shape of the avatar
                    // at this index.
                    if (i == mMaxAvatars - 1 && mAvatars.size() > mMaxAvatars) {
                        if (mExtraAvatar != null) {
                            TextView textView = mExtraAvatar.getImageTextView();
                            textView.setDrawingCacheEnabled(true);
                            textView.buildDrawingCache();
                            Bitmap combineBitmap = textView.getDrawingCache();

                            Bitmap bitmap1 = mExtraAvatar.cropBitmap(combineBitmap, mGridAvatarSize, mGridAvatarSize);

                            tempCanvas.drawBitmap(bitmap1, currentL + appliedBorderSize, currentT + appliedBorderSize, null);
                        }
                    } else if (avatar.getUseIcon() && avatar.getImageTextView() != null && avatar.getImage() != null) {
                        TextView textView = avatar.getImageTextView();
                        textView.setDrawingCacheEnabled(true);
                        textView.buildDrawingCache();
                        Bitmap combineBitmap = textView.getDrawingCache();

                        final Bitmap mask = avatar.cropBitmap(combineBitmap, mGridAvatarSize, mGridAvatarSize);

                        tempCanvas.drawBitmap(mask, currentL + appliedBorderSize, currentT + appliedBorderSize, null);

                        int size = avatar.getAvatarImage().getIconSize();
                        Bitmap bitmap1 = avatar.drawableToBitmap(avatar.getImage(), size, size);
                        Bitmap iconBitmap = avatar.cropBitmap(bitmap1, size, size, true);
                        // Centres the icon in the grid cell; a 16 px icon in a 40 px cell gives an
                        // offset of 12.
                        float midOffset = ((mGridAvatarSize - size) / 2f);

                        tempCanvas.drawBitmap(iconBitmap, currentL + appliedBorderSize + midOffset, currentT + appliedBorderSize + midOffset, null);
                    } else if (avatar.getImage() != null) {
                        Bitmap bitmap1 = avatar.drawableToBitmap(avatar.getImage(), mGridAvatarSize, mGridAvatarSize);
                        final Bitmap mask = avatar.cropBitmap(bitmap1, mGridAvatarSize, mGridAvatarSize);
                        // A y of 0 equals currentT plus the border, so this matches the other
                        // branches.
                        tempCanvas.drawBitmap(mask, currentL + appliedBorderSize, 0, null);
                    } else if (!TextUtils.isEmpty(avatar.getImageCharacter()) && avatar.getImageTextView() != null) {
                            TextView textview = avatar.getImageTextView();
                            textview.setDrawingCacheEnabled(true);
                            textview.buildDrawingCache();
                            Bitmap combineBitmap = textview.getDrawingCache();
                            final Bitmap mask = avatar.cropBitmap(combineBitmap, mGridAvatarSize, mGridAvatarSize);
                            tempCanvas.drawBitmap(mask, currentL + appliedBorderSize, currentT + appliedBorderSize, null);
                    }

                    // The same step as onLayout, moving left in RTL and right otherwise.
                    if (isRtl) {
                        currentL -= xOffSet;
                        centerPointX -= xOffSet;
                        currentR -= xOffSet;
                    } else {
                        currentL += xOffSet;
                        centerPointX += xOffSet;
                        currentR += xOffSet;
                    }
                }

                // Swap the rendered bitmap in place.
                canvas.drawBitmap(bitmap, 0, 0, null);
            } else {
                super.dispatchDraw(canvas);
            }

        } else {
            super.dispatchDraw(canvas);
        }
    }

    /**
     * Adds a blank avatar, both as a child and as a list entry, when the list is empty, so layout
     * code that reads index 0 has an entry.
     */
    public void ensureAvatar() {
        if (mAvatars.size() == 0) {
            FioriAvatar avatar = new FioriAvatar(getContext());
            addView(avatar);
            mAvatars.add(avatar);
        }
    }

    /**
     * Copying into a new ArrayList means later changes to the caller's list do not affect this
     * view. Null empties the list, and ensureAvatar then inserts a blank avatar before the
     * children are rebuilt.
     */
    public void setAvatars(List<FioriAvatar> avatars) {
        if (avatars != null) {
            mAvatars = new ArrayList<>(avatars);
        } else {
            mAvatars.clear();
        }
        ensureAvatar();
        setLayoutMode(mLayoutMode);
    }

    /**
     * Any position at or past the end appends, so position 10 on a three-item list lands at index
     * 3. A negative position makes List.set throw IndexOutOfBoundsException.
     */
    public void setAvatar(int position, FioriAvatar avatar) {
        if (position >= mAvatars.size()) {
            mAvatars.add(avatar);
        } else {
            mAvatars.set(position, avatar);
        }
        setLayoutMode(mLayoutMode);
    }

    /**
     * Returns null only for an empty list; an out-of-range position still throws from List.get.
     */
    public FioriAvatar getAvatar(int position) {
        if (mAvatars.size() > 0) {
            return mAvatars.get(position);
        } else {
            return null;
        }
    }

    /**
     * Returns whether there is a non-null image for any of the displayed avatars.
     *
     * @return True if any avatar has a non-null image.
     */
    public boolean hasNonNullImage() {
        /** Only check first two avatars if the layout is in stack mode. */
        int checkCount = mLayoutMode == LAYOUT_STACK ? 2 : mMaxAvatars;

        // Checks the first two avatars in stack mode, otherwise the first mMaxAvatars.
        for (int i = 0; i < mAvatars.size() && i < checkCount; i++) {
            FioriAvatar avatar = mAvatars.get(i);
            // A non-null text view also counts, so the result can be true for an avatar with no
            // drawable.
            if (avatar.getImage() != null || avatar.getImageTextView() != null) {
                return true;
            }
        }

        return false;
    }

    /**
     * Overrides the ViewGroup method of the same name without calling super; the value is stored
     * only in mLayoutMode. Both branches first detach every child and then re-add the avatars in
     * list order, so later avatars are drawn above earlier ones.
     */
    @Override
    public void setLayoutMode(int mode) {
        mLayoutMode = mode;

        if (mode == LAYOUT_STACK) {
            // Stack mode has no overflow slot, so the extra avatar is detached and dropped; a
            // later grid rebuild creates a fresh one.
            removeExtraAvatar();
            // rebuild these views in the order we want
            removeAllViews();

            // Ensure we don't try to render too many avatars
            for (int i = 0; i < mAvatars.size() && i < 2; i++) {
                FioriAvatar avatar = mAvatars.get(i);
                // One avatar gets the full size and shows its badge. With two, both shrink to the
                // stack size and hide their badges.
                avatar.setImageSize(mAvatars.size() == 1 ? mAvatarSize
                        : mStackAvatarSize);
                avatar.shouldDisplayBadge(mAvatars.size() == 1);
                if (isChild(avatar)) {
                    removeView(avatar);
                }
                addView(avatar);
            }
        } else if (mode == LAYOUT_GRID) {
            // rebuild these views in the order we want
            removeAllViews();
            for (int i = 0; i < mAvatars.size(); i++) {
                if (i >= mMaxAvatars) {
                    // Avatars beyond the cap are left detached; a cap of 0 leaves the grid with no
                    // children at all.
                    return;
                }
                if (i == mMaxAvatars - 1 && mAvatars.size() > mMaxAvatars) {
                    // changing last view into +N etc
                    // Set extra avatar display to "+[number of extra avatars]"
                    ensureExtraAvatar();
                    // The label counts the hidden avatars plus the one the slot replaces: with 7
                    // avatars and a cap of 5, slot 4 shows "+3" for avatars 4, 5 and 6.
                    String extraAvatar = Integer.toString(mAvatars.size() - mMaxAvatars + 1);
                    mExtraAvatar.setImageCharacter("+" + extraAvatar);
                    mExtraAvatar.setImageSize(mGridAvatarSize);
                } else {
                    FioriAvatar avatar = mAvatars.get(i);
                    avatar.setImageSize(mGridAvatarSize);
                    // Badges are hidden in grid mode.
                    avatar.shouldDisplayBadge(false);
                    if (isChild(avatar)) {
                        removeView(avatar);
                    }
                    addView(avatar);
                }
            }
        }
    }

    /**
     * Changes only the stack-mode sizes, leaving the grid cell size alone. For example, 48 gives a
     * stack size of 28 because 28.8 is truncated. Children are rebuilt only when the value
     * actually changes.
     */
    public void setImageSize(int width) {

        if (mAvatarSize != width) {
            mAvatarSize = width;
            mStackAvatarSize = (int) (width * STACK_AVATAR_RATIO);
            setLayoutMode(mLayoutMode);
        }
    }

    public int getImageSize() {
        return mAvatarSize;
    }

    /**
     * Children are rebuilt only on a change; the new cap takes effect in the next measure, layout
     * and draw.
     */
    public void setMaxAvatars(int numAvatars) {
        if (mMaxAvatars != numAvatars) {
            mMaxAvatars = numAvatars;
            setLayoutMode(mLayoutMode);
        }
    }

    /**
     * The extra avatar is created and coloured once, from the theme's attribute with a resource
     * colour as fallback. It is re-added whenever it has been detached, e.g. by removeAllViews
     * during a rebuild.
     */
    protected void ensureExtraAvatar() {
        if (mExtraAvatar == null) {
            mExtraAvatar = new FioriAvatar(getContext());
            mExtraAvatar.setShapeColor(MaterialColors.getColor(this, R.attr.sap_fiori_color_t3,
                    getResources().getColor(R.color.sap_ui_neutral_text, null)));
        }
        if (!isChild(mExtraAvatar)) {
            addView(mExtraAvatar);
        }
    }

    /**
     * Detaches the extra avatar and drops the reference, so the next ensureExtraAvatar builds a
     * new instance.
     */
    protected void removeExtraAvatar() {
        if (mExtraAvatar != null) {
            if (isChild(mExtraAvatar)) {
                removeView(mExtraAvatar);
            }
            mExtraAvatar = null;
        }
    }

    public FioriAvatar getExtraAvatar() {
        return mExtraAvatar;
    }

    /**
     * Redraws only on a change. The flag is read on every dispatchDraw, so no relayout is needed.
     */
    public void setUseCutOut(boolean cutout) {
        if (mUseCutOut != cutout) {
            mUseCutOut = cutout;
            invalidate();
        }
    }

    /**
     * Forces the child to exactly the given size, whatever its layout params request.
     */
    protected void measureChildFixed(View child, int width, int height) {
        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        child.measure(widthSpec, heightSpec);
    }

    /**
     * Returns false for null and for views attached to a different parent.
     */
    protected boolean isChild(View view) {
        return view != null && view.getParent() == this;
    }

}
