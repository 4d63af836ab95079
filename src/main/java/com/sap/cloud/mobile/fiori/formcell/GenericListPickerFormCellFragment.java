package com.sap.cloud.mobile.fiori.formcell;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.SearchView;
import androidx.core.graphics.Insets;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDragHandleView;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.shape.CornerFamily;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.Utility;
import com.sap.cloud.mobile.fiori.footer.PersistentFooter;
import com.sap.cloud.mobile.fiori.indicator.FioriProgressBar;
import com.sap.cloud.mobile.fiori.search.FioriSearchView;
import com.sap.cloud.mobile.fiori.toolbar.FioriToolbar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A generic list picker fragment that is displayed as a bottom sheet dialog in compact windows and as an alert
 * dialog in larger windows. The fragment can also be used inside an activity and can be set to show or hide items
 * that match the query text of the Search View. The Generic List Picker internal adapter has all the base
 * implementation that is needed to populate and set the picker list. The user is responsible for creating a subclass
 * of {@link GenericListPickerFormCellAdapter} to conform to their RecyclerView Adapter.
 */
public class GenericListPickerFormCellFragment<V extends View, T extends Serializable> extends AppCompatDialogFragment {
    /**
     * A constant argument key for the recycler view id.
     */
    private final static String RECYCLERVIEW_ID = "RECYCLERVIEW_ID";

    /**
     * A constant argument key for the title to display in the app bar.
     */
    private final static String TITLE = "TITLE";

    /**
     * A constant string literal for the dialogs tag.
     */
    public final static String TAG = "GenericListPickerDialogFragment";

    /**
     * A constant argument key for the bottom sheet dialog's show expanded property.
     */
    private final static String SHOW_EXPANDED = "SHOW_EXPANDED";

    /**
     * A constant argument key for the LAYOUT_RES property.
     */
    private final static String LAYOUT_RES = "LAYOUT_RES";

    /**
     * A constant argument key for the Progress Bar visibility property.
     */
    private final static String PROGRESSBAR_VISIBLE = "PROGRESSBAR_VISIBLE";

    /**
     * A constant argument key for the bottom sheet dialog's state property.
     */
    private final static String STATE = "STATE";

    /**
     * A constant argument key for the adapter's original selection list.
     */
    private final static String ORIGINAL_SELECTIONS = "ORIGINAL_SELECTIONS";

    private GenericListPickerViewModel<V, T> mViewModel;

    /**
     * AlertDialog used for large form factors.
     */
    private AlertDialog mAlertDialog;

    /**
     * BottomSheetDialog used for small form factors.
     */
    private BottomSheetDialog mBottomSheetDialog;

    /**
     * Internal adapter that manages the logic of the RecyclerView.
     */
    private GenericListPickerAdapterInternal<V, T> mAdapter;

    /**
     * The top app bar's drag handle that is drawn when dialog is collapsed.
     */
    private BottomSheetDragHandleView mBottomSheetDragHandleView;

    /**
     * AppBarLayout used as the container for the toolbar.
     */
    private AppBarLayout mAppBarLayout;

    /**
     * Container for the entire fragment layout which is inflated taking into consideration window inset.
     */
    private View mConstraintLayout;

    /**
     * The recycler view whose data is shown.
     */
    private RecyclerView mRecyclerView;

    /**
     * The layout manager to manage the recycler view.
     */
    private LinearLayoutManager mLayoutManager;

    /**
     * LinearLayout of the picker, used for keyboard focus navigation.
     */
    private LinearLayout mLinearLayout;

    /**
     * The toolbar used as the app bar.
     */
    private MaterialToolbar mToolbar;

    /**
     * The navigation icon at the leftmost of the toolbar.
     */
    private ImageButton mToolbarNavigationButton;

    /**
     * FAB button to scroll to the top of the recycler view.
     */
    private ExtendedFloatingActionButton mFab;

    /**
     * Footer whose primary action saves the selections and dismisses the list picker.
     */
    private PersistentFooter mFooter;

    /**
     * The menu used in the toolbar.
     */
    private Menu mMenu;

    /**
     * The reset menu item.
     */
    private MenuItem mResetButton;

    /**
     * The search menu item.
     */
    private MenuItem mSearchMenuItem;

    /**
     * The search view placed at the leftmost of the toolbar.
     */
    private FioriSearchView mFioriSearchView;

    /**
     * The progress bar view that lets the user know data is loading.
     */
    private FioriProgressBar mFioriProgressBar;

    /**
     * Layout resource to inflate for the list picker fragment via the builder.
     */
    private int mLayoutRes;

    /**
     * Boolean to keep track whether progress bar is visible.
     */
    private boolean mFioriProgressBarVisible;

    /**
     * The listener invoked when selections are updated.
     */
    private GenericListPickerSelectionsUpdatedListener<T> mOnSelectionsUpdatedListener;

    /**
     * The listener invoked when StartSearch action of the {@link FioriSearchView}'s field is triggered.
     */
    private SearchView.OnQueryTextListener mQueryTextListener;

    /**
     * The listener invoked when the focus of the query text of the {@link FioriSearchView} changes.
     */
    private View.OnFocusChangeListener mOnQueryTextFocusChangeListener;

    /**
     * The listener invoked when the fragment view is created.
     */
    private OnFragmentViewCreatedListener mOnFragmentViewCreatedListener;

    /**
     * The list picker's original list of selected items.
     */
    private List<T> mOriginalSelections;

    /**
     * Id of the recycler view to use via the builder.
     */
    private int mRecyclerViewId;

    /**
     * Title to display via the builder.
     */
    private CharSequence mTitle;

    /**
     * Label for the footer button via the builder.
     */
    private CharSequence mFooterButtonLabel;

    /**
     * Label for the reset button via the builder.
     */
    private CharSequence mResetButtonLabel;

    /**
     * Property that controls the {@link FioriSearchView} visibility via the builder.
     */
    private boolean mSearchEnabled;

    /**
     * Property that controls whether to save the selection when dismissed.
     */
    private boolean mSaveSelection;

    /**
     * Boolean to keep track of if the footer's helper text will be shown via the builder.
     */
    private boolean mShowPrompt;

    /**
     * Boolean to keep track of if the reset menu item will be shown via the builder.
     */
    private boolean mResetEnabled;

    /**
     * Text to show as the footer's helper text via the builder.
     */
    private CharSequence mPromptText;

    /**
     * The default value for the bottom sheet dialog's state property which is half expanded.
     */
    private int mState = BottomSheetBehavior.STATE_HALF_EXPANDED;

    /**
     * True if the device is in landscape orientation.
     */
    private boolean mIsLandscapeOrientation;

    /**
     * If it is set to false, then exit dialog will not be shown when there are changes.
     */
    private boolean mShowExitDialog = true;

    /**
     * Whether the bottom sheet dialog is shown expanded.
     */
    private boolean mShowExpanded;

    /**
     * Property that controls whether the dialog is dismissed when a single line item is clicked.
     */
    private boolean mDismissOnSingleSelection;

    /**
     * Property that controls whether the footer is hidden when the dialog is dismissed when a single line item is clicked.
     */
    private boolean mHideFooterWhenDismissOnSingleSelection;

    /**
     * True if window size is either medium or extended.
     */
    private boolean mIsWindowSizeNotCompact;

    /**
     * The bottom system bar inset, used to position the footer.
     */
    private int mConstraintLayoutBottomInset;

    /**
     * The system recreates the fragment through this constructor and restores state only from
     * arguments and saved state.
     */
    public GenericListPickerFormCellFragment() {
        // Empty constructor is required for DialogFragment.
        // Make sure not to add arguments to the constructor
        // Use `newInstance` instead.
    }

    /**
     * Creates a new instance of a GenericListPickerFormCellFragment.
     *
     * @param layoutRes                                Layout resource to inflate for the list picker fragment
     * @param recyclerViewId                           Id of the recycler view
     * @param title                                    Title to display in the top app bar
     * @param footerButtonLabel                        Label for the footer button
     * @param searchEnabled                            Property that controls the FioriSearchView visibility
     * @param showExitDialog                           Property that controls whether to always show the exit dialog
     * @param dismissOnSingleSelection                 Property that controls whether the dialog is dismissed when a single line
     *                                                 item is clicked
     * @param hideFooterWhenDismissOnSingleSelection   Property that controls whether the footer is hidden when the
     *                                                 dialog is dismissed when a single line
     *                                                 item is clicked
     * @param <V>                                      View for the List Picker
     * @param <T>                                      Data item model for the List Picker
     * @return GenericListPickerFormCellFragment
     */
    public static <V extends View, T extends Serializable> GenericListPickerFormCellFragment<V, T> newInstance(
            int layoutRes, int recyclerViewId, String title, CharSequence footerButtonLabel, boolean searchEnabled,
            boolean showExitDialog, boolean dismissOnSingleSelection, boolean hideFooterWhenDismissOnSingleSelection) {
        // This overload passes no prompt: showPrompt is false and the text is empty.
        return newInstance(layoutRes, recyclerViewId, title, footerButtonLabel, searchEnabled, showExitDialog,
                dismissOnSingleSelection, hideFooterWhenDismissOnSingleSelection, false, "");
    }

