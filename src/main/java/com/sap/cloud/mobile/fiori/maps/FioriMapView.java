package com.sap.cloud.mobile.fiori.maps;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.PopupMenu;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.transition.Slide;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.Utility;
import com.sap.cloud.mobile.fiori.maps.edit.EditorView;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A composite UI that includes toolbar, search view, info panel/bottom sheet, settings screen, and map functionality.
 *
 * <p>Common usage of FioriMapView is the following: <blockquote>
 *
 * <pre>
 *   FioriMapView fioriMapView = findViewById(R.id.map_view);
 *   fioriMapView.setMapViewModel(new MapViewModel());
 *   public class ExampleFragment extends Fragment implements OnMapReadyCallback {
 *   ...
 *
 *     &#064;Override
 *     public void onMapReady(final GoogleMap map) {
 *       ...
 *
 *       mMapView.getMapViewModel().initialize(fragment, map);
 *
 *       mMarker = mMapView.getMapViewModel().newPinMarker(tokyo);
 *
 *       map.setOnMarkerClickListener(new OnMarkerClickListener() {
 *         &#064;Override
 *         public boolean onMarkerClick(Marker marker) {
 *           mMarkerSample = mMapView.getMapViewModel().getPinFromEntity(marker);
 *
 *           if (mMarkerSample != null) {
 *             Place updatePlace = mMarkerSample.getDataItem();
 *
 *             mMapView.showContentPanel(true);
 *             mMapView.setPanelContent(buildContent(updatePlace));
 *
 *             return true;
 *           } else {
 *             return false;
 *           }
 *         }
 *       });
 *     }
 *   }
 * </pre>
 *
 * </blockquote>
 */
public abstract class FioriMapView<T> extends CoordinatorLayout {
    /**
     * Logger used to report when the settings dialog cannot be shown because no Activity is
     * reachable from the view's Context.
     */
    private static final Logger logger = LoggerFactory.getLogger(FioriMapView.class);
    private MapInfoSheet mMapInfoSheet;
    private FloatingActionButton mGeometryFab;
    private PopupMenu mGeometryPopup;
    /**
     * True once the user has picked a geometry type from the FAB. The popup's dismiss listener
     * reads it to tell a selection from a cancel, and setEditable(false) resets it.
     */
    private boolean fabItemSelected = false;
    protected EditorView mEditorView;
    private MapBottomSheetBehavior mMapBottomSheetBehavior;
    private int mTransitionHeight;
    private int mExpandedOffset;
    private int mExpandedOffsetNoSearchBar;
    private MapListPanel mMapListPanel;
    private View mDefaultPanelContent;
    private int mCenterXOffset;
    private int mCenterYOffset;
    private View mBackdrop;
    private View mSettingsView;
    private boolean mIsClusteringEnabled;
    protected OverlayToolbar mToolbar;
    private FioriMapSearchView mMapSearchView;
    private LinearLayout mMapSearchBar;
    protected MapViewModel mMapViewModel;
    protected FrameLayout mMapContainer;
    protected boolean mIsEditable;
    private boolean mSearchModeActive;

    public FioriMapView(Context context) {
        this(context, null);
    }

