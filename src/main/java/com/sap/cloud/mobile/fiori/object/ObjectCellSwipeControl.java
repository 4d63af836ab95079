package com.sap.cloud.mobile.fiori.object;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.R;

import java.util.HashMap;

/**
 * Include the allowed swipe to right/left actions on <code>ObjectCell</code> when hosting inside <code>RecyclerView</code>.
 * The swipe actions can only been shown when the list supports both scrolling and swiping.
 * A swipe to right/left action contains a background and an icon; in order to expose the action event, <code>ObjectCellSwipeListener</code> should be not null.
 * If swipe to left and right are not that symmetrical, use separated backgrounds and icons, and separated ratios by using <code>setSwipeToLeftRatio</code> and <code>setSwipeToRightRatio</code>.
 * This displays swipe in all <code>ObjectCell</code> regardless row types.
 * If swipe to right/left action needs to be affected by row type, extend the <code>ObjectCellSwipeControl</code>.
 * In order to add symmetric swipe to right/left actions, please follow the sample code below:
 * <pre class="prettyprint">
 * ObjectCellSwipeControlListener listener = new ObjectCellSwipeControlListener() {
 * &#64;Override
 * public void onSwiped(RecyclerView.ViewHolder holder, int swipeDirection, final int position) {
 *     if (swipeDirection == ItemTouchHelper.RIGHT) {
 *         //swipe to right
 *     } else {
 *         //swipe to left
 *     }
 * }
 *
 * };
 * ObjectCellSwipeControl swipeControl = new ObjectCellSwipeControl(context, listener);
 * //customize swipe icon
 * swipeControl.setIcon(ContextCompat.getDrawable(context, R.drawable.ic_delete_white_24dp));
 * 
 * //customize swipe background
 * swipeControl.setBackgroundColor(ContextCompat.getColor(context, R.color.object_cell_swipe_delete_background));
 * //attach swipe control to the list view
 * ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeControl);
 * itemTouchHelper.attachToRecyclerView(mRecyclerView);
 * </pre>
 * In the <code>onSwiped</code> callback, the operation of removing data from list and notify the adapter is required.
 * In order to add swipe actions for the keys {@code SWIPE_ALL} and {@code MAIL_SWIPE_LEFT}:
 * <pre class="prettyprint">
 * ObjectCellSwipeListener listener = new ObjectCellSwipeListener() {
 *      &#64;Override
 *      public void onSwipeToRight(RecyclerView.ViewHolder holder, int position) {
 *          // process swipe to right
 *      }
 *
 *      &#64;Override
 *      public void onSwipeToLeft(RecyclerView.ViewHolder holder, int position) {
 *          // process swipe to left
 *      }
 *      
 *      &#64;Override
 *      public String getRightKey(RecyclerView.ViewHolder holder) {
 *          return SWIPE_ALL;
 *      }
 *
 *      &#64;Override
 *      public String getLeftKey(RecyclerView.ViewHolder holder) {
 *          return MAIL_SWIPE_LEFT;
 *      }
 * };
 * ObjectCellSwipeControl swipeControl = new ObjectCellSwipeControl(context, listener);
 *
 * //customize right mapping with its background and icon
 * swipeControl.addRightMapping(SWIPE_ALL, ContextCompat.getColor(context, R.color.mailSwipeRightBackground),
 *         ContextCompat.getDrawable(context, R.drawable.ic_print_black_24dp));
 * //customize left mapping with its background and icon
 * swipeControl.addLeftMapping(MAIL_SWIPE_LEFT, ContextCompat.getColor(context, R.color.mailSwipeLeftBackground),
 *         ContextCompat.getDrawable(context, R.drawable.ic_add_alarm_black_24dp));
 *
 * //attach swipe control to the list view
 * ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeControl);
 * itemTouchHelper.attachToRecyclerView(mRecyclerView);
 * </pre>
 * Interface {@link ObjectCellSwipeListener} contains {@link ObjectCellSwipeListener#getLeftKey(RecyclerView.ViewHolder)} and {@link ObjectCellSwipeListener#getRightKey(RecyclerView.ViewHolder)}
 * for distributing swipe actions b the row type or other arbitrary context. When key is null (by default), it represents 1 background, 1 drawable and is suitable for simply symmetrical cases,
 * just like the first use case. It can also be specified by string keys via methods {@code addLeftMapping} and {@code addRightMapping}, which represents
 * multiple sets of background, drawable, and respective keys. Please refer to the second example to add only one swipe right key and one swipe left key in a customized way.
 * <p>
 * The drawable resource {@code ic_delete_white_24dp} and the color resource {@code object_cell_swipe_delete_background}
 * are the defaults used by the deprecated constructor.
 * Also within the control we can set the threshold of swipe to trigger.
 * </p>
 */


