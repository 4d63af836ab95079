package com.sap.cloud.mobile.fiori.maps.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.material.color.MaterialColors;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.maps.FioriPoint;
import com.sap.cloud.mobile.fiori.maps.MapActionProvider;
import com.sap.cloud.mobile.fiori.maps.search.FioriAddress;
import com.sap.cloud.mobile.fiori.maps.search.SearchAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base class that defines Public APIs for the Map Editor
 */
public abstract class MapEditor<T> {

	/**
	 * <p>The Annotation Type indicates what is the current annotation type being processed by the Edit Map.
	 */
	public enum AnnotationType {
		NONE, POINT, POLYGON, POLYLINE
	}

	/**
	 * <p>The Edit Type indicates what action is performed on the annotation type being processed by the Edit Map.
	 */
	public enum EditType {
		ADD, DELETE, BRANCH, NONE
	}

	/**
	 * <p>Interface used to communicate editing actions such as Undo, Redo, Add, Delete, Move events, etc.
	 */
	public interface EditAction {
		/**
		 * Undo Action
		 */
		void undo();
		/**
		 * Redo Action
		 */
		void redo();
	}

	/**
	 * This interface is used to notify activity when edit actions happen such as Add, Delete, Move, Select and ToolBar action (like Done/Cancel).
	 */
	public interface EditActionCallback {
		/**
		 * Signal an Edit action like Add, Delete, Move, Select and ToolBar action (like Done/Cancel).
		 */
		void actionPerformed();
	}

	protected boolean mMapSetupForEditing = false;

	private MapEditorViewModel  mMapEditorViewModel;
	private PointAdapter        mAdapter;
	private SearchAgent         mSearchAgent;
	private EditActionCallback  mEditActionCallback;
	private MapActionProvider   mMapActionProvider;
	/**
	 * Set the MapEditorViewModel used by this MapEditor.
	 * @param viewModel the MapEditorViewModel
	 */
	public void setViewModel(MapEditorViewModel viewModel) {
		mMapEditorViewModel = viewModel;
	}

	/**
	 * Set the MapActionProvider which provides some basic capabilities such as Zoom, Pan, Location and Select.
	 * @param provider the MapActionProvider
	 */
	public void setMapActionProvider(MapActionProvider provider) {
		mMapActionProvider = provider;
	}

	/**
	 * Return the MapEditorViewModel that this MapEditor is constructed with.
	 * @return the MapEditorViewModel
	 */
	public MapEditorViewModel getViewModel() { return mMapEditorViewModel; }

	protected PointAdapter getAdapter() {
		return mAdapter;
	}

	protected void setAdapter(PointAdapter adapter) {
		this.mAdapter = adapter;
	}

	/**
	 * Undo the previous Edit operation (like move, add, delete, etc)
	 */
	void undo() {
		// An empty stack returns null from peek, so undo with no history does nothing.
		if (mMapEditorViewModel.getUndoStack().peek() != null) {
			EditAction action = mMapEditorViewModel.getUndoStack().pop();
			// Pushed onto the redo stack before undo() runs, so the action can be redone even if
			// undo changes editor state.
			mMapEditorViewModel.getRedoStack().push(action);
			action.undo();
		}
	}

	/**
	 * Redo the previous undo operation if available
	 */
	void redo() {
		if (mMapEditorViewModel.getRedoStack().peek() != null) {
			EditAction action = mMapEditorViewModel.getRedoStack().pop();
			mMapEditorViewModel.getUndoStack().push(action);
			action.redo();
		}
	}

	/**
	 * Return the list of markers/points currently defined for this MapEditor
	 * @return List of markers/points
	 */
	List<AnnotationMarker> getMarkerList() {
		return mMapEditorViewModel.getPointsList();
	}

	/**
	 * Add the given point as the new point in the Edit Map
	 *
	 * @param point
	 */
	protected abstract void addPoint(T point);

	/**
	 * Add the location with the given FioriAddress object
	 *
	 * @param location the new location to add
	 */
	protected abstract void addLocation(FioriAddress location);

	/**
	 * Create an AnnotationMarker of Type T with the given point
	 *
	 * @param location the location for this new marker
	 * @return AnnotationMarker with the provided location
	 */
	protected abstract AnnotationMarker createAnnotationMarker(T location);

	/**
	 * Loads the address for the given location into the corresponding AnnotationMarker.
	 * Optionally, calls the provided runnable handler method
	 *
	 * @param annotationMarker the marker with the position set
	 *
	 * @param handler standard Runnable interface method
	 */
	protected abstract void loadAddress(AnnotationMarker annotationMarker, Runnable handler);

