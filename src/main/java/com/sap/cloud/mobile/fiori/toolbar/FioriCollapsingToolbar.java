package com.sap.cloud.mobile.fiori.toolbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.color.MaterialColors;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.Utility;

/**
 * This collapsing toolbar holds any customized View, and collapses/expands according to scrolling
 *
 * <p>This class simply collapses/expands when scrolling. FioriCollapsingToolbar must be put as a direct child of
 * {@link com.google.android.material.appbar.AppBarLayout}.
 * <p>FioriCollapsingToolbar supports customized View for the expanded area, as well as the default expanded title.
 * It also allows pinning the toolbar or not.
 */
public class FioriCollapsingToolbar extends CollapsingToolbarLayout {

    /**
     * The expanded title is allowed to wrap to at most two lines.
     */
    private static final int MAX_LINES = 2;
    protected int mToolbarMargin;
    protected int mExpandedBottomPadding;
    protected FioriExpandedToolbar mExpandedBar;
    protected Toolbar mToolbar;
    protected CharSequence mTitle;
    // The custom expanded view currently added in place of the default bar, if any.
    private View mCustomExpandedView;
    // Determine whether the toolbar could be pinned, or always scroll.
    protected boolean mIsPinned = true;
    // In pixels
    protected int mToolbarHeight;
    // Scroll flags applied to the AppBarLayout params
    protected int mScrollMode;

    public FioriCollapsingToolbar(Context context) {
        this(context, null);
    }

    public FioriCollapsingToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.collapsingToolbarLayoutStyle);
    }

    @SuppressWarnings("ResourceAsColor")
    public FioriCollapsingToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // init() runs first, because the title margins set below read mToolbarMargin and
        // mExpandedBottomPadding.
        init();
        this.setTitleCollapseMode(CollapsingToolbarLayout.TITLE_COLLAPSE_MODE_FADE);
        this.setMaxLines(MAX_LINES);
        this.setCollapsedTitleTextAppearance(R.style.TextAppearance_Fiori_Toolbar_Headline_Collapsed);
        this.setExpandedTitleTextAppearance(R.style.TextAppearance_Fiori_Toolbar_Headline_Expanded);
        this.setExpandedTitleTypeface(
                Typeface.create(ResourcesCompat.getFont(getContext(), R.font.fiori72_black), Typeface.BOLD));

        this.setExpandedTitleMarginStart(mToolbarMargin);
        this.setExpandedTitleMarginBottom(mExpandedBottomPadding);
        this.setBackgroundColor(MaterialColors
                .getColor(this, R.attr.sap_fiori_color_s1, getResources().getColor(R.color.sap_ui_list_background, null)));
        this.setContentScrimColor(Color.TRANSPARENT);
        // The default expanded background is added as a child right away. setExpandedView swaps it
        // for a custom view or puts it back.
        mExpandedBar = new FioriExpandedToolbar(context);
        addView(mExpandedBar);
    }

    private void init() {
        mToolbarHeight = (int) getResources().getDimension(R.dimen.toolbar_height);
        Utility.WindowWidthSizeHorizontalMargin m = new Utility.WindowWidthSizeHorizontalMargin(getContext());
        m.setMediumWindowWidthSizeHorizontalMargin(
                (int) getResources().getDimension(R.dimen.toolbar_margin_expanded));
        m.setExpandedWindowWidthSizeHorizontalMargin(
                (int) getResources().getDimension(R.dimen.toolbar_margin_expanded));
        mToolbarMargin = Utility.getHorizontalMarginBasedOnWindowWidthSize(getContext(), m);
        mExpandedBottomPadding = (int) getResources().getDimension(R.dimen.toolbar_expanded_bottom_padding);
        mScrollMode = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED |
                AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS |
                AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP;
    }

    /**
     * Set Toolbar into this FioriCollapsingToolbar
     *
     * @param toolbar the new toolbar
     */
    public void setToolbar(Toolbar toolbar) {
        Toolbar tb = getToolbar();
        if (tb != null){
            this.removeView(tb);
        }
        if (toolbar != null) {
            // A view can only have one parent, so the toolbar is detached from any previous parent
            // before it is added here.
            if (toolbar.getParent() != null) {
                ((ViewGroup) toolbar.getParent()).removeView(toolbar);
            }
            mToolbar = toolbar;
            // The stored title is copied over so that a toolbar set after setTitle still shows it.
            mToolbar.setTitle(mTitle);
            this.addView(mToolbar);
        }
    }

    /**
     * Get the Toolbar in this FioriCollapsingToolbar
     *
     * @return The Toolbar associated with this FioriCollapsingToolbar. Null if not found.
     */
    public Toolbar getToolbar() {

        // Return the toolbar if we already have a reference
        if (mToolbar != null) {
            return mToolbar;
        }

        // Look for a Toolbar in the immediate children
        for (int i = 0, z = getChildCount(); i < z; i++) {
            final View child = getChildAt(i);
            if (child instanceof Toolbar) {
                mToolbar = (Toolbar) child;
                return mToolbar;
            }
        }
        return null;
    }

    /**
     * Set expanded view; if null, the default expanded bar is restored.
     * The toolbar, if any, is then brought to front.
     *
     * @param view the view to insert
     */
    public void setExpandedView(View view) {
        if (mCustomExpandedView != null) {
            this.removeView(mCustomExpandedView);
        }
        mCustomExpandedView = view;
        if (view != null) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // A custom view replaces the default bar, and the collapsed title is turned off.
            this.removeView(mExpandedBar);
            this.addView(view);
            this.setTitleEnabled(false); // No collapsed title if the expanded view is replaced
        } else {
            if (mExpandedBar.getParent() != null) {
                ((ViewGroup) mExpandedBar.getParent()).removeView(mExpandedBar);
            }
            this.addView(mExpandedBar);
            this.setTitleEnabled(true);
        }
        //If toolbar exists, it should be the top view.
        getToolbar();
        if (mToolbar != null) {
            this.removeView(mToolbar);
            this.addView(mToolbar);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        mTitle = title;
        if (mToolbar != null) {
            mToolbar.setTitle(mTitle);
        }
    }

    /**
     * Control whether this collapse toolbar render as a scroll-away or pinned (always-on)
     *
     * @param isPinned True as the pinned toolbar behavior
     */
    public void setIsPinned(boolean isPinned) {
        mIsPinned = isPinned;

        mScrollMode = mIsPinned ?
                (AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                        AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED |
                        AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS |
                        AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP) :
                (AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                        AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS |
                        AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
        // The flags only take effect inside an AppBarLayout. In any other parent, only mScrollMode
        // is stored.
        if (getLayoutParams() instanceof AppBarLayout.LayoutParams) {
            AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) getLayoutParams();
            if (layoutParams != null) {
                layoutParams.setScrollFlags(mScrollMode);
                this.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public void setTitleCollapseMode(int mode) {
        super.setTitleCollapseMode(mode);
        forceLiftOnScroll();
    }

    protected void forceLiftOnScroll() {
        ViewParent ancestor = getParent();
        if (ancestor instanceof AppBarLayout) {
            AppBarLayout appBarParent = (AppBarLayout) ancestor;
            appBarParent.setLiftOnScroll(true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The layout params may only be present after the view is attached, so the flags are
        // applied again on every measure.
        setIsPinned(mIsPinned); // Check parent layout and set pinned if necessary
        forceLiftOnScroll();
    }

    @Override
    protected void onLayout(boolean isChanged, int left, int top, int right, int bottom) {
        super.onLayout(isChanged, left, top, right, bottom);
    }
}
