/*
 * Provides the side panel for creating or editing one map annotation (a point, a polyline or a
 * polygon) on top of a MapEditor, plus a floating toolbar that is placed over the map. The
 * editor's view model is the shared state: it holds the annotation type, the edit type, the point
 * list, the undo and redo stacks, the selected marker and the title, and this view reads and
 * writes it. The constructor only inflates the layout and decodes which annotation types may be
 * created; setMapEditor must be called before the chips, buttons, list or toolbar are wired up.
 * After that, each change to the point list re-runs the button-enabling rules, and chip clicks
 * change the annotation type, asking for confirmation when points would be discarded.
 */
package com.sap.cloud.mobile.fiori.maps.edit;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ObservableList;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.Utility;
import com.sap.cloud.mobile.fiori.maps.CheckableOverlayToolbarButton;
import com.sap.cloud.mobile.fiori.maps.OverlayToolbar;
import com.sap.cloud.mobile.fiori.maps.OverlayToolbarButton;
import com.sap.cloud.mobile.fiori.maps.search.FioriAddress;
import com.sap.cloud.mobile.fiori.maps.search.SearchAgent;
import com.sap.cloud.mobile.fiori.maps.search.SearchDialogFragment;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * EditorView
 *
 * View for editing a point list
 *
 */
@SuppressWarnings("WeakerAccess")
public class EditorView extends LinearLayout {

    /**
     * Used only to report that no Activity could be found when the add-point search is opened.
     */
    private static final Logger logger = LoggerFactory.getLogger(EditorView.class);

    /**
     * Bit flags tested against the mapAnnotationTypes attribute value; for example a value of 0x05
     * (POINT | POLYGON) enables the point and polygon chips and hides the polyline chip.
     */
    private static final int POINT = 0x01;
    private static final int POLYLINE = 0x02;
    private static final int POLYGON = 0x04;

    /**
     * Holds all editing state through its view model; stays null until setMapEditor, and most
     * click handlers below dereference it without a check.
     */
    private MapEditor mMapEditor;
    /**
     * Decoded from the attribute flags in the constructor; init and the setCreate...Enabled
     * setters turn them into chip visibility.
     */
    private boolean mCreatePointEnabled;
    private boolean mCreatePolylineEnabled;
    private boolean mCreatePolygonEnabled;

    /**
     * Both listeners are optional: the save and navigation click handlers skip the call when they
     * are null.
     */
    private OnSaveListener mOnSaveListener;
    private OnCancelListener mOnCancelListener;

    /**
     * These view fields are looked up in init, so they stay null until setMapEditor has run;
     * enableButtons and the setCreate...Enabled setters depend on them.
     */
    private Chip mPointChip;
    private Chip mPolygonChip;
    private Chip mPolylineChip;
    private Button mClearAllButton;
    private Button mAddPointButton;
    private Button mSaveButton;
    private RecyclerView mRecyclerView;

    /**
     * Looked up in the constructor, so unlike the chips and buttons it is available before
     * setMapEditor.
     */
    private Toolbar mToolbar;

    /**
     * Floating toolbar built lazily by setupToolbar and added to mMapContainer; remains null until
     * both an editor with a view model and a container are known.
     */
    private OverlayToolbar mEditToolbar;
    /**
     * These three checkable buttons behave as a radio group for the edit type: each click handler
     * checks exactly one of them and unchecks the other two.
     */
    private CheckableOverlayToolbarButton mToolbarAddButton;
    private CheckableOverlayToolbarButton mToolbarRemoveButton;
    private CheckableOverlayToolbarButton mToolbarBranchButton;
    /**
     * Container passed to showEditToolbar; setupToolbar adds the floating toolbar to it as a
     * child.
     */
    private FrameLayout mMapContainer;

    /**
     * EditorView constructor
     * @param context context
     */
    public EditorView(Context context) {
        // Delegates with no attributes, so every annotation type is enabled through the default
        // flag value.
        this(context, null);
    }

    /**
     * EditorView Constructor
     * @param context context
     * @param attrs attrs
     */
    public EditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflation has to come before findViewById below, otherwise the panel toolbar lookup
        // would return null.
        inflate(context, R.layout.map_editor_view, this);

        TypedArray a  = context.obtainStyledAttributes(attrs, R.styleable.EditorView);
        // When the attribute is absent the default is POINT | POLYLINE | POLYGON, which is 0x07,
        // so all three types are enabled.
        int types = a.getInt(R.styleable.EditorView_mapAnnotationTypes, POINT | POLYLINE | POLYGON);
        // The TypedArray is recycled only after the single value it is needed for has been read.
        a.recycle();

