/*
 * Tests the EULA screen: it loads a page into its web view, and agreeing only finishes the screen
 * once that page has loaded. No page is fetched under Robolectric, so the test reports the load
 * itself by calling onPageFinished on the screen's web view client. Agree is expected to return
 * RESULT_OK and reject RESULT_CANCELED.
 */
package com.sap.cloud.mobile.onboarding.eula;

import static com.sap.cloud.mobile.onboarding.OnboardingTestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EULAScreenActivityTest {

    private static final String URL = "https://example.com/eula.html";

    private static EULAScreenActivity start() {
        EULAScreenSettings settings = new EULAScreenSettings();
        settings.setEULATitle("Terms");
        settings.setEULAUrl(URL);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EULAScreenActivity.class);
        settings.saveToIntent(intent);
        return launch(EULAScreenActivity.class, intent);
    }

    /** The web page's answer: the page has loaded, told through the screen's web view client. */
    private static void pageLoaded(EULAScreenActivity activity) {
        // Passes the same URL that was loaded to the client the screen registered.
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, URL);
    }

    @Test
    public void o4_eula_agreeAndDisagree() {
        EULAScreenActivity agree = start();
        // The shadow records the URL the screen asked the web view to load.
        assertEquals(URL, shadowOf(agree.webView).getLastLoadedUrl());
        assertEquals("Terms", agree.titleText.getText().toString());
        agree.confirmButton.performClick();
        // Before the page has loaded, the click leaves the button disabled and the screen open.
        assertFalse(agree.confirmButton.isEnabled());
        assertFalse(agree.isFinishing());

        // After the load, the same click finishes the screen.
        pageLoaded(agree);
        agree.confirmButton.performClick();
        assertTrue(agree.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(agree).getResultCode());

        EULAScreenActivity disagree = start();
        // Reject is also tried after the load, so only the answer differs.
        pageLoaded(disagree);
        disagree.rejectButton.performClick();
        assertTrue(disagree.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(disagree).getResultCode());
    }
}