	/**
	 * Return the applicable line segment number at the provided point from the current edit
	 *
	 * @param currentEdit the current edit which is a list of points
	 * @param point the point from the user
	 * @return the applicable line segment number
	 */
	protected abstract int getLineSegmentForPoint(List<T> currentEdit, T point);

	/**
	 * Handle editing if the annotation type changes
	 *
	 * @param newAnnotationType the new annotation type
	 */
	protected abstract void changeEditType(AnnotationType newAnnotationType);

	/**
	 * Return the list of points in this MapEditor in a generic manner that can be used for edit processing
	 *
	 * @return the current list of points
	 */
	protected abstract List<T> getPoints();

	/**
	 * Remove the marker/point from the map.
	 *
	 * @param currentLocationMarker the point to remove from the map
	 */
	protected abstract void hideMarker(AnnotationMarker currentLocationMarker);

	/**
	 * Move the location annotation on the map
	 *
	 * @param oldLocation location that needs to be updated
	 * @param newLocation the new location after move
	 * @param markerUpdate the marker being moved
	 */
	protected abstract void moveMarkerEdit(T oldLocation, T newLocation, AnnotationMarker markerUpdate);

	/**
	 * Select a marker of a point on the map
	 *
	 * @param selected is the point selected or not
	 */
	protected abstract void selectMarker(AnnotationMarker selected);

	/**
	 * Update the icon of the given marker to its selected or unselected form
	 *
	 * @param currentLocationMarker the marker to update
	 * @param select true to show the marker as selected
	 */
	protected abstract void updateMarkerIcon(AnnotationMarker currentLocationMarker, boolean select);

	/**
	 * Show the extents of the map
	 */
	protected abstract void showExtents();

	/**
	 * Show the currently selected marker on the map
	 */
	protected abstract void showSelectedMarker();

	/**
	 * A General method to update the map or marker as necessary after specific maps editor APIs are executed
	 */
	protected abstract void updateMap();

	/**
	 * Called by MapEditorFragment to perform specific setup for the map when activity is resumed.
	 */
	public void setupMapForEditing() {

	}

	/**
	 * Called by MapEditorFragment to perform specific teardown for the map when activity is paused.
	 */
	protected abstract void teardownMapFromEditing();

	/**
	 * Converts the provided location into a FioriPoint object
	 * @param position
	 *
	 * @return FioriPoint for given location
	 */
	protected abstract FioriPoint toFioriPoint(T position);

	/**
	 * Delete the point at the given index as an undoable edit action
	 *
	 * @param index position of the point to delete
	 */
	protected void delete(int index) {

		// Out-of-range indexes are ignored, leaving both stacks untouched.
		if (index >= 0 && index < getViewModel().getPointsList().size()) {
			// The action deletes in its constructor, so pushing it also performs the delete.
			getViewModel().getUndoStack().push(new DeleteEditAction(index));
			// Any new edit drops the redo history, since those actions were recorded against the
			// old list.
			getViewModel().getRedoStack().clear();
		}
	}

	protected void reorder(int oldPosition, int newPosition) {
		// Unlike delete, positions are not range checked; the action reorders at construction and
		// a bad index throws there.
		getViewModel().getUndoStack().push(new ReorderEditAction(oldPosition, newPosition));
		getViewModel().getRedoStack().clear();
	}

	protected void doLocationAction() {
		mMapActionProvider.doLocationAction();
	}

	/**
	 * Saves the changes made in this Editing session
	 */
	protected Annotation saveEdit() {
		Annotation annotation = null;
		if (getViewModel().getAnnotationType() == AnnotationType.POLYLINE) {
			annotation = new PolylineAnnotation<>();
			// Each branch builds the same FioriPoint list in points-list order; only the
			// annotation class differs.
			List<FioriPoint> points = new ArrayList<>(mMapEditorViewModel.getPointsList().size());
			for (AnnotationMarker point : mMapEditorViewModel.getPointsList()) {
				points.add(toFioriPoint((T) point.getPosition()));
			}
			((PolylineAnnotation) annotation).setPoints(points);

		} else if (getViewModel().getAnnotationType() == AnnotationType.POLYGON) {
			annotation = new PolygonAnnotation<>();
			List<FioriPoint> points = new ArrayList<>(mMapEditorViewModel.getPointsList().size());
			for (AnnotationMarker location : mMapEditorViewModel.getPointsList()) {
				points.add(toFioriPoint((T) location.getPosition()));
			}
			((PolygonAnnotation) annotation).setPoints(points);

		} else if (getViewModel().getAnnotationType() == AnnotationType.POINT) {
			annotation   = new PointAnnotation<>();
			List<FioriPoint> points = new ArrayList<>(mMapEditorViewModel.getPointsList().size());
			for (AnnotationMarker location : mMapEditorViewModel.getPointsList()) {
				points.add(toFioriPoint((T) location.getPosition()));
			}
			((PointAnnotation) annotation).setPoints(points);
		}
		// Null when the annotation type is NONE.
		return annotation;
	}

