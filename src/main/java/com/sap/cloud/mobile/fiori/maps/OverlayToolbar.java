package com.sap.cloud.mobile.fiori.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.Utility;

import java.util.Collection;
import java.util.Iterator;

/**
 * Android map view supports adding an overlay toolbar, which is a vertically
 * arranged set of action buttons and informational widgets overlaid on the
 * map. By default, the overlay toolbar is oriented vertically and positioned
 * against the top end (upper left for Arabic or Hebrew) margins. It can be programmatically repositioned by
 * changing the layout gravity attribute in the overlay's layout parameters.
 */
public class OverlayToolbar extends RelativeLayout {

    // linear layout of map toolbar
    private LinearLayout mToolbar;

    // stores button size
    private int mButtonSize;

    // legend
    private Legend mLegend;

    private MapViewModel mMapViewModel;

    private MapActionProvider mMapActionProvider;

    /**
     * Constructs the overlay toolbar with the given context.
     *
     * @param context the view's runtime context
     */
    public OverlayToolbar(Context context) {
        super(context);
        init();
    }

    /**
     * Constructs the overlay toolbar with the given context and attribute set.
     *
     * @param context the view's runtime context
     * @param attrs   the attribute set from an XML tag
     */
    public OverlayToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Constructs the overlay toolbar with the given context and attribute set.
     *
     * @param context  the view's runtime context
     * @param attrs    the attribute set from an XML tag
     * @param defStyle the default styles to apply to this view.
     *                 If 0, no style will be applied (beyond what is included in the theme).
     *                 This may either be an attribute resource, whose value will be retrieved from the
     *                 current theme, or an explicit style resource.
     */
    public OverlayToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Constructs the overlay toolbar with the given context and attribute set.
     *
     * @param context  the view's runtime context
     * @param attrs    the attribute set from an XML tag
     * @param defStyle the default styles to apply to this view.
     *                 If 0, no style will be applied (beyond what is included in the theme).
     *                 This may either be an attribute resource, whose value will be retrieved from the
     *                 current theme, or an explicit style resource.
     */
    public OverlayToolbar(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }

    private void init() {
        // The toolbar is a child LinearLayout so its margins and parent-alignment rules can be set
        // relative to this RelativeLayout; the legend is placed against its generated id.
        mToolbar = new LinearLayout(getContext(), null, R.attr.mapsToolbarStyle, R.style.FioriMaps_Toolbar);
        if (Utility.isNightMode(getContext())) {
            float elevation = getResources().getDimension(R.dimen.map_toolbar_elevation);
            mToolbar.setBackgroundColor(Utility.getTrueSurfaceColor(getContext(), elevation));
        }
        // showLegend positions the legend with END_OF/START_OF and ALIGN_TOP/ALIGN_BOTTOM against
        // this id, so it must be set before any legend is shown.
        mToolbar.setId(View.generateViewId());
        mToolbar.setContentDescription(getContext().getString(R.string.map_toolbar));
        configureToolbar();
        addView(mToolbar);
    }

    private void configureToolbar() {
        // Buttons are square with a side equal to the toolbar width, so one row of the toolbar is
        // exactly one button.
        mButtonSize = (int) getContext().getResources().getDimension(R.dimen.map_toolbar_width);
        int toolBarWidth = (int) getContext().getResources().getDimension(R.dimen.map_toolbar_width);
        LayoutParams toolbarParams = new LayoutParams(toolBarWidth, LayoutParams.WRAP_CONTENT);
        int margin = (int) getResources().getDimension(R.dimen.map_toolbar_padding);
        int topMargin = (int) getResources().getDimension(R.dimen.map_toolbar_top_padding);
        // The start margin is kept at 0 and the end margin set explicitly so the gap follows
        // layout direction instead of fixed left/right.
        toolbarParams.setMargins(0, topMargin, margin, margin);
        toolbarParams.setMarginStart(0);
        toolbarParams.setMarginEnd(margin);

        // top-align or bottom-align the toolbar based on the gravity
        boolean topAligned = isTopAlign();
        // Gravity is read from this view's own FrameLayout params; in the constructors those are
        // usually not set yet, so the defaults (top, end) apply until configureToolbar runs again
        // from addButtons.
        boolean startAligned = isStartAlign();
        if (startAligned) {
            toolbarParams.addRule(ALIGN_PARENT_START, TRUE);
        } else {
            toolbarParams.addRule(ALIGN_PARENT_END, TRUE);
        }
        if (topAligned) {
            toolbarParams.addRule(ALIGN_PARENT_TOP, TRUE);
        } else {
            toolbarParams.addRule(ALIGN_PARENT_BOTTOM, TRUE);
        }

        mToolbar.setLayoutParams(toolbarParams);
        requestLayout();
    }

