/*
 * Adds an accessory view beside the object cell's content and swaps the cell background between a
 * selected and an unselected drawable. initialize creates the accessory and the default color
 * backgrounds. onMeasure and onLayout hold back the accessory's width from the base cell's content
 * and then place the accessory at the end side for the layout direction. They change padding only
 * for the duration of the base layout call. isAccessoryClicked checks a touch against the
 * accessory's bounds on screen, and setAccessoryWidth lets package code change the reserved width.
 */
package com.sap.cloud.mobile.fiori.hierarchy;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.color.MaterialColors;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.object.ObjectCell;

/**
 * Object cell used to represent each item on the hierarchy view.
 *
 */
public class HierarchyObjectCell extends ObjectCell implements SupportsHierarchyAccessory {

    // state backgrounds
    private Drawable mSelectStateBackground;
    private Drawable mUnSelectStateBackground;

    // dimens
    private int mAccessoryWidth;

    // views
    private HierarchyAccessoryView mAccessoryView;

    public HierarchyObjectCell(Context context) {
        super(context);
        initialize(context);
    }

    private void initialize(final Context context) {
        // The dimension is truncated to whole pixels, so 48.7px becomes 48.
        mAccessoryWidth = Float.valueOf(context.getResources().getDimension(R.dimen.hierarchy_view_accessory_width)).intValue();
        mAccessoryView = new HierarchyAccessoryView(context);
        mAccessoryView.setId(generateViewId());
        mAccessoryView.setFocusable(true);
        addView(mAccessoryView);
        
        // init background
        mSelectStateBackground = new ColorDrawable(MaterialColors.getColor(context,R.attr.sap_fiori_color_s5,
            getContext().getResources().getColor(R.color.hierarchy_cell_selected, null)));
        // MaterialColors returns the given color resource when the theme does not resolve the
        // attribute.
        mUnSelectStateBackground = new ColorDrawable(MaterialColors.getColor(context,R.attr.sap_fiori_color_s0,
            getContext().getResources().getColor(R.color.sap_ui_background_color, null)));
    }

	@Override
	public boolean isAccessoryClicked(MotionEvent e, View v) {
		// The accessory is read from the passed view, not from this cell, and any view that is not
		// a HierarchyObjectCell gives false.
		if (v instanceof HierarchyObjectCell) {
			View childAccessory = ((HierarchyObjectCell) v).mAccessoryView;
			int[] location = new int[2];
			childAccessory.getLocationOnScreen(location);
			Rect rect = new Rect(location[0],/* Left */
					location[1],/* Top */
					location[0] + childAccessory.getWidth(),/* right */
					location[1] + childAccessory.getHeight()/* bottom */);
			// Raw coordinates are screen-relative, so they match getLocationOnScreen. For example,
			// an accessory at (300,500) sized 48x48 and a touch at (320.7,510.2) truncates to
			// (320,510), which is inside. The right and bottom edges themselves are excluded.
			return rect.contains(Float.valueOf(e.getRawX()).intValue(), Float.valueOf(e.getRawY()).intValue());
		}
		return false;
	}