public class ObjectCellSwipeControl extends ItemTouchHelper.SimpleCallback {
    protected ColorDrawable mLeftBackground;
    protected Drawable mLeftIcon;
    protected ColorDrawable mRightBackground;
    protected Drawable mRightIcon;
    private Context mContext;
    private final int deleteIcon = R.drawable.ic_delete_white_24dp;
    private static final int deleteBackgroundColor = R.color.object_cell_swipe_delete_background;
    protected float mSwipeToLeftRatio = 0.25f;
    protected float mSwipeToRightRatio = 0.25f;
    protected float mSwipeThreshold = 0.8f;
    private ObjectCellSwipeControlListener mControlListener;
    private ObjectCellSwipeListener mListener;
    protected HashMap<String, Pair<ColorDrawable, Drawable>> mLeftMappings = new HashMap<>();
    protected HashMap<String, Pair<ColorDrawable, Drawable>> mRightMappings = new HashMap<>();

    /**
     * Listener notified with the swipe direction and the adapter position of the swiped item.
     * @param holder holder of  the view. {@link RecyclerView.ViewHolder}
     * @param direction swipe direction where {@link androidx.recyclerview.widget.ItemTouchHelper#RIGHT} or {@link androidx.recyclerview.widget.ItemTouchHelper#LEFT}
     * @param position the absolute position
     */
    @Deprecated
    public interface ObjectCellSwipeControlListener {
        void onSwiped(RecyclerView.ViewHolder holder, int direction, final int position);
    }

    /**
     * @param context application context
     * @param listener control listener {@link ObjectCellSwipeControlListener}  {@link androidx.recyclerview.widget.ItemTouchHelper.SimpleCallback#onSwiped(RecyclerView.ViewHolder, int)}.
     */
    @Deprecated
    public ObjectCellSwipeControl(Context context, final ObjectCellSwipeControlListener listener) {
        // Drag directions are 0, so only horizontal swipes are handled, and onMove is never
        // reached.
        super(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT);
        this.mContext = context;
        this.mControlListener = listener;

        // The icon is set before the background, so the null-key entry first gets a transparent
        // background from addLeftMapping. setLeftBackgroundColor then replaces the pair with the
        // real colour.
        setLeftIcon(deleteIcon);
        setLeftBackgroundColor(ContextCompat.getColor(context, deleteBackgroundColor));

        setRightIcon(deleteIcon);
        setRightBackgroundColor(ContextCompat.getColor(context, deleteBackgroundColor));
    }

    /**
     *
     * @param context application context
     * @param listener {@link ObjectCellSwipeListener}
     */
    public ObjectCellSwipeControl(final Context context, final ObjectCellSwipeListener listener) {
        // This constructor installs no default mappings. Until a mapping or a left/right setter is
        // added, onChildDraw returns early and no swipe is drawn.
        super(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT);
        this.mContext = context;
        this.mListener = listener;
    }

    /**
     * set the swipe icon.
     * @param iconRes drawable resource of icon
     */
    @Deprecated
    public void setIcon(int iconRes) {
        setLeftIcon(iconRes);
        setRightIcon(iconRes);
    }

    /**
     * set the swipe icon.
     * @param icon drawable of icon
     */
    @Deprecated
    public void setIcon(Drawable icon) {
        setLeftIcon(icon);
        setRightIcon(icon);
    }

    /**
     * set the swipe to right icon. When there are multiple swipe to right mappings, will be applied to the default one with null key.
     * @param iconRes drawable resource of icon
     */
    public void setLeftIcon(int iconRes) {
        mLeftIcon = ContextCompat.getDrawable(mContext, iconRes);
        // The null key is the default mapping. An existing default is kept in sync with the
        // fields, and one is created only when no mapping exists yet, so keyed mappings do not
        // gain an implicit default.
        if (mLeftMappings.containsKey(null)) {
            mLeftMappings.put(null, new Pair<>(mLeftBackground, mLeftIcon));// also adjust the mapping, if applicable
        } else if (mLeftMappings.isEmpty()) {
            // The new default gets a transparent background, and a later setLeftBackgroundColor
            // fills in the colour.
            addLeftMapping(null, Color.TRANSPARENT, mLeftIcon);
        }
    }