	/**
	 * EditActionCallback used to communicate events to Fragment/Activity for Add, Move and Delete actions
	 * @return an instance of EditActionCallback interface to use for edit processing callback
	 */
	public EditActionCallback getEditActionCallback() {
		return mEditActionCallback;
	}

	/**
	 * Set the EditActionCallback instance for use by the editor.
	 * @param callback EditActionCallback instance
	 */
	public void setEditActionCallback(EditActionCallback callback) {
		mEditActionCallback = callback;
	}

	/**
	 * Callback to communicate successful completion of an edit action such as Add, Move, Delete
	 */
	protected void editActionPerformed() {
		if (mEditActionCallback != null) {
			mEditActionCallback.actionPerformed();
		}
	}

	protected void syncMarkerSelection() {
		getAdapter().syncSelection();
	}

	protected class MoveEditAction implements EditAction {
		private T end;
		private AnnotationMarker annotationMarker;
		private final int markerIndex;
		private EditorState mEditorState;

		public MoveEditAction(T start, T end, AnnotationMarker annotationMarker) {
			this.end              = end;
			this.annotationMarker = annotationMarker;
			// Captured once, so redo and undo always address this slot even after the marker
			// object is replaced.
			markerIndex           = getViewModel().getPointsList().indexOf(this.annotationMarker);
			// The marker is reset to the start position before the snapshot, so undo restores the
			// pre-move location.
			this.annotationMarker.setPosition(start);
			mEditorState = getEditorState();
			// Constructing the action performs the move.
			redo();
		}

		@Override
		public void undo() {
			restoreEditorState(mEditorState);
		}

		@Override
		public void redo() {
			// A fresh marker replaces the old one rather than moving it, and its address is
			// reloaded for the new position.
			AnnotationMarker newMarker = createAnnotationMarker(end);
			AnnotationMarker oldMarker = getViewModel().getPointsList().get(markerIndex);
			hideMarker(oldMarker);
			getViewModel().getPointsList().set(markerIndex, newMarker);
			getViewModel().setSelectedMarker(newMarker);
			loadAddress(newMarker, null);
			MapEditor.this.updateMap();
			getAdapter().setPointList(getViewModel().getPointsList());
			MapEditor.this.syncMarkerSelection();
		}
	}

	/**
	 * Returns the equal marker held in the points list, or the given marker if the list has none.
	 */
	protected AnnotationMarker getActiveAnnotationMarker(AnnotationMarker annotationMarker) {
		// Uses equals, so a marker equal to one in the list resolves to the list's own instance.
		int index = getViewModel().getPointsList().indexOf(annotationMarker);
		return index >= 0 ? getViewModel().getPointsList().get(index) : annotationMarker;
	}

	/**
	 * Add Edit Action (undo/redo) specifically to select the current or a new point on a polyline or polygon
	 *
	 */
	protected class SelectEditAction implements EditAction {
		private AnnotationMarker newSelectedMarker;
		private EditorState      mEditorState;

		public SelectEditAction(AnnotationMarker newSelectedMarker) {
			this.newSelectedMarker = newSelectedMarker;
			mEditorState           = getEditorState();
			redo();
		}

		@Override
		public void undo() {
			restoreEditorState(mEditorState);
			MapEditor.this.showSelectedMarker();
		}

		@Override
		public void redo() {
			selectMarkerOnMap();
			syncMarkerSelection();
		}

		private void selectMarkerOnMap() {
			MapEditor.this.updateMarkerIcon(getViewModel().getSelectedMarker(), false);
			// Swaps in the list's instance, so selection refers to the marker the map actually
			// shows.
			newSelectedMarker = MapEditor.this.getActiveAnnotationMarker(newSelectedMarker);
			MapEditor.this.getViewModel().setSelectedMarker(newSelectedMarker);
			MapEditor.this.updateMarkerIcon(getViewModel().getSelectedMarker(), true);
		}
	}

	public static class EditorState {
		private AnnotationMarker       mSelectedMarker;
		private List<AnnotationMarker> savedPointsList;
		private EditType               mEditType;

