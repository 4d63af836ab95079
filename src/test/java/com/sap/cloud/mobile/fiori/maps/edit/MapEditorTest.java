/*
 * Drives a MapEditor under Robolectric through a small editor subclass whose map engine is stubbed
 * out. SiteEditor turns map taps and marker drags into add and move actions pushed on the view
 * model's undo stack, and the tests expect each push to show up at once in the points list. The
 * first test goes through the whole editor view: floating button, type chip, point list, delete
 * dialog, undo and redo buttons and save. The second calls the editor directly to check delete
 * mode and index bounds.
 */
package com.sap.cloud.mobile.fiori.maps.edit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.maps.FioriMapViewTest;
import com.sap.cloud.mobile.fiori.maps.FioriPoint;
import com.sap.cloud.mobile.fiori.maps.search.FioriAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapEditorTest {

    /** A caller's marker for its map engine. */
    static class SiteMarker extends AbstractAnnotationMarker<FioriPoint> {
        FioriPoint position;
        /**
         * Pre-increments MAX_SEQUENCE and stores the result, so each marker gets a number one
         * higher than the one built before it; with MAX_SEQUENCE at 4, the new marker gets 5.
         */
        SiteMarker(FioriPoint position) { this.position = position; mSequence = ++MAX_SEQUENCE; }
        @Override public FioriPoint getPosition() { return position; }
        @Override public void setPosition(FioriPoint position) { this.position = position; }
        @Override public void setSelected(boolean selected) { mIsSelected = selected; }
        /**
         * The copy is built through the constructor, so it keeps the position but takes a new
         * sequence number and no name or address.
         */
        @Override public AnnotationMarker<FioriPoint> branch() { return new SiteMarker(position); }
        @Override public String toSexagesimalString() { return AnnotationMarker.toSexagesimalString(position.latitude, position.longitude); }
        @Override public int describeContents() { return 0; }
        @Override public void writeToParcel(Parcel dest, int flags) { }
    }

    /**
     * A caller's map editor for its engine: map taps and marker drags arrive through addPoint and
     * drag, and the engine's reverse geocoder names each point.
     */
    static class SiteEditor extends MapEditor<FioriPoint> {
        int mapUpdates;
        SiteEditor() {
            // Each editor gets its own new view model, so the points and the undo and redo stacks
            // start empty in every test.
            setViewModel(new MapEditorViewModel());
            setAdapter(new PointAdapter(this));
        }
        @Override protected void addPoint(FioriPoint point) {
            // In delete mode a tap adds nothing; instead, each marker whose position equals the
            // tapped point is passed to delete by its index.
            if (getViewModel().getEditType() == EditType.DELETE) {
                for (int i = 0; i < getViewModel().getPointsList().size(); i++) {
                    if (getViewModel().getPointsList().get(i).getPosition().equals(point)) delete(i);
                }
                return;
            }
            // In any other mode the tap becomes an AddEditAction with no address or name. The
            // tests rely on this push also placing the point in the list. Clearing the redo stack
            // makes a new edit end any redo chain.
            getViewModel().getUndoStack().push(new AddEditAction(point, null, null));
            getViewModel().getRedoStack().clear();
        }
        void drag(AnnotationMarker marker, FioriPoint to) {
            // A drag is recorded as a move from the marker's current position to the drop point,
            // on that same marker, so the test sees B replaced by D in place.
            getViewModel().getUndoStack().push(new MoveEditAction((FioriPoint) marker.getPosition(), to, marker));
            getViewModel().getRedoStack().clear();
        }
        @Override protected void addLocation(FioriAddress location) {
            // A point chosen from search carries its address and name, unlike a map tap.
            getViewModel().getUndoStack().push(new AddEditAction(location.getLocation(), location.getAddress(), location.getName()));
        }
        @Override protected AnnotationMarker createAnnotationMarker(FioriPoint location) { return new SiteMarker(location); }
        @Override protected void loadAddress(AnnotationMarker marker, Runnable handler) {
            FioriPoint p = (FioriPoint) marker.getPosition();
            // Stands in for reverse geocoding: B at (2, 2) is named "Point 2.0" and gets the
            // address "2.0, 2.0". The handler then runs at once, on the calling thread.
            marker.setName("Point " + p.latitude);
            marker.setAddress(p.latitude + ", " + p.longitude);
            if (handler != null) handler.run();
        }
        @Override protected int getLineSegmentForPoint(List<FioriPoint> currentEdit, FioriPoint point) { return -1; }
        /**
         * Switching the geometry type drops the points and the selection.
         */
        @Override protected void changeEditType(AnnotationType newAnnotationType) { clearCurrentEdit(); }
        @Override protected List<FioriPoint> getPoints() {
            List<FioriPoint> points = new ArrayList<>();
            for (AnnotationMarker m : getViewModel().getPointsList()) points.add((FioriPoint) m.getPosition());
            return points;
        }
        @Override protected void hideMarker(AnnotationMarker marker) { }
        @Override protected void moveMarkerEdit(FioriPoint oldLocation, FioriPoint newLocation, AnnotationMarker marker) { }
        @Override protected void selectMarker(AnnotationMarker selected) { getViewModel().setSelectedMarker(selected); }
        @Override protected void updateMarkerIcon(AnnotationMarker marker, boolean select) { }
        @Override protected void showExtents() { }
        @Override protected void showSelectedMarker() { }
        @Override protected void updateMap() { mapUpdates++; }
        @Override protected void teardownMapFromEditing() { }
        /**
         * The engine already works in FioriPoint, so the position is returned unchanged.
         */
        @Override protected FioriPoint toFioriPoint(FioriPoint position) { return position; }
        @Override public void clearCurrentEdit() { getViewModel().getPointsList().clear(); getViewModel().setSelectedMarker(null); }
    }

    static final FioriPoint A = new FioriPoint(1, 1), B = new FioriPoint(2, 2), C = new FioriPoint(3, 3), D = new FioriPoint(4, 4);

    private static List<FioriPoint> positions(SiteEditor editor) {
        return editor.getPoints();
    }

    /**
     * Finds views under root whose content description equals the string resource. Asserting
     * exactly one match makes a missing or ambiguous button fail here rather than clicking the
     * wrong view.
     */
    private static View buttonDescribed(View root, int description) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, root.getContext().getString(description), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, found.size());
        return found.get(0);
    }

    @Test
    public void u25_polygonAddedMovedReorderedDeletedUndone_saved() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FioriMapViewTest.SiteMapView map = new FioriMapViewTest.SiteMapView(activity);
        activity.setContentView(map);
        SiteEditor editor = new SiteEditor();
        EditorView editorView = map.getEditorView();
        editorView.setMapEditor(editor);
        List<Annotation> saved = new ArrayList<>();
        editorView.setOnSaveListener(saved::add);
        map.setGeometryItems(Arrays.<CharSequence>asList("Site boundary"));
        // Runs the work posted to the main looper, so the map view is set up before the test
        // clicks.
        shadowOf(Looper.getMainLooper()).idle();

        // The user starts editing from the floating button and picks the polygon type.
        FloatingActionButton fab = map.findViewById(R.id.fab);
        fab.performClick();
        assertTrue(map.isEditable());
        assertSame(editorView, map.getPanelContent());
        editorView.findViewById(R.id.polygon_chip).performClick();
        assertEquals(MapEditor.AnnotationType.POLYGON, editor.getViewModel().getAnnotationType());

        // Map taps add points.
        editor.addPoint(A);
        editor.addPoint(B);
        View save = editorView.findViewById(R.id.save_button);
        assertFalse("a polygon needs three points", save.isEnabled());
        editor.addPoint(C);
        assertTrue(save.isEnabled());
        assertEquals(Arrays.asList(A, B, C), positions(editor));
        // The name can only have come from loadAddress, so each added marker was named through it.
        assertEquals("Point 2.0", editor.getViewModel().getPointsList().get(1).getName());

        // A marker dragged on the map, then a row dragged in the list.
        editor.drag(editor.getViewModel().getPointsList().get(1), D);
        assertEquals(Arrays.asList(A, D, C), positions(editor));
        // Moving row 0 to position 2 takes A out and puts it last, and D and C each move up one:
        // [A, D, C] becomes [D, C, A].
        editor.getAdapter().onRowMoved(0, 2);
        assertEquals(Arrays.asList(D, C, A), positions(editor));

        // A row deleted from the list, then undone from the edit toolbar.
        RecyclerView list = editorView.findViewById(R.id.point_list);
        // Measuring and laying out at a phone-sized frame makes the RecyclerView bind its rows;
        // without this, getChildAt would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Row 1 holds C. Its delete button asks for confirmation, and the positive button of the
        // latest dialog gives it.
        list.getChildAt(1).findViewById(R.id.map_point_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(D, A), positions(editor));
        // Only two points are left, below the three a polygon needs, so save turns off again.
        assertFalse(save.isEnabled());
        // Undo puts C back at its old index, redo deletes it again, and a final undo restores it,
        // which leaves [D, C, A] for the save.
        buttonDescribed(map, R.string.map_undo_button).performClick();
        assertEquals(Arrays.asList(D, C, A), positions(editor));
        buttonDescribed(map, R.string.map_redo_button).performClick();
        assertEquals(Arrays.asList(D, A), positions(editor));
        buttonDescribed(map, R.string.map_undo_button).performClick();

        save.performClick();
        assertEquals(1, saved.size());
        // The annotation type follows the chip that was picked, and its points keep the list order
        // that the reorder produced.
        assertTrue(saved.get(0) instanceof PolygonAnnotation);
        assertEquals(Arrays.asList(D, C, A), saved.get(0).getPoints());
    }

    @Test
    public void u25_deleteModeTapRemovesPoint_lastPointBackToAdd() {
        SiteEditor editor = new SiteEditor();
        // No view is involved here: the type and mode are set straight on the view model.
        editor.getViewModel().setAnnotationType(MapEditor.AnnotationType.POLYLINE);
        editor.getViewModel().setEditType(MapEditor.EditType.ADD);
        editor.addPoint(A);
        editor.getViewModel().setEditType(MapEditor.EditType.DELETE);
        editor.addPoint(A);
        assertTrue(editor.getViewModel().getPointsList().isEmpty());
        assertEquals("with nothing left to delete, taps add again", MapEditor.EditType.ADD, editor.getViewModel().getEditType());
        // Undo restores the point and also the delete mode that was in force when the point was
        // removed.
        editor.undo();
        assertEquals(Arrays.asList(A), positions(editor));
        assertEquals(MapEditor.EditType.DELETE, editor.getViewModel().getEditType());
        editor.delete(5);
        assertEquals("an index outside the list is ignored", 1, editor.getViewModel().getPointsList().size());
        // A polyline is saved even with a single point.
        assertTrue(editor.saveEdit() instanceof PolylineAnnotation);
    }
}
