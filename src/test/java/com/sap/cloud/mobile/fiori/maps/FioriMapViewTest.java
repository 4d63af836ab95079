/*
 * Tests the map widget's overlay parts without a map engine: SiteMapView subclasses FioriMapView
 * and logs the engine hooks it gets, SiteActions logs the toolbar's engine actions, and
 * SiteAdapter feeds the list panel. The main test shares one MapViewModel between the map, the
 * toolbar and the action provider. It then walks through the location button, a legend filled from
 * LegendItemSource objects, a settings dialog holding a caller's view, and the bottom info sheet
 * holding either the list panel or a preview panel. The main looper is idled after each step that
 * posts work before its result is read. Two short tests build a marker bitmap for a title with a
 * trailing space and a legend with an untitled area item.
 */
package com.sap.cloud.mobile.fiori.maps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FioriMapViewTest {

    /** A caller's map view: the map engine's own view stands in a plain view. */
    public static class SiteMapView extends FioriMapView<Object> {
        /**
         * Each overridden hook appends a fixed tag, so tests check that a hook ran with
         * calls.contains.
         */
        final List<String> calls = new ArrayList<>();
        public SiteMapView(Context context) {
            super(context);
            // A plain View is passed as the map view, so no engine library is needed.
            setMapView(new View(context));
        }
        @Override protected void panCameraWhenNecessary() { calls.add("pan"); }
        @Override protected void restoreMarkerSelection() { calls.add("restore"); }
        @Override public void onUpdateMarker() { calls.add("update"); }
        @Override public void showPoint(Point point) { calls.add("show"); }
        /**
         * Returns null for any T; nothing here asks for the map.
         */
        @Override public <T> T getMap() { return null; }
    }

    /** The caller's engine-specific actions. */
    static class SiteActions extends MapActionProvider {
        /**
         * Only the location and extents actions are logged; every other operation is an empty
         * override.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Set by the test to the model shared with the map and toolbar, and returned by
         * getMapViewModel.
         */
        MapViewModel model;
        @Override public MapViewModel getMapViewModel() { return model; }
        @Override public void doLocationAction() { calls.add("location"); }
        @Override public void doExtentsAction() { calls.add("extents"); }
        @Override protected void removeLocation() { }
        @Override public void setClustering(boolean enabled) { }
        @Override public void cluster() { }
        @Override public void addMarker(@NonNull FioriMarkerOptions markerOptions) { }
        @Override public void addPolyline(@NonNull FioriPolylineOptions polylineOptions) { }
        @Override public void addCircle(@NonNull FioriCircleOptions circleOptions) { }
        @Override public void addPolygon(@NonNull FioriPolygonOptions polygonOptions) { }
        @Override public void deleteMarker(@NonNull FioriMarkerOptions markerOptions) { }
        @Override public void deletePolyline(@NonNull FioriPolylineOptions polylineOptions) { }
        @Override public void deleteCircle(@NonNull FioriCircleOptions circleOptions) { }
        @Override public void deletePolygon(@NonNull FioriPolygonOptions polygonOptions) { }
        @Override public void clear() { }
        @Override public void hideLayer(String layerName) { }
        @Override public void showLayer(String layerName) { }
        @Override public void selectMarker(FioriMarkerOptions markerOptions) { }
        @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) { }
    }

    /** A caller's list of sites shown in the list panel. */
    static class SiteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements MapListPanel.MapListAdapter {
        /**
         * Replaced whole by the test, after which notifyDataSetChanged is needed for the list to
         * see it.
         */
        List<String> sites = new ArrayList<>();
        @NonNull @Override public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each row is a bare TextView; the anonymous subclass is needed because
            // RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
        }
        @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) { ((TextView) holder.itemView).setText(sites.get(position)); }
        @Override public int getItemCount() { return sites.size(); }
        @Override public void clusterSelected(List<FioriMarkerOptions> markerOptions) { }
    }

    /**
     * The layer name is the title plus " layer" and every item is a POINT with a solid colour, so
     * two titles give two legend entries.
     */
    static LegendItemSource source(String title, int color) {
        return new LegendItemSource() {
            @Override public String getLegendLayerName() { return title + " layer"; }
            @Override public String getLegendTitle() { return title; }
            @NonNull @Override public LegendItem createLegendItem(@NonNull Context context) {
                return new LegendItem(title, title + " layer", new ColorDrawable(color), LegendItem.LegendType.POINT);
            }
            @NonNull @Override public LegendItem.LegendType getLegendType() { return LegendItem.LegendType.POINT; }
        };
    }

    @Test
    public void u24_toolbarLegendSettingsAndPanels() {
        // setup() takes the activity through create, start and resume, so the map attaches to a
        // live window.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SiteMapView map = new SiteMapView(activity);
        activity.setContentView(map);
        // Runs work posted while the map attached before the model is set.
        shadowOf(Looper.getMainLooper()).idle();
        MapViewModel model = new MapViewModel() { };
        map.setMapViewModel(model);
        SiteActions actions = new SiteActions();
        actions.model = model;
        OverlayToolbar toolbar = map.getToolbar();
        // The toolbar gets the same model and the action provider, so its buttons act on the
        // shared state.
        toolbar.setMapViewModel(model);
        toolbar.setMapActionProvider(actions);
        LegendButton legendButton = new LegendButton(activity);
        SettingsButton settingsButton = new SettingsButton(activity);
        LocationButton locationButton = new LocationButton(activity);
        // Typed as ImageButton so one list holds all three button types.
        toolbar.addButtons(Arrays.<ImageButton>asList(legendButton, settingsButton, locationButton));

        // toolbar
        locationButton.performClick();
        // The location button reaches the provider set on the toolbar, and only the location
        // action runs.
        assertEquals(Arrays.asList("location"), actions.calls);

        // legend: the markers' sources fill it, and the legend button shows it
        assertFalse(legendButton.isEnabled());
        // The legend button starts disabled with no items; each source adds an item to the model,
        // and updateLegend then refreshes the toolbar's legend from it.
        model.addLegendItemIfNecessary(source("Open", 0xFF00FF00), activity);
        model.addLegendItemIfNecessary(source("Closed", 0xFFFF0000), activity);
        toolbar.updateLegend();
        assertTrue("a legend with items can be shown", legendButton.isEnabled());
        // Clicks toggle the legend: the first shows it and marks it displayed in the model, the
        // second hides it.
        legendButton.performClick();
        assertTrue(toolbar.isLegendVisible());
        assertTrue(model.isLegendDisplayed());
        assertEquals(2, toolbar.getLegend().getLegendCount());
        legendButton.performClick();
        assertFalse(toolbar.isLegendVisible());

        // settings: the caller's view in the settings dialog
        TextView units = new TextView(activity);
        units.setText("Units: km");
        // The view is handed over before the button is clicked, so the dialog can host it.
        map.setSettingsView(units);
        settingsButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is found by the tag "settingsdialog" in the activity's fragment manager.
        DialogFragment settings = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("settingsdialog");
        assertNotNull(settings);
        assertNotNull("the caller's settings view is shown", units.getParent());
        // Dismissed and idled so the dialog is gone before the sheet checks.
        settings.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        // list panel: the default content of the info sheet
        MapListPanel<SiteAdapter> list = map.getMapListPanel();
        // With no content set, the info sheet holds the list panel.
        assertSame(list, map.getPanelContent());
        SiteAdapter adapter = new SiteAdapter();
        list.setAdapter(adapter);
        adapter.sites = Arrays.asList("Plant A", "Plant B");
        adapter.notifyDataSetChanged();
        // The adapter change reaches the map as onUpdateMarker, logged as "update".
        assertTrue("the map is told to update its markers", map.calls.contains("update"));

        // info sheet with a preview panel
        MapPreviewPanel preview = new MapPreviewPanel(activity);
        preview.setTitle("Plant A");
        List<String> taps = new ArrayList<>();
        ActionCell call = new ActionCell(activity);
        call.setText("Call");
        call.setOnClickListener(v -> taps.add("call"));
        preview.setActionCells(call);
        // Setting the preview replaces the list panel as the sheet's content.
        map.setPanelContent(preview);
        assertSame(preview, map.getPanelContent());
        // After the idle the log holds "pan" and the sheet rests half expanded, not fully
        // expanded.
        map.showContentPanel(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("a panel shown by the program brings its point into view", map.calls.contains("pan"));
        // R is fully qualified because it is not imported in this file.
        BottomSheetBehavior<?> sheet = BottomSheetBehavior.from(map.findViewById(com.sap.cloud.mobile.fiori.R.id.info_sheet));
        assertEquals(BottomSheetBehavior.STATE_HALF_EXPANDED, sheet.getState());
        // The collapse is checked without idling, so hideContentPanel sets the state at once.
        map.hideContentPanel();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        map.setPanelContent(null);
        assertSame("no content falls back to the list", list, map.getPanelContent());
    }

    @Test
    public void u24_markerInitialsFromTitleWithTrailingSpace() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FioriMarkerOptions marker = new FioriMarkerOptions.Builder().point(new FioriPoint(40.0, -75.0))
                .title("Depot ").showInitials(true).build();
        // Only checks that a bitmap comes back for a title ending in a space with initials on.
        assertNotNull(marker.createMarkerBitmap(activity, false));
    }

    @Test
    public void u24_legendWithUntitledArea() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Legend legend = new Legend(activity);
        // One POINT item from a source and one AREA item with a null title but a layer name; both
        // count in the legend.
        legend.addItems(Arrays.asList(source("Open", 0xFF00FF00).createLegendItem(activity),
                new LegendItem(null, "Zones", new ColorDrawable(0xFF0000FF), LegendItem.LegendType.AREA)));
        assertEquals(2, legend.getLegendCount());
    }
}