    /**
     * Check if overlay toolbar is top aligned based on its layout gravity
     *
     * @return true if toolbar is top aligned; otherwise false
     */
    private boolean isTopAlign() {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Anything other than FrameLayout params, including null, counts as top-aligned, so top is
        // the default.
        return (!(params instanceof FrameLayout.LayoutParams)
                || (((FrameLayout.LayoutParams) params).gravity & Gravity.TOP) == Gravity.TOP);
    }

    /**
     * Check if overlay toolbar is left/start aligned based on its layout gravity
     *
     * @return true if toolbar is left/start aligned; otherwise false
     */
    private boolean isStartAlign() {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Unlike isTopAlign, missing or non-FrameLayout params count as not start-aligned, so end
        // is the default.
        return (params instanceof FrameLayout.LayoutParams)
                && (((FrameLayout.LayoutParams) params).gravity & Gravity.START) ==
                Gravity.START;
    }

    /*
     *	Return the inner linear layout host for the overlay toolbar
     * 	@return a LinearLayout object representing the toolbar (container for the buttons)
     */
    protected LinearLayout getToolbar() {
        return mToolbar;
    }

    /**
     * Return the Map Action Provider object associated with this toolbar object
     *
     * @return the Map Action Provider object
     */
    public MapActionProvider getMapActionProvider() {
        return mMapActionProvider;
    }

    /**
     * Set the Map Action Provider object associated with this toolbar object
     *
     * @param mapActionProvider the Map Action Provider object to associate
     */
    public void setMapActionProvider(MapActionProvider mapActionProvider) {
        mMapActionProvider = mapActionProvider;
        // Throws if mapActionProvider is null; the provider is also given a back reference to this
        // toolbar.
        mMapActionProvider.setToolbar(this);
    }

    public MapViewModel getMapViewModel() {
        return mMapViewModel;
    }

    public void setMapViewModel(MapViewModel mapViewModel) {
        this.mMapViewModel = mapViewModel;
    }

    /**
     * Adds one or more buttons to the map toolbar.
     *
     * @param buttons a collection of ImageButton objects
     */
    public void addButtons(Collection<ImageButton> buttons) {
        // Replaces all existing buttons rather than appending to them.
        mToolbar.removeAllViews();
        // internal padding
        int size = (int) getContext().getResources().getDimension(R.dimen.system_icon_size);
        // Centres the icon inside the square button; for example a 48 px button with a 24 px icon
        // gets 12 px padding on every side.
        int padding = (mButtonSize - size) / 2;

        Iterator<ImageButton> it = buttons.iterator();
        while (it.hasNext()) {
            ImageButton button = it.next();
            button.setPadding(padding, padding, padding, padding);
            button.setLayoutParams(new LinearLayout.LayoutParams(mButtonSize, mButtonSize));
            mToolbar.addView(button);
            if (button instanceof OverlayToolbarButton) {
                ((OverlayToolbarButton) button).setToolbar(this);
            }

            // set legend state.
            if (button instanceof LegendButton) {
                if (mMapViewModel != null) {
                    if (mMapViewModel.isLegendDisplayed()) {
                        ((LegendButton) button).setChecked(true);
                    }
                }
            }
        }

        // show legend if already showing
        if (mMapViewModel != null) {
            if (mMapViewModel.isLegendDisplayed()) {
                showLegend();
            }
        }

        // Run again here so gravity set on this view after construction is applied to the toolbar
        // position.
        configureToolbar();
    }

    /**
     * Check if the given view is a child of the overlay toolbar
     *
     * @param child the child to check
     * @return true if the child is an inner child of the overlay toolbar, and false otherwise
     */
    protected boolean isChild(View child) {
        // Checks the direct parent only, so views inside mToolbar (the buttons) are not counted as
        // children.
        return child != null && child.getParent() == this;
    }

    private int findLegendButtonIndex() {
        if (mToolbar != null) {
            for (int i = 0; i < mToolbar.getChildCount(); i++) {
                if (mToolbar.getChildAt(i) instanceof LegendButton)
                    return i;
            }
        }
        // Returns -1 when there is no LegendButton; callers treat that as no button to update.
        return -1;
    }