		/**
		 * The points list is copied here, so later edits to the live list do not change this
		 * snapshot.
		 */
		EditorState(AnnotationMarker selectedMarker, List<AnnotationMarker> pointsList, EditType editType) {
			setSelectedMarker(selectedMarker);
			setPointsList(pointsList);
			setEditType(editType);
		}

		EditType getEditType() {
			return mEditType;
		}

		void setEditType(EditType editType) {
			mEditType = editType;
		}

		AnnotationMarker getSelectedMarker() {
			return mSelectedMarker;
		}

		void setSelectedMarker(AnnotationMarker selectedMarker) {
			mSelectedMarker = selectedMarker;
		}

		List<AnnotationMarker> getPointsList() {
			// Callers get a read-only view; restoring copies from it into the live list.
			return Collections.unmodifiableList(savedPointsList);
		}

		void setPointsList(List<AnnotationMarker> pointsList) {
			savedPointsList = new ArrayList<>(pointsList.size());
			savedPointsList.addAll(pointsList);
		}
	}

	protected class AddEditAction implements EditAction {
		protected T          mPosition;
		protected EditType   mEditType;
		protected EditorState mEditorState;
		protected String     mMarkerAddress;
		protected String     mName;

		public AddEditAction(T position, String address, String name) {
			mPosition   = position;
			// The edit type is captured at creation, so redo repeats the same kind of add even if
			// the mode changed since.
			mEditType   = getViewModel().getEditType();
			mEditorState = getEditorState();
			mMarkerAddress = address;
			mName = name;
			redo();
		}

		@Override
		public void undo() {
			restoreEditorState(mEditorState);
		}

		@Override
		public void redo() {
			AnnotationMarker currentMarker = getViewModel().getSelectedMarker();

			updateMarkerIcon(currentMarker, false);

			final AnnotationMarker marker = createAnnotationMarker(mPosition);
			// A supplied address skips the lookup; otherwise the looked-up name and address are
			// stored for reuse on redo.
			if (mMarkerAddress != null) {
				marker.setAddress(mMarkerAddress);
				marker.setName(mName);
			}
			else {
				loadAddress(marker, () -> {
					mName = marker.getName();
					mMarkerAddress = marker.getAddress();
				});
			}
			getViewModel().setSelectedMarker(marker);

			// -1 means the point does not fall on a segment of the current shape; any other value
			// is used as the insert index.
			int lineSegment = getLineSegmentForPoint(MapEditor.this.getPoints(), mPosition);
			if (lineSegment == -1) {
				if (mEditType == EditType.ADD) {
					getViewModel().getPointsList().add(getViewModel().getSelectedMarker());
					updateMarkerIcon(marker, true);

				} else {
					AnnotationMarker branchMarker;
					int insertPos;
					// With nothing selected, the branch hangs off the last point; an empty points
					// list makes the get throw.
					if (currentMarker == null) {
						insertPos = getViewModel().getPointsList().size();
						currentMarker = getViewModel().getPointsList().get(insertPos - 1);
					} else {
						// New point goes right after the selected marker and its branch copy right
						// after that, e.g. selected at 2 gives new at 3 and branch at 4.
						insertPos = getViewModel().getPointsList().indexOf(currentMarker) + 1;
					}
					branchMarker = currentMarker.branch();
					getViewModel().getPointsList().add(insertPos, getViewModel().getSelectedMarker());
					getViewModel().getPointsList().add(insertPos + 1, branchMarker);

					updateMarkerIcon(marker, true);
				}

			} else {
				getViewModel().getPointsList().add(lineSegment, getViewModel().getSelectedMarker());
			}

			MapEditor.this.updateMap();
			getAdapter().setPointList(getViewModel().getPointsList());
			syncMarkerSelection();
			// Restores the captured edit type, since undoing earlier actions may have changed the
			// view model's.
			getViewModel().setEditType(mEditType);
			MapEditor.this.editActionPerformed();
		}
	}

	protected class DeleteEditAction implements EditAction {
		private int deleteIndex;
		private EditorState mEditorState;

		public DeleteEditAction(int deleteIndex) {
			this.deleteIndex = deleteIndex;
			mEditorState = getEditorState();
			redo();
		}

		@Override
		public void undo() {
			restoreEditorState(mEditorState);
		}

		@Override
		public void redo() {
			// Index is not checked here; delete() checks it only when the action is first created.
			AnnotationMarker markerToRemove = getViewModel().getPointsList().get(deleteIndex);

			// remove marker
			MapEditor.this.hideMarker(markerToRemove);
			getViewModel().getPointsList().remove(deleteIndex);
			MapEditor.this.updateMap();

			getAdapter().setPointList(getViewModel().getPointsList());

			// After deleting the last point in delete mode, editing falls back to adding.
			if (getViewModel().getEditType() == EditType.DELETE && getViewModel().getPointsList().isEmpty()) {
				getViewModel().setEditType(EditType.ADD);
			}
			MapEditor.this.editActionPerformed();
		}
	}