    @Override
    public View getAccessoryView() {
        return mAccessoryView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (shouldLayout(mAccessoryView)) { // has accessory view
            // The accessory is measured against the full parent spec, but the base cell only gets
            // the width left after mAccessoryWidth.
            mAccessoryView.measure(widthMeasureSpec,heightMeasureSpec);
            final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            // With a width of 1000 and an accessory width of 96, the base cell measures in 904
            // with the same mode, and the next line adds 96 back.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize -mAccessoryWidth,MeasureSpec.getMode(widthMeasureSpec));
            super.onMeasure(widthMeasureSpec,heightMeasureSpec);
            setMeasuredDimension(getMeasuredWidth()+mAccessoryWidth, getMeasuredHeight());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean isRTL = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        if (shouldLayout(mAccessoryView)) { // has accessory view.
            final int objectCellMargin = (int) mAccessoryView.getResources().getDimension(R.dimen.hierarchy_view_main_cell_right_margin);
            final int top = getPaddingTop();
            int right = getPaddingRight();
            int left = getPaddingLeft();
            final int bottom = getPaddingBottom();
            int newLeft;
            int newRight;
            final int parentBottom = getHeight() - bottom;
            int width = r-l;
            int paddingRight = (int) getResources().getDimension(R.dimen.hierarchy_object_cell_padding_right);
            // In LTR the end padding is replaced by the cell padding dimension; in RTL the left
            // padding takes that value instead.
            right = !isRTL ? paddingRight : right;
            left = !isRTL ? left : paddingRight;
            int accessoryLeft;
            int accessoryRight;
            if (isRTL) {
                accessoryLeft = left;
                // In RTL the accessory sits at the left edge, and both newLeft and the temporary
                // left padding push content past it plus the margin.
                accessoryRight = left+mAccessoryWidth;
                newLeft = l + accessoryRight+objectCellMargin;
                int paddingLeft = accessoryRight+objectCellMargin;
                setPadding(paddingLeft, top,right,bottom);
                newRight = newLeft+width;
            } else {
              // For example, a width of 1000, an end padding of 16 and an accessory of 96 place
              // the accessory at 888..984. With a margin of 8, the content ends at l+880.
              accessoryRight = width - right;
              accessoryLeft = accessoryRight - mAccessoryWidth;
              newLeft = l;
              newRight = (l + accessoryLeft)-(objectCellMargin);
              // The right padding is zeroed so the base layout does not reserve end space again
              // inside the already narrowed bounds.
              setPadding(left, top,0,bottom);
            }
            super.onLayout(changed, newLeft,t,newRight,b);
            // Restores the direction-adjusted padding after the base layout, so the temporary
            // values are not kept.
            setPadding(left, top,right,bottom);
            // Accessory coordinates are relative to this cell and span the padded height.
            mAccessoryView.layout(accessoryLeft, top, accessoryRight, parentBottom);
        } else {
            // Without an accessory, only the end-side padding is set to the accessory padding.
            int padding = (int) getResources().getDimension(R.dimen.hierarchy_view_accessory_padding);
            if (isRTL) {
                setPadding(padding, getPaddingTop(), getPaddingEnd(), getPaddingBottom());
            } else {
                setPadding(getPaddingStart(), getPaddingTop(), padding, getPaddingBottom());
            }
            super.onLayout(changed, l, t, r, b);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Backgrounds passed to the setters below only appear at the next setSelected call.
        setBackground(selected? mSelectStateBackground : mUnSelectStateBackground);
    }

    @Override
    protected int getRemainedWidth(int parentWidthMeasureSpec, int usedWidth) {
        int viewWidth = MeasureSpec.getSize(parentWidthMeasureSpec);
        int accessoryPadding=(int) getResources().getDimension(R.dimen.hierarchy_view_accessory_padding);
        if (shouldLayout(mAccessoryView)) {
            boolean isRTL = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            // For example, a width of 1000, a start padding of 16, an accessory padding of 24 and
            // a used width of 600 leave 360. A result below zero is clamped to 0.
            return isRTL ? Math.max(0,viewWidth-accessoryPadding-getPaddingRight()-usedWidth) : Math.max(0,viewWidth-getPaddingLeft()-accessoryPadding-usedWidth);
        }
        return super.getRemainedWidth(parentWidthMeasureSpec, usedWidth);
    }

    /** Set the background drawable of the cell when the cell is selected
     *@param drawableRes The Drawable resource id of the cell's selected background */
    public void setSelectStateBackground(int drawableRes) {
        mSelectStateBackground = this.getContext().getResources().getDrawable(drawableRes, getContext().getTheme());
    }

    /** Set the background drawable of the cell when the cell is un-selected
     * @param drawableRes The Drawable resource id which will be used as the cell's un-select state background*/
    public void setUnSelectStateBackground(int drawableRes) {
        mUnSelectStateBackground = this.getContext().getResources().getDrawable(drawableRes, getContext().getTheme());
    }

    void setAccessoryWidth(int width) {
        mAccessoryWidth = width;
        // The width feeds both onMeasure and onLayout, so a new layout pass is requested.
        requestLayout();
    }


}