    /**
     * Update the legend with the legend view model
     */
    public void updateLegend() {
        // The legend is created lazily, so it can be null until updateLegend or showLegend runs.
        if (mLegend == null)
            mLegend = new Legend(getContext());
        if (mMapViewModel != null)
            mLegend.updateItems(mMapViewModel.getLegendItems());

        // set state for visibility and legend button state.
        setLegendState();
    }

    /**
     * Shows the map legend adjacent to the overlay toolbar. If a map legend is attached
     * to the map view, it will be shown adjacent to the legend button.
     */
    public void showLegend() {
        if (mLegend == null)
            mLegend = new Legend(getContext());
        if (mMapViewModel != null) {
            mLegend.setTitle(mMapViewModel.getLegendTitle());
            mLegend.addItems(mMapViewModel.getLegendItems());
        }

        boolean topAligned = isTopAlign();
        boolean startAligned = isStartAlign();
        // A new params object is built on every call, so rules from an earlier alignment do not
        // carry over.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        if (startAligned) {
            params.addRule(RelativeLayout.END_OF, getToolbar().getId());
        } else {
            params.addRule(RelativeLayout.START_OF, getToolbar().getId());
        }

        int index = findLegendButtonIndex();
        LegendButton legendButton = null;
        if (index >= 0) {
            legendButton = (LegendButton) mToolbar.getChildAt(index);
        }
        if (topAligned) {
            params.addRule(RelativeLayout.ALIGN_TOP, mToolbar.getId());
            if (legendButton != null) {
                params.topMargin = legendButton.getTop();
                // button not laid out yet; estimate its position from the index
                if (index > 0 && legendButton.getTop() == 0) {
                    // Example: a legend button at index 2 with 48 px buttons is estimated to start
                    // 96 px below the toolbar top.
                    params.topMargin = mButtonSize * index;
                }
            }
        } else {
            params.addRule(RelativeLayout.ALIGN_BOTTOM, mToolbar.getId());
            if (legendButton != null) {
                // The bottom margin is the distance from the legend button's bottom edge to the
                // toolbar's bottom edge, so the legend lines up with that button.
                params.bottomMargin = mToolbar.getHeight() - legendButton.getBottom();
                if (legendButton.getBottom() == 0) {
                    // button not laid out yet; estimate its position from the index
                    params.bottomMargin = mButtonSize * (mToolbar.getChildCount() - 1 - index);
                }
                RelativeLayout.LayoutParams tparams = (LayoutParams) mToolbar.getLayoutParams();
                // Subtracts the toolbar's own bottom margin from the legend's bottom margin.
                params.bottomMargin -= tparams.bottomMargin;
            }
        }

        mLegend.setLayoutParams(params);
        // Adds the legend only once; later calls only update its layout params.
        if (!isChild(mLegend)) {
            addView(mLegend);
        }

        checkLegendButton(true);
        this.requestLayout();

        // set visibility.
        setLegendState();
    }

    /**
     * Hides the legend box, if it is shown.
     */
    public void hideLegend() {
        if (isChild(mLegend))
            removeView(mLegend);

        checkLegendButton(false);
        this.invalidate();
    }

    protected void setLegendState() {
        int index = findLegendButtonIndex();
        LegendButton legendButton = null;
        if (index >= 0) {
            legendButton = (LegendButton) mToolbar.getChildAt(index);
        }
        if (legendButton != null) {
            // Expects mLegend to be non-null when a legend button exists; with no items the legend
            // is hidden and the button disabled.
            if (mLegend.getLegendCount() == 0) {
                // disable the legend button
                legendButton.setEnabled(false);
                hideLegend();
            } else {
                // enable the legend button.
                legendButton.setEnabled(true);
            }
        }
    }

    private void checkLegendButton(boolean visible) {
        int index = findLegendButtonIndex();
        LegendButton legendButton = null;
        if (index >= 0) {
            legendButton = (LegendButton) mToolbar.getChildAt(index);
        }
        if (legendButton != null) {
            legendButton.setChecked(visible);
        }
    }

    /**
     * Check whether the legend box is visible.
     *
     * @return true if legend box is visible; otherwise false
     */
    public boolean isLegendVisible() {
        // Visible here means attached to this view, since hideLegend removes the legend instead of
        // changing its visibility.
        return mLegend != null && mLegend.getParent() == this;
    }

    /**
     * Toggle the show and hide of the legend box.
     */
    public void toggleLegend() {
        if (isLegendVisible()) {
            hideLegend();
        } else {
            showLegend();
        }
    }

    /**
     * Get the legend of the toolbar
     *
     * @return the legend of the toolbar
     */
    Legend getLegend() {
        return mLegend;
    }

}