    /**
     * set the swipe to right drawable. When there are multiple swipe to right mappings, will be applied to the default one with null key.
     * @param icon drawable of icon
     */
    public void setLeftIcon(Drawable icon) {
        mLeftIcon = icon;
        if (mLeftMappings.containsKey(null)) {
            mLeftMappings.put(null, new Pair<>(mLeftBackground, mLeftIcon));// also adjust the mapping, if applicable
        } else if (mLeftMappings.isEmpty()) {
            addLeftMapping(null, Color.TRANSPARENT, mLeftIcon);
        }
    }

    /**
     * set the swipe to left icon. When there are multiple swipe to left mappings, will be applied to the default one with null key.
     * @param iconRes drawable resource of icon
     */
    public void setRightIcon(int iconRes) {
        mRightIcon = ContextCompat.getDrawable(mContext, iconRes);
        if (mRightMappings.containsKey(null)) {
            mRightMappings.put(null, new Pair<>(mRightBackground, mRightIcon));// also adjust the mapping, if applicable
        } else if (mRightMappings.isEmpty()) {
            addRightMapping(null, Color.TRANSPARENT, mRightIcon);
        }
    }

    /**
     * set the swipe to left drawable. When there are multiple swipe to left mappings, will be applied to the default one with null key.
     * @param icon drawable of icon
     */
    public void setRightIcon(Drawable icon) {
        mRightIcon = icon;
        if (mRightMappings.containsKey(null)) {
            mRightMappings.put(null, new Pair<>(mRightBackground, mRightIcon));// also adjust the mapping, if applicable
        } else if (mRightMappings.isEmpty()) {
            addRightMapping(null, Color.TRANSPARENT, mRightIcon);
        }
    }

    /**
     * set the swipe background.
     * @param color color resource of background
     */
    @Deprecated
    public void setBackground(int color) {
        // Unlike the other setters, this one leaves the mappings unchanged, so a null-key entry
        // that already exists keeps its old colour.
        mLeftBackground = new ColorDrawable(ContextCompat.getColor(mContext, color));
        mRightBackground = new ColorDrawable(ContextCompat.getColor(mContext, color));
    }

    /**
     * set the swipe background.
     * @param color background color
     */
    @Deprecated
    public void setBackgroundColor(int color) {
        //update both
        setLeftBackgroundColor(color);
        setRightBackgroundColor(color);
    }

    /**
     * set the swipe to right background. Will be applied to the default one with null key.
     * @param color background color
     */
    public void setLeftBackgroundColor(int color) {
        mLeftBackground = new ColorDrawable(color);
        if (mLeftMappings.containsKey(null)) {
            mLeftMappings.put(null, new Pair<>(mLeftBackground, mLeftIcon));// also adjust the mapping, if applicable
        } else if (mLeftMappings.isEmpty()) {
            // The icon in this new default pair is null, so only the background is drawn until an
            // icon is set.
            mLeftMappings.put(null, new Pair<>(mLeftBackground, null));
        }
    }

    /**
     * set the swipe to left background. Will be applied to the default one with null key.
     * @param color background color
     */
    public void setRightBackgroundColor(int color) {
        mRightBackground = new ColorDrawable(color);
        if (mRightMappings.containsKey(null)) {
            mRightMappings.put(null, new Pair<>(mRightBackground, mRightIcon));// also adjust the mapping, if applicable
        } else if (mRightMappings.isEmpty()) {
            mRightMappings.put(null, new Pair<>(mRightBackground, null));
        }
    }

    /**
     *
     * @param key key of the mapping
     * @param color background color for this type of swipe
     * @param drawable drawable for this type of swipe
     */
    public void addLeftMapping(String key, int color, Drawable drawable) {
        // Adding under an existing key replaces its entry. The null key is accepted and becomes
        // the default used when a listener returns no key.
        mLeftMappings.put(key, new Pair<>(new ColorDrawable(color), drawable));
    }

    /**
     *
     * @param key for an existing mapping
     */
    public void removeLeftMapping(String key) {
        // Removing the last entry makes the next setLeftIcon or setLeftBackgroundColor create a
        // new null-key default.
        mLeftMappings.remove(key);
    }

