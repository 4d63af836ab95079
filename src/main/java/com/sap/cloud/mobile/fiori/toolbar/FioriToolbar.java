/*
 * Extends the Material toolbar so that it positions its own standard children after the superclass
 * has measured and laid them out. onMeasure restyles the action menu item views, fixes the toolbar
 * height and applies scroll and collapse flags to the parent's layout params. onLayout places the
 * logo or navigation button at a fixed margin and packs the menu items inward from the end edge:
 * icons, avatar overlays and text buttons with spacing between them. It then fits the collapsed
 * text, title and subtitle between the start element and the menu. Dimensions are read once in
 * init. mAvatarList, indexed by menu position, marks the items that carry a FioriAvatar overlay,
 * and mMenuItemWidths, filled during layout, feeds getActionViewWidth.
 */
package com.sap.cloud.mobile.fiori.toolbar;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.color.MaterialColors;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.FioriAvatar;
import com.sap.cloud.mobile.fiori.common.Utility;

import java.util.ArrayList;

/**
 * Represents a toolbar.
 */

public class FioriToolbar extends MaterialToolbar {

    /**
     * Defaults to pinned, and onMeasure reapplies it through setIsPinned on every pass, so layout
     * params attached after construction still receive the matching scroll flags.
     */
    protected boolean mIsPinned = true;
    /**
     * Read by onLayout to choose between centered and start-aligned title bounds;
     * setIsTextCentered keeps it from returning to false while a logo is displayed.
     */
    protected boolean mIsCentered;
    /**
     * Set only by setLogo, true exactly when the last logo given was non-null.
     */
    protected boolean mIsLogoDisplayed;
    /**
     * Decides whether the overflow button is measured and placed at the end, or collapsed to zero
     * bounds with the last item padded instead.
     */
    protected boolean mShowOverflow = true;

    /**
     * AppBarLayout scroll flag bitmask built by setIsPinned from the pinned state.
     */
    protected int mScrollMode;
    /**
     * onMeasure passes this to the superclass as an EXACTLY height spec, so the toolbar height
     * ignores the parent's height constraint; it is also the minimum height.
     */
    protected int mToolbarHeight;
    /**
     * Horizontal margin chosen by window width class; used as the logo's start offset, the title
     * start margin when a logo exists, and the overflow button's end padding.
     */
    protected int mToolbarMargin;
    /**
     * Zero for compact and medium widths and nonzero only for expanded ones; it pulls
     * start-aligned title and subtitle bounds back toward the start.
     */
    protected int mToolbarMarginOffset;
    /**
     * Subtracted from mToolbarMargin in onLayout to get the navigation button's start offset.
     */
    protected int mToolbarNavOffset;
    protected int mTitleStartPadding;
    /**
     * Gap kept between the text area and the menu; it also reduces every result of
     * getActionViewWidth.
     */
    protected int mTitleEndPadding;
    /**
     * Slot width given to each icon or avatar menu item and the minimum width of a text item.
     */
    protected int mIconWidth;
    /**
     * Side of the square avatar overlay, and part of the overflow button's fixed width.
     */
    protected int mIconSize;
    protected int mIconThreshold;
    /**
     * Amount the title's top moves up when a subtitle exists, and the amount the subtitle moves
     * down.
     */
    protected int mTitleOffset;
    protected int mSubtitleOffset;
    /**
     * Theme text color from the t1 attribute, falling back to the field text color resource; menu
     * item colors that differ from it survive restyling.
     */
    protected int mDefaultTextColor;

    /**
     * Padding on each side of a menu item; a text item's width counts it twice.
     */
    protected float mIconPadding;
    /**
     * Extra width added only to the end-most laid-out item, and only when no overflow button is
     * shown.
     */
    protected float mIconEdgePadding;

    /**
     * Holds the navigation icon while a logo hides it, so onMeasure can restore it once the logo
     * is removed.
     */
    protected Drawable mNavIcon;
    /**
     * Indexed by menu item position; a non-null entry marks that item as an avatar.
     * setItemIsAvatar pads it with nulls, so it can be shorter or longer than the menu.
     */
    protected ArrayList<FioriAvatar> mAvatarList = new ArrayList<>();
    /**
     * Per menu index width written by layoutMenuItems, including the spacing before a text item;
     * cleared and rebuilt on every call.
     */
    protected ArrayList<Integer> mMenuItemWidths = new ArrayList<>();

    /**
     * Used by getLogoView to make the logo focusable only while touch exploration is on.
     */
    private AccessibilityManager mAccessibilityManager;

    public FioriToolbar(@NonNull Context context) {
        // Passes null attributes so that the three-argument constructor does all setup.
        this(context, null);
    }

    public FioriToolbar(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Uses the toolbarStyle theme attribute as the default style, so themed toolbar styles
        // apply.
        this(context, attrs, R.attr.toolbarStyle);
    }

