/*
 * Robolectric tests that build a NavigationBar with menu items, show it, and check tap selection,
 * the badges it creates, the bar-wide badge settings and badge settings read from XML attributes.
 * Each test takes a fresh root from Screen and adds the menu items before the bar is shown. Sizes
 * and children are read only after that, because a view has no size before layout.
 */
package com.sap.cloud.mobile.fiori.navigation;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.color.MaterialColors;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NavigationBarTest {

    @Test
    public void u16_navigationBarSelectsAndShowsBadges() {
        FrameLayout root = Screen.root();
        NavigationBar bar = new NavigationBar(root.getContext());
        bar.getMenu().add(0, 1, 0, "Home").setIcon(R.drawable.ic_sap_icon_hint);
        bar.getMenu().add(0, 2, 1, "Inbox").setIcon(R.drawable.ic_sap_icon_email);
        bar.getMenu().add(0, 3, 2, "Profile").setIcon(R.drawable.ic_sap_icon_call);
        List<Integer> selected = new ArrayList<>();
        // The listener records each selected id and returns true, because ArrayList.add always
        // returns true. A listener that returns true lets the selection take effect, and the later
        // getSelectedItemId check relies on that.
        bar.setOnItemSelectedListener(item -> selected.add(item.getItemId()) || true);
        Screen.show(root, bar);

        assertTrue(bar.getHeight() >= root.getResources().getDimensionPixelSize(R.dimen.bottom_navigation_height));
        // Before any tap, the first added item (id 1) is the selected one.
        assertEquals(1, bar.getSelectedItemId());
        // The bar's first child is read as the group that holds one view per menu item, so child
        // index 1 is the Inbox item with id 2.
        ViewGroup items = (ViewGroup) bar.getChildAt(0);
        assertEquals(3, items.getChildCount());
        Screen.tap(items.getChildAt(1));
        // Only the tap is recorded. The initial selection of id 1 never reached the listener.
        assertEquals(List.of(2), selected);
        assertEquals(2, bar.getSelectedItemId());

        // a badge with a count, in the negative colour, limited to the maximum characters
        BadgeDrawable inbox = bar.getOrCreateBadge(2);
        inbox.setNumber(12);
        assertTrue(inbox.isVisible());
        assertEquals(12, inbox.getNumber());
        int negative = MaterialColors.getColor(root, R.attr.sap_fiori_color_semantic_negative, 0);
        assertEquals(negative, inbox.getBackgroundColor());
        // The badge is expected to take its maximum character count of four and its horizontal
        // offset from the bar's defaults.
        assertEquals(4, inbox.getMaxCharacterCount());
        assertEquals(root.getResources().getDimensionPixelSize(R.dimen.bottom_navigation_badge_horizontal_offset), inbox.getHorizontalOffset());

        // bar-wide settings reach existing and new badges
        bar.setBadgeBackgroundColorInt(Color.BLUE);
        bar.setBadgeVisible(false);
        BadgeDrawable profile = bar.getOrCreateBadge(3);
        assertEquals(Color.BLUE, inbox.getBackgroundColor());
        assertEquals(Color.BLUE, profile.getBackgroundColor());
        assertFalse(inbox.isVisible());
        assertFalse(profile.isVisible());
        assertFalse(bar.isBadgeVisible());
        bar.setBadgeVisible(true);
        assertTrue(inbox.isVisible() && profile.isVisible());

        // After removal, getBadge returns null instead of creating a badge as getOrCreateBadge
        // would.
        bar.removeBadge(2);
        assertNull(bar.getBadge(2));
    }

    /** Badge settings given in layout XML apply to the badges created later. */
    @Test
    public void u16_badgeSettingsFromXml() {
        FrameLayout root = Screen.root();
        // The attributes arrive as raw strings (a count, an ARGB colour, a boolean and a pixel
        // dimension), so the constructor must parse and keep them.
        NavigationBar bar = new NavigationBar(root.getContext(), org.robolectric.Robolectric.buildAttributeSet()
                .addAttribute(R.attr.badgeMaxCharacterCount, "3")
                .addAttribute(R.attr.badgeBackgroundColor, "#ff00ff00")
                .addAttribute(R.attr.badgeVisible, "false")
                .addAttribute(R.attr.badgeHorizontalOffset, "10px")
                .build());
        bar.getMenu().add(0, 1, 0, "Home").setIcon(R.drawable.ic_sap_icon_hint);
        bar.getMenu().add(0, 2, 1, "Inbox").setIcon(R.drawable.ic_sap_icon_email);
        Screen.show(root, bar);
        // The badge is created only after the bar is shown, so its values can come only from what
        // the constructor stored.
        BadgeDrawable badge = bar.getOrCreateBadge(2);
        assertEquals(3, badge.getMaxCharacterCount());
        assertEquals(0xff00ff00, badge.getBackgroundColor());
        assertFalse(badge.isVisible());
        assertEquals(10, badge.getHorizontalOffset());
        // The XML offset is expected both as the plain horizontal offset and as the offset used
        // when the badge shows text.
        assertEquals(10, badge.getHorizontalOffsetWithText());
    }
}