    /**
     *
     * @param key key of the mapping
     * @param color background color for this type of swipe
     * @param drawable drawable for this type of swipe
     */
    public void addRightMapping(String key, int color, Drawable drawable) {
        mRightMappings.put(key, new Pair<>(new ColorDrawable(color), drawable));
    }

    /**
     *
     * @param key for an existing mapping
     */
    public void removeRightMapping(String key) {
        mRightMappings.remove(key);
    }

    /**
     * @param holder item holder {@link RecyclerView.ViewHolder}
     * @param direction swipe direction {@link ItemTouchHelper}
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
        // The direction ItemTouchHelper reports is physical. For ObjectCellSwipeListener it is
        // mapped to the logical side, so in RTL a physical RIGHT swipe calls onSwipeToLeft.
        int directionRtl = holder.itemView.getLayoutDirection();
        boolean isRtl = (directionRtl == View.LAYOUT_DIRECTION_RTL);
        // This is read before any listener runs, because the listener may remove the item and make
        // the position NO_POSITION.
        final int position = holder.getAdapterPosition();
        // Both listeners are notified if both are set. The deprecated listener gets the raw
        // physical direction, with no RTL mapping.
        if (mControlListener != null) {
            mControlListener.onSwiped(holder, direction, position);
        }

        if (mListener != null) {
            if (isRtl) {
                if (direction == ItemTouchHelper.RIGHT) {
                    mListener.onSwipeToLeft(holder, position);
                } else {
                    mListener.onSwipeToRight(holder, position);
                }
            } else {
                if (direction == ItemTouchHelper.RIGHT) {
                    mListener.onSwipeToRight(holder, position);
                } else {
                    mListener.onSwipeToLeft(holder, position);
                }
            }
        }
    }

    /**
     * Intercepts Canvas to draw the icon and background.
     * @param c canvas to draw.
     * @param recyclerView {@link RecyclerView}
     * @param viewHolder {@link RecyclerView.ViewHolder}
     * @param dX dX
     * @param dY dy
     * @param actionState action state
     * @param isCurrentlyActive is active
     */
    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

        View itemView = viewHolder.itemView;
        int directionRtl = itemView.getLayoutDirection();
        boolean isRtl = (directionRtl == View.LAYOUT_DIRECTION_RTL);

        // Decide not to swipe; without a listener the default null key applies
        if (!isRtl && dX > 0 && !mLeftMappings.containsKey(mListener == null ? null : mListener.getLeftKey(viewHolder))) {
            // In LTR, a positive dX is a swipe to the right, and that swipe draws from the left
            // mappings.
            return;
        }
        if (!isRtl && dX < 0 && !mRightMappings.containsKey(mListener == null ? null : mListener.getRightKey(viewHolder))) {
            return;
        }
        // In RTL the sides are swapped: a positive dX is a swipe to the left, so it is checked
        // against the right mappings.
        if (isRtl && dX > 0 && !mRightMappings.containsKey(mListener == null ? null : mListener.getRightKey(viewHolder))) {
            return;
        }
        if (isRtl && dX < 0 && !mLeftMappings.containsKey(mListener == null ? null : mListener.getLeftKey(viewHolder))) {
            return;
        }


        //for rtl, swipe to right is from right to left
        dX = dX * getSwipeRatio(dX, isRtl);

