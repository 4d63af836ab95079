package com.sap.cloud.mobile.fiori.maps.edit;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sap.cloud.mobile.fiori.R;

import java.util.List;

/**
 * Adapter for points in the map
 */
public class PointAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemMoveCallback.ItemTouchHelperContract {
    /**
     * The list is held by reference, so selection flags set here land on the caller's markers;
     * null until setPointList is called, and getItemCount then reports 0.
     */
    private List<AnnotationMarker> pointsList;
    private MapEditor mMapEditor;
    /**
     * Must be set through setTouchHelper before a drag handle is touched, or startDrag fails on
     * null.
     */
    private ItemTouchHelper touchHelper;

    public PointAdapter(MapEditor mapEditor) {
        super();
        mMapEditor = mapEditor;
    }

    /**
     * Syncs selection between MapEditor and displayed Adapter
     */
    public void syncSelection() {
        // Nothing is bound yet, so there is nothing to sync.
        if (getPointList() == null) {
            return;
        }
        // reset selection in displayed list of points
        for (AnnotationMarker options : getPointList()) {
            options.setSelected(false);
        }

        // Get selected marker from MapEditor and set selection in displayed list of points
        AnnotationMarker selectedMarker = mMapEditor.getViewModel().getSelectedMarker();
        if (selectedMarker != null) {
            // The editor's marker is flagged even when it is not in the displayed list.
            selectedMarker.setSelected(true);
            // indexOf uses equals, so an equal but distinct instance in the list also gets
            // flagged.
            int markerIndex = getPointList().indexOf(selectedMarker);
            if (markerIndex >= 0) {
                getPointList().get(markerIndex).setSelected(true);
            }
        }
        // Every row may change its outline, so the whole list is rebound.
        notifyDataSetChanged();
    }

    /**
     * onCreateViewHolder
     *
     * @param parent
     * @param viewType
     * @return new instance of PointViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.map_point_list_layout, parent, false);
        RecyclerView.ViewHolder holder = new PointViewHolder(v);
        return holder;
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final AnnotationMarker marker = pointsList.get(position);
        PointViewHolder pointViewHolder = (PointViewHolder) holder;

        // Handle the item_reorder touch to start the reorder operation
        pointViewHolder.handle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    // Consuming ACTION_DOWN lets the drag start at once instead of waiting for a
                    // long press on the row.
                    touchHelper.startDrag(holder);
                    return true;
                }
                return false;
            }
        });

        View reorderButton = pointViewHolder.handle;
        ViewCompat.setAccessibilityDelegate(reorderButton, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // The handle only reacts to touch, so a long-click action is exposed for
                // accessibility services to announce reordering.
                info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_LONG_CLICK, host.getContext().getResources().getString(R.string.map_edit_reorder_point_content_description)));
            }
        });

        // Handle the selectableItem Selection and make marker center in display.
        View view = pointViewHolder.selectableItem;
        view.setOnClickListener(v -> toggleMarkerInEditor(marker));

        pointViewHolder.delete.setOnClickListener(deleteView -> {
            // The row being deleted is toggled into selection first so the map shows which point
            // the dialog refers to.
            toggleMarkerInEditor(marker);
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(deleteView.getContext());
            builder.setMessage(R.string.map_point_delete_message);
            // Uses the position captured at bind time; if rows move before confirming, a different
            // index may be deleted.
            builder.setPositiveButton(R.string.map_point_delete_confirm_button, (dialog, which) -> mMapEditor.delete(position));
            builder.setNegativeButton(R.string.map_edit_cancel_button, (dialog, which) -> {
            });
            AlertDialog alert = builder.create();
            alert.setCanceledOnTouchOutside(false);
            // Only the two buttons close the dialog, so the user must choose explicitly.
            alert.setCancelable(false);
            alert.show();
        });
        pointViewHolder.bind(marker, marker.isSelected());
    }

    /**
     * Toggle selection of marker.
     * Clicked marker is made the current selected marker (or if already selected, then deselect it)
     *
     * @param marker
     */
    private void toggleMarkerInEditor(AnnotationMarker marker) {
        // Compares against the editor's selection, not the marker's own flag, so the two stay
        // consistent.
        if (marker.equals(mMapEditor.getViewModel().getSelectedMarker())) {
            mMapEditor.selectMarker(null);
            // Change to unselected to have the unselected outline to make it behave as a toggle
            marker.setSelected(false);
        } else {
            mMapEditor.selectMarker(marker);
            // Only a newly selected marker is centred; deselecting leaves the map where it is.
            mMapEditor.showSelectedMarker();
            marker.setSelected(true);
        }
    }

    /**
     * getItemCount this is used by the Recycler view to tell it how many items to display
     *
     * @return number of points set in the adapter or 0 if the list is null.
     */
    @Override
    public int getItemCount() {
        return pointsList == null ? 0 : pointsList.size();
    }

    /**
     * Set the adapter point list
     *
     * @param pointsList
     */
    public void setPointList(List<AnnotationMarker> pointsList) {
        this.pointsList = pointsList;
        notifyDataSetChanged();
    }

    /**
     * Get the PointList for the Adapter
     *
     * @return pointsList the List of Points in the adapter
     */
    public List<AnnotationMarker> getPointList() {
        return this.pointsList;
    }


    @Override
    public void onRowMoved(int fromPosition, int toPosition) {
        // The editor reorders its data first, so the list and the map agree before the row
        // animation runs.
        mMapEditor.reorder(fromPosition, toPosition);
        super.notifyItemMoved(fromPosition, toPosition);
    }

    void setTouchHelper(ItemTouchHelper touchHelper) {
        this.touchHelper = touchHelper;
    }
}
