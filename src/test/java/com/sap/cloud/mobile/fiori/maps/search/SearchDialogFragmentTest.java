/*
 * Exercises the map search dialog under Robolectric with a fake search agent. The agent records
 * what the dialog asks for and lets the test answer in the service's place. A typed query reaches
 * lookupAddresses, the answer fills the address list, and tapping a row hands that address to the
 * selection listener and closes the dialog. The location button goes through lookupLocation
 * instead: a single answer is chosen directly, and several open a second dialog for the user to
 * pick from.
 */
package com.sap.cloud.mobile.fiori.maps.search;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.maps.FioriPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchDialogFragmentTest {

    /** A caller's search agent in front of a geocoding service; the service's answers are handed back through it. */
    static class GeocoderAgent extends SearchAgent {
        /**
         * Every query the dialog sends, in order.
         */
        final List<String> queries = new ArrayList<>();
        int locationLookups;
        @Override public void lookupAddresses(CharSequence query) { queries.add(query.toString()); }
        @Override public void lookupLocation() { locationLookups++; }
        /**
         * Hands the results to the listener held in mOnGetAddressListener, as a geocoding
         * service's callback would.
         */
        void answerAddresses(List<FioriAddress> found) { mOnGetAddressListener.onAddressesFound(found); }
        void answerLocation(List<FioriAddress> found) { mOnGetLocationListener.onLocationFound(found); }
    }

    static final FioriAddress OFFICE = new FioriAddress("Office", "1 Main St", new FioriPoint(40.0, -75.0));
    static final FioriAddress DEPOT = new FioriAddress("Depot", "9 Dock Rd", new FioriPoint(40.1, -75.2));

    /**
     * Shows the dialog under the tag "search" and idles the main looper, so that its view exists
     * before requireView is called. Every address chosen is appended to chosen.
     */
    private SearchDialogFragment open(AppCompatActivity activity, GeocoderAgent agent, List<FioriAddress> chosen) {
        SearchDialogFragment dialog = new SearchDialogFragment();
        dialog.setSearchAgent(agent);
        dialog.setLocationSelectedListener(chosen::add);
        dialog.show(activity.getSupportFragmentManager(), "search");
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void u26_addressesListedAndOneChosen() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        GeocoderAgent agent = new GeocoderAgent();
        List<FioriAddress> chosen = new ArrayList<>();
        SearchDialogFragment dialog = open(activity, agent, chosen);

        SearchView search = dialog.requireView().findViewById(R.id.fiori_map_search_view);
        // The text is set without submitting, and a lookup still starts, so the search runs as the
        // user types.
        search.setQuery("Main", false);
        assertEquals(Arrays.asList("Main"), agent.queries);
        View progress = dialog.requireView().findViewById(R.id.progress_bar);
        // The progress bar shows while an answer is pending and is hidden once one arrives.
        assertEquals(View.VISIBLE, progress.getVisibility());

        agent.answerAddresses(Arrays.asList(OFFICE, DEPOT));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, progress.getVisibility());
        RecyclerView list = dialog.requireView().findViewById(R.id.address_list);
        // Measure and layout make the RecyclerView bind its rows, so the two addresses can be read
        // back.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getChildCount());
        View depotRow = list.getChildAt(1);
        assertEquals("Depot", ((TextView) depotRow.findViewById(R.id.map_address_name)).getText().toString());
        depotRow.findViewById(R.id.map_address_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(DEPOT), chosen);
        // Choosing an address dismisses the dialog, so its fragment is gone from the manager.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("search"));
    }

    @Test
    public void u26_currentLocation_oneAddressChosenDirectly_severalOffered() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        GeocoderAgent agent = new GeocoderAgent();
        List<FioriAddress> chosen = new ArrayList<>();
        SearchDialogFragment dialog = open(activity, agent, chosen);
        dialog.requireView().findViewById(R.id.location_button).performClick();
        assertEquals(1, agent.locationLookups);
        agent.answerLocation(Arrays.asList(OFFICE, DEPOT));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("several places: the user is asked", activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof CurrentLocationSelectionDialogFragment);
        // Nothing is delivered until the user picks one of the places.
        assertTrue(chosen.isEmpty());

        // A second activity gives the next dialog a new fragment manager, so the selection dialog
        // still open above does not get in the way. Since chosen is still empty, it ends up
        // holding only OFFICE.
        AppCompatActivity other = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        GeocoderAgent agent2 = new GeocoderAgent();
        open(other, agent2, chosen).requireView().findViewById(R.id.location_button).performClick();
        agent2.answerLocation(Arrays.asList(OFFICE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(OFFICE), chosen);
        assertNull(other.getSupportFragmentManager().findFragmentByTag("search"));
    }
}
