/*
 * Tests the consent screen with two pages under one id: the first page offers only the next
 * button, the last one shows allow and deny. Each run starts a fresh screen from the same settings
 * through launch, clicks through it and reads the result the finished activity set, through
 * Robolectric's shadow. Allow is expected to return RESULT_OK and deny RESULT_CANCELED, both with
 * the id in the result intent's ID extra.
 */
package com.sap.cloud.mobile.onboarding.consent;

import static com.sap.cloud.mobile.onboarding.OnboardingTestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sap.cloud.mobile.onboarding.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConsentScreenActivityTest {

    private static ConsentScreenActivity start() {
        ConsentScreenSettings settings = new ConsentScreenSettings();
        settings.setId("tracking");
        // Pages are added in the order they are shown.
        settings.addScreen("Data", "We collect usage data.", "Learn more", "https://example.com/data");
        settings.addScreen("Use", "It improves the app.", "Learn more", "https://example.com/use");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConsentScreenActivity.class);
        settings.saveToIntent(intent);
        return launch(ConsentScreenActivity.class, intent);
    }

    /**
     * Reads a text view's current text by id; the cast throws if the view is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void o5_consent_pagesThenAcceptOrDeny() {
        ConsentScreenActivity accept = start();
        assertEquals("Data", text(accept, R.id.consent_content_title));
        // The first of the two pages shows neither choice.
        assertTrue(!visible(accept, R.id.consent_content_allow) && !visible(accept, R.id.consent_content_deny));

        // Next moves to the second and last page, where both choices appear.
        accept.findViewById(R.id.consent_footer_next_button).performClick();
        assertEquals("Use", text(accept, R.id.consent_content_title));
        assertEquals("It improves the app.", text(accept, R.id.consent_content_body));
        assertTrue(visible(accept, R.id.consent_content_allow) && visible(accept, R.id.consent_content_deny));
        accept.findViewById(R.id.consent_content_allow).performClick();
        assertTrue(accept.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(accept).getResultCode());
        // The result intent carries the settings' id under the ID extra.
        assertEquals("tracking", shadowOf(accept).getResultIntent().getStringExtra("ID"));

        // A fresh screen for the deny path, since the first one has finished.
        ConsentScreenActivity deny = start();
        deny.findViewById(R.id.consent_footer_next_button).performClick();
        deny.findViewById(R.id.consent_content_deny).performClick();
        assertTrue(deny.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(deny).getResultCode());
        assertEquals("tracking", shadowOf(deny).getResultIntent().getStringExtra("ID"));
    }
}