	protected class ReorderEditAction implements EditAction {
		private int oldPosition;
		private int newPosition;

		public ReorderEditAction(int oldPosition, int newPosition) {
			this.oldPosition = oldPosition;
			this.newPosition = newPosition;
			redo();
		}

		@Override
		public void undo() {
			// Undo moves the marker back by swapping the two positions.
			reorder(newPosition, oldPosition);
		}

		@Override
		public void redo() {
			reorder(oldPosition, newPosition);
		}

		private void reorder(int positionFrom, int positionTo) {
			AnnotationMarker marker = getViewModel().getPointsList().get(positionFrom);
			// Removing first shifts later items down, so positionTo is an index in the list after
			// removal.
			getViewModel().getPointsList().remove(positionFrom);
			getViewModel().getPointsList().add(positionTo, marker);

			MapEditor.this.updateMap();
			getAdapter().setPointList(getViewModel().getPointsList());
		}

	}

	protected void restoreEditorState(EditorState editorState) {
		mMapEditorViewModel.setSelectedMarker(editorState.getSelectedMarker());
		mMapEditorViewModel.setEditType(editorState.getEditType());
		// The live list is refilled in place rather than replaced, keeping the same observable
		// instance that observers hold.
		mMapEditorViewModel.getPointsList().clear();
		mMapEditorViewModel.getPointsList().addAll(editorState.getPointsList());
		syncMarkerSelection();
	}

	protected EditorState getEditorState() {
		return new EditorState(mMapEditorViewModel.getSelectedMarker(), mMapEditorViewModel.getPointsList(), getViewModel().getEditType());
	}

	public abstract void clearCurrentEdit();

	public void setPointSearchAgent(SearchAgent searchAgent) {
		mSearchAgent = searchAgent;
	}

	protected SearchAgent getPointSearchAgent() {
		return mSearchAgent;
	}

	protected Bitmap getSelectedPointBitmap(Context context) {
		final int SELECTED_ICON_SIZE = Math.round(context.getResources().getDimension(R.dimen.map_edit_selected_icon_size));
		Paint paint = new Paint();
		Bitmap bitmap = Bitmap.createBitmap(SELECTED_ICON_SIZE, SELECTED_ICON_SIZE, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		paint.setColor(MaterialColors.getColor(context, R.attr.sap_fiori_color_map_edit_color, context.getResources().getColor(R.color.map_edit_color, null)));
		// Integer halves are used, so with an odd size the circle sits half a pixel off centre.
		canvas.drawCircle(SELECTED_ICON_SIZE/2, SELECTED_ICON_SIZE/2, SELECTED_ICON_SIZE/2, paint);
		paint.setColor(Color.WHITE);
		// The white inner circle is drawn over the coloured disc, leaving a ring whose width is
		// the border dimension.
		canvas.drawCircle((float)SELECTED_ICON_SIZE/2, (float) SELECTED_ICON_SIZE/2, SELECTED_ICON_SIZE/2 - Math.round(context.getResources().getDimension(R.dimen.map_edit_selected_icon_border)), paint);
		return bitmap;
	}

	protected Bitmap getUnselectedPointBitmap(Context context) {
		final int UNSELECTED_ICON_SIZE = Math.round(context.getResources().getDimension(R.dimen.map_edit_unselected_icon_size));
		Paint paint = new Paint();
		Bitmap bitmap = Bitmap.createBitmap(UNSELECTED_ICON_SIZE, UNSELECTED_ICON_SIZE, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		int color = MaterialColors.getColor(context, R.attr.sap_fiori_color_map_edit_color, context.getResources().getColor(R.color.map_edit_color, null));
		paint.setColor(Color.WHITE);
		canvas.drawCircle(UNSELECTED_ICON_SIZE/2, UNSELECTED_ICON_SIZE/2, UNSELECTED_ICON_SIZE/2, paint);
		paint.setColor(color);
		// Reverse of the selected icon: a white disc with a smaller coloured disc inside.
		canvas.drawCircle((float)UNSELECTED_ICON_SIZE/2, (float) UNSELECTED_ICON_SIZE/2, UNSELECTED_ICON_SIZE/2 - Math.round(context.getResources().getDimension(R.dimen.map_edit_unselected_icon_border)), paint);
		return bitmap;
	}
}
