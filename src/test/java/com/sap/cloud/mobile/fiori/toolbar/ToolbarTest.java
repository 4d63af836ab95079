/*
 * Robolectric tests that build Fiori toolbars in code, put them on a test screen, and check their
 * size, placement, visibility, click routing and later state changes. textShowing finds a title or
 * subtitle among the toolbar's direct children. The first two tests cover a plain toolbar: its
 * action items, an item drawn as an avatar, the overflow button and the logo. The third nests a
 * collapsing toolbar in an app bar inside a coordinator layout, above a scrolling view. It checks
 * the expanded header's height, the collapsed position and the pin scroll flag.
 */
package com.sap.cloud.mobile.fiori.toolbar;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.AppBarLayout;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.Screen;
import com.sap.cloud.mobile.fiori.common.FioriAvatar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToolbarTest {

    /**
     * Looks only at group's direct children, not at nested views, and returns the first TextView
     * whose text matches. It returns null when none does, so a caller that dereferences the result
     * fails with a NullPointerException instead of an assertion message.
     */
    private static TextView textShowing(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // contentEquals compares characters against the CharSequence from getText, so spanned
            // or styled text still matches a plain String.
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) return (TextView) child;
        }
        return null;
    }

    @Test
    public void u15_toolbarWithNavigationMenuAndOverflow() {
        FrameLayout root = Screen.root();
        FioriToolbar toolbar = new FioriToolbar(root.getContext());
        toolbar.setTitle("Work Orders");
        toolbar.setSubtitle("12 open");
        toolbar.setNavigationIcon(R.drawable.ic_chevron_left_black_24dp);
        List<String> events = new ArrayList<>();
        toolbar.setNavigationOnClickListener(v -> events.add("back"));
        toolbar.getMenu().add(0, 1, 0, "Search").setIcon(new ColorDrawable(Color.BLACK)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        toolbar.getMenu().add(0, 2, 1, "Profile").setIcon(new ColorDrawable(Color.BLUE)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Two items always show as actions and this one never does, so the menu needs an overflow
        // button, which the test later expects to see.
        toolbar.getMenu().add(0, 3, 2, "Settings").setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        toolbar.setOnMenuItemClickListener(item -> events.add(item.getTitle().toString()));
        // The argument is the item's position in the menu, not its id: "Profile" has id 2 but is
        // the second item, so it is 1. The second test uses 0 for its only item, whose id is 1.
        toolbar.setItemIsAvatar(1, true);
        toolbar.getAvatar(1).setImageCharacter("AM");
        Screen.show(root, toolbar);

        // The toolbar must take exactly the toolbar_height dimension; a toolbar that wrapped its
        // content would fail here.
        assertEquals(root.getResources().getDimensionPixelSize(R.dimen.toolbar_height), toolbar.getHeight());
        TextView title = textShowing(toolbar, "Work Orders");
        assertTrue(title.isShown() && title.getWidth() > 0);
        assertTrue(textShowing(toolbar, "12 open").isShown());
        assertFalse(toolbar.isTextCentered());

        // Position 0 is the first action item, "Search".
        View search = toolbar.getMenuItemView(0);
        assertTrue(search.isShown() && search.getWidth() > 0);
        // The title has to end where the action menu begins, so the title and the actions never
        // overlap.
        assertTrue(title.getRight() <= toolbar.getActionMenuView().getLeft());
        View overflow = toolbar.getOverflowMenuButton();
        assertTrue(overflow.isShown() && overflow.getWidth() > 0);
        assertTrue(overflow.getLeft() >= search.getRight());
        // the profile item shows as an avatar
        assertTrue(toolbar.getAvatar(1).isShown() && toolbar.getAvatar(1).getWidth() > 0);
        assertEquals("AM", toolbar.getAvatar(1).getImageCharacter().toString());

        // Each tap adds one entry: the navigation listener adds "back" and the menu listener adds
        // the item's title. The avatar tap only gives "Profile" if the avatar passes the click to
        // its own menu item.
        Screen.tap(toolbar.getNavigationButton());
        Screen.tap(search);
        // the avatar lies in its own item's slot, not over the overflow button
        Screen.tap(toolbar.getAvatar(1));
        assertEquals(List.of("back", "Search", "Profile"), events);

        // The same overflow view object is kept and checked afterwards; it must become GONE, not
        // just INVISIBLE, so it gives up its width.
        toolbar.setShowOverflowButton(false);
        Screen.idle();
        assertEquals(View.GONE, overflow.getVisibility());

        // a logo centres the title and replaces the navigation button
        toolbar.setLogo(new ColorDrawable(Color.RED));
        Screen.idle();
        assertTrue(toolbar.isLogoDisplayed() && toolbar.isTextCentered());
        // Once a logo is set, the toolbar reports no navigation icon.
        assertNull(toolbar.getNavigationIcon());
    }

    @Test
    public void u15_avatarTurnedOffLeavesTheMenu() {
        FrameLayout root = Screen.root();
        FioriToolbar toolbar = new FioriToolbar(root.getContext());
        toolbar.getMenu().add(0, 1, 0, "Profile").setIcon(new ColorDrawable(Color.BLUE)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Index 0 is the only item. Its icon is replaced by an avatar while the flag is on.
        toolbar.setItemIsAvatar(0, true);
        Screen.show(root, toolbar);
        FioriAvatar avatar = toolbar.getAvatar(0);
        assertTrue(avatar.isShown());

        // The avatar view fetched while the flag was on is checked again: it is no longer shown,
        // and the ordinary item view at the same position comes back.
        toolbar.setItemIsAvatar(0, false);
        Screen.idle();
        assertFalse(avatar.isShown());
        assertTrue(toolbar.getMenuItemView(0).isShown());
    }

    @Test
    public void u15_collapsingToolbarInAnAppBar() {
        FrameLayout root = Screen.root();
        CoordinatorLayout coordinator = new CoordinatorLayout(root.getContext());
        AppBarLayout appBar = new AppBarLayout(root.getContext());
        FioriCollapsingToolbar collapsing = new FioriCollapsingToolbar(root.getContext());
        FioriToolbar toolbar = new FioriToolbar(root.getContext());
        // The toolbar is set before the title. The title check further down then expects the
        // collapsing toolbar's title to reach the inner toolbar.
        collapsing.setToolbar(toolbar);
        collapsing.setTitle("Inspections");
        appBar.addView(collapsing, new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        coordinator.addView(appBar, new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        NestedScrollView content = new NestedScrollView(root.getContext());
        TextView text = new TextView(root.getContext());
        // The text is 3000 pixels tall, so the content is taller than the screen and the app bar
        // has something to scroll against.
        text.setHeight(3000);
        content.addView(text);
        CoordinatorLayout.LayoutParams contentParams = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // ScrollingViewBehavior places the content below the app bar and passes its nested scrolls
        // to the app bar.
        contentParams.setBehavior(new AppBarLayout.ScrollingViewBehavior());
        coordinator.addView(content, contentParams);
        root.addView(coordinator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Screen.idle();

        assertSame(toolbar, collapsing.getToolbar());
        assertEquals("Inspections", toolbar.getTitle().toString());
        // expanded: the expanded bar below the toolbar gives the header its height
        FioriExpandedToolbar expanded = null;
        // Searches the collapsing toolbar's direct children for the expanded bar; the assertion
        // after the loop fails if there is none.
        for (int i = 0; i < collapsing.getChildCount(); i++) {
            if (collapsing.getChildAt(i) instanceof FioriExpandedToolbar) expanded = (FioriExpandedToolbar) collapsing.getChildAt(i);
        }
        assertNotNull(expanded);
        int toolbarHeight = root.getResources().getDimensionPixelSize(R.dimen.toolbar_height);
        int expandedHeight = root.getResources().getDimensionPixelSize(R.dimen.toolbar_expanded_height);
        // The expanded bar starts where the toolbar ends, so the two are stacked, not overlaid.
        assertEquals(toolbarHeight, expanded.getTop());
        // The expanded app bar is as tall as both bars together. For example, a 56-pixel toolbar
        // and a 100-pixel expanded bar give a 156-pixel app bar.
        assertEquals(toolbarHeight + expandedHeight, appBar.getHeight());
        // Masking with the flag ignores any other scroll flags the collapsing toolbar carries.
        assertEquals(AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED,
                ((AppBarLayout.LayoutParams) collapsing.getLayoutParams()).getScrollFlags() & AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);

        // scrolled up: the pinned toolbar stays
        appBar.setExpanded(false, false);
        // The second false in setExpanded skips the animation, so one idle is enough. With
        // exit-until-collapsed, the bar moves up only by the expanded part and the toolbar stays
        // on screen.
        Screen.idle();
        assertEquals(-expandedHeight, appBar.getTop());
        assertTrue(toolbar.isShown());

        // The flag is checked with no idle in between, so unpinning must change the layout params
        // at once.
        collapsing.setIsPinned(false);
        assertEquals(0, ((AppBarLayout.LayoutParams) collapsing.getLayoutParams()).getScrollFlags() & AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
    }
}