    /**
     * Creates a new instance of a GenericListPickerFormCellFragment.
     *
     * @param layoutRes                              Layout resource to inflate for the list picker fragment
     * @param recyclerViewId                         Id of the recycler view
     * @param title                                  Title to display in the top app bar
     * @param footerButtonLabel                      Label for the footer button
     * @param searchEnabled                          Property that controls the FioriSearchView visibility
     * @param showExitDialog                         Property that controls whether to always show the exit dialog
     * @param dismissOnSingleSelection               Property that controls whether the dialog is dismissed when a single line
     *                                               item is clicked
     * @param hideFooterWhenDismissOnSingleSelection Property that controls whether the footer is hidden when the
     *                                               dialog is dismissed when a single line item is clicked
     * @param showPrompt                             Property that controls the visibility of helper text
     * @param promptText                             Text to show for the helper text.
     * @param <V>                                    View for the List Picker
     * @param <T>                                    Data item model for the List Picker
     * @return GenericListPickerFormCellFragment
     */
    public static <V extends View, T extends Serializable> GenericListPickerFormCellFragment<V, T> newInstance(
            int layoutRes, int recyclerViewId, String title, CharSequence footerButtonLabel, boolean searchEnabled,
            boolean showExitDialog, boolean dismissOnSingleSelection, boolean hideFooterWhenDismissOnSingleSelection,
            boolean showPrompt, CharSequence promptText) {
        // Reset stays disabled with this factory. Use the builder for reset options.
        return new GenericListPickerFormCellFragmentBuilder()
                .setLayoutRes(layoutRes)
                .setRecyclerViewId(recyclerViewId)
                .setTitle(title)
                .setFooterButtonLabel(footerButtonLabel)
                .setSearchEnabled(searchEnabled)
                .setShowExitDialog(showExitDialog)
                .setDismissOnSingleSelection(dismissOnSingleSelection)
                .setHideFooterWhenDismissOnSingleSelection(hideFooterWhenDismissOnSingleSelection)
                .setShowPrompt(showPrompt)
                .setPromptText(promptText)
                .build();
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Override onCreateDialog to return a custom or a built-in AlertDialog or BottomSheetDialog
        if (mIsWindowSizeNotCompact || getActivity() instanceof GenericListPickerFormCellActivity) {
            // The dialog is created empty. The inflated view is attached and shown in
            // onViewCreated, because the view does not exist yet here.
            mAlertDialog = new MaterialAlertDialogBuilder(requireContext()).create();
            return mAlertDialog;
        } else {
            mBottomSheetDialog = new BottomSheetDialog(requireContext());

            Window window = mBottomSheetDialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                // A custom enter and exit animation is set on the window attributes, but only when
                // the window exists.
                layoutParams.windowAnimations = R.style.BottomSheetDialogAnimation;
            }
            return mBottomSheetDialog;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The ViewModel outlives configuration changes and holds the adapter and the selections
        // listener across recreation.
        mViewModel = new ViewModelProvider(this).get(GenericListPickerViewModel.class);

        Context context = getContext();
        if (context != null) {
            // Only windows whose width and height are both non-compact use the alert dialog. In
            // that case the title bar is removed, since the layout draws its own toolbar.
            mIsWindowSizeNotCompact = !Utility.isWindowWidthSizeCompact(context) && !Utility.isWindowHeightSizeCompact(context);

            if (mIsWindowSizeNotCompact) {
                setStyle(STYLE_NO_TITLE, 0);
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        // Inflate the layout for this fragment.
        mLayoutRes = R.layout.picker_fragment_layout;
        // Arguments take precedence over saved state. Because build() always sets arguments, the
        // saved-state branch only runs for an instance created without the builder.
        Bundle args = getArguments();
        if (args != null) {
            mLayoutRes = args.getInt(LAYOUT_RES);
        } else if (savedInstanceState != null) {
            mLayoutRes = savedInstanceState.getInt(LAYOUT_RES);
        }

        return inflater.inflate(mLayoutRes, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Context context = view.getContext();

        if (mAlertDialog != null) {
            // Let the dialog take focus and show the soft keyboard
            mAlertDialog.setView(view);
            mAlertDialog.show();
            mAlertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            mAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        final Bundle args = getArguments();
        mRecyclerViewId = R.id.filterList;
        // Arguments from the builder win over saved state. The builder always writes LAYOUT_RES
        // and RECYCLERVIEW_ID, so these defaults only last when there are no arguments.
        if (args != null) {
            mRecyclerViewId = args.getInt(RECYCLERVIEW_ID);
            mTitle = args.getString(TITLE);
            mFooterButtonLabel = args.getCharSequence("FOOTER_BUTTON_LABEL");

            // The prompt text is read only when the show flag is present, and the reset label only
            // with the reset flag. This keeps the field defaults for bundles written without them.
            if (args.containsKey("SHOW_PROMPT")) {
                mShowPrompt = args.getBoolean("SHOW_PROMPT");
                if (args.containsKey("PROMPT_TEXT")) {
                    mPromptText = args.getCharSequence("PROMPT_TEXT");
                }
            }

            if (args.containsKey("RESET_ENABLED")) {
                mResetEnabled = args.getBoolean("RESET_ENABLED");
                if (args.containsKey("RESET_BUTTON_LABEL")) {
                    mResetButtonLabel = args.getCharSequence("RESET_BUTTON_LABEL");
                }
            }
            mSaveSelection = args.getBoolean("SAVE_SELECTION");
        } else if (savedInstanceState != null) {
            mRecyclerViewId = savedInstanceState.getInt(RECYCLERVIEW_ID);
            mTitle = savedInstanceState.getCharSequence(TITLE);
            mFooterButtonLabel = savedInstanceState.getCharSequence("FOOTER_BUTTON_LABEL");

            if (savedInstanceState.containsKey("SHOW_PROMPT")) {
                mShowPrompt = savedInstanceState.getBoolean("SHOW_PROMPT");
                if (savedInstanceState.containsKey("PROMPT_TEXT")) {
                    mPromptText = savedInstanceState.getCharSequence("PROMPT_TEXT");
                }
            }

            if (savedInstanceState.containsKey("RESET_ENABLED")) {
                mResetEnabled = savedInstanceState.getBoolean("RESET_ENABLED");
                if (savedInstanceState.containsKey("RESET_BUTTON_LABEL")) {
                    mResetButtonLabel = savedInstanceState.getCharSequence("RESET_BUTTON_LABEL");
                }
            }
            mSaveSelection = savedInstanceState.getBoolean("SAVE_SELECTION");
        }

        mIsLandscapeOrientation = Utility.isLandscapeOrientation(context);

        mConstraintLayout = view.findViewById(R.id.list_picker_root);

        mRecyclerView = (RecyclerView) view.findViewById(mRecyclerViewId);
        mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mLinearLayout = (LinearLayout) view.findViewById(R.id.picker_layout);

        final Activity activity = getActivity();
        // Inside the host activity the adapter is owned by the activity, and back presses go
        // through onCancelBehavior so that they follow the same exit rules as cancelling the
        // dialog.
        if (activity instanceof GenericListPickerFormCellActivity) {
            final GenericListPickerFormCellActivity genericListPickerFormCellActivity = (GenericListPickerFormCellActivity) activity;
            mAdapter = genericListPickerFormCellActivity.getAdapter();
            mViewModel.setAdapter(mAdapter);

            OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
                @Override
                public void handleOnBackPressed() {
                    onCancelBehavior();
                }
            };
            genericListPickerFormCellActivity.getOnBackPressedDispatcher().addCallback(callback);
        } else {
            // After recreation the adapter comes from the ViewModel, because mAdapter set through
            // setGenericListPickerAdapter does not survive. On first creation the supplied adapter
            // is stored there for that reason.
            if (savedInstanceState != null) {
                mAdapter = mViewModel.getAdapter();
            } else {
                mViewModel.setAdapter(mAdapter);
            }

            // Only above Android 14 does this record the bottom system-bar inset for footer
            // placement. It returns CONSUMED, so child views of the root layout receive no insets
            // from this listener.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE && mConstraintLayout != null) {
                ViewCompat.setOnApplyWindowInsetsListener(mConstraintLayout, (v, windowInsets) -> {
                    Insets systemInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                    mConstraintLayoutBottomInset = systemInsets.bottom;

                    return WindowInsetsCompat.CONSUMED;
                });
            }
        }

        if (mConstraintLayout != null) {
            mConstraintLayout.setFitsSystemWindows(true);
        }
        mRecyclerView.setAdapter(mAdapter);

        mBottomSheetDragHandleView = (BottomSheetDragHandleView) view.findViewById(R.id.list_picker_bottom_sheet_drag_handle);
        if (mBottomSheetDragHandleView != null) {
            if (mBottomSheetDialog != null) {
                mBottomSheetDragHandleView.setVisibility(View.VISIBLE);
            }
        }

        mToolbar = (MaterialToolbar) view.findViewById(R.id.list_picker_toolbar);
        if (mToolbar != null) {
            mToolbar.setTitle(mTitle);
            mToolbar.setNavigationIcon((context.getResources()).getDrawable(R.drawable.ic_sap_icon_decline, context.getTheme()));
            int defaultColor = context.getResources().getColor(R.color.sap_fiori_android_off_black, context.getTheme());
            mToolbar.setNavigationIconTint(MaterialColors.getColor(context, R.attr.sap_fiori_color_t8, defaultColor));
            mToolbar.setNavigationContentDescription(context.getResources().getString(R.string.filter_close));
            // Tapping close never saves the selection by itself. exit() may still ask, and the
            // exit dialog can then set saving to true.
            mToolbar.setNavigationOnClickListener(view1 -> {
                setSaveSelection(false);
                exit();
            });

            mToolbar.setCollapseContentDescription(context.getResources().getString(R.string.exit_search));

            if (mToolbar instanceof FioriToolbar) {
                mToolbarNavigationButton = ((FioriToolbar) mToolbar).getNavigationButton();
                mToolbarNavigationButton.setBackground((context.getResources()).getDrawable(R.drawable.button_border, context.getTheme()));
            }

            mMenu = mToolbar.getMenu();
            if (mMenu != null) {
                mSearchMenuItem = mMenu.findItem(R.id.appbar_search_menu);
                if (mSearchMenuItem != null) {
                    mFioriSearchView = (FioriSearchView) mSearchMenuItem.getActionView();
                }

                mResetButton = mMenu.findItem(R.id.appbar_reset);
                if (mResetButton != null) {
                    mResetButton.setTitle(mResetButtonLabel);
                    mResetButton.setOnMenuItemClickListener(item -> {
                        resetSelections();
                        return true;
                    });
                }

                // This applies the visibility loaded from arguments now that the menu item exists.
                setResetEnabled(mResetEnabled);
            }
        }

        // The FAB is looked up from the root view, because it may live outside the inflated
        // fragment layout.
        if (!mAdapter.isSingleSelect() && mAdapter.isShowSelected()) {
            mFab = view.getRootView().findViewById(R.id.selected_fab);

            if (mFab != null) {
                mFab.setText(mAdapter.getSelectedText(true));
                mFab.setTextAppearance(R.style.TextAppearance_Fiori_Button_Contained);
                // Position 0 is the top of the list, where the selected items are shown.
                mFab.setOnClickListener(view1 -> mRecyclerView.scrollToPosition(0));
                // When the last selection is removed the FAB hides, but its text is left as it
                // was. Otherwise the text shows the new count string.
                mAdapter.setOnSelectedItemsCountChangedListener(s -> {
                    if (mAdapter.getSelection().isEmpty()) {
                        mFab.hide();
                    } else {
                        mFab.setText(s);
                    }
                });

                setFabContentDescription(context.getResources().getString(R.string.filter_fab_content_description));
            }
        }

        // A tap on a single-select item that dismisses the picker counts as confirming, so the
        // selection is saved.
        mAdapter.setOnDismissOnSingleSelectionListener(() -> {
            setSaveSelection(true);
            dismiss();
        });

        mAppBarLayout = (AppBarLayout) view.findViewById(R.id.list_picker_appbar_layout);
        if (mAppBarLayout != null) {
            mAppBarLayout.setFitsSystemWindows(true);
        }
        setToolbarElevation();

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                setFabVisibility();
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (mAppBarLayout != null) {
                    // The resting elevation is non-zero only in night mode. The branches below
                    // then replace it with the scrolling or idle value for those scroll states.
                    float elevation = 0;
                    if (Utility.isNightMode(recyclerView.getContext())) {
                        elevation = mAppBarLayout.getContext()
                                .getResources()
                                .getDimension(R.dimen.generic_list_picker_top_app_bar_idle_elevation);
                    }

                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                        float scrollingElevation = mAppBarLayout.getContext()
                                .getResources()
                                .getDimension(R.dimen.generic_list_picker_top_app_bar_scrolling_elevation);
                        elevation = scrollingElevation;
                        mAppBarLayout.setLifted(true);
                    } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        float idleElevation = mAppBarLayout.getContext()
                                .getResources()
                                .getDimension(R.dimen.generic_list_picker_top_app_bar_idle_elevation);
                        elevation = idleElevation;
                        mAppBarLayout.setLifted(false);
                    }

                    if (mAlertDialog != null) {
                        float alertElevation = mAppBarLayout.getContext()
                                .getResources()
                                .getDimension(R.dimen.generic_list_picker_top_app_bar_alert_dialog_elevation) - 1;
                        elevation += alertElevation;
                    }

                    mToolbar.setElevation(elevation);
                    // The background color is recomputed from the elevation, so the toolbar tint
                    // follows the lift state.
                    mToolbar.setBackgroundColor(Utility.getTrueSurfaceColor(mToolbar.getContext(), elevation));

                    // In landscape the app bar background is replaced on every scroll state
                    // change, because the new solid color would otherwise drop the rounded
                    // corners.
                    if (mIsLandscapeOrientation) {
                        mAppBarLayout.setBackground(getRoundedCorner(mAppBarLayout));
                    }
                }
            }
        });

        mFooter = (PersistentFooter) view.findViewById(R.id.list_picker_footer);
        if (mFooter != null) {
            // An empty label keeps the footer's own default text.
            if (!TextUtils.isEmpty(mFooterButtonLabel)) {
                mFooter.setPrimaryText(mFooterButtonLabel);
            }
            // The primary footer action saves and dismisses without the exit dialog.
            mFooter.setPrimaryActionClickListener(view1 -> {
                setSaveSelection(true);
                dismiss();
            });

            setPrompt(mShowPrompt);
        }

        mFioriProgressBar = (FioriProgressBar) view.findViewById(R.id.list_picker_progress_bar);

        // On recreation the saved values override the builder arguments for these flags, so
        // runtime changes made through the setters survive rotation.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("SEARCH_ENABLED")) {
                mSearchEnabled = savedInstanceState.getBoolean("SEARCH_ENABLED");
            }

            if (savedInstanceState.containsKey("SHOW_EXIT_DIALOG")) {
                mShowExitDialog = savedInstanceState.getBoolean("SHOW_EXIT_DIALOG");
            }

            if (savedInstanceState.containsKey("DISMISS_ON_SINGLE_SELECTION")) {
                mDismissOnSingleSelection = savedInstanceState.getBoolean("DISMISS_ON_SINGLE_SELECTION");
            }

            if (savedInstanceState.containsKey("HIDE_FOOTER_WHEN_DISMISS_ON_SINGLE_SELECTION")) {
                mHideFooterWhenDismissOnSingleSelection = savedInstanceState.getBoolean("HIDE_FOOTER_WHEN_DISMISS_ON_SINGLE_SELECTION");
            }

            // The sheet's expanded flag and state are restored only when the recreated fragment is
            // again a bottom sheet. A window now classed as non-compact ignores them.
            if (mBottomSheetDialog != null) {
                if (savedInstanceState.containsKey(SHOW_EXPANDED)) {
                    setShowExpanded(savedInstanceState.getBoolean(SHOW_EXPANDED));
                }

                if (savedInstanceState.containsKey(STATE)) {
                    mState = savedInstanceState.getInt(STATE, BottomSheetBehavior.STATE_HALF_EXPANDED);
                }
            }

            if (savedInstanceState.containsKey(PROGRESSBAR_VISIBLE)) {
                toggleFioriProgressBarVisibility(savedInstanceState.getBoolean(PROGRESSBAR_VISIBLE));
            }

            // The selections listener is taken back from the ViewModel, because listener fields
            // are not saved in the bundle.
            if (mViewModel != null) {
                mOnSelectionsUpdatedListener = mViewModel.getOnSelectionsUpdatedListener();
            }

            // If original selections already exists, use it
            if (savedInstanceState.containsKey(ORIGINAL_SELECTIONS)) {
                mOriginalSelections = (List<T>) savedInstanceState.getSerializable(ORIGINAL_SELECTIONS);
            } else {
                mOriginalSelections = new ArrayList<>(mAdapter.getSelection());
            }
        } else {
            if (args != null) {
                if (args.containsKey("SEARCH_ENABLED")) {
                    mSearchEnabled = args.getBoolean("SEARCH_ENABLED");
                }

                if (args.containsKey("SHOW_EXIT_DIALOG")) {
                    mShowExitDialog = args.getBoolean("SHOW_EXIT_DIALOG");
                }

                if (args.containsKey("DISMISS_ON_SINGLE_SELECTION")) {
                    mDismissOnSingleSelection = args.getBoolean("DISMISS_ON_SINGLE_SELECTION");
                }

                if (args.containsKey("HIDE_FOOTER_WHEN_DISMISS_ON_SINGLE_SELECTION")) {
                    mHideFooterWhenDismissOnSingleSelection = args.getBoolean("HIDE_FOOTER_WHEN_DISMISS_ON_SINGLE_SELECTION");
                }

                // A caller can pass ORIGINAL_SELECTIONS in the arguments. Otherwise the adapter's
                // selection at first display becomes the baseline for reset and for change
                // detection.
                if (args.containsKey(ORIGINAL_SELECTIONS)) {
                    mOriginalSelections = (List<T>) args.getSerializable(ORIGINAL_SELECTIONS);
                } else {
                    mOriginalSelections = new ArrayList<>(mAdapter.getSelection());
                }
            } else if (mAdapter != null) {
                mOriginalSelections = new ArrayList<>(mAdapter.getSelection());
            } else {
                // With neither arguments nor an adapter, the baseline is an empty list, so that
                // exit and getValue never see null here.
                mOriginalSelections = new ArrayList<>();
            }

            if (mBottomSheetDialog != null) {
                // On first creation the initial sheet state follows the show-expanded flag set
                // before the view existed.
                mState = mShowExpanded ? BottomSheetBehavior.STATE_EXPANDED : BottomSheetBehavior.STATE_HALF_EXPANDED;
            }

            if (mViewModel != null) {
                mViewModel.setOnSelectionsUpdatedListener(mOnSelectionsUpdatedListener);
            }
        }

        // Re-running the setters applies the loaded flags to the now existing menu items, adapter
        // and footer. setDismissOnSingleSelection requires mAdapter to be non-null.
        setSearchEnabled(mSearchEnabled);
        setShowExitDialog(mShowExitDialog);
        setDismissOnSingleSelection(mDismissOnSingleSelection);
        setHideFooterWhenDismissOnSingleSelection(mHideFooterWhenDismissOnSingleSelection);

        if (mFioriSearchView != null) {
            mFioriSearchView.setBackgroundResource(android.R.color.transparent);
            // The maximum width lets the expanded search view fill the toolbar instead of the
            // default width.
            mFioriSearchView.setMaxWidth(Integer.MAX_VALUE);
            mFioriSearchView.setIconifiedByDefault(true);
            ImageView searchCloseButton = (ImageView) mFioriSearchView.findViewById(com.google.android.material.R.id.search_close_btn);
            if (searchCloseButton != null) {
                int defaultColor = getResources().getColor(R.color.search_on_action_bar_color, null);
                searchCloseButton.setColorFilter(MaterialColors.getColor(context, R.attr.colorOnPrimary, defaultColor));
                searchCloseButton.setBackground(
                        context.getResources()
                                .getDrawable(R.drawable.button_border, context.getTheme())
                );
            }

            if (mSearchMenuItem != null) {
                mSearchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        // While search is expanded the selected section is hidden and the FAB is
                        // hidden, so results list only matching items. On collapse the section is
                        // restored and the FAB rule is applied again.
                        mAdapter.setShowSelected(false);
                        mAdapter.notifyDataSetChanged();
                        if (mFab != null) {
                            mFab.hide();
                        }
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        mAdapter.setShowSelected(true);
                        mAdapter.notifyDataSetChanged();
                        setFabVisibility();
                        return true;
                    }
                });
            }

            mFioriSearchView.setOnQueryTextListener(mQueryTextListener);
            mFioriSearchView.setOnQueryTextFocusChangeListener((view1, hasFocus) -> {
                // Losing query focus restores dragging that was switched off when search was
                // opened. The user's focus listener is then always forwarded, whatever the focus
                // value.
                if (!hasFocus) {
                    if (mBottomSheetDialog != null) {
                        final FrameLayout bottomSheet = mBottomSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
                        if (bottomSheet != null) {
                            BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                            bottomSheetBehavior.setDraggable(true);
                        }
                    }
                }

                if (mOnQueryTextFocusChangeListener != null) {
                    mOnQueryTextFocusChangeListener.onFocusChange(view1, hasFocus);
                }
            });
        }

        if (mBottomSheetDialog != null) {
            final FrameLayout bottomSheet = mBottomSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                final BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
                // This caps the sheet width so that it does not stretch across wide compact-height
                // windows.
                behavior.setMaxWidth((int) context.getResources().getDimension(R.dimen.generic_list_picker_max_width));

                if (mFioriSearchView != null) {
                    // When clicked, we would not want the bottom sheet dialog to collapse when search is clicked.
                    mFioriSearchView.setOnSearchClickListener(view1 -> {
                        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        behavior.setDraggable(false);
                    });
                }

                BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(@NonNull View view, int newState) {
                        // mState follows every state change so that onSaveInstanceState,
                        // setToolbarRoundedCorner and onSlide all see the live sheet state.
                        mState = newState;
                        if (mBottomSheetDragHandleView != null) {
                            // The drag handle is hidden when the sheet is fully expanded and shown
                            // again only when it is collapsed. Other states leave its visibility
                            // unchanged.
                            if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                                mBottomSheetDragHandleView.setVisibility(View.GONE);
                            } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                                mBottomSheetDragHandleView.setVisibility(View.VISIBLE);
                            }
                        }
                        setToolbarRoundedCorner(view);
                        setTransparency(newState);
                    }

                    @Override
                    public void onSlide(@NonNull View view, float slideOffset) {
                        if (mFooter != null) {
                            if (mState == BottomSheetBehavior.STATE_HALF_EXPANDED) {
                                // In the half-expanded state the footer is pinned to the visible
                                // bottom edge of the sheet rather than to the layout's bottom.
                                // Example: sheet height 2000, top 1000, footer 150, inset 48 gives
                                // Y = 2000 - 1000 - 150 - 48 = 802. Without this the footer would
                                // sit below the screen edge while the sheet is only half open.
                                int footerYPos = view.getHeight() - view.getTop() - mFooter.getHeight() - mConstraintLayoutBottomInset;
                                mFooter.setY(footerYPos);
                            } else {
                                // In any other state the footer is placed at the bottom of the
                                // root layout. This relies on mConstraintLayout being non-null
                                // whenever the footer exists.
                                mFooter.setY(mConstraintLayout.getHeight() - mFooter.getHeight());
                            }
                        }
                    }
                };

                mBottomSheetDialog.setOnShowListener((DialogInterface.OnShowListener) dialog -> {
                    View searchEditText = (mFioriSearchView == null) ? null : mFioriSearchView.findViewById(com.google.android.material.R.id.search_src_text);

                    // Skipping the collapsed state and turning off fit-to-contents lets the sheet
                    // use STATE_HALF_EXPANDED, which is the default for mState.
                    behavior.setSkipCollapsed(true);
                    behavior.setFitToContents(false);
                    // A sheet that is shown expanded cannot be dragged, so it cannot be dismissed
                    // by swiping down.
                    behavior.setDraggable(!mShowExpanded);

                    // Landscape, or a search field that already has focus after recreation, always
                    // opens fully. This keeps the search text and keyboard usable. Otherwise the
                    // state restored or chosen in mState is applied.
                    if (mIsLandscapeOrientation || (searchEditText != null && searchEditText.hasFocus())) {
                        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    } else {
                        behavior.setState(mState);
                    }

                    setToolbarRoundedCorner(bottomSheet);

                    if (activity != null) {
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                        // The peek height is half the display height in pixels. Example: a 2400 px
                        // display gives a 1200 px peek.
                        behavior.setPeekHeight(displayMetrics.heightPixels / 2);
                    }

                    // The callback is added only when the dialog is shown. The behavior only
                    // exists once the dialog has its content, and onStateChanged writes mState,
                    // which is later saved in onSaveInstanceState.
                    behavior.addBottomSheetCallback(bottomSheetCallback);
                    // Calling onSlide once by hand places the footer for the initial state before
                    // the user drags. Otherwise it would stay at its inflated position until the
                    // first slide event.
                    bottomSheetCallback.onSlide(bottomSheet, 0f);

                    setTransparency(behavior.getState());

                    if (mBottomSheetDragHandleView != null) {
                        // The drag handle only expands the sheet on click when an external
                        // keyboard is present. This gives keyboard users a way to open the sheet
                        // without dragging.
                        if (Utility.isExternalKeyboardConnected(context)) {
                            mBottomSheetDragHandleView.setOnClickListener(click -> behavior.setState(BottomSheetBehavior.STATE_EXPANDED));
                        }
                    }
                });
            }
        }

        if (mOnFragmentViewCreatedListener != null) {
            mOnFragmentViewCreatedListener.onFragmentViewCreated(view);
        }

        if (mBottomSheetDialog != null) {
            // Key handling is attached to whichever dialog exists, so that Meta+Tab moves focus
            // between the picker's areas.
            mBottomSheetDialog.setOnKeyListener((dialog, keyCode, event) -> setKeyboardFocus(view, keyCode, event));
        } else if (mAlertDialog != null) {
            mAlertDialog.setOnKeyListener((dialog, keyCode, event) -> setKeyboardFocus(view, keyCode, event));
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        onCancelBehavior();
    }

    /**
     * The PREVENT policy stops the RecyclerView from restoring scroll state during teardown.
     */
    @Override
    public void dismiss() {
        if (mAdapter != null) {
            mAdapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT);
        }

        Activity activity = getActivity();
        // In the host activity the chosen value is written back into the shared adapter and the
        // activity is finished. The selections listener is not called on this path.
        if (activity instanceof GenericListPickerFormCellActivity) {
            mAdapter.setSelections(getValue());
            activity.finish();
        } else {
            super.dismiss();
            // After the dialog is removed, listeners get getValue(), which is the current or
            // original selection depending on mSaveSelection. The adapter is then reset to that
            // value, so a discarded edit is rolled back.
            updateSelections();
        }
    }

    @Override
    public void onDestroyView() {
        mAlertDialog = null;
        mBottomSheetDialog = null;
        mBottomSheetDragHandleView = null;
        mAppBarLayout = null;
        mConstraintLayout = null;
        mLayoutManager = null;
        mLinearLayout = null;
        mToolbar = null;
        mToolbarNavigationButton = null;
        mFab = null;
        mFooter = null;
        mMenu = null;
        mResetButton = null;
        mSearchMenuItem = null;
        mFioriSearchView = null;
        mFioriProgressBar = null;
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putBoolean("SEARCH_ENABLED", mSearchEnabled);
        outState.putBoolean("RESET_ENABLED", mResetEnabled);
        outState.putBoolean("SHOW_EXIT_DIALOG", mShowExitDialog);
        outState.putCharSequence(TITLE, mTitle);
        outState.putCharSequence("FOOTER_BUTTON_LABEL", mFooterButtonLabel);
        outState.putBoolean("DISMISS_ON_SINGLE_SELECTION", mDismissOnSingleSelection);
        outState.putBoolean("HIDE_FOOTER_WHEN_DISMISS_ON_SINGLE_SELECTION", mHideFooterWhenDismissOnSingleSelection);
        outState.putInt(LAYOUT_RES, mLayoutRes);
        outState.putInt(RECYCLERVIEW_ID, mRecyclerViewId);
        outState.putBoolean("SHOW_PROMPT", mShowPrompt);
        outState.putCharSequence("PROMPT_TEXT", mPromptText);
        outState.putBoolean(PROGRESSBAR_VISIBLE, mFioriProgressBarVisible);

        // Sheet state is saved only for a bottom sheet. It is read back only when the recreated
        // fragment is again a bottom sheet.
        if (mBottomSheetDialog != null) {
            outState.putBoolean(SHOW_EXPANDED, mShowExpanded);
            outState.putInt(STATE, mState);
        }

        outState.putBoolean("SAVE_SELECTION", mSaveSelection);
        // The cast requires mOriginalSelections to be an ArrayList. A list of another type passed
        // through setOriginalSelections or from arguments will fail here.
        outState.putSerializable(ORIGINAL_SELECTIONS, (ArrayList<T>) mOriginalSelections);
    }

    /**
     * Get the BottomSheetDialog used in the fragment.
     *
     * @return BottomSheetDialog
     */
    public BottomSheetDialog getBottomSheetDialog() {
        return mBottomSheetDialog;
    }

    /**
     * Get the state for the BottomSheetDialog object.
     *
     * @return BottomSheetDialog's BottomSheetBehavior.State.
     */
    public int getBottomSheetDialogState() {
        return mState;
    }

    /**
     * Gets the AlertDialog used in the fragment.
     *
     * @return AlertDialog
     */
    public AlertDialog getAlertDialog() {
        return mAlertDialog;
    }

    /**
     * Gets the AppBarLayout used in the app bar.
     *
     * @return AppBarLayout
     */
    public AppBarLayout getAppBarLayout() {
        return mAppBarLayout;
    }

    /**
     * Sets the AppBarLayout.
     *
     * @param mAppBarLayout The AppBarLayout to set.
     */
    public void setAppBarLayout(AppBarLayout mAppBarLayout) {
        this.mAppBarLayout = mAppBarLayout;
    }

    /**
     * Get the ConstraintLayout at the root of the fragment.
     *
     * @return ConstraintLayout
     */
    public View getConstraintLayout() {
        return mConstraintLayout;
    }

    /**
     * Set the ConstraintLayout.
     *
     * @param mConstraintLayout The ConstraintLayout to set.
     */
    public void setConstraintLayout(View mConstraintLayout) {
        this.mConstraintLayout = mConstraintLayout;
    }

    /**
     * Gets the recycler view.
     *
     * @return RecyclerView
     */
    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /**
     * Sets the recycler view.
     *
     * @param mRecyclerView The recycler view to set.
     */
    public void setRecyclerView(RecyclerView mRecyclerView) {
        this.mRecyclerView = mRecyclerView;
    }

    /**
     * Gets the layout manager managing the recycler view.
     *
     * @return RecyclerView.LayoutManager
     */
    public RecyclerView.LayoutManager getLayoutManager() {
        return mLayoutManager;
    }

    /**
     * Sets the layout manager managing the recycler view.
     *
     * @param mLayoutManager The layout manager to set.
     */
    public void setLayoutManager(LinearLayoutManager mLayoutManager) {
        this.mLayoutManager = mLayoutManager;
    }

    /**
     * Gets the original selections.
     *
     * @return The adapter's original list of selected items.
     */
    public List<T> getOriginalSelections() {
        return mOriginalSelections;
    }

    /**
     * Sets the original selections.
     *
     * @param mOriginalSelections the list of original selected items.
     */
    public void setOriginalSelections(List<T> mOriginalSelections) {
        this.mOriginalSelections = mOriginalSelections;
    }

    /**
     * Gets the toolbar used as the app bar.
     *
     * @return MaterialToolbar used as the toolbar
     */
    public MaterialToolbar getToolbar() {
        return mToolbar;
    }

    /**
     * Sets the toolbar.
     *
     * @param mToolbar The toolbar to set.
     */
    public void setToolbar(MaterialToolbar mToolbar) {
        this.mToolbar = mToolbar;
    }

    /**
     * Gets the ExtendedFloatingActionButton used as the fab button.
     *
     * @return ExtendedFloatingActionButton used as the FAB button.
     */
    public ExtendedFloatingActionButton getFab() {
        return mFab;
    }

    /**
     * Sets the fab button.
     *
     * @param mFab The fab button to set.
     */
    public void setFab(ExtendedFloatingActionButton mFab) {
        this.mFab = mFab;
    }

    /**
     * Sets the content description of the FAB button.
     *
     * @param contentDescription the content description to set
     */
    public void setFabContentDescription(CharSequence contentDescription) {
        if (mFab != null) {
            // This replaces the FAB's accessibility delegate so that the click action is announced
            // with this description.
            ViewCompat.setAccessibilityDelegate(
                    mFab, new AccessibilityDelegateCompat() {
                        @Override
                        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                            super.onInitializeAccessibilityNodeInfo(host, info);
                            AccessibilityNodeInfoCompat.AccessibilityActionCompat jump = new AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                                    AccessibilityNodeInfoCompat.ACTION_CLICK, contentDescription);
                            info.addAction(jump);
                        }
                    }
            );
        }
    }

    /**
     * Gets the PersistentFooter used as the footer.
     *
     * @return PersistentFooter
     */
    public PersistentFooter getFooter() {
        return mFooter;
    }

    /**
     * Sets the footer.
     *
     * @param mFooter The footer to set.
     */
    public void setFooter(PersistentFooter mFooter) {
        this.mFooter = mFooter;
    }

    /**
     * Sets the footer button label.
     *
     * @param mFooterButtonLabel The footer button label to set.
     */
    public void setFooterButtonLabel(CharSequence mFooterButtonLabel) {
        this.mFooterButtonLabel = mFooterButtonLabel;
    }

    /**
     * Gets the menu used in the app bar.
     *
     * @return Menu used in the toolbar.
     */
    public Menu getMenu() {
        return mMenu;
    }

    /**
     * Sets the menu used in the toolbar.
     *
     * @param mMenu Menu to set.
     */
    public void setMenu(Menu mMenu) {
        this.mMenu = mMenu;
    }

    /**
     * Gets the search menu item.
     *
     * @return MenuItem used as the search menu item.
     */
    public MenuItem getSearchMenuItem() {
        return mSearchMenuItem;
    }

    /**
     * Sets the search menu item.
     *
     * @param mSearchMenuItem the search menu item to set.
     */
    public void setSearchMenuItem(MenuItem mSearchMenuItem) {
        this.mSearchMenuItem = mSearchMenuItem;
    }

    /**
     * Gets the search view.
     *
     * @return FioriSearchView used in the app bar.
     */
    public FioriSearchView getFioriSearchView() {
        return mFioriSearchView;
    }

    /**
     * Sets the search view.
     *
     * @param mFioriSearchView the FioriSearchView to set.
     */
    public void setFioriSearchView(FioriSearchView mFioriSearchView) {
        this.mFioriSearchView = mFioriSearchView;
    }

    /**
     * Gets the selections updated listener.
     *
     * @return GenericListPickerSelectionsUpdatedListener
     */
    public GenericListPickerSelectionsUpdatedListener<T> getSelectionChangedListener() {
        return mOnSelectionsUpdatedListener;
    }

    /**
     * Sets the listener triggered when the selections are updated.
     *
     * @param mOnSelectionsUpdatedListener the listener to set.
     */
    public void setOnSelectionsUpdatedListener(GenericListPickerSelectionsUpdatedListener<T> mOnSelectionsUpdatedListener) {
        // The listener is also stored in the ViewModel so that it is still available after
        // recreation.
        this.mOnSelectionsUpdatedListener = mOnSelectionsUpdatedListener;
        if (mViewModel != null) {
            mViewModel.setOnSelectionsUpdatedListener(mOnSelectionsUpdatedListener);
        }
    }

    /**
     * Gets the title.
     *
     * @return CharSequence used as the title.
     */
    public CharSequence getTitle() {
        return mTitle;
    }

    /**
     * Sets the title.
     *
     * @param mTitle the title to set.
     */
    public void setTitle(CharSequence mTitle) {
        this.mTitle = mTitle;
    }

    /**
     * To check whether to show a confirmation dialog when user attempts to cancel an action while changes
     * have already been made within the fragment.
     * For e.g., when user selects a few items and tries to exit the onscreen list picker then a confirmation
     * is to be shown.
     *
     * @return  true if exit dialog is shown in such scenario, otherwise false.
     */
    public boolean isShowExitDialog() {
        return mShowExitDialog;
    }

    /**
     * Sets whether to show a confirmation dialog when a dismissal happens while changes have already been
     * made (e.g. selection of items) within the fragment.
     *
     * @param mShowExitDialog  if  set to {@code true} then will always show the exit dialog on cancel behavior
     *                              otherwise if set to {@code false} exit dialog is hidden and by default selections
     *                              will be saved.
     */
    public void setShowExitDialog(boolean mShowExitDialog) {
        this.mShowExitDialog = mShowExitDialog;
    }

    /**
     * Gets the show expanded property.
     *
     * @return true if the bottom sheet dialog is set to be shown expanded.
     */
    public boolean isShowExpanded() {
        return mShowExpanded;
    }

    /**
     * Sets the show expanded property.
     *
     * @param mShowExpanded whether the list picker dialog should be shown expanded.
     */
    public void setShowExpanded(boolean mShowExpanded) {
        // This also moves mState. If the sheet already exists it switches to the new state
        // immediately. Otherwise the value is applied when the sheet is shown.
        this.mShowExpanded = mShowExpanded;
        mState = (mShowExpanded) ? BottomSheetBehavior.STATE_EXPANDED : BottomSheetBehavior.STATE_HALF_EXPANDED;

        if (mBottomSheetDialog != null) {
            FrameLayout bottomSheet = (FrameLayout) mBottomSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                BottomSheetBehavior.from(bottomSheet).setState(mState);
            }
        }
    }

    /**
     * Gets whether the list picker dialog is set to be dismissed when a single item is clicked.
     *
     * @return true if the dialog is set to be dismissed when a single item is clicked, false otherwise.
     */
    public boolean isDismissOnSingleSelection() {
        return mDismissOnSingleSelection;
    }

    /**
     * Sets whether the list picker dialog is set to be dismissed when a single item is clicked.
     *
     * @param mDismissOnSingleSelection whether the list picker dialog is set to be dismissed when a single item is clicked.
     */
    public void setDismissOnSingleSelection(boolean mDismissOnSingleSelection) {
        this.mDismissOnSingleSelection = mDismissOnSingleSelection;
        // This requires the adapter to be set first, through setGenericListPickerAdapter or the
        // host activity.
        mAdapter.setDismissOnSingleSelection(mDismissOnSingleSelection);
    }

    /**
     * Gets whether the footer is hidden when the dialog is dismissed when a single line item is clicked.
     *
     * @return true if the footer is hidden when the dialog is dismissed when a single line item is clicked, false otherwise.
     */
    public boolean isHideFooterWhenDismissOnSingleSelection() {
        return mHideFooterWhenDismissOnSingleSelection;
    }

    /**
     * Sets whether the footer is hidden when the dialog is dismissed when a single line item is clicked.
     *
     * @param mHideFooterWhenDismissOnSingleSelection whether the footer is hidden when the
     *                                                dialog is dismissed when a single line item is clicked.
     */
    public void setHideFooterWhenDismissOnSingleSelection(boolean mHideFooterWhenDismissOnSingleSelection) {
        this.mHideFooterWhenDismissOnSingleSelection = mHideFooterWhenDismissOnSingleSelection;
        // The footer is hidden only when both flags are true. Clearing either flag later does not
        // show it again.
        if (mFooter != null && mDismissOnSingleSelection && mHideFooterWhenDismissOnSingleSelection) {
            mFooter.setVisibility(View.GONE);
        }
    }

    /**
     * Check if search menu item is present.
     *
     * @return true if search menu item is present in the toolbar.
     */
    public boolean isSearchEnabled() {
        return mSearchEnabled;
    }

    /**
     * Sets whether to use the {@link FioriSearchView} in the dialog.
     *
     * @param mSearchEnabled whether to use the {@link FioriSearchView} in the dialog.
     */
    public void setSearchEnabled(boolean mSearchEnabled) {
        this.mSearchEnabled = mSearchEnabled;
        if (mSearchMenuItem != null) {
            mSearchMenuItem.setVisible(mSearchEnabled);
        }
    }

    /**
     * Check if reset menu item is present.
     *
     * @return true if reset menu item is present in the toolbar.
     * False if not present.
     */
    public boolean isResetEnabled() {
        return mResetEnabled;
    }

    /**
     * Set whether to use the reset option in the toolbar of the dialog.
     *
     * @param mResetEnabled true to show the reset option, false otherwise.
     */
    public void setResetEnabled(boolean mResetEnabled) {
        this.mResetEnabled = mResetEnabled;
        if (mResetButton != null) {
            mResetButton.setVisible(mResetEnabled);
        }
    }

    /**
     * Gets the label of the reset button.
     *
     * @return CharSequence used as the label of the reset button.
     */
    public CharSequence getResetButtonLabel() {
        return mResetButtonLabel;
    }

    /**
     * Sets the label for the reset button.
     *
     * @param mResetButtonLabel the label to set.
     */
    public void setResetButtonLabel(CharSequence mResetButtonLabel) {
        this.mResetButtonLabel = mResetButtonLabel;
    }

    /**
     * Sets the dialog to have at most one item clicked.
     *
     * @param singleSelect Whether the dialog is set to have at most one item clicked.
     */
    public void setSingleSelectOnly(boolean singleSelect) {
        mAdapter.setSingleSelect(singleSelect);
    }

    /**
     * Sets whether to show selected items.
     *
     * @param show Whether to show selected items.
     */
    public void showSelected(boolean show) {
        mAdapter.setShowSelected(show);
    }

    /**
     * Sets whether deselecting the selected item is allowed.
     *
     * @param clearSingleSelection the selected item when clicked
     * can be deselected if set to true.
     */
    public void setClearSingleSelection(boolean clearSingleSelection) {
        mAdapter.setClearSingleSelection(clearSingleSelection);
    }

    /**
     * Sets whether the list is laid out from left to right.
     *
     * @param leftToRight Set whether layout from left to right.
     */
    public void setLeftToRight(boolean leftToRight) {
        mAdapter.setLeftToRight(leftToRight);
    }

    /**
     * Sets the label used for the all items header.
     *
     * @param label CharSequence to display as the label.
     */
    public void setAllItemLabel(CharSequence label) {
        mAdapter.setAllItemLabel(label);
    }

    /**
     * Sets the label used for the selected items header.
     *
     * @param label CharSequence to display as the label.
     */
    public void setSelectedItemLabel(CharSequence label) {
        mAdapter.setSelectedItemLabel(label);
    }

    /**
     * Notifies any registered observers of this adapter's data set has changed.
     * The recycler view is updated in this method.
     */
    public final void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }


    /**
     * Gets the current selected items.
     * @return List of selected items.
     */
    public List<T> getValue() {
        // When saving, the selection is read from the adapter attached to the RecyclerView. With
        // no view or a foreign adapter the result is empty. When not saving, a copy of the
        // baseline is returned, so callers cannot change mOriginalSelections through the result.
        if (mSaveSelection) {
            final RecyclerView.Adapter adapter = (mRecyclerView != null) ? mRecyclerView.getAdapter() : null;
            if (adapter instanceof GenericListPickerAdapterInternal) {
                return new ArrayList<>(((GenericListPickerAdapterInternal<?, T>) adapter).getSelection());
            } else {
                return Collections.emptyList();
            }
        } else {
            // Selections are not saved, so return the original ones
            return new ArrayList<>(mOriginalSelections);
        }
    }

    /**
     * Sets the current selections.
     * @param selections the list to be set.
     */
    public void setValue(List<T> selections) {
        mAdapter.setSelections(selections);
    }

    /**
     * Gets the list picker adapter.
     * @return GenericListPickerAdapterInternal
     */
    public GenericListPickerAdapterInternal<V, T> getAdapter() {
        return mAdapter;
    }

    /**
     * Set the custom generic list picker adapter.
     *
     * @param context the current context.
     * @param adapter the generic list picker adapter extended from GenericListPickerFormCellAdapter.
     */
    public void setGenericListPickerAdapter(final Context context, GenericListPickerFormCellAdapter<V, T> adapter) {
        // This wraps the caller's adapter in the internal adapter. It must be called before the
        // view is created on first display, or onViewCreated has no adapter to attach.
        mAdapter = new GenericListPickerAdapterInternal<>(context, adapter);

        if (mViewModel != null) {
            mViewModel.setAdapter(mAdapter);
        }

        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    /**
     * Set the on query text listener for the Fiori Search View.
     * It is invoked when StartSearch action of the FioriSearchView's field is triggered.
     *
     * @param listener the callback that will report an action after a user requests a search.
     */
    public void setSearchOnQueryTextListener(SearchView.OnQueryTextListener listener) {
        mQueryTextListener = listener;
        if (mFioriSearchView != null) {
            mFioriSearchView.setOnQueryTextListener(listener);
        }
    }

    /**
     * Set the on query text focus change listener for the Fiori Search View.
     * This listener is invoked when the focus of the query text of the {@link FioriSearchView} changes.
     *
     * @param listener  the callback that you will get notified when the focus of the query text changes.
     */
    public void setSearchOnQueryTextFocusChangeListener(View.OnFocusChangeListener listener) {
        mOnQueryTextFocusChangeListener = listener;
        if (mFioriSearchView != null) {
            mFioriSearchView.setOnQueryTextFocusChangeListener(listener);
        }
    }

    /**
     * Gets the show prompt property which controls the footer's helper text visibility.
     *
     * @return true if the show prompt property is set.
     */
    public boolean isShowPrompt() {
        return mShowPrompt;
    }

    /**
     * Sets the show prompt property which controls the footer's helper text visibility.
     *
     * @param mShowPrompt whether the footer's helper text will be shown.
     */
    public void setShowPrompt(boolean mShowPrompt) {
        this.mShowPrompt = mShowPrompt;
        setPrompt(mShowPrompt);
    }

    /**
     * Gets the prompt text used as the helper text for the footer.
     *
     * @return CharSequence used as the footer's helper text.
     */
    public CharSequence getPromptText() {
        return mPromptText;
    }

    /**
     * Sets the prompt text.
     *
     * @param mPromptText the text used as the footer's helper text.
     */
    public void setPromptText(CharSequence mPromptText) {
        this.mPromptText = mPromptText;
    }

    /**
     * Returns whether the current selections are saved when the list picker is dismissed.
     *
     * @return true if the current selections are saved, false if the original selections are kept.
     */
    public boolean isSaveSelection() {
        return mSaveSelection;
    }

    /**
     * Sets whether the current selections are saved when the list picker is dismissed.
     *
     * @param mSaveSelection  if set to {@code true} then the current selections are saved, if set to {@code false}
     *                        then the original selections are kept.
     */
    public void setSaveSelection(boolean mSaveSelection) {
        this.mSaveSelection = mSaveSelection;
    }

    /**
     * Exit the fragment.
     * A confirmation dialog is shown if there are changes.
     */
    public void exit() {
        // Ask for confirmation only if enabled and the selections differ from the original ones.
        if (mShowExitDialog && mOriginalSelections != null && mAdapter != null && !mOriginalSelections.equals(mAdapter.getSelection())) {
            showExitDialog();
        } else {
            // Otherwise, dismiss without asking.
            dismiss();
        }
    }

    /**
     * Gets the callback invoked when the fragment's view has been created.
     *
     * @return the callback when the fragment's view has been created.
     */
    public OnFragmentViewCreatedListener getOnFragmentViewCreatedListener() {
        return mOnFragmentViewCreatedListener;
    }

    /**
     * Sets the callback invoked when the fragment's view has been created.
     *
     * @param mOnFragmentViewCreatedListener the callback to set.
     */
    public void setOnFragmentViewCreatedListener(OnFragmentViewCreatedListener mOnFragmentViewCreatedListener) {
        this.mOnFragmentViewCreatedListener = mOnFragmentViewCreatedListener;
    }

    /**
     * Resets the selections to the initial state of the selections.
     */
    public void resetSelections() {
        if (mAdapter != null) {
            // This restores the baseline selection and refreshes the FAB count and visibility.
            mAdapter.resetSelections(mOriginalSelections);
            if (mFab != null) {
                mFab.setText(mAdapter.getSelectedText(true));
                setFabVisibility();
            }
        }
    }

    /**
     * Toggles the visibility of the progress bar view that lets the user know data is loading.
     *
     * @param isVisible whether it is visible.
     */
    public void toggleFioriProgressBarVisibility(boolean isVisible) {
        // The flag is kept even without a view, so that the state can be saved and applied after
        // recreation.
        mFioriProgressBarVisible = isVisible;
        if (mFioriProgressBar != null) {
            mFioriProgressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Selects a single section using the sectionId.
     *
     * @param sectionId the sectionId of the section to select.
     */
    public void selectSection(T sectionId) {
        if (mAdapter != null) {
            mAdapter.addSection(sectionId);
        }
    }

    /**
     * Deselects a single section using the sectionId.
     *
     * @param sectionId the sectionId of the section to deselect.
     */
    public void deselectSection(T sectionId) {
        if (mAdapter != null) {
            mAdapter.removeSection(sectionId);
        }
    }

    private void showExitDialog() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            GenericListPickerExitDialogFragment exitDialogFragment = GenericListPickerExitDialogFragment.newInstance();
            exitDialogFragment.setListPickerDialogFragment(this);
            // The exit dialog's answer only sets the saving flag. Any later dismissal then reports
            // either the current or the original selections.
            exitDialogFragment.setOnExitDialogClosedListener(saveSelection -> {
                setSaveSelection(saveSelection);
            });
            exitDialogFragment.show(activity.getSupportFragmentManager(), "GenericListPickerExitDialogFragment");
        }
    }

    private void updateSelections() {
        // The listener must run before the adapter is reset, because getValue reads the adapter
        // while saving.
        final List<T> selection = getValue();
        if (mOnSelectionsUpdatedListener != null) {
            mOnSelectionsUpdatedListener.onSelectionsUpdated(selection);
        }

        // After calling onSelectionsUpdated, we would want to refresh the adapter with the new selections.
        mAdapter.setSelections(selection);
    }

    private void setFabVisibility() {
        // The FAB is only used for multi-select lists that show the selected section. In every
        // other case it is left alone.
        if (mFab != null && mAdapter != null && !mAdapter.isSingleSelect() && mAdapter.isShowSelected()) {
            // The FAB shows only when something is selected and the first visible item position is
            // above 1, that is, the list has scrolled past the first two rows. show() is called
            // only from GONE to avoid restarting the animation.
            if (!mAdapter.getSelection().isEmpty() && mLayoutManager != null && mLayoutManager.findFirstVisibleItemPosition() > 1) {
                if (mFab.getVisibility() == View.GONE) {
                    mFab.show();
                }
            } else {
                mFab.hide();
            }
        }
    }

    private void setToolbarRoundedCorner(View view) {
        setToolbarElevation();
        if (!mIsLandscapeOrientation) {
            // In portrait, top corners are rounded only while the sheet is half expanded. When the
            // sheet is fully expanded the previous background is left unchanged. In landscape they
            // are always rounded.
            if (mState == BottomSheetBehavior.STATE_HALF_EXPANDED) {
                view.setBackground(getRoundedCorner(view));
                if (mAppBarLayout != null) {
                    mAppBarLayout.setBackground(getRoundedCorner(mAppBarLayout));
                }
            }
        } else {
            view.setBackground(getRoundedCorner(view));
            if (mAppBarLayout != null) {
                mAppBarLayout.setBackground(getRoundedCorner(mAppBarLayout));
            }
        }
    }

    /**
     * This builds a background with rounded top corners that keeps the view's current color and
     * elevation. If the view already has a MaterialShapeDrawable, that drawable itself is changed
     * and returned. For any other drawable type, a plain MaterialShapeDrawable is used.
     */
    private MaterialShapeDrawable getRoundedCorner(View view) {
        float cornerRadius = getResources().getDimension(R.dimen.generic_list_picker_background_corner_radius);

        MaterialShapeDrawable materialShapeDrawable = new MaterialShapeDrawable();

        Drawable drawable = view.getBackground();
        if (drawable instanceof ColorDrawable) {
            ColorDrawable colorDrawable = (ColorDrawable) view.getBackground();
            // This guards the cast. If the drawable is null, which the instanceof check above
            // rules out, the fill color falls back to 0.
            int color = colorDrawable != null ? colorDrawable.getColor() : 0;
            materialShapeDrawable.setFillColor(ColorStateList.valueOf(color));
            // The elevation overlay makes the fill match the surface tint that the toolbar gets
            // from Utility.getTrueSurfaceColor at the same elevation.
            materialShapeDrawable.initializeElevationOverlay(getContext());
            materialShapeDrawable.setElevation(ViewCompat.getElevation(view));
        } else if (drawable instanceof MaterialShapeDrawable){
            materialShapeDrawable = (MaterialShapeDrawable) drawable;
        }

        materialShapeDrawable.setShapeAppearanceModel(
                materialShapeDrawable.getShapeAppearanceModel()
                        .toBuilder()
                        .setTopLeftCorner(CornerFamily.ROUNDED, cornerRadius)
                        .setTopRightCorner(CornerFamily.ROUNDED, cornerRadius)
                        .build());

        return materialShapeDrawable;
    }

    /**
     * The base elevation is 0 in light mode. In night mode it takes the idle value for a bottom
     * sheet or the alert-dialog value for an alert dialog. App bar and toolbar must get the same
     * elevation and surface color so they appear as one bar.
     */
    private void setToolbarElevation() {
        if (mAppBarLayout != null && mToolbar != null) {
            float elevation = 0;
            if (Utility.isNightMode(mAppBarLayout.getContext())) {
                if (mBottomSheetDialog != null) {
                    elevation = mAppBarLayout.getContext().getResources().getDimension(R.dimen.generic_list_picker_top_app_bar_idle_elevation);
                } else if (mAlertDialog != null) {
                    elevation = mAppBarLayout.getContext().getResources().getDimension(R.dimen.generic_list_picker_top_app_bar_alert_dialog_elevation);
                }
            }

            mAppBarLayout.setElevation(elevation);
            mAppBarLayout.setBackgroundColor(Utility.getTrueSurfaceColor(mAppBarLayout.getContext(), elevation));

            mToolbar.setElevation(elevation);
            mToolbar.setBackgroundColor(Utility.getTrueSurfaceColor(mToolbar.getContext(), elevation));
        }
    }

    private void setTransparency(int state) {
        if (mBottomSheetDialog.getWindow() != null) {
            // There is no dim when the sheet is shown expanded, or in portrait when it is expanded
            // or settling, because then the sheet covers the content. Otherwise the background is
            // dimmed by 0.6. This method assumes mBottomSheetDialog is non-null, so it is only
            // called from bottom sheet paths.
            if (mShowExpanded || (!mIsLandscapeOrientation && (state == BottomSheetBehavior.STATE_EXPANDED || state == BottomSheetBehavior.STATE_SETTLING))) {
                mBottomSheetDialog.getWindow().setDimAmount(0.0f);
            } else {
                mBottomSheetDialog.getWindow().setDimAmount(0.6f);
            }
        }
    }

    private void setPrompt(boolean isTextVisible) {
        if (mFooter != null) {
            // Helper text shows only when requested and non-empty. Otherwise it is hidden.
            if (isTextVisible && !TextUtils.isEmpty(mPromptText)) {
                mFooter.setHelperText(mPromptText);
                mFooter.showHelperText(true);
            } else {
                mFooter.showHelperText(false);
            }
        }
    }

    /**
     * With the exit dialog turned off, cancelling means keeping the changes. With it on, the
     * saving flag is left as it is and exit() decides whether to ask.
     */
    private void onCancelBehavior() {
        if (!mShowExitDialog) {
            setSaveSelection(true);
        }
        exit();
    }

    private boolean setKeyboardFocus(View view, int keyCode, KeyEvent event) {
        // Only Meta+Tab key-down is handled. It moves focus close button → FAB or list → footer or
        // close button. Returning false lets normal key handling proceed.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.isMetaPressed()) {
            if (keyCode == KeyEvent.KEYCODE_TAB) {
                View focusedView = view.findFocus();
                if (focusedView != null) {
                    if (focusedView == mToolbarNavigationButton) {
                        // If focusing on the close button, switch to the FAB if it is visible.
                        if (mFab != null && mFab.getVisibility() == View.VISIBLE) {
                            mFab.requestFocus();
                            return true;
                        } else if (mLinearLayout != null && mLinearLayout.getVisibility() == View.VISIBLE) {
                            // Otherwise switch to the LinearLayout if it is visible.
                            mLinearLayout.requestFocus();
                            return true;
                        }
                    } else if (focusedView instanceof LinearLayout || (focusedView.getId() == R.id.selectDeselectAll)) {
                        // If focusing on the LinearLayout or the select/deselect all button, switch to the footer if it is visible.
                        if (mFooter != null && mFooter.getVisibility() == View.VISIBLE) {
                            mFooter.requestFocus();
                            return true;
                        } else if (mToolbarNavigationButton != null && mToolbarNavigationButton.getVisibility() == View.VISIBLE) {
                            // Otherwise switch back to the close button if it is visible.
                            mToolbarNavigationButton.requestFocus();
                            return true;
                        }
                    } else if (focusedView instanceof ExtendedFloatingActionButton) {
                        // If focusing on the FAB and the LinearLayout is visible, switch back to it.
                        if (mLinearLayout != null && mLinearLayout.getVisibility() == View.VISIBLE) {
                            mLinearLayout.requestFocus();
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Generic list picker builder.
     */
    public static class GenericListPickerFormCellFragmentBuilder {

        /**
         * This holds the reset label, written under RESET_BUTTON_LABEL.
         */
        private CharSequence mRestButtonLabel;
        private int res = R.layout.picker_fragment_layout;
        private int recyclerViewId = R.id.filterList;
        private String title;
        private CharSequence footerButtonLabel;
        private boolean searchEnabled;
        private boolean resetEnabled;
        /**
         * The exit dialog is on by default, which matches the field default in the fragment.
         */
        private boolean showExitDialog = true;
        private boolean dismissOnSingleSelection;
        private boolean hideFooterWhenDismissOnSingleSelection;
        private boolean showPrompt;
        private CharSequence promptText;

        public GenericListPickerFormCellFragmentBuilder setLayoutRes(int res) {
            this.res = res;
            return this;
        }

        public GenericListPickerFormCellFragmentBuilder setRecyclerViewId(int recyclerViewId) {
            this.recyclerViewId = recyclerViewId;
            return this;
        }

        public GenericListPickerFormCellFragmentBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public GenericListPickerFormCellFragmentBuilder setFooterButtonLabel(CharSequence footerButtonLabel) {
            this.footerButtonLabel = footerButtonLabel;
            return this;
        }

        public GenericListPickerFormCellFragmentBuilder setSearchEnabled(boolean searchEnabled) {
            this.searchEnabled = searchEnabled;
            return this;
        }

        public GenericListPickerFormCellFragmentBuilder setResetEnabled(boolean resetEnabled) {
            this.resetEnabled = resetEnabled;
            return this;
        }

        public GenericListPickerFormCellFragmentBuilder setResetButtonLabel(CharSequence mRestButtonLabel) {
            this.mRestButtonLabel = mRestButtonLabel;
            return this;
        }

        public GenericListPickerFormCellFragmentBuilder setShowExitDialog(boolean showExitDialog) {
            this.showExitDialog = showExitDialog;
            return this;
        }

        public GenericListPickerFormCellFragmentBuilder setDismissOnSingleSelection(boolean dismissOnSingleSelection) {
            this.dismissOnSingleSelection = dismissOnSingleSelection;
            return this;
        }

        public GenericListPickerFormCellFragmentBuilder setHideFooterWhenDismissOnSingleSelection(boolean hideFooterWhenDismissOnSingleSelection) {
            this.hideFooterWhenDismissOnSingleSelection = hideFooterWhenDismissOnSingleSelection;
            return this;
        }

        public GenericListPickerFormCellFragmentBuilder setShowPrompt(boolean showPrompt) {
            this.showPrompt = showPrompt;
            return this;
        }

        public GenericListPickerFormCellFragmentBuilder setPromptText(CharSequence promptText) {
            this.promptText = promptText;
            return this;
        }

        /**
         * All settings go into the arguments bundle, so they survive the system recreating the
         * fragment through its empty constructor.
         */
        public <V extends View, T extends Serializable> GenericListPickerFormCellFragment<V, T> build() {
            Bundle args = new Bundle();
            args.putInt(LAYOUT_RES, res);
            args.putInt(RECYCLERVIEW_ID, recyclerViewId);
            args.putString(TITLE, title);
            args.putCharSequence("FOOTER_BUTTON_LABEL", footerButtonLabel);
            args.putBoolean("SEARCH_ENABLED", searchEnabled);
            args.putBoolean("RESET_ENABLED", resetEnabled);
            args.putCharSequence("RESET_BUTTON_LABEL", mRestButtonLabel);
            args.putBoolean("SHOW_EXIT_DIALOG", showExitDialog);
            args.putBoolean("DISMISS_ON_SINGLE_SELECTION", dismissOnSingleSelection);
            args.putBoolean("HIDE_FOOTER_WHEN_DISMISS_ON_SINGLE_SELECTION", hideFooterWhenDismissOnSingleSelection);
            args.putBoolean("SHOW_PROMPT", showPrompt);
            args.putCharSequence("PROMPT_TEXT", promptText);

            GenericListPickerFormCellFragment<V, T> fragment = new GenericListPickerFormCellFragment<>();
            fragment.setArguments(args);
            return fragment;
        }
    }

    /**
     * Listener used in a GenericListPickerFormCellFragment when the view has been created.
     */
    public interface OnFragmentViewCreatedListener {
        /**
         * Called when the fragment's view has been created.
         *
         * @param view The view associated with the fragment.
         */
        void onFragmentViewCreated(View view);
    }

    /**
     * Listener used to save the selections whenever the exit dialog is closed.
     */
    interface OnExitDialogClosedListener {
        /**
         * Called to update whether the selections should be saved.
         *
         * @param saveSelection boolean whether the selections should be saved.
         */
        void onClosed(boolean saveSelection);
    }

}