        // The scaled dX is passed on so the row itself moves only as far as the coloured strip
        // drawn below.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        int iX = (int) dX;
        // The int cast truncates toward zero, so a scaled |dX| under 1 px counts as at rest and
        // both backgrounds are cleared.
        if (iX != 0) {
            // dispatch for key where it is relevant
            if (mListener != null) {
                // The chosen mapping is written back into the shared fields, so these fields hold
                // the last row drawn, not a per-row value. Keys with no mapping leave the earlier
                // values in place.
                String leftKey = mListener.getLeftKey(viewHolder);
                if (mLeftMappings.containsKey(leftKey)) {
                    mLeftBackground = mLeftMappings.get(leftKey).first;
                    mLeftIcon = mLeftMappings.get(leftKey).second;
                }
                String rightKey = mListener.getRightKey(viewHolder);
                if (mRightMappings.containsKey(rightKey)) {
                    mRightBackground = mRightMappings.get(rightKey).first;
                    mRightIcon = mRightMappings.get(rightKey).second;
                }
            } // visual specs are the same for every row

            //color background
            if (mLeftBackground != null) {
                if (isRtl) {
                    // In RTL the left background is anchored to the right edge, because a negative
                    // iX opens the strip from that side.
                    mLeftBackground.setBounds(itemView.getRight() + iX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                } else {
                    mLeftBackground.setBounds(itemView.getLeft(), itemView.getTop(), itemView.getLeft() + iX, itemView.getBottom());
                }
                mLeftBackground.draw(c);
            }
            if (mRightBackground != null) {
                if (isRtl) {
                    mRightBackground.setBounds(itemView.getLeft(), itemView.getTop(), itemView.getLeft() + iX, itemView.getBottom());
                } else {
                    mRightBackground.setBounds(itemView.getRight() + iX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                }
                mRightBackground.draw(c);
            }
            if (mLeftIcon != null) {
                if (dX > 0 && !isRtl) {
                    int margin = (itemView.getHeight() - mLeftIcon.getIntrinsicHeight()) / 2;
                    int top = itemView.getTop() + margin;
                    int bottom = top + mLeftIcon.getIntrinsicHeight();
                    // The icon's right edge sits at dX minus half the leftover strip, centring it
                    // in the revealed region: with dX = 100 and a 24 px icon, iRight = 100 - 38 =
                    // 62, so the icon spans 38..62.
                    int iRight = (int) (dX - (dX - mLeftIcon.getIntrinsicWidth()) / 2);//draw in the center of the visible region
                    // When the right-swipe ratio lets the row travel its full width, the icon is
                    // pinned near the leading edge at one margin in, and it moves with the strip
                    // only while the strip is still narrower than that.
                    if (mSwipeToRightRatio >= 1.0f) {//fix the location of icon
                        iRight = Math.min(itemView.getLeft() + margin + mLeftIcon.getIntrinsicWidth(), (int) (dX - (dX - mLeftIcon.getIntrinsicWidth()) / 2));
                    }
                    int iLeft = iRight - mLeftIcon.getIntrinsicWidth();
                    mLeftIcon.setBounds(iLeft, top, iRight, bottom);
                } else if (dX < 0 && isRtl){
                    int margin = (itemView.getHeight() - mLeftIcon.getIntrinsicHeight()) / 2;
                    int top = itemView.getTop() + margin;
                    int bottom = top + mLeftIcon.getIntrinsicHeight();
                    // In RTL the strip opens from the right edge and dX is negative, so the centre
                    // is measured back from getRight(): with dX = -100 and a 24 px icon, iLeft =
                    // right - 100 + 38 = right - 62.
                    int iLeft = (int) (itemView.getRight() + dX - (mLeftIcon.getIntrinsicWidth() + dX) / 2);//draw in the center of the visible region
                    if (mSwipeToRightRatio >= 1.0f) {//fix the location of icon
                        // Math.max keeps the icon one margin inside the right edge once the strip
                        // is wide enough, and otherwise keeps it one margin inside the strip's
                        // inner edge.
                        iLeft = Math.max(itemView.getRight() - margin - mLeftIcon.getIntrinsicWidth(), itemView.getRight() + iX + margin);
                    }
                    int iRight = iLeft + mLeftIcon.getIntrinsicWidth();
                    mLeftIcon.setBounds(iLeft, top, iRight, bottom);
                } else {
                    // The icon for the other direction is collapsed to empty bounds instead of
                    // skipped, so it shows nothing from an earlier frame.
                    mLeftIcon.setBounds(0, 0, 0, 0);
                }
                mLeftIcon.draw(c);
            }
            if (mRightIcon != null) {
                if (dX < 0 && !isRtl) {
                    int margin = (itemView.getHeight() - mRightIcon.getIntrinsicHeight()) / 2;
                    int top = itemView.getTop() + margin;
                    int bottom = top + mRightIcon.getIntrinsicHeight();
                    // The same centring as the left icon, mirrored: dX is negative, so (dX +
                    // width) / 2 is negative and moves the icon back toward the middle of the
                    // strip.
                    int iLeft = (int) (itemView.getRight() + dX - (dX + mRightIcon.getIntrinsicWidth()) / 2);//draw in the center of the visible region
                    if (mSwipeToLeftRatio >= 1.0f) {//fix the location of icon
                        iLeft = Math.max(itemView.getRight() - margin - mRightIcon.getIntrinsicWidth(), itemView.getRight() + iX + margin);
                    }
                    int iRight = iLeft + mRightIcon.getIntrinsicWidth();
                    mRightIcon.setBounds(iLeft, top, iRight, bottom);
                } else if (dX > 0 && isRtl){
                    int margin = (itemView.getHeight() - mRightIcon.getIntrinsicHeight()) / 2;
                    int top = itemView.getTop() + margin;
                    int bottom = top + mRightIcon.getIntrinsicHeight();
                    int iRight = (int) (dX - (dX - mRightIcon.getIntrinsicWidth()) / 2);//draw in the center of the visible region
                    if (mSwipeToLeftRatio >= 1.0f) {//fix the location of icon
                        // This bound uses iX rather than dX and is not offset by getLeft(), so it
                        // assumes the item starts at x = 0 in the RecyclerView.
                        iRight = Math.min(itemView.getLeft() + margin + mRightIcon.getIntrinsicWidth(), iX - margin);
                    }
                    int iLeft = iRight - mRightIcon.getIntrinsicWidth();
                    mRightIcon.setBounds(iLeft, top, iRight, bottom);
                } else {
                    mRightIcon.setBounds(0, 0, 0, 0);
                }
                mRightIcon.draw(c);
            }
        } else {
            if (mLeftBackground != null) {
                mLeftBackground.setBounds(0, 0, 0, 0);
                mLeftBackground.draw(c);
            }
            if (mRightBackground != null) {
                mRightBackground.setBounds(0, 0, 0, 0);
                mRightBackground.draw(c);
            }
        }
    }

    /**
     * set the swipe to left ratio which represents its allowed width of view.
     * @param ratio {@code float} system value float in [0,1]
     */
    public void setSwipeToLeftRatio(float ratio) {
        // The value is not clamped. A value of 1.0 or more switches the icon to a fixed position
        // in onChildDraw.
        mSwipeToLeftRatio = ratio;
    }

    /**
     * set the swipe to right ratio which represents its allowed width of view.
     * @param ratio {@code float} system value float in [0,1]
     */
    public void setSwipeToRightRatio(float ratio) {
        mSwipeToRightRatio = ratio;
    }

    /**
     * Maps the physical dX sign to the logical swipe side: for dx > 0, LTR returns the right ratio
     * and RTL returns the left ratio. A dx of exactly 0 falls into the second branch, which does
     * no harm because 0 scaled is still 0.
     */
    private float getSwipeRatio(float dx, boolean isRtl) {
        if (isRtl) {
            return dx > 0 ? mSwipeToLeftRatio : mSwipeToRightRatio;
        } else {
            return dx > 0 ? mSwipeToRightRatio : mSwipeToLeftRatio;
        }
    }

    /**
     * set the threshold to trigger the swipe event and move back.
     * @param threshold {@code float} system value float in [0,1]
     */
    public void setSwipeThreshold(float threshold) {
        // The value is passed to ItemTouchHelper as the fraction of the row width past which a
        // release completes the swipe, not counting the swipe ratio.
        mSwipeThreshold = threshold;
    }

    /**
     * get the threshold to trigger the swipe event and move back.
     * @param viewHolder item viewHolder {@code ViewHolder}
     */
    @Override
    public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
        return mSwipeThreshold;
    }

