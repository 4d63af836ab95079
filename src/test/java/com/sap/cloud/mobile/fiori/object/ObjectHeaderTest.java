/*
 * Drives ObjectHeader inside a Robolectric activity and checks what it lays out and reports. The
 * first test fills the text fields, status, tag, a label and a KPI. It then adds and removes a
 * detail view to see the pager go from one page to two and back, with page dots shown only while
 * there are two pages. The second test reads the visible text views of the header's first page in
 * left-to-right order to check the label row, its dot separator and label removal, and then drops
 * an empty KPI. Every change is followed by idling the main looper so pending layout and adapter
 * work runs before the asserts.
 */
package com.sap.cloud.mobile.fiori.object;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.kpi.KpiView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ObjectHeaderTest {

    @Test
    public void u2_objectHeaderWithKpiAndPages() {
        // setup() takes the activity through create, start and resume, so views added to it are
        // attached and can be measured.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        ObjectHeader header = new ObjectHeader(activity);
        header.setHeadline("Transformer 12");
        header.setSubheadline("Substation North");
        header.setBody("Scheduled maintenance");
        header.setFootnote("Last checked 2 days ago");
        header.setStatus("Open", 0);
        header.setTag("Electrical", 0);
        header.setLabelItem("Berlin", 0, 0, true);
        header.setKpiStatusView("42", "%", null, null, "Load");
        List<String> clicks = new ArrayList<>();
        header.setOnClickListener(v -> clicks.add("header"));
        // MATCH_PARENT width and WRAP_CONTENT height let the header size itself, which the
        // getHeight() > 0 check below relies on.
        root.addView(header, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Layout and posted work wait on the main looper; idling runs them so the pager, dots and
        // sizes read below reflect the setters above.
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager2 pager = header.findViewById(R.id.pager);
        TabLayout dots = header.findViewById(R.id.header_tab_layout);
        // With no detail view the adapter holds only the header's own page, so there is one item
        // and the dot tabs stay GONE.
        assertEquals(1, pager.getAdapter().getItemCount());
        assertEquals(View.GONE, dots.getVisibility());
        assertEquals("Transformer 12", header.getHeadline().toString());
        assertEquals("Scheduled maintenance", header.getBody().toString());
        assertTrue(header.getHeadlineView().isShown());
        assertTrue(header.getHeight() > 0);
        assertEquals("42", header.getKpiStatusView().getMetric().toString());
        assertEquals("%", header.getKpiStatusView().getRightUnit().toString());
        // isShown is true only when the view and all its ancestors are visible and attached, so
        // this proves the KPI sits on the displayed page.
        assertTrue(header.getKpiStatusView().isShown());

        // a detail view (a KPI) opens a second page with page dots
        KpiView kpi = new KpiView(activity);
        kpi.setMetric("87");
        kpi.setLabel("Efficiency");
        header.setDetailView(kpi);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, dots.getVisibility());
        assertEquals(2, dots.getTabCount());
        // Passing false jumps straight to page 1 without a scroll animation, so one idle is enough
        // for the KPI to get a width.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(kpi.isShown());
        assertTrue(kpi.getWidth() > 0);

        ((View) header.getHeadlineView().getParent()).performClick();
        assertEquals(1, clicks.size());

        // The pager is on page 1 when the detail view is cleared, so the header must also move it
        // back to page 0 because that page no longer exists.
        header.setDetailView(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getAdapter().getItemCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.GONE, dots.getVisibility());
    }

    /** Label items sit in a row with dots between them; removing one removes its dot; an empty KPI is no KPI. */
    @Test
    public void u2_labelItemsAndEmptyKpi() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        ObjectHeader header = new ObjectHeader(activity);
        header.setHeadline("Transformer 12");
        header.setLabelItem("Berlin", 0, 0, true);
        header.setLabelItem("Building 4", 1, 0, true);
        // Metric and unit without a label still make a KPI, as the assertNotNull further down
        // confirms before it is cleared.
        header.setKpiStatusView("42", "%", null, null, null);
        root.addView(header, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        shadowOf(Looper.getMainLooper()).idle();

        List<TextView> row = new ArrayList<>();
        // The headline's parent is taken as the page layout; the label items and their dot are
        // expected to be its direct children.
        ViewGroup page = (ViewGroup) header.getHeadlineView().getParent();
        for (int i = 0; i < page.getChildCount(); i++) {
            // Hidden children are skipped so labels and separators that are not displayed cannot
            // enter the row.
            if (page.getChildAt(i) instanceof TextView && page.getChildAt(i).isShown()) row.add((TextView) page.getChildAt(i));
        }
        // Sorting by left edge gives on-screen reading order, whatever the child index order is.
        row.sort((a, b) -> Integer.compare(a.getLeft(), b.getLeft()));
        List<String> labels = new ArrayList<>();
        for (TextView t : row) {
            // A view can be shown yet take no space; zero-width views are left out so they cannot
            // add a stray dot or label.
            if (t.getWidth() == 0) continue;
            String text = t.getText().toString();
            if (text.equals("Berlin") || text.equals("Building 4") || text.equals("\u2022")) labels.add(text);
        }
        assertEquals(List.of("Berlin", "\u2022", "Building 4"), labels);
        // If Berlin were missing, findText returns null, indexOf gives -1 and get throws, so the
        // test fails here rather than later.
        TextView berlin = row.get(row.indexOf(findText(row, "Berlin")));
        TextView building = findText(row, "Building 4");
        // Equal tops and Building 4 starting past Berlin's right edge mean both items share one
        // line with Building 4 to the right.
        assertEquals(berlin.getTop(), building.getTop());
        assertTrue(building.getLeft() > berlin.getRight());

        // Null text for index 1 clears that label; the view captured before must then be detached,
        // with no parent.
        header.setLabelItem(null, 1, 0, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(building.getParent());

        // no metric, units or label: the KPI is removed
        assertNotNull(header.getKpiStatusView());
        header.setKpiStatusView(null, "", null, null, null);
        assertNull(header.getKpiStatusView());
    }

    /**
     * contentEquals compares characters, so any CharSequence returned by getText matches; null
     * when no view holds the text.
     */
    private static TextView findText(List<TextView> views, String text) {
        for (TextView t : views) if (text.contentEquals(t.getText())) return t;
        return null;
    }
}
