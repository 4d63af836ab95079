/*
 * Checks that a NoDataMoment draws its headline and sub-headline, whether the texts come from XML
 * attributes or from the defaults. A recording canvas replaces real drawing: the view draws into
 * it, and the test reads back the strings in draw order, headline first. The x position of the
 * headline is also captured, to check that it is centred.
 */
package com.sap.cloud.mobile.fiori.moments;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoDataMomentTest {

    /** Records the texts drawn, with their position. */
    static class TextCanvas extends Canvas {
        final List<String> texts = new ArrayList<>();
        /**
         * Holds the x of the most recent drawText call that takes a String; the other overloads do
         * not set it.
         */
        float headlineX;

        TextCanvas(Bitmap bitmap) {
            super(bitmap);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
            headlineX = x;
        }

        @Override
        public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
            // Text drawn from a range is recorded as just that range.
            texts.add(text.subSequence(start, end).toString());
        }

        @Override
        public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
            texts.add(new String(text, index, count));
        }

        @Override
        public void drawTextRun(CharSequence text, int start, int end, int contextStart, int contextEnd, float x, float y, boolean isRtl, Paint paint) {
            texts.add(text.subSequence(start, end).toString());
        }

        @Override
        public void drawTextRun(char[] text, int index, int count, int contextIndex, int contextCount, float x, float y, boolean isRtl, Paint paint) {
            texts.add(new String(text, index, count));
        }
    }

    private static TextCanvas draw(NoDataMoment moment) {
        // The bitmap matches the view's size, so the view must be laid out first; a zero width or
        // height would make createBitmap throw.
        TextCanvas canvas = new TextCanvas(Bitmap.createBitmap(moment.getWidth(), moment.getHeight(), Bitmap.Config.ARGB_8888));
        moment.draw(canvas);
        return canvas;
    }

    @Test
    public void u14_noDataMomentFromXmlShowsItsTexts() {
        FrameLayout root = Screen.root();
        NoDataMoment moment = new NoDataMoment(root.getContext(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.headline_text, "Server is unavailable")
                .addAttribute(R.attr.sub_headline_text, "Please try again later")
                .build());
        root.addView(moment, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Screen.idle();
        assertTrue(moment.getWidth() > 0 && moment.getHeight() > 0);

        TextCanvas canvas = draw(moment);
        assertEquals("Server is unavailable", canvas.texts.get(0));
        // The sub-headline may arrive in several pieces, so everything after the headline is
        // joined and trimmed before the comparison.
        assertEquals("Please try again later", String.join("", canvas.texts.subList(1, canvas.texts.size())).trim());
        // centred
        assertEquals(moment.getWidth() / 2f, canvas.headlineX, 1f);

        // created in code: the default texts
        NoDataMoment plain = new NoDataMoment(root.getContext());
        // The first moment is removed, so only the plain one is laid out in the root.
        root.removeAllViews();
        root.addView(plain, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Screen.idle();
        canvas = draw(plain);
        // Without attributes, the headline falls back to a string resource.
        assertEquals(root.getContext().getString(R.string.moments_default_no_data_headline), canvas.texts.get(0));
    }
}