    public FioriToolbar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mAccessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);

        // init must run first, because the subtitle color and minimum height set below read the
        // fields it loads.
        init();
        setTitleTextAppearance(context, R.style.TextAppearance_Fiori_Toolbar_Headline_Collapsed);
        setSubtitleTextAppearance(context, R.style.TextAppearance_Fiori_Subtitle3);
        this.setSubtitleTextColor(mDefaultTextColor);
        // Removes the extra inset the base toolbar adds between the navigation icon and the title,
        // leaving horizontal spacing to this class's own margins.
        setContentInsetStartWithNavigation(0);

        // Sets default background color
        setBackgroundColor(MaterialColors.getColor(this, R.attr.sap_fiori_color_s1, getResources().getColor(R.color.sap_ui_list_background, context.getTheme())));
        // Keeps the view from being measured shorter than the height that onMeasure forces.
        this.setMinimumHeight(mToolbarHeight);
    }

    /**
     * Loads every dimension and color field once; values tied to window width are resolved at this
     * point and are not recomputed when the window size changes later.
     */
    private void init() {
        mToolbarHeight = (int) getResources().getDimension(R.dimen.toolbar_height);
        
        Utility.WindowWidthSizeHorizontalMargin horizontalMargin = new Utility.WindowWidthSizeHorizontalMargin(getContext());
        // Only the medium and expanded margins are overridden here; the compact value stays
        // whatever the helper object holds by default.
        horizontalMargin.setMediumWindowWidthSizeHorizontalMargin((int) getResources().getDimension(R.dimen.toolbar_margin_expanded));
        horizontalMargin.setExpandedWindowWidthSizeHorizontalMargin((int) getResources().getDimension(R.dimen.toolbar_margin_expanded));
        mToolbarMargin = Utility.getHorizontalMarginBasedOnWindowWidthSize(getContext(), horizontalMargin);

        Utility.WindowWidthSizeHorizontalMargin horizontalMarginOffset = new Utility.WindowWidthSizeHorizontalMargin(getContext());
        // All classes but expanded are zeroed, so the start-aligned text shift happens only on
        // expanded widths.
        horizontalMarginOffset.setCompactWidthHorizontalMargin(0);
        horizontalMarginOffset.setMediumWindowWidthSizeHorizontalMargin(0);
        horizontalMarginOffset.setExpandedWindowWidthSizeHorizontalMargin((int) getResources().getDimension(R.dimen.toolbar_margin_offset));
        mToolbarMarginOffset = Utility.getHorizontalMarginBasedOnWindowWidthSize(getContext(), horizontalMarginOffset);

        mToolbarNavOffset = (int) getResources().getDimension(R.dimen.toolbar_nav_offset);

        mTitleStartPadding = (int) getResources().getDimension(R.dimen.toolbar_title_start_padding);
        // Uses the helper's single-argument overload, so the end gap follows its default
        // width-class margins.
        mTitleEndPadding = Utility.getHorizontalMarginBasedOnWindowWidthSize(getContext());

        mIconWidth = (int) getResources().getDimension(R.dimen.toolbar_icon_width);
        mIconSize = (int) getResources().getDimension(R.dimen.toolbar_icon_size);
        mIconPadding = getResources().getDimension(R.dimen.toolbar_icon_padding);

        Utility.WindowWidthSizeHorizontalMargin horizontalIconMargin = new Utility.WindowWidthSizeHorizontalMargin(getContext());
        // Compact widths get their own edge padding, and medium and expanded share the larger one.
        horizontalIconMargin.setCompactWidthHorizontalMargin((int) getResources().getDimension(R.dimen.toolbar_icon_edge_padding_compact));
        horizontalIconMargin.setMediumWindowWidthSizeHorizontalMargin((int) getResources().getDimension(R.dimen.toolbar_icon_edge_padding_expanded));
        horizontalIconMargin.setExpandedWindowWidthSizeHorizontalMargin((int) getResources().getDimension(R.dimen.toolbar_icon_edge_padding_expanded));
        mIconEdgePadding = Utility.getHorizontalMarginBasedOnWindowWidthSize(getContext(), horizontalIconMargin);

        mIconThreshold = (int) getResources().getDimension(R.dimen.toolbar_icon_threshold);

        mTitleOffset = (int) getResources().getDimension(R.dimen.toolbar_title_offset);
        mSubtitleOffset = (int) getResources().getDimension(R.dimen.toolbar_subtitle_offset);

        // Resolved against this view's theme with a resource fallback, so the value is fixed at
        // construction.
        mDefaultTextColor = MaterialColors.getColor(this, R.attr.sap_fiori_color_t1, getResources().getColor(R.color.sap_ui_field_text_color, getContext().getTheme()));
    }

    @Override
    public void setLogo(int resId) {
        // Resolves the resource and routes it through the Drawable overload, so both entry points
        // keep the centering and flag logic.
        setLogo(AppCompatResources.getDrawable(getContext(), resId));
    }

    @Override
    public void setLogo(@Nullable Drawable drawable) {
        // The superclass adds or removes the logo view; the flags below only record the state for
        // layout.
        super.setLogo(drawable);
        if (drawable != null) {
            // A logo always forces centered text, and setting the flag afterwards then blocks any
            // later attempt to uncenter. Clearing the logo leaves the alignment as it was.
            setIsTextCentered(true);
            mIsLogoDisplayed = true;
        } else {
            mIsLogoDisplayed = false;
        }
    }

    /**
     * This is to get if the logo is displayed in the toolbar
     *
     * @return true if logo is displayed
     */
    public boolean isLogoDisplayed() {
        return mIsLogoDisplayed;
    }


    /**
     * This is to to set the Logo and Text Alignment in the toolbar
     *
     * @param isCentered center the text if true, otherwise left align the text
     */
    public void setIsTextCentered(boolean isCentered) {
        // Acts only on a real change, and refuses to set false while a logo is shown. Example:
        // with a logo present, setIsTextCentered(false) leaves both mIsCentered and the title
        // alignment untouched.
        if (mIsCentered != isCentered && !(mIsLogoDisplayed && !isCentered)) {
            mIsCentered = isCentered;
            // Applies the alignment through the Material toolbar, and onLayout later recomputes
            // bounds from mIsCentered as well.
            setTitleCentered(isCentered);
            setSubtitleCentered(mIsCentered);
        }
    }

    /**
     * This is to get Logo and Text Alignment in the toolbar
     *
     * @return true if text is centered
     */
    public boolean isTextCentered() {
        return mIsCentered;
    }

    /**
     * Show/Hide the overflow button
     *
     * @param show true to show the overflow button
     */
    public void setShowOverflowButton(boolean show) {
        // Stores the flag even when the overflow button does not exist yet; onMeasure and onLayout
        // read it once the button appears.
        if (mShowOverflow != show) {
            mShowOverflow = show;
            View view = getOverflowMenuButton();
            if (view != null) {
                view.setVisibility(
                        show ?
                                View.VISIBLE :
                                View.GONE
                );
                // Relayout is needed because layoutMenuItems packs the items differently with and
                // without the overflow button.
                requestLayout();
            }
        }
    }

    /**
     * This is to get if the overflow button is displayed in the toolbar
     *
     * @return true if the overflow button is shown
     */
    public boolean isOverflowButtonShown() {
        return mShowOverflow;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Unused in the measuring below; positioning by direction happens in onLayout.
        int toolbarDirection = getLayoutDirection();
        // Reapplies the scroll flags each pass so that params assigned after construction get
        // them.
        setIsPinned(mIsPinned);
        // Setup the Logo and nav icon before the measurement is done
        if (getLogo() != null) {
            // Moves any navigation icon into mNavIcon and removes it, so only the logo occupies
            // the start slot. An icon set while a logo is shown is picked up on the next pass.
            if (getNavigationIcon() != null) {
                mNavIcon = getNavigationIcon();
            }
            setNavigationIcon(null);
            setTitleMarginStart(mToolbarMargin);
        } else {
            // Restores the stashed icon only if none was set meanwhile; a null mNavIcon leaves the
            // toolbar without one.
            if (getNavigationIcon() == null) {
                setNavigationIcon(mNavIcon);
            }
            setTitleMarginStart(0);
        }

        // Call this after the logo and nav icon is set so it can be measured correctly
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mToolbarHeight, MeasureSpec.EXACTLY));

        ArrayList<View> itemList = getActionMenuItemList();
        ActionMenuView actionMenuView = getActionMenuView();
        View overflowButton = getOverflowMenuButton();

        if (overflowButton != null && mShowOverflow) {
            // Has overflow button
            overflowButton.setPaddingRelative((int) mIconPadding, overflowButton.getPaddingTop(), mToolbarMargin, overflowButton.getPaddingBottom());
            // Fixes the width to padding plus icon size plus margin; example, 8 + 24 + 16 = 48px.
            // layoutMenuItems and onLayout use this measured width to place it.
            measureChildFixed(overflowButton, (int) (mIconPadding + mIconSize + mToolbarMargin), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

            // itemList is non-null only when an ActionMenuView exists, so actionMenuView is also
            // non-null inside this block.
            if (itemList != null) {
                // Format for menu items with overflow button
                for (int menuIndex = 0; menuIndex < itemList.size(); menuIndex++) {
                    if (itemList.get(menuIndex) instanceof ActionMenuItemView) {
                        ActionMenuItemView itemView = (ActionMenuItemView) itemList.get(menuIndex);
                        if (itemView != null) {
                            itemView.setPadding((int) mIconPadding, itemView.getPaddingTop(), (int) mIconPadding, itemView.getPaddingBottom());
                            itemView.setGravity(Gravity.CENTER);

                            // Captured because setTextAppearance resets the text color; a color
                            // that differs from the default is restored, so per-item colors
                            // survive.
                            int origTextColor = itemView.getCurrentTextColor();
                            // Sets text Style
                            itemView.setTextAppearance(R.style.TextAppearance_Fiori_Button_Flat);

                            if (origTextColor != mDefaultTextColor) {
                                itemView.setTextColor(origTextColor);
                            }
                            itemView.setBackgroundResource(R.drawable.fiori_toolbar_ripple_rectangle);
                            itemView.setAllCaps(false);
                            // Index-aligned lookup: getActionMenuItemList keeps menu positions, so
                            // menuIndex refers to the same MenuItem here as in mAvatarList.
                            Drawable iconItem = actionMenuView.getMenu().getItem(menuIndex).getIcon();
                            // An avatar item hides its own icon and uses a circular ripple,
                            // because layoutMenuItems draws the FioriAvatar over it instead.
                            if ((mAvatarList.size() > menuIndex) && (mAvatarList.get(menuIndex) != null)) {
                                // Item is an avatar
                                itemView.setIcon(null);
                                itemView.setBackgroundResource(R.drawable.fiori_toolbar_ripple_circle);
                            } else {
                                // Item is an icon
                                if (iconItem instanceof BitmapDrawable) {
                                    itemView.setIcon(convertToColoredImage((BitmapDrawable) iconItem));
                                }
                            }
                        }
                    }
                }
            }
        } else {
            if (itemList != null) {
                // Format for menu items without overflow button
                for (int menuIndex = 0; menuIndex < itemList.size(); menuIndex++) {
                    if (itemList.get(menuIndex) instanceof ActionMenuItemView) {
                        ActionMenuItemView itemView = (ActionMenuItemView) itemList.get(menuIndex);
                        if (itemView != null) {
                            // If last menu item next to a hidden overflow button, pad the end with the toolbar margin
                            boolean isLastItem = (menuIndex == actionMenuView.getChildCount() - 2 && overflowButton != null && !mShowOverflow);

                            itemView.setPaddingRelative((int) mIconPadding, itemView.getPaddingTop(), (isLastItem ? mToolbarMargin : (int) mIconPadding), itemView.getPaddingBottom());
                            itemView.setGravity(Gravity.CENTER);

                            int origTextColor = itemView.getCurrentTextColor();

                            // Sets text Style
                            itemView.setTextAppearance(R.style.TextAppearance_Fiori_Button_Flat);

                            if (origTextColor != mDefaultTextColor) {
                                itemView.setTextColor(origTextColor);
                            }
                            itemView.setBackgroundResource(R.drawable.fiori_toolbar_ripple_rectangle);
                            itemView.setAllCaps(false);

                            Drawable iconItem = actionMenuView.getMenu().getItem(menuIndex).getIcon();

                            if ((mAvatarList.size() > menuIndex) && (mAvatarList.get(menuIndex) != null)) {
                                // Item is an avatar
                                itemView.setIcon(null);
                                itemView.setBackgroundResource(R.drawable.fiori_toolbar_ripple_circle);
                            } else {
                                // Item is an icon
                                if (iconItem instanceof BitmapDrawable) {
                                    itemView.setIcon(convertToColoredImage((BitmapDrawable) iconItem));
                                }
                            }
                        }
                    }
                }
            }
        }
        // Set the collapse mode of toolbar
        if (getLayoutParams() instanceof CollapsingToolbarLayout.LayoutParams) {
            CollapsingToolbarLayout.LayoutParams layoutParams = (CollapsingToolbarLayout.LayoutParams) getLayoutParams();
            if (layoutParams != null) {
                layoutParams.setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PIN);
            }
        }

        // Runs on every measure so that an AppBarLayout parent lifts whenever content scrolls
        // under it.
        forceLiftOnScroll();
    }

    /**
     * onLayout method is used to position the views(textviews, imageviews, etc.) into the toolbar
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The superclass sets the initial child positions; everything below moves children while
        // keeping the vertical bounds it chose.
        super.onLayout(changed, left, top, right, bottom);
        boolean isRTL = (getLayoutDirection() == LAYOUT_DIRECTION_RTL);
        // Start offset of the navigation button. Example: a margin of 16 and a nav offset of 4
        // place the button at x = 12 in LTR, or 12px from the right edge in RTL.
        int shadow = mToolbarMargin - mToolbarNavOffset;

        ImageButton navButton = getNavigationButton();
        ImageView logoView = getLogoView(getLogo());
        // The logo takes precedence, which is consistent with onMeasure removing the navigation
        // icon whenever a logo exists.
        if (logoView != null) {
            // Layout logoView before the menu items are laid out
            if (isRTL) {
                // Mirrors the LTR position: the logo's right edge sits one toolbar margin in from
                // the toolbar's right edge.
                logoView.layout(getWidth() - mToolbarMargin - logoView.getWidth(), logoView.getTop(), getWidth() - mToolbarMargin, logoView.getBottom());
            } else {
                logoView.layout(mToolbarMargin, logoView.getTop(), mToolbarMargin + logoView.getWidth(), logoView.getBottom());
            }
        } else if (navButton != null) {
            // Layout nav icon before the menu items are laid out
            if (isRTL) {
                navButton.layout(getWidth() - shadow - navButton.getWidth(), navButton.getTop(), getWidth() - shadow, navButton.getBottom());
            } else {
                navButton.layout(shadow, navButton.getTop(), shadow + navButton.getWidth(), navButton.getBottom());
            }
        }

        ArrayList<View> itemList = getActionMenuItemList();
        ActionMenuView actionMenuView = getActionMenuView();
        View overflowButton = getOverflowMenuButton();
        View textView = getCollapsedTextView();

        if (itemList != null) {

            // Call once to layout all menu items, not counting the overflow button
            int menuWidth = layoutMenuItems(overflowButton, itemList, actionMenuView, mShowOverflow, isRTL);

            if (isRTL) {
                // Resizes the ActionMenuView to hug the end edge with exactly the packed width:
                // from x = 0 in RTL, or from width minus menuWidth in LTR.
                actionMenuView.layout(0, actionMenuView.getTop(), (menuWidth), actionMenuView.getBottom());
            } else {
                actionMenuView.layout((getWidth() - menuWidth), actionMenuView.getTop(), getWidth(), actionMenuView.getBottom());
            }

            if (overflowButton != null && mShowOverflow) {
                int overflowPosition;

                if (isRTL) {
                    overflowPosition = 0;
                } else {
                    // Places the button at the end of the resized ActionMenuView, in its local
                    // coordinates; in RTL the end is x = 0.
                    overflowPosition = menuWidth - overflowButton.getMeasuredWidth();
                }

                overflowButton.layout(overflowPosition, overflowButton.getTop(), overflowPosition + overflowButton.getMeasuredWidth(), overflowButton.getBottom());
            } else if (overflowButton != null) {
                // If overflow button exists but not being shown then hide it
                overflowButton.layout(0, 0, 0, 0);
            }

            // This is for when title/subtitle is removed
            if (textView != null) {

                int leftBound = textView.getLeft();
                int rightBound = textView.getRight();
                if (logoView != null) {
                    leftBound = logoView.getRight();
                    // In RTL the start element's left edge becomes the text's right bound, so the
                    // text ends where the logo or button begins.
                    rightBound = logoView.getLeft();
                } else if (navButton != null) {
                    leftBound = navButton.getRight();
                    rightBound = navButton.getLeft();
                }

                if (isRTL) {
                    textView.layout(actionMenuView.getRight() + mTitleEndPadding, textView.getTop(), rightBound, textView.getBottom());
                } else {
                    textView.layout(leftBound, textView.getTop(), actionMenuView.getLeft() - mTitleEndPadding, textView.getBottom());
                }
            }

            // The second pass runs against the resized ActionMenuView, whose width now equals
            // menuWidth, so item bounds and mMenuItemWidths match the final geometry. The return
            // value is not needed.
            layoutMenuItems(overflowButton, itemList, actionMenuView, mShowOverflow, isRTL);

            // Clears the refresh flag that setItemIsAvatar raises, so the request is cleared on
            // the next layout pass.
            for (FioriAvatar fioriAvatar : mAvatarList) {
                if (fioriAvatar != null && fioriAvatar.getAvatarImage() != null) {
                    fioriAvatar.getAvatarImage().setShouldRefresh(false);
                }
            }
        }

        // Both views are found by matching text, so when the title and subtitle hold equal text,
        // both lookups return the same first matching view.
        TextView title = getTitleView(getTitle());
        TextView subtitle = getSubtitleView(getSubtitle());
        // An UNSPECIFIED spec passed to measureChildFixed, which uses it for the height and lets
        // the title choose its own height.
        final int childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // The standalone case. Here the title and subtitle are re-bounded between the start area
        // and the menu, while the collapsing-parent case below handles the title only.
        if ((actionMenuView != null) && !((getParent() instanceof FioriCollapsingToolbar))) {
            // Default text bounds run from the toolbar start to the menu less the end gap; in RTL
            // the start bound moves to the menu's right edge plus the gap.
            int rightBound = actionMenuView.getLeft() - mTitleEndPadding;
            int leftBound = 0;

            if (isRTL) {
                leftBound = actionMenuView.getRight() + mTitleEndPadding;
            }
            // Check true center is valid based on current layout before laying out TextViews
            if (title != null) {
                if (!mIsCentered) {
                    if (isRTL) {
                        // Start-aligned text keeps its own start edge, shifted by the nav offset
                        // and pulled back by mToolbarMarginOffset on expanded widths.
                        rightBound = title.getRight() - shadow + mToolbarMarginOffset;
                    } else {
                        leftBound = title.getLeft() + shadow - mToolbarMarginOffset;
                    }
                    title.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_START);
                } else {
                    if (isRTL) {
                        rightBound = getResources().getDisplayMetrics().widthPixels - leftBound;
                    } else {
                        // Centered text mirrors the end bound around the display width, not the
                        // toolbar width, so it is centered on screen. Example: display 1080, menu
                        // left 800, end gap 16 gives right 784 and left 296, centered at 540.
                        leftBound = getResources().getDisplayMetrics().widthPixels - rightBound;
                    }
                    title.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                }
                // Re-measures at the exact new width so ellipsizing and centering use the
                // recomputed bounds, not the superclass's ones.
                measureChildFixed(title, (rightBound - leftBound), childWidthSpec);
                // With a subtitle, the top rises by mTitleOffset while the bottom stays, making
                // the title taller to make room; without one it keeps its vertical bounds.
                title.layout(leftBound, title.getTop() - ((subtitle == null) ? 0 : mTitleOffset), rightBound, title.getBottom());
            }

            if (subtitle != null) {
                if (!mIsCentered) {
                    if (isRTL) {
                        rightBound = subtitle.getRight() - shadow + mToolbarMarginOffset;
                    } else {
                        // Recomputes the start bound from the subtitle's own start; the end bound
                        // carries over from the title computation.
                        leftBound = subtitle.getLeft() + shadow - mToolbarMarginOffset;
                    }
                    subtitle.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_START);
                } else {
                    if (isRTL) {
                        rightBound = getResources().getDisplayMetrics().widthPixels - leftBound;
                    } else {
                        leftBound = getResources().getDisplayMetrics().widthPixels - rightBound;
                    }
                    subtitle.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                }
                measureChildFixed(subtitle, (rightBound - leftBound), childWidthSpec);
                // Shifts the whole subtitle down by mTitleOffset, matching the title's upward
                // extension.
                subtitle.layout(leftBound, subtitle.getTop() + mTitleOffset, rightBound, subtitle.getBottom() + mTitleOffset);
            }
        }
        // This is when this toolbar is a child of a FioriCollapsingToolbar
        else if ((actionMenuView != null) && ((getParent() instanceof FioriCollapsingToolbar))) {
            int rightBound = actionMenuView.getLeft() - mTitleEndPadding;
            int leftBound = 0;
            if (isRTL) {
                leftBound = actionMenuView.getRight() + mTitleEndPadding;
            }
            // Title is present and no collapsed text view is present, lay out the title
            if ((title != null) && (textView == null)) {
                if (!mIsCentered) {
                    if (isRTL) {
                        rightBound = title.getRight() - shadow + mToolbarMarginOffset;
                    } else {
                        leftBound = title.getLeft() + shadow - mToolbarMarginOffset;
                    }
                    title.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_START);
                } else {
                    if (isRTL) {
                        rightBound = getResources().getDisplayMetrics().widthPixels - leftBound;
                    } else {
                        leftBound = getResources().getDisplayMetrics().widthPixels - rightBound;
                    }
                    title.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                }
                measureChildFixed(title, (rightBound - leftBound), childWidthSpec);
                title.layout(leftBound, title.getTop(), rightBound, title.getBottom());
            }
        }
    }

    /**
     * Layout the item views in the menu
     *
     * @param overflowButton the overflow button if present
     * @param itemList       list of item views
     * @param actionMenuView the ActionMenuView
     * @param showOverflow   true if overflow is shown
     * @param isRTL          true if the layout direction is right to left
     * @return the total width of the laid out menu
     */
    private int layoutMenuItems(View overflowButton, ArrayList<View> itemList, ActionMenuView actionMenuView, boolean showOverflow, boolean isRTL) {
        // Set the layout of the menu items
        boolean blnFirstItem = true;
        boolean blnHasOverflow = showOverflow && (overflowButton != null);
        // Starts true when an overflow button is shown, so a text item next to it gets the
        // text-to-icon spacing.
        boolean blnItemHasIcon = blnHasOverflow;
        int right;
        if (blnHasOverflow) {
            // In LTR packing starts at the overflow button's left edge, or at the ActionMenuView's
            // end when there is no button.
            right = overflowButton.getLeft();
        } else {
            right = actionMenuView.getWidth();
        }
        // In RTL the overflow button sits at x = 0, so packing starts just past its measured
        // width.
        int left = blnHasOverflow ? overflowButton.getMeasuredWidth() : 0;
        int menuFullWidth = blnHasOverflow ? overflowButton.getMeasuredWidth() : 0;
        // Reset to one zero per item so that indices keep matching menu positions, including null
        // or expanded entries.
        mMenuItemWidths.clear();
        for (int menuIndex = 0; menuIndex < itemList.size(); menuIndex++) {
            mMenuItemWidths.add(0);
        }

        for (int menuIndex = itemList.size() - 1; menuIndex >= 0; menuIndex--) {
            final View itemView = itemList.get(menuIndex);
            if (itemView instanceof ActionMenuItemView) {
                ActionMenuItemView actionMenuItemView = (ActionMenuItemView) itemView;
                int top = itemView.getTop();
                int bottom = itemView.getBottom();
                Drawable menuItemIcon = actionMenuItemView.getItemData().getIcon();

                int iconEdgePadding = 0;
                // Only the first item laid out, the end-most one, gets the edge padding, and it is
                // added below only when there is no overflow button.
                if (blnFirstItem) {
                    iconEdgePadding = (int) mIconEdgePadding;
                }

                int itemViewWidth = 0;
                // Is item an avatar
                if ((mAvatarList.size() > menuIndex) && (mAvatarList.get(menuIndex) != null)) {
                    if (!actionMenuView.getMenu().getItem(menuIndex).isActionViewExpanded()) {
                        if (isRTL) {
                            // An avatar takes one icon slot. Example: icon width 48 and edge
                            // padding 16 with no overflow give the end-most avatar 64px.
                            right = left + mIconWidth + (blnHasOverflow ? 0 : iconEdgePadding);
                        } else {
                            left = right - mIconWidth - (blnHasOverflow ? 0 : iconEdgePadding);
                        }
                        itemViewWidth = (right - left);
                        itemView.layout(left, top, right, bottom);

                        FioriAvatar fioriAvatar = mAvatarList.get(menuIndex);

                        // The avatar square sits one icon padding in from the item's start edge;
                        // in RTL it is measured from the right edge instead.
                        int avatarLeft = itemView.getLeft() + (int) mIconPadding;
                        if (isRTL) {
                            avatarLeft = itemView.getRight() - (int) mIconPadding - mIconSize;
                        }

                        // Centers the avatar vertically within the ActionMenuView's height.
                        int avatarTop = (actionMenuView.getHeight() - mIconSize) / 2;

                        // Adds the avatar once; later passes only re-lay it out.
                        // getActionMenuItemList and getOverflowMenuButton skip FioriAvatar
                        // children for this reason.
                        if (fioriAvatar.getParent() == null) {
                            actionMenuView.addView(fioriAvatar);
                        }

                        fioriAvatar.layout(avatarLeft, avatarTop, (avatarLeft + mIconSize), (avatarTop + mIconSize));
                        // A bitmap icon becomes the avatar image through convertToColoredImage.
                        // Otherwise an avatar that already has an image or text view gets the raw
                        // icon and a refresh, and only when neither exists does the item show its
                        // own title.
                        if (menuItemIcon instanceof BitmapDrawable) {
                            actionMenuItemView.setText(null);
                            fioriAvatar.setImage(convertToColoredImage((BitmapDrawable) menuItemIcon));
                        } else if (((fioriAvatar.getImage() != null) || (fioriAvatar.getImageTextView() != null))) {
                            actionMenuItemView.setText(null);
                            fioriAvatar.setImage(menuItemIcon);
                            if (fioriAvatar.getAvatarImage() != null) {
                                fioriAvatar.getAvatarImage().refreshViews();
                            }
                        } else if (((fioriAvatar.getImage() == null) && (fioriAvatar.getImageTextView() == null) && (actionMenuItemView.getText() == null))) {
                            actionMenuItemView.setText(actionMenuItemView.getItemData().getTitle());
                        }
                        if (!isRTL) {
                            right = left;
                        }
                        left = right;
                        blnItemHasIcon = true;
                    }
                }
                // Is item an icon
                else if (menuItemIcon != null) {
                    if (!actionMenuView.getMenu().getItem(menuIndex).isActionViewExpanded()) {
                        if (isRTL) {
                            right = left + mIconWidth + (blnHasOverflow ? 0 : iconEdgePadding);
                        } else {
                            left = right - mIconWidth - (blnHasOverflow ? 0 : iconEdgePadding);
                        }
                        itemViewWidth = (right - left);
                        itemView.layout(left, top, right, bottom);
                        if (!isRTL) {
                            right = left;
                        }
                        left = right;
                        blnItemHasIcon = true;
                    }
                }
                // Item is text button
                else {
                    String itemViewText = actionMenuItemView.getItemData().getTitle().toString();

                    // Width is the larger of the icon slot and the measured text, plus padding on
                    // both sides and any edge padding. Example: 70px text, 48 slot and 8 padding
                    // with no overflow give 86 for a non-end item.
                    float stringWidth = Math.max(mIconWidth, actionMenuItemView.getPaint().measureText(itemViewText)) + (mIconPadding * 2) + (blnHasOverflow ? 0 : iconEdgePadding);

                    // Add spacing between this text item and the item laid out before it
                    if (!blnFirstItem || blnHasOverflow) {
                        int textPadding = (int) (blnItemHasIcon ? getResources().getDimension(R.dimen.toolbar_text_icon_padding) : getResources().getDimension(R.dimen.toolbar_text_text_padding));

                        if (!actionMenuView.getMenu().getItem(menuIndex).isActionViewExpanded()) {
                            if (isRTL) {
                                left += textPadding;
                            } else {
                                right -= textPadding;
                            }
                            menuFullWidth += textPadding;
                        }
                        // The spacing is recorded even when the action view is expanded, though it
                        // is then not added to the full width.
                        mMenuItemWidths.set(menuIndex, textPadding);
                    }

                    if (!actionMenuView.getMenu().getItem(menuIndex).isActionViewExpanded()) {
                        if (isRTL) {
                            right = (int) (left + stringWidth);
                        } else {
                            left = (int) (right - stringWidth);
                        }
                        itemViewWidth = (right - left);
                        itemView.layout(left, top, right, bottom);
                        if (!isRTL) {
                            right = left;
                        }
                        left = right;
                        blnItemHasIcon = false;
                    }
                }
                if (!actionMenuView.getMenu().getItem(menuIndex).isActionViewExpanded()) {
                    menuFullWidth += itemViewWidth;
                }
                // Adds the item width to any spacing already stored for this index.
                mMenuItemWidths.set(menuIndex, mMenuItemWidths.get(menuIndex) + itemViewWidth);
                blnFirstItem = false;
            } else if (itemView != null && itemView != overflowButton) {
                int top = itemView.getTop();
                int bottom = itemView.getBottom();
                if (isRTL) {
                    right = left + itemView.getMeasuredWidth();
                } else {
                    left = right - itemView.getMeasuredWidth();
                }
                int itemViewWidth = (right - left);
                itemView.layout(left, top, right, bottom);
                if (!isRTL) {
                    right = left;
                }
                left = right;
                menuFullWidth += itemViewWidth;
            }
        }
        return menuFullWidth;
    }


    /**
     * Get the width of the maximum area that a Menu item is allowed to occupy
     *
     * @param menuIndex index of the Menu item to get
     * @return - Maximum textwidth of a Menu item
     */
    public int getActionViewWidth(int menuIndex) {
        int leftPosition;
        int rightPosition;
        if (mMenuItemWidths.size() <= menuIndex) {
            if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
                rightPosition = getWidth();
                leftPosition = getActionMenuView() != null ? getActionMenuView().getRight() : 0;
                rightPosition -= leftPosition;
                rightPosition -= this.mTitleEndPadding;
            } else {
                leftPosition = getActionMenuView() != null ? getActionMenuView().getLeft() : getWidth();
                rightPosition = leftPosition - this.mTitleEndPadding;
            }
            return rightPosition;
        }

        int widthLeft = getWidth();
        // Subtracts the recorded widths of all other items, including their spacing, leaving the
        // room this item could take if the others stay.
        for (int menuItemWidth = 0; menuItemWidth < mMenuItemWidths.size(); menuItemWidth++) {
            if (menuItemWidth != menuIndex) {
                widthLeft -= mMenuItemWidths.get(menuItemWidth);
            }
        }


        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
            rightPosition = getWidth();
            leftPosition = getActionMenuView() != null ? getActionMenuView().getRight() : 0;
            rightPosition -= leftPosition;
            rightPosition = Math.min(rightPosition, widthLeft);
            rightPosition -= this.mTitleEndPadding;
        } else {
            leftPosition = getActionMenuView() != null ? getActionMenuView().getLeft() : getWidth();
            rightPosition = Math.min(leftPosition, widthLeft);
            rightPosition -= this.mTitleEndPadding;
        }
        return rightPosition;
    }

    /**
     * convert the non-color replaceable image to color replaceable image
     */
    protected FioriToolbarDrawable convertToColoredImage(BitmapDrawable itemIcon) {
        // Stores the bitmap in a static field before constructing the drawable, so each call
        // overwrites the single value shared by every toolbar.
        FioriToolbarDrawable.mProfilePic = itemIcon.getBitmap();
        return new FioriToolbarDrawable(getResources());
    }

    /**
     * This method is used to set whether the toolbar should be pinned or can be scrolled along
     *
     * @param blnIsPinned true to pin the toolbar
     */
    public void setIsPinned(boolean blnIsPinned) {
        // Pinned adds exit-until-collapsed to scroll, enter-always and snap, so the toolbar
        // scrolls away only down to its collapsed height; unpinned omits it.
        mIsPinned = blnIsPinned;
        if (mIsPinned) {
            mScrollMode = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP;
        } else {
            mScrollMode = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP;
        }

        // Only an AppBarLayout parent reads these flags; for other parents only the fields change.
        if (getLayoutParams() instanceof AppBarLayout.LayoutParams) {
            AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) getLayoutParams();
            if (layoutParams != null) {
                layoutParams.setScrollFlags(mScrollMode);
                // Reassigns the params so the parent picks up the new flags.
                setLayoutParams(layoutParams);
            }
        }
    }


    /**
     * This method indicates whether the toolbar is pinned at the top
     * of the screen
     *
     * @return -boolean indicating if the toolbar is pinned
     */
    public boolean isPinned() {
        return mIsPinned;
    }


    /**
     * This method is used to get the scroll mode of the toolbar
     *
     * @return -int representing the scroll mode
     */
    public int getScrollMode() {
        return mScrollMode;
    }

    /**
     * This method is used to set menu items to be a Avatar or an icon respectively
     *
     * @param menuIndex  index of the menu item
     * @param isAvatar   set true to represent the item as an Avatar
     */
    public void setItemIsAvatar(int menuIndex, boolean isAvatar) {
        // Pads the list with nulls up to the index, so avatars can be set in any order.
        if (mAvatarList.size() <= menuIndex) {
            for (int avatarIndex = mAvatarList.size(); avatarIndex <= menuIndex; avatarIndex++) {
                mAvatarList.add(null);
            }
        }

        FioriAvatar fioriAvatar = mAvatarList.get(menuIndex);
        if (isAvatar) {
            if (fioriAvatar == null) {
                // Created once per index and reused when the same index is marked again.
                fioriAvatar = new FioriAvatar(getContext());
                fioriAvatar.setImageSize(mIconSize);
                fioriAvatar.setImageOutlineShape(1);
            }

            if (fioriAvatar.getAvatarImage() != null) {
                // Requests an image refresh, which onLayout clears after the next layout pass.
                fioriAvatar.getAvatarImage().setShouldRefresh(true);
            }

            mAvatarList.set(menuIndex, fioriAvatar);
        } else {
            if (fioriAvatar != null) {
                // Removing the view from its parent takes the overlay off screen; otherwise it
                // would stay a child of the ActionMenuView.
                if (fioriAvatar.getParent() instanceof ViewGroup) {
                    ((ViewGroup) fioriAvatar.getParent()).removeView(fioriAvatar);
                }
            }
            mAvatarList.set(menuIndex, null);
        }
        // Relayout reruns onMeasure's restyling and layoutMenuItems' placement for the changed
        // item.
        requestLayout();
        invalidate();
    }

    /**
     * This method will return the ArrayList of avatars. The position associated with each avatar is the position of the menu item.
     *
     * @return List of avatars with position being the associated menu item.
     */
    public ArrayList<FioriAvatar> getAvatarList() {
        // Returns the live list used by layout, so changes made through it affect the next layout
        // pass.
        return mAvatarList;
    }

    /**
     * This method will return the avatar at the specified position. Null if not present.
     *
     * @param position position of the avatar to be fetched
     * @return Avatar fetched at the specified position
     */
    public FioriAvatar getAvatar(int position) {
        // Returns null both for positions beyond the list and for items not marked as avatars.
        if (mAvatarList.size() > position) {
            return mAvatarList.get(position);
        }
        return null;
    }

    /**
     * This method will return the navigation button View of the toolbar
     *
     * @return - ImageButton
     */
    public ImageButton getNavigationButton() {
        // Returns the first ImageButton child; the logo is a plain ImageView and does not match.
        for (int childIndex = 0; childIndex < getChildCount(); childIndex++) {
            if (getChildAt(childIndex) instanceof ImageButton) {
                return (ImageButton) getChildAt(childIndex);
            }
        }
        return null;
    }

    /**
     * This method will return the logo ImageView of the toolbar
     *
     * @param logoDrawable - the draw of Logo
     * @return - ImageView
     */
    protected ImageView getLogoView(Drawable logoDrawable) {
        // Matches by drawable identity with the toolbar's logo. When given null, it returns the
        // first ImageView child whose drawable is null, if any. It also updates the logo's
        // focusability as a side effect.
        for (int childIndex = 0; childIndex < getChildCount(); childIndex++) {
            View view = getChildAt(childIndex);
            if (view instanceof ImageView) {
                ImageView imageView = (ImageView) view;
                if (imageView.getDrawable() == logoDrawable) {
                    if (mAccessibilityManager != null) {
                        view.setFocusable(mAccessibilityManager.isEnabled()
                                && mAccessibilityManager.isTouchExplorationEnabled());
                    }
                    return imageView;
                }
            }
        }
        return null;
    }

    /**
     * This method will return the title View of the toolbar
     *
     * @param title - title of the Logo
     * @return - TextView
     */
    protected TextView getTitleView(CharSequence title) {
        // TextUtils.equals compares contents, so any TextView child showing the same text matches,
        // in child order.
        for (int childIndex = 0; childIndex < getChildCount(); childIndex++) {
            View view = getChildAt(childIndex);
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                if (TextUtils.equals(textView.getText(), title)) {
                    return textView;
                }
            }
        }
        return null;
    }


    /**
     * This method will return the subtitle View of the toolbar
     *
     * @param subtitle - the subtitle of Logo
     * @return - TextView
     */
    protected TextView getSubtitleView(CharSequence subtitle) {
        for (int childIndex = 0; childIndex < getChildCount(); childIndex++) {
            View view = getChildAt(childIndex);
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                if (TextUtils.equals(textView.getText(), subtitle)) {
                    return textView;
                }
            }
        }
        return null;
    }

    /**
     * This method will return the ActionMenuView of the toolbar
     *
     * @return - ActionMenuView
     */
    protected ActionMenuView getActionMenuView() {
        for (int childIndex = 0; childIndex < getChildCount(); childIndex++) {
            if (getChildAt(childIndex) instanceof ActionMenuView) {
                return (ActionMenuView) (getChildAt(childIndex));
            }
        }

        return null;
    }

    /**
     * This method will return the menu items of the toolbar
     *
     * @return - ArrayList<View>
     */
    protected ArrayList<View> getActionMenuItemList() {
        // Builds a list aligned with menu positions: each visible item takes the next child view,
        // and hidden items get null. A null or FioriAvatar child also yields null without
        // advancing the child cursor. Returns null when there is no ActionMenuView.
        ActionMenuView actionMenuView = getActionMenuView();
        ArrayList<View> menuItemList = null;

        if (actionMenuView != null) {
            menuItemList = new ArrayList<>();
            Menu menu = actionMenuView.getMenu();
            int itemViewIndex = 0;

            for (int menuIndex = 0; menuIndex < menu.size(); menuIndex++) {
                if (menu.getItem(menuIndex).isVisible()) {
                    View view = actionMenuView.getChildAt(itemViewIndex);
                    if (view != null && !(view instanceof FioriAvatar)) {
                        menuItemList.add(view);
                        itemViewIndex++;
                    } else {
                        menuItemList.add(null);
                    }
                } else {
                    menuItemList.add(null);
                }
            }
        }
        return menuItemList;
    }

    /**
     * This method will return the menu item for the toolbar
     *
     * @return - MenuItem
     */
    public MenuItem getMenuItem(int menuIndex) {
        // Bounds-checked lookup; returns null when there is no menu or the index is past its end.
        ActionMenuView actionMenuView = getActionMenuView();
        if (actionMenuView != null) {
            Menu itemList = actionMenuView.getMenu();
            if (itemList != null && itemList.size() > menuIndex) {
                return itemList.getItem(menuIndex);
            }
        }
        return null;
    }


    /**
     * This method will return the menu item view for the toolbar
     *
     * @return - View
     */
    public View getMenuItemView(int menuIndex) {
        // May return null for an existing menu item that is hidden, since the list keeps menu
        // positions.
        ArrayList<View> menuItemList = getActionMenuItemList();
        if (menuItemList != null && menuIndex < menuItemList.size()) {
            return menuItemList.get(menuIndex);
        }
        return null;
    }


    /**
     * This method will return the overflow button of the toolbar
     *
     * @return - View
     */
    protected View getOverflowMenuButton() {
        ActionMenuView actionMenuView = getActionMenuView();

        // An overflow button is looked for only when some menu items are non-action items;
        // scanning from the last child returns the first view that is neither an item view nor an
        // avatar.
        if (actionMenuView != null && !(((MenuBuilder) actionMenuView.getMenu()).getNonActionItems().isEmpty()) && actionMenuView.getChildCount() > 0) {
            for (int index = actionMenuView.getChildCount() - 1; index >= 0; index--) {
                View view = actionMenuView.getChildAt(index);
                if (!(view instanceof ActionMenuItemView) && !(view instanceof FioriAvatar)) {
                    return view;
                }
            }
        }
        return null;
    }

    /**
     * This method will return the collapsed title View of the toolbar
     *
     * @return - View
     */
    protected View getCollapsedTextView() {
        // Returns the first child that is none of the standard toolbar pieces, which is how a
        // custom title view is identified.
        for (int childIndex = 0; childIndex < getChildCount(); childIndex++) {
            View view = getChildAt(childIndex);
            View overflowMenuButton = getOverflowMenuButton();

            if ( !(view instanceof ImageView) 
                && !(view instanceof AppCompatTextView)
                && !(view instanceof ActionMenuView)
                && !(view instanceof FioriAvatar)
                && view != overflowMenuButton) {
                
                return view;
            }
        }
        return null;
    }

    protected void forceLiftOnScroll() {
        ViewParent parent = getParent();
        // Only an AppBarLayout parent is affected; any other parent leaves this a no-op.
        if (parent instanceof AppBarLayout) {
            ((AppBarLayout) parent).setLiftOnScroll(true);
        }
    }

    /**
     * Set dark mode profile toolbar.
     */

    @Override
    protected void onAttachedToWindow() {
        // Night mode only: elevated surfaces use the elevation-tinted surface color instead of a
        // flat background.
        super.onAttachedToWindow();
        if (Utility.isNightMode(getContext())) {
            // A direct AppBarLayout parent gets a fixed elevation and the matching surface color
            // once, at attach time.
            if (getParent() instanceof AppBarLayout) {
                float elevation = getResources().getDimension(R.dimen.fiori_toolbar_elevation);
                this.setElevation(elevation);
                this.setBackgroundColor(Utility.getTrueSurfaceColor(getContext(), elevation));
            } else if (getParent() != null && (getParent() instanceof CollapsingToolbarLayout) && getParent().getParent() != null && (getParent().getParent() instanceof AppBarLayout)) {
                ((AppBarLayout) ((CollapsingToolbarLayout) getParent()).getParent()).addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
                    // Zero elevation when fully expanded (offset 0) and the toolbar elevation
                    // otherwise; the toolbar and its collapsing parent are both updated so they
                    // stay the same color.
                    float elevation = (verticalOffset == 0) ? 0 : getResources().getDimension(R.dimen.fiori_toolbar_elevation);
                    this.setElevation(elevation);
                    this.setBackgroundColor(Utility.getTrueSurfaceColor(getContext(), elevation));
                    ((CollapsingToolbarLayout) getParent()).setElevation(elevation);
                    ((CollapsingToolbarLayout) getParent()).setBackgroundColor(Utility.getTrueSurfaceColor(getContext(), elevation));
                });
            }
        }
    }

    /**
     * Measures a child at an exact width; the spec parameter is used for the height, after taking
     * off vertical padding and margins. The child must have MarginLayoutParams, or the cast fails.
     */
    protected void measureChildFixed(View view, int width, int parentWidthMeasureSpecs) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);

        final int childHeightSpec = getChildMeasureSpec(parentWidthMeasureSpecs, getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin, lp.height);

        view.measure(childWidthSpec, childHeightSpec);
    }
}