    /**
     * The order matters: the search bar, sheet and container must be looked up before
     * updateExpandedOffset and setDefaultPanelContent run, because both read them.
     * setDefaultPanelContent may call setPanelContent right away if the sheet has no content yet.
     */
    public FioriMapView(Context context, AttributeSet attr) {
        super(context, attr);

        mCenterXOffset = context.getResources().getDimensionPixelOffset(R.dimen.map_view_center_offset_with_side_sheet);
        mCenterYOffset =
                context.getResources().getDimensionPixelOffset(R.dimen.map_view_center_offset_with_bottom_sheet);
        mTransitionHeight = (int) getResources().getDimension(R.dimen.map_info_sheet_transition_height);
        mExpandedOffset = (int) getResources().getDimension(R.dimen.map_search_bar_offset);
        mExpandedOffsetNoSearchBar = (int) getResources().getDimension(R.dimen.map_no_search_bar_offset);

        inflate(context, R.layout.map_view, this);

        mMapSearchBar = findViewById(R.id.map_search_view);
        mMapSearchView = findViewById(R.id.fiori_map_search_view);

        mToolbar = findViewById(R.id.overlay_toolbar);

        mBackdrop = findViewById(R.id.backdrop);


        // Settings buttons can be added to the toolbar at any time, so each one is wired as it is
        // attached rather than once here. Removal needs no cleanup.
        mToolbar.getToolbar().setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                if (child instanceof SettingsButton) {
                    child.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showSettingsView();
                        }
                    });
                }
            }

            @Override
            public void onChildViewRemoved(View view, View view1) {

            }
        });

        mMapInfoSheet = findViewById(R.id.info_sheet);

        mMapContainer = findViewById(R.id.container);

        // Sets the sheet's top offset from the search bar's visibility as inflated, before any
        // panel content has been set.
        updateExpandedOffset();

        // The list panel becomes the fallback content. It is also shown at once, because the sheet
        // has no content yet.
        setDefaultPanelContent(getMapListPanel());
        mGeometryFab = findViewById(R.id.fab);
        mGeometryFab.setCustomSize((int) getResources().getDimension(R.dimen.fab_size));

        LinearLayout hiddenAnchor = findViewById(R.id.hidden_anchor);
        mGeometryPopup = new PopupMenu(getContext(), hiddenAnchor, Gravity.BOTTOM | Gravity.END, 0, R.style.ThemeOverlay_Fiori_Horizon_PopupOverlay);

        // The FAB stays hidden until setGeometryItems supplies at least one geometry type.
        mGeometryFab.hide();
        mGeometryFab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mGeometryFab.hide();

                // With exactly one geometry type there is nothing to choose, so editing starts
                // directly with that item's title and no popup is shown.
                if (mGeometryPopup.getMenu().size() == 1) {
                    fabItemSelected = true;
                    setEditable(true);
                    mEditorView.setTitle(mGeometryPopup.getMenu().getItem(0).getTitle());
                } else {
                    // Both popup listeners are set again on every click, replacing the earlier
                    // ones. They capture nothing that changes between clicks.
                    mGeometryPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            fabItemSelected = true;
                            setEditable(true);
                            mEditorView.setTitle(menuItem.getTitle());
                            return true;
                        }
                    });

                    mGeometryPopup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                        @Override
                        public void onDismiss(PopupMenu popupMenu) {
                            // Brings the FAB back only when the popup closed without a selection.
                            // After a selection the FAB stays hidden while editing.
                            if (!fabItemSelected) {
                                mGeometryFab.show();
                            }
                        }
                    });

                    mGeometryPopup.show();
                }
            }
        });

        initSearchView();
        initAccessibility();
    }

    private void initSearchView() {
        // In night mode with a side sheet, the search field gets the surface color that matches
        // the bar's elevation.
        if (Utility.isNightMode(getContext()) && !mMapInfoSheet.isBottomSheet()) {
            int trueSurfaceColor = Utility.getTrueSurfaceColor(getContext(), mMapSearchBar.getElevation());
            mMapSearchView.setBackgroundColor(trueSurfaceColor);
        }

        // Search mode follows focus exactly: gaining focus enters it and losing focus leaves it.
        mMapSearchView.setOnQueryTextFocusChangeListener(
                (v, hasFocus) -> {
                    if (hasFocus){
                        enterSearchMode();
                    } else {
                        exitSearchMode();
                    }
                }
        );

    }

    private void initAccessibility() {
        mMapSearchView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
        mMapContainer.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
        mToolbar.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);

        // Sets the accessibility traversal order to search view, map container, toolbar, then FAB.
        mMapSearchView.setAccessibilityTraversalBefore(R.id.container);
        mMapContainer.setAccessibilityTraversalBefore(R.id.overlay_toolbar);
        mToolbar.setAccessibilityTraversalBefore(R.id.fab);
    }

    protected abstract void panCameraWhenNecessary();

    /**
     * Get the center for the point using map view offset.
     *
     * @param point Point to be centered.
     * @return Offset map center.
     */
    public Point getMapCenterFor(Point point) {
        // Works on a copy, so the caller's Point is not changed.
        Point newCenter = new Point(point);

        if (mMapInfoSheet.isBottomSheet()) {
            // Shifts the center by the configured offset so the point lands in the area the sheet
            // leaves uncovered. For example, with a y offset of 200 px, point (500, 800) becomes
            // (500, 1000).
            newCenter.offset(0, mCenterYOffset);
        } else {
            newCenter.offset(-mCenterXOffset, 0);
        }

        return newCenter;
    }

    /**
     * Calculates if the point is hidden by the bottom or side sheet views
     *
     * @param point {@code Point} in screen location.
     */
    protected boolean hiddenBySheet(Point point) {
        if (mMapInfoSheet.isBottomSheet()) {
            // Uses screen coordinates. Any point at or below the half-expanded sheet top counts as
            // hidden, even if the sheet is not open.
            return point.y >= mMapBottomSheetBehavior.halfExpandedOffset;
        } else {
            // In side-sheet mode the behavior is assumed to be a SideSheetBehavior. A point counts
            // as hidden when x falls within the sheet's expanded width.
            SideSheetBehavior behavior = (SideSheetBehavior) mMapInfoSheet.getSheetBehavior();
            return (point.x <= behavior.expandedWidth);
        }
    }

    /**
     * Display the map view.
     *
     * @param viewId Resource ID of map view.
     */
    protected void setMapView(int viewId) {
        if (mMapContainer != null) {
            View mapView = LayoutInflater.from(getContext()).inflate(viewId, mMapContainer, false);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // Index 0 puts the inflated map underneath any views already in the container.
            mMapContainer.addView(mapView, 0, params);
        }
    }

    /**
     * Display the map view.
     *
     * @param view Instantiated view of map view.
     */
    protected void setMapView(View view) {
        if (mMapContainer != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(params);
            // Unlike the resource-ID overload, this appends the view on top of the container's
            // existing children.
            mMapContainer.addView(view);
        }
    }

    /**
     * Set the custom view shown in the settings dialog.
     *
     * @param settingsView Settings view object
     */
    public void setSettingsView(View settingsView) {
        mSettingsView = settingsView;
    }

    /**
     * Give a way to setup customer's settings view in Settings Dialog.
     */
    protected void showSettingsView() {
        Activity activity = getActivityFromContext(getContext());
        if (activity != null) {
            FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
            SettingsDialogFragment settingsDialogFragment = new SettingsDialogFragment();
            settingsDialogFragment.setCustomerSettingsView(mSettingsView);
            settingsDialogFragment.show(fragmentManager, "settingsdialog");
        } else {
            logger.error("Unable to get activity for Settings");
        }
    }

    /**
     * Set content within the sheet. Nothing changes if the view is already the sheet's content. A {@code null} view
     * falls back to the default panel content, or to a blank view if there is none.
     *
     * @param panelContent {@code View} to be inflated into container.
     */
    public void setPanelContent(View panelContent) {
        // The search bar and top offset are refreshed even when the content does not change. The
        // offset is read after the visibility change, so it matches the new bar state.
        showHideSearchBar(panelContent);

        updateExpandedOffset();

        // This is an identity comparison, so an equal but distinct view is still swapped in.
        if (panelContent == mMapInfoSheet.getContentView()) { // Don't reinitialize the same view
            return;
        }

        // The callback is attached at most once, and only in bottom-sheet mode.
        setupBottomSheetListener();
        if(panelContent != null) {
            mMapInfoSheet.setContentView(panelContent);
        } else if (mDefaultPanelContent != null) {
            mMapInfoSheet.setContentView(mDefaultPanelContent);
        } else {
            mMapInfoSheet.setContentView(new View(getContext())); // default to blank panel content
        }

        updateBackdrop();
    }

    private void showHideSearchBar(View panelContent) {
        TransitionSet transition = new TransitionSet();
        if (mMapInfoSheet.isBottomSheet()) {
            transition.addTransition(new Slide(Gravity.TOP));
        } else {
            transition.addTransition(new Slide(Gravity.START));
        }
        transition.addTarget(mMapSearchBar);

        TransitionManager.beginDelayedTransition(this, transition);

        // The search bar shows only for a MapListPanel that is filterable. Every other content,
        // including null, hides it.
        if (panelContent instanceof MapListPanel && (((MapListPanel) panelContent).isFilterable())) {
            mMapSearchBar.setVisibility(View.VISIBLE);
        } else {
            mMapSearchBar.setVisibility(View.GONE);
        }
    }

    private void updateExpandedOffset() {
        boolean hasSearchBar = (mMapSearchBar.getVisibility() == View.VISIBLE);

        mMapInfoSheet.setTopOffset(hasSearchBar ? mExpandedOffset : mExpandedOffsetNoSearchBar);
    }

    private void updateBackdrop() {
        CoordinatorLayout.Behavior behavior = mMapInfoSheet.getSheetBehavior();

        if (behavior instanceof MapBottomSheetBehavior) {
            updateBackdrop(((MapBottomSheetBehavior) behavior).getState());
        }
    }

    /**
     * States other than these three leave the backdrop unchanged.
     */
    private void updateBackdrop(int state) {
        if (state == 3) { // expanded
            mBackdrop.setVisibility(View.VISIBLE);
            mBackdrop.setBackgroundColor(mMapInfoSheet.getTopColor());
        }
        else if (state == 6 || state == 4) { // half-expanded or collapsed
            mBackdrop.setVisibility(View.VISIBLE);
            mBackdrop.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    private void setupBottomSheetListener() {
        if (mMapBottomSheetBehavior == null && mMapInfoSheet.isBottomSheet()) {
            mMapBottomSheetBehavior = (MapBottomSheetBehavior) mMapInfoSheet.getSheetBehavior();
            mMapBottomSheetBehavior.setBottomSheetCallback(new MapBottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(View view, int state) {
                    updateBackdrop(state);
                    mMapInfoSheet.updateSheetHeight();
                }

                @Override
                public void onSlide(View bottomSheet, float slideOffset) {
                    // The backdrop fades across mTransitionHeight pixels below the expanded top.
                    // It is solid at or above the expanded top and gone below that band.
                    int sheetTop = bottomSheet.getTop();
                    int expandedTop = mMapBottomSheetBehavior.getExpandedOffset();
                    if (sheetTop <= expandedTop) {
                        mBackdrop.setVisibility(View.VISIBLE);
                        mBackdrop.setBackgroundColor(mMapInfoSheet.getTopColor()); // backdrop is fully visible
                    } else if (sheetTop > expandedTop + mTransitionHeight) {
                        mBackdrop.setBackgroundColor(Color.TRANSPARENT);
                        mBackdrop.setVisibility(View.GONE);
                    } else {
                        // Worked example: with a transition height of 100 and a sheet top 40 px
                        // below the expanded top, alpha is 0.6. A top color with alpha 255 then
                        // gives an alpha of 153.
                        float alpha = 1.0f - (float) (sheetTop - expandedTop) / mTransitionHeight;
                        int opaqueValue = (int) (Color.alpha(mMapInfoSheet.getTopColor()) * alpha);
                        int transColor = Color.argb(opaqueValue, Color.red(mMapInfoSheet.getTopColor()),
                                Color.green(mMapInfoSheet.getTopColor()), Color.blue(mMapInfoSheet.getTopColor()));
                        mBackdrop.setVisibility(View.VISIBLE);
                        mBackdrop.setBackgroundColor(transColor);
                    }

                    mMapInfoSheet.updateSheetHeight();
                }
            });
        }
    }

    /**
     * Set the default panel content, shown when no other panel content is given.
     *
     * @param defaultPanelContent
     */
    public void setDefaultPanelContent(View defaultPanelContent) {
        mDefaultPanelContent = defaultPanelContent;

        // The new default replaces the content only if the sheet is empty. Content that is already
        // shown is left alone.
        if(mMapInfoSheet.getContentView() == null) {
            setPanelContent(mDefaultPanelContent);
        }
    }

    /**
     * Shows the panel by expanding the bottom sheet to half-expanded state or the side sheet.
     *
     * @param isUserInitiated Whether the UI change was initiated by the user or programmatically.
     */
    public void showContentPanel(boolean isUserInitiated) {
        updateExpandedOffset();

        // The camera is panned only for programmatic opens, so a user-started change does not move
        // the map out from under the user.
        if(!isUserInitiated) {
            panCameraWhenNecessary();
        }

        mMapInfoSheet.showContentPanel(isUserInitiated);
    }

    /**
     * Hides the panel by dragging the bottom sheet to hidden state or the side sheet to collapsed state.
     */
    public void hideContentPanel() {
        mMapInfoSheet.hideContentPanel();
    }

    private Activity getActivityFromContext(Context context)
    {
        // Walks the ContextWrapper chain, because a view's Context may wrap the Activity. It
        // returns null if no Activity is found.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }

    public EditorView getEditorView() {
        // Created lazily. The cancel listener is registered only once, at creation.
        if (mEditorView == null) {
            mEditorView = new EditorView(getContext());
            mEditorView.setOnCancelListener(new EditorView.OnCancelListener() {
                @Override
                public void onCancelEdit() {
                    // Asks for confirmation only when points have already been placed. An empty
                    // edit is cancelled at once.
                    if (!mEditorView.getMapEditor().getViewModel().getPointsList().isEmpty()) {
                        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext());
                        builder.setTitle(R.string.map_edit_cancel_edit_title);
                        builder.setMessage(R.string.map_edit_cancel_edit_message);
                        builder.setPositiveButton(R.string.map_edit_cancel_edit_confirm_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setEditable(false);
                            }
                        });
                        builder.setNegativeButton(R.string.map_edit_cancel_edit_decline_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {}
                        });
                        builder.create().show();
                    } else {
                        setEditable(false);
                    }
                }
            });
        }

        return mEditorView;
    }

    public boolean isEditable() {
        return mIsEditable;
    }

    public void setEditable(boolean isEnabled) {
        mIsEditable = isEnabled;
        if (isEnabled) {
            mGeometryFab.hide();
            mToolbar.setVisibility(View.GONE);
            // The editor becomes the sheet content before the panel is shown, so the panel opens
            // with the editor in it.
            setPanelContent(getEditorView());
            showContentPanel(false);
            getEditorView().showEditToolbar(mMapContainer);
        } else {
            // The editor may not exist yet, for example when the restored state is not editing.
            // The later getEditorView call creates it in that case.
            if (mEditorView != null && mEditorView.getMapEditor() != null) {
                mEditorView.getMapEditor().clearCurrentEdit();
                // Clearing the undo and redo stacks stops a later edit session from undoing into
                // this one.
                mEditorView.getMapEditor().getViewModel().getUndoStack().clear();
                mEditorView.getMapEditor().getViewModel().getRedoStack().clear();
            }
            fabItemSelected = false;
            if (mGeometryPopup.getMenu().size() > 0) {
                mGeometryFab.show();
            }
            mToolbar.setVisibility(View.VISIBLE);
            // Only a bottom sheet is closed. A side sheet stays as it is.
            if (mMapInfoSheet.isBottomSheet()) {
                mMapInfoSheet.hideContentPanel();
            }
            restoreMarkerSelection();
            getEditorView().hideEditToolbar();
        }
    }

    protected abstract void restoreMarkerSelection();

    public MapListPanel getMapListPanel() {
        if (mMapListPanel == null) {
            mMapListPanel = new MapListPanel(getContext());
            mMapListPanel.setContainingView(this);
        }

        return mMapListPanel;
    }

    public View getPanelContent() {
        return mMapInfoSheet.getContentView();
    }

    public abstract void onUpdateMarker();

    public abstract void showPoint(Point point);

    public abstract <T> T getMap();

    public void setMapViewModel(MapViewModel model) {
        mMapViewModel = model;
    }

    public MapViewModel getMapViewModel() {
        return mMapViewModel;
    }

    /**
     * Indicate if pins and other map UI should be clustered together when they overlap when the user changes the zoom level or map center.
     * By default, clustering is DISABLED.
     * @return true if UI clustering is desired
     */
    public boolean isClusteringEnabled() {
        return mIsClusteringEnabled;
    }

    /**
     * Set whether pins and other map UI should be clustered together when they overlap when the user changes the zoom level or map center.
     * By default, clustering is DISABLED.
     * @param useClustering true if UI clustering is desired
     */
    public void setClusteringEnabled(boolean useClustering) {
        mIsClusteringEnabled = useClustering;
    }

    /**
     * Set the geometry types which will be displayed in the pop-up menu when the user edits an object.
     * UI (FloatingActionButton popup menu) will be enabled automatically if items are provided, otherwise it will be hidden
     * @param geometryTypes List of geometry types to display (not the Geometry class but strings only)
     */
    public void setGeometryItems(List<CharSequence> geometryTypes) {
        // Items are added to the popup menu's existing entries; entries from earlier calls are
        // kept.
        if (geometryTypes.isEmpty()) {
            mGeometryFab.hide();
        } else {
            for (CharSequence item : geometryTypes) {
                mGeometryPopup.getMenu().add(item);
            }
            mGeometryFab.show();
        }
    }

    public OverlayToolbar getToolbar() {
        return mToolbar;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The superclass state is nested under "super" so the editing flag can travel alongside
        // it.
        Bundle bundle = new Bundle();
        bundle.putParcelable("super", super.onSaveInstanceState());
        bundle.putBoolean("mapIsEditing", mIsEditable);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable("super"));
            // Restoring the state calls setEditable, which rebuilds the whole editing or
            // non-editing UI, not just the flag.
            setEditable(bundle.getBoolean("mapIsEditing"));
        } else {
            // A state that is not a Bundle is passed through untouched, and the editing flag is
            // not changed.
            super.onRestoreInstanceState(state);
        }
    }

    /**
     * Change view to search view, show search content panel
     */
    public void enterSearchMode(){
        mSearchModeActive = true;
        mMapSearchView.requestFocus();
        mMapSearchView.setCollapseIconDrawable(R.drawable.ic_sap_icon_arrow_left);
        mMapSearchView.setCollapseButtonContentDescription(getResources().getText(R.string.exit_search));
        // While searching, the collapse button becomes a back arrow that clears the query and
        // leaves search mode.
        mMapSearchView.setOnCollapseBtnClickListener(view -> cancelSearch());
        showContentPanel(true);
    }

    private boolean inSearchMode(){
        return mSearchModeActive;
    }

    private void cancelSearch(){
        // The query is cleared before focus is dropped, so no text is left behind after search
        // mode ends.
        mMapSearchView.setText("");
        exitSearchMode();
    }

    /**
     * Leave search mode, if active, restore the search icon and show the content panel
     */
    public void exitSearchMode(){
        // Does nothing when search mode is not active, so it is safe to call repeatedly.
        if (inSearchMode()){
            mSearchModeActive = false;
            mMapSearchView.clearFocus();
            mMapSearchView.setCollapseIconDrawable(R.drawable.ic_sap_icon_search);
            mMapSearchView.setCollapseButtonContentDescription(getResources().getText(R.string.search_hint));
            mMapSearchView.setOnCollapseBtnClickListener(null);
            // Reopens the panel as a programmatic change, which may pan the camera.
            showContentPanel(false);
        }
    }
}
