/*
 * Keeps a map editing session in an androidx ViewModel, which survives configuration changes. It
 * holds the points list, the selected marker, the annotation and edit types, the title, and the
 * undo and redo stacks. MapEditor moves each EditAction from one stack to the other before running
 * it. Each action snapshots the selected marker, points and edit type, then writes them back here
 * on undo.
 */
package com.sap.cloud.mobile.fiori.maps.edit;

import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableList;
import androidx.lifecycle.ViewModel;

import com.sap.cloud.mobile.fiori.maps.edit.MapEditor.AnnotationType;
import com.sap.cloud.mobile.fiori.maps.edit.MapEditor.EditAction;
import com.sap.cloud.mobile.fiori.maps.edit.MapEditor.EditType;

/*
 *  Suitable for saving and restoring; provides an accessible stack-stored
 *  history of drawing and undo operations for reloading as needed.
 */
public class MapEditorViewModel extends ViewModel {
	private AnnotationMarker                mSelectedMarker;
	private ObservableStack<EditAction>     mUndoStack = new ObservableStack<EditAction>();
	private ObservableStack<EditAction>     mRedoStack = new ObservableStack<EditAction>();
	/**
	 * MapEditor's actions change this list in place, and restoring a snapshot clears and refills
	 * this same list rather than replacing it.
	 */
	private ObservableList<AnnotationMarker>    mPointsList = new ObservableArrayList<>();
	private AnnotationType						mCurrentAnnotationType = AnnotationType.NONE;
	/**
	 * Starts as NONE. A delete that empties the list while the type is DELETE switches it to ADD.
	 */
	private EditType                            mCurrentEditType	= EditType.NONE;
	private CharSequence						mTitle;

	public ObservableList<AnnotationMarker> getPointsList() { return mPointsList; }
	public void setPointsList(ObservableList<AnnotationMarker> pointsList) {
		this.mPointsList = pointsList;
	}
	public ObservableStack<EditAction> getUndoStack() { return mUndoStack; }
	public ObservableStack<EditAction> getRedoStack() { return mRedoStack; }

	public AnnotationMarker getSelectedMarker() { return mSelectedMarker; }
	public void setSelectedMarker(AnnotationMarker currentEdit) {
		this.mSelectedMarker = currentEdit;
	}

	public AnnotationType getAnnotationType() {
		return mCurrentAnnotationType;

	}
	public void setAnnotationType(AnnotationType annotationType) {
		this.mCurrentAnnotationType = annotationType;
	}

	public EditType getEditType() {
		return mCurrentEditType;

	}
	public void setEditType(EditType editType) {
		this.mCurrentEditType = editType;
	}

	protected void setTitle(CharSequence title) {
		mTitle = title;
	}

	protected CharSequence getTitle() {
		return mTitle;
	}
}
