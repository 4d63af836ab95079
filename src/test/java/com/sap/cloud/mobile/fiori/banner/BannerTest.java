/*
 * Robolectric tests that drive a Banner inside a vertical LinearLayout and check its visibility,
 * how it pushes content down, its button callbacks, its error colouring, its line count and
 * instant show or dismiss. Each test builds its view tree through the shared Screen helpers, then
 * steps the main looper so pending layout and animation work has run before it asserts. The first
 * test moves one banner through a chain of states: hidden, shown, dismissed by its own dismiss
 * button, then shown again in the error look, so each step depends on the ones before it.
 */
package com.sap.cloud.mobile.fiori.banner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.color.MaterialColors;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Native graphics mode makes text measurement and layout real, so the heights, line counts and top
 * offsets asserted below are meaningful.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BannerTest {

    /**
     * Advancing the paused main looper clock by one second lets a show or dismiss animation queued
     * on it run to its end; tests call this after animated transitions instead of asserting
     * mid-animation.
     */
    private static void animate() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void u10_bannerShowConfirmDismissAndError() {
        FrameLayout root = Screen.root();
        LinearLayout screen = new LinearLayout(root.getContext());
        screen.setOrientation(LinearLayout.VERTICAL);
        Banner banner = new Banner(root.getContext(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.message, "Your changes could not be synced")
                .addAttribute(R.attr.confirmButtonText, "Retry")
                .addAttribute(R.attr.dismissButtonText, "Dismiss")
                .build());
        // Starting hidden is what makes the later zero top of the content hold, because a gone
        // banner takes no room in the LinearLayout.
        banner.setIsShown(false);
        TextView content = new TextView(root.getContext());
        content.setText("Work orders");
        screen.addView(banner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        screen.addView(content);
        List<String> clicks = new ArrayList<>();
        banner.setConfirmClickListener(v -> clicks.add("retry"));
        // The test wires dismissal itself: the dismiss button only records the click, and the
        // explicit banner.dismiss() call is what triggers the hide checked after animate().
        banner.setDismissClickListener(v -> {
            clicks.add("dismiss");
            banner.dismiss();
        });
        Screen.show(root, screen);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(0, content.getTop());

        banner.show();
        animate();
        assertTrue(banner.getIsShown());
        // isShown() also needs every ancestor to be visible, and the positive height proves that
        // layout gave the banner room.
        assertTrue(banner.isShown() && banner.getHeight() > 0);
        assertEquals(0f, banner.getTranslationY(), 0f);
        // Once the banner has slid in, the content view sits directly under it, so the banner
        // pushes content down rather than covering it.
        assertEquals(banner.getBottom(), content.getTop());
        assertEquals("Your changes could not be synced", banner.getHeadline().toString());
        assertEquals(1, banner.getMessageLines());
        assertTrue(banner.getConfirmButton().isShown());

        // Taps are recorded in order, so the expected list, retry then dismiss, also shows that
        // the confirm tap did not hide the banner before the dismiss button was tapped.
        Screen.tap(banner.getConfirmButton());
        Screen.tap(banner.getDismissButton());
        animate();
        assertEquals(List.of("retry", "dismiss"), clicks);
        assertFalse(banner.getIsShown());
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(0, content.getTop());

        // the error look: negative colour and the error icon
        banner.setIsError(true);
        // show(0, 0) is checked after only Screen.idle(), with no clock advance, so it takes
        // effect without the one-second wait.
        banner.show(0, 0);
        Screen.idle();
        // Color.RED is returned only if the theme lacks the attribute; the assertion compares
        // against whatever colour the theme resolves.
        int negative = MaterialColors.getColor(banner, R.attr.sap_fiori_color_semantic_negative, Color.RED);
        assertEquals(negative, banner.getHeadlinePaint().getColor());
        assertNotNull(banner.getDetailImage());
        assertTrue(banner.getDetailImageView().isShown());
        banner.setIsError(false);
        // Turning the error look off must move the headline colour away from the negative colour
        // again.
        assertNotEquals(negative, banner.getHeadlinePaint().getColor());
    }

    /** One button or none, a long message on several lines, and showing or hiding at once. */
    @Test
    public void u10_bannerButtonsLinesAndInstantShowDismiss() {
        FrameLayout root = Screen.root();
        Banner banner = new Banner(root.getContext());
        banner.setMessage("Sync complete");
        Screen.show(root, banner);
        // no button texts: no buttons
        assertNull(banner.getConfirmButton().getParent());
        assertNull(banner.getDismissButton().getParent());
        assertEquals(1, banner.getMessageLines());
        int oneLineHeight = banner.getHeight();

        // A message this long cannot fit on one line at the width the root gives, so it wraps to
        // two or more lines and the banner grows taller than the height captured above.
        banner.setMessage("The server could not be reached. Your changes are kept on this device and will be "
                + "sent as soon as the connection is back. You can keep working in the meantime.");
        banner.setConfirmButtonText("OK");
        Screen.idle();
        assertTrue(banner.getMessageLines() >= 2);
        assertTrue(banner.getConfirmButton().isShown());
        assertNull(banner.getDismissButton().getParent());
        assertTrue(banner.getHeight() > oneLineHeight);
        // Clearing the text removes the button from the hierarchy again, not just hides it.
        banner.setConfirmButtonText(null);
        assertNull(banner.getConfirmButton().getParent());

        // dismiss(0, 0) is asserted right away without idling, so this hide happens within the
        // call.
        banner.dismiss(0, 0);
        assertEquals(View.GONE, banner.getVisibility());
        banner.show(0, 0);
        Screen.idle();
        assertTrue(banner.isShown());
        // After an instant show, the banner is left with no bottom margin.
        assertEquals(0, ((ViewGroup.MarginLayoutParams) banner.getLayoutParams()).bottomMargin);
    }
}
