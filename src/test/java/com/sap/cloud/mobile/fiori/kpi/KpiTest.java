/*
 * Checks KpiView and KpiHeader: a KPI's metric, unit and label views, the progress ring it draws,
 * and how a header splits its KPIs into pages in a ViewPager2 with a TabLayout of dots. RingCanvas
 * records drawing calls, so a test can call draw and compare the track circle and the arc's
 * rounded sweep as strings. Paging tests add KPIs, set a page size, show or recalculate, then idle
 * so the layout reflects the pages before they are read. Page rules checked here are a size limit
 * and keeping progress KPIs apart from plain ones.
 */
package com.sap.cloud.mobile.fiori.kpi;

import static org.junit.Assert.*;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.SpannableString;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KpiTest {

    /** Records the progress ring's arcs and circles. */
    static class RingCanvas extends Canvas {
        /**
         * Only drawArc and drawCircle are recorded; any other draw call goes to the base Canvas
         * and leaves no trace in this list.
         */
        final List<String> drawn = new ArrayList<>();

        @Override
        public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
            // The sweep is rounded to whole degrees so it compares as text: 72% of 360 is 259.2,
            // recorded as "arc 259".
            drawn.add("arc " + Math.round(sweepAngle));
        }

        @Override
        public void drawCircle(float cx, float cy, float radius, Paint paint) {
            // Circles are logged without geometry; only their order against the arc is checked.
            drawn.add("circle");
        }
    }

    @Test
    public void u7_kpiViewMetricUnitsAndProgress() {
        FrameLayout root = Screen.root();
        KpiView kpi = new KpiView(root.getContext());
        kpi.setMetric("72");
        kpi.setRightUnit("%");
        kpi.setLabel("Completed");
        // Added straight to the root; the idle that follows runs layout so the isShown and size
        // checks hold.
        root.addView(kpi);
        Screen.idle();
        assertEquals("72", kpi.getMetric().toString());
        assertEquals("%", kpi.getRightUnit().toString());
        assertEquals("Completed", kpi.getLabel().toString());
        assertTrue(kpi.getMetricView().isShown());
        assertTrue(kpi.getRightUnitView().isShown());
        assertTrue(kpi.getWidth() > 0 && kpi.getHeight() > 0);

        // with progress: the ring is drawn, and the arc sweeps 72% of it
        kpi.setIsProgressEnabled(true);
        // With progress enabled, a metric of 72 and a "%" unit give a sweep of 0.72 × 360 = 259.2,
        // drawn after the full track circle.
        Screen.idle();
        RingCanvas canvas = new RingCanvas();
        kpi.draw(canvas);
        assertEquals(List.of("circle", "arc 259"), canvas.drawn);

        // "10 / 15" in progress: two thirds
        kpi.setRightUnit(null);
        // With a left metric and no right unit, the ring shows left metric over metric: 10 / 15 ×
        // 360 = 240.
        kpi.setLeftMetric("10");
        kpi.setLeftUnit("/");
        kpi.setMetric("15");
        Screen.idle();
        assertTrue(kpi.getLeftMetricView().isShown());
        canvas = new RingCanvas();
        kpi.draw(canvas);
        assertEquals(List.of("circle", "arc 240"), canvas.drawn);
    }

    @Test
    public void u7_kpiHeaderPagesItsKpis() {
        FrameLayout root = Screen.root();
        KpiHeader header = new KpiHeader(root.getContext());
        // Five KPIs with metrics 10 to 50 and labels KPI 1 to KPI 5.
        for (int i = 1; i <= 5; i++) {
            KpiView kpi = new KpiView(root.getContext());
            kpi.setMetric(String.valueOf(i * 10));
            kpi.setLabel("KPI " + i);
            header.addKpiView(kpi);
        }
        // Two per page gives ceil(5 / 2) = 3 pages, the last holding only KPI 5.
        header.setMaxItemsPerPage(2);
        Screen.show(root, header);

        assertEquals(5, header.getItemCount());
        assertEquals(3, header.getPageCount());
        ViewPager2 pager = header.findViewById(R.id.pager);
        TabLayout dots = header.findViewById(R.id.header_tab_layout);
        assertEquals(3, pager.getAdapter().getItemCount());
        // With more than one page the dots are visible, one tab per page.
        assertEquals(View.VISIBLE, dots.getVisibility());
        assertEquals(3, dots.getTabCount());
        assertTrue(header.getItem(0).isShown());
        // Item 2 is the first on page 1, which is off screen while page 0 is current.
        assertFalse(header.getItem(2).isShown());

        // false skips the smooth scroll, so the jump to page 2 completes before the idle.
        pager.setCurrentItem(2, false);
        Screen.idle();
        assertTrue(header.getItem(4).isShown());
        // A positive width shows the lone KPI on the last page was laid out, not just attached.
        assertTrue(header.getItem(4).getWidth() > 0);

        // With a limit of 0 the header falls back to one page holding all five, and the dots are
        // hidden; calculatePages is called explicitly for the new limit.
        header.setMaxItemsPerPage(0);
        header.calculatePages();
        Screen.idle();
        assertEquals(1, header.getPageCount());
        assertEquals(View.GONE, dots.getVisibility());
        assertTrue(header.getItem(4).isShown());
    }

    /** A styled metric, not a plain String, is measured and shown. */
    @Test
    public void u7_kpiViewStyledMetric() {
        FrameLayout root = Screen.root();
        KpiView kpi = new KpiView(root.getContext());
        // A SpannableString instead of a String, so the metric path must accept any CharSequence.
        kpi.setMetric(new SpannableString("72"));
        root.addView(kpi);
        Screen.idle();
        assertTrue(kpi.getMetricView().isShown());
    }

    /** After clear, the same KPI can be shown again. */
    @Test
    public void u7_kpiHeaderClearedAndFilledAgain() {
        FrameLayout root = Screen.root();
        KpiHeader header = new KpiHeader(root.getContext());
        KpiView kpi = new KpiView(root.getContext());
        kpi.setMetric("10");
        header.addKpiView(kpi);
        Screen.show(root, header);
        // Each KPI's parent is its page view.
        assertSame(header.getPage(0), kpi.getParent());

        header.clear();
        // Re-adding the same view succeeds only because clear detached it; Android throws when a
        // view that still has a parent is added again.
        header.addKpiView(kpi);
        header.calculatePages();
        Screen.idle();
        assertEquals(1, header.getPageCount());
        assertSame(header.getPage(0), kpi.getParent());
    }

    /** A page holds only progress KPIs or only plain ones; a progress KPI can show nothing but its ring. */
    @Test
    public void u7_kpiPagingRules() {
        FrameLayout root = Screen.root();
        KpiHeader header = new KpiHeader(root.getContext());
        // Each row is a metric and a kind; every KPI gets a "%" unit so the progress one can draw
        // its ring.
        String[][] kpis = {{"10", "plain"}, {"20", "plain"}, {"30", "progress"}, {"40", "plain"}};
        for (String[] k : kpis) {
            KpiView kpi = new KpiView(root.getContext());
            kpi.setMetric(k[0]);
            kpi.setRightUnit("%");
            kpi.setIsProgressEnabled(k[1].equals("progress"));
            header.addKpiView(kpi);
        }
        Screen.show(root, header);
        // Items 0 and 1 share a page, the progress KPI at 2 gets its own, and the plain KPI after
        // it starts a third, so 3 pages rather than 2.
        assertEquals(3, header.getPageCount());
        assertSame(header.getItem(1).getParent(), header.getItem(0).getParent());
        assertSame(header.getPage(1), header.getItem(2).getParent());
        assertSame(header.getPage(2), header.getItem(3).getParent());

        // Removing the higher index first keeps index 2 pointing at the progress KPI; the other
        // order would shift item 3 down to 2.
        header.removeKpiView(3);
        header.removeKpiView(2);
        header.calculatePages();
        Screen.idle();
        assertEquals(1, header.getPageCount());

        // a metric that is not a number draws the track only
        KpiView broken = header.getItem(0);
        broken.setIsProgressEnabled(true);
        broken.setMetric("n/a");
        RingCanvas canvas = new RingCanvas();
        broken.draw(canvas);
        // Only the track is drawn; no arc is recorded for the unreadable metric.
        assertEquals(List.of("circle"), canvas.drawn);
        header.clear();
        // clear drops the items, not only the pages.
        assertEquals(0, header.getItemCount());
    }
}