    /**
     * Provide events to swipe right and swipe left and swipe directions.
     */
    public interface ObjectCellSwipeListener {
        /**
         * callback when swipe to right
         * @param holder {@code ViewHolder}
         * @param position abs position
         */
        void onSwipeToRight(RecyclerView.ViewHolder holder, final int position);

        /**
         * callback when swipe to left
         * @param holder {@code ViewHolder}
         * @param position abs position
         */
        void onSwipeToLeft(RecyclerView.ViewHolder holder, final int position);

        /**
         *
         * @param holder item holder {@code ViewHolder}
         * @return if it own a special swipe options and the swipe options mapping {@code String}
         */
        default String getLeftKey(RecyclerView.ViewHolder holder) {
            // A null key selects the default mapping created by the icon and background setters.
            return null;// default, only 1 set
        };

        /**
         *
         * @param holder item holder {@code ViewHolder}
         * @return if it own a special swipe options and the swipe options mapping if has.
         */
        default String getRightKey(RecyclerView.ViewHolder holder) {
            return null;
        };
    }

    /**
     *
     * @param recyclerView the view {@code ViewHolder}
     * @param viewHolder item holder {@code ViewHolder}
     * @return always return false.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Reordering is not supported, and drag directions are 0, so this is never used to move
        // items.
        return false;
    }

    /**
     *
     * @return always return false
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return false;// disable the long click event
    }
}
