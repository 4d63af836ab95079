/*
 * Checks CustomColorMapper, which reads a JSON object holding a "mapping" array of colour name and
 * value pairs and overrides the matching morning and evening custom colour resources. The first
 * test applies JSON through updateColors, reads the colours back from the activity and from a
 * FioriTheme-wrapped context, and then restores them with clearMappings. The second test inspects
 * the map built by getColorMap and the inputs that fail.
 */
package com.sap.cloud.mobile.fiori.theme;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.ContextThemeWrapper;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.color.MaterialColors;
import com.sap.cloud.mobile.fiori.indicator.FioriProgressBarState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CustomColorMapperTest {

    @Test
    public void u32_jsonColoursReachTheControls() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Saved before any update, so clearMappings can be checked against the shipped value.
        int originalS2 = activity.getColor(R.color.sap_custom_morning_s2);
        CustomColorMapper mapper = new CustomColorMapper(activity);

        // Judging by the assertions, plain names go to the morning resources and the _dark suffix
        // to the evening ones. The short "#abc" expands to 0xFFAABBCC.
        CharSequence json = "{\"mapping\": ["
                + "{\"color\": \"s1\", \"value\": \"#123456\"},"
                + "{\"color\": \"s2\", \"value\": \"#336699\"},"
                + "{\"color\": \"s2_dark\", \"value\": \"#abc\"}]}";
        assertTrue(mapper.updateColors(json));

        assertEquals(0xFF123456, activity.getColor(R.color.sap_custom_morning_s1));
        assertEquals(0xFF336699, activity.getColor(R.color.sap_custom_morning_s2));
        // s5 is never listed, yet it changes: it takes s2's RGB, with alpha 0x14 in the morning
        // set and 0x33 in the evening set.
        assertEquals("s5 follows s2 with its own alpha", 0x14336699, activity.getColor(R.color.sap_custom_morning_s5));
        assertEquals(0xFFAABBCC, activity.getColor(R.color.sap_custom_evening_s2));
        assertEquals(0x33AABBCC, activity.getColor(R.color.sap_custom_evening_s5));
        // Views created from here on read the new colours through FioriTheme; the progress bar's
        // default state uses s2.
        Context themed = new ContextThemeWrapper(activity, com.sap.cloud.mobile.fiori.R.style.FioriTheme);
        // The fallback 0 means an unresolved attribute fails the assertion rather than throwing.
        assertEquals(0xFF336699, MaterialColors.getColor(themed, com.sap.cloud.mobile.fiori.R.attr.sap_fiori_color_s2, 0));
        assertEquals(0xFF336699, new FioriProgressBarState(themed).getColor(themed));

        mapper.clearMappings();
        assertEquals(originalS2, activity.getColor(R.color.sap_custom_morning_s2));
    }

    @Test
    public void u32_mappingRules() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CustomColorMapper mapper = new CustomColorMapper(activity);
        // Entries with no colour or an unknown colour name are skipped, which leaves three keys.
        Map<Integer, Integer> map = mapper.getColorMap(new ByteArrayInputStream(("{\"mapping\": ["
                + "{\"color\": \"s2\", \"value\": \"#80112233\"},"
                + "{\"color\": \"s5\", \"value\": \"#445566\"},"
                + "{\"color\": \"t1\", \"value\": \"blue\"},"
                + "{\"color\": \"no_such_colour\", \"value\": \"#fff\"},"
                + "{\"value\": \"#fff\"}]}").getBytes(StandardCharsets.UTF_8)));
        // An eight-digit value keeps its own alpha, here 0x80.
        assertEquals(Integer.valueOf(0x80112233), map.get(R.color.sap_custom_morning_s2));
        // The size of three also shows that no separate value derived from s2 is added for s5.
        assertEquals("a listed s5 replaces the derived one", Integer.valueOf(0xFF445566), map.get(R.color.sap_custom_morning_s5));
        assertEquals("an unreadable value maps to transparent", Integer.valueOf(0), map.get(R.color.sap_custom_morning_t1));
        assertEquals(3, map.size());

        // Input that is not JSON yields null rather than an empty map.
        assertNull(mapper.getColorMap(new ByteArrayInputStream("not json".getBytes(StandardCharsets.UTF_8))));
        // The cast selects the CharSequence overload. A bare String literal would bind to the
        // String overload, which the next line uses with a file name that cannot be loaded.
        assertFalse(mapper.updateColors((CharSequence) "{\"nomapping\": []}"));
        assertFalse(mapper.updateColors("missing.json"));
    }
}