        // Each flag is tested on its own bit; for example with types 0x06, 0x06 & 0x01 is 0 so
        // points are disabled, while 0x06 & 0x02 is 0x02 so polylines are enabled.
        mCreatePointEnabled = (types & POINT) == POINT;
        mCreatePolylineEnabled = (types & POLYLINE) == POLYLINE;
        mCreatePolygonEnabled = (types & POLYGON) == POLYGON;

        mToolbar = findViewById(R.id.panel_toolbar);

        // A clickable view consumes touch events in its own onTouchEvent, so taps on empty parts
        // of the panel are not passed on to views behind it.
        setClickable(true);
    }

    /**
     * Show the draggable toolbar
     * @param mapContainer MapEditor container layout
     */
    public void showEditToolbar(FrameLayout mapContainer) {
        // The container is stored first because setupToolbar returns early without it; if the
        // editor is not yet set, the toolbar is built later when setMapEditor calls setupToolbar.
        mMapContainer = mapContainer;
        if (mEditToolbar == null) {
            setupToolbar();
        }
        // Checked again because setupToolbar can return without creating the toolbar, in which
        // case nothing is shown.
        if (mEditToolbar != null) {
            mEditToolbar.setVisibility(VISIBLE);
        }
    }

    /**
     * Hide the draggable toolbar
     */
    public void hideEditToolbar() {
        if (mEditToolbar != null) {
            mEditToolbar.setVisibility(GONE);
        }
    }

    /**
     * Builds the floating toolbar: three checkable edit-type buttons, undo and redo, and on
     * tablets location and zoom buttons, then checks the button matching the view model's edit
     * type and adds the toolbar to the top-end corner of the map container. It does nothing unless
     * the editor, its view model and the container are all present.
     */
    private void setupToolbar() {
        if (mMapEditor == null || mMapEditor.getViewModel() == null || mMapContainer == null) {
            return;
        }
        mEditToolbar = new OverlayToolbar(getContext());

        mToolbarAddButton = new CheckableOverlayToolbarButton(getContext());
        mToolbarAddButton.setImageResource(R.drawable.ic_outline_add_point_24px);
        mToolbarAddButton.setContentDescription(getContext().getString(R.string.map_add_button));

        mToolbarRemoveButton = new CheckableOverlayToolbarButton(getContext());
        mToolbarRemoveButton.setImageResource(R.drawable.ic_outline_substract_point_24px);
        mToolbarRemoveButton.setContentDescription(getContext().getString(R.string.map_remove_button));
        // Removing points only makes sense when there is at least one, so the button starts
        // disabled for an empty list; enableButtons keeps this current afterwards.
        mToolbarRemoveButton.setEnabled(!mMapEditor.getViewModel().getPointsList().isEmpty());

        mToolbarBranchButton = new CheckableOverlayToolbarButton(getContext());
        mToolbarBranchButton.setImageResource(R.drawable.ic_outline_branch_point_24px);
        mToolbarBranchButton.setContentDescription(getContext().getString(R.string.map_branch_button));

        // Called only after the branch button exists, so its enabled state reflects the current
        // annotation type and point count straight away.
        enableBranchButton();

        // Each edit-type handler writes the new EditType into the view model first and then
        // mirrors it in the checked states, so the view model stays the source of truth.
        mToolbarAddButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mMapEditor.getViewModel().setEditType(MapEditor.EditType.ADD);
                mToolbarAddButton.setChecked(true);
                mToolbarRemoveButton.setChecked(false);
                mToolbarBranchButton.setChecked(false);
            }
        });
        mToolbarRemoveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mMapEditor.getViewModel().setEditType(MapEditor.EditType.DELETE);
                mToolbarAddButton.setChecked(false);
                mToolbarRemoveButton.setChecked(true);
                mToolbarBranchButton.setChecked(false);
            }
        });
        mToolbarBranchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mMapEditor.getViewModel().setEditType(MapEditor.EditType.BRANCH);
                mToolbarAddButton.setChecked(false);
                mToolbarRemoveButton.setChecked(false);
                mToolbarBranchButton.setChecked(true);
            }
        });

        final OverlayToolbarButton undoButton = new OverlayToolbarButton(getContext());
        undoButton.setImageResource(R.drawable.ic_undo_24px);
        undoButton.setContentDescription(getContext().getString(R.string.map_undo_button));
        undoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Undo changes the editor's data; updateMap is then called so the map drawing
                // matches the restored points.
                mMapEditor.undo();
                mMapEditor.updateMap();
            }
        });
        // Enabled state is seeded from the current stack size, and the listener below keeps it in
        // step whenever the stack changes size.
        undoButton.setEnabled(mMapEditor.getViewModel().getUndoStack().size() > 0);
        mMapEditor.getViewModel().getUndoStack().setStackChangedListener(new ObservableStack.OnStackChangedListener() {
            @Override
            public void stackChanged(ObservableStack observableStack) {
                undoButton.setEnabled(observableStack.size() > 0);
            }
        });

        final OverlayToolbarButton redoButton = new OverlayToolbarButton(getContext());
        redoButton.setImageResource(R.drawable.ic_redo_24px);
        redoButton.setContentDescription(getContext().getString(R.string.map_redo_button));
        redoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mMapEditor.redo();
                mMapEditor.updateMap();
            }
        });
        // Mirrors the undo button: enabled only while the redo stack holds at least one entry.
        redoButton.setEnabled(mMapEditor.getViewModel().getRedoStack().size() > 0);
        mMapEditor.getViewModel().getRedoStack().setStackChangedListener(new ObservableStack.OnStackChangedListener() {
            @Override
            public void stackChanged(ObservableStack observableStack) {
                redoButton.setEnabled(observableStack.size() > 0);
            }
        });

        // Tablets get two extra buttons, for the location action and for showing the extents; the
        // array order is the order in which buttons are handed to addButtons.
        if (Utility.isTablet(getContext())) {
            OverlayToolbarButton locationButton = new OverlayToolbarButton(getContext());
            locationButton.setImageResource(R.drawable.ic_outline_my_location_24px);
            locationButton.setContentDescription(getContext().getString(R.string.map_location_button));
            locationButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    mMapEditor.doLocationAction();
                }
            });

            OverlayToolbarButton zoomtoButton = new OverlayToolbarButton(getContext());
            zoomtoButton.setImageResource(R.drawable.ic_outline_zoom_out_map_24px);
            zoomtoButton.setContentDescription(getContext().getString(R.string.map_zoom_button));
            zoomtoButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    mMapEditor.showExtents();
                }
            });

            ImageButton[] buttons = new ImageButton[]{mToolbarAddButton, mToolbarRemoveButton, mToolbarBranchButton, undoButton, redoButton, locationButton, zoomtoButton};
            mEditToolbar.addButtons(Arrays.asList(buttons));
        } else {
            ImageButton[] buttons = new ImageButton[]{mToolbarAddButton, mToolbarRemoveButton, mToolbarBranchButton, undoButton, redoButton};
            mEditToolbar.addButtons(Arrays.asList(buttons));
        }

        // Restores the checked button from the view model through performClick, which runs the
        // handlers above so the checked state and the stored edit type agree; NONE falls back to
        // ADD and writes ADD into the view model.
        switch (mMapEditor.getViewModel().getEditType()) {
            case ADD:
                mToolbarAddButton.performClick();
                break;
            case DELETE:
                mToolbarRemoveButton.performClick();
                break;
            case BRANCH:
                mToolbarBranchButton.performClick();
                break;

            case NONE:
                mToolbarAddButton.performClick();
                break;
        }

        // Wrap-content size with END | TOP gravity places the toolbar in the top-end corner of the
        // FrameLayout container.
        ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((FrameLayout.LayoutParams) lp).gravity = Gravity.END | Gravity.TOP;
        mMapContainer.addView(mEditToolbar, lp);
    }

    /**
     * Set the card title
     * @param title title
     */
    public void setTitle(@Nullable CharSequence title) {
        // The title is stored in the view model as well as shown, so init can put it back on the
        // toolbar when a view is later attached to the same editor; calling this before
        // setMapEditor dereferences a null editor.
        mMapEditor.getViewModel().setTitle(title);
        mToolbar.setTitle(title);
    }

    /**
     * Wires the panel to the editor: navigation-as-cancel, the three annotation-type chips, clear,
     * add-point and save buttons, the reorderable point list and its observer, and then restores
     * the checked chip and title from the view model. It returns immediately when no editor is
     * set.
     */
    private void init() {
        if (mMapEditor == null) {
            return;
        }

        // The toolbar's navigation icon acts as the cancel action, notifying mOnCancelListener
        // when one is set.
        mToolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnCancelListener != null) {
                    mOnCancelListener.onCancelEdit();
                }
            }
        });

        final ChipGroup annotationTypeGroup = findViewById(R.id.annotationTypeGroup);
        // Single selection lets at most one chip be checked, so the chip group always reflects a
        // single annotation type.
        annotationTypeGroup.setSingleSelection(true);

        mPointChip = findViewById(R.id.point_chip);
        mPolygonChip = findViewById(R.id.polygon_chip);
        mPolylineChip = findViewById(R.id.polyline_chip);
        // Chips for disabled types are hidden with GONE, which also removes them from layout; the
        // NONE case at the end of init relies on this visibility to pick a default.
        mPointChip.setVisibility(mCreatePointEnabled ? View.VISIBLE : View.GONE);
        mPolylineChip.setVisibility(mCreatePolylineEnabled ? View.VISIBLE : View.GONE);
        mPolygonChip.setVisibility(mCreatePolygonEnabled ? View.VISIBLE : View.GONE);

        mPointChip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The early return skips both the dialog and any type change when the chosen type
                // is already current.
                if (mMapEditor.getViewModel().getAnnotationType() == MapEditor.AnnotationType.POINT) {
                    // user clicked on the currently selected type of annotation
                    // reset the checked item
                    annotationTypeGroup.check(mPointChip.getId());
                    return;
                }

                // With points present, switching type asks for confirmation first; with an empty
                // list the type is changed at once with no dialog.
                if (!mMapEditor.getViewModel().getPointsList().isEmpty()) {
                    // warn user about discarding their edit
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(view.getContext());
                    builder.setTitle(R.string.map_edit_switch_to_point_title);
                    builder.setMessage(R.string.map_edit_switch_to_point_message);
                    builder.setPositiveButton(R.string.map_edit_switch_confirm_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // user accepted to discard current edit
                            mMapEditor.clearCurrentEdit();
                            // On this point path the current edit is cleared before the type
                            // changes, while the polygon and polyline paths below call only
                            // changeEditType.
                            mMapEditor.changeEditType(MapEditor.AnnotationType.POINT);
                            // Button states are recomputed from the new type and point count,
                            // since the save and add thresholds differ by type.
                            enableButtons(mMapEditor.getViewModel().getPointsList().size());
                        }
                    });
                    builder.setNegativeButton(R.string.map_edit_cancel_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // restore chip selection (which may have moved to the one the user just clicked on)
                            annotationTypeGroup.clearCheck();
                            // Only polyline or polygon is restored here because the early return
                            // above already handled POINT; if the stored type is NONE, no chip is
                            // left checked.
                            if (mMapEditor.getViewModel().getAnnotationType() == MapEditor.AnnotationType.POLYLINE) {
                                annotationTypeGroup.check(mPolylineChip.getId());
                            } else if (mMapEditor.getViewModel().getAnnotationType() == MapEditor.AnnotationType.POLYGON) {
                                annotationTypeGroup.check(mPolygonChip.getId());
                            }
                        }
                    });
                    AlertDialog dialog = builder.create();
                    // Dismissing the dialog with back or a touch outside takes the cancel path, so
                    // it restores the chip the same way as the negative button.
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // restore chip selection (which may have moved to the one the user just clicked on)
                            annotationTypeGroup.clearCheck();
                            if (mMapEditor.getViewModel().getAnnotationType() == MapEditor.AnnotationType.POLYLINE) {
                                annotationTypeGroup.check(mPolylineChip.getId());
                            } else if (mMapEditor.getViewModel().getAnnotationType() == MapEditor.AnnotationType.POLYGON) {
                                annotationTypeGroup.check(mPolygonChip.getId());
                            }
                        }
                    });
                    dialog.show();
                } else {
                    // No points means nothing is lost, so the view model type is set directly.
                    mMapEditor.getViewModel().setAnnotationType(MapEditor.AnnotationType.POINT);
                }
            }
        });

        mPolygonChip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern as the point chip: re-checking keeps the already selected chip
                // checked and nothing else changes.
                if (mMapEditor.getViewModel().getAnnotationType() == MapEditor.AnnotationType.POLYGON) {
                    // user clicked on the currently selected type of annotation
                    // reset the checked item
                    annotationTypeGroup.check(mPolygonChip.getId());
                    return;
                }

                // A non-empty point list triggers the confirmation dialog before switching to
                // polygon.
                if (!mMapEditor.getViewModel().getPointsList().isEmpty()) {
                    // warn user about discarding their edit
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(view.getContext());
                    builder.setTitle(R.string.map_edit_switch_to_polygon_title);
                    builder.setMessage(R.string.map_edit_switch_to_polygon_message);
                    builder.setPositiveButton(R.string.map_edit_switch_confirm_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // user accepted to discard current edit
                            mMapEditor.changeEditType(MapEditor.AnnotationType.POLYGON);
                            enableButtons(mMapEditor.getViewModel().getPointsList().size());
                        }
                    });
                    builder.setNegativeButton(R.string.map_edit_cancel_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // restore chip selection (which may have moved to the one the user just clicked on)
                            annotationTypeGroup.clearCheck();
                            // The cancel paths restore point or polyline, the only other types
                            // that can be current at this point apart from NONE.
                            if (mMapEditor.getViewModel().getAnnotationType() == MapEditor.AnnotationType.POINT) {
                                annotationTypeGroup.check(mPointChip.getId());
                            } else if (mMapEditor.getViewModel().getAnnotationType() == MapEditor.AnnotationType.POLYLINE) {
                                annotationTypeGroup.check(mPolylineChip.getId());
                            }
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // restore chip selection (which may have moved to the one the user just clicked on)
                            annotationTypeGroup.clearCheck();
                            if (mMapEditor.getViewModel().getAnnotationType() == MapEditor.AnnotationType.POINT) {
                                annotationTypeGroup.check(mPointChip.getId());
                            } else if (mMapEditor.getViewModel().getAnnotationType() == MapEditor.AnnotationType.POLYLINE) {
                                annotationTypeGroup.check(mPolylineChip.getId());
                            }
                        }
                    });
                    dialog.show();
                } else {
                    // With an empty list the polygon type is set without asking.
                    mMapEditor.getViewModel().setAnnotationType(MapEditor.AnnotationType.POLYGON);
                }
            }
        });

        mPolylineChip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same re-check pattern for the polyline chip.
                if (mMapEditor.getViewModel().getAnnotationType() == MapEditor.AnnotationType.POLYLINE) {
                    // user clicked on the currently selected type of annotation
                    // reset the checked item
                    annotationTypeGroup.check(mPolylineChip.getId());
                    return;
                }

                // Non-empty list: confirm before switching to polyline.
                if (!mMapEditor.getViewModel().getPointsList().isEmpty()) {
                    // warn user about discarding their edit
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(view.getContext());
                    builder.setTitle(R.string.map_edit_switch_to_polyline_title);
                    builder.setMessage(R.string.map_edit_switch_to_polyline_message);
                    builder.setPositiveButton(R.string.map_edit_switch_confirm_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // user accepted to discard current edit
                            mMapEditor.changeEditType(MapEditor.AnnotationType.POLYLINE);
                            enableButtons(mMapEditor.getViewModel().getPointsList().size());
                        }
                    });
                    builder.setNegativeButton(R.string.map_edit_cancel_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // restore chip selection (which may have moved to the one the user just clicked on)
                            annotationTypeGroup.clearCheck();
                            // Restores point or polygon; with NONE nothing is checked after
                            // clearCheck.
                            if (mMapEditor.getViewModel().getAnnotationType() == MapEditor.AnnotationType.POINT) {
                                annotationTypeGroup.check(mPointChip.getId());
                            } else if (mMapEditor.getViewModel().getAnnotationType() == MapEditor.AnnotationType.POLYGON) {
                                annotationTypeGroup.check(mPolygonChip.getId());
                            }
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // restore chip selection (which may have moved to the one the user just clicked on)
                            annotationTypeGroup.clearCheck();
                            if (mMapEditor.getViewModel().getAnnotationType() == MapEditor.AnnotationType.POINT) {
                                annotationTypeGroup.check(mPointChip.getId());
                            } else if (mMapEditor.getViewModel().getAnnotationType() == MapEditor.AnnotationType.POLYGON) {
                                annotationTypeGroup.check(mPolygonChip.getId());
                            }
                        }
                    });
                    dialog.show();
                } else {
                    // With an empty list the polyline type is set without asking.
                    mMapEditor.getViewModel().setAnnotationType(MapEditor.AnnotationType.POLYLINE);
                }
            }
        });

        // Clearing is destructive, so it always asks first; the dialog below cannot be dismissed
        // by back or an outside touch, leaving the two buttons as the only way out.
        mClearAllButton = findViewById(R.id.clear_all_button);
        mClearAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(view.getContext());
                builder.setMessage(R.string.map_edit_clear_points_message);
                builder.setPositiveButton(R.string.map_edit_clear_points_confirm_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The confirm button empties the current edit; the cancel button
                        // deliberately does nothing.
                        mMapEditor.clearCurrentEdit();
                    }
                });
                builder.setNegativeButton(R.string.map_edit_cancel_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            }
        });

        mAddPointButton = findViewById(R.id.add_point_button);
        mAddPointButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The view's context may be a wrapper, so it is unwrapped to find the Activity;
                // the cast below throws ClassCastException unless that Activity is a
                // FragmentActivity.
                Activity activity = getActivityFromContext(getContext());
                if (activity != null) {
                    final FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
                    SearchDialogFragment searchDialogFragment = new SearchDialogFragment();
                    searchDialogFragment.setLocationSelectedListener(new SearchDialogFragment.OnLocationSelectedListener() {
                        @Override
                        public void onLocationSelected(FioriAddress address) {
                            // The address the user picks in the search dialog is handed to the
                            // editor as a new location.
                            mMapEditor.addLocation(address);
                        }
                    });
                    // A search agent is set only when the editor provides one, otherwise the
                    // dialog keeps whatever it uses by default.
                    SearchAgent sa = mMapEditor.getPointSearchAgent();
                    if (sa != null) {
                        searchDialogFragment.setSearchAgent(sa);
                    }

                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    // The search fragment is added over the whole content area and put on the back
                    // stack, so pressing back removes it.
                    transaction.add(android.R.id.content, searchDialogFragment).addToBackStack(null).commit();

                    // While the search covers the screen, this panel and its children are hidden
                    // from accessibility services; the callback below restores them when the
                    // search fragment's view is destroyed and then unregisters itself so it runs
                    // only once. The false argument limits it to fragments of this manager.
                    setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                    fragmentManager.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                        @Override
                        public void onFragmentViewDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                            super.onFragmentViewDestroyed(fm, f);
                            if (f instanceof SearchDialogFragment) {
                                setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
                                fragmentManager.unregisterFragmentLifecycleCallbacks(this);
                            }
                        }
                    }, false);
                } else {
                    logger.error("Unable to get activity for Add Point");
                }
            }
        });

        mSaveButton = findViewById(R.id.save_button);
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnSaveListener != null) {
                    // saveEdit is only called when a listener is set, and its Annotation result
                    // goes straight to the listener.
                    mOnSaveListener.onSaveEdit(mMapEditor.saveEdit());
                }
            }
        });

        mRecyclerView = findViewById(R.id.point_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Motion event splitting lets simultaneous touches go to different rows of the list.
        mRecyclerView.setMotionEventSplittingEnabled(true);

        // Drag reordering goes through ItemMoveCallback on the editor's adapter; the adapter also
        // keeps a reference to the same touch helper before it is attached to the list.
        ItemMoveCallback callback = new ItemMoveCallback(mMapEditor.getAdapter());
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        mMapEditor.getAdapter().setTouchHelper(touchHelper);
        mRecyclerView.setAdapter(mMapEditor.getAdapter());
        touchHelper.attachToRecyclerView(mRecyclerView);

        // The observer redraws the map after rows are moved or removed and scrolls to the selected
        // marker on a full data change.
        MapAnnotationObserver observer = new MapAnnotationObserver();
        mMapEditor.getAdapter().registerAdapterDataObserver(observer);

        // When the view model already has a selected marker, for example when a new view is bound
        // to an existing editor, the adapter's selection is synced to it.
        if (mMapEditor.getViewModel().getSelectedMarker() != null) {
            mMapEditor.getAdapter().syncSelection();
        }

        // Checks the chip matching the stored type; for NONE the first visible chip in the order
        // point, polyline, polygon becomes the default and is written into the view model. For
        // example with attribute 0x06 the point chip is GONE, so polyline is chosen; with every
        // chip hidden the type stays NONE.
        switch (mMapEditor.getViewModel().getAnnotationType()) {
            case POINT:
                annotationTypeGroup.check(mPointChip.getId());
                break;
            case POLYLINE:
                annotationTypeGroup.check(mPolylineChip.getId());
                break;
            case POLYGON:
                annotationTypeGroup.check(mPolygonChip.getId());
                break;
            case NONE:
                if (mPointChip.getVisibility() == View.VISIBLE) {
                    annotationTypeGroup.check(mPointChip.getId());
                    mMapEditor.getViewModel().setAnnotationType(MapEditor.AnnotationType.POINT);
                } else if (mPolylineChip.getVisibility() == View.VISIBLE) {
                    annotationTypeGroup.check(mPolylineChip.getId());
                    mMapEditor.getViewModel().setAnnotationType(MapEditor.AnnotationType.POLYLINE);
                } else if (mPolygonChip.getVisibility() == View.VISIBLE) {
                    annotationTypeGroup.check(mPolygonChip.getId());
                    mMapEditor.getViewModel().setAnnotationType(MapEditor.AnnotationType.POLYGON);
                }
                break;
        }

        // The title is restored only when the view model holds one, leaving any layout-defined
        // title otherwise.
        CharSequence title = mMapEditor.getViewModel().getTitle();
        if (title != null) {
            mToolbar.setTitle(title);
        }
    }

    /**
     * Walks down the ContextWrapper chain until an Activity is found; returns null if the chain
     * ends at a non-wrapper context without reaching one.
     */
    private Activity getActivityFromContext(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Map editing setup is tied to window attachment, so setMapEditor must run before the view is
     * attached for this call to reach the editor.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mMapEditor != null) {
            mMapEditor.setupMapForEditing();
        }
    }

    /**
     * Pairs with onAttachedToWindow so the map leaves editing mode whenever this view leaves the
     * window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mMapEditor != null) {
            mMapEditor.teardownMapFromEditing();
        }
    }

    /**
     * Set the MapEditor for this View
     * @param mapEditor mapeditor
     */
    public void setMapEditor(MapEditor mapEditor) {
        // Order matters: the list callback is registered first, init finds the views and wires
        // handlers, setupToolbar can then build the floating toolbar, and enableButtons runs last
        // because it needs the buttons that init looked up.
        mMapEditor = mapEditor;
        // Every insert, remove, move or range change of the point list recomputes button states
        // from the new size; a full onChanged notification does nothing here.
        mMapEditor.getViewModel().getPointsList().addOnListChangedCallback(new ObservableList.OnListChangedCallback<ObservableList<AnnotationMarker>>() {
            @Override
            public void onChanged(ObservableList<AnnotationMarker> sender) {
            }

            @Override
            public void onItemRangeChanged(ObservableList<AnnotationMarker> sender, int positionStart, int itemCount) {
                enableButtons(mMapEditor.getViewModel().getPointsList().size());
            }

            @Override
            public void onItemRangeInserted(ObservableList<AnnotationMarker> sender, int positionStart, int itemCount) {
                enableButtons(mMapEditor.getViewModel().getPointsList().size());
            }

            @Override
            public void onItemRangeMoved(ObservableList<AnnotationMarker> sender, int fromPosition, int toPosition, int itemCount) {
                enableButtons(mMapEditor.getViewModel().getPointsList().size());
            }

            @Override
            public void onItemRangeRemoved(ObservableList<AnnotationMarker> sender, int positionStart, int itemCount) {
                enableButtons(mMapEditor.getViewModel().getPointsList().size());
            }
        });
        init();
        setupToolbar();
        // Sets the initial button states for whatever points the editor already holds.
        enableButtons(mMapEditor.getViewModel().getPointsList().size());
    }

    /**
     * Derives button states from the point count and annotation type; it needs the buttons from
     * init, while toolbar buttons are null-checked because the floating toolbar may not exist yet.
     */
    private void enableButtons(int size) {
        boolean enableSave = false;
        boolean enableAdd = true;
        // Clear-all and remove need at least one point, whatever the annotation type.
        mClearAllButton.setEnabled(size > 0);
        if (mToolbarRemoveButton != null) {
            mToolbarRemoveButton.setEnabled(size > 0);
        }

        // Thresholds per type: a point takes exactly one location, a polyline needs two to be
        // saved, a polygon needs three. For example a polygon with 2 points keeps add enabled and
        // save disabled; adding a third enables save and, through enableBranchButton, branching.
        switch (mMapEditor.getViewModel().getAnnotationType()) {
            case POINT:
                // For POINT, add is allowed only while the list is empty, so a second location
                // cannot be added.
                enableAdd = size == 0 ? true : false;
                enableSave = size > 0 ? true : false;
                break;

            case POLYLINE:
                enableAdd = true;
                enableSave = size > 1 ? true : false;
                break;

            case POLYGON:
                enableAdd = true;
                enableSave = size > 2 ? true : false;
                break;

            default:
                // NONE or any other type disables both adding and saving.
                enableAdd = false;
                enableSave = false;
                break;
        }

        mSaveButton.setEnabled(enableSave);
        mAddPointButton.setEnabled(enableAdd);
        if (mToolbarAddButton != null) {
            mToolbarAddButton.setEnabled(enableAdd);
        }
        // Branch enablement depends on the same type and size, so it is refreshed here as well.
        enableBranchButton();
    }

    /**
     * Branching is enabled only for a polyline or polygon with more than two points, so 3 points
     * enable it and 2 do not; the null checks let it run before an editor or the toolbar exists.
     */
    private void enableBranchButton() {
        if (mMapEditor == null || mMapEditor.getViewModel() == null) {
            return;
        }
        boolean enable = (mMapEditor.getViewModel().getAnnotationType() == MapEditor.AnnotationType.POLYLINE || mMapEditor.getViewModel().getAnnotationType() == MapEditor.AnnotationType.POLYGON) && mMapEditor.getViewModel().getPointsList().size() > 2;
        if (mToolbarBranchButton != null) {
            mToolbarBranchButton.setEnabled(enable);
        }
    }

    /**
     * Update the selection of the draggable toolbar edit type buttons
     */
    public void updateEditTypeToolbarButtons() {
        // All three buttons are unchecked first and then at most one is checked; NONE leaves them
        // all unchecked. The toolbar buttons must already exist, so the floating toolbar has to
        // have been built.
        MapEditor.EditType editType = mMapEditor.getViewModel().getEditType();
        mToolbarAddButton.setChecked(false);
        mToolbarRemoveButton.setChecked(false);
        mToolbarBranchButton.setChecked(false);
        switch (editType) {
            case ADD:
                mToolbarAddButton.setChecked(true);
                break;
            case DELETE:
                // DELETE with an empty list shows the add button as checked instead, although the
                // view model's edit type stays DELETE.
                if (mMapEditor.getViewModel().getPointsList().size() > 0) {
                    mToolbarRemoveButton.setChecked(true);
                } else {
                    mToolbarAddButton.setChecked(true);
                }
                break;
            case BRANCH:
                mToolbarBranchButton.setChecked(true);
                break;
        }
    }

    /**
     * Get the MapEditor
     *
     * @return mapeditor
     */
    public MapEditor getMapEditor() {
        return mMapEditor;
    }

    /**
     * Check if creating a Point Annotation is enabled
     *
     * @return true if enabled
     */
    public boolean isCreatePointEnabled() {
        // Reflects the flag only; the chip itself is changed by the setter below.
        return mCreatePointEnabled;
    }

    /**
     * Set creating a Point Annotation enabled
     *
     * @param enabled true to enable
     */
    public void setCreatePointEnabled(boolean enabled) {
        // The chip field is assigned in init, so this must run after setMapEditor; it changes
        // visibility only and does not change the current annotation type.
        mCreatePointEnabled = enabled;
        mPointChip.setVisibility(enabled ? VISIBLE : GONE);
    }

    /**
     * Check if creating a Polyline Annotation is enabled
     *
     * @return true if enabled
     */
    public boolean isCreatePolylineEnabled() {
        return mCreatePolylineEnabled;
    }

    /**
     * Set creating a Polyline Annotation enabled
     *
     * @param enabled polyline
     */
    public void setCreatePolylineEnabled(boolean enabled) {
        // Same rule as the point setter: call after setMapEditor; the selected type is left
        // unchanged.
        mCreatePolylineEnabled = enabled;
        mPolylineChip.setVisibility(enabled ? VISIBLE : GONE);
    }

    /**
     * Check if creating a Polygon Annotation is enabled
     *
     * @return true if enabled
     */
    public boolean isCreatePolygonEnabled() {
        return mCreatePolygonEnabled;
    }

    /**
     * Set creating a Polygon Annotation enabled
     *
     * @param enabled polygon
     */
    public void setCreatePolygonEnabled(boolean enabled) {
        // Same rule as the other setters: call after setMapEditor; the selected type is left
        // unchanged.
        mCreatePolygonEnabled = enabled;
        mPolygonChip.setVisibility(enabled ? VISIBLE : GONE);
    }

    /**
     * Set the OnSaveListener
     * @param listener listener
     */
    public void setOnSaveListener(OnSaveListener listener) {
        // May be null, in which case a save tap does nothing and saveEdit is not called.
        mOnSaveListener = listener;
    }

    /**
     * Set the OnCancelListener
     * @param listener listener
     */
    public void setOnCancelListener(OnCancelListener listener) {
        // May be null, in which case the navigation icon does nothing.
        mOnCancelListener = listener;
    }

    /**
     * OnSaveListener
     *
     * Interface for a listener that will be called when the Save button is tapped
     */
    public interface OnSaveListener {
        /**
         * Save button was tapped
         * @param result result
         */
        void onSaveEdit(Annotation result);
    }

    /**
     * OnCancelListener
     *
     * Interface for a listener that will be called when the Cancel button is tapped
     *
     */
    public interface OnCancelListener {
        /**
         * Cancel button was tapped
         *
         */
        void onCancelEdit();
    }

    /**
     * Keeps the map and the list in step with adapter changes; inserts and item changes are not
     * overridden, so those notifications do nothing here.
     */
    private class MapAnnotationObserver extends RecyclerView.AdapterDataObserver {

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // A drag reorder changes the point order, so the map is redrawn to match.
            mMapEditor.updateMap();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            // Removing rows changes the shape, so the map is redrawn.
            mMapEditor.updateMap();
        }

        @Override
        public void onChanged() {
            AnnotationMarker marker = getMapEditor().getViewModel().getSelectedMarker();
            if (marker != null) {
                // Scrolls to the selected marker's position in the point list, so the selected row
                // is brought into view after a full refresh.
                mRecyclerView.scrollToPosition(getMapEditor().getViewModel().getPointsList().indexOf(marker));
            }
        }
    }
}
